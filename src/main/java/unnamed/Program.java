package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the program: its MainScreen, full screen, with its passes running.
 */
public final class Program extends MIDlet {

	protected void startApp() {

		MainScreen screen = new MainScreen(this);

		screen.setFullScreenMode(true);

		Display.getDisplay(this).setCurrent(screen);

		// The pass loop runs on a thread of its own and never returns.
		new Thread(screen).start();
	}


	protected void pauseApp() {
	}


	protected void destroyApp(boolean unconditional) {
	}

}
