import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleDefeatTest {

	/**
	 * The last life lost: the defeat banner slides in with its menu; 重新开始 starts the stage
	 * over, 返回菜单 goes back to the main menu.
	 */
	@Test
	public void defeatMenuRestartsOrReturns() throws Exception {
		// Aircraft (the fourth wave) come straight down to the base.
		BattleScreen battle = Phone.board(Phone.toStage2(), 3);
		Phone.press(-3);
		BattleWavesTest.build(battle, 0);
		lose(battle);
		Phone.press(-2);
		assertEquals(1, Phone.intField(battle, "endMenuIndex"));
		Phone.press(-5);
		Phone.waitState(battle, 1);
		assertEquals(0, battle.waveIndex);
		assertEquals(0, battle.activeSprites.size());
		assertEquals(0, battle.enemyList.size());
		assertEquals(Phone.intField(battle, "maxLives"), Phone.intField(battle, "lives"));
		assertEquals(220, battle.gold);

		Phone.board(battle, 3);
		lose(battle);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		assertEquals(2, Phone.intField(battle, "endMenuIndex"));
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof MenuScreen);
	}

	/** The lives down to one, as after a lost fight; the next enemy at the base ends it. */
	static void lose(final BattleScreen battle) throws Exception {
		Phone.set(battle, "lives", 1);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.canvas.inDialog;
			}
		}, 25000));
		assertEquals(0, Phone.intField(battle, "lives"));
		// The offer of five lives: 否.
		Phone.press(-7);
		assertFalse(Phone.canvas.inDialog);
		Phone.waitState(battle, 11);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				Phone.frame();
				return Phone.intField(battle, "bannerStep") == 15;
			}
		}, 3000);
		assertEquals(15, Phone.intField(battle, "bannerStep"));
		assertEquals(0, Phone.intField(battle, "endMenuIndex"));
		Phone.frame();
	}
}
