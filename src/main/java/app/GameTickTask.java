/*
 * Timer task that advances MainCanvas by one tick and then requests a repaint.
 */
package app;

import java.util.TimerTask;

final class GameTickTask extends TimerTask {

    private MainCanvas canvas;

    public GameTickTask(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.onTimerTick();
        canvas.repaint();
    }
}
