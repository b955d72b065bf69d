/*
 * A toggling check box item that draws image 48 as the box, image 49 as the selection highlight
 * and image 50 as the tick, with the label wrapped to the right. activate flips the checked state.
 * write stores the type byte and a 0 or 1 state byte. read takes only a length-prefixed label and
 * then re-measures the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox extends FormItem {

	private final MainScreen owner;
	private boolean checked;

	/**
	 * The default height is the taller of the highlight image and the label wrapped into the width
	 * left after that image and a 3-pixel gap.
	 */
	private void initialize() {

		if (width < 0)
			width = 170;

		if (height < 0)
			height = MainScreen.max(owner.images[49].getHeight(),
									TextUtil.wrappedHeight(label, width - owner.images[49].getWidth() - 0x03, 0));

		type = 3;

		selectable = true;
	}


	public CheckBox(MainScreen owner) {

		super(owner);

		this.owner = owner;

		checked = false;

		initialize();
	}


	public CheckBox(MainScreen owner, String label) {

		super(owner);

		this.owner = owner;

		checked = false;

		this.label = label;

		initialize();
	}


	public final int read(byte[] data, int offset) {

		int start = offset;

		short size = MainScreen.readShort(data, offset); offset += 0x02;

		label = MainScreen.readString(data, offset, size);

		offset += size;

		// Height is recomputed here because initialize only sets it while it is negative, and the
		// newly read label may wrap differently.
		height = MainScreen.max(owner.images[49].getHeight(),
								TextUtil.wrappedHeight(label, width - owner.images[49].getWidth() - 0x03, 0));

		initialize();

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)type;

		// The checked state is stored as 1 and the unchecked state as 0.
		data[offset++] = (byte)(checked ? 0x01 : 0x00);

		return offset - start;
	}


	public final void update() {
	}


	public final void activate() {

		if (selectable)
			checked = !checked;
	}


	public final void paint(Graphics g, int x, int y, int flags)  {

		try {

			int startX = x;
			int startY = y;

			g.setColor(0xFFFFFF);

			g.drawImage(owner.images[48], startX,
						startY + owner.images[48].getHeight() / 0x02, Graphics.VCENTER | Graphics.LEFT);

			if (selected)

				g.drawImage(owner.images[49], startX - 0x01,
							startY + owner.images[49].getHeight() / 0x02, Graphics.VCENTER | Graphics.LEFT);

			if (checked)

				g.drawImage(owner.images[50],
							startX + (owner.images[50].getWidth() / 0x02),
							startY + (owner.images[50].getHeight() / 0x02),
							Graphics.HCENTER | Graphics.VCENTER);

			// The label starts 3 pixels past the highlight image and wraps within whatever remains
			// of the item's width.
			startX += owner.images[49].getWidth() + 0x03;

			if (label != null)

				TextUtil.drawWrapped(label, startX, startY, x + width - startX, height, 0, flags);

		} catch (Exception e) {

			("=>\t CCheck.paint: " + e).toString();
		}
	}


	/**
	 * Static accessors let other code read or force the checked state without activating the item.
	 */
	public static boolean isChecked(CheckBox check) {

		return check.checked;
	}


	public static boolean setChecked(CheckBox check, boolean state) {

		return (check.checked = state);
	}

}
