import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode (one per test JVM) and drives its canvas
 * as a player does: a key at a time, each given to the game loop before the next.
 */
final class Phone {
	static MIDlet midlet;
	static GameCanvas canvas;

	static GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "GameMIDlet"});
			midlet = MIDletBridge.getCurrentMIDlet();
			// startApp runs on the emulator's own thread: wait for the canvas it makes current.
			waitFor(new Check() {
				public boolean ok() {
					return Display.getDisplay(midlet).getCurrent() != null;
				}
			}, 10000);
			canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** The screen GameCanvas shows now. */
	static Scene screen() {
		return (Scene) get(canvas, "currentScreen");
	}

	/** Presses a key and waits until the game loop has taken it and run a tick after it. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		waitFor(new Check() {
			public boolean ok() {
				return canvas.lastKeyCode == 0;
			}
		}, 3000);
		sleep(250);
	}

	/** From the launch screen through the sound question (是) to the main menu's six items. */
	static MenuScreen toMainMenu() {
		start();
		press(53);
		press(-6);
		final MenuScreen menu = (MenuScreen) screen();
		waitFor(new Check() {
			public boolean ok() {
				return intField(menu, "screenState") == 1;
			}
		}, 20000);
		press(-5);
		return menu;
	}

	/** A private int field of a game object, read as the screen itself keeps it. */
	static int intField(Object owner, String name) {
		return ((Integer) get(owner, name)).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws one frame, as the canvas paints it, and returns it. */
	static Image frame() {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		return image;
	}

	interface Check {
		boolean ok();
	}

	static boolean waitFor(Check check, int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return true;
			}
			sleep(20);
		}
		return check.ok();
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
