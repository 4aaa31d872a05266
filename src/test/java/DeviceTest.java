import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs GameMIDlet in MicroEmulator's headless device and drives it as the user does. */
public abstract class DeviceTest {

	interface Check {
		boolean ok() throws Exception;
	}

	protected MIDlet midlet;
	protected Display display;
	protected TitleScreen title;

	@Before
	public void start() throws Exception {
		// A new device: its first canvas loads AppData and builds the commands again
		GameCanvas.cmdPlay = null;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		attach();
	}

	/** A new start of the MIDlet in the same emulator, on the same record stores. */
	protected void restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	private void attach() throws Exception {
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		title = (TitleScreen) waitFor(TitleScreen.class);
	}

	protected static void waitUntil(String what, Check check) throws Exception {
		for (int i = 0; i < 300 && !check.ok(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, check.ok());
	}

	protected Displayable waitFor(final Class type) throws Exception {
		waitUntil("showing " + type.getName(), () -> type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	/** A key on the title opens the menu list; the title's loop then pauses it. */
	protected List openMenu() throws Exception {
		title.keyPressed(53);
		waitUntil("title paused", () -> title.paused);
		return (List) waitFor(List.class);
	}

	protected Displayable select(GameCanvas canvas, int index, Class shows) throws Exception {
		canvas.menuList.setSelectedIndex(index, true);
		canvas.commandAction(List.SELECT_COMMAND, canvas.menuList);
		return waitFor(shows);
	}

	/** Quit from the canvas's list, at the index it has there. */
	protected void quit(GameCanvas canvas, int index) throws Exception {
		select(canvas, index, Object.class);
		waitUntil("destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}

	protected List back(Form form) throws Exception {
		title.commandAction(GameCanvas.cmdBack, form);
		return (List) waitFor(List.class);
	}

	protected static String text(Form form, int i) {
		return ((StringItem) form.get(i)).getText();
	}

	protected static Vector commands(GameCanvas canvas) throws Exception {
		return (Vector) field(canvas, "commands");
	}

	/** A private field of an object, or a static one of a class. */
	protected static Object field(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}
}
