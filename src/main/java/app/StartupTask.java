/*
 * Runnable that builds LocaleStrings for the controller's language screen first, and then builds
 * Strings, whose constructor reads every text through LocaleStrings.lookup.
 */
package app;

import unnamed.LocaleStrings;

final class StartupTask implements Runnable {

    private AppController controller;

    StartupTask(AppController controller) {
        this.controller = controller;
    }

    public final void run() {
        new LocaleStrings(this.controller.languageScreen);
        new Strings();
    }
}
