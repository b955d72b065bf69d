/*
 * A date entry item that holds day, month and year as three bytes and shows them as two-digit
 * parts separated by dots. Activation sets focused. While focused, update consumes the owner's key
 * flags: up and down change the selected part with wraparound, left and right move between the
 * three parts with wraparound, and OK or cancel end editing. paint draws the optional label, the
 * field frame through owner.drawItem, a pointer over the part being edited, and the date text.
 * write outputs the type plus the three parts, while read consumes no bytes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DateField extends FormItem {

	private final MainScreen owner;

	private byte[] dateParts;
	/**
	 * Upper bounds for day, month and year; stepping past a bound wraps to 0, so 0 is a reachable
	 * value for every part.
	 */
	private final byte[] maxValues = new byte[] { 31, 12, 99 };
	private byte selectedPart = 0;

	private void initialize() {

		if (width < 0)
			width = TextUtil.textWidth("__.__.__") + 6;

		// Height always comes from image 35, whatever was set before.
		height = owner.images[35].getHeight();

		measureLabel();

		type = 4;
		selectable = true;
	}


	public DateField(MainScreen owner, String label) {

		super(owner);

		this.owner = owner;

		dateParts = new byte[3];

		this.label = label;

		initialize();
	}


	public DateField(MainScreen owner) {

		super(owner);

		this.owner = owner;

		dateParts = new byte[3];

		initialize();
	}


	/**
	 * No bytes are consumed; the method only reapplies defaults and returns 0.
	 */
	public final int read(byte[] data, int offset) {

		int start = offset;

		initialize();

		return offset - start;
	}


	/**
	 * Each value is truncated to a byte, so callers must keep the values within the ranges held in
	 * maxValues.
	 */
	public final void setParts(int day, int month, int year) {

		dateParts[0] = (byte)day;
		dateParts[1] = (byte)month;
		dateParts[2] = (byte)year;
	}


	/**
	 * An index outside 0..2 falls into the catch and yields 0 instead of throwing.
	 */
	public final byte getPart(byte part) {

		try {

			return dateParts[part];

		} catch (Exception e) {

			return 0x00;
		}
	}


	public final int write(byte[] data, int offset) {

		int start = offset;

		data[offset++] = (byte)(type & 0x0F);

		data[offset++] = dateParts[0];
		data[offset++] = dateParts[1];
		data[offset++] = dateParts[2];

		return offset - start;
	}


	public final void update() {

		try {

			if (focused) {

				if (owner.upPressed) {

					owner.upPressed = false;

					// For example, day 31 goes up to 32, which exceeds 31 and wraps to 0; going
					// down from 0 gives -1, which wraps to 31.
					dateParts[selectedPart]++;

					if (dateParts[selectedPart] > maxValues[selectedPart])
						dateParts[selectedPart] = 0x00;
				}

				if (owner.downPressed) {

					owner.downPressed = false;

					dateParts[selectedPart]--;

					if (dateParts[selectedPart] < 0x00)
						dateParts[selectedPart] = maxValues[selectedPart];
				}

				if (owner.leftPressed) {

					owner.leftPressed = false;

					// Moving left from the day part wraps to the year part (2), and moving right
					// from the year wraps back to the day.
					selectedPart--;

					if (selectedPart < 0x00)
						selectedPart = 0x02;
				}

				if (owner.rightPressed) {

					owner.rightPressed = false;

					selectedPart++;

					if (selectedPart >= 0x03)
						selectedPart = 0x00;
				}

				// OK and cancel both just leave edit mode, because every change is already stored
				// in dateParts.
				if (owner.okPressed || owner.cancelPressed) {

					owner.cancelPressed = owner.okPressed = false;

					focused = false;
				}

			}

		} catch (Exception e) {

			("=>\t CDate.run: " + e).toString();
		}
	}


	public final void activate() {

		if (selectable)
			focused = true;
	}


	public final void paint(Graphics g, int x, int y, int flags) {

		// Painting is bracketed by the owner's beginPaint and endPaint.
		MainScreen.beginPaint(g);

		try {

			int drawnWidth = 0;

			int startX = x;
			int startY = y;

			int offset = 0;

			int imgHeight = owner.images[34].getHeight();

			if (label != null) {

				TextUtil.drawText(label, x, y, 0);

				startY += TextUtil.lineHeight();
			}

			owner.drawItem(g, selected, slot, startX, startY,
							width, height, flags);

			if (focused) {

				// The pointer's x position is built up part by part: startX + 3, then the width of
				// each earlier part plus a dot. For the month part that is startX + 3 + width(day)
				// + width("."), centred over the month's width.
				offset = 0x00;

				if (selectedPart == 0x00 || selectedPart == 0x01 || selectedPart == 0x02) {

					offset += startX + 3;

					drawnWidth = TextUtil.textWidth("" + (dateParts[0] < 0x0A ? ("0" + dateParts[0]) : ("" + dateParts[0])));
				}

				if (selectedPart == 0x01 || selectedPart == 0x02) {

					offset += drawnWidth + TextUtil.textWidth(".");

					drawnWidth = TextUtil.textWidth("" + (dateParts[1] < 0x0A ? ("0" + dateParts[1]) : ("" + dateParts[1])));
				}

				if (selectedPart == 0x02) {

					offset += drawnWidth + TextUtil.textWidth(".");

					drawnWidth = TextUtil.textWidth("" + (dateParts[2] < 0x0A ? ("0" + dateParts[2]) : ("" + dateParts[2])));
				}

                owner.drawPointer(g, offset + drawnWidth / 0x02, startY + 0x01, imgHeight, 1);
			}

			// Each part below 10 gets a leading zero, so 5, 3, 7 prints as "05.03.07", vertically
			// centred on half the height of image 34.
			TextUtil.drawText("" + (dateParts[0] < 0x0A ? ("0" + dateParts[0]) : ("" + dateParts[0]))
									+ "." +
									(dateParts[1] < 0x0A ? ("0" + dateParts[1]) : ("" + dateParts[1]))
									+ "." +
									(dateParts[2] < 0x0A ? ("0" + dateParts[2]) : ("" + dateParts[2]))
							  , x + 0x03, startY + (owner.images[34].getHeight() / 0x02), Graphics.VCENTER);

		} catch (Exception e) {

			("=>\t CFormItem.paint, type = " + type + " : " + e).toString();
		}

		MainScreen.endPaint(g);
	}

}
