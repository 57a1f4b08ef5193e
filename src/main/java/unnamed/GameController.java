package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.AppController;
import app.GameImages;
import app.Strings;

/**
 * Language screen. It paints the main canvas's list, which its callers set up with
 * Strings.languageItems; a tap on a row stores that language, reloads the texts and shows the main
 * menu.
 */
public final class GameController extends Canvas {

    /**
     * Locale codes in the order of Strings.languageItems; each names a /locale/<code>.properties.
     */
    private static final String[] localeCodes = {"en-us", "fr-fr", "de-de", "pt-br", "ru-ru", "es-es"};
    public SettingsStore settings;
    private AppController controller;

    public GameController(AppController controller) {
        this.controller = controller;
        setFullScreenMode(true);
        settings = new SettingsStore(controller);
    }

    protected final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(GameImages.mainBackground, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // This is the menu AppController sets up with the language list before showing this
        // screen.
        controller.mainCanvas.menu.paint(g);
    }

    protected final void pointerPressed(int x, int y) {
        // A press only records the point; the choice is made on release.
        controller.mainCanvas.menu.setTouchPosition(x, y);
        repaint();
    }

    /**
     * Like the main menu, the row is the one the last paint found under the touch point.
     */
    protected final void pointerReleased(int x, int y) {
        controller.mainCanvas.menu.updateTouchPosition(x, y);
        int row = controller.mainCanvas.menu.selected;
        // A release outside the rows selects nothing and keeps this screen.
        if (row >= 0 && row < localeCodes.length) {
            // Saved before the texts are rebuilt and the menu is shown.
            settings.saveSettings(true, localeCodes[row]);
            new LocaleStrings(this);
            new Strings();
            controller.mainCanvas.showMainMenu();
        }
    }
}
