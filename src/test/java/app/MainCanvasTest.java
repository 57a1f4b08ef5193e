/*
 * Starts the game in English and taps the main menu and its options list by row heights, checking
 * that About and Help open a HelpCanvas whose back icon returns to the same MainCanvas. Also
 * checks that Help scrolls on a drag, that More apps reaches the handset as one platformRequest,
 * and that Exit on a first launch ends the MIDlet.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainCanvasTest {

    // rows of the five-row main menu are 35 apart from y 55; the three options rows from y 90
    private static final int option = 175, exit = 210, moreApps = 140, about = 140, help = 175;

    @Test
    public void optionsOpenAboutAndHelpAndTheBackIconsReturn() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        // Option swaps the rows on the same MainCanvas, so the next taps still go to menu.
        Handset.tap(menu, 120, option);
        HelpCanvas page = null;
        Handset.tap(menu, 120, about);
        page = (HelpCanvas) Handset.waitFor(HelpCanvas.class);
        Handset.tap(page, 225, 305);
        Handset.waitFor(MainCanvas.class);

        Handset.tap(menu, 120, help);
        page = (HelpCanvas) Handset.waitFor(HelpCanvas.class);
        // Dragging down from y 100 to y 200 must move the text, so the offset becomes positive.
        Handset.drag(page, 120, 100, 200);
        assertTrue(ScrollText.scrollOffset > 0);
        Handset.tap(page, 225, 305);
        Handset.waitFor(MainCanvas.class);
        // the back icon of the options list shows the main menu: Option opens the options again
        Handset.tap(menu, 225, 305);
        Handset.tap(menu, 120, about);
        // Height 140 on the main menu is the More apps row, which only hands a request to the
        // handset and leaves the menu showing.
        assertSame(menu, Handset.current());
        Handset.tap(menu, 120, option);
        assertEquals(Strings.optionMenuItems[0], "Language");
    }

    @Test
    public void moreAppsHandsTheVendorPageToTheHandset() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        // Requests are static and shared by every test in this VM, so earlier ones are dropped
        // first.
        Handset.platformRequests.removeAllElements();
        Handset.tap(menu, 120, moreApps);
        assertEquals(1, Handset.platformRequests.size());
        assertTrue(((String) Handset.platformRequests.elementAt(0)).startsWith("http://www.northwind.example/wap/"));
    }

    @Test
    public void exitOnTheFirstLaunchEndsTheMidlet() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        // The MIDlet is read before the tap; afterwards the bridge no longer holds a context for
        // it.
        StartMidlet midlet = menu.controller.midlet;
        Handset.tap(menu, 120, exit);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
