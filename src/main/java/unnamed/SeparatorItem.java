/*
 * A divider item drawn by owner.drawSeparator, with an optional label vertically centred on it. It
 * stays non-selectable, so the container skips it when moving the selection. read consumes no
 * bytes and only sets width 170, while write emits the type byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem extends FormItem {

	private final MainScreen owner;

	private void initialize() {

		if (width < 0)
			width = 88;

		if (height < 0)
			height = 4;

		type = 8;
	}


	public SeparatorItem(MainScreen owner) {

		super(owner);

		this.owner = owner;

		initialize();
	}


	public final int read(byte[] data, int offset) {

		width = 170;

		// Returning 0 leaves the caller's read position unchanged.
		return 0x00;
	}


	public final int write(byte[] data, int offset) {

		data[offset] = (byte)(type & 0x0F);

		return 0x01;
	}


	public final void update() {
	}


	public final void activate() {
	}


	public final void paint(Graphics g, int x, int y, int flags) {

		try {

			owner.drawSeparator(g, x, y, width, flags);

			// The label is drawn through the same flags, vertically centred on the separator's
			// height.
			TextUtil.drawText(label, x, y + height / 0x02, flags | Graphics.VCENTER);

		} catch (Exception e) {

			("=>\t CSeparator.paint: " + e).toString();
		}
	}

}
