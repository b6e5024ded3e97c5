import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

	/** 帮助 and 关于: the text scrolls up, starts again at the bottom, and -7 goes back to the menu. */
	@Test
	public void helpAndAboutScrollAndRestart() throws Exception {
		MenuScreen menu = Phone.toMainMenu();
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(4, Phone.intField(menu, "screenState"));
		scrollsUpAndRestarts(menu, "introScroll", "introLines");
		Phone.press(-7);
		assertEquals(2, Phone.intField(menu, "screenState"));

		Phone.press(-2);
		Phone.press(-5);
		assertEquals(5, Phone.intField(menu, "screenState"));
		scrollsUpAndRestarts(menu, "creditsScroll", "creditsLines");
		Phone.press(-7);
		assertEquals(2, Phone.intField(menu, "screenState"));
	}

	/** Paints frames (the game loop paints too) until the text's y jumps back to the bottom. */
	private static void scrollsUpAndRestarts(MenuScreen menu, String scroll, String lines) {
		int[] at = (int[]) Phone.get(menu, scroll);
		int height = ((String[]) Phone.get(menu, lines)).length * GraphicsUtil.fontHeight;
		int bottom = 320 - GraphicsUtil.fontHeight;
		int last = at[1];
		assertTrue(last <= bottom);
		for (int i = 0; i < 400; i++) {
			Phone.frame();
			int y = at[1];
			if (y > last) {
				// It left the top (its last line above y 30) and starts again at the bottom.
				assertTrue(last + height < 30 + 10);
				assertTrue(y >= bottom - 10);
				return;
			}
			assertTrue(y < last || y == last);
			last = y;
		}
		throw new AssertionError("the text never started again");
	}
}
