import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
				return Phone.intField(upgrades, "state") == 1;
			}
		}, 10000);
		Phone.press(-6);
		battle = Phone.canvas.gameScreen;
		waitState(1, 10000);
		assertEquals(1, battle.stageNumber);
		// The offers of the telescope and of auto-save: 否.
		for (int i = 0; i < 2; i++) {
			Phone.sleep(300);
			assertTrue(dialog().endsWith("是否购买？"));
			Phone.press(-7);
		}

		// The conversation runs to step 6: the radar at 4,4.
		Phone.press(-5);
		for (int i = 0; i < 8 && state() == 2; i++) {
			Phone.press(-5);
		}
		assertEquals(6, battle.animFrame2);
		assertTrue(flashes(4, 4));
		assertTrue(showsHint("建造雷达"));
		move(4, 4);
		openList();
		Phone.press(-5); // M1891-30
		assertTrue(closeDialog().startsWith("您现在只能购买SCR-268"));
		Phone.press(-7);
		build(4);
		// Step 7: the sniper at 3,4; the radar itself is refused.
		assertEquals(2, state());
		Phone.press(-5);
		assertEquals(7, battle.animFrame2);
		assertTrue(flashes(3, 4));
		assertTrue(showsHint("建造M1891-30"));
		Phone.press(-5);
		assertTrue(closeDialog().startsWith("您现在只能造M1891-30"));
		move(3, 4);
		build(0);
		assertEquals(2, state());
		Phone.press(-5);
		assertFalse(battle.active);

		// Once wave 1 is out, the step that asks for the bombing tactic; only 0 goes on.
		skipWavesBefore(1);
		waitState(2, 20000);
		assertEquals(8, battle.animFrame2);
		Phone.press(-5);
		assertEquals(10, battle.animFrame2);
		assertTrue(showsHint("请按“0”键使用战术“飞机轰炸”"));
		Phone.press(-5);
		assertFalse(((Boolean) Phone.get(battle, "hideHud")).booleanValue());
		EnemyPlane tank = (EnemyPlane) battle.enemyList.get(0);
		Phone.press(48);
		assertTrue(Phone.intField(tank, "health") < tank.maxHealth);
		assertTrue(((Boolean) Phone.get(battle, "hideHud")).booleanValue());

		// Wave 4's stealth infantry: hidden until the radar finds them, then shot.
		skipWavesBefore(4);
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
		skipWavesBefore(18);
		move(8, 3);
		build(3);
		move(6, 2);
		build(3);
		skipWavesBefore(19);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.available[2];
			}
		}, 25000));
		waitState(10, 2000); // the mission panel
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[4]);
		Phone.press(-7);

		// The last wave clears the stage: no stealth enemy got through, so that mission is saved.
		skipWavesBefore(21);
		waitState(10, 3000);
		Phone.press(-7);
		waitState(12, 3000);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 6, 0, 0)[3]);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 3, 0, 0)[1]);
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
