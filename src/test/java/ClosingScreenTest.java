import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ClosingScreenTest {

	/**
	 * Stage 9 (index 8) cleared: the battle marks it cleared and opens the end of the campaign
	 * (state 14), its image over the closing text that scrolls up.
	 */
	@Test
	public void lastStageClearedShowsTheClosingImageAndScrollsItsText() {
		GameCanvas game = Phone.start();
		Phone.toMainMenu();
		final BattleScreen battle = Phone.enterStage(game, 8);
		Phone.answerOffers(game, battle);
		Phone.key(game, -5);
		Phone.toPlay(game, battle);
		assertEquals(1, Phone.intField(battle, "state"));

		// Playing stage 8's twenty waves through would take minutes: with the game loop held, the
		// last wave is set up as the wave update finds it once its last enemy is gone (every
		// enemy spawned, none left on the board).
		game.hideNotify();
		Phone.sleep(300);
		Object[] waves = (Object[]) Phone.get(battle, "stages");
		battle.conversationStep = waves.length - 1;
		Phone.set(battle, "spawnCounter", ((Lane) waves[waves.length - 1]).amount);
		Phone.set(battle, "spawnIndex", ((Lane) waves[waves.length - 1]).amount);
		battle.enemyList.clear();
		game.showNotify();

		// the last mission is shown (state 10); back to the board, and the victory path follows
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "state") == 10;
			}
		}, 3000));
		Phone.key(game, -7);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "state") == 14;
			}
		}, 3000));
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[8]);
		assertTrue(((String[]) Phone.get(battle, "creditsLines")).length > 3);
		Image banner = (Image) Phone.get(battle, "banner");

		Image frame = Phone.frame();
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 120, banner.getHeight() / 2, 1, 1);
		assertTrue((pixel[0] & 0xffffff) != 0);
		int y = Phone.intField(battle, "bottomY");
		Phone.sleep(500);
		assertTrue(Phone.intField(battle, "bottomY") < y);
		assertTrue(Phone.screen() == battle);
	}
}
