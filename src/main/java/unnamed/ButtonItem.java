/*
 * A form item that is either a centred text label with a two-line underline or, in icon mode, an
 * icon drawn only while selected; activating it passes its action code to the owning screen. The
 * constructors and read fill in the label, icon and action, then initialize supplies default
 * sizes, type 2 and selectability. read parses a length-prefixed label and an optional
 * length-prefixed URL, and picks action 61 when a URL is present or 60 when it is not. activate
 * opens the URL for action 61 before handing the action to setState, and write emits only the type
 * byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends FormItem {

	public int action;
	public String url;

	public Image icon;

	private final MainScreen owner;

	/**
	 * Only sizes that are still negative (the base class starts them at -1) get defaults, so sizes
	 * measured by a constructor survive; a text button whose label measures 40 pixels keeps width
	 * 40.
	 */
	private void initialize() {

		if (width < 0)
			width = 88;

		if (height < 0)
			height = 20;

		type = 2;

		selectable = true;
	}


	public ButtonItem(MainScreen owner, String text, int action) {

		super(owner);

		this.owner = owner;

		this.action = -1;

		icon = null;

		this.label = text;

		// slot chooses the paint branch: 1 draws the text label and 2 draws the icon.
		this.slot = 1;

		this.width = TextUtil.textWidth(text);

		this.height = TextUtil.lineHeight();

		this.action = action;

		initialize();
	}


	public ButtonItem(MainScreen owner, Image icon, Image hold, int action, int width, int height) {

		super(owner);

		this.owner = owner;

		this.action = -1;

		this.icon = null;

		this.icon = icon;

		this.width = width;
		this.height = height;

		this.slot = 2;

		this.action = action;

		initialize();
	}


	/**
	 * The record is a 2-byte label length, the label bytes and a flag byte; when the flag is 1, a
	 * 2-byte URL length and the URL bytes follow. The return value is the bytes consumed, so label
	 * "Go" with flag 0 gives 2 + 2 + 1 = 5.
	 */
	public final int read(byte[] data, int offset) {

		int start = offset;

		short size = MainScreen.readShort(data, offset); offset += 0x02;

		label = MainScreen.readString(data, offset, size);

		offset += size;

		if (data[offset++] == 0x01)  {

			size = MainScreen.readShort(data, offset); offset += 0x02;

			url = MainScreen.readString(data, offset, size);

			offset += size;

			action = 61;

		} else {

			action = 60;

		}

		// The measured label width replaces the current width only for a non-empty label.
		if (label != null && label.compareTo("") != 0)
			width = TextUtil.textWidth(label);

		initialize();

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		// Only the low four bits of the type are written, and one byte is reported as used.
		data[offset] = (byte)(type & 0x0F);

		return 0x01;
	}


	public final void update() {
	}


	public final void activate() {

		if (selectable) {

			// Action 61 marks a link button, so the URL is opened before the state change.
			if (action == 61)

				MainScreen.openUrl(url);

			owner.setState(action);
		}
	}


	public final void paint(Graphics g, int x, int y, int flags)  {

		try {

			g.setColor(0xFFFFFF);

			switch (slot) {

			case 1:

				if (label == null) return;

				int textWidth = TextUtil.textWidth(label);

				// Text and underline are shifted right by half the spare width; with width 88 and
				// text 40 wide they start at x + 24.
				TextUtil.drawText(label, x + (width - textWidth) / 0x02, y +
								   (height - TextUtil.lineHeight()) / 0x02, 0);

				g.setColor(0xFFFFFF);

				// A white line and then a black line one pixel lower form the underline just below
				// the item's height.
				g.fillRect(x + (width - textWidth) / 0x02, y + height, textWidth + 1,
							0x01);

				g.setColor(0x000000);

				g.fillRect(x + (width - textWidth) / 0x02, y + height + 0x01, textWidth
							   + 0x01,	0x01);

				// When selected, the text and underline are drawn again one pixel lower, which
				// thickens them.
				if (selected) {

					TextUtil.drawText(label, x + (width - textWidth) / 0x02, 0x01 + y + (height
								   - TextUtil.lineHeight()) / 0x02, 0);

					g.setColor(0xFFFFFF);

					g.fillRect(x + (width - textWidth) / 0x02, y + height + 0x01,
								textWidth + 0x01, 0x01);

					g.setColor(0x000000);

					g.fillRect(x + (width - textWidth) / 0x02, y + height + 0x02,
								textWidth + 0x01, 0x01);
				}

				break;

			case 2:

				// An icon button draws nothing unless it is selected and has an icon.
				if (selected && icon != null) {

					g.drawImage(icon, x, y, 0);

					if (owner.images[20] != null) {

						// images[20] is right-aligned to end at x - width and vertically centred
						// on the icon, with a 2-pixel bar width + 3 wide under the same centre.
						g.drawImage(owner.images[20], x - width,
									y + icon.getHeight() / 0x02, Graphics.VCENTER | Graphics.RIGHT);

						g.fillRect(x - width - 0x02, y + icon.getHeight() / 0x02 - 0x01,
									width + 0x03, 0x02);
					}
				}

				break;
			}

		} catch (Exception e) {

			("=>\t CButton.paint: " + e).toString();
		}
	}

}
