/*
 * A form item that shows a wrapped label above an image, or above a placeholder frame when there
 * is no image. Its size follows the image when one is supplied or decoded; otherwise it defaults
 * to 30 by 30. read decodes the image from length-prefixed bytes with Image.createImage, and write
 * emits only the type byte. update and activate do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FormItem {

	private Image image;

	private final MainScreen owner;

	private void initialize() {

		if (width < 0)
			width = 30;

		if (height < 0)
			height = 30;

		measureLabel();

		type = 7;

		selectable = true;
	}


	public ImageItem(MainScreen owner, String text) {

		super(owner);

		this.owner = owner;

		image = null;

		this.label = text;

		initialize();
	}


	public ImageItem(MainScreen owner, String text, Image image) {

		super(owner);

		this.owner = owner;

		this.image = null;

		this.label = text;
		this.image = image;

		// The image's dimensions are set before initialize, so they replace the 30 by 30 defaults.
		if (image != null) {

			width = image.getWidth();
			height = image.getHeight();
		}

		initialize();
	}


	public final int read(byte[] data, int offset) {

		int start = offset;

		short size = MainScreen.readShort(data, offset); offset += 0x02;

		// The offset moves past the image bytes even when decoding fails, so the next record is
		// still read from the right place; the size then stays at its defaults or earlier values.
		try {

			image = Image.createImage(data, offset, size);

			offset += size;

			width = image.getWidth();
			height = image.getHeight();

		} catch (Exception e) {

			offset += size;

			("=>\t : " + e).toString();
		}

		initialize();

		return offset - start;
	}


	public final int write(byte[] data, int offset) {

		data[offset] = (byte)(type & 0x0F);

		return 0x01;
	}


	public final void update() {
	}


	public final void activate() {
	}


	public final void paint(Graphics g, int x, int y, int flags)  {

		try {

			int startX = x;
			int startY = y;

			// The anchor flags convert x and y to a top-left corner; HCENTER at x 88 with width 30
			// gives 73.
			if ((flags & Graphics.RIGHT) != 0) {

				startX -= width;

			} else if ((flags & Graphics.HCENTER) != 0) {

				startX -= width / 0x02;
			}

			if ((flags & Graphics.BOTTOM) != 0) {

				startY -= height;

			} else if ((flags & Graphics.VCENTER) != 0) {

				startY -= height / 0x02;
			}

			TextUtil.drawWrapped(label, startX, startY, width, labelHeight, 0, flags);

			// The image or placeholder sits directly under the label's measured height.
			int imageY = startY + labelHeight;

			if (image != null) {

				g.drawImage(image, startX, imageY, 0);

			} else {

				// Placeholder frame when there is no image.
				MainScreen.drawBox(g, 0xFFDD88, startX, imageY, width - 0x01, height - 0x01);
			}

			// Selection is shown as a white frame over the image area.
			if (selected)

				MainScreen.drawBox(g, 0xFFFFFF, startX, imageY, width - 0x01,
								   height - 0x01);

		} catch (Exception e) {

			("=>\t CImage.paint, type = " + type + " : " + e).toString();
		}
	}


	/**
	 * A null image keeps the current size.
	 */
	public final void setImage(Image image) {

		this.image = image;

		if (image != null) {

			width = image.getWidth();
			height = image.getHeight();
		}
	}

}
