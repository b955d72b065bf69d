package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing on the Graphics being painted, which MainScreen.beginPaint hands in. Anchors are the
 * lcdui bits, placed here because drawString refuses VCENTER. Font 0 is plain, font 1 bold.
 */
public final class TextUtil {

	/**
	 * Set by MainScreen.beginPaint; every draw here needs it set first.
	 */
	static Graphics graphics;

	private static final Font[] fonts = { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
										  Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) };

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;


	public static int lineHeight() {

		return fonts[0].getHeight();
	}


	public static int textWidth(String text) {

		if (text == null)
			return 0x00;

		return fonts[0].stringWidth(text);
	}


	public static int wrappedHeight(String text, int width, int font) {

		return wrap(text, width, font).size() * fonts[font].getHeight();
	}


	public static void drawText(String text, int x, int y, int anchor) {

		if (text == null)
			return;

		// HCENTER wins over RIGHT and VCENTER over BOTTOM. Text 40 wide at x 88 with HCENTER
		// starts at 68.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= textWidth(text) / 0x02;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= textWidth(text);

		if ((anchor & Graphics.VCENTER) != 0)
			y -= lineHeight() / 0x02;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= lineHeight();

		graphics.setFont(fonts[0]);
		graphics.setColor(0xFFFFFF);

		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Draws the lines that start within h, each centred in w for HCENTER or right-aligned for
	 * RIGHT.
	 */
	public static void drawWrapped(String text, int x, int y, int w, int h, int font, int flags) {

		Vector lines = wrap(text, w, font);

		int height = fonts[font].getHeight();

		graphics.setFont(fonts[font]);
		graphics.setColor(0xFFFFFF);

		// A line is drawn when its top is within h; its lower part may go past h unless clipped.
		for (int i = 0; i < lines.size() && i * height < h; i++) {

			String line = (String)lines.elementAt(i);

			int lineX = x;

			if ((flags & Graphics.HCENTER) != 0)
				lineX += (w - fonts[font].stringWidth(line)) / 0x02;
			else if ((flags & Graphics.RIGHT) != 0)
				lineX += w - fonts[font].stringWidth(line);

			graphics.drawString(line, lineX, y + i * height, Graphics.TOP | Graphics.LEFT);
		}
	}


	/**
	 * Sets the box that the next drawLines fills, and clips to it.
	 */
	public static void setClip(int x, int y, int w, int h) {

		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;

		graphics.setClip(x, y, w, h);
	}


	/**
	 * Draws the text wrapped in the setClip box, shifted up by -offset, then lifts the clip.
	 */
	public static void drawLines(String text, int offset, int font) {

		// A negative offset scrolls: at -2 line heights the first two lines sit above the clip and
		// are cut away, and h grows to match.
		drawWrapped(text, clipX, clipY + offset, clipWidth, clipHeight - offset, font, 0x00);

		MainScreen.endPaint(graphics);
	}


	private static Vector wrap(String text, int width, int font) {

		Vector lines = new Vector();

		if (text == null)
			return lines;

		String line = "";

		int start = 0x00;

		// <= so the word after the last space is taken; "" gives one empty line, and each extra
		// space an empty word.
		while (start <= text.length()) {

			int end = text.indexOf(' ', start);

			if (end == -1)
				end = text.length();

			String word = text.substring(start, end);

			String joined = (line.length() == 0x00 ? word : line + " " + word);

			// A line breaks at the last space that keeps it within width; a longer word stands
			// alone.
			if (line.length() > 0x00 && fonts[font].stringWidth(joined) > width) {

				lines.addElement(line);

				line = word;

			} else {

				line = joined;
			}

			start = end + 0x01;
		}

		lines.addElement(line);

		return lines;
	}

}
