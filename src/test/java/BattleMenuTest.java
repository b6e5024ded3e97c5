import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleMenuTest {

	/** The battle menu (-6) of stage 3, item by item, as a player opens each. */
	@Test
	public void battleMenuItemsDoWhatTheySay() {
		final BattleScreen battle = toStage(2, 20, 21);
		press(-6);
		assertEquals(4, state(battle));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "introFrames") == 5;
			}
		}, 3000);
		Phone.frame();
		press(-1);
		assertEquals(6, Phone.intField(battle, "menuCursor"));
		press(-2);
		assertEquals(0, Phone.intField(battle, "menuCursor"));
		press(-5); // 继续游戏
		assertEquals(1, state(battle));

		press(-6);
		press(-2);
		press(-5); // 任务提示
		assertEquals(10, state(battle));
		Phone.frame();
		press(-7);
		assertEquals(1, state(battle));

		press(-6); // the cursor stays on the last item chosen
		press(-2);
		press(-5); // 战术介绍: 飞机轰炸 and 火力压制, learned in stages 1 and 2
		assertEquals(13, state(battle));
		Phone.frame();
		press(-2);
		assertEquals(1, Phone.intField(battle, "carouselIndex"));
		Phone.frame();
		press(-7);
		assertEquals(4, state(battle));

		press(-2);
		press(-2);
		press(-5); // 帮助
		assertTrue(dialog(battle).isShowing());
		press(-2);
		assertTrue(DialogBox.textScroll > 0);
		Phone.frame();
		press(-5);
		assertFalse(dialog(battle).isShowing());

		press(-2);
		press(-5); // 重新开始: no, then yes
		assertTrue(dialog(battle).isShowing());
		press(-7);
		assertEquals(4, state(battle));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "spawnIndex") > 0;
			}
		}, 5000);
		press(-5);
		press(-6);
		waitState(battle, 1);
		assertEquals(0, Phone.intField(battle, "conversationStep"));
		assertEquals(0, Phone.intField(battle, "spawnIndex"));
		assertFalse(((Boolean) Phone.get(battle, "hideHud")).booleanValue());

		answer(battle, -7); // the telescope and auto-save offers come again after the restart
		answer(battle, -7);
		press(-6);
		press(-1);
		press(-5); // 退出游戏: no, then yes
		press(-7);
		assertEquals(4, state(battle));
		press(-5);
		press(-6);
		assertTrue(Phone.screen() instanceof MenuScreen);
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
