import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTowerTest {

	/**
	 * A built tower: fire shows its panel, fire upgrades it for the next level's price (the
	 * upgrade runs for its time, then the next level's stats apply), at the top it says so; -6
	 * sells it for half the money spent; -7 returns.
	 */
	@Test
	public void towersAreUpgradedAndSold() throws Exception {
		final BattleScreen battle = Phone.toBoard();
		for (int i = 0; i < 5; i++) {
			Phone.press(-3);
			Phone.press(-1);
		}
		Phone.press(-5);
		Phone.waitState(battle, 3);
		Phone.press(-5);
		Phone.press(-5);
		final Tower tower = (Tower) battle.activeSprites.get(0);
		EnemyConfig sniper = battle.towerTypes[0];
		Phone.press(-5);
		assertEquals(6, Phone.intField(battle, "state"));
		Phone.frame();
		Phone.press(-7);
		assertEquals(1, Phone.intField(battle, "state"));

		for (int level = 1; level < sniper.width; level++) {
			if (level == 3) {
				// What the kills of a few waves would have paid.
				battle.gold += 100;
			}
			int gold = battle.gold;
			Phone.press(-5);
			assertEquals(6, Phone.intField(battle, "state"));
			Phone.press(-5);
			assertTrue(tower.upgrading);
			assertEquals(gold - sniper.table[EnemyConfig.ATTR_SPEED][level], battle.gold);
			assertEquals(level - 1, tower.level);
			Phone.frame();
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return !tower.upgrading;
				}
			}, 10000);
			assertEquals(level, tower.level);
			assertEquals(sniper.table[0][level], Phone.intField(tower, "attackDamage"));
			assertEquals(sniper.table[EnemyConfig.ATTR_TYPE][level], tower.attackRange);
			if (level == 2) {
				// 80 for the next level, which the gold left does not reach.
				Phone.press(-5);
				Phone.press(-5);
				assertFalse(tower.upgrading);
				assertTrue(Phone.canvas.inDialog);
				Phone.press(-7);
				assertTrue(Phone.dialogText(battle).startsWith("升级防御塔需要金钱80"));
				Phone.press(-5);
				Phone.press(-7);
			}
		}
		Phone.press(-5);
		Phone.press(-5);
		assertEquals("已经升到顶级了！", Phone.dialogText(battle));
		Phone.press(-5);

		int gold = battle.gold;
		Phone.press(-6);
		assertEquals("您将获得金钱：115，是否出售", Phone.dialogText(battle));
		Phone.frame();
		Phone.press(-6);
		assertEquals(1, Phone.intField(battle, "state"));
		assertEquals(gold + 115, battle.gold);
		assertEquals(0, battle.activeSprites.size());

		// A machine gun at its second level: 60 and 45 spent, 52 back, as the question says.
		BattleWavesTest.build(battle, 1);
		final Tower gun = (Tower) battle.activeSprites.get(0);
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return gun.level == 1;
			}
		}, 10000);
		// At that level it takes two targets: the nearest, and another in its range, also when the
		// first enemies on the list have gone out of it. The game loop and the wave are held
		// meanwhile.
		Phone.canvas.hideNotify();
		Phone.sleep(300);
		ImageList wave = battle.enemyList.items;
		battle.enemyList.items = new ImageList();
		for (int i = 0; i < 4; i++) {
			battle.enemyList.add(new EnemyPlane(battle, new Level(gun.getX(), gun.getY() + (i < 2 ? 200 : 10 * i)), 50, 100, 5, 0));
		}
		ObjectList targets = (ObjectList) Phone.get(gun, "targets");
		targets.clear();
		gun.aimAtTarget();
		assertEquals(2, targets.size());
		battle.enemyList.items = wave;
		targets.clear();
		Phone.canvas.showNotify();

		gold = battle.gold;
		Phone.press(-5);
		Phone.press(-6);
		assertEquals("您将获得金钱：52，是否出售", Phone.dialogText(battle));
		Phone.press(-6);
		assertEquals(gold + 52, battle.gold);
	}
}
