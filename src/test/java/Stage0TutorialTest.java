import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 0, the tutorial, played as a new player does: each guided step, the boss, the clear. */
public class Stage0TutorialTest {
	private static BattleScreen battle;

	@Test
	public void tutorialGuidesEveryTowerAndClearsTheStage() {
		Phone.toMainMenu();
		Phone.press(-5); // 历史再现: its pages lead to the map
		for (int i = 0; i < GameStrings.storyLines.length; i++) {
			Phone.press(-5);
		}
		assertTrue(Phone.screen() instanceof MapScreen);
		Phone.press(-5); // stage 0, through the upgrade screen
		final Scene upgrades = Phone.screen();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(upgrades, "state") == 2;
			}
		}, 10000);
		Phone.press(-6);
		battle = Phone.canvas.gameScreen;
		Phone.waitState(battle, 1, 10000);

		// The first fire starts the conversation; each fire shows the next line.
		Phone.press(-5);
		assertEquals(2, Phone.state(battle));
		boolean missionShown = false;
		for (int step = 1; Phone.state(battle) == 2 && step < 12; step++) {
			int before = battle.tutorialStep;
			Phone.press(-5);
			if (Phone.dialogText(battle).length() > 0) {
				missionShown |= Phone.dialogText(battle).startsWith("主线任务:按照教学提示");
				Phone.press(-5);
			}
			assertEquals(before + 1, battle.tutorialStep);
		}
		assertTrue(missionShown);
		// Step 8: M1891-30 at column 7 row 6, up to level 2.
		assertEquals(1, Phone.state(battle));
		assertEquals(8, battle.tutorialStep);
		assertTrue(Phone.flashes(7, 6));
		assertTrue(Phone.showsHint("建造M1891-30"));
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-2); // the cursor starts at 5,5
		Phone.openList(battle); // M1891-30 first
		Phone.press(-4);
		Phone.press(-5);
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能升级M1891-30"));
		Phone.press(-3);
		Phone.press(-5);
		Phone.press(-3); // one cell off: nothing is built there
		Phone.press(-5);
		assertEquals(5, Phone.state(battle));
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(0, battle.findObjectAt(7 * 24, 6 * 24).towerLevel);
		Phone.press(-5); // the tower's menu
		Phone.press(-6);
		assertEquals("教学模式下不能卖塔!", Phone.closeDialog(battle));
		Phone.upgrade(battle, 1);
		// The conversation resumes at step 8; its fire starts the waves, where building is refused.
		Phone.press(-5);
		assertFalse(battle.active);
		Phone.press(-3);
		Phone.press(-5);
		assertTrue(Phone.closeDialog(battle).startsWith("您现在可是在教学模式"));

		// 战术介绍 with no tactics (stage 0 keeps none): Down changes nothing, -7 goes back.
		Phone.press(-6);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(13, Phone.state(battle));
		Phone.press(-2);
		Phone.press(-7);
		assertEquals(4, Phone.state(battle));
		Phone.press(-1);
		Phone.press(-1);
		Phone.press(-5); // 继续游戏

		// Step 10: M1910 at 8,3, when wave 1 comes.
		Phone.skipWavesBefore(battle, 1);
		assertEquals(9, battle.tutorialStep);
		Phone.press(-5);
		assertTrue(Phone.flashes(8, 3));
		assertTrue(Phone.showsHint("建造M1910"));
		Phone.move(battle, 8, 3);
		Phone.openList(battle);
		Phone.press(-5); // M1891-30 still chosen
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能购买M1910"));
		Phone.press(-7);
		Phone.build(battle, 1);
		// Step 11: its upgrade, when wave 3 comes.
		Phone.skipWavesBefore(battle, 3);
		Phone.press(-5);
		assertEquals(11, battle.tutorialStep);
		assertTrue(Phone.showsHint("升级M1910"));
		Phone.press(-3);
		Phone.press(-5);
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能升级M1910"));
		Phone.press(-4);
		Phone.press(-5);
		Phone.upgrade(battle, 1);
		// Step 12: A-19 at 4,6 and its upgrade, when wave 5 comes.
		Phone.skipWavesBefore(battle, 5);
		Phone.press(-5);
		assertTrue(Phone.flashes(4, 6));
		assertTrue(Phone.showsHint("建造A-19"));
		Phone.move(battle, 4, 6);
		Phone.build(battle, 2);
		Phone.press(-5);
		Phone.upgrade(battle, 1);
		// Step 13: M19 anywhere, when wave 7 comes; an existing tower is refused.
		Phone.skipWavesBefore(battle, 7);
		Phone.press(-5);
		assertTrue(Phone.showsHint("建造M19"));
		Phone.press(-5);
		assertTrue(Phone.closeDialog(battle).startsWith("您现在只能造M19"));
		Phone.move(battle, 3, 6);
		Phone.build(battle, 3);
		// Steps 13 and 14 at waves 8 and 9; the last one shows the mission panel.
		Phone.skipWavesBefore(battle, 8);
		assertEquals(13, battle.tutorialStep);
		Phone.press(-5);
		Phone.skipWavesBefore(battle, 9);
		assertEquals(14, battle.tutorialStep);
		Phone.press(-5);
		assertEquals(10, Phone.state(battle));
		Phone.press(-7);
		// Selling is allowed now, once the waves go on.
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.waveIndex == 9;
			}
		}, 2000));
		Phone.press(-5);
		Phone.press(-6);
		assertTrue(Phone.dialogText(battle).startsWith("您将获得金钱"));
		Phone.press(-7); // 否

		// Wave 14's boss: the towers kill it at the game's speed; its side mission is ticked.
		Phone.skipWavesBefore(battle, 14);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.available[1];
			}
		}, 30000));
		Phone.waitState(battle, 10, 2000); // the mission panel
		// The kill writes the record just after it shows the panel: the game loop is held while
		// this thread reads the store.
		Phone.canvas.hideNotify();
		Phone.sleep(300);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[0]);
		Phone.canvas.showNotify();
		Phone.press(-7);

		// Wave 15, the last: its closing conversation, then the stage is cleared.
		Phone.skipWavesBefore(battle, 15);
		for (int i = 0; i < 5 && Phone.state(battle) == 2; i++) {
			Phone.press(-5);
		}
		assertEquals(1, Phone.state(battle));
		Phone.skipWavesBefore(battle, 16);
		Phone.waitState(battle, 10, 3000); // the mission panel, all ticked
		Phone.press(-7);
		Phone.waitState(battle, 12, 3000);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[0]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 4, 0, 0)[20]);
		// 下一战役: the next stage's briefing, then the map, where stage 1 is open.
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof MapScreen);
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof BuildScreen);
	}
}
