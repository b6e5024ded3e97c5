import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TacticsTest {

	/** All tactics learned: each one's effect on the board as 盟军, then as 苏军, used with 0. */
	@Test
	public void tacticsActOnTheBoardAndWearOff() throws Exception {
		Phone.toMainMenu();
		// Every stage cleared: record 3 and record 4's unlock bytes as BattleScreen.update2 writes them.
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		cleared[0] = cleared[1] = 1;
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		byte[] unlocked = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		for (int i = 20; i < 30; i++) {
			unlocked[i] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 4, unlocked);

		// 盟军: 飞机轰炸, 火力压制, 立即输血, 照明弹, 工兵大队, 悬赏布告.
		final BattleScreen battle = enter(0);
		Phone.press(42);
		assertEquals(1, carousel(battle));
		Phone.press(35);
		Phone.press(35);
		assertEquals(5, carousel(battle));
		Phone.press(42);
		// Wave 4 (stealthy enemies) would take minutes to reach: the battle is put on it.
		Phone.set(battle, "waveIndex", 4);
		Phone.set(battle, "spawnCounter", ((Lane[]) Phone.get(battle, "waves"))[4].amount);
		final EnemyPlane hidden = waitEnemy(battle, true);
		assertTrue(hidden.flipped);
		Phone.press(35);
		Phone.press(35);
		Phone.press(35);
		use(battle, 3); // 照明弹
		assertFalse(hidden.flipped);
		Phone.press(42);
		Phone.press(42);
		Phone.press(42);
		int health = Phone.intField(hidden, "health");
		use(battle, 0); // 飞机轰炸
		assertTrue(Phone.intField(hidden, "health") < health || hidden.dead);
		health = Phone.intField(hidden, "health");
		Phone.press(48); // not again while it cools down
		assertEquals(health, Phone.intField(hidden, "health"));
		final EnemyPlane target = waitEnemy(battle, true);
		Phone.press(42);
		use(battle, 1); // 火力压制
		assertTrue(target.moneyShown);
		int max = Phone.intField(battle, "maxLives");
		Phone.set(battle, "lives", max - 3); // lives lost at the base, as in a longer play
		Phone.press(42);
		use(battle, 2); // 立即输血
		assertEquals(max - 2, Phone.intField(battle, "lives"));
		assertTrue(Phone.waitFor(new Phone.Check() { // stun (5 s) and flare (10 s) wear off
			public boolean ok() {
				return !target.moneyShown && target.flipped;
			}
		}, 12000));

		// 苏军 on the same stage: 毒气散播, 催泪瓦斯, 医疗小队, 狙击, then the honour tactics.
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-5);
		Phone.press(-6);
		final MenuScreen menu = (MenuScreen) Phone.screen();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(menu, "screenState") == 1;
			}
		}, 20000);
		Phone.press(-5);
		assertSame(battle, enter(1));
		EnemyPlane enemy = waitEnemy(battle, false);
		use(battle, 0); // 毒气散播
		assertTrue(enemy.fireShown);
		Phone.press(42);
		use(battle, 1); // 催泪瓦斯
		assertEquals(50, enemy.hitRate);
		Phone.set(battle, "lives", max - 5);
		Phone.press(42);
		use(battle, 2); // 医疗小队
		assertEquals(max - 1, Phone.intField(battle, "lives"));
		Phone.press(42);
		int dead = dead(battle);
		use(battle, 3); // 狙击
		assertEquals(dead + 1, dead(battle));
		Phone.press(42);
		honour(battle, 4); // 工兵大队
		assertTrue(BattleScreen.confirmUpgrade);
		Phone.press(42);
		honour(battle, 5); // 悬赏布告
		assertTrue(BattleScreen.bossDefeated);
		assertEquals(40, BuildScreen.gold);
		assertTrue(Phone.waitFor(new Phone.Check() { // gas (10 s) and tear gas (8 s) wear off
			public boolean ok() {
				for (int i = 0; i < battle.enemyList.size(); i++) {
					EnemyPlane e = (EnemyPlane) battle.enemyList.get(i);
					if (e.fireShown || e.hitRate != 0) {
						return false;
					}
				}
				return true;
			}
		}, 12000));
	}

	/** An honour tactic without the honour: asked, refused for want of honour, bought, used. */
	private static void honour(BattleScreen battle, int slot) {
		assertEquals(slot, carousel(battle));
		BuildScreen.gold = 0;
		Phone.press(48);
		assertTrue(Phone.dialog(battle).isShowing());
		Phone.press(-6);
		assertTrue(Phone.canvas.inDialog); // the 50 honour purchase
		Phone.press(-6);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Phone.canvas.inDialog;
			}
		}, 5000);
		assertEquals(50, BuildScreen.gold);
		Phone.press(48);
		Phone.press(-6);
		assertTrue(slots(battle)[slot].getStatus() != 0);
	}

	private static void use(BattleScreen battle, int slot) {
		assertEquals(slot, carousel(battle));
		assertEquals(0, slots(battle)[slot].getStatus());
		Phone.press(48);
		assertTrue(slots(battle)[slot].getStatus() != 0);
		Phone.frame();
	}

	private static InventoryItem[] slots(BattleScreen battle) {
		return (InventoryItem[]) Phone.get(battle, "towerSlots");
	}

	private static int carousel(BattleScreen battle) {
		return Phone.intField(battle, "carouselIndex");
	}

	private static int dead(BattleScreen battle) {
		int n = 0;
		for (int i = 0; i < battle.enemyList.size(); i++) {
			if (((EnemyPlane) battle.enemyList.get(i)).dead) {
				n++;
			}
		}
		return n;
	}

	/** Waits for a live enemy (a stealthy one if `stealth`) well inside the board. */
	private static EnemyPlane waitEnemy(final BattleScreen battle, final boolean stealth) {
		final EnemyPlane[] found = new EnemyPlane[1];
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				for (int i = battle.enemyList.size() - 1; i >= 0; i--) {
					EnemyPlane e = (EnemyPlane) battle.enemyList.get(i);
					if (!e.dead && e.facingLeft == stealth && e.getY() > 60) {
						found[0] = e;
						return true;
					}
				}
				return false;
			}
		}, 30000));
		return found[0];
	}

	/** From the main menu through the story pages and the map (stage 3, the commander given) and
	 * the upgrade screen into play, the offers declined and the briefing read. */
	private static BattleScreen enter(int commander) {
		Phone.press(-5);
		for (int i = 0; i < 10 && !(Phone.screen() instanceof MapScreen); i++) {
			Phone.press(53);
		}
		final MapScreen map = (MapScreen) Phone.screen();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.get(map, "stages") != null;
			}
		}, 3000);
		for (int i = 0; i < 9 && Phone.intField(map, "cursor") < 2; i++) {
			Phone.press(-2);
		}
		if (commander == 1) {
			Phone.press(-3);
		}
		Phone.press(-5);
		return Phone.play(Phone.startBattle());
	}
}
