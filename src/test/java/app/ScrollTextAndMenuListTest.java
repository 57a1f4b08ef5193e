/*
 * Tests text wrapping and scrolling in ScrollText and touch selection in MenuList. The handset is
 * started once for the class so fonts and images are ready; private lines are read by reflection,
 * and the static scrollOffset and scrollBarY are read after each key.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollTextAndMenuListTest {

    @BeforeClass
    public static void startHandset() throws Exception {
        Handset.start();
        // Waits for the first screen, after which the MIDlet is up.
        Handset.waitFor(AppController.class);
    }

    private static String[] lines(ScrollText text) throws Exception {
        Field lines = ScrollText.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return (String[]) lines.get(text);
    }

    @Test
    public void textWrapsAtTheWidthAndBreaksAtMarkers() throws Exception {
        // Proportional face, plain style, small size, as MIDP numbers them.
        Font font = Font.getFont(32, 0, 8);
        String[] wrapped = lines(new ScrollText("one two three four five six seven eight nine ten eleven twelve", 100, 200));
        assertTrue(wrapped.length > 1);
        for (int i = 0; i < wrapped.length; i++) {
            // Each line fits the 100-pixel box less 5 pixels of margin.
            assertTrue(wrapped[i], font.stringWidth(wrapped[i]) <= 95);
        }
        // Rejoining with single spaces gives back the input, so wrapping drops only the spaces it
        // breaks at.
        assertEquals("one two three four five six seven eight nine ten eleven twelve", join(wrapped));
        // a ">" ends a line, padded or not; a word wider than the box stands alone
        String[] broken = lines(new ScrollText("first >    second averyveryveryverylongword end > and more", 100, 200));
        assertEquals("first", broken[0]);
        assertEquals("second", broken[1]);
        assertEquals("averyveryveryverylongword", broken[2]);
        assertEquals("end", broken[3]);
        assertEquals("and more", broken[4]);
    }

    private static String join(String[] lines) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            all.append(i > 0 ? " " : "").append(lines[i]);
        }
        return all.toString();
    }

    @Test
    public void scrollingStaysWithinTheText() {
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            longText.append("line").append(i).append(" >    ");
        }
        ScrollText text = new ScrollText(longText.toString(), 240, 290);
        // Key -1 at the top leaves the offset at 0; key -2 then moves it by 25.
        text.handleKey(-1);
        assertEquals(0, ScrollText.scrollOffset);
        text.handleKey(-2);
        assertEquals(25, ScrollText.scrollOffset);
        assertTrue(ScrollText.scrollBarY > 0);
        // A hundred presses reach the bottom, where one more changes nothing.
        for (int i = 0; i < 100; i++) {
            text.handleKey(-2);
        }
        int bottom = ScrollText.scrollOffset;
        text.handleKey(-2);
        assertEquals(bottom, ScrollText.scrollOffset);
        // a text shorter than the box does not scroll
        new ScrollText("short", 240, 290).handleKey(-2);
        assertEquals(0, ScrollText.scrollOffset);
    }

    @Test
    public void theTouchedRowIsSelectedAndGapsAndEdgesAreNot() {
        MenuList list = new MenuList();
        list.setup(new String[] {"a", "b", "c", "d", "e"}, GameImages.menuBar1, GameImages.menuBar, 0, 240, 0, 320);
        // Each triple is x, y and the row expected: y 70 is row 0 and 210 row 4, 35 apart; y 87
        // falls between rows, x 40 and 200 beside the bars, y 250 below the last row, all giving
        // -1.
        int[][] touches = {{120, 105, 1}, {120, 70, 0}, {120, 210, 4}, {120, 87, -1}, {40, 105, -1}, {200, 105, -1}, {120, 250, -1}};
        for (int i = 0; i < touches.length; i++) {
            list.setTouchPosition(touches[i][0], touches[i][1]);
            list.paint(Image.createImage(240, 320).getGraphics());
            assertEquals(touches[i][0] + "," + touches[i][1], touches[i][2], list.selected);
        }
        // with an even count the rows start at the centre less half of them
        list.setup(new String[] {"a", "b", "c", "d", "e", "f"}, GameImages.menuBar1, GameImages.menuBar, 0, 240, 0, 320);
        // With six rows, y 60 lands on row 0.
        list.updateTouchPosition(120, 60);
        list.paint(Image.createImage(240, 320).getGraphics());
        assertEquals(0, list.selected);
    }
}
