import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavePointTest {

	/** 从存储点开始 offers auto-save; bought, the stage restarts from the save point of wave 4. */
	@Test
	public void savePointRestoresTowersGoldLivesAndWave() throws Exception {
		final BattleScreen battle = Phone.toStage(2, 20, 21);
		Phone.press(-6);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5); // 从存储点开始, not bought yet: the offer
		assertEquals(1, Phone.state(battle));
		Phone.answer(battle, -6);
		assertTrue(Phone.canvas.inDialog);
		Phone.sendSms();
		assertTrue(GraphicsUtil.dirty);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[1]);

		Phone.press(-5); // build the first tower type a cell left of the cursor's (a path cell)
		Phone.waitState(battle, 3);
		Phone.press(-5);
		Phone.press(-3);
		Phone.press(-5);
		assertEquals(1, battle.activeSprites.size());
		final Tower tower = (Tower) battle.activeSprites.get(0);
		Phone.press(-5); // and upgrade it
		Phone.press(-5);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return tower.level == 1;
			}
		}, 20000));

		// Four waves would take minutes: the battle is put on wave 4 as its wave end does.
		Phone.set(battle, "waveIndex", 4);
		Phone.set(battle, "spawnCounter", ((Lane[]) Phone.get(battle, "waves"))[4].amount);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "spawnIndex") >= Phone.intField(battle, "spawnCounter");
			}
		}, 30000);
		Phone.press(57); // the shop's 全屏清怪 ends wave 4
		Phone.sendSms();
		int gold = battle.gold;
		int lives = Phone.intField(battle, "lives");
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.waveIndex == 5;
			}
		}, 10000));

		Phone.press(-5); // sell the tower after the save point
		Phone.press(-6);
		Phone.answer(battle, -6);
		assertEquals(0, battle.activeSprites.size());

		Phone.press(-6);
		Phone.press(-5); // 从存储点开始
		assertEquals(100, Phone.state(battle));
		Phone.waitState(battle, 1);
		assertEquals(4, battle.waveIndex);
		assertEquals(gold, battle.gold);
		assertEquals(lives, Phone.intField(battle, "lives"));
		assertEquals(1, battle.activeSprites.size());
		Tower back = (Tower) battle.activeSprites.get(0);
		assertSame(tower.towerData, back.towerData);
		assertEquals(1, back.level);
		assertEquals(tower.getX(), back.getX());
		assertEquals(tower.getY(), back.getY());
		Phone.frame();
	}
}
