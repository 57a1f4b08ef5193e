package app;

import java.util.TimerTask;

/**
 * Timer task for the play field; the owner argument is ignored, and only canvas is ticked and
 * repainted.
 */
final class FieldTickTask extends TimerTask {

    private GameCanvas canvas;

    public FieldTickTask(GameCanvas owner, GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.onTimerTick();
        canvas.repaint();
    }
}
