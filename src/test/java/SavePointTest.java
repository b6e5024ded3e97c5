import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SavePointTest {

	/** 从存储点开始 offers auto-save; bought, the stage restarts from the save point of wave 4. */
	@Test
	public void savePointRestoresTowersGoldLivesAndWave() throws Exception {
		final BattleScreen battle = toStage(2, 20, 21);
		press(-6);
		press(-2);
		press(-2);
		press(-2);
		press(-5); // 从存储点开始, not bought yet: the offer
		assertEquals(1, state(battle));
		answer(battle, -6);
		assertTrue(Phone.canvas.inDialog);
		sendSms();
		assertTrue(GraphicsUtil.dirty);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[1]);

		press(-5); // build the first tower type a cell left of the cursor's (a path cell)
		waitState(battle, 3);
		press(-5);
		press(-3);
		press(-5);
		assertEquals(1, battle.activeSprites.size());
		final Tower tower = (Tower) battle.activeSprites.get(0);
		press(-5); // and upgrade it
		press(-5);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return tower.level == 1;
			}
		}, 20000));

		// Four waves would take minutes: the battle is put on wave 4 as its wave end does.
		set(battle, "conversationStep", 4);
		set(battle, "spawnCounter", ((Lane[]) Phone.get(battle, "stages"))[4].amount);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "spawnIndex") >= Phone.intField(battle, "spawnCounter");
			}
		}, 30000);
		press(57); // the shop's 全屏清怪 ends wave 4
		sendSms();
		int gold = battle.gold;
		int lives = Phone.intField(battle, "lives");
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.conversationStep == 5;
			}
		}, 10000));

		press(-5); // sell the tower after the save point
		press(-6);
		answer(battle, -6);
		assertEquals(0, battle.activeSprites.size());

		press(-6);
		press(-5); // 从存储点开始
		assertEquals(100, state(battle));
		waitState(battle, 1);
		assertEquals(4, battle.conversationStep);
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

	/** Sends the SMS the dialog shows (-6) and waits for it to close. */
	private static void sendSms() {
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.canvas.inDialog;
			}
		}, 3000));
		press(-6);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Phone.canvas.inDialog;
			}
		}, 5000));
	}

	private static void set(Object owner, String name, int value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(owner, value);
	}
	/** Stage `stage` from the main menu (story pages, map, upgrade screen), after writing record 3
	 * as cleared up to it and record 4's unlock bytes as BattleScreen.update2 does on clearing. */
	private static BattleScreen toStage(int stage, int... unlocks) {
		Phone.toMainMenu();
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		for (int i = 0; i < stage; i++) {
			cleared[i] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		byte[] unlocked = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		for (int i = 0; i < unlocks.length; i++) {
			unlocked[unlocks[i]] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 4, unlocked);
		press(-5);
		while (!(Phone.screen() instanceof MapScreen)) {
			press(53);
		}
		for (int i = 0; i < stage; i++) {
			press(-2);
		}
		press(-5);
		final BuildScreen build = Phone.canvas.helpScreen;
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return state(build) == 1;
			}
		}, 10000);
		press(-6);
		BattleScreen battle = Phone.canvas.gameScreen;
		assertSame(battle, Phone.screen());
		waitState(battle, 1);
		answer(battle, -7); // no to the telescope offer
		answer(battle, -7); // no to the auto-save offer
		press(-5); // the battle starts; its briefing, then the mission panel
		for (int i = 0; i < 30 && state(battle) != 10; i++) {
			press(-5);
		}
		press(-7);
		assertEquals(1, state(battle));
		return battle;
	}

	private static int state(Object screen) {
		return Phone.intField(screen, "state");
	}

	private static DialogBox dialog(BattleScreen battle) {
		return (DialogBox) Phone.get(battle, "dialog");
	}

	private static void waitState(final BattleScreen battle, final int s) {
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return state(battle) == s;
			}
		}, 10000));
	}

	/** Waits for the battle's DialogBox and answers it. */
	private static void answer(final BattleScreen battle, int key) {
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return dialog(battle).isShowing();
			}
		}, 5000));
		press(key);
	}

	private static void press(int key) {
		Phone.press(key);
	}
}
