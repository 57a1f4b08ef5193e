/*
 * Models one ball image placed relative to a shared center point whose default is (120,160). The
 * constructor records the ball's home and current positions, and its frame, which also picks the
 * sprite image. It stores the distance to the center as a whole-number radius, and a ball sitting
 * exactly on the center gets angle 0.
 */
package app;

import javax.microedition.lcdui.game.Sprite;

public final class CenterTarget {

    public static int centerX = 120;
    public static int centerY = 160;
    int x, y, frame, homeX, homeY, spriteIndex = 0;
    boolean visible = false;
    double angle = 0.0, radius;
    Sprite sprite;


    CenterTarget(int startX, int startY, int x, int y, int frame, double angle, boolean visible) {

        homeX = startX;
        homeY = startY;
        this.x = x;
        this.y = y;
        this.frame = frame;
        spriteIndex = frame;
        this.visible = visible;
        // Example: (123,164) is 3 and 4 away from the center, so distanceToCenter gives 5.0 and
        // round gives a radius of 5.
        radius = round(distanceToCenter(this.x, this.y));

        this.angle = angle;

        sprite = new Sprite(GameImages.ballImages[frame], GameImages.ballImages[frame].getWidth(), GameImages.ballImages[frame].getHeight());

        if (this.radius == 0) {
            this.angle = 0.0;
        }
    }


    public static double distanceToCenter(int x, int y) {
        // The squared differences are computed in int before Math.sqrt.
        return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
    }

    // rounds half away from zero using the first decimal digit
    public static int round(double d) {

        int whole = (int) d;
        // Only the first decimal digit is checked. 2.5 gives 3, -2.5 gives -3, and 2.49 gives 2,
        // because 0.49 times 10 truncates to 4.
        if (Math.abs((int) ((d - whole) * 10)) >= 5) {

            if (d > 0) {
                whole++;
            } else {
                whole--;

            }
        }
        return whole;
    }
}
