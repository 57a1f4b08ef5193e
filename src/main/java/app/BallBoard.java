package app;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The ball board: a hex grid of cells around the board centre, the level's colours and the two
 * queued shots. Odd rows sit half a ball to the right of even rows.
 */
public final class BallBoard {

    /**
     * Both odd, so cell (rows/2, cols/2) is the centre; rows/2 is even, so the centre row is not
     * shifted. The grid reaches past the screen edges, so a shot always finds a cell to stick to.
     */
    static final int rows = 17;
    static final int cols = 13;
    // Ball size and the distance between two rows of the hex grid
    private static final int ballSize = 20;
    private static final int rowPitch = 17;
    // Frames 0..5 are the colours, 6 the centre anchor, 7 an empty cell, 8..13 the item balls
    private static final int centerFrame = 6;
    static final int emptyFrame = 7;
    // One new shot in this many brings an item ball into the queue
    private static final int itemChance = 6;

    CenterTarget[][] cells = new CenterTarget[rows][cols];
    int[] colors;
    int colorCount;
    // shotColors[0] is the ball in the cannon, shotColors[1] the next one
    int[] shotColors = new int[2];
    // an item ball is queued or flying armed
    boolean itemPending = false;
    // the queued or flying item ball is armed
    boolean bonusArmed = false;
    // the armed item ball has left the cannon and is used where it lands
    boolean itemSelected = false;
    private GameCanvas game;
    private Random random = new Random();

    BallBoard(GameCanvas game) {
        this.game = game;
    }

    /**
     * Lays out the level: the centre anchor, the level's balls around it (two rings up to level 20,
     * three up to 40, then four, always in the same colours for a level) and empty cells around
     * them, using the first colourCount colours.
     */
    protected final void loadLevel(int level, int colourCount) {
        // colourCount must be 1 to 6: nextInt throws on 0, and frames from 6 up are not colours.
        colorCount = colourCount;
        colors = new int[colourCount];
        for (int i = 0; i < colourCount; i++) {
            colors[i] = i;
        }
        // Seeded by the level, so a level always lays out alike. Shots draw from the other
        // generator and leave this one alone.
        Random layout = new Random(level);
        // Level 1 gives 42 pixels, level 21 gives 62, and level 41 and beyond give 82.
        int reach = (2 + (level - 1) / 20) * ballSize + 2;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // For example, row 9, column 7 lies at dx 30, dy 17.
                int dx = (col - cols / 2) * ballSize + (row % 2) * ballSize / 2;
                int dy = (row - rows / 2) * rowPitch;
                boolean centre = row == rows / 2 && col == cols / 2;
                boolean ball = !centre && dx * dx + dy * dy <= reach * reach;
                int frame = centre ? centerFrame : ball ? colors[layout.nextInt(colourCount)] : emptyFrame;
                cells[row][col] = new CenterTarget(row, col, CenterTarget.centerX + dx, CenterTarget.centerY + dy,
                        frame, directionOf(dx, dy), centre || ball);
            }
        }
        itemPending = false;
        itemSelected = false;
        shotColors[0] = nextColor();
        shotColors[1] = nextColor();
    }

    /**
     * Called as a shot is fired: the next ball moves into the cannon and a new next ball is drawn,
     * now and then an item ball (frames 8, 9 and 10 for items 1 to 3, 11 to 13 for item 4) whose
     * item GameCanvas.powerSlot then names.
     */
    protected final void prepareNextShot() {
        // Read before the cannon ball is replaced. Only an item ball leaving now, fired while the
        // item is active, is selected.
        itemSelected = shotColors[0] > emptyFrame && game.powerActive;
        shotColors[0] = shotColors[1];
        // No new item while the cannon holds one or one is selected, so two item balls are never
        // queued.
        if (!itemSelected && shotColors[0] <= emptyFrame && random.nextInt(itemChance) == 0) {
            game.powerSlot = 1 + random.nextInt(4);
            // Item 2 gives frame 9, and item 4 gives 11, 12 or 13 at random.
            shotColors[1] = game.powerSlot < 4 ? emptyFrame + game.powerSlot : 11 + random.nextInt(3);
        } else {
            shotColors[1] = nextColor();
        }
        // Stays true while a selected item is still flying.
        itemPending = itemSelected || shotColors[0] > emptyFrame || shotColors[1] > emptyFrame;
    }

    /**
     * Moves every cell's sprite to its place, for the collision tests, and paints the balls. The
     * swap key arms a queued item (GameCanvas.powerShiftArmed or powerDrawArmed) and firing it
     * makes it active; the item shows as armed while either holds.
     */
    protected final void paintBoard(Graphics g) {
        bonusArmed = itemPending && (game.powerShiftArmed || game.powerDrawArmed || game.powerActive);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                CenterTarget cell = cells[row][col];
                cell.sprite.setPosition(cell.x, cell.y);
                if (cell.visible) {
                    cell.sprite.paint(g);
                }
            }
        }
    }

    private int nextColor() {
        // Needs loadLevel first, since colors is null until then.
        return colors[random.nextInt(colorCount)];
    }

    /**
     * Direction of (dx, dy) from the centre in degrees, -180 to 180. CLDC has no Math.atan2: the
     * angle is halved twice, then the arctangent series is summed.
     */
    static double directionOf(double dx, double dy) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        // Avoids the 0/0 ratio below.
        if (ax == 0 && ay == 0) {
            return 0;
        }
        double t = Math.min(ax, ay) / Math.max(ax, ay);
        // Each line halves the angle: tan(a/2) = t / (1 + sqrt(1 + t*t)). From at most 45 degrees,
        // t drops below 0.2, so ten terms are plenty. For dx = dy, t goes 1, 0.414, 0.199, and
        // four times the sum gives pi/4.
        t = t / (1 + Math.sqrt(1 + t * t));
        t = t / (1 + Math.sqrt(1 + t * t));
        double sum = 0;
        double power = t;
        for (int n = 0; n < 10; n++) {
            sum += (n % 2 == 0 ? power : -power) / (2 * n + 1);
            power *= t * t;
        }
        double angle = 4 * sum;
        if (ay > ax) {
            angle = Math.PI / 2 - angle;
        }
        if (dx < 0) {
            angle = Math.PI - angle;
        }
        // Screen y grows downward, so positive angles turn clockwise on screen.
        return Math.toDegrees(dy < 0 ? -angle : angle);
    }
}
