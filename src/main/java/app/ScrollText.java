/*
 * Word-wraps a string to a box width in a small monospace font and draws it in a framed, clipped
 * view with a scroll bar on the right. Two keys move the text 25 pixels at a time. scrollOffset
 * and scrollBarY are static, so every instance shares them and other classes can reset them.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScrollText {

	private int scrollBarWidth = 4;
	private int scrollBarHeight = 0;
	public static int scrollBarY = 0;
	private int padding = 1;
	private Font font;
	private int innerPadding = 1;
	private int lineSpacing = 2;
	private int width = 0;
	private int height = 0;
	private int textWidth = 0;
	private int viewHeight = 0;
	public static int scrollOffset = 0;
	private int contentHeight = 0;
	private int scrollCount = 0;
	private String[] lines = null;

	public ScrollText(String text, int width, int height) {
		this.width = width;
		this.height = height;
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.padding = 0;
		this.scrollCount = 0;
		this.textWidth = width - 5;
		// Two font lines of the box height are kept out of the text view.
		this.viewHeight = height - (this.font.getHeight() << 1);

		try {
			this.lines = wrapText(text, this.font, this.textWidth);
			this.contentHeight = this.lines.length * (this.lineSpacing + this.font.getHeight());
			// The bar height is view² / content, capped at the view: a 200 view over 400 of
			// content gives 100. Empty text wraps to no lines, so the division throws, the
			// exception is caught and printed, and the bar stays at height 0.
			this.scrollBarHeight = Math.min(this.viewHeight, this.viewHeight * this.viewHeight / this.contentHeight);
			scrollBarY = 0;
			scrollOffset = 0;
		} catch (Exception e) {
			System.out.println("Exception in SetText = " + e);
		}
	}

	/**
	 * Keeps the offset within 0 to max(0, content - view). With content 400 and view 200, an
	 * offset of 190 + 25 clamps to 200, and the bar then sits at 200 * 200 / 400 = 100.
	 */
	private void scrollBy(int delta) {
		scrollOffset += delta;
		if(scrollOffset < 0) {
			scrollOffset = 0;
		} else if(scrollOffset > this.contentHeight - this.viewHeight) {
			scrollOffset = Math.max(0, this.contentHeight - this.viewHeight);
		}

		scrollBarY = this.viewHeight * scrollOffset / this.contentHeight;
	}

	/**
	 * Splits on single spaces and fills lines greedily. Two spaces in a row give an empty word,
	 * which still adds a separator.
	 */
	private static String[] wrapText(String text, Font font, int maxWidth) {
		Vector result = new Vector();
		StringBuffer line = new StringBuffer();
		int wordStart = 0;
		int wordEnd;
		// Text with no space is handled as a single word.
		if((wordEnd = text.indexOf(' ')) == -1) {
			wordEnd = text.length();
		}

		int lineWidth = 0;
		int spaceWidth = font.stringWidth(" ");

		while(wordEnd != -1) {
			String word = text.substring(wordStart, wordEnd);
			int wordWidth = font.stringWidth(word);
			// A lone ">" ends the current line
			if(word.equals(">")) {
				// The marker itself adds nothing; the following words start the new line.
				word = "";
				wordWidth = 0;
				result.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}

			//Ignore the blank if it is the first word of the line.
			lineWidth += wordWidth;
			if(line.length() > 0) lineWidth += spaceWidth;
			// A break happens only when the line already holds text, so a word wider than maxWidth
			// still gets a line to itself.
			if(line.length() > 0 && lineWidth > maxWidth) {
				result.addElement(line.toString());
				line.setLength(0);
				line.append(word);
				lineWidth = wordWidth;
			} else {
				//Ignore the blank if it is the first word of the line.
				if(line.length() > 0) line.append(' ');
				line.append(word);
			}

			// A missing space is always turned into the text length, so this check, not the loop
			// condition, ends the loop.
			if(wordEnd == text.length()) {
				break;
			}

			wordStart = wordEnd + 1;
			if((wordEnd = text.indexOf(' ', wordStart)) == -1) {
				wordEnd = text.length();
			}
		}

		if(line.length() > 0) {
			result.addElement(line.toString());
		}

		String[] wrapped = new String[result.size()];
		result.copyInto(wrapped);
		return wrapped;
	}

	public final void draw(Graphics graphics) {
		graphics.setColor(13408512);
		graphics.fillRect(0, 0, this.width, this.height);
		graphics.setColor(0);
		graphics.fillRect(this.padding, this.padding, this.width - 2 * this.padding, this.height - 2 * this.padding);
		graphics.setColor(255, 255, 255);
		graphics.setFont(this.font);
		graphics.translate(this.padding + this.innerPadding, this.padding + this.innerPadding);
		// Coordinates are already translated, and the clip limits text to the view so lines
		// scrolled out of it stay hidden.
		graphics.setClip(0, 0, this.textWidth + 5, this.viewHeight);
		if(this.lines != null) {
			for(int index = 0; index < this.lines.length; ++index) {
				// Line y is index * (font height + 2) - scrollOffset.
				graphics.drawString(this.lines[index], 0, index * (this.font.getHeight() + this.lineSpacing) - scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setClip(0, 0, this.width, this.height);
		graphics.setColor(3182791);
		// The bar is drawn just right of the text column, at x = textWidth + 5.
		graphics.fillRect(this.textWidth + 5, scrollBarY, this.scrollBarWidth, this.scrollBarHeight);
		// Undoing the translate leaves the caller's origin as it was.
		graphics.translate(-(this.padding + this.innerPadding), -(this.padding + this.innerPadding));
	}

	/**
	 * Key -2 moves the offset 25 pixels forward through the text and -1 moves it back. Any other
	 * key is ignored.
	 */
	protected final void handleKey(int key) {
		switch(key) {
		case -2:
			this.scrollBy(25);
			break;
		case -1:
			this.scrollBy(-25);
		}
	}
}
