/*
 * Drives the main menu through Phone: it moves the cursor with -1 and -2 and reads the private
 * menuIndex by reflection, checking that it wraps from 0 to 5 and back. It then swaps
 * MIDletBridge's emulator for a proxy whose platformRequest records the URL and throws. It presses
 * fire on index 1 and checks the menu is still current. Finally, fire on index 5 must set the
 * MIDlet's destroyed flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MainMenuTest {

	/** Up / down wrap; 精彩推荐 asks the host for its page and the menu survives a host that cannot; 退出 ends. */
	@Test
	public void menuMovesWrapsRecommendsAndExits() throws Exception {
		MenuScreen menu = Phone.toMainMenu();
		assertEquals(2, Phone.intField(menu, "screenState"));
		assertEquals(0, Phone.intField(menu, "menuIndex"));
		Phone.press(-1);
		// Up from index 0 wraps to the last of six items, 5; the next Down wraps back to 0.
		assertEquals(5, Phone.intField(menu, "menuIndex"));
		Phone.press(-2);
		assertEquals(0, Phone.intField(menu, "menuIndex"));
		Phone.press(-2);
		assertEquals(1, Phone.intField(menu, "menuIndex"));
		Phone.frame();

		// A host that has no browser: its platformRequest fails.
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		final String[] asked = new String[1];
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("platformRequest")) {
							asked[0] = (String) args[0];
							throw new IllegalStateException("no browser");
						}
						// Every other call goes to the real host, so only platformRequest fails.
						return m.invoke(host, args);
					}
				}));
		try {
			Phone.press(-5);
		} finally {
			// Restored in finally, so a failing press still leaves later tests the real emulator.
			MIDletBridge.setMicroEmulator(host);
		}
		assertTrue(asked[0].startsWith("http://"));
		assertSame(menu, Phone.screen());
		Phone.press(-2);
		assertEquals(2, Phone.intField(menu, "menuIndex"));
		Phone.frame();

		// Three Down steps from 2 reach 5, the exit item.
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		assertEquals(5, Phone.intField(menu, "menuIndex"));
		Phone.press(-5);
		java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(Phone.midlet));
	}
}
