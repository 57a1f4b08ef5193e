package app;

import unnamed.LocaleStrings;

/**
 * Loads the locale table and then builds Strings; this order is required because Strings reads
 * from LocaleStrings.
 */
final class StartupTask implements Runnable {

    private GameCanvas2 controller;

    StartupTask(GameCanvas2 controller) {
        this.controller = controller;
    }

    public final void run() {
        new LocaleStrings(this.controller.screen);
        new Strings();
    }
}
