/*
 * Seeds record 4 of "mapInfor" with a chosen save, then drives the upgrade screen with key codes
 * and checks each state change. A purchase must be written back to record 4 before the battle
 * starts. The test then waits for the battle screen's tower tables and compares them with a raw
 * read of tower.dat plus the expected percentage bonuses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class UpgradeScreenTest {

	/**
	 * The upgrade page: pick, ask, buy (saved to record 4), the SMS offer when honour is short, the
	 * top level, the description; the commander's tactics; -6 starts the stage with the bought
	 * percentages on every tower level.
	 */
	@Test
	public void upgradesTacticsAndTheBattle() throws Exception {
		Phone.toMainMenu();
		// A player's record 4 after some stages: 5 honour, attack / speed / range at the top (10),
		// tactics learned in rows 0 (盟军), 4 (苏军) and 8 (honour-paid).
		byte[] saved = new byte[30];
		// Bytes 0..3 hold the honour as an int, so a 5 in the low byte gives the 5 asserted below;
		// bytes 4..7 hold durability.
		saved[3] = 5;
		saved[7] = 15;
		saved[11] = saved[15] = saved[19] = 10;
		saved[20] = saved[24] = saved[28] = 1;
		RecordHelper.writeRecord("mapInfor", 4, saved);
		final BuildScreen build = Phone.toUpgradeScreen();
		assertEquals(5, BuildScreen.gold);
		Phone.frame();

		Phone.press(-2);
		assertEquals(1, Phone.intField(build, "menuIndex"));
		Phone.press(-1);
		assertEquals(0, Phone.intField(build, "menuIndex"));
		Phone.press(-5);
		assertEquals(3, Phone.intField(build, "state"));
		assertEquals("需要荣誉5$是否升级?", Phone.get(build, "message"));
		Phone.frame();
		// -6 confirms: honour 5 pays the 5-honour cost, leaving 0, and durability goes from 15 to
		// 16.
		Phone.press(-6);
		assertEquals(16, BuildScreen.durabilityLevel);
		assertEquals(0, BuildScreen.gold);
		assertEquals(2, Phone.intField(build, "state"));

		Phone.press(-5);
		assertEquals("需要荣誉10$是否升级?", Phone.get(build, "message"));
		// With 0 honour against a cost of 10, confirming opens the SMS purchase dialog instead of
		// buying; -7 declines it, so durability stays 16.
		Phone.press(-6);
		assertTrue(Phone.canvas.inDialog);
		Phone.press(-7);
		assertFalse(Phone.canvas.inDialog);
		assertEquals(16, BuildScreen.durabilityLevel);

		Phone.press(-2);
		// Attack is already at 10, the top level, so fire shows a dialog instead of the purchase
		// question.
		Phone.press(-5);
		DialogBox box = (DialogBox) Phone.get(build, "dialog");
		assertTrue(box.isShowing());
		assertEquals("已到达顶级!", ((String[]) Phone.get(box, "lines"))[0]);
		Phone.press(-5);
		assertEquals(10, BuildScreen.attackLevel);
		Phone.press(-7);
		assertEquals(5, Phone.intField(build, "state"));
		Phone.frame();
		Phone.press(-7);
		assertEquals(2, Phone.intField(build, "state"));

		// Commander 0 (盟军): its own kind 0 and the honour-paid kind 2, not 苏军's kind 1.
		Phone.press(-4);
		assertEquals(1, Phone.intField(build, "state"));
		assertEquals(2, build.upgradeCount);
		assertEquals(0, build.units[0].getType());
		assertEquals(2, build.units[1].getType());
		Phone.frame();
		Phone.press(-2);
		Phone.press(-2);
		assertEquals(1, Phone.intField(build, "selectedIndex"));
		Phone.frame();
		Phone.press(-1);
		Phone.press(-2);
		Phone.press(-7);
		assertEquals(4, Phone.intField(build, "state"));
		assertEquals(InventoryItem.nameTable2[0][0], build.units[1].getName());
		Phone.frame();
		Phone.press(-7);
		assertEquals(1, Phone.intField(build, "state"));

		Phone.press(-6);
		final BattleScreen battle = Phone.canvas.gameScreen;
		assertSame(battle, Phone.screen());
		assertEquals(0, battle.stageNumber);
		byte[] record = RecordHelper.readRecord("mapInfor", 4, 0, 0);
		// Only the first two ints change (honour 5 to 0, durability 15 to 16); every other byte
		// must come back exactly as seeded.
		System.arraycopy(GraphicsUtil.intToBytes(0), 0, saved, 0, 4);
		System.arraycopy(GraphicsUtil.intToBytes(16), 0, saved, 4, 4);
		assertArrayEquals(saved, record);

		// The battle screen loads its tower types after the switch, so the comparison waits until
		// towerTypes is set.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return battle.towerTypes != null;
			}
		}, 10000);
		EnemyConfig[] plain = readTowerFile();
		assertEquals(plain.length, battle.towerTypes.length);
		for (int i = 0; i < plain.length; i++) {
			int[][] raw = plain[i].table;
			int[][] got = battle.towerTypes[i].table;
			for (int level = 0; level < raw[0].length; level++) {
				// upgradeCosts row 9: +10 % damage, +20 % to the interval row, +30 % range.
				assertEquals(GraphicsUtil.addPercent(raw[0][level], 10), got[0][level]);
				assertEquals(GraphicsUtil.addPercent(raw[EnemyConfig.ATTR_LEVEL][level], 20),
						got[EnemyConfig.ATTR_LEVEL][level]);
				assertEquals(GraphicsUtil.addPercent(raw[EnemyConfig.ATTR_TYPE][level], 30),
						got[EnemyConfig.ATTR_TYPE][level]);
				assertEquals(raw[EnemyConfig.ATTR_SPEED][level], got[EnemyConfig.ATTR_SPEED][level]);
			}
		}
	}

	/** The stage's tower file as EnemyConfig reads it, without the upgrades. */
	private static EnemyConfig[] readTowerFile() throws Exception {
		InputStream in = UpgradeScreenTest.class.getResourceAsStream("/tower.dat");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		ByteReader reader = new ByteReader(out.toByteArray());
		// Skips the 4-byte magic and the version byte that MakeResources writes before the count
		// byte; each EnemyConfig then consumes its own length-led record.
		reader.read(4);
		reader.readByte();
		EnemyConfig[] types = new EnemyConfig[reader.readByte()];
		for (int i = 0; i < types.length; i++) {
			types[i] = new EnemyConfig();
			types[i].load(reader);
		}
		return types;
	}
}
