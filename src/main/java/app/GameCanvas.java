/*
 * Runs one level of a circular ball-shooting board, and all game progress happens inside paint:
 * each repaint draws the scene and, when no dialog is up, advances the board spin or wobble, the
 * drop animation, the incoming balls and the flying shot. Input handlers only set the aim angle
 * and flags such as canShoot, shooting, paused, levelWon and gameOver, then request a repaint, as
 * onTimerTick also does. updateFlight moves a shot, and findHitCell, checkCellBlocked and
 * findFreeCell snap it to a cell, which BoardSolver or BoardLogic then takes. The helpers pass
 * results through shared fields such as hitRow, hitCol, found and blocked, so call order matters.
 */
package app;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameEngine;

/**
 * GameCanvas – the actual game-play surface.
 * Handles ball launching, trajectory prediction, collision,
 * board rotation, game-over, level-complete, and pause logic.
 */
public final class GameCanvas extends Canvas {

    /**
     * Holds the cells grid (BallBoard.rows by BallBoard.cols) that every scan in this class walks,
     * plus the shot queue in shotColors, where index 0 is the ball fired next and index 1 the one
     * after it.
     */
    protected BallBoard   board;
    /**
     * Reached as owner.owner for the save store, the dialog menu's touch tracking and the return
     * to the main menu.
     */
    protected LevelSelectCanvas owner;  // back-reference for navigation
    /**
     * Toggled by pause-menu button 1; the static SettingsStore.enabled flag, not this instance,
     * decides whether sounds play and which pause layout is drawn.
     */
    public SettingsStore soundManager;
    /**
     * Holds the effect handles; each place in this class that plays one first stops all of them.
     */
    public SoundPlayer     effects;
    /**
     * Sized to the board in resetLevel and given each normally landed ball through fillGroup with
     * its colour, row and column.
     */
    public BoardSolver  levelStatus;
    /**
     * Its itemUsed flag turns on the aiming trail in paint, and activateItem replaces fillGroup
     * for a shot that lands while powerActive is set.
     */
    private BoardLogic  powerUp;
    /**
     * Balls being popped: while dropping is set, paint advances, moves and draws each non-null
     * entry every frame, and clears the whole grid once popTimer reaches 10.
     */
    public Projectile[][] bubbles;
    /**
     * Drawn right after the bubbles entry with the same indices, and only when that entry is
     * non-null, so the two grids must be filled together.
     */
    public FloatingSprite[][] bubbleViews;

    // Shooter / aim sprite
    private Sprite   shotSprite, cannonSprite;
    /**
     * Distance in pixels from the pivot (centerX, centerY) to the cannon sprite's centre; with the
     * default 10 and angle 90 the sprite centre sits 10 px below the pivot.
     */
    private double   pivotRadius   = 10.0;

    // Per-level value passed to the board loader (indexed by level - 1)
    private int[] coloursPerLevel = {
        2,3,3,3,4,4,3,3,4,4,5,5,5,5,6,6,
        6,5,4,5,6,5,5,6,3,3,4,4,4,5,4,4,
        5,5,5,6,6,5,6,6,6,5,4,5,6,5,5,6,
        4,4,6,5,5,6,6,6,6,6,6,6
    };

    // Cannon pivot position & aim point
    private int centerX    = getWidth() / 2;
    /**
     * centerX is read from getWidth() once, during construction and before the constructor body
     * calls setFullScreenMode(true); it is never assigned again.
     */
    private int centerY    = 50;
    /**
     * Field initialisers run top to bottom, so aimX can copy centerX; paint overwrites aimX and
     * aimY from launchAngle on every frame anyway.
     */
    private int aimX       = centerX;
    private int aimY       = 60;

    // Projectile launch configuration
    private int launchX    = getWidth() / 2;
    /**
     * Origin of the current straight segment of a shot; fire moves it to the pivot and every wall
     * bounce moves it to the bounce point. The initial 30 only holds until the first fire.
     */
    private int launchY    = 30;

    // Flight
    private int  flightX   = launchX;
    /**
     * Origin of the current segment of the aiming trail, copied from the launch point whenever a
     * touch or the fire key restarts the trail.
     */
    private int  flightY   = launchY;

    // Angle in degrees
    private int  launchAngle = 90;
    /**
     * launchAngle is the aim chosen by touch; shotAngle is the live heading of a ball in flight
     * and is mirrored on each bounce. Both are degrees with y growing downward, so 90 points
     * straight down and 0 to the right.
     */
    private int  shotAngle   = 90;

    // Level state
    private static int    roundScore = 0;
     /**
      * Both sizes come from the first ball image when the class is initialised, so GameImages must
      * be loaded before GameCanvas is first used, and stepLength below depends on these lines
      * staying above it.
      */
     static int    bubbleHeight = GameImages.ballImages[0].getHeight();
     static int    bubbleWidth  = GameImages.ballImages[0].getWidth();
    /**
     * stepLength is the per-tick distance step for shots, previews and incoming balls. For example, a
     * 20 px ball gives 9.
     */
    private static int    stepLength    = (bubbleHeight / 2) - 1;
    /**
     * Static, so the level survives between GameCanvas instances; the code indexes unlockedLevels
     * and coloursPerLevel with currentLevel - 1.
     */
    static int   currentLevel = 1;
    /**
     * Counts down as shots land or are lost; reaching zero starts the four incoming balls and sets
     * it back to 5.
     */
    static int   shotsLeft    = 5;

    // Temporary math vars
    private double angleRad;
    /**
     * Points waiting for the drop animation; paint adds them to roundScore in the frame the
     * animation ends, and fire clears them.
     */
    int   pendingScore = 0;
    private int    projX, projY;
    /**
     * Index into GameImages.backgrounds, cycled 0, 1, 2, 3, 4, 0 each time a won level is
     * advanced.
     */
    private int   skinIndex    = 0;
    private int   spareCounter = 0;
    /**
     * Passed as the first argument to activateItem when a powered shot lands.
     */
    int     powerSlot   = 0;
    private Random random;
    /**
     * resetLevel makes this the same array as SaveStore.unlocked, so marking a level here writes
     * into the saved state that save receives.
     */
    private boolean[] unlockedLevels;

    // Game state flags
    boolean  dropping      = false;
    /**
     * The power flags form a small cycle: the swap key turns powerShiftArmed into powerDrawArmed
     * and, when an item is pending, back; on fire, powerShiftArmed becomes powerActive and
     * powerDrawArmed becomes powerShiftArmed. Because shift is checked before draw, a draw-armed
     * shot needs two fires to reach powerActive.
     */
    boolean powerDrawArmed        = false;
    /**
     * Recomputed by updateLevelState each active frame; false means no visible cell other than the
     * centre, which ends the level once no drop animation is running.
     */
    private boolean hasBubbles     = true;
    private boolean overflowed     = false;
    /**
     * Frame of the pop animation, counted 0 to 4 while dropping; at 4 a type-14 ball is removed.
     */
    private int  popFrame       = 0;
    private int shotIconX = getWidth() - 100;
    /**
     * Frames elapsed in the current drop animation; at 10 the animation ends and shooting is
     * allowed again.
     */
    private int  popTimer       = 0;
    // Input / UI states
    private boolean shooting       = false;
     boolean   powerShiftArmed      = false;
     boolean   powerActive      = false;
    private boolean scorePending   = false;

    /**
     * Colour of the ball now in flight, captured at fire before prepareNextShot runs, and given to
     * the landing cell as both sprite image and index.
     */
    private int    nextBubbleType;
    /**
     * Counts fires while the aiming item is in use: the first three fires raise it to 3 and the
     * fourth switches itemUsed off.
     */
    int  powerUseCount = 0;
    private boolean levelWon       = false;
    private boolean gameOver       = false;
    /**
     * Arrays of length 4 for the incoming balls, built fresh per batch in drawIncomingBalls: start
     * point, heading, distance travelled, colour, stuck flag and the last two positions seen over
     * empty slots.
     */
    private int[] ballAngles;
    private int[] ballXs;
    private int[] ballYs;
    private int[] ballDistances;
    /**
     * Number of incoming balls that have landed in this batch; at 4 the refill ends. It is zeroed
     * when shotsLeft hits zero.
     */
    private int stuckCount = 0;
    private int[] ballTypes;
    private int[] prevXs;
    private int[] prevYs;
    private int[] lastStuckXs;
    private int[] lastStuckYs;
    private Sprite[]  ballSprites;
    /**
     * Set when a batch is due; drawIncomingBalls builds the four balls on its next call and clears
     * it, so setup happens once per batch.
     */
    private boolean needBalls = false;
    /**
     * While true, paint moves the incoming balls each frame; checkBallCollision clears it when
     * stuckCount reaches 4.
     */
    private boolean needsRefill = false;
    private boolean[] ballStuck;
    private int tmpX;
    private int tmpY;
    /**
     * Distance of the shot from launchX/launchY along shotAngle; fire sets it to 10, bounces set
     * it to 0 and each frame adds stepLength.
     */
    private int speed = 10;
    /**
     * Set when the shot lands; updateFlight then stops moving and drawing the ball. Fire clears
     * it.
     */
    private boolean collided = false;
    /**
     * Row and column found by findHitCell and possibly moved by findFreeCell; they name the cell a
     * landing ball is written into, and keep their last value when no cell matches.
     */
    private int hitRow = 0;
    private int hitCol = 0;
    /**
     * True at level start; paint keeps calling updateBoardPosition with spin-in until spinCount is
     * used up, and shooting stays off until then.
     */
    private boolean spinningIn = true;
    private boolean wobbling = false;
    /**
     * Bounces of the current shot; at 5 paint treats the shot as lost. Fire resets it.
     */
    private int missCount = 0;
    /**
     * Gates shooting and aiming. Cleared at fire, during the spin, wobble, drop and refill phases,
     * and when the board is cleared; set again when a phase ends or a shot lands or is lost.
     */
    private boolean canShoot = true;
    /**
     * Result flag of findHitCell; it must be false before that call, since a true value makes the
     * scan stop after checking cell (0, 0).
     */
    private boolean found = false;
    /**
     * Position of the shot when it touched a cell, used to look up the cell the ball lands in.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Output of checkCellBlocked: true when the chosen cell is empty and is one of the six
     * neighbours of the struck cell, in which case findFreeCell is skipped.
     */
    private boolean blocked = true;
    /**
     * firstFlight stays true until the shot's first bounce and wallBounced becomes true at it; the
     * landing code uses them to choose the wobble direction.
     */
    private boolean wallBounced = false;
    private boolean firstFlight = true;
    /**
     * At most one of the two tilt flags is set per landing, and fire clears both; with neither set
     * the wobble phase still runs but turns nothing.
     */
    private boolean tiltLeft = false;
    private boolean tiltRight = false;
    /**
     * Remaining wobble budget, spent one per board cell per frame in updateBoardPosition.
     */
    private int wobbleFrames;
    /**
     * Spin-in counter, raised once per cell per frame until it reaches 50 times the cell count.
     */
    private int spinCount = 0;
    /**
     * Distance along the current segment of the aiming trail, the trail's counterpart of speed.
     */
    private int flightSpeed = 10;
    private int stepX = 0;
    private int stepY = 0;
    /**
     * Number of points stored in trailX/trailY; the trail loop adds one per step, bounce steps
     * included.
     */
    private int trailLength = 0;    
    /**
     * Trail points sized to the cell count; each step of the aiming trace writes one entry at
     * index trailLength.
     */
    private int trailX[] = new int[BallBoard.rows * BallBoard.cols];
    private int trailY[] = new int[BallBoard.rows * BallBoard.cols];
    

    private double aimRad;
    /**
     * Heading of the aiming trail in degrees, mirrored on bounces like shotAngle but kept on its
     * own copy so the real shot's heading is untouched.
     */
    private double aimAngle;
    /**
     * Once the trail stops at a visible cell or its second bounce, this stays true and later
     * frames just redraw the stored points instead of tracing again; a touch or fire clears it.
     */
    private boolean flightDone = false;
    /**
     * Bounces of the aiming trail; the trace stops at 2.
     */
    private int bounceCount = 0;
    /**
     * Cannon sprite frame, 0 to 34, picked from launchAngle in pointerPressed; 17 is the middle
     * frame.
     */
    private int frameIndex = 17;
    /**
     * Total score over the levels played, raised by roundScore when a level is won and compared
     * with 500 before offering the high-score dialog. Static, so the constructor zeroes it for
     * each new canvas.
     */
    public static int score = 0;
    // Menu/high score UI
    private HighScoreMenu highScoreMenu;
    /**
     * Shows the submit-score dialog; set by quit from the pause menu when score is above 500, and
     * cleared by every menu action and by resetGame.
     */
    private boolean showHighScores = false;

    /**
     * Pausing only sets this; the next paint stops the timer and sounds and draws the pause menu.
     */
    private boolean    paused      = false;
    // Timer
    private Timer ticker;
    // Ads polling counter
    private int    adTicks     = 0;

    // ----- constructor -----
    public GameCanvas(LevelSelectCanvas owner) {
        this.owner = owner;
        setFullScreenMode(true);

        // Each helper is given this canvas; board must exist before resetLevel or paint, which use
        // it on every call.
        board        = new BallBoard(this);
        soundManager = new SettingsStore(this);
        bubbleViews  = new FloatingSprite[BallBoard.rows][BallBoard.cols];
        random       = new Random();
        powerUp      = new BoardLogic(this);
        effects      = new SoundPlayer(this);
        levelStatus  = new BoardSolver(this);
        bubbles      = new Projectile[BallBoard.rows][BallBoard.cols];
        // score is static, so building a new canvas wipes the total from any earlier session.
        score        = 0;
        unlockedLevels = new boolean[60];   // overwritten by SaveStore
        highScoreMenu  = new HighScoreMenu(this);
        // The pointer image is a strip of 35 equal frames, so one frame is a 35th of its width;
        // pointerPressed picks frames 0 to 34 from it.
        cannonSprite = new Sprite(GameImages.pointerImage,
                GameImages.pointerImage.getWidth() / 35,
                GameImages.pointerImage.getHeight());
    }

    // -------------------------------------------------------
    // Reset level to initial state (new level or retry)
    // -------------------------------------------------------
    protected final void resetLevel() {
        // Runs the collector before a new level's sprites are built, then clears every flag a
        // previous round or dialog could have left set.
        System.gc();
        pendingScore = 0;
        paused       = false;
        shooting     = false;
        board.bonusArmed   = false;
        scorePending = false;

        // Free all balls from previous level
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                // All cells are dropped here; loadLevel must create every one again, because
                // updateLevelState and findHitCell read each cell without a null test.
                board.cells[i][j] = null;
            }
        }

        canShoot       = true;
        powerDrawArmed = false;
        powerShiftArmed        = false;
        powerUp.itemUsed   = false;
        powerActive    = false;
        hasBubbles     = true;
        overflowed     = false;
        needsRefill    = false;
        dropping       = false;
        shotsLeft      = 5;
        // From here on unlockedLevels is the SaveStore array itself, so the unlock below and the
        // save call both act on that shared array.
        unlockedLevels = SaveStore.unlocked;
        roundScore     = 0;
        levelWon       = false;
        gameOver       = false;

        spinCount = 0;

        // currentLevel runs from 1 to 60. The -1 index into unlockedLevels and coloursPerLevel
        // relies on that range.
        unlockedLevels[currentLevel - 1] = true;
        showHighScores = false;

        System.out.println("set level " + currentLevel);
        // Starts the spin-in; paint disables shooting and rotates the board until spinCount
        // reaches its limit.
        spinningIn   = true;
        spinCount = 0;
        speed       = 10;

        // The second argument is this level's coloursPerLevel entry, for example 2 for level 1 and
        // 6 for level 60.
        board.loadLevel(currentLevel, coloursPerLevel[currentLevel - 1]);

        // Keeps the solver's dimensions in step with the freshly loaded board.
        levelStatus.setSize(BallBoard.rows, BallBoard.cols);
        System.out.println("level matrix loaded...");

        // Persist unlocked levels
        owner.owner.saveStore.save(true, currentLevel, unlockedLevels);
    }

    // -------------------------------------------------------
    // Main paint method — called each frame
    // -------------------------------------------------------
    protected final void paint(Graphics g) {
        // paint is also the game loop. Each call draws background, cannon, shot queue and aiming
        // trail, advances any board rotation, then either draws the dialogs or advances active
        // play, and finishes with the status text.
        g.setFont(Strings.plainFont);
        g.setColor(0xFFCCFF);   // background color
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x00FFFFFF);
        g.drawImage(GameImages.backgrounds[skinIndex],
                getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Draw cannon
        // 0.0174532... is pi/180, which converts degrees to radians. The cannon sits on a circle
        // of radius pivotRadius around the pivot, in the aim direction.
        angleRad = 0.017453292519943295D * launchAngle;
        aimX = (int)(centerX + (pivotRadius) * Math.cos(angleRad));
        aimY = (int)(centerY + (pivotRadius) * Math.sin(angleRad));
        // The reference pixel is the sprite centre, so the cannon's centre lands on (aimX, aimY).
        cannonSprite.defineReferencePixel(
                cannonSprite.getWidth() / 2,
                cannonSprite.getHeight() / 2);
        cannonSprite.setRefPixelPosition(aimX, aimY);
        cannonSprite.setFrame(frameIndex);
        cannonSprite.paint(g);

        // Draw queued shots (2 preview balls)
        g.drawImage(GameImages.bubbleImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // The upcoming ball shotColors[1] sits over the bubble image at the top centre; the ball
        // to be fired, shotColors[0], sits just above the pivot with its bottom edge at y 50.
        g.drawImage(GameImages.ballImages[board.shotColors[1]],
                getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(GameImages.ballImages[board.shotColors[0]],
                getWidth() / 2, (50 - bubbleHeight), Graphics.TOP | Graphics.HCENTER);

        // Draw power-up indicators
        if ((board.bonusArmed) && (powerDrawArmed)) {
            g.drawImage(GameImages.ballImages[9], getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if ((board.bonusArmed) && (powerShiftArmed)) {
            g.drawImage(GameImages.ballImages[9],
                    getWidth() / 2, (50 - bubbleHeight), Graphics.TOP | Graphics.HCENTER);
        }

        // ---- Trajectory preview while the aiming item is active ----
        if ((powerUp.itemUsed) && (hasBubbles)) {
            try {
                // The step is set back to 10 every frame, but flightX, flightY, aimAngle and
                // bounceCount are not, so a finished trace is not redone until aiming clears
                // flightDone.
                flightSpeed = 10;
                Sprite previewSprite = new Sprite(
                        GameImages.ballImages[4], bubbleWidth, bubbleHeight);

                // Worked trace from the pivot (w/2, 50) at 90 degrees with 20 px balls: the first
                // step lands at (w/2, 60), flightSpeed then grows by 9, so the next points are at
                // y 69, 78 and so on until a wall or a visible cell is met.
                while (!flightDone) {
                    aimRad  = 0.017453292519943295D * aimAngle;
                    stepX = (int)((flightX) + (flightSpeed) * (Math.cos(aimRad)));
                    stepY = (int)((flightY) + (flightSpeed) * (Math.sin(aimRad)));

                    // Bounce off left wall
                    if (stepX <= (bubbleWidth / 2)) {
                        // A side wall moves the segment origin one pixel inside the wall and
                        // mirrors the heading about the vertical, so 150 degrees becomes 30.
                        // flightSpeed 0 makes the next step start from that origin.
                        flightX = stepX + 1;
                        flightY = stepY;
                        flightSpeed = 0;
                        aimAngle    = (180.0D) - aimAngle;
                        bounceCount++;
                    }
                        // Bounce off right wall
                    else if (stepX >= (getWidth() - bubbleWidth / 2)) {
                        flightX = stepX - 1;
                        flightY = stepY;
                        flightSpeed = 0;
                        aimAngle    = (180.0D) - aimAngle;
                        bounceCount++;
                    }
                        // Bounce off bottom
                    else if (stepY >= (getHeight() - bubbleHeight / 2)) {
                        // The bottom and top mirror the heading about the horizontal, so 60
                        // becomes -60; the 2 px nudge keeps the next step from meeting the same
                        // edge at once.
                        flightX = stepX + 1;
                        flightY = stepY - 2;
                        aimAngle    = -aimAngle;
                        flightSpeed = 0;
                        bounceCount++;
                    }
                        // Bounce off top
                    else if (stepY <= (bubbleHeight / 2)) {
                        flightX = stepX;
                        flightY = stepY + 2;
                        aimAngle    = -aimAngle;
                        flightSpeed = 0;
                        bounceCount++;
                    }

                    if (!flightDone) {
                        previewSprite.defineReferencePixel(
                                previewSprite.getWidth() / 2,
                                previewSprite.getHeight() / 2);
                        // The step point is kept as a trail dot even on a step that bounced, so
                        // the trail shows the bounce points too.
                        previewSprite.setRefPixelPosition(stepX, stepY);

                        System.out.println("init=" + trailLength);
                        trailX[trailLength] = stepX;
                        trailY[trailLength] = stepY;

                        previewSprite.setFrame(0);

                        // Check collision
                        for (int i = 0; i < BallBoard.rows; i++) {
                            for (int j = 0; j < BallBoard.cols; j++) {
                                // collidesWith with true makes a pixel-level test; touching a
                                // hidden cell does not stop the trace, only a visible one does.
                                if (board.cells[i][j] != null &&
                                        previewSprite.collidesWith(
                                                board.cells[i][j].sprite, true)) {
                                    if (board.cells[i][j].visible) {
                                        flightDone = true;
                                        break;
                                    }
                                }
                                if (flightDone) break;
                            }
                            if (flightDone) break;
                        }
                        // Grows the step by stepLength, the amount the real shot moves per frame,
                        // so the trail dots are spaced like the shot's frames.
                        flightSpeed += stepLength;
                    }

                    trailLength++;
                    // Two bounces end the trace even if no cell was met.
                    if (bounceCount >= 2) flightDone = true;
                }

                // Draw the collected trail points
                if (flightDone) {
                    // Each stored point is drawn as a 3 by 3 dot with its top-left corner at the
                    // point.
                    g.setColor(255, 255, 255);
                    for (int i = 0; i < trailLength; i++) {
                        g.fillRect(trailX[i], trailY[i], 3, 3);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // Board rotation animation
        if (spinningIn) {
            // Shooting stays off while the board turns; updateBoardPosition sets canShoot back
            // when its budget runs out, and returns at once while the level is won, lost or
            // paused.
            canShoot = false;
            updateBoardPosition(true, false);
        } else if (wobbling) {
            canShoot = false;
            updateBoardPosition(false, true);
        }

        // ---- Remaining shot icons ----
        shotIconX = getWidth() - 90;
        // One icon per remaining shot, 15 px apart, starting 90 px from the right edge.
        int lives = 0;
        while (lives < shotsLeft) {
            g.drawImage(GameImages.lifeIcon, shotIconX, 5, Graphics.TOP | Graphics.LEFT);
            shotIconX += 15;
            lives++;
        }

        // ---- Main:
        if (paused || levelWon || gameOver || showHighScores) {
            // Draw the board behind the dialogs
            board.paintBoard(g);
            // Level 60 is the last entry in coloursPerLevel. Winning it shows the game-complete
            // dialog with submit and cancel instead of Next.
            if (levelWon && currentLevel == 60) {
                // Stopping the timer while a dialog shows leaves repaints to pointerPressed and
                // keyPressed, which call repaint themselves.
                stopTimer();
                drawMessageBox(g, "", Strings.gameCompleteTitle, Strings.submitScoreTitle);
                g.drawImage(GameImages.yesIcon,
                        getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 + 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(GameImages.cancelIcon,
                        getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 - 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(0, 0, getWidth(), getHeight());
                GameEngine.setArea(getWidth(), getHeight(),
                        2, getHeight() - GameImages.cancelIcon.getHeight());
                GameEngine.setBackgroundColor(0xC9CEDD);
                GameEngine.paintTop(g);
                GameEngine.paintBottom(g);
            } else if (levelWon) {
                // Shows the running total in score, which already includes this level's
                // roundScore.
                stopTimer();
                drawMessageBox(g, Strings.winTitle, "",
                        Strings.totalLabel + ": " + score);
                g.drawImage(GameImages.nextIcon,
                        getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 + 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(GameImages.retryIcon,
                        getWidth() / 2,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(GameImages.homeIcon,
                        getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 - 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(0, 0, getWidth(), getHeight());
                GameEngine.setArea(getWidth(), getHeight(),
                        2, getHeight() - GameImages.cancelIcon.getHeight());
                GameEngine.setBackgroundColor(0xC9CEDD);
                GameEngine.paintTop(g);
                GameEngine.paintBottom(g);
            } else if (gameOver) {
                stopTimer();
                drawMessageBox(g, Strings.loseTitle, "", Strings.loseMessage);
                g.drawImage(GameImages.retryIcon,
                        getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 + 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(GameImages.homeIcon,
                        getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 - 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.RIGHT);
                g.setClip(0, 0, getWidth(), getHeight());
                GameEngine.setArea(getWidth(), getHeight(),
                        2, getHeight() - GameImages.cancelIcon.getHeight());
                GameEngine.setBackgroundColor(0xC9CEDD);
                GameEngine.paintTop(g);
                GameEngine.paintBottom(g);
            }

            // Drawn after the other dialogs, so it lies on top of any that are also showing.
            if (showHighScores) {
                stopTimer();
                drawMessageBox(g, "", Strings.submitScoreTitle, "");
                g.drawImage(GameImages.yesIcon,
                        getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 + 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(GameImages.cancelIcon,
                        getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 - 10,
                        getHeight() / 2 + GameImages.alertIcon.getHeight() / 2,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }

            // Pause menu only when no level-end dialog is showing; it stops the timer and cuts all
            // effect sounds.
            if (paused && !levelWon && !gameOver) {
                stopTimer();
                if (SettingsStore.enabled) {
                    SoundPlayer.stop(effects.launchSound);
                    SoundPlayer.stop(effects.reflectSound);
                    SoundPlayer.stop(effects.destroySound);
                    SoundPlayer.stop(effects.newObjectSound);
                    SoundPlayer.stop(effects.bombSound);
                }
                // ---- Pause menu ----
                g.setClip(0, 0, getWidth(), getHeight());
                g.drawImage(GameImages.transitionImage,
                        getWidth() / 2,
                        getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(GameImages.transitionImage,
                        getWidth() / 2,
                        getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(GameImages.alertIcon,
                        getWidth() / 2,
                        getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

                // With sound on, the middle slot shows gameOptionsParts[3] instead of [1]. Its x,
                // btnStartX + width + 30, equals the general formula for i = 1 with spacing 15, so
                // the hit test in pointerReleased fits both layouts.
                if (SettingsStore.enabled) {
                    int btnSpacing = 15;
                    int btnStartX = (getWidth() / 2) - GameImages.gameOptionsParts[0].getWidth() * 3 / 2 - 30;
                    for (int i = 0; i < 3; i++) {
                        if (i == 1) {
                            g.drawImage(GameImages.gameOptionsParts[3],
                                    btnStartX + GameImages.gameOptionsParts[3].getWidth() + 30,
                                    getHeight() / 2 - GameImages.gameOptionsParts[3].getHeight() / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(GameImages.gameOptionsParts[i],
                                    btnStartX + (GameImages.gameOptionsParts[0].getWidth() * i) + (btnSpacing * (i + 1)),
                                    getHeight() / 2 - GameImages.gameOptionsParts[0].getHeight() / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    // Sound-off layout: spacing 10 and a 20 px offset, again mirrored by the hit
                    // test in pointerReleased.
                    int btnSpacing = 10;
                    int btnStartX = (getWidth() / 2) - GameImages.gameOptionsParts[0].getWidth() * 3 / 2 - 20;
                    for (int i = 0; i < 3; i++) {
                        g.drawImage(GameImages.gameOptionsParts[i],
                                btnStartX + (GameImages.gameOptionsParts[0].getWidth() * i) + (btnSpacing * (i + 1)),
                                getHeight() / 2 - GameImages.gameOptionsParts[0].getHeight() / 2,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                g.setClip(0, 0, getWidth(), getHeight());
                GameEngine.setArea(getWidth(), getHeight(),
                        2, getHeight() - GameImages.cancelIcon.getHeight());
                GameEngine.setBackgroundColor(0xC9CEDD);
                GameEngine.paintTop(g);
                GameEngine.paintBottom(g);
                g.drawImage(GameImages.cancelIcon,
                        getWidth() - 2,
                        getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else {
            // Active gameplay state
            g.setClip(0, 0, getWidth(), getHeight());
            // Active play: the board, pending animations, the shot, and the loss and win checks
            // all run here each frame.
            GameEngine.setArea(getWidth(), getHeight(),
                    2, getHeight() - GameImages.pauseIcon.getHeight());
            GameEngine.setBackgroundColor(0xC9CEDD);
            GameEngine.paintBottom(g);

            board.paintBoard(g);

            // Bubble drop animation
            if (dropping) {
                for (int i = 0; i < BallBoard.rows; i++) {
                    for (int j = 0; j < BallBoard.cols; j++) {
                        // Each popping ball is advanced by its own update, then drawn at its new
                        // posX/posY.
                        if (bubbles[i][j] != null) {
                            bubbles[i][j].update();
                            bubbles[i][j].sprite.setRefPixelPosition(
                                    bubbles[i][j].posX, bubbles[i][j].posY);
                            // Star bomb pop animation
                            if (bubbles[i][j].type == 14) {
                                bubbles[i][j].sprite.setFrame(popFrame);
                                bubbles[i][j].sprite.paint(g);
                                // A type-14 entry runs frames 0 to 4 and is removed after its
                                // frame-4 draw, before the general clear-out.
                                if (popFrame == 4) {
                                    bubbles[i][j] = null;
                                }
                            } else {
                                bubbles[i][j].sprite.setFrame(0);
                                bubbles[i][j].sprite.paint(g);
                            }
                            bubbleViews[i][j].draw(g);
                        }
                    }
                }
                // The drop animation lasts ten counted frames; popFrame stops at 4 after the first
                // four of them, and shooting is off throughout.
                if (popTimer < 10) {
                    popTimer++;
                    if (popFrame < 4) {
                        popFrame++;
                    }
                    canShoot = false;
                } else {
                    // End of the animation: its points move into roundScore and every leftover
                    // popping ball is cleared.
                    canShoot = true;
                    dropping = false;
                    roundScore += pendingScore;
                    pendingScore  = 0;
                    popFrame   = 0;
                    popTimer   = 0;
                    for (int i = 0; i < BallBoard.rows; i++) {
                        for (int j = 0; j < BallBoard.cols; j++) {
                            if (bubbles[i][j] != null) {
                                bubbles[i][j] = null;
                            }
                        }
                    }
                }
            }

            // Incoming balls move only while unpaused.
            if (needsRefill && !paused) {
                drawIncomingBalls(g);
            }

            if (shooting && !paused) {
                updateFlight(g);
            }

            // After five bounces the shot is lost
            if (missCount >= 5) {
                // A shot that carried a power loses the power and the board's pending item when it
                // is lost.
                if (powerActive) {
                    powerActive = false;
                    board.itemPending = false;
                }
                shooting = false;
                canShoot   = true;
                // The lost shot costs one, but if the bonus was armed the shot is given back and
                // the bonus is spent.
                shotsLeft--;
                missCount       = 0;
                if (board.bonusArmed) {
                    shotsLeft++;
                    board.bonusArmed = false;
                }
            }

            // Out of shots: start a new batch of four incoming balls and give five shots again;
            // checkBallCollision allows shooting once four have landed.
            if (shotsLeft == 0) {
                needsRefill = true;
                canShoot   = false;
                shotsLeft  = 5;
                needBalls  = true;
                stuckCount = 0;
            }

            // Checks for a clear board and for overflow; overflow sets gameOver, which the next
            // frame shows as the loss dialog.
            updateLevelState();

            // The win is declared only once no drop animation is running, so its points are
            // already in roundScore; the !levelWon test adds roundScore to score just once, since
            // levelWon is set right after.
            if (!hasBubbles) {
                canShoot = false;
                if (!dropping) {
                    scorePending = true;
                    if (scorePending && !levelWon) {
                        score += roundScore;
                        scorePending = false;
                    }
                    levelWon = true;
                }
            }

            // Pause icon in the bottom-right corner; a release there sends key -7.
            g.drawImage(GameImages.pauseIcon,
                    getWidth() - 2,
                    getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // ---- Status bar ----
        g.setFont(Strings.boldFont);
        // Status text is drawn in every state, dialogs included; it shows roundScore, the current
        // level's points, not the total.
        g.setColor(0xFFFFFF);
        g.drawString(Strings.levelLabel, 2,
                getHeight() - (2 + Strings.plainFont.getHeight()),
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(Strings.scoreHeading, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(currentLevel), 15,
                getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(String.valueOf(roundScore),
                7, 2 + Strings.plainFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    // -------------------------------------------------------
    // Scan board to determine if any bubble is still visible.
    // -------------------------------------------------------
    private void updateLevelState() {
        // First pass: the centre cell is ignored, and any other visible cell means the level is
        // not yet cleared.
        hasBubbles = false;
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (i == BallBoard.rows / 2 && j == BallBoard.cols / 2) {
                    hasBubbles = false;
                } else if (board.cells[i][j].visible) {
                    hasBubbles = true;
                    break;
                }
            }
            if (hasBubbles) break;
        }
        // Fail when a bubble leaves the screen or touches the queued ball
        for (int i = 0; i < BallBoard.rows; i++) {
            // Second pass: a visible cell that extends past any screen edge, or touches the queued
            // ball drawn above the pivot, overflows the board. bubbleHeight is used for both width
            // and height here.
            for (int j = 0; j < BallBoard.cols; j++) {
                if (board.cells[i][j].visible) {
                    if ((board.cells[i][j].x < 0) ||
                            (board.cells[i][j].x + bubbleHeight) > getWidth() ||
                            (board.cells[i][j].y < 0) ||
                            (board.cells[i][j].y + bubbleHeight) > getHeight() ||
                            board.cells[i][j].sprite.collidesWith(
                                    GameImages.ballImages[board.shotColors[0]],
                                    getWidth() / 2 - bubbleHeight / 2,
                                    50 - bubbleHeight, true)) {
                        // overflowed is only cleared by resetLevel, so once set the loss stands
                        // for the rest of the level.
                        overflowed = true;
                        break;
                    }
                }
            }
            if (overflowed) break;
        }
        if (overflowed) {
            gameOver = true;
            System.out.println("level failed...");
        }
    }

    // -------------------------------------------------------
    // Four extra balls fly in from the screen edges
    // -------------------------------------------------------
    private void drawIncomingBalls(Graphics graphics) {
        // Setup of one batch: four balls in random colours from board.colors[0..colorCount-1],
        // each placed at its start angle on a circle of radius getHeight()/2 around the screen
        // centre, offset by half a ball.
        if (needBalls) {
            System.out.println("in create ball through add balls");
            ballSprites = new Sprite[4];
            ballStuck   = new boolean[4];
            ballTypes   = new int[4];
            prevXs      = new int[4];
            prevYs      = new int[4];
            lastStuckXs     = new int[4];
            lastStuckYs     = new int[4];
            ballDistances = new int[4];
            ballAngles  = new int[4];
            ballXs   = new int[4];
            ballYs   = new int[4];

            // Start angles: on a 240 by 320 screen with 20 px balls, ball 0 at 40 degrees starts
            // at about (252, 272), off the right edge, and ball 2 at -40 degrees at about (252,
            // 67).
            ballAngles[0] = 40;
            ballAngles[2] = -40;
            ballAngles[3] = 135;
            ballAngles[1] = 225;

            for (int i = 0; i < 4; i++) {
                ballTypes[i]    = board.colors[random.nextInt(board.colorCount)];
                ballSprites[i]  = new Sprite(GameImages.ballImages[ballTypes[i]]);
                ballStuck[i]    = false;
                // Clears the stuck flag, stored positions and distance for each ball.
                lastStuckYs[i] = prevYs[i] = prevXs[i] = lastStuckXs[i] = ballDistances[i] = 0;

                // Start position: center circle + dial angle
                ballXs[i] = (int)(getWidth() / 2 +
                        bubbleWidth / 2 +
                        getHeight() / 2 * Math.cos(Math.toRadians(ballAngles[i])));
                ballYs[i] = (int)(getHeight() / 2 +
                        bubbleHeight / 2 +
                        getHeight() / 2 * Math.sin(Math.toRadians(ballAngles[i])));
            }

            // Flight directions towards the board
            ballAngles[0] = 220;
            // Each heading is its start angle plus 180 degrees (40 to 220, -40 to 140, 135 to -45,
            // 225 to 45), so every ball flies back in a straight line through the screen centre.
            ballAngles[2] = 140;
            ballAngles[3] = -45;
            ballAngles[1] = 45;
            needBalls     = false;

            // Stops every effect, then plays the new-object sound once for the batch.
            if (SettingsStore.enabled) {
                SoundPlayer.stop(effects.launchSound);
                SoundPlayer.stop(effects.reflectSound);
                SoundPlayer.stop(effects.destroySound);
                SoundPlayer.stop(effects.newObjectSound);
                SoundPlayer.stop(effects.bombSound);
                SoundPlayer.play(effects.newObjectSound, 1);
            }
        }

        for (int i = 0; i < 4; i++) {
            // Current point is the start point plus the distance along the fixed heading; a stuck
            // ball is neither drawn nor tested again, so it shows only as its board cell.
            tmpX = (int)(ballXs[i] +
                    ballDistances[i] * Math.cos(Math.toRadians(ballAngles[i])));
            tmpY = (int)(ballYs[i] +
                    ballDistances[i] * Math.sin(Math.toRadians(ballAngles[i])));
            if (!ballStuck[i]) {
                // ballStuck[i] is false at this call because of the test above.
                checkBallCollision(ballStuck[i], ballSprites[i], tmpX, tmpY,
                        graphics, ballTypes[i], i);
            }
            // The distance along the fixed direction grows by stepLength per tick. With a 20 px ball
            // image that is 9 px per tick.
            ballDistances[i] += stepLength;
        }
    }

    // -------------------------------------------------------
    // Check if an incoming ball collides with the board
    // -------------------------------------------------------
    private void checkBallCollision(boolean skip, Sprite sprite,
                                     int x, int y, Graphics graphics,
                                     int type, int ballIdx) {
        // Clears found before any findHitCell call this may make, so that scan does not stop
        // early.
        found = false;
        if (skip) return;

        // The ball is drawn at its new point before the collision test, so it shows in the frame
        // it lands.
        sprite.defineReferencePixel(sprite.getWidth() / 2,
                sprite.getHeight() / 2);
        sprite.setRefPixelPosition(x, y);
        sprite.setFrame(0);
        sprite.paint(graphics);

        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (board.cells[i][j] != null && sprite != null &&
                        sprite.collidesWith(board.cells[i][j].sprite, true)) {
                    if (!board.cells[i][j].visible) {
                        // Over an empty slot → remember the last positions
                        prevXs[ballIdx]   = lastStuckXs[ballIdx];
                        prevYs[ballIdx]   = lastStuckYs[ballIdx];
                        lastStuckXs[ballIdx] = x;
                        lastStuckYs[ballIdx] = y;
                        break;
                    } else if (board.cells[i][j].visible) {
                        // Slot occupied → snap ball to adjacent empty hex cell
                        findHitCell(x, y);
                        // Marked stuck before the snap, so the ball is no longer drawn or tested
                        // even when the snap lands on the centre cell and is skipped.
                        ballStuck[ballIdx] = true;
                        // Two rounds of check-then-adjust: findFreeCell may move hitRow and hitCol
                        // once, and the second check decides whether a further move is needed. The
                        // same pattern follows a shot in updateFlight.
                        checkCellBlocked(board.cells[i][j], hitRow, hitCol);
                        if (!blocked) {
                            findFreeCell(board.cells[i][j], hitRow, hitCol,
                                    ballDistances[ballIdx], ballAngles[ballIdx],
                                    ballXs[ballIdx], ballYs[ballIdx]);
                        }
                        checkCellBlocked(board.cells[i][j], hitRow, hitCol);
                        if (!blocked) {
                            findFreeCell(board.cells[i][j], hitRow, hitCol,
                                    ballDistances[ballIdx], ballAngles[ballIdx],
                                    ballXs[ballIdx], ballYs[ballIdx]);
                        }
                        // The centre cell is never filled
                        if (hitRow == BallBoard.rows / 2 && hitCol == BallBoard.cols / 2) {
                            break;
                        }
                        // The landed ball's colour becomes the cell's sprite image, frame and
                        // spriteIndex, and the cell is made visible.
                        board.cells[hitRow][hitCol].sprite = new Sprite(
                                GameImages.ballImages[type], bubbleWidth, bubbleHeight);
                        CenterTarget cell = board.cells[hitRow][hitCol];
                        board.cells[hitRow][hitCol].frame =
                        cell.spriteIndex = type;
                        board.cells[hitRow][hitCol].visible = true;
                        stuckCount++;
                        System.out.println("add counter=" + stuckCount);
                    }
                }
                // When findHitCell matched a cell, found is still true here, so the scan ends;
                // over an empty slot only the inner loop is left.
                if (found) break;
            }
            if (found) break;
        }
        // Only a ball that stuck in this call counts; hitRow and hitCol keep an earlier ball's cell.
        if (ballStuck[ballIdx] && hitRow == BallBoard.rows / 2 && hitCol == BallBoard.cols / 2) {
            stuckCount++;
        }
        // Four landings end the refill and allow shooting again.
        if (stuckCount >= 4) {
            needsRefill = false;
            canShoot    = true;
        }
    }

    // -------------------------------------------------------
    // Find the board cell containing the given point
    // -------------------------------------------------------
    private void findHitCell(int x, int y) {
        // Returns through hitRow, hitCol and found. A cell matches when the point is inside the
        // box from (x, y) exclusive to (x + bubbleWidth, y + bubbleHeight) inclusive, and the
        // first match in row order wins. For a cell at (100, 80) with 20 px balls, (110, 90)
        // matches and (100, 90) does not. With no match hitRow and hitCol are left unchanged.
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (x > board.cells[i][j].x &&
                        x <= board.cells[i][j].x + bubbleWidth &&
                        y > board.cells[i][j].y &&
                        y <= board.cells[i][j].y + bubbleHeight) {
                    hitCol = j;
                    hitRow = i;
                    System.out.println("i found the set position it is row==" + hitRow + "   col==" + hitCol);
                    found = true;
                }
                if (found) break;
            }
            if (found) return;
        }
    }

    // -------------------------------------------------------
    // Update projectile flight path and check wall/ball collisions
    // -------------------------------------------------------
    private void updateFlight(Graphics graphics) {
        // speed is the distance travelled from the current launch point, not a velocity. Each
        // frame adds stepLength to it, so the ball moves at constant pace along a straight line until
        // a wall resets the origin.
        angleRad = 0.017453292519943295D * shotAngle;
        // Example with the pivot at (120, 50), heading 90 and 20 px balls: the first frame puts
        // the ball at (120, 60), the next at (120, 69).
        projX        = (int)((launchX) + (speed) * Math.cos(angleRad));
        projY        = (int)((launchY) + (speed) * Math.sin(angleRad));

        // Bounce off left wall
        if (projX <= (bubbleWidth / 2)) {
            // Left wall: the new origin sits one pixel inside it and the heading mirrors about the
            // vertical, so 150 degrees becomes 30. Each bounce counts toward the five that lose
            // the shot.
            launchX      = projX + 1;
            launchY      = projY;
            speed        = 0;
            shotAngle    = (180) - shotAngle;
            firstFlight  = false;
            wallBounced  = true;
            missCount++;
            if (SettingsStore.enabled) {
                SoundPlayer.stop(effects.launchSound);
                SoundPlayer.stop(effects.reflectSound);
                SoundPlayer.stop(effects.destroySound);
                SoundPlayer.stop(effects.newObjectSound);
                SoundPlayer.stop(effects.bombSound);
                SoundPlayer.play(effects.reflectSound, 1);
            }
        }
        // Bounce off right wall
        else if (projX >= (getWidth() - (bubbleWidth / 2))) {
            launchX      = projX - 1;
            launchY      = projY;
            speed        = 0;
            firstFlight  = false;
            wallBounced  = true;
            shotAngle    = (180) - shotAngle;
            missCount++;
            if (SettingsStore.enabled) {
                SoundPlayer.stop(effects.launchSound);
                SoundPlayer.stop(effects.reflectSound);
                SoundPlayer.stop(effects.destroySound);
                SoundPlayer.stop(effects.newObjectSound);
                SoundPlayer.stop(effects.bombSound);
                SoundPlayer.play(effects.reflectSound, 1);
            }
        }
        // Bounce off bottom
        else if (projY >= (getHeight() - (bubbleHeight / 2))) {
            // Bottom and top mirror the heading about the horizontal, 60 becoming -60, and nudge
            // the origin 2 px back inside.
            launchX      = projX + 1;
            launchY      = projY - 2;
            shotAngle    = -shotAngle;
            speed        = 0;
            firstFlight  = false;
            wallBounced  = true;
            missCount++;
            if (SettingsStore.enabled) {
                SoundPlayer.stop(effects.launchSound);
                SoundPlayer.stop(effects.reflectSound);
                SoundPlayer.stop(effects.destroySound);
                SoundPlayer.stop(effects.newObjectSound);
                SoundPlayer.stop(effects.bombSound);
                SoundPlayer.play(effects.reflectSound, 1);
            }
        }
        // Bounce off top
        else if (projY <= (bubbleHeight / 2)) {
            launchX      = projX;
            launchY      = projY + 2;
            shotAngle    = -shotAngle;
            speed        = 0;
            firstFlight  = false;
            wallBounced  = true;
            missCount++;
            if (SettingsStore.enabled) {
                SoundPlayer.stop(effects.launchSound);
                SoundPlayer.stop(effects.reflectSound);
                SoundPlayer.stop(effects.destroySound);
                SoundPlayer.stop(effects.newObjectSound);
                SoundPlayer.stop(effects.bombSound);
                SoundPlayer.play(effects.reflectSound, 1);
            }
        }

        // Once the shot has landed it is neither drawn nor moved; shooting is cleared in the same
        // step, so paint stops calling this.
        if (!collided) {
            shotSprite.defineReferencePixel(shotSprite.getWidth() / 2,
                    shotSprite.getHeight() / 2);
            shotSprite.setRefPixelPosition(projX, projY);
            shotSprite.setFrame(0);
            shotSprite.paint(graphics);

            if (board.bonusArmed && powerActive) {
                graphics.drawImage(GameImages.ballImages[9], projX, projY, Graphics.HCENTER | Graphics.VCENTER);
            }

            // Check collision with all board cells
            for (int i = 0; i < BallBoard.rows; i++) {
                for (int j = 0; j < BallBoard.cols; j++) {
                    if (board.cells[i][j] != null && shotSprite != null &&
                            shotSprite.collidesWith(board.cells[i][j].sprite, true)) {
                        // Over a hidden cell the ball keeps going; only a visible cell lands it.
                        // Both branches record the current point, which is where the landing cell
                        // is looked up.
                        if (!board.cells[i][j].visible) {
                            lastX  = projX;
                            lastY   = projY;
                        } else if (board.cells[i][j].visible) {
                            lastX = projX;
                            lastY = projY;
                            System.out.println("collide.. i=" + i + "  j=" + j);

                            // Compute wobble frames based on impact position
                            double dist    = CenterTarget.distanceToCenter(projX, projY);
                            // Uses this class's approximate atan2, with the direction from the
                            // impact point to the pivot.
                            double angle   = atan2(centerY - projY, centerX - projX);
                            wobbleFrames = Math.abs(CenterTarget.round(dist * Math.sin(angle)));
                            // The division by 10 is integer division.
                            // The factor rows*cols is there because updateBoardPosition takes one
                            // from wobbleFrames per board cell, not per frame. For example, a
                            // rounded offset of 37 gives 37/10 = 3, so the board wobbles for 3
                            // frames of 5 degrees each when every cell is present.
                            wobbleFrames = wobbleFrames / 10 * BallBoard.rows * BallBoard.cols;
                            // A hit exactly straight above or below the pivot would give no
                            // rotation. It still gets one decrement so the wobbling phase ends.
                            if (Math.abs(Math.toDegrees(angle)) == 90.0D) {
                                wobbleFrames = 1;
                            }

                            // Determine tilt/wobble direction
                            if (firstFlight && projX > (getWidth() / 2)) {
                                // On a first flight the side of the screen decides: the right half
                                // tilts left, the left half tilts right. After a bounce the lower
                                // half follows the same rule and the upper half flips it. A
                                // bounced hit exactly on the middle pixel row sets neither flag.
                                tiltLeft = true;
                            } else if (firstFlight && projX <= (getWidth() / 2)) {
                                tiltRight = true;
                            } else if (wallBounced && projX > (getWidth() / 2) && projY > (getHeight() / 2)) {
                                tiltLeft = true;
                            } else if (wallBounced && projX > (getWidth() / 2) && projY < (getHeight() / 2)) {
                                tiltRight = true;
                            } else if (wallBounced && projX <= (getWidth() / 2) && projY > (getHeight() / 2)) {
                                tiltRight = true;
                            } else if (wallBounced && projX <= (getWidth() / 2) && projY < (getHeight() / 2)) {
                                tiltLeft = true;
                            }

                            // wobbling makes the next paint call updateBoardPosition with the
                            // wobble flag, turning the board until wobbleFrames is spent.
                            wobbling = true;
                            collided  = true;
                            // found was cleared at fire, so this scan runs over the whole board.
                            findHitCell(lastX, lastY);
                            checkCellBlocked(board.cells[i][j], hitRow, hitCol);
                            if (!blocked) {
                                findFreeCell(board.cells[i][j], hitRow, hitCol,
                                        speed, shotAngle, launchX, launchY);
                            }
                            checkCellBlocked(board.cells[i][j], hitRow, hitCol);
                            if (!blocked) {
                                findFreeCell(board.cells[i][j], hitRow, hitCol,
                                        speed, shotAngle, launchX, launchY);
                            }

                            // Place new ball in the free cell
                            board.cells[hitRow][hitCol].sprite  = new Sprite(
                                    GameImages.ballImages[nextBubbleType], bubbleWidth, bubbleHeight);
                            // The landed ball takes the colour that was fired, as both spriteIndex
                            // and frame.
                            board.cells[hitRow][hitCol].spriteIndex =
                            board.cells[hitRow][hitCol].frame   = nextBubbleType;
                            board.cells[hitRow][hitCol].visible = true;
                            System.out.println("curr index===" + nextBubbleType);

                            // A powered shot goes to activateItem with powerSlot; otherwise
                            // fillGroup receives the landed colour and cell.
                            if (powerActive) {
                                System.out.println("go to power check.....");
                                powerUp.activateItem(powerSlot, hitRow, hitCol);
                            } else {
                                levelStatus.fillGroup(
                                        board.cells[hitRow][hitCol].spriteIndex, hitRow, hitCol);
                            }
                            // If dropping is already set at this point, the shot is not taken from
                            // shotsLeft.
                            if (!dropping) {
                                shotsLeft--;
                            }
                            if (shooting) {
                                shooting = false;
                            }

                            // Resets the origin to the pivot for the next shot.
                            launchX  = centerX;
                            launchY = centerY;
                            canShoot = true;
                            break;
                        }
                    }
                    if (collided) break;
                }
                if (collided) break;
            }

            // Runs on the landing frame too; fire sets speed back to 10 before the next shot.
            speed += stepLength;
        }
    }

    // -------------------------------------------------------
    // Check if the snap target cell is blocked by neighbours
    // -------------------------------------------------------
    private void checkCellBlocked(CenterTarget cell, int row, int col) {
        // Sets blocked to true only when the target (row, col) is empty and is one of the six hex
        // neighbours of the struck cell, whose row and column are homeX and homeY. Even rows take
        // the upper and lower neighbours at columns homeY-1 and homeY, odd rows at homeY and
        // homeY+1. For a struck cell at (4, 3), (3, 2) counts and (3, 4) does not; for (5, 3), (4,
        // 4) counts.
        if (!board.cells[row][col].visible) {
            if (cell.homeX % 2 == 0) {
                // Even row neighbours
                if (row == cell.homeX && (col == cell.homeY - 1 || col == cell.homeY + 1)) {
                    blocked = true; return;
                } else if (row == cell.homeX - 1 && (col == cell.homeY - 1 || col == cell.homeY)) {
                    blocked = true; return;
                } else if (row == cell.homeX + 1 && (col == cell.homeY - 1 || col == cell.homeY)) {
                    blocked = true; return;
                }
            } else {
                // Odd row neighbours
                if (row == cell.homeX && (col == cell.homeY - 1 || col == cell.homeY + 1)) {
                    blocked = true; return;
                } else if (row == cell.homeX - 1 && (col == cell.homeY + 1 || col == cell.homeY)) {
                    blocked = true; return;
                } else if (row == cell.homeX + 1 && (col == cell.homeY + 1 || col == cell.homeY)) {
                    blocked = true; return;
                }
            }
        }
        blocked = false;
    }

    // -------------------------------------------------------
    // Place a flying ball into the best available free cell
    // -------------------------------------------------------
    private void findFreeCell(CenterTarget cell, int row, int col,
                               int distance, double angleDeg, int originX, int originY) {
        // Target cell already filled: step back along the flight from the segment origin, using 19
        // px less distance for x and 16 px less for y, and look the cell up again. For origin
        // (120, 50), distance 100 and heading 90 the new point is (120, 134).
        if (board.cells[row][col].visible) {
            System.out.println("visibility error...");
            angleRad    = angleDeg * 0.017453292519943295D;
            int targetX = (int)((originX) + (distance - 19) * Math.cos(angleRad));
            int targetY = (int)((originY) + (distance - 16) * Math.sin(angleRad));
            found = false;
            findHitCell(targetX, targetY);
            return;
        }

        // Gap-1 fill
        if (Math.abs(cell.homeX - row) <= 1 && Math.abs(cell.homeY - col) <= 1) {
            // Gap-1: the target is within one row and one column of the struck cell but is not
            // that cell itself.
            if (Math.abs(cell.homeX - row) > 0 || Math.abs(cell.homeY - col) > 0) {
                System.out.println("gap 1 error.....");
                // Only two diagonal cases are adjusted: an even struck row with the target to its
                // right, or an odd one with it to its left. Then the struck row at the target's
                // column is tried first, then the target's row at the struck column. For struck
                // (4, 3) and target (3, 4), (4, 4) is tried, then (3, 3). Other cases keep hitRow
                // and hitCol.
                if ((cell.homeX % 2 == 0 && cell.homeY - col < 0) ||
                        (cell.homeX % 2 != 0 && cell.homeY - col > 0)) {
                    if (!board.cells[cell.homeX][col].visible) {
                        hitRow = cell.homeX; hitCol = col;
                    } else if (!board.cells[row][cell.homeY].visible) {
                        hitRow = row; hitCol = cell.homeY;
                    }
                }
            }
        } else {
            // Gap-2 fill
            System.out.println("gap 2 error.....");
            // Gap-2: the target is farther away; the branches below move it one step back toward
            // the struck cell, with separate column rules for even and odd struck rows.
            if (cell.homeX % 2 == 0) {
                // The column between the hit cell and the target is (col + homeY) / 2, on either side.
                if (Math.abs(cell.homeX - row) < 2 && Math.abs(cell.homeY - col) == 2) {
                    // Example: struck cell in column 3, target column 5: the middle column 4 is
                    // tried in the struck row, then in the target's row.
                    if (!board.cells[cell.homeX][(col + cell.homeY) / 2].visible) {
                        hitRow = cell.homeX; hitCol = (col + cell.homeY) / 2;
                    } else if (!board.cells[row][(col + cell.homeY) / 2].visible) {
                        hitRow = row; hitCol = (col + cell.homeY) / 2;
                    }
                } else if (Math.abs(cell.homeX - row) == 2 && Math.abs(cell.homeY - col) == 0) {
                    // Column 0 has no column to its left, so the cell in the same column is taken.
                    if (cell.homeX - row > 0) {
                        // Target two rows above in the same column: the cell one row up and one
                        // column left is taken if empty, else the one straight up.
                        if (col > 0 && !board.cells[cell.homeX - 1][col - 1].visible) {
                            hitRow = cell.homeX - 1; hitCol = col - 1;
                        } else { hitRow = cell.homeX - 1; hitCol = col; }
                    } else {
                        if (col > 0 && !board.cells[cell.homeX + 1][col - 1].visible) {
                            hitRow = cell.homeX + 1; hitCol = col - 1;
                        } else { hitRow = cell.homeX + 1; hitCol = col; }
                    }
                } else if (Math.abs(cell.homeX - row) == 2 && Math.abs(cell.homeY - col) > 0) {
                    // Two rows away and a column apart: move one row toward the target and take
                    // the smaller of the two columns. For struck (4, 3) and target (2, 1) this
                    // gives (3, 1).
                    if (cell.homeX - row > 0) hitRow = cell.homeX - 1; else hitRow = cell.homeX + 1;
                    if (cell.homeY - col > 0) hitCol = col; else hitCol = cell.homeY;
                } else if (Math.abs(cell.homeX - row) == 0 && Math.abs(cell.homeY - col) == 2) {
                    // Same row, two columns apart: take the column next to the struck cell on the
                    // target's side.
                    hitRow = row;
                    if (cell.homeY - col > 0) hitCol = cell.homeY - 1; else hitCol = cell.homeY + 1;
                }
            } else {
                // Odd struck rows mirror the even rules, trying col + 1 where even rows try col -
                // 1.
                if (Math.abs(cell.homeX - row) < 2 && Math.abs(cell.homeY - col) == 2) {
                    if (!board.cells[cell.homeX][(col + cell.homeY) / 2].visible) {
                        hitRow = cell.homeX; hitCol = (col + cell.homeY) / 2;
                    } else if (!board.cells[row][(col + cell.homeY) / 2].visible) {
                        hitRow = row; hitCol = (col + cell.homeY) / 2;
                    }
                } else if (Math.abs(cell.homeX - row) == 2 && Math.abs(cell.homeY - col) == 0) {
                    // The last column has no column to its right, so the cell in the same column is taken.
                    if (cell.homeX - row > 0) {
                        if (col < BallBoard.cols - 1 && !board.cells[cell.homeX - 1][col + 1].visible) {
                            hitRow = cell.homeX - 1; hitCol = col + 1;
                        } else { hitRow = cell.homeX - 1; hitCol = col; }
                    } else {
                        if (col < BallBoard.cols - 1 && !board.cells[cell.homeX + 1][col + 1].visible) {
                            hitRow = cell.homeX + 1; hitCol = col + 1;
                        } else { hitRow = cell.homeX + 1; hitCol = col; }
                    }
                } else if (Math.abs(cell.homeX - row) == 2 && Math.abs(cell.homeY - col) > 0) {
                    if (cell.homeX - row > 0) hitRow = cell.homeX - 1; else hitRow = cell.homeX + 1;
                    // For odd rows the larger of the two columns is taken: struck (5, 3) and
                    // target (3, 1) give (4, 3).
                    if (cell.homeY - col > 0) hitCol = cell.homeY; else hitCol = col;
                } else if (Math.abs(cell.homeX - row) == 0 && Math.abs(cell.homeY - col) == 2) {
                    hitRow = row;
                    if (cell.homeY - col > 0) hitCol = cell.homeY - 1; else hitCol = cell.homeY + 1;
                }
            }
        }
    }

    // -------------------------------------------------------
    // Rotate the board cells around the centre
    // -------------------------------------------------------
    private void updateBoardPosition(boolean spinningIn, boolean wobbling) {
        // No motion while the level is won, lost or paused.
        if (levelWon || gameOver || paused) return;
        // The fields take the requested phase; the loop may clear one of them, which tells the
        // next paint the phase is over.
        this.spinningIn  = spinningIn;
        this.wobbling = wobbling;
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (board.cells[i][j] != null) {
                    // Each cell's screen position is recomputed from its polar angle and radius
                    // around CenterTarget's centre before its angle changes, so a turn shows on
                    // the following frame. Cell x and y are what findHitCell and updateLevelState
                    // test.
                    angleRad  = 0.017453292519943295D * board.cells[i][j].angle;
                    projX      = CenterTarget.round(
                            (CenterTarget.centerX + board.cells[i][j].radius * Math.cos(angleRad)));
                    projY      = CenterTarget.round(
                            (CenterTarget.centerY + board.cells[i][j].radius * Math.sin(angleRad)));
                    board.cells[i][j].x = projX;
                    board.cells[i][j].y = projY;

                    if (this.spinningIn) {
                        // spinCount goes up once per cell per frame. With every cell present,
                        // the spin-in therefore lasts 50 frames at 10 degrees per frame.
                        if (spinCount < 50 * BallBoard.rows * BallBoard.cols) {
                            board.cells[i][j].angle += 10.0D;
                            spinCount++;
                        } else {
                            // Budget used up: the phase ends at the first cell reached afterwards;
                            // later cells in that pass still get their positions but no turn.
                            this.spinningIn = false; canShoot = true;
                        }
                    } else if (this.wobbling) {
                        // wobbleFrames is spent per cell, in the same way as spinCount. The
                        // units are set by the multiplication in updateFlight.
                        if (wobbleFrames > 0) {
                            // 5 degrees per frame; fire clears both tilt flags and a landing sets
                            // at most one.
                            if (tiltRight) board.cells[i][j].angle -= 5.0D;
                            if (tiltLeft)  board.cells[i][j].angle += 5.0D;
                            wobbleFrames--;
                        } else {
                            // Same ending as the spin-in, for the wobble.
                            this.wobbling = false; canShoot = true;
                        }
                    }
                }
            }
        }
    }

    // ----- Geometry helper -----
    private static double atan2(double y, double x) {
        // Cheap approximation of Math.atan2 returning radians from -pi to pi: the ratio r runs
        // from -1 to 1 and is mapped linearly onto a quarter turn. x = y = 1 gives pi/4 exactly, x
        // = 1, y = 0 gives 0, and x = 1, y = 0.5 gives r = 1/3 and about 0.524 (30 degrees) where
        // the exact value is 26.6 degrees. x = y = 0 gives NaN.
        double pi4  = 0.7853981633974483D;
        double pi34 = 0.7853981633974483D * 3.0D;
        double absY = Math.abs(y);
        double angle;
        if (x >= 0.0D) {
            double r    = (x - absY) / (x + absY);
            angle = pi4 - pi4 * r;
        } else {
            double r    = (x + absY) / (absY - x);
            angle = pi34 - pi4 * r;
        }
        if (y < 0.0D) return -angle;
        return angle;
    }

    // ----- Input handlers -----
    protected final void pointerPressed(int pointerX, int pointerY) {
        // Active play: a press can arm the bottom banner and, in the aiming band, set the aim.
        // Dialog states pass the press to the menu and the banners instead.
        if (!paused && !gameOver && !levelWon) {
            // Bottom banner press
            if (pointerY > (getHeight() - GameEngine.getBottomHeight() -
                    GameImages.pauseIcon.getHeight()) &&
                    pointerY < (getHeight() - GameImages.pauseIcon.getHeight()) &&
                    GameEngine.hasBottomAd()) {
                GameEngine.setBottomPressed(true);
                GameEngine.setTopPressed(false);
            }
            // Aim towards the touched point
            if (pointerY > GameImages.bubbleImage.getHeight() &&
                    pointerY < (getHeight() - GameEngine.getBottomHeight() -
                            GameImages.pauseIcon.getHeight()) &&
                    canShoot) {
                // Aiming restarts the trail from the current launch point so the next paint traces
                // it again.
                flightDone       = false;
                flightSpeed      = 10;
                bounceCount      = 0;
                trailLength       = 0;
                flightX          = launchX;
                flightY          = launchY;
                // Angle from the pivot to the touch in whole degrees: a touch straight below gives
                // 90, one below and to the right at equal offsets gives 45.
                launchAngle      = CenterTarget.round(Math.toDegrees(
                        atan2(pointerY - centerY, pointerX - centerX)));
                // Pick the cannon frame nearest to the angle (5 degree steps)
                int angle = launchAngle;
                // Frame is 34 minus the nearest multiple of 5, counted in steps. 47 degrees: step
                // 9, 2 < 3, frame 25; 48 degrees: 3 > 2, frame 24. Angles at or below 0, touches
                // above the pivot included, clamp to 34, and angles near 180 clamp to 0.
                int step = angle / 5;
                int frame;
                if (angle - step * 5 < (step + 1) * 5 - angle) {
                    frame = 34 - step;
                } else {
                    frame = 34 - (step + 1);
                }
                if (frame < 0) {
                    frame = 0;
                }
                if (frame > 34) {
                    frame = 34;
                }
                frameIndex = frame;
                // The trail and the next shot both start along the new aim.
                aimAngle = shotAngle = launchAngle;
            }
        } else if (paused || levelWon || gameOver) {
            // Dialogs get the raw press for the menu's own touch tracking.
            owner.owner.menu.setTouchPosition(pointerX, pointerY);
            // Banner presses while a dialog is shown
            if (pointerY <= 0 || pointerY >= GameEngine.getTopHeight()) {
                if (pointerY > (getHeight() -
                        (GameImages.cancelIcon.getHeight() + GameEngine.getBottomHeight())) &&
                        pointerY < (getHeight() - GameImages.cancelIcon.getHeight()) &&
                        GameEngine.hasBottomAd()) {
                    GameEngine.setBottomPressed(true);
                    GameEngine.setTopPressed(false);
                }
            } else {
                if (GameEngine.hasTopAd()) {
                    GameEngine.setTopPressed(true);
                    GameEngine.setBottomPressed(false);
                }
            }
        }
        repaint();
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        // A release acts as a key: fire in the play band, swap over the top bubble image, pause
        // over the bottom-right icon.
        if (!paused && !levelWon && !gameOver) {
            if (canShoot) {
                if (pointerY > GameImages.bubbleImage.getHeight() &&
                        pointerY < (getHeight() - GameImages.pauseIcon.getHeight())) {
                    keyPressed(-5);   // FIRE
                } else if (pointerY > 0 &&
                        pointerY < GameImages.bubbleImage.getHeight() &&
                        pointerX > (getWidth() / 2 -
                                GameImages.bubbleImage.getWidth() / 2) &&
                        pointerX < getWidth() / 2 +
                                GameImages.bubbleImage.getWidth() / 2) {
                    keyPressed(-1);   // SHIFT
                }
            }
            // A banner opens only when the same band was pressed first, then the pressed flag is
            // cleared.
            if (pointerY > (getHeight() - GameEngine.getBottomHeight() -
                    GameImages.pauseIcon.getHeight()) &&
                    pointerY < (getHeight() - GameImages.pauseIcon.getHeight()) &&
                    GameEngine.bottomPressed) {
                GameEngine.openBottomAd();
                GameEngine.setBottomPressed(false);
            }
            // The bottom-right corner, one yes-icon plus 10 px wide and plus 5 px tall, sends key
            // -7 to toggle the pause.
            if (pointerX > ((getWidth() - (GameImages.yesIcon.getWidth() +
                    10))) && pointerX < getWidth() &&
                    pointerY > (getHeight() -
                            GameImages.yesIcon.getHeight() - 5) &&
                    pointerY < getHeight()) {
                keyPressed(-7);
            }
        } else if (paused || levelWon || gameOver) {
            // Dialog states: the release goes to the menu, then to the top banner, the pause
            // buttons or the bottom banner depending on its height.
            owner.owner.menu.updateTouchPosition(pointerX, pointerY);
            if (pointerY > 0 && pointerY < GameEngine.getTopHeight()) {
                if (GameEngine.topPressed) {
                    GameEngine.openTopAd();
                    GameEngine.setTopPressed(false);
                }
            } else if (pointerY <= (getHeight() -
                    GameImages.cancelIcon.getHeight() - GameEngine.getBottomHeight()) ||
                    pointerY >= (getHeight() - GameImages.cancelIcon.getHeight())) {
                // This hit-test follows the drawn layout: a spacing of 15 and an offset of 30 with
                // sound on, 10 and 20 with sound off. Buttons 0..2 map to resume, sound toggle and quit.
                int btnSpacing   = SettingsStore.enabled ? 15 : 10;
                int btnX     = (getWidth() / 2) - GameImages.gameOptionsParts[0].getWidth() * 3 / 2 - (SettingsStore.enabled ? 30 : 20);
                // Each button is tested by its own x band and the shared y band around the screen
                // middle; a hit runs handleMenuAction with the button's index.
                for (int i = 0; i < 3; i++) {
                    if (pointerX > (btnX + GameImages.gameOptionsParts[0].getWidth() * i +
                            (btnSpacing * (i + 1))) &&
                            pointerX < (btnX + GameImages.gameOptionsParts[0].getWidth() * (i + 1) +
                                    (btnSpacing * (i + 1))) &&
                            pointerY > (getHeight() / 2 -
                                    GameImages.gameOptionsParts[0].getHeight() / 2) &&
                            pointerY < (getHeight() / 2 -
                                    GameImages.gameOptionsParts[0].getHeight() / 2 +
                                    GameImages.gameOptionsParts[0].getHeight())) {
                        handleMenuAction(i);
                    }
                }
                // The bottom-right cancel corner, with a 10 px margin, resumes like button 0.
                if (pointerX < getWidth() &&
                        pointerX > ((getWidth() - GameImages.cancelIcon.getWidth()) - 10) &&
                        pointerY < getHeight() &&
                        pointerY > (getHeight() - GameImages.cancelIcon.getHeight()) - 10) {
                    handleMenuAction(0);
                }
            } else if (GameEngine.bottomPressed) {
                GameEngine.openBottomAd();
                GameEngine.setBottomPressed(false);
            }
            // Any release ends both banner presses.
            GameEngine.setBottomPressed(false);
            GameEngine.setTopPressed(false);
        }

        // Dialog buttons
        if (showHighScores) {
            // High-score dialog: the left button submits score, the right one sends -7, which
            // leaves to the main menu.
            if (pointerX > (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2) &&
                    pointerX < (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 +
                            GameImages.nextIcon.getWidth() + 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                highScoreMenu.submitScore(score);
            } else if (pointerX < (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2) &&
                    pointerX > (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 -
                            GameImages.homeIcon.getWidth() - 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                keyPressed(-7);
            }
        } else if (levelWon && currentLevel == 60) {
            // Game-complete dialog: left submits the score, right quits through action 2.
            if (pointerX > (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2) &&
                    pointerX < (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 +
                            GameImages.nextIcon.getWidth() + 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                highScoreMenu.submitScore(score);
            } else if (pointerX < (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2) &&
                    pointerX > (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 -
                            GameImages.homeIcon.getWidth() - 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                handleMenuAction(2);
            }
        } else if (levelWon || gameOver) {
            // Level-end dialog: right is home via action 2; left is next after a win or retry
            // after a loss; the middle retry only answers after a win.
            if (pointerX < (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2) &&
                    pointerX > (getWidth() / 2 + GameImages.alertIcon.getWidth() / 2 -
                            GameImages.homeIcon.getWidth() - 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                handleMenuAction(2);
            } else if (pointerX > (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2) &&
                    pointerX < (getWidth() / 2 - GameImages.alertIcon.getWidth() / 2 +
                            GameImages.nextIcon.getWidth() + 10) &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5)) {
                // Next level: the background advances, currentLevel goes up and resetLevel loads
                // it; the timer is started first so frames resume.
                if (levelWon) {
                    if (skinIndex < 4) {
                        skinIndex++;
                    } else {
                        skinIndex = 0;
                    }
                    currentLevel++;
                    startTimer();
                    resetLevel();
                } else if (gameOver) {
                    startTimer();
                    resetLevel();
                }
            } else if (pointerX > getWidth() / 2 - GameImages.retryIcon.getWidth() / 2 - 5 &&
                    pointerX < getWidth() / 2 + GameImages.retryIcon.getWidth() / 2 + 5 &&
                    pointerY < (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 + 5) &&
                    pointerY > (getHeight() / 2 + GameImages.alertIcon.getHeight() / 2 -
                            GameImages.homeIcon.getHeight() - 5) &&
                    levelWon) {
                // Replays the won level without advancing currentLevel or the background.
                startTimer();
                resetLevel();
            }
        }
    }

    // -------------------------------------------------------
    // Key event dispatch
    // -------------------------------------------------------
    protected final void keyPressed(int keyCode) {
        // Key codes: -7 pause or back, -6 next or close, -5 and 5 fire, -1 and 2 swap. Touch
        // releases call this too.
        switch (keyCode) {
            case -7: // Options / Pause button
                // From the high-score dialog this leaves to the main menu first.
                if (showHighScores) {
                    resetGame();
                }
                // Outside level-end dialogs it toggles pause; resuming restarts the timer, while
                // pausing leaves the stop to the next paint. Inside them it clears both flags and
                // leaves to the main menu.
                if (!levelWon && !gameOver) {
                    if (!paused) {
                        paused = true;
                    } else if (paused) {
                        paused = false;
                        startTimer();
                    }
                } else {
                    levelWon       = false;
                    gameOver       = false;
                    resetGame();
                }
                break;

            case -6: // Next level / close dialog
                // Level 60 is the last; its game-complete dialog submits the score, as its left icon does.
                if (levelWon && currentLevel == 60) {
                    highScoreMenu.submitScore(score);
                } else if (levelWon) {
                    // Advances the level like the dialog's next icon, then clears levelWon again
                    // after resetLevel.
                    currentLevel++;
                    if (skinIndex < 4) {
                        skinIndex++;
                    } else {
                        skinIndex = 0;
                    }
                    startTimer();
                    resetLevel();
                    levelWon = false;
                } else if (gameOver) {
                    startTimer();
                    resetLevel();
                    gameOver = false;
                }
                // Independent of the branch above: closes the high-score dialog by submitting, or
                // resumes from pause.
                if (showHighScores) {
                    highScoreMenu.submitScore(score);
                } else if (paused) {
                    handleMenuAction(0);
                }
                break;

            case KEY_NUM5: // Fire key (5)
            case -5: // Fire (centre key)
                // The aiming preview is worked out again from the launch point, as a touch starts it.
                flightDone = false;
                flightSpeed = 10;
                bounceCount = 0;
                trailLength = 0;
                flightX = launchX;
                flightY = launchY;
                aimAngle = launchAngle;
                // Paused: fire resumes instead. Not allowed to shoot: nothing is fired, though the
                // trail was reset above.
                if (paused || !canShoot) {
                    if (paused) handleMenuAction(0);
                    break;
                }
                shotAngle = launchAngle;
                // While the board turns no shot starts, yet the origin and per-shot counters after
                // this block are still reset.
                if (!spinningIn && !wobbling) {
                    shooting     = true;
                    firstFlight     = true;
                    wallBounced     = false;
                    shotSprite     = new Sprite(
                            GameImages.ballImages[board.shotColors[0]], bubbleWidth, bubbleHeight);
                    nextBubbleType = board.shotColors[0];

                    // Power cycle on fire: armed shift makes this shot powered; armed draw becomes
                    // armed shift for the next one.
                    if (powerShiftArmed) {
                        powerShiftArmed   = false;
                        powerActive = true;
                    }
                    if (powerDrawArmed) {
                        powerShiftArmed    = true;
                        powerDrawArmed = false;
                    }
                    if (powerUp.itemUsed) {
                        if (powerUseCount < 3) {
                            powerUseCount++;
                        } else {
                            powerUp.itemUsed = false;
                        }
                    }

                    // nextBubbleType was read just above, so the queue may change here without
                    // altering the ball in flight.
                    board.prepareNextShot();
                    // No new shot until this one lands, is lost, or another phase ends and allows
                    // it.
                    canShoot = false;
                    found    = false;

                    if (SettingsStore.enabled) {
                        SoundPlayer.stop(effects.launchSound);
                        SoundPlayer.stop(effects.reflectSound);
                        SoundPlayer.stop(effects.destroySound);
                        SoundPlayer.stop(effects.newObjectSound);
                        SoundPlayer.stop(effects.bombSound);
                        SoundPlayer.play(effects.launchSound, 1);
                    }
                }
                // Each shot starts 10 px from the pivot along shotAngle with no bounces and no
                // tilt.
                speed          = 10;
                launchX    = centerX;
                launchY   = centerY;
                tiltLeft   = tiltRight = false;
                missCount  = 0;
                collided   = false;
                pendingScore = 0;
                break;

            case -1: // Up key
            case KEY_NUM2: // Swap/shift balls (numeric 2)
                // Swapping is ignored in dialogs and while paused.
                if (paused || levelWon || gameOver) break;
                // Armed shift moves to armed draw; otherwise a pending item arms shift when the
                // upcoming colour is above BallBoard.emptyFrame or the bonus is armed.
                if (powerShiftArmed) {
                    System.out.println("in power shift");
                    powerShiftArmed   = false;
                    powerDrawArmed = true;
                } else if (board.itemPending && (board.shotColors[1] > BallBoard.emptyFrame || board.bonusArmed)) {
                    System.out.println("in power draw");
                    powerShiftArmed   = true;
                    powerDrawArmed = false;
                }
                // The two queued colours always swap, so [3, 5] becomes [5, 3], whatever the power
                // flags did.
                int tmp             = board.shotColors[0];
                board.shotColors[0] = board.shotColors[1];
                board.shotColors[1] = tmp;
                System.out.println("power draw==" + powerDrawArmed);
                System.out.println("power shift=" + powerShiftArmed);
                break;

            default:
                break;
        }
        repaint();
    }

    // ----- Pause menu action handler -----
    private void handleMenuAction(int actionIdx) {
        // Action 0 resumes, 1 flips the sound setting, saves it and resumes, 2 quits. Each first
        // hides the high-score dialog.
        showHighScores = false;
        if (actionIdx == 0) {
            System.out.println("from pause....");
            startTimer();
            paused = false;
        } else if (actionIdx == 1) {
            System.out.println("sound change");
            try {
                if (SettingsStore.enabled) {
                    soundManager.save(false);
                } else {
                    soundManager.save(true);
                }
                // Reloads the saved setting right after writing it.
                soundManager.load();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startTimer();
            paused = false;
        } else if (actionIdx == 2) {
            startTimer();
            // Quitting with more than 500 points offers the submit dialog instead of leaving;
            // exactly 500 leaves at once.
            if (score > 500) {
                showHighScores = true;
                paused         = false;
            } else {
                paused = false;
                resetGame();
            }
        }
    }

    // ----- Dialog box helper -----
    private void drawMessageBox(Graphics graphics,
                                 String topLine, String midLine, String botLine) {
        // Three lines centred under each other, one plain-font height apart, the first two heights
        // above the screen middle; an empty string leaves its line blank. Lines are drawn in the
        // bold font but spaced by the plain font's height.
        graphics.drawImage(GameImages.alertIcon,
                getWidth() / 2,
                getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(0x000000);
        graphics.setFont(Strings.boldFont);
        graphics.drawString(topLine, getWidth() / 2,
                getHeight() / 2 - (2 * Strings.plainFont.getHeight()),
                Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(midLine, getWidth() / 2,
                getHeight() / 2 - Strings.plainFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(botLine, getWidth() / 2,
                getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    // ----- Clean up and leave the game screen -----
    private void resetGame() {
        // Leaving the game screen: hides dialogs, stops the timer and every effect sound, then
        // shows the main menu; the board is left as it is.
        showHighScores = false;
        paused         = false;
        System.gc();
        stopTimer();
        if (SettingsStore.enabled) {
            SoundPlayer.stop(effects.launchSound);
            SoundPlayer.stop(effects.reflectSound);
            SoundPlayer.stop(effects.destroySound);
            SoundPlayer.stop(effects.newObjectSound);
            SoundPlayer.stop(effects.bombSound);
        }
        owner.owner.showMainMenu();
    }

    // ----- Timer control -----
    public final void startTimer() {
        // Only one Timer at a time: a call while one runs does nothing. Ticks come every 100 ms
        // after a 100 ms delay.
        if (ticker == null) {
            ticker = new Timer();
            ticker.schedule(new FieldTickTask(this), 100L, 100L);
        }
    }

    private void stopTimer() {
        if (ticker != null) {
            // A cancelled java.util.Timer cannot take new tasks, so it is dropped and startTimer
            // builds a fresh one.
            ticker.cancel();
            ticker = null;
        }
    }

    protected final void hideNotify() {
        // Stops frames and sounds whenever the canvas leaves the screen.
        stopTimer();
        if (SettingsStore.enabled) {
            SoundPlayer.stop(effects.launchSound);
            SoundPlayer.stop(effects.reflectSound);
            SoundPlayer.stop(effects.destroySound);
            SoundPlayer.stop(effects.newObjectSound);
            SoundPlayer.stop(effects.bombSound);
        }
        super.hideNotify();
    }

    protected final void showNotify() {
        // Restarts the timer when the canvas is shown again, even if the game was paused; the next
        // paint stops it again while the pause menu is up.
        startTimer();
        super.showNotify();
    }

    public final void onTimerTick() {
        // adTicks counts calls without reset; ad requests go out at each multiple of 300 ticks,
        // every 30 seconds if calls arrive every 100 ms.
        adTicks++;
        if (adTicks > 20 && adTicks % 300 == 0) {
            System.out.println("---In GameCanvas Requesting for updated Ads----");
            GameEngine.requestAds();
        }
        // Each tick asks for a repaint, which runs one frame of the game.
        repaint();
    }
}
