/*
 * Writes made-up progress into records 3, 4 and 6 of the mapInfor store. From the main menu, Down
 * twice and fire open settings (screenState 3), and a second fire resets the records. The test
 * checks each record's reset bytes and that the dialog shows 初始化完成！. Fire closes it without
 * leaving settings, and -7 returns to screenState 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

	/** 设置's fire puts records 3, 4 and 6 back as GameCanvas first writes them and says 初始化完成！. */
	@Test
	public void settingsResetTheSavedProgressAndReturn() throws Exception {
		MenuScreen menu = Phone.toMainMenu();
		// Progress a player would have made: stages cleared (3), honour and upgrades (4), towers (6).
		RecordHelper.writeRecord("mapInfor", 3, new byte[] {1, 1, 0, -1, -1, -1, -1, -1, -1});
		byte[] progress = new byte[30];
		progress[3] = 100;
		progress[7] = 18;
		progress[20] = 1;
		RecordHelper.writeRecord("mapInfor", 4, progress);
		byte[] towers = new byte[33];
		towers[0] = 5;
		RecordHelper.writeRecord("mapInfor", 6, towers);

		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(3, Phone.intField(menu, "screenState"));
		Phone.frame();
		Phone.press(-5);

		assertArrayEquals(new byte[] {0, -1, -1, -1, -1, -1, -1, -1, -1},
				RecordHelper.readRecord("mapInfor", 3, 0, 0));
		// After the reset every byte of record 4 is 0 except byte 7, which becomes 0xF, so the 18
		// written there does not survive.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0xF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0}, RecordHelper.readRecord("mapInfor", 4, 0, 0));
		assertArrayEquals(new byte[33], RecordHelper.readRecord("mapInfor", 6, 0, 0));
		DialogBox box = (DialogBox) Phone.get(menu, "dialog");
		assertTrue(box.isShowing());
		assertEquals("初始化完成！", ((String[]) Phone.get(box, "lines"))[0]);
		Phone.frame();

		Phone.press(-5);
		assertFalse(box.isShowing());
		assertEquals(3, Phone.intField(menu, "screenState"));
		Phone.press(-7);
		assertEquals(2, Phone.intField(menu, "screenState"));
	}
}
