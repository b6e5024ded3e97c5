import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainMenuLoadTest {

	/** The main menu: its progress bar while it loads, the title animation, a key: the six items. */
	@Test
	public void mainMenuLoadsPlaysTheTitleAndOpensTheSixItems() {
		Phone.start();
		Phone.press(53);
		Phone.press(-6);
		final MenuScreen menu = (MenuScreen) Phone.screen();
		assertEquals(0, Phone.intField(menu, "screenState"));
		// state 0: a block of the bar (from x 37, y 247) per loading step
		assertTrue(Phone.intField(menu, "loadStep") > 0);
		assertTrue(rgb(Phone.frame(), 38, 248) != 0);

		// state 1: every title image loaded, the animation runs its frames 1..20, each drawn
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(menu, "screenState") == 1;
			}
		}, 10000));
		String[] images = { "mainBack", "titleBack", "titleNumImage", "titleNumImage2", "titleNumAlt",
				"titleNum2", "titleWord", "mainFrame", "word1", "word2", "wordBack1", "wordBack2", "fire1",
				"fire2", "fire3" };
		for (int i = 0; i < images.length; i++) {
			assertNotNull(images[i], Phone.get(menu, images[i]));
		}
		int seen = 0;
		int last = -1;
		long end = System.currentTimeMillis() + 6000;
		while (last < 20 && System.currentTimeMillis() < end) {
			int frame = Phone.intField(menu, "cursorPos");
			if (frame != last) {
				seen++;
				last = frame;
				Phone.frame();
			}
			Phone.sleep(10);
		}
		assertEquals(20, last);
		assertTrue("animation frames seen: " + seen, seen >= 10);
		Image title = Phone.frame();

		// a key: state 2, the menu box over the title, six items with the selection wrapping round
		Phone.press(-5);
		assertEquals(2, Phone.intField(menu, "screenState"));
		assertTrue(rgb(Phone.frame(), 120, 200) != rgb(title, 120, 200));
		for (int i = 1; i <= 6; i++) {
			Phone.press(-2);
			assertEquals(i % 6, Phone.intField(menu, "menuIndex"));
		}
	}

	/**
	 * The title numbers' recoloured copy, as the menu makes it, from a stream that hands its bytes
	 * over a few at a time (as a stream out of a jar may): the whole image, in the new colour.
	 */
	@Test(timeout = 20000)
	public void titleNumbersAreRecolouredFromAStreamInPieces() throws Exception {
		Phone.start();
		FilterInputStream pieces = new FilterInputStream(MenuScreen.class.getResourceAsStream("/main/titlenum.jt")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 16));
			}
		};
		Image image = GraphicsUtil.loadDecodedImage(new DataInputStream(pieces), (byte) 255, (byte) 255, (byte) 255);
		assertNotNull(image);
		assertEquals(40, image.getWidth());
		assertEquals(0xFFFFFF, rgb(image, 20, 20));
	}

	private static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}
}
