/*
 * Runnable that hands its stored text to GameScreen.loadUrl, so the load runs on whichever thread
 * executes it.
 */
package app;

final class UrlLoadTask implements Runnable {

    private final String text;
    private GameScreen screen;

    UrlLoadTask(GameScreen screen, String text) {
        this.screen = screen;
        this.text = text;
    }

    public final void run() {
        this.screen.loadUrl(text);
    }
}
