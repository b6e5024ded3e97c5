import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShopTest {

	/** The shop (-7 in play): its seven purchases, each granted after the SMS is sent. */
	@Test
	public void shopItemsAreGrantedAfterTheSend() throws Exception {
		final BattleScreen battle = toStage(2, 20, 21);
		press(-7);
		assertEquals(15, state(battle));
		Phone.frame();
		press(-1);
		assertEquals(6, Phone.intField(battle, "SHOP_PAGE"));
		press(-2);
		assertEquals(0, Phone.intField(battle, "SHOP_PAGE"));

		int gold = battle.gold;
		buy(-5); // 100 gold
		assertEquals(gold + 100, battle.gold);

		// Lives lost to enemies reaching the base, as a longer play would have it.
		int max = Phone.intField(battle, "maxPos");
		set(battle, "lives", max - 7);
		press(-2);
		buy(-6); // 5 lives, then back to play
		assertEquals(max - 2, Phone.intField(battle, "lives"));
		press(-7);
		buy(-5);
		assertEquals(max, Phone.intField(battle, "lives"));
		press(-7);

		int honour = BuildScreen.gold;
		press(-2);
		buy(-5); // 50 honour, saved in record 4
		assertEquals(honour + 50, BuildScreen.gold);
		assertEquals(honour + 50, GraphicsUtil.readBigEndianInt(0, RecordHelper.readRecord("mapInfor", 4, 0, 0)));

		press(-7);
		int before = queuePixel();
		press(-7);
		press(-2);
		buy(-5); // the telescope: saved, and the wave queue shows
		assertTrue(GraphicsUtil.paused);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[0]);
		press(-7);
		assertTrue(before != queuePixel());
		press(-7);
		press(-5);
		assertFalse(Phone.canvas.inDialog);
		assertTrue(dialog(battle).isShowing()); // already bought
		press(-5);

		press(-2);
		buy(-5); // auto-save
		assertTrue(GraphicsUtil.dirty);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[1]);
		press(-5);
		assertFalse(Phone.canvas.inDialog);
		assertTrue(dialog(battle).isShowing());
		press(-5);

		press(-7);
		InventoryItem tactic = ((InventoryItem[]) Phone.get(battle, "towerSlots"))[0];
		press(48);
		assertTrue(tactic.getStatus() != 0);
		press(-7);
		press(-2);
		buy(-5); // all tactics ready
		assertEquals(0, tactic.getStatus());

		press(-7);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return alive(battle) > 0;
			}
		}, 20000));
		press(-7);
		press(-2);
		buy(-6); // every enemy destroyed
		assertEquals(0, alive(battle));

		press(-7);
		assertEquals(1, state(battle));
		press(55); // 7 and 9 start the last two purchases
		assertEquals(BattleScreen.shopItemDescriptions[5], text());
		press(-7);
		press(57);
		assertEquals(BattleScreen.shopItemDescriptions[6], text());
		press(-7);
		assertFalse(Phone.canvas.inDialog);
	}

	private static int alive(BattleScreen battle) {
		int n = 0;
		for (int i = 0; i < battle.enemyList.size(); i++) {
			if (!((EnemyPlane) battle.enemyList.get(i)).dead) {
				n++;
			}
		}
		return n;
	}

	/** The colour of the board's first wave-queue slot. */
	private static int queuePixel() {
		Image frame = Phone.frame();
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, 106, 10, 1, 1);
		return rgb[0];
	}

	/** The SMS dialog's text, as it shows it. */
	private static String text() {
		assertTrue(Phone.canvas.inDialog);
		StringBuffer b = new StringBuffer();
		String[] lines = Phone.canvas.dialog.lines;
		for (int i = 0; i < lines.length; i++) {
			b.append(lines[i]);
		}
		return b.toString();
	}

	/** Chooses the shop item with `key` and sends its SMS. */
	private static void buy(int key) {
		press(key);
		assertTrue(Phone.canvas.inDialog);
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
