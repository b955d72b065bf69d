package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program as MicroEmulator's Headless mode does, in this JVM, with the program's JAD.
 */
public class ProgramTest {

	static MIDlet midlet;


	@BeforeClass
	public static void start() throws Exception {

		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "program.jad", "unnamed.Program" });

		for (int i = 0; i < 100 && ((midlet = MIDletBridge.getCurrentMIDlet()) == null
				|| Display.getDisplay(midlet).getCurrent() == null); i++)
			Thread.sleep(100);
	}


	static void await(BooleanSupplier condition) throws InterruptedException {

		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
	}


	@Test
	public void startsOnMainScreenWaitingForTheForm() throws Exception {

		final MainScreen screen = (MainScreen)Display.getDisplay(midlet).getCurrent();

		await(() -> screen.getState() == 62);

		assertEquals(62, screen.getState());
		assertSame(MainScreen.strings[82], screen.getStatus());
	}

}
