package app;

import java.util.TimerTask;

/**
 * Timer task for the splash screen: each tick advances the splash by one repaint.
 */
final class SplashTimerTask extends TimerTask {

    private AppController controller;

    SplashTimerTask(AppController controller) {
        this.controller = controller;
    }

    public final void run() {
        // Runs on the timer thread. repaint only queues a paint for the UI thread.
        controller.refresh();
    }
}
