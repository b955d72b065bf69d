/*
 * A single-choice item that draws each option on its own row, with image 45 as the empty mark and
 * image 47 laid over the chosen one, and the label wrapped above. Width grows to fit the widest
 * option plus its mark, and height is the option count times the row height. Activation focuses
 * the item. update moves the choice on down and up, stopping at the first and last options, and OK
 * or cancel ends editing. read loads the options, and write emits the type and the choice as one
 * byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RadioGroup extends FormItem {

	private final MainScreen owner;

	private String[] options;
	/**
	 * -1 means nothing is chosen, so no option gets the chosen mark.
	 */
	public int selectedIndex;


	private void initialize() {

		if (width < 0)
			width = 88;

		type = 5;

		measureLabel();

		selectable = true;
	}


	public RadioGroup(MainScreen owner, String label) {

		super(owner);

		this.owner = owner;

		options = null;

		selectedIndex = -1;

		this.label = label;

		initialize();
	}


	public RadioGroup(MainScreen owner) {

		super(owner);

		this.owner = owner;

		options = null;

		selectedIndex = -1;

		initialize();
	}


	public final int read(byte[] data, int offset) {

		int start = offset;

		int newWidth;

		// One count byte comes first (read as signed), then that many length-prefixed strings.
		options = new String[data[offset]]; offset++;

		for (int i = 0; i < options.length; i++) {

			short size = MainScreen.readShort(data, offset); offset += 0x02;

			options[i] = MainScreen.readString(data, offset, size);

			offset += size;

			newWidth = TextUtil.textWidth(options[i]);

			// Width only grows: with width 88, an option 100 wide and a 12-pixel mark give 115.
			if (newWidth + owner.images[45].getWidth()
					+ 3 > width)
				width = newWidth + owner.images[45].getWidth() + 3;
		}

		// Row height is max(image 45 height, line height) + 1; 3 options with a 14-pixel image and
		// 12-pixel lines give 3 * 15 = 45.
		if (options != null)
			height = options.length * (MainScreen.max((owner.images[45] != null
								  ? owner.images[45].getHeight() : 0x00),
							   TextUtil.lineHeight()) + 0x01);

		initialize();

		return offset - start;
	}


	// returns the number of bytes written
	// in data buffer at offset index.
	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)(type & 0x0F);

		data[offset++] = (byte)selectedIndex;

		return offset - start;
	}


	/**
	 * A null array is ignored; otherwise width and height are recomputed as in read.
	 */
	public final void setOptions(String[] options) {

		if (options != null) {

			this.options = options;

			int newWidth;

			for (int i = 0; i < options.length; i++) {

				newWidth = TextUtil.textWidth(options[i]);

				if (newWidth + owner.images[45].getWidth() + 3
						> width)
					width = newWidth + owner.images[45].getWidth() + 3;
			}

			height = options.length * (MainScreen.max((owner.images[45] != null
										? owner.images[45].getHeight() : 0x00),
								TextUtil.lineHeight()) + 0x01);
		}
	}


	public final void update() {

		try {

			if (focused) {

				if (owner.downPressed) {

					owner.downPressed = false;

					selectedIndex++;

					// The choice is clamped rather than wrapped; from -1, down selects option 0.
					if (selectedIndex >= options.length) selectedIndex = options.length - 1;
				}

				if (owner.upPressed) {

					owner.upPressed = false;

					selectedIndex--;

					if (selectedIndex < 0) selectedIndex = 0x00;
				}

				if (owner.okPressed || owner.cancelPressed) {

					owner.cancelPressed = owner.okPressed = false;

					focused = false;
				}

			}

		} catch (Exception e) {

			("=>\t CRadio.run: " + e).toString();
		}
	}


	public final void activate() {

		if (selectable)
			focused = true;
	}


	public final void paint(Graphics g, int x, int y, int flags) {

		try {

			int startX = x;
			int startY = y;

			if (label != null) {

				TextUtil.drawWrapped(label, startX, startY, width,
										labelHeight, 0, flags);

				startY += labelHeight;
			}

			// Rows use the same height as the height calculation, and each mark is centred in a
			// column as wide as image 45 plus 4.
			int offsetY = MainScreen.max(owner.images[45].getHeight(),
										  TextUtil.lineHeight()) + 0x01;

			int offsetX = owner.images[45].getWidth() + 0x04;

			if (options != null) {

				for (int i = 0; i < options.length; i++) {

					g.drawImage(owner.images[45],
								startX + offsetX / 0x02, startY + offsetY / 0x02, Graphics.HCENTER | Graphics.VCENTER);

					if (i == selectedIndex)
						g.drawImage(owner.images[47],
									startX + offsetX / 0x02, startY + offsetY / 0x02, Graphics.HCENTER | Graphics.VCENTER);

					TextUtil.drawText(options[i], startX + offsetX,
										startY + offsetY / 0x02, Graphics.VCENTER);

					startY += offsetY;
				}
			}

			// The selection frame surrounds the options area below the label; while focused, two
			// more offset frames make the border thicker.
			if (selected) {

				MainScreen.drawBox(g, 0xFFFFFF, x, y + labelHeight,
								   width + 0x03, height);

				if (focused) {

					MainScreen.drawBox(g, 0xFFFFFF, x + 0x01, y + labelHeight,
									   width + 0x03 - 0x02, height);

					MainScreen.drawBox(g, 0xFFFFFF, x, y + labelHeight - 0x01,
									   width + 0x03, height + 0x02);
				}
			}

		} catch (Exception e) {

			("=>\t CRadio.paint: " + e).toString();
		}
	}

}
