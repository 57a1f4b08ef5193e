/*
 * Vertical menu of image-backed rows centered in a column. setup fixes the layout and clears any
 * touch. paint draws each row, highlights the row under the last stored touch point, and records
 * its index in `selected`. There is no key navigation, so a caller must store a touch and repaint
 * before `selected` is meaningful. Until then it stays -1.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList {

    private Image focusImage;
    private Image normalImage;
    public int selected;
    private int left, top, right, bottom, rowHeight = 0;
    private String[] items;
    private int touchX, touchY;

    public final void setup(String[] menuItems, Image selectedImage,
                            Image normalImage, int start,
                            int columnWidth, int rows, int bottomEdge) {
        items = menuItems;
        focusImage = selectedImage;
        this.normalImage = normalImage;
        top = 0;
        bottom = bottomEdge;
        left = 0;
        // Row pitch is the focus image height plus a 5-pixel gap. Both images are laid out using
        // the focus image's size.
        rowHeight = focusImage.getHeight() + 5;
        // Example: bottomEdge 320 and a 40-pixel image give rowHeight 45. With 5 items that is 160
        // - 2 * 45 = 70, and the odd count then lifts top to 25. If the centered value would be
        // negative, top stays 0 and an odd count can still push it to -rowHeight.
        int centeredTop = (bottom - top) / 2 - (items.length / 2) * rowHeight;
        if (centeredTop >= top) {
            top = centeredTop;
        }
        if (items.length % 2 != 0) {
            top -= rowHeight;
        }
        right = columnWidth;
        selected = -1;
        // Parks the touch off-screen so that no row is highlighted before the first touch.
        touchX = -50;
        touchY = -50;
    }

    public final void paint(Graphics g) {
        // left is 0, so `right` is both the column's right edge and the clip width.
        g.setClip(left, top, right, bottom - top);
        // The selection is recomputed from scratch on every paint.
        selected = -1;
        for (int i = 0; i < items.length; i++) {
            // A row is hit only strictly inside its image: horizontally centered on the column,
            // and vertically excluding the 5-pixel gap below it.
            if ((touchX > (left + right) / 2 - focusImage.getWidth() / 2) && (touchX < (left + right) / 2 - focusImage.getWidth() / 2 + focusImage.getWidth()) && (touchY > top + rowHeight * i) && (touchY < top + rowHeight * i + focusImage.getHeight())) {
                selected = i;
                g.drawImage(focusImage, (left + right) / 2 - focusImage.getWidth() / 2, top + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 0);
                g.setFont(Strings.smallBoldFont);
                g.drawString(items[i], (left + right) / 2 - Strings.smallBoldFont.stringWidth(items[i]) / 2, top + rowHeight * i + (focusImage.getHeight() / 2 - Strings.smallBoldFont.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(normalImage, (left + right) / 2 - focusImage.getWidth() / 2, top + rowHeight * i, Graphics.TOP | Graphics.LEFT);
                g.setFont(Strings.plainFont);
                g.setColor(0, 0, 0);
                g.drawString(items[i], (left + right) / 2 - Strings.plainFont.stringWidth(items[i]) / 2, top + rowHeight * i + (focusImage.getHeight() / 2 - Strings.plainFont.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Only stores the point. Highlighting and `selected` change on the next paint.
     */
    public final void setTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
    }

    /**
     * Same effect as setTouchPosition. It is used while the pointer moves.
     */
    public final void updateTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
    }
}
