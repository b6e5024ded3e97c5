import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleVictoryTest {

	/**
	 * The last wave of stage 2 cleared with the base above 10 lives: the mission panel with that
	 * side mission ticked, its honour, the stage cleared and its tactic unlocked in the records,
	 * the victory banner; 重新开始 plays the stage again, 下一战役 briefs stage 3 and opens the
	 * map on it.
	 */
	@Test
	public void victoryRewardsAndMenu() throws Exception {
		Phone.start();
		int honour = BuildScreen.gold;
		final BattleScreen battle = Phone.toStage2();
		Phone.waitState(battle, 1);
		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		win(battle, 12);
		assertTrue(battle.available[0] && battle.available[1] && !battle.available[2]);
		assertEquals(honour + 20, BuildScreen.gold);
		byte[] upgrades = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		assertEquals(honour + 20, GraphicsUtil.readBigEndianInt(0, upgrades));
		assertEquals(1, upgrades[24]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[2]);

		Phone.press(-2);
		Phone.press(-5);
		Phone.waitState(battle, 1);
		assertEquals(2, battle.stageNumber);
		assertEquals(0, battle.waveIndex);
		assertFalse(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());

		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		win(battle, 12);
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof HelpScreen);
		Phone.sleep(300);
		Phone.frame();
		assertEquals(3, battle.stageNumber);
		Phone.press(-5);
		final Scene map = Phone.screen();
		assertTrue(map instanceof MapScreen);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.get(map, "stages") != null;
			}
		}, 3000);
		assertEquals(3, Phone.intField(map, "cursor"));
		Phone.frame();
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof BuildScreen);
	}

	/**
	 * Every wave fought through, as a long play would have: the last one's enemies all came and
	 * went. The first fire ends the stage: the mission panel, -7, the banner of state (12 won, 14
	 * the closing story).
	 */
	static void win(BattleScreen battle, int state) throws Exception {
		Lane[] waves = (Lane[]) Phone.get(battle, "waves");
		battle.waveIndex = waves.length - 1;
		Phone.set(battle, "spawnCounter", waves[waves.length - 1].amount);
		Phone.set(battle, "spawnIndex", waves[waves.length - 1].amount);
		Phone.press(-5);
		Phone.waitState(battle, 10);
		Phone.frame();
		Phone.press(-7);
		Phone.waitState(battle, state);
		if (state == 12) {
			Phone.sleep(1000);
			Phone.frame();
			assertEquals(15, Phone.intField(battle, "bannerStep"));
			assertEquals(0, Phone.intField(battle, "endMenuIndex"));
		}
	}
}
