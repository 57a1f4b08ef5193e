/*
 * Drives the board rules directly on the running game's objects: the clearing of matching groups,
 * falling of cut-off balls, each item, the win and loss checks, the snapping of shots, rounding,
 * level layout, the shot queue, the direction arithmetic and the record stores. The handset is
 * started once and every test begins from a board holding only the centre, so each test places
 * just the balls it needs. Private members are reached through Handset.get or reflection.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardRulesTest {

    private static GameCanvas game;
    private static BoardLogic items;
    /**
     * With 17 rows and 13 columns this is cell (8, 6).
     */
    private static final int centreRow = BallBoard.rows / 2, centreCol = BallBoard.cols / 2;

    @BeforeClass
    public static void startHandset() throws Exception {
        Handset.start();
        MainCanvas menu = ((AppController) Handset.waitFor(AppController.class)).mainCanvas;
        game = (GameCanvas) Handset.get(Handset.get(menu, "levelScreen"), "gameCanvas");
        items = (BoardLogic) Handset.get(game, "powerUp");
    }

    /** An empty board: the centre alone, at (8,6) on an even row; its row neighbours are columns 5 and 7. */
    @Before
    public void emptyBoard() {
        // Loading level 1 rebuilds every cell object; the loop below then empties all but the
        // centre.
        game.board.loadLevel(1, 6);
        game.levelStatus.setSize(BallBoard.rows, BallBoard.cols);
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (i != centreRow || j != centreCol) {
                    // Frame 7 is the empty frame, so these cells count as no ball at all.
                    put(i, j, 7, 7);
                    game.board.cells[i][j].visible = false;
                }
            }
        }
        // Score and the falling state are reset so each test's expected totals start from zero.
        game.pendingScore = 0;
        game.dropping = false;
    }

    private static void put(int row, int col, int frame, int spriteIndex) {
        game.board.cells[row][col].frame = frame;
        game.board.cells[row][col].spriteIndex = spriteIndex;
        game.board.cells[row][col].visible = true;
    }

    private static boolean shown(int row, int col) {
        return game.board.cells[row][col].visible;
    }

    @Test
    public void groupsOfThreeOrMoreClearAndScoreAndTwoColourBallsJoinEitherColour() {
        // Only two of colour 2 touch, one short of a group, so nothing clears and nothing is
        // scored.
        put(8, 5, 2, 2);
        put(8, 4, 2, 2);
        game.levelStatus.fillGroup(2, 8, 5);
        assertTrue(shown(8, 5) && shown(8, 4));
        assertEquals(0, game.pendingScore);

        // A frame-12 item ball in the row links the colour-2 pair to the colour-3 ball beyond it,
        // and counts as the third ball of the colour-2 group.
        put(8, 3, 12, 32);
        put(8, 2, 3, 3);
        game.levelStatus.fillGroup(2, 8, 5);
        assertFalse(shown(8, 5) || shown(8, 4) || shown(8, 3));
        assertEquals(7, game.board.cells[8][3].frame);
        assertTrue(game.dropping);
        // the three cleared score 6 each; the colour-3 ball, cut off from the centre, falls for 5
        assertFalse(shown(8, 2));
        assertEquals(23, game.pendingScore);
        // The centre is never cleared, whatever joins it.
        assertTrue(shown(centreRow, centreCol));
    }

    @Test
    public void ballsCutOffFromTheCentreFallAndJoinedOnesStay() {
        // (8, 7) touches the centre and (7, 7) touches (8, 7), since row 8 is even and its upper
        // neighbours are columns 6 and 7 of row 7.
        put(8, 7, 1, 1);
        put(7, 7, 4, 4);
        // (8, 9) is two columns from (8, 7), and (9, 10) touches only columns 10 and 11 of row 8,
        // so neither reaches the centre.
        put(8, 9, 4, 4);
        put(9, 10, 5, 5);
        game.levelStatus.markUnreached();
        assertTrue(shown(8, 7) && shown(7, 7));
        assertFalse(shown(8, 9) || shown(9, 10));
        // Two falling balls at 5 each.
        assertEquals(10, game.pendingScore);
    }

    @Test
    public void theBlastClearsTheBallsAroundTheTargetButNeverTheCentre() {
        // Fills columns 2 to 5 of rows 7, 8 and 9, so every neighbour of the target holds a ball.
        for (int j = 2; j <= 5; j++) {
            put(8, j, 0, 0);
            put(7, j, 1, 1);
            put(9, j, 2, 2);
        }
        // Frame 8 is the item-1 ball placed at the target itself.
        put(8, 4, 8, 8);
        items.activateItem(1, 8, 4);
        // For even row 8 the six neighbours of (8, 4) are (8, 3), (8, 5), (7, 3), (7, 4), (9, 3)
        // and (9, 4); all are gone along with the target.
        assertFalse(shown(8, 4) || shown(8, 3) || shown(8, 5) || shown(7, 3) || shown(7, 4) || shown(9, 3) || shown(9, 4));
        assertEquals(14, game.bubbles[8][4].type);
        assertTrue(shown(centreRow, centreCol));
        assertEquals(6, game.board.cells[centreRow][centreCol].frame);
    }

    @Test
    public void itemTwoMatchesTheColourWhereItLandsAndGivesTheShotBackWhenNothingClears() {
        put(8, 5, 2, 2);
        // Marked as queued so the test can see that using the item clears the mark.
        game.board.itemPending = true;
        GameCanvas.shotsLeft = 3;
        items.activateItem(2, 8, 5);
        assertFalse(game.board.itemPending);
        // A lone colour-2 ball cannot clear, so the shot is handed back: 3 becomes 4.
        assertEquals(4, GameCanvas.shotsLeft);
        put(8, 4, 2, 2);
        put(8, 3, 2, 2);
        items.activateItem(2, 8, 3);
        // This time three colour-2 balls clear, so no shot comes back and the count stays at 4.
        assertEquals(4, GameCanvas.shotsLeft);
        assertFalse(shown(8, 5) || shown(8, 4) || shown(8, 3));
    }

    @Test
    public void itemThreeStartsTheAimingLineAndLeavesNoBall() {
        put(8, 5, 10, 10);
        // Set above zero so the test can see that using item 3 resets the count.
        game.powerUseCount = 2;
        items.activateItem(3, 8, 5);
        assertTrue(items.itemUsed);
        assertEquals(0, game.powerUseCount);
        assertFalse(shown(8, 5));
    }

    @Test
    public void aTwoColourItemBurstsWhenEitherColourMatchesTwoMore() {
        put(8, 5, 1, 1);
        put(8, 4, 1, 1);
        // Frame 11 is an item-4 ball; one of its colours is 1, so with the two colour-1 balls it
        // makes three.
        put(8, 3, 11, 11);
        game.powerActive = true;
        game.board.itemSelected = true;
        items.activateItem(4, 8, 3);
        assertFalse(shown(8, 5) || shown(8, 4) || shown(8, 3));
        // Using the item clears both the active flag and the selection.
        assertFalse(game.powerActive || game.board.itemSelected);
        // colours 5 and 4 of frame 13 find one match only: the ball stays, with both colours
        put(8, 5, 4, 4);
        put(8, 4, 13, 13);
        items.activateItem(4, 8, 4);
        assertTrue(shown(8, 4) && shown(8, 5));
        assertEquals(54, game.board.cells[8][4].spriteIndex);
    }

    @Test
    public void theLevelIsWonWithTheCentreAloneAndLostWithABallOffTheScreenOrOnTheCannonBall() throws Exception {
        // updateLevelState is private, so it is called through reflection.
        Method check = GameCanvas.class.getDeclaredMethod("updateLevelState");
        check.setAccessible(true);
        // paintBoard moves each sprite to its cell's place, which the level check reads, so it
        // runs before the check.
        paintSprites();
        check.invoke(game);
        assertFalse(((Boolean) Handset.get(game, "hasBubbles")).booleanValue());
        put(8, 5, 0, 0);
        paintSprites();
        check.invoke(game);
        assertTrue(((Boolean) Handset.get(game, "hasBubbles")).booleanValue());
        assertFalse(((Boolean) Handset.get(game, "gameOver")).booleanValue());

        // With a 20-pixel ball whose left edge is at 225 the ball reaches past the 240-pixel-wide
        // screen.
        game.board.cells[8][5].x = 225;
        check.invoke(game);
        assertTrue(((Boolean) Handset.get(game, "gameOver")).booleanValue());
        // The lost state has to be cleared and the board emptied again before the second loss
        // case.
        game.resetLevel();
        emptyBoard();
        put(8, 5, 0, 0);
        // Puts the ball at the place the test name calls the cannon ball.
        game.board.cells[8][5].x = 115;
        game.board.cells[8][5].y = 40;
        paintSprites();
        check.invoke(game);
        assertTrue(((Boolean) Handset.get(game, "gameOver")).booleanValue());
    }

    private static void paintSprites() {
        // A 240 by 320 off-screen image gives paintBoard a Graphics to draw on.
        game.board.paintBoard(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void aBallSnappedTwoCellsFromTheBallItHitAtTheEdgeGoesNextToIt() throws Exception {
        // findFreeCell is private; only the hit cell and the target row and column matter here, so
        // the other arguments are zero.
        Method snap = GameCanvas.class.getDeclaredMethod("findFreeCell", CenterTarget.class, int.class, int.class,
                int.class, double.class, int.class, int.class);
        snap.setAccessible(true);
        // hit cell, target cell, the cell taken: two columns apart in a row, then two rows apart in a column
        int[][] cases = {{8, 10, 8, 12, 8, 11}, {7, 2, 7, 0, 7, 1}, {8, 0, 6, 0, 7, 0}, {7, 12, 5, 12, 6, 12}};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            // The hit cell needs a ball for the snap to sit next to it.
            put(c[0], c[1], 0, 0);
            snap.invoke(game, game.board.cells[c[0]][c[1]], new Integer(c[2]), new Integer(c[3]), new Integer(0),
                    new Double(0), new Integer(0), new Integer(0));
            // The snap reports its cell through the private hitRow and hitCol fields.
            assertEquals("case " + i, c[4], ((Integer) Handset.get(game, "hitRow")).intValue());
            assertEquals("case " + i, c[5], ((Integer) Handset.get(game, "hitCol")).intValue());
        }
    }

    @Test
    public void roundingGoesHalfAwayFromZero() {
        double[] values = {2.46, 2.5, -2.5, 0.5, 0.4, -0.5, 7.0};
        int[] rounded = {2, 3, -3, 1, 0, -1, 7};
        for (int i = 0; i < values.length; i++) {
            assertEquals("round " + values[i], rounded[i], CenterTarget.round(values[i]));
        }
    }

    @Test
    public void levelsStartInsideTheScreenInTheirOwnColoursAndTheCellsKeepTheirPlaceWhenTurned() {
        // Level 1 gives a reach of 2 * 20 + 2 = 42, level 21 gives 62, and both 41 and 60 give 82
        // because (60 - 1) / 20 is still 2, so the last two levels expect the same count.
        int[] levels = {1, 21, 41, 60};
        int[] counts = {18, 36, 60, 60};
        for (int n = 0; n < levels.length; n++) {
            // Only three colours, so every ball must use frames 0 to 2.
            game.board.loadLevel(levels[n], 3);
            int count = 0;
            for (int i = 0; i < BallBoard.rows; i++) {
                for (int j = 0; j < BallBoard.cols; j++) {
                    CenterTarget cell = game.board.cells[i][j];
                    double angle = Math.toRadians(cell.angle);
                    // Each cell's x and y must agree within one pixel with the place given by its
                    // stored radius and angle, so turning the board by angle keeps the cell where
                    // it is.
                    assertEquals(cell.x, CenterTarget.round(CenterTarget.centerX + cell.radius * Math.cos(angle)), 1);
                    assertEquals(cell.y, CenterTarget.round(CenterTarget.centerY + cell.radius * Math.sin(angle)), 1);
                    if (cell.visible && cell.frame != 6) {
                        count++;
                        assertTrue(cell.frame < 3);
                        // any turn keeps it clear of the edges and of the cannon ball
                        assertTrue(cell.radius + 20 <= 100);
                    }
                }
            }
            assertEquals("level " + levels[n], counts[n], count);
            assertEquals(6, game.board.cells[centreRow][centreCol].frame);
        }
    }

    @Test
    public void nowAndThenAnItemBallIsQueuedAndItsItemIsUsedWhenFiredArmed() {
        BallBoard board = game.board;
        game.powerActive = false;
        int itemBalls = 0;
        for (int shot = 0; shot < 300; shot++) {
            board.prepareNextShot();
            // prepareNextShot draws a new item only when the ball that moves into the cannon is an
            // ordinary one, so both slots never hold items.
            assertFalse(board.shotColors[0] > 7 && board.shotColors[1] > 7);
            if (board.shotColors[1] > 7) {
                itemBalls++;
                assertTrue(board.itemPending);
                // Items 1 to 3 use frame 7 plus the slot; item 4 may use any of frames 11 to 13,
                // so its frame is only checked against the upper bound.
                int expected = game.powerSlot < 4 ? 7 + game.powerSlot : board.shotColors[1];
                assertEquals(expected, board.shotColors[1]);
                assertTrue(board.shotColors[1] <= 13);
            }
        }
        assertTrue(itemBalls > 10);
        // fired armed, the item ball is selected; fired unarmed, it is spent
        board.shotColors[0] = 8;
        game.powerActive = true;
        // Frame 8 in the cannon with the item active makes the fired ball selected, which also
        // keeps itemPending set.
        board.prepareNextShot();
        assertTrue(board.itemSelected && board.itemPending);
        game.powerActive = false;
        board.shotColors[0] = 8;
        // A plain next ball, so only the frame-8 shot can affect the selection.
        board.shotColors[1] = 0;
        board.prepareNextShot();
        assertFalse(board.itemSelected);
    }

    @Test
    public void directionsMatchTheArctangent() {
        // The tolerance of 1e-9 checks that the series after two halvings matches Math.atan2
        // across all four quadrants.
        for (int dx = -100; dx <= 100; dx += 17) {
            for (int dy = -100; dy <= 100; dy += 13) {
                assertEquals(Math.toDegrees(Math.atan2(dy, dx)), BallBoard.directionOf(dx, dy), 1e-9);
            }
        }
    }

    @Test
    public void levelProgressAndTheSoundSettingSurviveInTheirRecordStores() {
        boolean[] states = new boolean[60];
        states[0] = states[6] = states[59] = true;
        // Level progress is written and the static table wiped before it is read back, so the
        // check sees only stored values.
        new SaveStore(null).save(true, 7, states);
        SaveStore.unlocked = new boolean[60];
        new SaveStore(null).load();
        for (int i = 0; i < 60; i++) {
            assertEquals("level " + (i + 1), states[i], SaveStore.unlocked[i]);
        }
        game.soundManager.save(false);
        // Set to the opposite of what was saved, so load must really change it.
        SettingsStore.enabled = true;
        game.soundManager.load();
        assertFalse(SettingsStore.enabled);
        game.soundManager.save(true);
        game.soundManager.load();
        assertTrue(SettingsStore.enabled);
    }
}
