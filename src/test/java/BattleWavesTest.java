import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BattleWavesTest {

	/**
	 * A wave comes from the entrance along the road, turning at its corners; a sniper by the road
	 * turns to the nearest and shoots it, the anti-aircraft gun beside it leaves infantry alone;
	 * a kill pays; one at the base takes a life.
	 */
	@Test
	public void wavesFollowTheRoadAndTowersShoot() throws Exception {
		final BattleScreen battle = Phone.toBoard();
		// A sniper at column 8 row 10 by the last stretch of the road, an anti-aircraft gun at row 12.
		for (int i = 0; i < 3; i++) {
			Phone.press(-4);
		}
		for (int i = 0; i < 5; i++) {
			Phone.press(-2);
		}
		build(battle, 0);
		Phone.press(-2);
		Phone.press(-2);
		build(battle, 3);
		Tower sniper = (Tower) battle.activeSprites.get(0);
		Tower gun = (Tower) battle.activeSprites.get(1);
		assertTrue(battle.offsetY < 0);

		// The first enemy, cell by cell.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.enemyList.size() > 0;
			}
		}, 5000);
		EnemyPlane first = (EnemyPlane) battle.enemyList.get(0);
		List<String> cells = new ArrayList<String>();
		int lives = Phone.intField(battle, "lives");
		int gold = battle.gold;
		boolean aimed = false;
		boolean shot = false;
		boolean hurt = false;
		long end = System.currentTimeMillis() + 30000;
		while (!first.dead && System.currentTimeMillis() < end) {
			String cell = first.scoreValue + "," + first.spawnSlot;
			if (cells.isEmpty() || !cells.get(cells.size() - 1).equals(cell)) {
				cells.add(cell);
			}
			// Only the infantry it can hit, the nearest first, and the tower turned to it.
			assertEquals(0, ((ObjectList) Phone.get(gun, "targets")).size());
			EnemyPlane target = (EnemyPlane) ((ObjectList) Phone.get(sniper, "targets")).get(0);
			if (target != null && target == nearest(battle, sniper)) {
				int dx = target.getX() - sniper.getX();
				int dy = target.getY() - sniper.getY();
				aimed |= sniper.state == (Math.abs(dx) < Math.abs(dy) ? (dy < 0 ? 0 : 2) : (dx < 0 ? 3 : 1));
			}
			shot |= battle.allyList.size() > 0;
			hurt |= Phone.intField(first, "health") < first.maxHealth;
			Phone.sleep(20);
		}
		// The road from the entrance, its four corners turned.
		String road = "7,0 7,1 7,2 7,3 7,4 6,4 5,4 5,5 5,6 5,7 5,8 6,8 7,8 7,9 7,10 7,11 7,12 7,13";
		String path = cells.toString().replace("[", "").replace("]", "").replace(", ", " ");
		assertTrue(path, road.indexOf(path) >= 0);
		assertTrue(path, path.indexOf("7,4 6,4 5,4 5,5") >= 0 && path.indexOf("5,8 6,8 7,8 7,9") >= 0);
		assertTrue(first.dead);
		assertTrue(aimed && shot && hurt);
		// Its bounty, and the coin floating up.
		assertTrue(battle.gold >= gold + 5);
		assertTrue(Phone.intField(first, "floatOffset") < 10);
		Phone.frame();

		// The others get through: a life each.
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "lives") < 15;
			}
		}, 15000));
		assertEquals(lives - 1, Phone.intField(battle, "lives"));
	}

	static EnemyPlane nearest(BattleScreen battle, Tower tower) {
		EnemyPlane nearest = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < battle.enemyList.size(); i++) {
			EnemyPlane e = (EnemyPlane) battle.enemyList.get(i);
			int dx = e.getX() - tower.getX();
			int dy = e.getY() - tower.getY();
			if (!e.dead && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = e;
			}
		}
		return nearest;
	}

	/** Fire on the cursor's cell, the tower type, fire, fire: built. */
	static void build(BattleScreen battle, int type) {
		Phone.press(-5);
		Phone.waitState(battle, 3);
		for (int i = 0; i < 10 && Phone.intField(battle, "selectedTower") != type; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		Phone.press(-5);
		assertEquals(1, Phone.intField(battle, "state"));
	}
}
