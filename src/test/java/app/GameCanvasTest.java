/*
 * Plays whole scenes on the running handset by tapping screen positions: swapping and firing
 * shots, winning and losing levels, the pause menu with its sound setting, lost shots and an item
 * ball. Board edits run through Handset.run, and the tests wait on sounds recorded by TestSpeaker
 * or on the game's private flags before checking results.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameCanvasTest {

    /**
     * The centre cell is left out, so a board with only the centre counts as zero.
     */
    private static int visibleBalls(BallBoard board) {
        int count = 0;
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                if (board.cells[i][j].visible && !(i == BallBoard.rows / 2 && j == BallBoard.cols / 2)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Every ball of the board takes the colour; the cannon gets the shot colour. */
    private static void paintBoard(final BallBoard board, final int colour, final int shot) throws Exception {
        // Passed to Handset.run like every other board edit in these tests.
        Handset.run(new Runnable() {
            public void run() {
                for (int i = 0; i < BallBoard.rows; i++) {
                    for (int j = 0; j < BallBoard.cols; j++) {
                        // Only colour frames below 6 are repainted; the centre and item balls keep
                        // theirs.
                        if (board.cells[i][j].visible && board.cells[i][j].frame < 6) {
                            board.cells[i][j].frame = board.cells[i][j].spriteIndex = colour;
                        }
                    }
                }
                board.shotColors[0] = shot;
            }
        });
    }

    /**
     * The sum changes whenever the board turns, so one value before and one after a shot show a
     * turn took place.
     */
    private static double angleSum(BallBoard board) {
        double sum = 0;
        for (int i = 0; i < BallBoard.rows; i++) {
            for (int j = 0; j < BallBoard.cols; j++) {
                sum += board.cells[i][j].angle;
            }
        }
        return sum;
    }

    @Test
    public void tapsSwapAimAndFireShotsThatStickClearAndWin() throws Exception {
        GameCanvas game = Handset.playLevelOne(Handset.startInEnglish());
        BallBoard board = game.board;
        int front = board.shotColors[0];
        int next = board.shotColors[1];
        // A tap at the top of the screen swaps the cannon ball and the next ball.
        Handset.tap(game, 120, 10);
        assertEquals(next, board.shotColors[0]);
        assertEquals(front, board.shotColors[1]);

        // a shot of another colour sticks next to the ball it hits, and the board turns
        paintBoard(board, 0, 1);
        int balls = visibleBalls(board);
        double turned = angleSum(board);
        Handset.tap(game, 160, 200);
        Handset.waitUntilSettled(game);
        assertEquals(balls + 1, visibleBalls(board));
        assertEquals(4, GameCanvas.shotsLeft);
        assertTrue(angleSum(board) != turned);
        boolean joined = false;
        for (int i = 1; i < BallBoard.rows - 1; i++) {
            for (int j = 1; j < BallBoard.cols - 1; j++) {
                if (board.cells[i][j].visible && board.cells[i][j].frame == 1) {
                    // Even rows sit half a ball left of odd rows, so their neighbours above and
                    // below are columns j - 1 and j, and for odd rows j and j + 1.
                    int shift = i % 2 == 0 ? -1 : 0;
                    joined = board.cells[i][j - 1].visible || board.cells[i][j + 1].visible
                            || board.cells[i - 1][j + shift].visible || board.cells[i - 1][j + shift + 1].visible
                            || board.cells[i + 1][j + shift].visible || board.cells[i + 1][j + shift + 1].visible;
                }
            }
        }
        assertTrue(joined);

        // a shot of the board's colour clears it, the other ball falls, and the level is won
        paintBoard(board, 0, 0);
        // The recorded sounds are emptied first, so the counts below cover this shot only.
        TestSpeaker.starts.removeAllElements();
        Handset.tap(game, 120, 200);
        Handset.waitForFlag(game, "levelWon", true);
        assertEquals(0, visibleBalls(board));
        assertTrue(GameCanvas.score > 0);
        assertEquals(1, TestSpeaker.count(900));
        assertEquals(1, TestSpeaker.count(800));
    }

    private static boolean flag(GameCanvas game, String name) throws Exception {
        return ((Boolean) Handset.get(game, name)).booleanValue();
    }

    /** Moves a ball of the board off the left edge, so the next frame loses the level. */
    private static void pushBallOut(final BallBoard board) throws Exception {
        Handset.run(new Runnable() {
            public void run() {
                board.cells[BallBoard.rows / 2][BallBoard.cols / 2 - 1].x = -5;
            }
        });
    }

    @Test
    public void winDialogLeadsToTheNextLevelWhichStaysOpenAfterARestartOrRetriesOrGoesHome() throws Exception {
        GameCanvas game = Handset.playLevelOne(Handset.startInEnglish());
        Handset.clearBoard(game.board);
        Handset.waitForFlag(game, "levelWon", true);
        // In the win dialog this position retries, so the level stays 1 and the board fills again.
        Handset.tap(game, 120, 205);
        assertEquals(1, GameCanvas.currentLevel);
        assertFalse(flag(game, "levelWon"));
        assertTrue(visibleBalls(game.board) > 0);

        Handset.clearBoard(game.board);
        Handset.waitForFlag(game, "levelWon", true);
        // This position moves on to the next level.
        Handset.tap(game, 40, 205);
        assertEquals(2, GameCanvas.currentLevel);
        Handset.waitUntilSettled(game);
        Handset.clearBoard(game.board);
        Handset.waitForFlag(game, "levelWon", true);
        // This position returns to the main menu.
        Handset.tap(game, 195, 205);
        Handset.waitFor(MainCanvas.class);

        Handset.restart();
        MainCanvas menu = (MainCanvas) Handset.waitFor(MainCanvas.class);
        // After the restart the menu and the level screen are tapped; level 2 opening proves the
        // unlock was stored.
        Handset.tap(menu, 120, 70);
        Handset.tap(Handset.waitFor(LevelSelectCanvas.class), 120, 85);
        Handset.waitFor(GameCanvas.class);
        assertEquals(2, GameCanvas.currentLevel);
    }

    @Test
    public void aBallOutOfTheScreenLosesTheLevelWhichCanBeRetriedOrLeft() throws Exception {
        GameCanvas game = Handset.playLevelOne(Handset.startInEnglish());
        pushBallOut(game.board);
        Handset.waitForFlag(game, "gameOver", true);
        // In the loss dialog this position retries the same level.
        Handset.tap(game, 40, 205);
        assertFalse(flag(game, "gameOver"));
        assertEquals(1, GameCanvas.currentLevel);
        Handset.waitUntilSettled(game);
        pushBallOut(game.board);
        Handset.waitForFlag(game, "gameOver", true);
        Handset.tap(game, 195, 205);
        Handset.waitFor(MainCanvas.class);
    }

    @Test
    public void pauseMenuResumesTurnsTheSoundOffForLaterRunsAndQuits() throws Exception {
        GameCanvas game = Handset.playLevelOne(Handset.startInEnglish());
        // This tap opens the pause menu.
        Handset.tap(game, 220, 305);
        assertTrue(flag(game, "paused"));
        Handset.tap(game, 70, 160);
        assertFalse(flag(game, "paused"));
        Handset.tap(game, 220, 305);
        // A second tap on the pause icon closes the menu again.
        Handset.tap(game, 225, 305);
        assertFalse(flag(game, "paused"));

        assertTrue(SettingsStore.enabled);
        Handset.tap(game, 220, 305);
        // This menu row turns the sound off and closes the menu.
        Handset.tap(game, 120, 160);
        assertFalse(flag(game, "paused"));
        assertFalse(SettingsStore.enabled);
        Handset.tap(game, 220, 305);
        Handset.tap(game, 170, 160);
        Handset.waitFor(MainCanvas.class);

        // The static flag is set back on, so only the stored setting can turn it off again after
        // the restart.
        SettingsStore.enabled = true;
        Handset.restart();
        game = Handset.playLevelOne((MainCanvas) Handset.waitFor(MainCanvas.class));
        assertFalse(SettingsStore.enabled);
        TestSpeaker.starts.removeAllElements();
        Handset.tap(game, 120, 200);
        Handset.waitUntilSettled(game);
        // With the sound off the shot records no sounds at all.
        assertEquals(0, TestSpeaker.starts.size());
    }

    @Test
    public void lostShotsAndUsedUpShotsBringFourBallsAndItemBallsWork() throws Exception {
        final GameCanvas game = Handset.playLevelOne(Handset.startInEnglish());
        final BallBoard board = game.board;
        TestSpeaker.starts.removeAllElements();
        int balls = visibleBalls(board);
        // the last shot, fired sideways, bounces five times and is lost; four balls fly in, and an
        // earlier ball's stop at the centre, still in hitRow and hitCol, counts for none of them
        java.lang.reflect.Field row = GameCanvas.class.getDeclaredField("hitRow"), col = GameCanvas.class.getDeclaredField("hitCol");
        row.setAccessible(true);
        col.setAccessible(true);
        // Pretends an earlier ball stopped at the centre; the new balls must not treat this stale
        // cell as their stop.
        row.setInt(game, BallBoard.rows / 2);
        col.setInt(game, BallBoard.cols / 2);
        GameCanvas.shotsLeft = 1;
        // Fired towards the right edge near the top so the shot keeps bouncing until it is lost.
        Handset.tap(game, 239, 50);
        // Waits up to 400 times 50 ms for the lost-ball sound before checking the results.
        for (int i = 0; i < 400 && TestSpeaker.count(1100) == 0; i++) {
            Thread.sleep(50);
        }
        Handset.waitUntilSettled(game);
        assertEquals(5, TestSpeaker.count(1000));
        assertEquals(1, TestSpeaker.count(1100));
        assertEquals(5, GameCanvas.shotsLeft);
        assertTrue(visibleBalls(board) > balls);

        // an item ball comes next: the swap arms it, and the blast clears balls where it lands
        Handset.run(new Runnable() {
            public void run() {
                // Frame 8 with powerSlot 1 queues an item-1 ball as the next shot.
                board.shotColors[1] = 8;
                board.itemPending = true;
                game.powerSlot = 1;
            }
        });
        // With an item queued, the swap tap arms it instead of only exchanging the balls.
        Handset.tap(game, 120, 10);
        assertTrue(game.powerShiftArmed);
        balls = visibleBalls(board);
        Handset.tap(game, 120, 200);
        Handset.waitUntilSettled(game);
        // The shot itself adds one ball, so fewer than balls - 1 means the blast removed at least
        // two.
        assertTrue(visibleBalls(board) < balls - 1);
        assertEquals(1, TestSpeaker.count(1200));
        assertFalse(board.itemSelected);
    }
}
