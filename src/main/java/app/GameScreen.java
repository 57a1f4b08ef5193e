/*
 * Shows one score list at a time and fetches the server's lists in the background. load empties
 * StatusParser's three static lists, sets the static loading flag and starts a UrlLoadTask, whose
 * thread calls loadUrl to fetch the answer, parse it into those lists and clear the flag. Heading
 * 0 skips the network and fills the same lists from StageMenu at once. paint only reads the lists
 * and the flag, showing the animation that tick steps until the flag drops; the tick timer exists
 * only between showNotify and hideNotify.
 */
package app;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scores screen: heading 0 is the local table, headings 1 to 3 the Today, Month and Year lists of
 * the score server. The arrows change the heading and the back icon returns to the main menu.
 */
public final class GameScreen extends Canvas {

    /**
     * Static, so it is shared by every instance; load sets it on the UI side and loadUrl clears it
     * on the fetching thread. While it is set, paint shows the animation instead of rows and the
     * arrow taps are ignored.
     */
    public static boolean loading = false;
    // index into Strings.headingItems of the list shown
    public int heading = 0;
    private MainCanvas owner;
    private Timer timer;
    /**
     * Index into GameImages.animationFrames; tick wraps it with a modulo, so it never reaches the
     * array's length.
     */
    private int animationFrame = 0;
    /**
     * Caps the rows drawn; longer lists are cut off at ten.
     */
    private static final int maxRows = 10;
    /**
     * Indexed by heading, so its length of 4 bounds heading in paint and pointerReleased. Entry 0
     * stays empty because heading 0 never builds a URL.
     */
    private static final String[] periods = {"", "today", "month", "year"};

    public GameScreen(MainCanvas owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    /**
     * Restarts the animation only; the heading and the lists are left as they are.
     */
    public final void reset() {
        animationFrame = 0;
    }

    /**
     * Steps the loading animation; ScreenTickTask calls it.
     */
    final void tick() {
        if (loading) {
            animationFrame = (animationFrame + 1) % GameImages.animationFrames.length;
        }
        repaint();
    }

    /**
     * Runs on UrlLoadTask's thread: the answer of the score server fills StatusParser's lists.
     */
    final void loadUrl(String url) {
        String answer = new HttpFetcher().fetch(url);
        // On "Nodata" the lists stay as load emptied them, so paint falls through to "No data".
        if (!answer.equals("Nodata")) {
            new StatusParser(this).parse(answer);
        }
        // Cleared on both paths, so the animation always stops once the fetch returns.
        loading = false;
        repaint();
    }

    /**
     * Empties the lists and loads url from the score server on a thread of its own.
     */
    final void load(String url) {
        // New vectors go in before the thread starts, so the rows of the previous heading vanish
        // at once and StatusHandler appends to empty lists.
        StatusParser.nameList = new Vector();
        StatusParser.scoreList = new Vector();
        StatusParser.countryList = new Vector();
        loading = true;
        new Thread(new UrlLoadTask(this, url)).start();
    }

    final String serverUrl() {
        // The value is used as a prefix that "scores?..." or "submit?..." is appended to, so it
        // must end where a path can follow.
        return owner.controller.midlet.getAppProperty("Score-Server");
    }

    private void showHeading(int heading) {
        this.heading = heading;
        // The local table is read synchronously from the record store, so no thread starts and the
        // loading flag is left untouched.
        if (heading == 0) {
            owner.stageMenu.prepare();
        } else {
            // For heading 2 this requests serverUrl() + "scores?period=month".
            load(serverUrl() + "scores?period=" + periods[heading]);
        }
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        // The top band is as tall as the left icon; the heading text is centred vertically inside
        // it.
        int top = GameImages.leftIcon.getHeight();
        g.setClip(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.drawImage(GameImages.mainBackground, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The arrows appear only when a move that way exists, matching the heading bounds checked
        // in pointerReleased.
        if (heading > 0) {
            g.drawImage(GameImages.leftIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (heading < periods.length - 1) {
            g.drawImage(GameImages.rightIcon, width, 0, Graphics.TOP | Graphics.RIGHT);
        }
        g.setColor(0, 0, 0);
        g.setFont(Strings.boldFont);
        g.drawString(Strings.headingItems[heading], width / 2, (top - Strings.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        int y = top + 5;
        g.drawString(Strings.nameHeading, 5, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(Strings.scoreHeading, width * 3 / 5, y, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Strings.countryHeading, width - 5, y, Graphics.TOP | Graphics.RIGHT);
        g.setFont(Strings.plainFont);
        Vector names = StatusParser.nameList;
        Vector scores = StatusParser.scoreList;
        Vector countries = StatusParser.countryList;
        // Taking the smallest of the three sizes keeps elementAt inside every list even when a
        // parse leaves them uneven; a null name list counts as zero rows.
        int count = names == null ? 0 : Math.min(names.size(), Math.min(scores.size(), countries.size()));
        if (loading) {
            g.drawImage(GameImages.animationFrames[animationFrame], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (count == 0) {
            g.drawString("No data", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // Each row sits one bold-font height plus 4 pixels below the one above, starting under the
        // column headings.
        for (int i = 0; !loading && i < count && i < maxRows; i++) {
            y += Strings.boldFont.getHeight() + 4;
            g.drawString((String) names.elementAt(i), 5, y, Graphics.TOP | Graphics.LEFT);
            g.drawString((String) scores.elementAt(i), width * 3 / 5, y, Graphics.TOP | Graphics.RIGHT);
            g.drawString((String) countries.elementAt(i), width - 5, y, Graphics.TOP | Graphics.RIGHT);
        }
        // Bottom-right corner; pointerReleased tests exactly this rectangle for the back action.
        g.drawImage(GameImages.backIcon, width, height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void pointerReleased(int x, int y) {
        // The back icon is checked first, so it works even while a fetch is still running.
        if (x > getWidth() - GameImages.backIcon.getWidth() && y > getHeight() - GameImages.backIcon.getHeight()) {
            owner.showMainMenu();
        } else if (!loading && y < GameImages.leftIcon.getHeight()) {
            if (x < GameImages.leftIcon.getWidth() && heading > 0) {
                showHeading(heading - 1);
            } else if (x > getWidth() - GameImages.rightIcon.getWidth() && heading < periods.length - 1) {
                showHeading(heading + 1);
            }
        }
        repaint();
    }

    protected final void showNotify() {
        // One timer per showing, ticking every 100 ms; hideNotify cancels it, so the screen only
        // animates while visible.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ScreenTickTask(this), 100L, 100L);
        }
        super.showNotify();
    }

    protected final void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.hideNotify();
    }
}
