package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Handset;
import app.MainCanvas;

public class RateCanvasTest {

    @Test
    public void exitOnTheSecondLaunchAsksForARatingFirst() throws Exception {
        Handset.startInEnglish();
        Handset.restart();
        MainCanvas menu = (MainCanvas) Handset.waitFor(MainCanvas.class);
        Handset.platformRequests.removeAllElements();
        Handset.tap(menu, 120, 210);
        RateCanvas prompt = (RateCanvas) Handset.waitFor(RateCanvas.class);
        Handset.tap(prompt, 20, 305);
        Handset.waitFor(MainCanvas.class);
        assertEquals(1, Handset.platformRequests.size());
        assertTrue(((String) Handset.platformRequests.elementAt(0)).indexOf("rateit") > 0);
    }

    @Test
    public void thePromptComesOnLaunchesTwoFiveTenFifteenAndTwentyFiveAndTheRightKeyLeavesIt() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        RateStore store = new RateStore(null);
        for (int stored = 0; stored < 30; stored++) {
            store.saveCount(stored);
            RateStore.launchCount = 0;
            new RateCanvas(menu);
            int launch = stored + 1;
            boolean expected = launch == 2 || launch == 5 || launch == 10 || launch == 15 || launch == 25;
            assertEquals("launch " + launch, expected, RateCanvas.showPrompt);
        }
        // counting stops at 27, so no later launch can match
        store.saveCount(27);
        new RateCanvas(menu);
        store.loadCount();
        assertEquals(27, RateStore.launchCount);

        store.saveCount(4);
        RateStore.launchCount = 0;
        RateCanvas prompt = new RateCanvas(menu);
        Handset.tap(prompt, 220, 305);
        assertFalse(RateCanvas.showPrompt);
        Handset.waitFor(MainCanvas.class);
    }
}
