import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShopTest {

	/** The shop (-7 in play): its seven purchases, each granted after the SMS is sent. */
	@Test
	public void shopItemsAreGrantedAfterTheSend() throws Exception {
		final BattleScreen battle = Phone.toStage(2, 20, 21);
		Phone.press(-7);
		assertEquals(15, Phone.state(battle));
		Phone.frame();
		Phone.press(-1);
		assertEquals(6, Phone.intField(battle, "shopPage"));
		Phone.press(-2);
		assertEquals(0, Phone.intField(battle, "shopPage"));

		int gold = battle.gold;
		buy(-5); // 100 gold
		assertEquals(gold + 100, battle.gold);

		// Lives lost to enemies reaching the base, as a longer play would have it.
		int max = Phone.intField(battle, "maxLives");
		Phone.set(battle, "lives", max - 7);
		Phone.press(-2);
		buy(-6); // 5 lives, then back to play
		assertEquals(max - 2, Phone.intField(battle, "lives"));
		Phone.press(-7);
		buy(-5);
		assertEquals(max, Phone.intField(battle, "lives"));
		Phone.press(-7);

		int honour = BuildScreen.gold;
		Phone.press(-2);
		buy(-5); // 50 honour, saved in record 4
		assertEquals(honour + 50, BuildScreen.gold);
		assertEquals(honour + 50, GraphicsUtil.readBigEndianInt(0, RecordHelper.readRecord("mapInfor", 4, 0, 0)));

		Phone.press(-7);
		int before = queuePixel();
		Phone.press(-7);
		Phone.press(-2);
		buy(-5); // the telescope: saved, and the wave queue shows
		assertTrue(GraphicsUtil.paused);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[0]);
		Phone.press(-7);
		assertTrue(before != queuePixel());
		Phone.press(-7);
		Phone.press(-5);
		assertFalse(Phone.canvas.inDialog);
		assertTrue(Phone.dialog(battle).isShowing()); // already bought
		Phone.press(-5);

		Phone.press(-2);
		buy(-5); // auto-save
		assertTrue(GraphicsUtil.dirty);
		assertEquals(1, RecordHelper.readRecord("mapInfor", 7, 0, 0)[1]);
		Phone.press(-5);
		assertFalse(Phone.canvas.inDialog);
		assertTrue(Phone.dialog(battle).isShowing());
		Phone.press(-5);

		Phone.press(-7);
		InventoryItem tactic = ((InventoryItem[]) Phone.get(battle, "towerSlots"))[0];
		Phone.press(48);
		assertTrue(tactic.getStatus() != 0);
		Phone.press(-7);
		Phone.press(-2);
		buy(-5); // all tactics ready
		assertEquals(0, tactic.getStatus());

		Phone.press(-7);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return alive(battle) > 0;
			}
		}, 20000));
		Phone.press(-7);
		Phone.press(-2);
		buy(-6); // every enemy destroyed
		assertEquals(0, alive(battle));

		Phone.press(-7);
		assertEquals(1, Phone.state(battle));
		Phone.press(55); // 7 and 9 start the last two purchases
		assertEquals(BattleScreen.shopItemDescriptions[5], text());
		Phone.press(-7);
		Phone.press(57);
		assertEquals(BattleScreen.shopItemDescriptions[6], text());
		Phone.press(-7);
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
		Phone.press(key);
		assertTrue(Phone.canvas.inDialog);
		Phone.sendSms();
	}
}
