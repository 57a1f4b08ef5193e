/*
 * Sprite launched from a given point at a random angle of 60 to 120 degrees and speed 8. Each
 * update moves it by its velocity and then lowers the upward velocity by 2.75, so it flies in an
 * arc.
 */
package app;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

public final class Projectile {

    private int speed = 8;
    private float velocityX;
    private float velocityY;
    private int angleDeg;
    private float angleRad;
    private float cosAngle;
    private float sinAngle;
    public int posX;
    public int posY;
    int type;
    Sprite sprite;


    Projectile(int x, int y, int type) {
        if (type == 14) {
            // The image for type 14 is cut into 5 frames across its width. Every other type uses
            // its whole image as one frame.
            sprite = new Sprite(GameImages.ballImages[type], GameImages.ballImages[type].getWidth() / 5, GameImages.ballImages[type].getHeight());
        } else {
            sprite = new Sprite(GameImages.ballImages[type], GameImages.ballImages[type].getWidth(), GameImages.ballImages[type].getHeight());
        }
        this.type = type;
        floatX = x;
        floatY = y;
        // launch angle between 60 and 120 degrees
        angleDeg = random.nextInt(61) + 60;
        angleRad = (float) (Math.PI * angleDeg / 180);
        cosAngle = (float) Math.cos(angleRad);
        sinAngle = (float) Math.sin(angleRad);
        velocityX = cosAngle * speed;
        // Example: at 60 degrees, velocityX = 4 and velocityY ≈ 6.93.
        velocityY = sinAngle * speed;
    }

    private static Random random = new Random();
    private float floatX, floatY;

    public final void update() {
        // Positions are truncated to int and copied back into the float fields, so fractional
        // movement is lost each step. y subtracts velocityY because screen y grows downward.
        posX = (int) (floatX + velocityX);
        posY = (int) (floatY - velocityY);
        floatX = posX;
        floatY = posY;
        velocityY -= 2.75;
        // The snap to (120,160) changes only posX and posY. floatX and floatY keep the fallen
        // position, so the next update continues from there.
        if (floatY > 320 - GameImages.pauseIcon.getHeight() * 2) {
            posX = 120;
            posY = 160;
        }
    }
}
