/*
 * Level-select screen that shows levels as a paged grid of lock and unlock icons. The constructor
 * fixes 60 levels at 12 per page and creates the GameCanvas that a chosen level runs on. paint
 * draws the current page and fills levelNumbers, gridX and gridY. pointerReleased relies on those
 * values, so taps only map correctly after at least one paint. Tapping an unlocked level sets up
 * and starts the game canvas. The back icon returns to the main menu, and the page is reset to 1
 * on both exits.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectCanvas extends Canvas {

    MainCanvas owner;
    private GameCanvas gameCanvas;
    private int columns, rows, spacing, gridX, gridY, pageCount, levelCount, currentPage = 1, thumbWidth, thumbHeight;
    private int[][] levelNumbers;


    public LevelSelectCanvas(MainCanvas owner) {
        this.owner = owner;
        gameCanvas = new GameCanvas(this);
        setFullScreenMode(true);
        columns = 4;
        rows = 3;
        spacing = 10;
        levelCount = 60;
        // Ceiling division. 60 levels at 12 per page gives exactly 5 pages. 61 would give 5.08,
        // which is greater than 5, so pageCount would be 6.
        pageCount = levelCount / (columns * rows);
        float exactPages = (float) levelCount / (columns * rows);
        System.out.println("SSSSSSS " + exactPages);
        if (exactPages > pageCount) {
            pageCount = (int) (exactPages + 1);
        } else {
            pageCount = levelCount / (columns * rows);
        }
        thumbWidth = GameImages.unlockIcon.getWidth();
        thumbHeight = GameImages.unlockIcon.getHeight();
        // The first index runs over `columns` (4) and picks the vertical line of cells. The second
        // index runs over `rows` (3) and picks the cell across that line.
        levelNumbers = new int[columns][rows];


    }

    /**
     * Draws one 8x8 dot per page at an 18-pixel pitch, centered horizontally, with the current
     * page white and the others black. With 5 pages on a 240-wide screen the dots start at x = 120
     * - 45 = 75. The y position depends on gridY, which paint sets before calling this.
     */
    private void drawPageDots(Graphics g, int totalPages, int currentPage) {


        int x = getWidth() / 2 - ((totalPages * 18) / 2);
        int y = this.gridY - 15;
        for (int i = 1; i <= totalPages; i++) {

            if (i != currentPage) {
                g.setColor(0);
            } else {
                g.setColor(255, 255, 255);
            }
            g.fillRoundRect(x, y, 8, 8, 8, 8);
            x += 18;
        }
    }

    protected final void paint(Graphics g) {

        g.setColor(0x00FFFFFF);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (GameImages.mainBackground != null) {
            g.drawImage(GameImages.mainBackground, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (this.pageCount > 1) {
            if (this.currentPage > 1) {
                // Arrows appear only when there are several pages, and only toward a page that
                // exists.
                g.drawImage(GameImages.leftIcon, 0, getHeight() / 2 - GameImages.leftIcon.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            }
            if (this.currentPage < this.pageCount) {
                g.drawImage(GameImages.rightIcon, getWidth() - GameImages.rightIcon.getWidth(), getHeight() / 2 - GameImages.leftIcon.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Zero-based index of the page's first level. Page 2 starts at 12, which is level 13.
        int counter = columns * rows * (currentPage - 1);
        // Centers `rows` cells, each an icon plus spacing, across the width. Example: a 240-wide
        // screen with a 50-pixel icon gives (240 - 180) / 2 + 5 = 35.
        gridX = (getWidth() - (thumbWidth + spacing) * rows) / 2 + spacing / 2;
        gridY = (getHeight() - (thumbHeight + spacing) * columns) / 2 + spacing / 2;
        for (int ii = 0; ii < columns; ii++) {
            for (int jj = 0; jj < rows; jj++) {
                g.setColor(133, 11, 11);
                g.setFont(Strings.titleFont);
                // counter advances only while it is below levelCount. Any cells after the last
                // level therefore all record levelCount + 1, which pointerReleased rejects.
                levelNumbers[ii][jj] = counter + 1;
                if (counter < this.levelCount) {
                    // SaveStore.unlocked is indexed from 0, so level n is entry n - 1.
                    if (SaveStore.unlocked[counter]) {
                        g.drawImage(GameImages.unlockIcon, gridX + (thumbWidth + spacing) * jj, gridY + (thumbHeight + spacing) * ii, Graphics.LEFT | Graphics.TOP);
                        // The number is centered on the icon. Both branches center using the
                        // unlock icon's size.
                        g.drawString((counter + 1) + "", gridX + (thumbWidth + spacing) * jj + GameImages.unlockIcon.getWidth() / 2 - Strings.titleFont.stringWidth((counter + 1) + "") / 2, gridY + (thumbHeight + spacing) * ii + GameImages.unlockIcon.getHeight() / 2 - Strings.titleFont.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(GameImages.lockIcon, gridX + (thumbWidth + spacing) * jj, gridY + (thumbHeight + spacing) * ii, Graphics.LEFT | Graphics.TOP);
                        g.drawString((counter + 1) + "", gridX + (thumbWidth + spacing) * jj + GameImages.unlockIcon.getWidth() / 2 - Strings.titleFont.stringWidth((counter + 1) + "") / 2, gridY + (thumbHeight + spacing) * ii + GameImages.unlockIcon.getHeight() / 2 - Strings.titleFont.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                    }
                    counter++;
                }
            }
        }
        drawPageDots(g, pageCount, currentPage);
        Image im = GameImages.backIcon;
        if (im != null) {
            g.drawImage(im, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Taps are acted on only when the pointer is released.
     */
    protected final void pointerPressed(int x, int y) {
    }


    protected final void pointerReleased(final int x, final int y) {
        if (this.pageCount > 1) {
            // The arrow hot zones are icon-sized at the vertical middle of each edge. Page changes
            // are clamped to the range 1 to pageCount.
            if ((x > 0) && (x < GameImages.leftIcon.getWidth()) && (y > getHeight() / 2 - GameImages.leftIcon.getHeight() / 2) && (y < getHeight() / 2 + GameImages.leftIcon.getHeight() / 2)) {
                if (this.currentPage > 1) {
                    this.currentPage--;
                }
            } else if ((x < getWidth()) && (x > getWidth() - GameImages.leftIcon.getWidth()) && (y > getHeight() / 2 - GameImages.leftIcon.getHeight() / 2) && (y < getHeight() / 2 + GameImages.leftIcon.getHeight() / 2)) {
                if (this.currentPage < this.pageCount) {
                    this.currentPage++;
                }
            }
        }
        // The back icon is checked on the same release, after any page change.
        if ((x > getWidth() - GameImages.backIcon.getWidth()) && (x < getWidth()) && (y < getHeight()) && (y > getHeight() - GameImages.backIcon.getHeight())) {
            this.currentPage = 1;
            this.owner.showMainMenu();
        } else {
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    // Uses the gridX and gridY from the last paint. Strict bounds mean that taps
                    // in the spacing gaps or on cell edges hit no level.
                    if ((x > gridX + (thumbWidth + spacing) * j) && (x < gridX + (thumbWidth + spacing) * j + thumbWidth) && (y > gridY + (thumbHeight + spacing) * i) && (y < gridY + (thumbHeight + spacing) * i + thumbHeight)) {
                        // Rejects cells past the last level. An in-range level still starts only
                        // if its 0-based unlock flag is set.
                        if (levelNumbers[i][j] <= this.levelCount) {

                            if (SaveStore.unlocked[levelNumbers[i][j] - 1]) {
                                int level = levelNumbers[i][j];
                                GameCanvas.currentLevel = level;
                                GameCanvas.score = 0;
                                // The order matters: sounds are loaded first, and effects only
                                // when SettingsStore.enabled is set. The owner's refresh timer is
                                // stopped before the game and screen are reset and the game timer
                                // is started. The display switches last.
                                this.gameCanvas.soundManager.load();
                                if (SettingsStore.enabled) {
                                    this.gameCanvas.effects.loadSounds();
                                }
                                this.owner.stopRefreshTimer();
                                this.gameCanvas.resetLevel();
                                this.owner.gameScreen.reset();
                                this.gameCanvas.startTimer();
                                this.currentPage = 1;
                                this.owner.controller.midlet.setScreen(this.gameCanvas);
                                System.out.println("inside loadlevel");
                            }
                        }
                        System.out.println("TotalScreen " + pageCount);
                        System.out.println("currentScreen " + currentPage);
                        System.out.println("CurentIndex " + levelNumbers[i][j]);
                        System.out.println("---------------------");
                    }
                }
            }
        }
        repaint();
    }
}
