/*
 * A busy indicator that animates a spinner while key mappings are pending, optionally with a
 * MessageBox and the elapsed time. addPending records a key-to-state mapping and restarts the
 * clock. handleKey moves the owner to the mapped state, or just resets for keys 20 and 10. update
 * runs per frame; after 10000 ms it offers a strings[121] action that leads to timeoutAction, and
 * it returns false once nothing is pending. reset clears everything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaitIndicator {

	private final MainScreen owner;

	private long startTime;
	private long timeout;

	private int pendingAction;

	private MessageBox messageBox;

	/**
	 * Parallel vectors: keys[i] maps to the owner state in values[i].
	 */
	private Vector keys;
	private Vector values;

	private int[] frames;
	private int frameIndex;

	private int timeoutAction;


	public WaitIndicator(MainScreen owner) {

		this.owner = owner;

		startTime = 0x00;
		timeout = 0x00;

		pendingAction = -1;

		messageBox = null;

		keys = new Vector();
		values = new Vector();

		// Twenty frames cycle through images 54 to 58, each held for four frames.
		frames = new int[] { 54, 54, 54, 54,
							 55, 55, 55, 55,
							 56, 56, 56, 56,
							 57, 57, 57, 57,
							 58, 58, 58, 58 };
		frameIndex = 0x00;

		timeoutAction = 200;
	}


	public final void addPending(int key, int value) {

		startTime = System.currentTimeMillis();

		keys.addElement(new Integer(key));
		values.addElement(new Integer(value));

		frameIndex = 0x00;
	}


	public final void showMessage(String text, String leftLabel, int actionOnLeft,
								  String rightLabel, int actionOnRight) {

		messageBox = new MessageBox(owner);

		messageBox.show(text, leftLabel, actionOnLeft, rightLabel, actionOnRight);
	}


	public final boolean hasPending() {

		if (keys.size() > 0x00)
			return true;

		return false;
	}


	public final boolean update() {

		long now = System.currentTimeMillis();

		// When a nonzero timeout elapses, everything is reset and the owner moves to
		// pendingAction.
		if (timeout != 0x00 && now - startTime > timeout) {

			reset();

			owner.setState(pendingAction);

			return false;
		}

		if (messageBox != null) {

			// Once the box closes through its own action, the indicator resets and stops.
			if (!messageBox.update()) {

				reset();

				return false;
			}

			// A box with no actions gets a left action to timeoutAction after 10000 ms, so the
			// wait can be abandoned.
			if (messageBox.actionOnLeft == -1 && messageBox.actionOnRight == -1) {

				if (startTime != 0x00 && now - startTime > 10000) {

					messageBox.actionOnLeft = timeoutAction;
					messageBox.leftLabel = MainScreen.strings[121];
				}
			}

		} else {

			// Without a box, the owner's timeoutPending flag after 10000 ms moves to timeoutAction
			// and resets.
			if (startTime != 0x00 && now - startTime > 10000 && owner.timeoutPending) {

				owner.timeoutPending = false;

				owner.setState(timeoutAction);

				reset();
			}
		}

		// true keeps the indicator running and advances the spinner one frame; false means there
		// is nothing left to wait for.
		if (keys.size() == 0x00)
			return false;

		advanceFrame();

		return true;
	}


	public final void paint(Graphics g) {

		try {

			if (messageBox != null) {

				// The box is centred at 88 on half of 208 minus the spinner height, with the
				// elapsed time right-aligned at its top edge and the spinner just under it.
				messageBox.paint(g, 88, (208
							   - owner.images[54].getHeight()) / 0X02, Graphics.HCENTER | Graphics.VCENTER);

				TextUtil.drawText(owner.formatTime(System.currentTimeMillis() - startTime, false),
								   88 + (messageBox.width / 0x02) - 0x03,
									(208 - owner.images[54].getHeight())
									 / 0x02 - (messageBox.height / 0x02), Graphics.RIGHT);

				drawSpinner(g, 88, (208 - owner.images[54].getHeight()
								+ messageBox.height) / 0X02, Graphics.HCENTER | Graphics.TOP);

			} else {

				drawSpinner(g, 88, 104, Graphics.HCENTER | Graphics.VCENTER);

				if (startTime != 0x00 && System.currentTimeMillis() - startTime > 10000)

					owner.drawButtons(g, MainScreen.strings[121], "");
			}

		} catch (Exception e) {

			("=>\t Waiter.paint(): " + e).toString();
		}
	}


	public final void handleKey(int key) {

		int index;

		// indexOf matches Integer values, so any Integer equal to the key finds its mapping.
		if ((index = keys.indexOf(new Integer(key))) != -1) {

			owner.setState(((Integer)values.elementAt(index)).intValue());
		
		} else if (key != 20 && key != 10) {

			return;
		}

		reset();
	}


	public final void reset() {

		// When nothing is pending and there is no box, reset leaves every field as it is.
		if (hasPending() || messageBox != null) {

			keys.removeAllElements();
			values.removeAllElements();

			messageBox = null;

			startTime = 0x00;
			timeout = 0x00;

			pendingAction = -1;
		}
	}


	private void advanceFrame() {

		frameIndex++;

		if (frameIndex >= frames.length)
			frameIndex = 0x00;
	}


	/**
	 * Image 53 is drawn at the anchor; the anchor is then converted to its top-left corner so the
	 * current frame can be drawn on it with anchor 0.
	 */
	private void drawSpinner(Graphics g, int x, int y, int anchor) {

		Image bg = owner.images[53];

		g.drawImage(bg, x, y, anchor);

		if ((anchor & Graphics.HCENTER) != 0)

			x -= bg.getWidth() / 0x02;
		else if ((anchor & Graphics.RIGHT) != 0)

			x -= bg.getWidth();

		if ((anchor & Graphics.VCENTER) != 0)

			y -= bg.getHeight() / 0x02;
		else if ((anchor & Graphics.BOTTOM) != 0)

			y -= bg.getHeight();

		g.drawImage(owner.images[frames[frameIndex]], x, y, 0);
	}

}
