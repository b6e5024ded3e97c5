import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleSavePointTest {

	/**
	 * Defeat after the save point: 从存储点开始 brings back the wave, gold, lives and towers it
	 * kept, not the tower built after it.
	 */
	@Test
	public void defeatMenuResumesFromTheSavePoint() throws Exception {
		// Twelve waves played and the thirteenth fought through: its end takes the save point.
		final BattleScreen battle = Phone.board(Phone.toStage2(), 12);
		Phone.set(battle, "spawnIndex", Phone.intField(battle, "spawnCounter"));
		// A sniper by the entrance for the one infantry of the first fire.
		Phone.press(-4);
		for (int i = 0; i < 4; i++) {
			Phone.press(-1);
		}
		BattleWavesTest.build(battle, 0);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.waveIndex == 13;
			}
		}, 15000));
		assertTrue(((Boolean) Phone.get(battle, "backupTaken")).booleanValue());
		Phone.frame();
		int gold = Phone.intField(battle, "savedGold");
		int lives = Phone.intField(battle, "lives");
		Phone.press(-3);
		BattleWavesTest.build(battle, 0);
		assertEquals(2, battle.activeSprites.size());

		BattleDefeatTest.lose(battle);
		Phone.press(-5);
		Phone.waitState(battle, 1);
		assertEquals(1, battle.activeSprites.size());
		assertEquals(gold, battle.gold);
		assertEquals(lives, Phone.intField(battle, "lives"));
		assertTrue(battle.waveIndex >= 12);
		Phone.frame();
	}
}
