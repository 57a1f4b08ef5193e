package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.Handset;
import app.MainCanvas;
import app.Strings;

public class GameControllerTest {

    @Test
    public void chosenLanguageNamesTheMenusAndHoldsAfterARestart() throws Exception {
        Handset.start();
        // the language rows are 35 apart from y 55: French is the second
        Handset.tap(Handset.waitFor(GameController.class), 120, 105);
        Handset.waitFor(MainCanvas.class);
        assertEquals("Jouer", Strings.mainMenuItems[0]);
        Handset.restart();
        MainCanvas menu = (MainCanvas) Handset.waitFor(MainCanvas.class);
        assertEquals("Jouer", Strings.mainMenuItems[0]);

        // Option, then Language, then German
        Handset.tap(menu, 120, 175);
        Handset.tap(menu, 120, 105);
        Handset.tap(Handset.waitFor(GameController.class), 120, 140);
        Handset.waitFor(MainCanvas.class);
        assertEquals("Spielen", Strings.mainMenuItems[0]);
        assertEquals("Sprache", Strings.optionMenuItems[0]);
    }
}
