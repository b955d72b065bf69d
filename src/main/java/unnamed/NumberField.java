/*
 * A numeric spinner item that shows its value centred in a panel built from image 48, with the
 * label wrapped to the right. Activation focuses the item. While focused, up adds step and down
 * subtracts it, clamped to minValue..maxValue, and OK or cancel ends editing. read loads a label,
 * a step byte and 2-byte min, max and value fields, while write outputs the type and the value as
 * two bytes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberField extends FormItem {

	private final MainScreen owner;

	private int step;

	public int value;

	private int minValue;
	private int maxValue;

	/**
	 * Each call resets step, range and value to 1, 0..100 and 20, so anything assigned before it
	 * is overwritten.
	 */
	private void initialize() {

		if (width < 0)
			width = 88;

		if (height < 0)
			height = MainScreen.max(owner.images[49].getHeight(),
								    TextUtil.wrappedHeight(label, width - (3 * owner.images[49].getWidth() / 2) - 0x03, 0));

		step = 0x01;

		minValue = 0x00;
		maxValue = 100;
		value = 20;

		type = 9;

		selectable = true;
	}


	public NumberField(MainScreen owner) {

		super(owner);

		this.owner = owner;

		// Because initialize runs afterwards, this constructor ends with range 0..100 and value
		// 20.
		value = 0x00;

		step = 0x01;

		minValue = 0x02;
		maxValue = 0x03;

		initialize();
	}


	public NumberField(MainScreen owner, String label, int w, int minValue, int maxValue, int step, int value)  {

		super(owner);

		this.owner = owner;

		this.value = 0x00;

		this.step = 0x01;

		this.minValue = 0x02;
		this.maxValue = 0x03;

		// initialize runs first here, so the arguments assigned afterwards take effect.
		initialize();

		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.value = value;

		// The default width is 170 minus the width of image 48 minus 10. Height becomes the label
		// wrapped at that width, replacing initialize's value.
		if (w > 0)
			this.width = w;
		else
			this.width = 170 - owner.images[48].getWidth() - 0x0A;

		this.height = TextUtil.wrappedHeight(label, this.width, 0);
	}


	/**
	 * The record layout is a 2-byte label length, the label, a step byte, then 2-byte min, max and
	 * value; label "Vol" gives 2 + 3 + 1 + 6 = 12 bytes.
	 */
	public final int read(byte[] data, int offset) {

		int start = offset;

		short size = MainScreen.readShort(data, offset); offset += 0x02;

		label = MainScreen.readString(data, offset, size);

		offset += size;

		if (width < 0)
			width = 170;

		if (height < 0)
			height = MainScreen.max(owner.images[49].getHeight(),
									TextUtil.wrappedHeight(label, width, 0));

		// step is read as a signed byte, so it ranges from -128 to 127.
		step = data[offset++];

		minValue = MainScreen.readShort(data, offset); offset += 0x02;
		maxValue = MainScreen.readShort(data, offset); offset += 0x02;
		value = MainScreen.readShort(data, offset); offset += 0x02;

		// Height is recomputed from the read label: the taller of image 49 and the label wrapped
		// beside one and a half image widths plus 3 pixels.
		height = MainScreen.max(owner.images[49].getHeight(),
								TextUtil.wrappedHeight(label, width - (3 * owner.images[49].getWidth() / 2) - 0x03, 0));

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)(type & 0x0F);

		MainScreen.writeShort(data, offset, value);
		offset += 0x02;

		return offset - start;
	}


	public final void update() {

		try {

			if (focused) {

				if (owner.upPressed) {

					owner.upPressed = false;

					increment();
				}

				if (owner.downPressed) {

					owner.downPressed = false;

					decrement();
				}

				if (owner.okPressed || owner.cancelPressed) {

					owner.cancelPressed = owner.okPressed = false;

					focused = false;
				}
			}

		} catch (Exception e) {

			("=>\t CValue.run: " + e).toString();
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

			int imgWidth = owner.images[48].getWidth();
			// If the value's text fits within the image width minus 4, the box is a third of the
			// image width; otherwise it widens by the width of maxValue's text so the largest
			// number fits. An image 30 wide with value text 12 wide gives a box of 10.
			int boxWidth = (TextUtil.textWidth("" + value) > imgWidth - 0x04 ?
						   TextUtil.textWidth("" + maxValue) - imgWidth + 0x04 + (imgWidth / 0x03)
						   : imgWidth / 0x03);

			int imgHeight = owner.images[48].getHeight();

			// The panel is boxWidth plus two thirds of the image width wide; the selected panel
			// sits 1 pixel further left and is 2 pixels larger each way.
			MainScreen.drawPanel(g, owner.images[48], startX, startY,
								boxWidth + (0x02 * imgWidth / 0x03), imgHeight, imgWidth / 0x03, imgWidth / 0x03,
								imgWidth / 0x03, 0);

			if (selected) {

				MainScreen.drawPanel(g, owner.images[49], startX - 0x01, startY,
								boxWidth + (0x02 * imgWidth / 0x03) + 0x02, imgHeight + 0x02, imgWidth / 0x03,
								(imgWidth / 0x03) + 0x02, imgWidth / 0x03, 0);
			}

			if (focused)

                owner.drawPointer(g, startX + (imgWidth / 0x03) + boxWidth / 0x02, startY + 0x01, imgHeight, 1);

			// The value is centred in the box, which starts one third of the image width in from
			// the panel's left edge.
			TextUtil.drawText("" + value, startX + (imgWidth / 0x03) + boxWidth / 0x02, startY + imgHeight / 0x02, Graphics.HCENTER | Graphics.VCENTER);

			// The label begins 2 + 3 pixels after the panel's right edge.
			startX += boxWidth + (0x02 * imgWidth / 0x03) + 0x02;

			startX += 0x03;

			if (label != null)

				TextUtil.drawWrapped(label, startX, startY, x + width - startX, height, 0, 0);

		} catch (Exception e) {

			("=>\t CValue.paint: " + e).toString();
		}
	}


	private void increment() {

		// For example, value 98 with step 5 and max 100 becomes 103 and is clamped to 100.
		value += step;

		if (value > maxValue)
			value = maxValue;
	}


	private void decrement() {

		value -= step;

		if (value < minValue)
			value = minValue;
	}

}
