package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The program's canvas. Keys become flags that the items clear when they take them; each pass runs
 * the wait indicator, else the message box, else the form screen, then repaints.
 */
public final class MainScreen extends Canvas implements Runnable {

	public static String[] strings;

	private static MIDlet midlet;

	public Image[] images;

	public boolean upPressed;
	public boolean downPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	public boolean okPressed;
	public boolean cancelPressed;
	public boolean timeoutPending;

	private int state;
	private String status;

	/**
	 * The form server's URL, the JAD's Form-URL; loading is true while a form is on its way.
	 */
	String url;
	private boolean loading;

	FormScreen screen;
	MessageBox messageBox;
	WaitIndicator waiter;


	public MainScreen(MIDlet midlet) {

		MainScreen.midlet = midlet;

		// strings.txt holds one entry a line: line N is strings[N].
		Vector lines = new Vector();

		// Only '\n' ends an entry: a '\r' stays in it, and text after the last '\n' is dropped. A
		// missing file leaves strings empty.
		try {

			InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/strings.txt"), "UTF-8");

			StringBuffer line = new StringBuffer();

			int c;

			while ((c = in.read()) != -1) {

				if (c == '\n') {

					lines.addElement(line.toString());

					line.setLength(0x00);

				} else {

					line.append((char)c);
				}
			}

			in.close();

		} catch (Exception e) {

			("=>\t MainScreen.strings: " + e).toString();
		}

		strings = new String[lines.size()];

		lines.copyInto(strings);

		// Images 0.png to 58.png; one that fails to load stays null.
		images = new Image[59];

		for (int i = 0x00; i < images.length; i++) {

			try {

				images[i] = Image.createImage("/images/" + i + ".png");

			} catch (Exception e) {

				("=>\t MainScreen.images, " + i + ": " + e).toString();
			}
		}

		state = -1;
		status = "";

		url = midlet.getAppProperty("Form-URL");

		screen = new FormScreen(this, 0, midlet.getAppProperty("MIDlet-Name"));
		messageBox = new MessageBox(this);
		waiter = new WaitIndicator(this);
	}


	public final void run() {

		while (true) {

			pass();

			try {

				Thread.sleep(50);

			} catch (InterruptedException e) {

				("=>\t MainScreen.run: " + e).toString();
			}
		}
	}


	/**
	 * One pass. A key that nothing took is dropped at its end.
	 */
	final synchronized void pass() {

		// Only one handler a pass takes the keys: a pending wait, else a visible message box, else
		// the form screen. keyPressed holds the same lock, so a key always lands between two
		// passes.
		if (waiter.hasPending())

			waiter.update();

		else if (messageBox.isVisible())

			messageBox.update();

		else

			screen.handleKeys();

		upPressed = downPressed = leftPressed = rightPressed = false;
		okPressed = cancelPressed = timeoutPending = false;

		repaint();
	}


	/**
	 * The left soft key (-6) drives timeoutPending, the right one (-7) cancelPressed.
	 */
	protected final synchronized void keyPressed(int keyCode) {

		// Soft keys are matched by code first; any other key counts only as one of the five game
		// actions.
		if (keyCode == -6) {

			timeoutPending = true;

		} else if (keyCode == -7) {

			cancelPressed = true;

		} else {

			switch (getGameAction(keyCode)) {

			case UP:

				upPressed = true;
				break;

			case DOWN:

				downPressed = true;
				break;

			case LEFT:

				leftPressed = true;
				break;

			case RIGHT:

				rightPressed = true;
				break;

			case FIRE:

				okPressed = true;
				break;
			}
		}
	}


	protected final void paint(Graphics g) {

		beginPaint(g);

		g.setColor(0x203040);
		g.fillRect(0, 0, getWidth(), getHeight());

		screen.paint(g);

		messageBox.paint(g);

		if (waiter.hasPending())
			waiter.paint(g);

		endPaint(g);
	}


	public final int getState() {

		return state;
	}


	/**
	 * 60 sends the form's answers. 61, a button whose URL was opened, and 200, the popups' default
	 * action, bring back the normal state.
	 */
	public final void setState(int state) {

		// With 60, send runs first and 60 is then stored, so the state reads 60 while the wait
		// shows. 61 and 200 are stored as -1.
		if (state == 60)
			send();
		else if (state == 61 || state == 200)
			state = -1;

		this.state = state;
	}


	public final void setState(int state, String status) {

		setState(state);

		this.status = status;
	}


	public final String getStatus() {

		return status;
	}


	/**
	 * Fetches the form while the form screen has none, one request at a time.
	 */
	public final void refresh() {

		if (loading)
			return;

		loading = true;

		fetch(null);
	}


	/**
	 * Posts the form's answers on a thread of its own. The wait indicator shows until the reply
	 * arrives with key 60.
	 */
	private void send() {

		// Room for the 2-byte count and up to 4 bytes an item; toByteArray returns how many it
		// wrote. The sample's 11 items get 46 bytes and use 21.
		byte[] data = new byte[0x02 + 0x04 * screen.form.items.size()];

		byte[] answers = new byte[screen.form.toByteArray(data, 0x00)];

		System.arraycopy(data, 0x00, answers, 0x00, answers.length);

		// Pending before the request starts, so receive finds the wait in place.
		waiter.addPending(60, -1);
		waiter.showMessage(strings[82], "", -1, "", -1);

		fetch(answers);
	}


	/**
	 * Runs receive on a thread of its own.
	 */
	private void fetch(final byte[] answers) {

		new Thread() {

			public void run() {

				receive(answers);
			}
		}.start();
	}


	/**
	 * Fetches a form, or posts the answers and fetches the reply form, then hands it to the form
	 * screen, the reply in a new one, or the error to the message box. A reply whose wait was
	 * cancelled is dropped.
	 */
	private void receive(byte[] answers) {

		FormContainer form = null;
		String error = null;

		try {

			form = readForm(request(answers));

		} catch (Exception e) {

			error = e.toString();
		}

		synchronized (this) {

			// A POST reply whose wait has already ended is dropped, error included; otherwise key
			// 60 ends the wait before the form or error is handed on.
			if (answers == null)
				loading = false;
			else if (!waiter.hasPending())
				return;
			else
				waiter.handleKey(60);

			// A GET form fills the current screen; a reply form gets a new screen with the same
			// title.
			if (form == null)
				messageBox.show(error);
			else if (answers == null)
				screen.form = form;
			else
				screen = new FormScreen(this, 0, screen.title, form);
		}
	}


	/**
	 * GET on the form server's URL, or POST of the answers when there are some.
	 */
	private byte[] request(byte[] answers) throws IOException {

		HttpConnection connection = (HttpConnection)Connector.open(url);

		try {

			if (answers != null) {

				connection.setRequestMethod(HttpConnection.POST);

				OutputStream out = connection.openOutputStream();

				out.write(answers);
				out.close();
			}

			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());

			InputStream in = connection.openInputStream();

			ByteArrayOutputStream data = new ByteArrayOutputStream();

			byte[] buffer = new byte[0x200];

			int length;

			while ((length = in.read(buffer)) > 0x00)
				data.write(buffer, 0x00, length);

			in.close();

			return data.toByteArray();

		} finally {

			connection.close();
		}
	}


	/**
	 * A form's bytes: a 2-byte count, then per item its type byte and what that item's read()
	 * takes.
	 */
	private FormContainer readForm(byte[] data) {

		FormContainer form = new FormContainer(this);

		int offset = 0x02;

		// The count is signed, so above 32767 it reads negative and no item is read. Type 1 has no
		// case: an unknown type byte leaves item null, and that exception, like one from running
		// past the data, reaches receive as the error shown.
		for (int i = readShort(data, 0x00); i > 0x00; i--) {

			FormItem item = null;

			switch (data[offset++]) {

			case 0:

				item = new TextItem(this);
				break;

			case 2:

				item = new ButtonItem(this, "", -1);
				break;

			case 3:

				item = new CheckBox(this);
				break;

			case 4:

				item = new DateField(this);
				break;

			case 5:

				item = new RadioGroup(this);
				break;

			case 6:

				item = new ListBox(this);
				break;

			case 7:

				item = new ImageItem(this, null);
				break;

			case 8:

				item = new SeparatorItem(this);
				break;

			case 9:

				item = new NumberField(this);
				break;
			}

			// read returns the bytes the item took, which brings offset to the next type byte.
			offset += item.read(data, offset);

			form.addItem(item);
		}

		return form;
	}


	public final void drawStatus(Graphics g, int y, String text) {

		g.setColor(0x000000);
		// The screen is taken as 176 by 208. At y 188 the bar is 20 pixels tall and the text
		// centre sits at 198.
		g.fillRect(0, y, 176, 208 - y);

		TextUtil.drawText(text, 88, y + (208 - y) / 0x02, Graphics.HCENTER | Graphics.VCENTER);
	}


	public final int getStatusY() {

		return 188;
	}


	/**
	 * The top of the content, below the title bar when there is one.
	 */
	public final int getTop(boolean title) {

		return (title ? 0x14 : 0x00);
	}


	/**
	 * The title and status bars around a screen that has no form.
	 */
	public final void paintContent(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, 176, getTop(true));

		TextUtil.drawText(screen.title, 88, getTop(true) / 0x02, Graphics.HCENTER | Graphics.VCENTER);

		drawStatus(g, getStatusY(), status);
	}


	public final void drawItem(Graphics g, boolean selected, int slot, int x, int y, int w, int h, int flags) {

		g.setColor(0x000000);
		g.fillRect(x, y, w, h);

		drawBox(g, (selected ? 0xFF8800 : 0x808080), x, y, w, h);
	}


	/**
	 * A triangle of the given size at the bottom of a field of height h, pointing up at x.
	 */
	public final void drawPointer(Graphics g, int x, int y, int h, int size) {

		g.setColor(0xFF8800);
		// Size 1: apex at y + h - 5, base from x - 3 to x + 3 at y + h - 2.
		g.fillTriangle(x, y + h - 0x02 - 0x03 * size, x - 0x03 * size, y + h - 0x02, x + 0x03 * size, y + h - 0x02);
	}


	/**
	 * A popup's frame; with a percentage, image 40 marks the scroll position at its right side.
	 */
	public final void drawScrollBox(Graphics g, int x, int y, int w, int h, int percent) {

		g.setColor(0x000000);
		g.fillRect(x, y, w, h);

		// drawRect covers w + 1 by h + 1 pixels; one less keeps the frame inside the fill.
		drawBox(g, 0xFFFFFF, x, y, w - 0x01, h - 0x01);

		// -1 draws no marker. With h 100, a 10-pixel image and 50 percent, the marker's top is at
		// y + 45.
		if (percent != -1)
			g.drawImage(images[40], x + w - images[40].getWidth() - 0x02,
						y + 0x02 + percent * (h - 0x04 - images[40].getHeight()) / 100, 0);
	}


	/**
	 * The soft keys' labels in the bar at the bottom, the left one first.
	 */
	public final void drawButtons(Graphics g, String left, String right) {

		drawStatus(g, getStatusY(), null);

		TextUtil.drawText(left, 0x02, (208 + getStatusY()) / 0x02, Graphics.VCENTER);
		TextUtil.drawText(right, 174, (208 + getStatusY()) / 0x02, Graphics.RIGHT | Graphics.VCENTER);
	}


	public final void drawSeparator(Graphics g, int x, int y, int w, int flags) {

		g.setColor(0x808080);
		g.fillRect(x, y + 0x01, w, 0x02);
	}


	/**
	 * m:ss, or h:mm:ss with hours.
	 */
	public final String formatTime(long ms, boolean hours) {

		long seconds = ms / 1000;

		// 3,725,000 ms gives 1:02:05 with hours and 62:05 without.
		String text = (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);

		if (!hours)
			return (seconds / 60) + text;

		return (seconds / 3600) + (seconds / 60 % 60 < 10 ? ":0" : ":") + (seconds / 60 % 60) + text;
	}


	public static void drawBox(Graphics g, int rgb, int x, int y, int w, int h) {

		g.setColor(rgb);
		g.drawRect(x, y, w, h);
	}


	/**
	 * Stretches an image to width w: its left and right parts are drawn once, its middle part of
	 * the given width repeats between them.
	 */
	public static void drawPanel(Graphics g, Image image, int x, int y, int w, int h, int left, int middle, int right, int transform) {

		// middle must be above 0, or the loop never ends.
		int height = (h < image.getHeight() ? h : image.getHeight());

		g.drawRegion(image, 0, 0, left, height, transform, x, y, 0);

		// The last piece is cut to fit: w 100, left and right 10, middle 30 give pieces 30, 30 and
		// 20 wide.
		for (int cx = x + left; cx < x + w - right; cx += middle)
			g.drawRegion(image, left, 0, (cx + middle > x + w - right ? x + w - right - cx : middle), height, transform, cx, y, 0);

		g.drawRegion(image, image.getWidth() - right, 0, right, height, transform, x + w - right, y, 0);
	}


	/**
	 * Makes g the Graphics that TextUtil draws on.
	 */
	public static void beginPaint(Graphics g) {

		TextUtil.graphics = g;
	}


	/**
	 * Lifts any clip back to the whole screen.
	 */
	public static void endPaint(Graphics g) {

		// setClip takes translated coordinates, so subtracting the translation covers the whole
		// screen.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), 176, 208);
	}


	public static short readShort(byte[] data, int offset) {

		// Big-endian and signed: 0xFF, 0xFF gives -1.
		return (short)(((data[offset] & 0xFF) << 8) | (data[offset + 0x01] & 0xFF));
	}


	public static String readString(byte[] data, int offset, int length) {

		try {

			return new String(data, offset, length, "UTF-8");

		} catch (Exception e) {

			("=>\t MainScreen.readString: " + e).toString();

			return "";
		}
	}


	public static void writeShort(byte[] data, int offset, int value) {

		data[offset] = (byte)(value >> 8);
		data[offset + 0x01] = (byte)value;
	}


	public static int max(int a, int b) {

		return (a > b ? a : b);
	}


	public static void openUrl(String url) {

		try {

			midlet.platformRequest(url);

		} catch (Exception e) {

			("=>\t MainScreen.openUrl: " + e).toString();
		}
	}

}
