/*
 * MIDlet entry point. The constructor creates the AppController and shows it as the first screen.
 * startApp configures and starts the GameEngine the first time it runs. Other classes switch
 * displayables through setScreen on this MIDlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class StartMidlet extends MIDlet {

    public Display display;
    private AppController controller;
    private boolean engineStarted = false;

    public StartMidlet() {
        // The display is fetched before setScreen is called, because setScreen uses it.
        System.gc();
        this.controller = new AppController(this);
        System.out.println("Welcome pageeeeeeeee=" + controller);
        this.display = Display.getDisplay(this);
        setScreen(controller);
    }

    public void startApp() {
        // startApp runs again each time the handset resumes the MIDlet; the engine is started once.
        if (engineStarted) {
            return;
        }
        engineStarted = true;
        try {
            System.gc();
            new unnamed.GameEngine(this);
            // configure is called before start.
            unnamed.GameEngine.configure(240, 320, 2, 300);
            unnamed.GameEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * Calls notifyDestroyed itself and ignores any exception.
     */
    public void destroyApp(boolean unconditional) {
        try {
            System.gc();
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public final void setScreen(Displayable d) {
        this.display.setCurrent(d);
    }
}
