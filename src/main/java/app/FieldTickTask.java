package app;

import java.util.TimerTask;

/**
 * Timer task for the play field: tick the canvas, then repaint it.
 */
final class FieldTickTask extends TimerTask {

    private GameCanvas canvas;

    public FieldTickTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.onTimerTick();
        canvas.repaint();
    }
}
