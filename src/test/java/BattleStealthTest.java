import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleStealthTest {

	/**
	 * Stealth infantry pass a sniper unseen; a radar beside it reveals those in its range and the
	 * flare all of them; after the fourth wave the save point is taken (记录已存储！).
	 */
	@Test
	public void stealthIsRevealedAndTheSavePointTaken() throws Exception {
		Phone.start();
		// 照明弹 unlocked, as winning stage 5 writes record 4.
		byte[] unlocks = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		unlocks[23] = 1;
		RecordHelper.writeRecord("mapInfor", 4, unlocks);
		// Four waves played: the fifth, stealth infantry, comes next.
		final BattleScreen battle = Phone.board(Phone.toStage2(), 4);
		Lane[] waves = (Lane[]) Phone.get(battle, "waves");
		assertTrue(battle.monsterTypes[waves[4].enemyType].mirrored);

		// A sniper by the entrance: it sees none of them.
		Phone.press(-4);
		for (int i = 0; i < 4; i++) {
			Phone.press(-1);
		}
		BattleWavesTest.build(battle, 0);
		final Tower sniper = (Tower) battle.activeSprites.get(0);
		// (The one infantry of the first wave that came with the first fire is shot.)
		boolean seen = false;
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Phone.sleep(20)) {
			for (int i = 0; i < battle.allyList.size(); i++) {
				assertFalse(((ShotTask) battle.allyList.get(i)).target.facingLeft);
			}
			EnemyPlane e = inRange(battle, sniper);
			seen |= e != null && e.facingLeft;
		}
		assertTrue(seen);
		for (int i = 0; i < battle.enemyList.size(); i++) {
			EnemyPlane e = (EnemyPlane) battle.enemyList.get(i);
			assertTrue(!e.facingLeft || e.flipped && e.maxHealth == Phone.intField(e, "health"));
		}

		// A radar beside it: those in its range show, and the sniper shoots them.
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-2);
		BattleWavesTest.build(battle, 4);
		final Tower radar = (Tower) battle.activeSprites.get(1);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				EnemyPlane e = inRange(battle, radar);
				ShotTask shot = (ShotTask) battle.allyList.get(0);
				return e != null && e.facingLeft && !e.flipped && shot != null && shot.target.facingLeft;
			}
		}, 5000));
		Phone.frame();

		// The flare: all of them.
		InventoryItem[] tactics = (InventoryItem[]) Phone.get(battle, "towerSlots");
		for (int i = 0; !tactics[Phone.intField(battle, "carouselIndex")].getName().equals("照明弹"); i++) {
			assertTrue(i < tactics.length);
			Phone.press(42);
		}
		Phone.press(48);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				for (int i = 0; i < battle.enemyList.size(); i++) {
					if (((EnemyPlane) battle.enemyList.get(i)).flipped) {
						return false;
					}
				}
				return true;
			}
		}, 2000));
		Phone.frame();

		// The end of the wave: the save point.
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.waveIndex == 5;
			}
		}, 30000));
		assertTrue(((Boolean) Phone.get(battle, "backupTaken")).booleanValue());
		assertEquals(4, Phone.intField(battle, "savedWaveIndex"));
		Phone.frame();
	}

	static EnemyPlane inRange(BattleScreen battle, Tower tower) {
		for (int i = 0; i < battle.enemyList.size(); i++) {
			EnemyPlane e = (EnemyPlane) battle.enemyList.get(i);
			if (e.dead || !e.facingLeft) {
				continue;
			}
			int dx = e.getX() - tower.getX();
			int dy = e.getY() - tower.getY();
			if (dx * dx + dy * dy <= tower.attackRange * tower.attackRange) {
				return e;
			}
		}
		return null;
	}
}
