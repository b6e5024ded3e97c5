import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleFinalTest {

	/**
	 * Stage 7 won, 返回菜单: the main menu. Stage 8 won: the closing story (state 14), its image
	 * over the closing text that scrolls up, then the main menu.
	 */
	@Test
	public void lastStagesEndInTheMainMenu() throws Exception {
		final MenuScreen menu = Phone.toMainMenu();
		// Stages 0 to 6 cleared, as BattleScreen writes record 3 when a player wins them.
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		for (int i = 0; i < 7; i++) {
			cleared[i] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		Phone.press(-5);
		BattleScreen battle = Phone.fromStory(7);
		Phone.waitState(battle, 1);
		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		BattleVictoryTest.win(battle, 12);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertTrue(Phone.screen() == menu);

		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(menu, "screenState") == 1;
			}
		}, 20000);
		Phone.press(-5);
		Phone.press(-5);
		battle = Phone.fromStory(8);
		Phone.waitState(battle, 1);
		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		BattleVictoryTest.win(battle, 14);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[8]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 4, 0, 0)[28]);
		assertTrue(((String[]) Phone.get(battle, "creditsLines")).length > 3);
		Image banner = (Image) Phone.get(battle, "banner");
		int[] pixel = new int[1];
		Phone.frame().getRGB(pixel, 0, 1, 120, banner.getHeight() / 2, 1, 1);
		assertTrue((pixel[0] & 0xffffff) != 0);
		// The closing text scrolls up a little each frame drawn, then the main menu.
		int y = Phone.intField(battle, "bottomY");
		Phone.frame();
		assertTrue(Phone.intField(battle, "bottomY") < y);
		for (int i = 0; i < 2000 && Phone.screen() == battle; i++) {
			Phone.frame();
		}
		assertTrue(Phone.screen() == menu);
	}
}
