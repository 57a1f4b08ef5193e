package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the advertising SDK that the game embeds (top and bottom ad bars). It shows no ads:
 * both bars have no height and are never enabled, so touches never land on them.
 */
public final class GameEngine {

    public static boolean topPressed = false;
    public static boolean bottomPressed = false;

    public GameEngine(MIDlet midlet) {
    }

    public static void configure(int width, int height, int mode, int refresh) {
    }

    public static void start() {
    }

    public static void requestAds() {
    }

    public static void setTopPressed(boolean pressed) {
        topPressed = pressed;
    }

    public static void setBottomPressed(boolean pressed) {
        bottomPressed = pressed;
    }

    public static int getTopHeight() {
        return 0;
    }

    public static int getBottomHeight() {
        return 0;
    }

    public static boolean hasTopAd() {
        return false;
    }

    public static boolean hasBottomAd() {
        return false;
    }

    public static void setArea(int width, int height, int top, int bottom) {
    }

    public static void setBackgroundColor(int color) {
    }

    public static void paintTop(Graphics g) {
    }

    public static void paintBottom(Graphics g) {
    }

    public static void openTopAd() {
    }

    public static void openBottomAd() {
    }
}
