import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfferTest {

	/** In play the telescope is offered, then auto-save; no stops an offer until the stage restarts. */
	@Test
	public void telescopeThenAutoSaveOfferedUntilAnswered() {
		final BattleScreen battle = toBattle(2);
		answer(battle, -6); // yes to the telescope: its purchase
		assertTrue(Phone.canvas.inDialog);
		press(-6);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Phone.canvas.inDialog;
			}
		}, 5000));
		assertTrue(GraphicsUtil.paused);

		answer(battle, -7); // no to auto-save
		assertFalse(Phone.canvas.inDialog);
		Phone.sleep(1000);
		assertFalse(dialog(battle).isShowing());
		assertFalse(GraphicsUtil.dirty);

		press(-6);
		press(-1);
		press(-1);
		press(-5); // 重新开始
		press(-6);
		waitState(battle, 1);
		answer(battle, -7); // only auto-save is offered again
		assertFalse(GraphicsUtil.wrapLines);
		assertTrue(GraphicsUtil.paused);
		Phone.sleep(1000);
		assertFalse(dialog(battle).isShowing());
	}

	/** Stage `stage` from the main menu (story pages, map, upgrade screen), after writing record 3
	 * as cleared up to it as BattleScreen.update2 does on clearing; returns once it is in play. */
	private static BattleScreen toBattle(int stage) {
		Phone.toMainMenu();
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		for (int i = 0; i < stage; i++) {
			cleared[i] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 3, cleared);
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
