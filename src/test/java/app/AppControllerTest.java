/*
 * Checks the start-up path: a first start goes from the splash to the language screen, a tap there
 * leads to the main menu, and a restart after that skips the language screen.
 */
package app;

import org.junit.Test;

import unnamed.GameController;

public class AppControllerTest {

    @Test
    public void splashLeadsToTheLanguagesOnAFirstStartAndToTheMenuLater() throws Exception {
        Handset.start();
        Handset.waitFor(AppController.class);
        // The tap picks a row on the language screen, which saves the language so the restart
        // below goes straight to the menu.
        Handset.tap(Handset.waitFor(GameController.class), 120, 70);
        Handset.waitFor(MainCanvas.class);
        Handset.restart();
        Handset.waitFor(AppController.class);
        Handset.waitFor(MainCanvas.class);
    }
}
