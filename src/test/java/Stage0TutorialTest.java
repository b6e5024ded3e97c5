import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
				return Phone.intField(upgrades, "state") == 1;
			}
		}, 10000);
		Phone.press(-6);
		battle = Phone.canvas.gameScreen;
		waitState(1, 10000);

		// The first fire starts the conversation; each fire shows the next line.
		Phone.press(-5);
		assertEquals(2, state());
		boolean missionShown = false;
		for (int step = 1; state() == 2 && step < 12; step++) {
			int before = battle.animFrame2;
			Phone.press(-5);
			if (dialog() != null) {
				missionShown |= dialog().startsWith("主线任务:按照教学提示");
				Phone.press(-5);
			}
			assertEquals(before + 1, battle.animFrame2);
		}
		assertTrue(missionShown);
		// Step 8: M1891-30 at column 7 row 6, up to level 2.
		assertEquals(1, state());
		assertEquals(8, battle.animFrame2);
		assertTrue(flashes(7, 6));
		assertTrue(showsHint("建造M1891-30"));
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-2); // the cursor starts at 5,5
		openList(); // M1891-30 first
		Phone.press(-4);
		Phone.press(-5);
		assertTrue(closeDialog().startsWith("您现在只能升级M1891-30"));
		Phone.press(-3);
		Phone.press(-5);
		Phone.press(-3); // one cell off: nothing is built there
		Phone.press(-5);
		assertEquals(5, state());
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(0, battle.findObjectAt(7 * 24, 6 * 24).towerLevel);
		Phone.press(-5); // the tower's menu
		Phone.press(-6);
		assertEquals("教学模式下不能卖塔!", closeDialog());
		upgrade(1);
		// The conversation resumes at step 8; its fire starts the waves, where building is refused.
		Phone.press(-5);
		assertFalse(battle.active);
		Phone.press(-3);
		Phone.press(-5);
		assertTrue(closeDialog().startsWith("您现在可是在教学模式"));

		// Step 10: M1910 at 8,3, when wave 1 comes.
		skipWavesBefore(1);
		assertEquals(9, battle.animFrame2);
		Phone.press(-5);
		assertTrue(flashes(8, 3));
		assertTrue(showsHint("建造M1910"));
		move(8, 3);
		openList();
		Phone.press(-5); // M1891-30 still chosen
		assertTrue(closeDialog().startsWith("您现在只能购买M1910"));
		Phone.press(-7);
		build(1);
		// Step 11: its upgrade, when wave 3 comes.
		skipWavesBefore(3);
		Phone.press(-5);
		assertEquals(11, battle.animFrame2);
		assertTrue(showsHint("升级M1910"));
		Phone.press(-3);
		Phone.press(-5);
		assertTrue(closeDialog().startsWith("您现在只能升级M1910"));
		Phone.press(-4);
		Phone.press(-5);
		upgrade(1);
		// Step 12: A-19 at 4,6 and its upgrade, when wave 5 comes.
		skipWavesBefore(5);
		Phone.press(-5);
		assertTrue(flashes(4, 6));
		assertTrue(showsHint("建造A-19"));
		move(4, 6);
		build(2);
		Phone.press(-5);
		upgrade(1);
		// Step 13: M19 anywhere, when wave 7 comes; an existing tower is refused.
		skipWavesBefore(7);
		Phone.press(-5);
		assertTrue(showsHint("建造M19"));
		Phone.press(-5);
		assertTrue(closeDialog().startsWith("您现在只能造M19"));
		move(3, 6);
		build(3);
		// Steps 13 and 14 at waves 8 and 9; the last one shows the mission panel.
		skipWavesBefore(8);
		assertEquals(13, battle.animFrame2);
		Phone.press(-5);
		skipWavesBefore(9);
		assertEquals(14, battle.animFrame2);
		Phone.press(-5);
		assertEquals(10, state());
		Phone.press(-7);
		// Selling is allowed now, once the waves go on.
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.conversationStep == 9;
			}
		}, 2000));
		Phone.press(-5);
		Phone.press(-6);
		assertTrue(dialog().startsWith("您将获得金钱"));
		Phone.press(-7); // 否

		// Wave 14's boss: the towers kill it at the game's speed; its side mission is ticked.
		skipWavesBefore(14);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.available[1];
			}
		}, 30000));
		waitState(10, 2000); // the mission panel
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[0]);
		Phone.press(-7);

		// Wave 15, the last: its closing conversation, then the stage is cleared.
		skipWavesBefore(15);
		for (int i = 0; i < 5 && state() == 2; i++) {
			Phone.press(-5);
		}
		assertEquals(1, state());
		skipWavesBefore(16);
		waitState(10, 3000); // the mission panel, all ticked
		Phone.press(-7);
		waitState(12, 3000);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[0]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 4, 0, 0)[20]);
		// 下一战役: the next stage's briefing, then the map, where stage 1 is open.
		Phone.press(-5);
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof MapScreen);
		Phone.press(-5);
		assertTrue(Phone.screen() instanceof BuildScreen);
	}

	private static int state() {
		return Phone.intField(battle, "state");
	}

	private static void waitState(final int state, int millis) {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return state() == state;
			}
		}, millis);
		assertEquals(state, state());
	}

	/** The open message box's text, or null. */
	private static String dialog() {
		DialogBox box = (DialogBox) Phone.get(battle, "dialog");
		if (!box.isShowing()) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		String[] lines = (String[]) Phone.get(box, "lines");
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	private static String closeDialog() {
		String text = dialog();
		Phone.press(-5);
		return text;
	}

	/** Whether the board scrolls this hint along its bottom (after the "saved" banner, if one runs). */
	private static boolean showsHint(final String start) {
		return Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				Phone.frame();
				try {
					Field f = GraphicsUtil.class.getDeclaredField("marqueeText");
					f.setAccessible(true);
					return ((String) f.get(null)).startsWith(start);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}, 5000);
	}

	/** Whether the cell at column, row flashes green within a second (the 10 x 11 map sits at y 31). */
	private static boolean flashes(int column, int row) {
		int[] pixel = new int[1];
		for (int i = 0; i < 20; i++) {
			Phone.frame().getRGB(pixel, 0, 1, column * 24, row * 24 + 31, 1, 1);
			if ((pixel[0] & 0xFFFFFF) == 0x7DC735) {
				return true;
			}
			Phone.sleep(50);
		}
		return false;
	}

	private static void move(int column, int row) {
		while (battle.boardOriginX < column * 24) {
			Phone.press(-4);
		}
		while (battle.boardOriginX > column * 24) {
			Phone.press(-3);
		}
		while (battle.boardOriginY < row * 24) {
			Phone.press(-2);
		}
		while (battle.boardOriginY > row * 24) {
			Phone.press(-1);
		}
	}

	private static void openList() {
		Phone.press(-5);
		waitState(3, 3000);
	}

	/** From the board: the tower list, the tower of that type, the cell under the cursor. */
	private static void build(int type) {
		openList();
		while (Phone.intField(battle, "selectedTower") != type) {
			Phone.press(-4);
		}
		Phone.press(-5);
		Phone.press(-5);
		assertEquals(type, battle.findObjectAt(battle.boardOriginX, battle.boardOriginY).towerLevel);
	}

	/** In the tower's menu: fire upgrades it, at the game's speed, to the level given (1 = the first level). */
	private static void upgrade(final int level) {
		final Tower tower = battle.findObjectAt(battle.boardOriginX, battle.boardOriginY);
		Phone.press(-5);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return tower.level == level;
			}
		}, 8000));
		Phone.sleep(100);
	}

	/**
	 * Where a player just waits for the waves (with the towers killing their enemies), the test
	 * skips them: in the pause menu it ends the waves up to the one before the given wave and pays
	 * their bounty, then 继续游戏. The game itself starts the next wave and the step it names.
	 */
	private static void skipWavesBefore(int wave) {
		Phone.press(-6);
		assertEquals(4, state());
		Lane[] waves = (Lane[]) Phone.get(battle, "stages");
		for (int w = battle.conversationStep; w < wave; w++) {
			battle.gold += waves[w].amount * waves[w].reward;
		}
		battle.conversationStep = wave - 1;
		battle.enemyList.clear();
		battle.allyList.clear();
		setInt("spawnIndex", 99);
		setInt("spawnCounter", 0);
		Phone.press(-5);
		Phone.sleep(300);
	}

	private static void setInt(String name, int value) {
		try {
			Field f = BattleScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(battle, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
