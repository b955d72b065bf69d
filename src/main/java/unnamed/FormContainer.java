/*
 * A scrolling vertical form that keeps four parallel vectors, so each item, its x, its y and its
 * anchor flags share one index; they must always be added to and cleared together. handleKeys runs
 * once per frame. It scrolls the view, lets the selected item consume keys through scroll(), and
 * moves the selection to the next selectable item. It then refreshes each item's selected flag,
 * runs each item's update, sets the status text and activates the item on OK or cancel. paint
 * shifts the drawing origin by the form origin and scroll offset, draws the visible items, draws
 * the focused item last, and then draws the status line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FormContainer {

	private final MainScreen owner;

	public Vector items;
	public Vector xPositions;
	public Vector yPositions;
	public Vector flags;

	/**
	 * selectedIndex is -1 until a selectable item is added. focusedIndex is the index of the last
	 * item found focused during handleKeys, or -1.
	 */
	public int selectedIndex;
	public int focusedIndex;

	private int spacing;
	/**
	 * A pixel amount subtracted from every item's y while painting and hit-testing.
	 */
	private int scrollOffset;
	private int indent;

	private int originX;
	private int originY;

	private int width;
	private int height;

	public String statusText;


	public FormContainer(MainScreen owner) {

		this.owner = owner;

		items = new Vector();
		xPositions = new Vector();
		yPositions = new Vector();
		flags = new Vector();

		selectedIndex = -1;
		focusedIndex = -1;

		spacing = 0x04;
		scrollOffset = 0x00;
		indent = 0x03;

		originX = 0;
		originY = 0;

		width = 176;
		height = 188;

		statusText = "";
	}


	public FormContainer(MainScreen owner, int originX, int originY, int width, int height, int horizontalIndent) {

		this.owner = owner;

		items = new Vector();
		xPositions = new Vector();
		yPositions = new Vector();
		flags = new Vector();

		selectedIndex = -1;
		focusedIndex = -1;

		spacing = 0x04;
		scrollOffset = 0x00;
		indent = horizontalIndent;

		this.originX = 0;
		this.originY = 0;

		this.width = 176;
		this.height = 188;

		statusText = "";

		this.originX = originX;
		this.originY = originY;

		this.width = width;
		this.height = height;
	}


	/**
	 * Auto layout places each item at the previous y plus the previous total height plus spacing;
	 * a first item at 4 with total height 20 puts the second at 4 + 20 + 4 = 28.
	 */
	public final void addItem(FormItem item) {

		// The first selectable item added sets the selection to index 0.
		if (selectedIndex == -1 && item.selectable)
			selectedIndex = 0;

		if (items.size() == 0) {

			xPositions.addElement(new Integer(indent));
			yPositions.addElement(new Integer(spacing));
			flags.addElement(new Integer(0));

		} else {

			xPositions.addElement(new Integer(indent));
			yPositions.addElement(new Integer(((Integer)yPositions.lastElement()).intValue() +
											  ((FormItem)items.lastElement()).getTotalHeight() + spacing));

			flags.addElement(new Integer(0));
		}

		items.addElement(item);
	}


	/**
	 * A negative x falls back to the indent, and a negative y stacks the item under the previous
	 * one; the y actually used is returned.
	 */
	public final int addItem(FormItem item, int x, int y, int flag) {

		if (selectedIndex == -1 && item.selectable)
			selectedIndex = 0;

		if (x >= 0)
			xPositions.addElement(new Integer(x));
		else
			xPositions.addElement(new Integer(indent));

		if (y >= 0) {

			yPositions.addElement(new Integer(y));

		} else {

			if (items.size() == 0) {

				yPositions.addElement(new Integer(spacing));

				y = spacing;
			
			} else {

				yPositions.addElement(new Integer(((Integer)yPositions.lastElement()).intValue() +
												  ((FormItem)items.lastElement()).getTotalHeight() + spacing));

				y = ((Integer)yPositions.lastElement()).intValue();
			}
		}

		flags.addElement(new Integer(flag));

		items.addElement(item);

		return y;
	}


	public final void handleKeys() {

		if (selectedIndex != -1) {

			// Down scrolls 20 pixels and consumes the key when the selected item's bottom goes
			// past height - 4; with height 188, y 170 and total height 20, 190 > 184 triggers the
			// scroll.
			if (owner.downPressed &&
					((Integer)yPositions.elementAt(selectedIndex)).intValue() +
						((FormItem)items.elementAt(selectedIndex)).getTotalHeight() - scrollOffset
							> height - (2 * 2)) {

				scrollOffset += 20;

				owner.downPressed = false;
			}

			// Up scrolls back 20 pixels, with a floor of 0, when the selected item's top is at or
			// above the view's top.
			if (owner.upPressed &&
					((Integer)yPositions.elementAt(selectedIndex)).intValue() - scrollOffset <= 0) {

				scrollOffset -= 20;

				if (scrollOffset < 0)
					scrollOffset = 0;

				owner.upPressed = false;
			}

			// The selected item may consume up or down for its own internal scrolling; while it
			// does, the selection does not move.
			boolean handled = ((FormItem)items.elementAt(selectedIndex)).scroll();

			// The selection only moves while no item is focused, because a focused item uses the
			// arrow keys itself.
			if (focusedIndex == -1) {

				if (owner.downPressed && !handled) {

					owner.downPressed = false;

					// Non-selectable items are skipped; if none follow, the loop stops at the last
					// item.
					while (selectedIndex < items.size() - 0x01) {

						selectedIndex++;

						if (((FormItem)items.elementAt(selectedIndex)).selectable)
							break;
					}

					// When the newly selected row would extend below the view, the scroll is set
					// so the bottom of that row lines up with the bottom of the view.
					if (((Integer)yPositions.elementAt(selectedIndex)).intValue() - scrollOffset
							> height - ((FormItem)items.elementAt(selectedIndex)).getRowHeight())

						scrollOffset = ((Integer)yPositions.elementAt(selectedIndex)).intValue()
										+ ((FormItem)items.elementAt(selectedIndex)).getRowHeight() - height;
				}

				if (owner.upPressed && !handled) {

					owner.upPressed = false;

					while (selectedIndex > 0x00) {

						selectedIndex--;

						if (((FormItem)items.elementAt(selectedIndex)).selectable)
							break;
					}

					// Moving up scrolls back 20 pixels only while the offset is above 20.
					if (scrollOffset > 0x14)
						scrollOffset -= 0x14;
				}
			}
		}

		// focusedIndex is rebuilt on every call, and the last focused item wins. Each item's
		// selected flag is set before its update runs.
		focusedIndex = -1;

		for (int i = 0; i < items.size(); i++) {

			if (((FormItem)items.elementAt(i)).focused)
				focusedIndex = i;

			((FormItem)items.elementAt(i)).selected = (i == selectedIndex);

			((FormItem)items.elementAt(i)).update();
		}

		if (selectedIndex != -1) {

			// Status text and activation are handled only while the owner's state is -1.
			if (owner.getState() == -1) {

				if (!((FormItem)items.elementAt(selectedIndex)).selectable) {

					statusText = "";

				} else {

					switch (((FormItem)items.elementAt(selectedIndex)).type) {

					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 9:

						// Types 1, 3, 4, 5, 6 and 9 show strings[30] and type 2 shows strings[29];
						// other types keep the previous status.
						statusText = MainScreen.strings[30];
						break;

					case 2:

						statusText = MainScreen.strings[29];

						break;
					}

					if (owner.cancelPressed || owner.okPressed) {

						// The keys are cleared before activate so that the item's own update in
						// the next frame does not see the same press and drop focus at once.
						owner.cancelPressed = owner.okPressed = false;

						((FormItem)items.elementAt(selectedIndex)).activate();
					}
				}
			}

		} else {

			// With no selectable item, the owner supplies the status text.
			statusText = owner.getStatus();
		}

	}


	public final void paint(Graphics g) {

		g.translate(originX, originY - scrollOffset);

		for (int i = 0; i < items.size(); i++) {

			// Items are culled to those whose vertical span overlaps 0..height after scrolling;
			// the focused item is excluded here and drawn afterwards.
			if (focusedIndex != i &&
					(((Integer)yPositions.elementAt(i)).intValue() - scrollOffset < height &&
					 ((Integer)yPositions.elementAt(i)).intValue()
						 + ((FormItem)items.elementAt(i)).getTotalHeight() - scrollOffset > 0))
			
				((FormItem)items.elementAt(i)).paint(g,
													 ((Integer)xPositions.elementAt(i)).intValue(),
													 ((Integer)yPositions.elementAt(i)).intValue(),
													 ((Integer)flags.elementAt(i)).intValue());

					
		}

		// The focused item is drawn last so that overflowing content, such as an open list's rows,
		// appears above the items below it.
		if (focusedIndex >= 0 && focusedIndex < items.size())

			((FormItem)items.elementAt(focusedIndex)).paint(g,
															((Integer)xPositions.elementAt(focusedIndex)).intValue(),
															((Integer)yPositions.elementAt(focusedIndex)).intValue(),
															((Integer)flags.elementAt(focusedIndex)).intValue());

		// The translation is undone so the status line is drawn in screen coordinates.
		g.translate(-originX, -originY + scrollOffset);

		owner.drawStatus(g, owner.getStatusY(), statusText);
	}


	public final void clear() {

		items.removeAllElements();
		xPositions.removeAllElements();
		yPositions.removeAllElements();
		flags.removeAllElements();

		selectedIndex = -1;
		focusedIndex = -1;

		// After a clear, auto-placed items use 2-pixel spacing and a 2-pixel indent rather than
		// the constructor's 4 and 3.
		spacing = 0x02;
		scrollOffset = 0x00;
		indent = 0x02;
	}


	/**
	 * The output is a 2-byte item count followed by each item's record; if an exception occurs,
	 * the bytes written so far are still counted.
	 */
	public final int toByteArray(byte[] data, int offset) {

		int start = offset;

		int i = -1;

		try {

			MainScreen.writeShort(data, offset, items.size());

			offset += 0x02;

			for (i = 0x00; i < items.size(); i++) {

				offset += ((FormItem)items.elementAt(i)).write(data, offset);
			}

		} catch (Exception e) {

			("=>\t CForm.toByteArray, " + i + ": " + e).toString();
		}

		return offset - start;
	}


	public final void setSelectedIndex(int index) {

		try {

			// An index outside the current items is ignored.
			if (index >= 0 && index < items.size())
				selectedIndex = index;

		} catch (Exception e) {

			("=>\t setSelected(CItem): " + e).toString();
		}
	}


	public final void selectItem(FormItem item) {

		try {

			// An item that is not in this form leaves the selection unchanged.
			if (items.indexOf(item) >= 0x00)
				selectedIndex = items.indexOf(item);

		} catch (Exception e) {

			("=>\t setSelected(CItem): " + e).toString();
		}
	}


	public static int setOriginY(FormContainer form, int y) {

		return (form.originY = y);
	}


	public static int getHeight(FormContainer form) {

		return form.height;
	}

}
