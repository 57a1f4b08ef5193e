/*
 * Shows a splash screen with a centred logo over a progress bar, then switches to the main menu or
 * the language screen. The constructor builds both follow-on screens, schedules a repeating timer
 * task and starts a startup thread. Each paint draws one frame and advances the counter, and once
 * the counter reaches barSteps the timer is cancelled and the switch happens.
 */
package app;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameController;

public final class AppController extends Canvas {

    public StartMidlet midlet;
    public MainCanvas mainCanvas;
    private Image logo;
    public GameController languageScreen;
    private Timer timer;
    private int frame = 0;
    public static boolean firstRun = false;
    private int barSteps = 4;

    public AppController(StartMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        new GameImages();
        try {
            logo = Image.createImage("/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        languageScreen = new GameController(this);
        mainCanvas = new MainCanvas(this);
        if (timer == null) {
            timer = new Timer();
            // First run after 100 ms, then every second; paint cancels it once the splash is over.
            timer.schedule(new SplashTimerTask(this), 100, 1000);
        }
        initData();
    }

    // Loads the language data on a background thread
    private void initData() {
        try {
            new Thread(new StartupTask(this)).start();
        } catch (Exception e) {
            System.out.println("tInitLangData: Exception Found = " + e);
        }
    }

    public final void keyPressed(int keyCode) {
    }

    public final void refresh() {
        repaint();
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Frames 0 to 3 show the logo; any later paint switches screens instead.
        if (frame >= 0 && frame < barSteps) {
            g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // firstRun is static, and the shown language loader thread is expected to set it. Until
            // it is set, the main menu is shown.
            if (!firstRun) {
                mainCanvas.showMainMenu();
            } else {
                mainCanvas.menu.setup(Strings.languageItems, GameImages.menuBar1, GameImages.menuBar, 0, getWidth(), 0, getHeight());
                midlet.display.setCurrent(languageScreen);
            }
        }
        paintProgressBar(g);
        frame++;
    }

    private void paintProgressBar(Graphics g) {
        // Margins of 20 pixels each side: a 240-pixel-wide screen gives a 200-pixel bar and
        // 50-pixel steps.
        int barWidth = getWidth() - 20 - 20;
        int stepWidth = barWidth / barSteps;
        g.setColor(3182791);
        g.drawRect(20, getHeight() - 20, barWidth, 15);
        g.setColor(13408512);
        // frame rises only after this call, so frame 2 fills 100 of those 200 pixels and frame 4
        // fills the whole bar.
        g.fillRect(21, getHeight() - 19, stepWidth * frame, 14);
    }
}
