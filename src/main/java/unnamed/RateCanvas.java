/*
 * Shows a full-screen prompt asking the user to rate the application and keeps the launch counter
 * that decides when it appears. The constructor reads the stored count through RateStore, adds one
 * for this launch, saves it and sets the static showPrompt flag. paint draws the message box with
 * two soft-key icons. Key presses and bottom-edge taps both clear the flag and return to the
 * host's main menu.
 */
package unnamed;

import app.GameImages;
import app.MainCanvas;
import app.Strings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RateCanvas extends Canvas {
    private RateStore rateStore;
    private int launches = 0;
    public static boolean showPrompt = false;

	private MainCanvas host;
    public RateCanvas(MainCanvas host) {
    	this.host = host;
        this.setFullScreenMode(true);

        rateStore = new RateStore(this);
        rateStore.loadCount();
        // launchCount is the static field that loadCount just filled; a first run reads the seeded
        // 0, so launches is 1 and the second run gets 2, which prompts.
        launches = RateStore.launchCount + 1;

        System.out.println("openCounter: " + launches);
        // Saving stops once launches reaches 28: the stored value stays 27, so every later launch
        // computes 28 and never matches a prompt launch.
        if (launches < 28) {
            rateStore.saveCount(launches);
        }
        
        showPrompt = false;
        
        // the rating prompt is shown only on these launches
        if (launches == 2 || launches == 5 || launches == 10 || launches == 15 || launches == 25) {
            showPrompt = true;
        } else {
            showPrompt = false;
        }
    }

    protected final void paint(Graphics g) {
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth() , getHeight() );

        g.drawImage(GameImages.mainBackground, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        
        showMessage(g, Strings.rateMessage1 + ", ", Strings.rateMessage2 + ".");
        g.drawImage(GameImages.yesIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(GameImages.backIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void keyPressed(int i) {
        switch (i) {
            case -7:
                showPrompt = false;
                host.showMainMenu();
                break;
            // -6 is the code pointerReleased sends for the left half. Besides returning to the
            // menu, it asks the MIDlet to open the rating page, and any exception from that
            // request is ignored.
            case -6:
                showPrompt = false;
                host.showMainMenu();
                try {
                	host.controller.midlet.platformRequest("http://www.ratings.example/ovi/rateit.aspx?Cid=10000&Appid=334");
                    return;
                } catch (Exception ex) {
                    return;
                }
        }

    }

 
    private void showMessage(Graphics g, String message1, String message2) {

        // The box is five bold-font lines tall and vertically centred. With a 20-pixel font on a
        // 320-pixel screen it spans y 110 to 210, and the two message lines start at 130 and 150.
        final int rectHeight = Strings.boldFont.getHeight() * 5;
        final int rectY = (this.getHeight() / 2) - (rectHeight / 2);

        g.setFont(Strings.boldFont);
        g.setColor(0xC9CEDD);

        g.fillRect(0, 0, this.getWidth(), Strings.boldFont.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString("Bubble Whirl", this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xC9CEDD);

        g.fillRoundRect(0, rectY, this.getWidth(), rectHeight, 20, 20);
        g.setColor(0x000000);

        g.drawRoundRect(0, rectY, this.getWidth(), rectHeight, 20, 20);
        g.setColor(0xFFFFFF);

        g.setFont(Strings.plainFont);

        g.drawString(message1, this.getWidth() / 2, rectY + Strings.boldFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString(message2, this.getWidth() / 2, rectY + 2 * Strings.boldFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    // taps in the bottom 35 pixels act as the left or right soft key
    protected final void pointerReleased(int x, int y) {

		// Bounds are strict, so a tap at exactly x = width/2, or on the outermost pixels, triggers
		// neither key.
		if (x > 0 && x < getWidth()/2) {
			if (y > getHeight()-35 && y < getHeight()) {
				keyPressed(-6);
			}
		} else if (x > getWidth()/2 && x < getWidth()){
			if (y > getHeight()-35 && y < getHeight()) {
				keyPressed(-7);
			}
		}
	}


}
