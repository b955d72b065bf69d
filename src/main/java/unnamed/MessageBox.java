/*
 * A scrollable message dialog with optional left and right button labels. show sizes the box to
 * the wrapped text, up to 160 pixels high, centred at 88,104, and sets delay to -1 so the box
 * stays up until an action fires. update runs per frame. It counts down a positive delay, scrolls
 * the text one line at a time on up or down when the text is taller than the box, and maps OK or
 * cancel to the right action and the owner's timeoutPending to the left action. paint draws the
 * frame with a scroll position, the clipped text, the top image and the buttons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {

	private final MainScreen owner;

	public String text;

	/**
	 * A positive value is frames left to show, -1 means show until an action, and 0 means hidden.
	 */
	public int delay;

	/**
	 * scrollOffset is zero or negative, and the text is shifted up by its magnitude.
	 */
	public int scrollOffset;
	public int scrollStep;

	public int textHeight;

	public int width;
	public int height;

	public int anchor;

	public int posX;
	public int posY;

	public int actionOnLeft;
	public int actionOnRight;

	public String leftLabel;
	public String rightLabel;


	public MessageBox(MainScreen owner) {

		this.owner = owner;

		text = "";

		delay = 0;

		scrollOffset = 0;
		scrollStep = 0;

		textHeight = 120;

		width = 120;
		height = 120;

		anchor = Graphics.HCENTER | Graphics.VCENTER;
		posX = 88;
		posY = 104;

		actionOnLeft = -1;
		actionOnRight = -1;

		leftLabel = "";
		rightLabel = "";

		scrollStep = TextUtil.lineHeight();
	}


	/**
	 * Converts an anchored point to the top-left corner; HCENTER|VCENTER at 88,104 with a 160 by
	 * 100 box gives 8,54.
	 */
	private void setBounds(int x, int y, int w, int h, int anchor) {

		this.posX = x;
		this.posY = y;
		this.anchor = anchor;
		this.width = w;
		this.height = h;

		if ((this.anchor & Graphics.HCENTER) != 0)

			this.posX -= this.width / 0x02;

		else if ((this.anchor & Graphics.RIGHT) != 0)

			this.posX -= this.width;

		if ((this.anchor & Graphics.VCENTER) != 0)

			this.posY -= this.height / 0x02;

		else if ((this.anchor & Graphics.BOTTOM) != 0)

			this.posY -= this.height;
	}


	public final void paint(Graphics g) {

		if (delay > 0 || delay == -1) {

			// Null or blank text draws nothing even while the box counts as visible.
			if (text == null) return;

			if (text.trim().compareTo("") == 0) return;

			int buttonsHeight = owner.images[39].getHeight();
			int topHeight = owner.images[41].getHeight();

			int arrowsWidth = owner.images[40].getWidth();

			// The scroll value is -1 when the text fits above the buttons image, otherwise
			// -scrollOffset * 100 / overflow; text 200, height 160 and buttons 20 give an overflow
			// of 60, so offset -30 gives 50.
			owner.drawScrollBox(g, posX, posY, width, height, (textHeight <= height - buttonsHeight ? -1
								: (-scrollOffset * 100 / (textHeight - (height - buttonsHeight)))));

			// Text is clipped to the area inside the frame below the top image, leaving the arrows
			// image's width free on the right.
			TextUtil.setClip(posX + 0x04, posY + topHeight, width - arrowsWidth - 4,
							   height - buttonsHeight);

			TextUtil.drawLines(text, scrollOffset, 1);

			if (owner.images[41] != null)

				g.drawImage(owner.images[41], posX + 0x03, posY,
							Graphics.TOP | Graphics.LEFT);

			owner.drawButtons(g, leftLabel, rightLabel);

		}
	}


	/**
	 * Draws the same way, but anchored at the given point using the stored width and height; posX
	 * and posY are not used.
	 */
	public final void paint(Graphics g, int x, int y, int anchor) {

		if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 0x02;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;

		if ((anchor & Graphics.VCENTER) != 0)
			y -= height / 0x02;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;

		if (delay > 0 || delay == -1) {

			if (text == null) return;

			if (text.trim().compareTo("") == 0) return;

			int buttonsHeight = owner.images[39].getHeight();
			int topHeight = owner.images[41].getHeight();
			int arrowsWidth = owner.images[40].getWidth();

			owner.drawScrollBox(g, x, y, width, height,
								textHeight <= height - buttonsHeight ? -1
								: (-scrollOffset * 100 / (textHeight - (height - buttonsHeight))));

			TextUtil.setClip(x + 0x04, y + topHeight, width - arrowsWidth - 0x04,
							  height - buttonsHeight);

			TextUtil.drawLines(text, scrollOffset, 1);

			if (owner.images[41] != null)

				g.drawImage(owner.images[41], x + 0x03, y, Graphics.TOP | Graphics.LEFT);

			owner.drawButtons(g, leftLabel, rightLabel);
		}

	}


	public final boolean update() {

		// A positive delay ticks down, and a delay of 0 makes update return false, meaning the box
		// is gone; -1 never changes here.
		if (delay > 0) {

			delay--;

		} else if (delay != -1) {

			return false;
		}

		// Scrolling is active only when the text is taller than the box minus the buttons image,
		// using 4 pixels when images[39] is missing.
		if (textHeight > height - (owner.images[39] != null ? owner.images[39].getHeight() : 0x04)) {

			if (owner.upPressed) {

				owner.upPressed = false;

				// Up moves towards 0 and stops there; down moves towards -(textHeight - height +
				// buttonsHeight) and stops there.
				scrollOffset += scrollStep;

				if (scrollOffset > 0x00)
					scrollOffset = 0x00;
			}

			if (owner.downPressed) {

				owner.downPressed = false;

				scrollOffset -= scrollStep;

				int buttonsHeight = (owner.images[39] == null
							 ? 0x04 : owner.images[39].getHeight());

				if (scrollOffset < -textHeight + height - buttonsHeight)
					scrollOffset = -textHeight + height - buttonsHeight;
			}
		}

		if (owner.okPressed || owner.cancelPressed) {

			owner.cancelPressed = owner.okPressed = false;

			// OK and cancel both go to the right action; the box closes only when that action is
			// not -1.
			owner.setState(actionOnRight);

			if (actionOnRight != -1) {

				delay = 0;

				return false;
			}
		}

		if (owner.timeoutPending) {

			owner.timeoutPending = false;

			// The owner's timeoutPending flag triggers the left action in the same way.
			owner.setState(actionOnLeft);

			if (actionOnLeft != -1) {

				delay = 0;

				return false;
			}
		}

		return true;
	}


	/**
	 * The one-button form: the right label is strings[29] with action 200, and there is no left
	 * action; null or empty text is ignored.
	 */
	public final void show(String text) {

		if (text == null)
			return;

		if (text.compareTo("") == 0)
			return;

		delay = -1;

		scrollOffset = 0;

		rightLabel = MainScreen.strings[29];
		actionOnRight = 200;

		leftLabel = "";
		actionOnLeft = -1;

		this.text = text;

		int offsetY = owner.images[40].getHeight();

		textHeight = TextUtil.wrappedHeight(text,
				  156 - owner.images[40].getWidth(), 0);

		int boxHeight;

		// Height is the text height plus the arrows image height minus 5, capped at 160; text 50
		// high with a 10-pixel arrows image gives 55.
		if (textHeight < 160 - offsetY - 0x02) {

			boxHeight = textHeight + offsetY - 0x05;

		} else {

			boxHeight = 160;
		}

		// Centred at 88,104, 160 pixels wide.
		setBounds(88, 104, 160, boxHeight, Graphics.HCENTER | Graphics.VCENTER);
	}


	/**
	 * The two-button form rejects only null text, and its height omits the -5 adjustment of the
	 * one-button form.
	 */
	public final void show(String text, String leftLabel, int actionLeft,
						  String rightLabel, int actionRight) {

		if (text == null)
			return;

		this.text = text;

		delay = -1;

		scrollOffset = 0;

		this.actionOnRight = actionRight;
		this.rightLabel = rightLabel;

		this.actionOnLeft = actionLeft;
		this.leftLabel = leftLabel;

		int offsetY = owner.images[40].getHeight();

		textHeight = TextUtil.wrappedHeight(text,
				156 - owner.images[40].getWidth(), 0);

		int boxHeight;

		if (textHeight < 160 - offsetY - 0x02) {

			boxHeight = textHeight + offsetY;

		} else {

			boxHeight = 160;
		}

		setBounds(88, 104, 160, boxHeight, Graphics.HCENTER | Graphics.VCENTER);
	}


	public final boolean isVisible() {

		// Uses the same visibility rule as paint: a positive delay or -1.
		if (delay > 0 || delay == -1)

			return true;

		return false;
	}

}
