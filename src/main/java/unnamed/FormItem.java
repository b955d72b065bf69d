/*
 * The base class for form items. It holds the layout fields that containers read (width, height,
 * labelHeight) and the selectable, focused and selected flags that containers set, and it defines
 * the read, write, update, activate and paint contract. Subclasses overwrite the -1 type and sizes
 * in their own initialization. scroll lets an item whose content is taller than its height consume
 * up and down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class FormItem {

	private final MainScreen owner;

	public int type;
	public String label;
	public int slot;

	public int width;
	public int height;

	public int contentHeight;
	public int labelHeight;

	public int scrollOffset;
	public int scrollStep;

	public boolean selectable;
	public boolean focused;
	public boolean selected;


	public FormItem(MainScreen owner) {

		this.owner = owner;

		type = -1;
		slot = 0x00;

		width = -1;
		height = -1;
		contentHeight = 0;
		labelHeight = 0;

		scrollOffset = 0;
		scrollStep = 5;

		selectable = false;
		focused = false;
		selected = false;
	}


	public abstract int read(byte[] data, int offset);


	public abstract int write(byte[] data, int offset);


	public final int getRowHeight() {

		// Single-line types get one line height plus 20, and the multi-line labelled types 1, 5
		// and 10 get labelHeight plus 20; any other type gets 20.
		switch (type) {

		case 0:
		case 2:
		case 3:
		case 4:
		case 6:
		case 9:

			return TextUtil.lineHeight() + 20;

		case 1:
		case 5:
		case 10:

			return labelHeight + 20;
		}

		return 20;
	}


	public final void setLabel(String text) {

		label = text;

		measureLabel();
	}


	public abstract void update();


	public abstract void activate();


	public abstract void paint(Graphics g, int x, int y, int flags);


	public final int getTotalHeight() {

		// This sum is the vertical space the container reserves when stacking items.
		return height + labelHeight;
	}


	/**
	 * Moves scrollOffset by scrollStep within 0..contentHeight - height and returns true when it
	 * moves. The key flag is cleared only when a clamp is hit: with content 30, height 20, step 5
	 * and offset 8, down gives 13, 30 - 13 < 20 clamps it to 10, and downPressed is cleared.
	 */
	public boolean scroll()  {

		if (owner.downPressed) {

			if (contentHeight - scrollOffset <= height)
				return false;

			scrollOffset += scrollStep;

			if (contentHeight - scrollOffset < height) {

				scrollOffset = contentHeight - height;

				owner.downPressed = false;
			}

			return true;

		} else if (owner.upPressed) {

			if (scrollOffset <= 0x00)
				return false;

			scrollOffset -= scrollStep;

			if (scrollOffset < 0x00) {

				scrollOffset = 0x00;

				owner.upPressed = false;
			}

			return true;
		}

		return false;
	}


	public final void enable() {

		selectable = true;
	}


	public final void disable() {

		selectable = false;
	}


	/**
	 * Returns false for a null or empty label and leaves labelHeight unchanged; a width that is
	 * not positive is first forced to 88.
	 */
	public final boolean measureLabel() {

		if (label == null || label.compareTo("") == 0)
			return false;

		if (width <= 0)
			width = 88;

		labelHeight = TextUtil.wrappedHeight(label, width, 0);

		return true;
	}

}
