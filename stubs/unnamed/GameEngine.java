package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the advertising SDK that the game embeds (top and bottom ad bars). It shows no ads:
 * both bars have no height and are never enabled, so touches never land on them. Where the game
 * calls one member under two names, the second name calls the first.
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

    public static int getTopBarHeight() {
        return 0;
    }

    public static int getTopHeight() {
        return getTopBarHeight();
    }

    public static int getBottomBarHeight() {
        return 0;
    }

    public static int getBottomHeight() {
        return getBottomBarHeight();
    }

    public static boolean isTopEnabled() {
        return false;
    }

    public static boolean hasTopAd() {
        return isTopEnabled();
    }

    public static boolean isBottomEnabled() {
        return false;
    }

    public static boolean hasBottomAd() {
        return isBottomEnabled();
    }

    public static void setPanelBounds(int width, int height, int top, int bottom) {
    }

    public static void setArea(int width, int height, int top, int bottom) {
        setPanelBounds(width, height, top, bottom);
    }

    public static void setBackgroundColor(int color) {
    }

    public static void drawTopBar(Graphics g) {
    }

    public static void paintTop(Graphics g) {
        drawTopBar(g);
    }

    public static void drawBottomBar(Graphics g) {
    }

    public static void paintBottom(Graphics g) {
        drawBottomBar(g);
    }

    public static void releaseTop() {
    }

    public static void openTopAd() {
        releaseTop();
    }

    public static void releaseBottom() {
    }

    public static void openBottomAd() {
        releaseBottom();
    }
}
