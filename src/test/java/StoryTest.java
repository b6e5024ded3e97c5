/*
 * Walks from the main menu's first item through every story page, checking the page counter and
 * that the shown lines equal GraphicsUtil.wrapText of that page at width 220; the fire key after
 * the last page opens the stage map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

	/** 历史再现: the campaign story a page per key, then the stage map. */
	@Test
	public void storyPagesLeadToTheStageMap() throws Exception {
		Phone.toMainMenu();
		Phone.press(-5);
		Scene story = Phone.screen();
		assertTrue(story instanceof OptionsScreen);
		String[] pages = GameStrings.storyLines;
		for (int page = 0; page < pages.length; page++) {
			assertEquals(page, Phone.intField(story, "page"));
			assertArrayEquals(GraphicsUtil.wrapText(pages[page], GraphicsUtil.font, 220),
					(String[]) Phone.get(story, "lines"));
			Phone.frame();
			Phone.press(-5);
		}
		assertTrue(Phone.screen() instanceof MapScreen);
		Phone.frame();
	}
}
