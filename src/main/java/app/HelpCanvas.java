/*
 * Full-screen help page that shows a ScrollText panel sized to the screen minus the back icon's
 * height, with the back icon drawn bottom-right. Pointer drags scroll the panel by feeding it key
 * codes -1 and -2. Taps in the bottom strip become soft-key codes -6 or -7, and -7 returns the
 * display to the owning MainCanvas.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpCanvas
        extends Canvas {

    private MainCanvas owner;
    private int lastPointerY = 0;
    private ScrollText helpPanel;

    public HelpCanvas(MainCanvas owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    /**
     * Must run before the first paint, because paint and the key handlers use helpPanel without a
     * null check. Text of length 0 or 1 is treated as missing.
     */
    public final void setHelpText(String text) {
        if (text.length() > 1) {
            this.helpPanel = new ScrollText(text, getWidth(), getHeight() - GameImages.backIcon.getHeight());
        } else {
            this.helpPanel = new ScrollText("No Help file found", getWidth(), getHeight() - GameImages.backIcon.getHeight());
        }
    }

    public final void paint(Graphics g) {
        g.setFont(Strings.plainFont);
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        this.helpPanel.draw(g);
        g.setColor(255, 255, 255);
        g.setFont(Strings.boldFont);
        g.setClip(0, 0, getWidth(), getHeight());
        Image im = GameImages.backIcon;
        if (im != null) {
            g.drawImage(im, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.lastPointerY = y;
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        // The strip as tall as the back icon along the bottom edge is split into two halves, left
        // for -6 and right for -7. The bounds are strict, so a tap exactly at mid-width triggers
        // neither.
        if ((x > 0) && (x < getWidth() / 2) && (y > getHeight() - GameImages.backIcon.getHeight()) && (y < getHeight())) {
            keyPressed(-6);
        } else if ((x > getWidth() / 2) && (x < getWidth()) && (y > getHeight() - GameImages.backIcon.getHeight()) && (y < getHeight())) {
            keyPressed(-7);
        }
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        // The direction is measured against the y of the initial press, because lastPointerY is
        // updated only in pointerPressed. A drag below the press point keeps sending -2 on every
        // move event.
        if (y > this.lastPointerY) {
            this.helpPanel.handleKey(-2);
        } else if (y < this.lastPointerY) {
            this.helpPanel.handleKey(-1);
        }
        repaint();
    }

    public final void keyPressed(int keyCode) {
        // Every key, including -7, reaches the panel before the screen switch.
        this.helpPanel.handleKey(keyCode);
        // right soft key returns to the owner screen
        if (keyCode == -7) {
            this.owner.controller.midlet.setScreen(this.owner);
        }
        repaint();
    }
}
