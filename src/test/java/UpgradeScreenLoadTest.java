import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeScreenLoadTest {

	/**
	 * Main menu 历史再现, its story pages, the stage map, fire on stage 1: the upgrade screen loads
	 * (state 0, its progress bar) to its upgrade page (state 2).
	 */
	@Test
	public void upgradeScreenLoadsAfterTheMap() {
		final GameCanvas game = Phone.start();
		Phone.toMainMenu();
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof OptionsScreen);
		for (int page = 0; page < GameStrings.storyLines.length; page++) {
			Phone.frame();
			Phone.press(-5);
		}
		assertTrue(Phone.screen() instanceof MapScreen);
		Phone.frame();

		Phone.press(-5);
		final BuildScreen build = game.helpScreen;
		assertSame(build, Phone.screen());
		assertEquals(0, game.gameScreen.stageNumber);
		assertEquals(0, Phone.intField(build, "state"));
		Phone.frame();
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(build, "state") == 2;
			}
		}, 10000));
		String[] images = { "wordSheet", "hudSheet", "portrait", "iconImage", "greenBar", "redBar", "yellowBar",
				"shengjiSprite", "zhanshuSprite", "silinbuSprite", "listWidget" };
		for (int i = 0; i < images.length; i++) {
			assertNotNull(images[i], Phone.get(build, images[i]));
		}
		// a fresh record 4: base durability 15, no tactic unlocked yet
		assertEquals(15, BuildScreen.durabilityLevel);
		assertEquals(0, build.units.length);
		Phone.frame();
		// down the four stats of the upgrade page
		Phone.press(-2);
		assertEquals(1, Phone.intField(build, "menuIndex"));
		Phone.frame();
	}
}
