/*
 * Timer task that runs GameScreen.tick and, unlike the canvas tick tasks, requests no repaint.
 */
package app;

import java.util.TimerTask;

final class ScreenTickTask extends TimerTask {
    private GameScreen screen;

    public ScreenTickTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.tick();
    }
}
