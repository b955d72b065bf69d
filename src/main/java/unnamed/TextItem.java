/*
 * A wrapped text item whose whole height is held in labelHeight. The label is measured at the
 * item's width, and one line height is reserved when there is no label. read loads a
 * length-prefixed label at width 170 and makes the item selectable, and setText makes it
 * selectable only for non-blank text. paint honours the anchor flags and draws a frame when
 * selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends FormItem {

	private final MainScreen owner;

	private void initialize() {

		// Height is 0 so that the total height used for stacking equals labelHeight.
		height = 0;

		if (!measureLabel())
			labelHeight = TextUtil.lineHeight();

		if (width < 0)
			width = 88;

		type = 0;
	}


	public TextItem(MainScreen owner) {

		super(owner);

		this.owner = owner;

		initialize();
	}


	public TextItem(MainScreen owner, String label) {

		super(owner);

		this.owner = owner;

		this.label = label;

		initialize();
	}


	public TextItem(MainScreen owner, String label, int width) {

		super(owner);

		this.owner = owner;

		this.label = label;
		this.width = width;

		initialize();
	}


	public final int read(byte[] data, int offset) {

		int start = offset;

		short size = MainScreen.readShort(data, offset); offset += 0x02;

		label = MainScreen.readString(data, offset, size);

		offset += size;

		// Width is fixed before initialize so that measureLabel wraps the text at 170.
		width = 170;

		initialize();

		enable();

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)(type & 0x0F);

		return offset - start;
	}


	public final void update() {
	}


	public final void activate() {
	}


	public final void paint(Graphics g, int x, int y, int flags)  {

		if (label == null)
			return;

		int startX = x;
		int startY = y;

		// The anchor shifts the top-left corner; HCENTER at x 88 with width 170 starts at 3.
		if ((flags & Graphics.HCENTER) == Graphics.HCENTER)

			startX = x - width / 0x02;

		else if ((flags & Graphics.RIGHT) == Graphics.RIGHT)

			startX = x - width;

		if ((flags & Graphics.VCENTER) == Graphics.VCENTER)

			startY = y - labelHeight / 0x02;

		else if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM)

			startY = y - labelHeight;

		TextUtil.drawWrapped(label, startX, startY, width, labelHeight, 0, flags);

		// The selection frame extends 3 pixels past the text on each side.
		if (selected)

			MainScreen.drawBox(g, 0xFFFFFF, startX - 0x03,
							   startY, width + 0x06 - 0x01, labelHeight);
	}


	public final void setText(String text) {

		setLabel(text);

		if (text == null || text.trim().compareTo("") == 0)

			selectable = false;

		else

			selectable = true;
	}

}
