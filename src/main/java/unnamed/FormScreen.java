/*
 * A titled screen that drives a FormContainer once one is attached. Until then it puts the owner
 * into state 62 with strings[82] and draws a waiting message built from strings 79 and 82. After a
 * form is set, the first handleKeys call returns the owner from state 62 to state -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FormScreen {

	private final MainScreen owner;

	public int index;
	public String title;
	public FormContainer form;

	public int commandIndex;


	public FormScreen(MainScreen owner, int index, String title) {

		this.owner = owner;

		this.title = "";

		form = null;

		commandIndex = -1;

		this.index = index;
		this.title = title;
	}


	public FormScreen(MainScreen owner, int index, String title, int commandIndex) {

		this.owner = owner;

		this.title = "";

		form = null;

		this.commandIndex = -1;

		this.index = index;
		this.title = title;

		this.commandIndex = commandIndex;
	}


	public FormScreen(MainScreen owner, int index, String title, FormContainer form) {

		this.owner = owner;

		this.title = "";

		this.form = null;

		commandIndex = -1;

		this.index = index;
		this.title = title;

		this.form = form;
	}


	public final void handleKeys() {

		if (form != null) {

			// The state is reset only when it is still 62, so any other state set by the form is
			// left alone.
			if (owner.getState() == 62)

				owner.setState(-1, "");

			form.handleKeys();

		} else {

			// setState is skipped when the owner is already in 62, and refresh is called on every
			// call while there is no form.
			if (owner.getState() != 62)
				owner.setState(62,
							   MainScreen.strings[82]);

			owner.refresh();
		}

	}


	public final void paint(Graphics g) {

		if (form != null) {

			form.paint(g);

		} else {

			// The message is strings[79] plus strings[82] plus a quote character, wrapped in a 176
			// by 208 area that starts 3 pixels below the owner's top.
			TextUtil.drawWrapped(new StringBuffer()
									.append(MainScreen.strings[79]).append(
											MainScreen.strings[82])
								.append("\"").toString(), 3, owner.getTop(true) + 3,
								176, 208, 0, Graphics.HCENTER);

			owner.paintContent(g);
		}
	}

}
