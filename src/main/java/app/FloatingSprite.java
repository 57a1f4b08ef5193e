/*
 * Shows one frame of a ten-frame score icon strip at a fixed x, drawing it on the first six draw
 * calls only, while every call, drawn or not, moves it 15 pixels up.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FloatingSprite {

	private int x;
	private int y;
	protected int frame;
	private Sprite sprite;
	private int frameCount = 0;

	FloatingSprite(GameCanvas controller, int x, int y, int frame) {
		// The icon image is cut into ten equal-width frames side by side, and frame selects one of
		// them.
		this.sprite = new Sprite(GameImages.scoreIcon, GameImages.scoreIcon.getWidth() / 10, GameImages.scoreIcon.getHeight());
		this.x = x;
		this.y = y;
		this.frame = frame;
		this.frameCount = 0;
	}

	public final void draw(Graphics graphics) {
		if(this.frameCount < 6) {
			this.sprite.setPosition(this.x, this.y);
			this.sprite.setFrame(this.frame);
			this.sprite.paint(graphics);
		}

		this.y -= 15;
		++this.frameCount;
	}
}
