/*
 * A drop-down list item that shows the chosen string in a frame and, while focused, draws every
 * option as a row beneath it. Activation focuses the item. update cycles the choice with
 * wraparound on down and up, and OK or cancel closes the list. read loads a count-prefixed list of
 * length-prefixed strings, and write outputs the type and the chosen index as one byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends FormItem {

	private final MainScreen owner;

	private String[] items;
	/**
	 * -1 means nothing is chosen yet, and paint then shows no text in the field.
	 */
	private int selectedIndex;

	private void initialize() {

		if (width < 0)
			width = 88;

		if (height < 0)
			height = 20;

		type = 6;

		selectable = true;
	}


	public ListBox(MainScreen owner) {

		super(owner);

		this.owner = owner;

		items = null;
		selectedIndex = -1;

		initialize();
	}


	public final int read(byte[] data, int offset) {

		int start = offset;

		short size;

		// A 2-byte count comes first, then that many length-prefixed strings.
		items = new String[MainScreen.readShort(data, offset)];

		offset += 0x02;

		for (int i = 0x00; i < items.length; i++) {

			size = MainScreen.readShort(data, offset); offset += 0x02;

			items[i] = MainScreen.readString(data, offset, size);

			offset += size;
		}

		// Sizes still unset become 170 by 20; type and selectability were already set by the
		// constructor's initialize.
		if (width < 0)
			width = 170;

		if (height < 0)
			height = 20;

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)(type & 0x0F);

		// The index is truncated to a single byte, so -1 is stored as 0xFF.
		data[offset++] = (byte)selectedIndex;

		return offset - start;
	}


	public final void update() {

		try {

			if (focused) {

				if (owner.downPressed) {

					owner.downPressed = false;

					// With 3 options, down from index 2 wraps to 0, and up from 0 wraps to 2.
					selectedIndex++;

					if (selectedIndex >= items.length) selectedIndex = 0x00;
				}

				if (owner.upPressed) {

					owner.upPressed = false;

					selectedIndex--;

					if (selectedIndex < 0) selectedIndex = items.length - 0x01;
				}

				if (owner.okPressed || owner.cancelPressed) {

					owner.cancelPressed = owner.okPressed = false;

					focused = false;
				}
			}

		} catch (Exception e) {

			("=>\t CList.run: " + e).toString();
		}
	}


	public final void activate() {

		if (selectable)
			focused = true;
	}


	public final void paint(Graphics g, int x, int y, int flags)  {

		try {

			int startX = x;
			int startY = y;

			g.setColor(0xFFFFFF);

			if (label != null) {

				TextUtil.drawText(label, x, y, 0);

				startY += TextUtil.lineHeight();
			}

			// The field frame is drawn below the label, and an orange outline is added while
			// selected.
			owner.drawItem(g, selected, 0, startX, startY, width, height, 0);

			if (selected) {

				g.setColor(0xFF8800);
				g.drawRect(startX, startY, width, height);
			}

			if (selectedIndex >= 0x00) {

				TextUtil.drawText(items[selectedIndex], startX + 2, startY, 0);
			}

			if (focused) {

				// Open rows start just below the field; each is one field height tall, and the
				// chosen row is highlighted. The container paints the focused item last so these
				// rows cover the items below.
				startY += height;

				for (int i = 0x00; i < items.length; i++) {

					g.setColor((i == selectedIndex ? 0xAA8800 : 0x222222));
					g.fillRect(startX, startY, width, height - 0x01);

					TextUtil.drawText(items[i], startX + 2, startY + ((height - TextUtil.lineHeight()) / 0x02), 0);

					startY += height;
				}
			}

		} catch (Exception e) {

			("=>\t CFormItem.paint, type = " + type + " : " + e).toString();
		}
	}

}
