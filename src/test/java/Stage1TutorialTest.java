import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 1, the second tutorial: radar and sniper, the bombing tactic, stealth enemies, the jet. */
public class Stage1TutorialTest {
	private static BattleScreen battle;

	@Test
	public void radarSniperBombingStealthAndTheJet() {
		Phone.toMainMenu();
		// Stage 0 cleared, as its last wave writes records 3 and 4 (a player plays it first).
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		cleared[0] = 1;
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		byte[] unlocked = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		unlocked[20] = 1;
		RecordHelper.writeRecord("mapInfor", 4, unlocked);
		Phone.press(-5); // 历史再现: its pages lead to the map
		for (int i = 0; i < GameStrings.storyLines.length; i++) {
			Phone.press(-5);
		}
		Phone.press(-2);
		Phone.press(-5); // stage 1, through the upgrade screen
		final Scene upgrades = Phone.screen();
		assertTrue(upgrades instanceof BuildScreen);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(upgrades, "state") == 2;
			}
		}, 10000);
		Phone.press(-6);
		battle = Phone.canvas.gameScreen;
		Phone.waitState(battle, 1, 10000);
		assertEquals(1, battle.stageNumber);
		// The offers of the telescope and of auto-save: 否.
		for (int i = 0; i < 2; i++) {
			Phone.sleep(300);
			assertTrue(Phone.dialogText(battle).endsWith("是否购买？"));
			Phone.press(-7);
		}

		// The conversation runs to step 6: the radar at 4,4.
		Phone.press(-5);
		for (int i = 0; i < 8 && Phone.state(battle) == 2; i++) {
			Phone.press(-5);
		}
		assertEquals(6, battle.tutorialStep);
		assertTrue(Phone.flashes(4, 4));
		assertTrue(Phone.showsHint("建造雷达"));
		Phone.move(battle, 4, 4);
		Phone.openList(battle);
		Phone.press(-5); // M1891-30
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能购买SCR-268"));
		Phone.press(-7);
		Phone.build(battle, 4);
		// Step 7: the sniper at 3,4; the radar itself is refused.
		assertEquals(2, Phone.state(battle));
		Phone.press(-5);
		assertEquals(7, battle.tutorialStep);
		assertTrue(Phone.flashes(3, 4));
		assertTrue(Phone.showsHint("建造M1891-30"));
		Phone.press(-5);
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能造M1891-30"));
		Phone.move(battle, 3, 4);
		Phone.build(battle, 0);
		assertEquals(2, Phone.state(battle));
		Phone.press(-5);
		assertFalse(battle.active);

		// Once wave 1 is out, the step that asks for the bombing tactic; only 0 goes on.
		Phone.skipWavesBefore(battle, 1);
		Phone.waitState(battle, 2, 20000);
		assertEquals(8, battle.tutorialStep);
		Phone.press(-5);
		assertEquals(10, battle.tutorialStep);
		assertTrue(Phone.showsHint("请按“0”键使用战术“飞机轰炸”"));
		Phone.press(-5);
		assertFalse(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());
		EnemyPlane tank = (EnemyPlane) battle.enemyList.get(0);
		Phone.press(48);
		assertTrue(Phone.intField(tank, "health") < tank.maxHealth);
		assertTrue(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());

		// Wave 4's stealth infantry: hidden until the radar finds them, then shot.
		Phone.skipWavesBefore(battle, 4);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.enemyList.size() > 0;
			}
		}, 3000);
		final EnemyPlane stealth = (EnemyPlane) battle.enemyList.get(0);
		assertTrue(stealth.facingLeft && stealth.flipped);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return stealth.dead;
			}
		}, 25000));

		// Wave 19's jet: two M19 by its column, built with the bounty of the waves before.
		Phone.skipWavesBefore(battle, 18);
		Phone.move(battle, 8, 3);
		Phone.build(battle, 3);
		Phone.move(battle, 6, 2);
		Phone.build(battle, 3);
		Phone.skipWavesBefore(battle, 19);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.available[2];
			}
		}, 25000));
		Phone.waitState(battle, 10, 2000); // the mission panel
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[4]);
		Phone.press(-7);

		// The last wave clears the stage: no stealth enemy got through, so that mission is saved.
		Phone.skipWavesBefore(battle, 21);
		Phone.waitState(battle, 10, 3000);
		Phone.press(-7);
		Phone.waitState(battle, 12, 3000);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[3]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[1]);
	}
}
