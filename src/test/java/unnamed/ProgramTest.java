/*
 * Runs the program under MicroEmulator's headless launcher and checks, through the program's own
 * classes, how a form is read, edited with keys, sent and answered. start() launches the
 * FormServer script from stubs/ on a free port, gives the program a JAD whose Form-URL points at a
 * port nothing listens on, and waits until both the MIDlet's display and the server's socket are
 * up. Each test then makes its own MainScreen with screen() or loaded() and calls pass() itself
 * instead of run()'s loop, so a key is set with keyPressed before the pass that takes it. The
 * static fields are set once and shared by every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the program as MicroEmulator's Headless mode does, in this JVM, with the program's JAD, and
 * the form server's stand-in from stubs/ with the sample form. Forms are then used on
 * MainScreens of the test's own, whose passes the test runs.
 */
public class ProgramTest {

	/**
	 * The MIDlet the launcher started; new MainScreens take it because their constructor reads the
	 * JAD properties through it.
	 */
	static MIDlet midlet;
	static Process server;
	static String serverUrl;

	// Where the sample form's answers stand in the bytes that FormContainer.toByteArray writes.
	static final int CHECK = 4, DATE = 7, RADIO = 11, LIST = 13, NUMBER = 15;


	/**
	 * The server's port is picked before the process starts so that serverUrl and the connection
	 * check below both know it.
	 */
	@BeforeClass
	public static void start() throws Exception {

		int port = freePort();

		serverUrl = "http://localhost:" + port + "/";

		// The child runs this JVM's own java launcher on the source file, so stubs/FormServer.java
		// needs no compile step; inheritIO sends its output to the test's console.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FormServer.java",
				"" + port, "stubs/sample-form.txt").inheritIO().start();

		// The program's JAD, its form server's URL pointed where nothing answers, so that it waits.
		String jad = new String(Files.readAllBytes(Paths.get("program.jad")), "UTF-8");

		// This second freePort call only finds a port free at that moment and releases it, so the
		// program's own MainScreen has no server to fetch from.
		Files.write(Paths.get("target/test.jad"),
				jad.replaceAll("Form-URL: .*", "Form-URL: http://localhost:" + freePort() + "/").getBytes("UTF-8"));

		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/test.jad", "unnamed.Program" });

		// The condition assigns midlet as a side effect, so midlet is set once it returns true.
		await(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null && Display.getDisplay(midlet).getCurrent() != null);

		// A socket connects only once the server's HttpServer is listening; try-with-resources
		// closes it at once.
		await(() -> {
			try (Socket socket = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}


	@AfterClass
	public static void stop() {

		// The server is a separate process, so it is ended here when the class's tests are done.
		server.destroy();
	}


	/**
	 * Port 0 asks the system for any free port; the socket closes on return, so the port is not
	 * held for the caller.
	 */
	static int freePort() throws Exception {

		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}


	/**
	 * Polls up to 300 times with 50 ms sleeps, about 15 seconds, and returns either way; callers
	 * assert afterwards when the outcome matters.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {

		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
	}


	/**
	 * The constructor reads Form-URL from the JAD, so url is overwritten afterwards; no run() loop
	 * drives this screen.
	 */
	static MainScreen screen(String url) {

		MainScreen screen = new MainScreen(midlet);

		screen.url = url;

		return screen;
	}


	/**
	 * A MainScreen whose passes have read the sample form from the stand-in.
	 */
	static MainScreen loaded() throws Exception {

		// The loop ends once receive has put the fetched form on screen.screen.form.
		MainScreen screen = screen(serverUrl);

		await(() -> {
			screen.pass();
			return screen.screen.form != null;
		});

		screen.pass();

		return screen;
	}


	/**
	 * A key as keyPressed gets it, then the pass that takes it and one more, as the running
	 * program has between two presses.
	 */
	static void press(MainScreen screen, int gameAction, int times) {

		// Two passes a press: the first takes the key and clears every flag at its end, the second
		// has no key, as run()'s loop would have between two presses.
		for (int i = 0; i < times; i++) {

			// getKeyCode turns the game action back into a key code so that keyPressed's
			// getGameAction branch sets the matching flag.
			screen.keyPressed(screen.getKeyCode(gameAction));

			screen.pass();
			screen.pass();
		}
	}


	static byte[] answers(FormContainer form) {

		// toByteArray returns how many bytes it wrote; 0x100 is room for the sample form, whose
		// answers take 21 bytes, while send() sizes its buffer as 2 + 4 × 11 = 46.
		byte[] data = new byte[0x100];

		int length = form.toByteArray(data, 0);

		byte[] answers = new byte[length];

		System.arraycopy(data, 0, answers, 0, length);

		return answers;
	}


	/**
	 * getDeclaredField looks only at the item's own class, so a field declared in a superclass is
	 * not found here.
	 */
	static Object field(Object item, String name) throws Exception {

		Field field = item.getClass().getDeclaredField(name);

		field.setAccessible(true);

		return field.get(item);
	}


	@Test
	public void startsOnMainScreenWaitingForTheForm() throws Exception {

		final MainScreen screen = (MainScreen)Display.getDisplay(midlet).getCurrent();

		// State 62 with status strings[82] is expected while the program's own screen waits on its
		// unreachable Form-URL.
		await(() -> screen.getState() == 62);

		assertEquals(62, screen.getState());
		assertEquals(MainScreen.strings[82], screen.getStatus());
	}


	@Test
	public void readsEveryItemTypeOfTheSampleForm() throws Exception {

		MainScreen screen = loaded();

		FormContainer form = screen.screen.form;

		// The separator at index 7 and the two buttons at 9 and 10 are the indices later tests
		// select.
		Class<?>[] types = { TextItem.class, CheckBox.class, TextItem.class, DateField.class, RadioGroup.class,
				ListBox.class, NumberField.class, SeparatorItem.class, ImageItem.class, ButtonItem.class, ButtonItem.class };

		assertEquals(types.length, form.items.size());

		for (int i = 0; i < types.length; i++)
			assertSame(types[i], form.items.elementAt(i).getClass());

		FormItem check = (FormItem)form.items.elementAt(1);
		NumberField number = (NumberField)form.items.elementAt(6);
		ImageItem image = (ImageItem)form.items.elementAt(8);
		ButtonItem send = (ButtonItem)form.items.elementAt(9);
		ButtonItem help = (ButtonItem)form.items.elementAt(10);

		assertEquals("Please fill in this form.", ((FormItem)form.items.elementAt(0)).label);
		assertEquals("Send me the newsletter", check.label);
		assertArrayEquals(new String[] { "Small", "Medium", "Large" }, (String[])field(form.items.elementAt(4), "options"));
		assertArrayEquals(new String[] { "Red", "Green", "Blue" }, (String[])field(form.items.elementAt(5), "items"));

		assertEquals("Quantity", number.label);
		assertEquals(20, number.value);
		assertEquals(5, field(number, "step"));
		assertEquals(0, field(number, "minValue"));
		assertEquals(50, field(number, "maxValue"));

		assertEquals(24, image.width);
		assertEquals("Send", send.label);
		assertEquals(60, send.action);
		assertEquals(61, help.action);
		assertEquals("http://localhost:8765/help", help.url);

		assertEquals(-1, screen.getState());
		// Traced: 0,11 is the item count; then each item's type byte and answer: text 0; check
		// 3,0; text 0; date 4,0,0,0; radio 5,-1; list 6,-1; number 9,0,20 (the short 20);
		// separator 8; image 7; buttons 2,2. This puts the check box at byte 4, the date at 7,
		// radio at 11, list at 13 and number at 15, the constants above.
		assertArrayEquals(new byte[] { 0, 11, 0, 3, 0, 0, 4, 0, 0, 0, 5, -1, 6, -1, 9, 0, 20, 8, 7, 2, 2 }, answers(form));
	}


	@Test
	public void selectionSkipsTheSeparatorDownAndUp() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		// From the number field at 6, DOWN lands on the image at 8 and UP back on 6, passing over
		// the separator at 7 both ways.
		form.setSelectedIndex(6);

		press(screen, Canvas.DOWN, 1);
		assertEquals(8, form.selectedIndex);

		press(screen, Canvas.UP, 1);
		assertEquals(6, form.selectedIndex);
	}


	@Test
	public void fireTicksAndUnticksTheCheckBox() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(1);

		press(screen, Canvas.FIRE, 1);
		assertEquals(1, answers(form)[CHECK]);

		press(screen, Canvas.FIRE, 1);
		assertEquals(0, answers(form)[CHECK]);
	}


	@Test
	public void datePartsWrapAroundTheirBounds() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(3);

		press(screen, Canvas.FIRE, 1);
		press(screen, Canvas.DOWN, 1);
		press(screen, Canvas.LEFT, 1);
		press(screen, Canvas.DOWN, 1);
		press(screen, Canvas.UP, 1);
		press(screen, Canvas.UP, 1);
		press(screen, Canvas.FIRE, 1);

		byte[] answers = answers(form);

		// From 0, 0, 0 the presses are expected to leave 31, 0, 1, and the final FIRE to take
		// focus off the field.
		assertArrayEquals(new byte[] { 31, 0, 1 }, new byte[] { answers[DATE], answers[DATE + 1], answers[DATE + 2] });
		assertFalse(((FormItem)form.items.elementAt(3)).focused);
	}


	@Test
	public void numberFieldStepsUpToItsBound() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(6);

		press(screen, Canvas.FIRE, 1);
		// Starting at 20 with step 5, six UP presses reach the maximum 50 (25, 30, 35, 40, 45,
		// 50); the seventh must leave it there.
		press(screen, Canvas.UP, 7);
		press(screen, Canvas.FIRE, 1);

		assertEquals(50, MainScreen.readShort(answers(form), NUMBER));
	}


	@Test
	public void radioGroupPicksAnOption() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(4);

		press(screen, Canvas.FIRE, 1);
		press(screen, Canvas.DOWN, 2);
		press(screen, Canvas.FIRE, 1);

		assertEquals(1, answers(form)[RADIO]);
	}


	@Test
	public void listOpensAndPicksAnEntry() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(5);

		press(screen, Canvas.FIRE, 1);
		assertTrue(((FormItem)form.items.elementAt(5)).focused);

		press(screen, Canvas.UP, 2);
		press(screen, Canvas.FIRE, 1);

		assertEquals(1, answers(form)[LIST]);
		assertFalse(((FormItem)form.items.elementAt(5)).focused);
	}


	@Test
	public void failedFetchShowsTheErrorUntilOkThenTriesAgain() throws Exception {

		// A port nothing listens on makes request throw, and receive shows the exception text,
		// expected to contain "Connect", in the message box.
		MainScreen screen = screen("http://localhost:" + freePort() + "/");

		await(() -> {
			screen.pass();
			return screen.messageBox.isVisible();
		});

		assertTrue(screen.messageBox.text.indexOf("Connect") != -1);
		assertEquals(62, screen.getState());

		// OK closes the box; with no form on the screen, later passes fetch again and the same
		// failure opens the box once more.
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		screen.pass();

		assertFalse(screen.messageBox.isVisible());
		assertEquals(-1, screen.getState());

		await(() -> {
			screen.pass();
			return screen.messageBox.isVisible();
		});

		assertTrue(screen.messageBox.isVisible());
		assertSame(null, screen.screen.form);
	}


	@Test
	public void longMessageScrollsDownAndUp() throws Exception {

		MainScreen screen = screen(serverUrl);

		StringBuffer text = new StringBuffer();

		// Sixty words are more than the box shows at once, so it can scroll; each DOWN moves
		// scrollOffset by minus one line height, each UP back by one.
		for (int i = 0; i < 60; i++)
			text.append("word ").append(i).append(' ');

		screen.messageBox.show(text.toString());

		press(screen, Canvas.DOWN, 2);
		assertEquals(-2 * TextUtil.lineHeight(), screen.messageBox.scrollOffset);

		press(screen, Canvas.UP, 1);
		assertEquals(-TextUtil.lineHeight(), screen.messageBox.scrollOffset);
	}



	/**
	 * Selects the form's Send button and presses FIRE: the pass that takes it starts the send.
	 */
	static void send(MainScreen screen) {

		// Index 9 is the Send button, action 60: setState(60) calls send(), which adds key 60 to
		// the waiter's pending keys.
		screen.screen.form.setSelectedIndex(9);

		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		screen.pass();

		assertTrue(screen.waiter.hasPending());
		assertEquals(60, screen.getState());
	}


	@Test
	public void sendingTheFormBringsTheReplyFormWithTheAnswers() throws Exception {

		MainScreen screen = loaded();

		// Ticking the check box first makes the reply's second line read "checked".
		screen.screen.form.setSelectedIndex(1);
		press(screen, Canvas.FIRE, 1);

		send(screen);

		await(() -> {
			screen.pass();
			return !screen.waiter.hasPending();
		});

		FormContainer reply = screen.screen.form;

		String[] labels = new String[reply.items.size()];

		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextItem)reply.items.elementAt(i)).label;

		// FormServer answers a POST with one text item per received item; the unchanged date 0, 0,
		// 0 prints as 00.00.00, and receive puts this reply in a new FormScreen because answers
		// were sent.
		assertArrayEquals(new String[] { "text", "check box: checked", "text", "date: 00.00.00", "radio: -1", "list: -1",
				"number: 20", "separator", "image", "button", "button" }, labels);
		assertEquals(-1, screen.getState());
	}


	@Test
	public void sendToAServerThatNeverAnswersIsCancelledAfterTenSeconds() throws Exception {

		// This socket accepts no request and sends no reply, so the send's request waits.
		try (ServerSocket silent = new ServerSocket(0)) {

			MainScreen screen = loaded();
			FormContainer form = screen.screen.form;
			byte[] answers = answers(form);

			screen.url = "http://localhost:" + silent.getLocalPort() + "/";

			send(screen);

			for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 10500; Thread.sleep(100)) {

				// Left soft key presses during the first second set timeoutPending yet are
				// expected to leave the wait pending; the single press after the loop ends it.
				if (System.currentTimeMillis() - start < 1000)
					screen.keyPressed(-6);

				screen.pass();
			}

			assertTrue(screen.waiter.hasPending());

			screen.keyPressed(-6);
			screen.pass();

			assertFalse(screen.waiter.hasPending());
			assertEquals(-1, screen.getState());
			// Once the wait is no longer pending, receive returns early, so the form and its
			// answers stay untouched.
			assertSame(form, screen.screen.form);
			assertArrayEquals(answers, answers(form));
		}
	}


	@Test
	public void waitMessageThatFillsItsBoxPaintsAndAClosedOneGoesWithTheReset() throws Exception {

		MainScreen screen = screen(serverUrl);

		Graphics g = Image.createImage(176, 208).getGraphics();

		MainScreen.beginPaint(g);

		MessageBox box = new MessageBox(screen);

		box.show(MainScreen.strings[82], "", -1, "", -1);
		// The height is exactly the text plus image 39, a box filled by its text, which paint must
		// draw without failing.
		box.height = box.textHeight + screen.images[39].getHeight();
		box.paint(g, 88, 104, Graphics.HCENTER | Graphics.VCENTER);

		// A box shown with no key pending and closed with OK is gone: a later wait goes on.
		screen.waiter.showMessage(MainScreen.strings[82], "", -1, MainScreen.strings[29], 200);
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		screen.waiter.update();

		// After the closed box is gone, update with a newly pending key is expected to return true
		// and leave the wait pending.
		screen.waiter.addPending(60, -1);

		assertTrue(screen.waiter.update());
		assertTrue(screen.waiter.hasPending());
	}


	@Test
	public void sendWithNoServerShowsTheErrorAndKeepsTheForm() throws Exception {

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		// With no server, request throws; receive hands the waiter key 60, keeps screen.form since
		// no form came, and shows the error.
		screen.url = "http://localhost:" + freePort() + "/";

		send(screen);

		await(() -> {
			screen.pass();
			return !screen.waiter.hasPending();
		});

		assertTrue(screen.messageBox.isVisible());
		assertSame(form, screen.screen.form);
		assertEquals(-1, screen.getState());
	}


	@Test
	public void urlButtonHandsItsUrlToPlatformRequestAndTheFormStaysUsable() throws Exception {

		StringBuffer messages = new StringBuffer();

		// The test watches the texts MicroEmulator reports through Message and waits for the help
		// button's URL among them.
		Message.addListener((level, title, text, throwable) -> messages.append(text));

		MainScreen screen = loaded();
		FormContainer form = screen.screen.form;

		form.setSelectedIndex(10);
		// FIRE on the button with action 61 opens its URL; setState turns 61 into -1.
		press(screen, Canvas.FIRE, 1);

		assertEquals(-1, screen.getState());

		await(() -> messages.indexOf("http://localhost:8765/help") != -1);
		assertTrue(messages.indexOf("http://localhost:8765/help") != -1);

		// UP moving from 10 to 9 shows the form still takes keys after the URL was opened.
		press(screen, Canvas.UP, 1);
		assertEquals(9, form.selectedIndex);
	}

}
