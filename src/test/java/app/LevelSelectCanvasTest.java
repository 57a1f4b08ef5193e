/*
 * Drives the level-select screen through taps on the handset's event thread: a locked level keeps
 * the screen, the arrows page between blocks of twelve levels, the first cell of the page holding
 * level 13 starts it, and the bottom-right back icon returns to the main menu.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LevelSelectCanvasTest {

    @Test
    public void pagesOfTwelveWithLockedLevelsAndABackIcon() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        Handset.tap(menu, 120, 70);
        LevelSelectCanvas levels = (LevelSelectCanvas) Handset.waitFor(LevelSelectCanvas.class);
        // level 2 is locked
        Handset.tap(levels, 120, 85);
        assertSame(levels, Handset.current());
        // the right arrow shows levels 13 to 24, the left one 1 to 12
        SaveStore.unlocked[12] = true;
        // Two steps right and one left end on the page that starts at level 13.
        Handset.tap(levels, 225, 160);
        Handset.tap(levels, 225, 160);
        Handset.tap(levels, 15, 160);
        Handset.tap(levels, 70, 85);
        Handset.waitFor(GameCanvas.class);
        assertEquals(13, GameCanvas.currentLevel);
        Handset.key(Handset.current(), -7);
        Handset.tap(Handset.current(), 170, 160);
        Handset.waitFor(MainCanvas.class);

        Handset.tap(menu, 120, 70);
        // Bottom-right corner is the back icon on this screen too.
        Handset.tap(Handset.waitFor(LevelSelectCanvas.class), 225, 305);
        Handset.waitFor(MainCanvas.class);
    }
}
