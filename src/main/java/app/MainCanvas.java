/*
 * Full-screen canvas that draws the main menu over a centred background and turns touch releases
 * into menu actions. It also tracks presses on the top and bottom ad bars of GameEngine.
 * overlayVisible switches the menu between the main item set and the options item set, and
 * handleMenuAction reads the same selected index differently in each mode. A Timer runs a
 * GameTickTask while the canvas is shown and is cancelled when it is hidden.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameEngine;
import unnamed.RateCanvas;

public final class MainCanvas extends Canvas {

	public AppController controller;
	
	public MenuList menu;
	
	private HelpCanvas aboutScreen;
	
	public StageMenu stageMenu;
	
	public GameScreen gameScreen;
	
	private LevelSelectCanvas levelScreen;
	
	public SaveStore saveStore;
	
	private boolean overlayVisible;
	
	public static boolean inMainMenu = false;
	
	private RateCanvas rateCanvas;
	
	private Timer adTimer;
	
	private int idleTicks = 0;


	/**
	 * Every sub-screen is built once here, given this canvas, and kept for the canvas's lifetime.
	 */
	public MainCanvas(AppController appController) {
		this.controller = appController;
		this.setFullScreenMode(true);
		this.menu = new MenuList();
		this.aboutScreen = new HelpCanvas(this);
		this.saveStore = new SaveStore(this);
		this.levelScreen = new LevelSelectCanvas(this);
		this.stageMenu = new StageMenu(this);
		this.gameScreen = new GameScreen(this);
		this.rateCanvas = new RateCanvas(this);
	}
	
	/**
	 * Also reached from the back icon, so it must fully reset to the main item set and clear both
	 * ad-bar press flags before making this canvas current.
	 */
	public final void showMainMenu() {
		this.menu.setup(Strings.mainMenuItems, GameImages.menuBar1, GameImages.menuBar, 0, this.getWidth(), 0, this.getHeight());
		this.overlayVisible = false;
		this.startRefreshTimer();
		GameEngine.setTopPressed(false);
		GameEngine.setBottomPressed(false);
		System.out.println("in main menu...");
		inMainMenu = false;
		this.controller.midlet.setScreen(this);
	}


	/**
	 * Paint order matters: white fill, background, menu, then the back icon only in options mode,
	 * and the ad bars last so they sit on top.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.drawImage(GameImages.mainBackground, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		this.menu.paint(graphics);
		if(this.overlayVisible) {
			// The icon's bottom-right corner sits on the top edge of the bottom bar.
			graphics.drawImage(GameImages.backIcon, this.getWidth(), this.getHeight() - GameEngine.getBottomHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Resets the clip to the whole canvas so the ad bars draw in full whatever clip the menu
		// paint left behind.
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		GameEngine.setArea(this.getWidth(), this.getHeight(), 2, this.getHeight() - 2);
		GameEngine.setBackgroundColor(13225693);
		GameEngine.paintTop(graphics);
		GameEngine.paintBottom(graphics);
	}

	/**
	 * action is the menu's selected index. In options mode 0, 1 and 2 open the language, about and
	 * help screens. Otherwise 0 to 4 mean level select, new game, platform request, options and
	 * exit. For example, picking 3 sets overlayVisible, so a later 0 opens the language screen
	 * instead of level select.
	 */
	private void handleMenuAction(int action) {
		if(this.overlayVisible) {
			if(action == 0) {
				inMainMenu = true;
				this.menu.setup(Strings.languageItems, GameImages.menuBar1, GameImages.menuBar, 0, this.getWidth(), 0, this.getHeight());
				this.controller.midlet.setScreen(this.controller.languageScreen);
			} else if(action == 1) {
				// The scroll position is static in ScrollText, so it is zeroed here to make the
				// text start at the top.
				ScrollText.scrollBarY = 0;
				ScrollText.scrollOffset = 0;
				this.aboutScreen.setHelpText(" >     Bubble Whirl >     Licence Version 2.0.0 >     Powered by Northwind Games >      >     Email: info@northwind.example >     Support: support@northwind.example >     Sales: sales@northwind.example >      >     All Rights Reserved >     www.northwind.example >      >      >        ");
				this.controller.midlet.setScreen(this.aboutScreen);
			} else if(action == 2) {
				ScrollText.scrollBarY = 0;
				ScrollText.scrollOffset = 0;
				this.aboutScreen.setHelpText(Strings.helpText);
				this.controller.midlet.setScreen(this.aboutScreen);
			}
		} else if(action == 0) {
			// Stored unlock flags are loaded first, and then the first level is forced open
			// whatever the record says.
			this.saveStore.load();
			SaveStore.unlocked[0] = true;
			this.controller.midlet.setScreen(this.levelScreen);
		} else if(action == 1) {
			this.stageMenu.prepare();
			this.gameScreen.reset();
			GameScreen.loading = false;
			this.gameScreen.heading = 0;
			this.controller.midlet.setScreen(this.gameScreen);
		} else if(action == 2) {
			// If the platform request fails, the trace is printed and the menu stays current.
			try {
				this.controller.midlet.platformRequest("http://www.northwind.example/wap/index.aspx?Appid=YOUR_APP_ID&Cid=10000");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(action == 3) {
			this.overlayVisible = true;
			this.menu.setup(Strings.optionMenuItems, GameImages.menuBar1, GameImages.menuBar, 0, this.getWidth(), 0, this.getHeight());
			this.controller.midlet.setScreen(this);
		} else if(action == 4) {
			// When RateCanvas.showPrompt is set, the rate screen is shown instead of closing the
			// app.
			if(RateCanvas.showPrompt) {
				this.controller.midlet.setScreen(this.rateCanvas);
			} else {
				this.controller.midlet.destroyApp(true);
			}
		}

	}

	/**
	 * A bar is marked pressed only when the touch is strictly inside it and that bar has an ad,
	 * and marking one clears the other. A touch anywhere else clears both.
	 */
	protected final void pointerPressed(int x, int y) {
		this.menu.setTouchPosition(x, y);
		if(y > 0 && y < GameEngine.getTopHeight()) {
			if(GameEngine.hasTopAd()) {
				GameEngine.setTopPressed(true);
				GameEngine.setBottomPressed(false);
			}
		} else if(y > this.getHeight() - GameEngine.getBottomHeight() && y < this.getHeight()) {
			if(GameEngine.hasBottomAd()) {
				GameEngine.setBottomPressed(true);
				GameEngine.setTopPressed(false);
			}
		} else {
			GameEngine.setBottomPressed(false);
			GameEngine.setTopPressed(false);
		}

		this.repaint();

	}

	/**
	 * An ad opens only if the same bar was marked on the press, so a press on the menu that is
	 * released over a bar opens nothing. Both flags are cleared at the end in every case.
	 */
	protected final void pointerReleased(int x, int y) {
		if(y > 0 && y < GameEngine.getTopHeight()) {
			if(GameEngine.topPressed) {
				GameEngine.openTopAd();
				GameEngine.setTopPressed(false);
			}
		} else if(y > this.getHeight() - GameEngine.getBottomHeight() && y < this.getHeight() && GameEngine.bottomPressed) {
			GameEngine.openBottomAd();
			GameEngine.setBottomPressed(false);
		}

		if(this.overlayVisible) {
			this.menu.updateTouchPosition(x, y);
			// The hit box is the icon-sized rectangle whose bottom-right corner rests on the
			// bottom bar's top edge, the same place paint draws it.
			if(x > this.getWidth() - GameImages.backIcon.getWidth() && x < this.getWidth() && y > this.getHeight() - GameImages.backIcon.getHeight() - GameEngine.getBottomHeight() && y < this.getHeight() - GameEngine.getBottomHeight()) {
				this.showMainMenu();
			}

			this.handleMenuAction(this.menu.selected);
		} else {
			this.menu.updateTouchPosition(x, y);
			this.handleMenuAction(this.menu.selected);
		}

		GameEngine.setBottomPressed(false);
		GameEngine.setTopPressed(false);
		this.repaint();
	}

	protected final void pointerDragged(int x, int y) {

	}

	/**
	 * Creating a timer only when none exists keeps repeated shows from stacking timers. The first
	 * tick comes after 500 ms, then one every 1000 ms.
	 */
	private void startRefreshTimer() {
		if(this.adTimer == null) {
			this.adTimer = new Timer();
			this.adTimer.schedule(new GameTickTask(this), 500L, 1000L);
		}

	}

	protected final void hideNotify() {
		this.stopRefreshTimer();
		super.hideNotify();
	}

	protected final void showNotify() {
		this.startRefreshTimer();
		super.showNotify();
	}

	/**
	 * idleTicks is never reset here and starts at 1, so ads are first requested on tick 30 and
	 * then on ticks 60, 90 and so on. Every tick repaints.
	 */
	public final void onTimerTick() {
		++this.idleTicks;
		if(this.idleTicks > 20 && this.idleTicks % 30 == 0) {
			System.out.println("---In Mainmenu Requesting for updated Ads----");
			GameEngine.requestAds();
		}

		this.repaint();
	}

	public final void stopRefreshTimer() {
		if(this.adTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is nulled and
			// startRefreshTimer then builds a fresh one.
			this.adTimer.cancel();
			this.adTimer = null;
		}

	}
}
