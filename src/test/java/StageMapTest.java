import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageMapTest {

	/**
	 * Fresh store: stage 0 open, stage 1 refused with a message, -7 back to the menu; once stage 0
	 * is cleared in record 3, stage 1 opens and fire enters the upgrade screen with the commander.
	 */
	@Test
	public void stagesOpenFromRecordThreeAndFireEntersTheUpgradeScreen() throws Exception {
		MenuScreen menu = Phone.toMainMenu();
		MapScreen map = toMap();
		Phone.frame();
		Phone.press(-2);
		Phone.press(-5);
		DialogBox box = (DialogBox) Phone.get(map, "dialog");
		assertTrue(box.isShowing());
		Phone.frame();
		Phone.press(-5);
		assertFalse(box.isShowing());
		assertSame(map, Phone.screen());
		Phone.press(-7);
		assertSame(menu, Phone.screen());

		// Stage 0 won, as BattleScreen marks a cleared stage in record 3.
		RecordHelper.writeRecord("mapInfor", 3, new byte[] {1, -1, -1, -1, -1, -1, -1, -1, -1});
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(Phone.screen(), "screenState") == 1;
			}
		}, 20000);
		Phone.press(-5);
		toMap();
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertTrue(box.isShowing());
		Phone.press(-5);
		Phone.press(-1);
		Phone.press(-4);
		assertEquals(1, Phone.intField(map, "commander"));
		Phone.press(-3);
		Phone.press(-3);
		assertEquals(1, Phone.intField(map, "commander"));
		Phone.frame();
		Phone.press(-5);
		assertSame(Phone.canvas.helpScreen, Phone.screen());
		assertEquals(1, Phone.canvas.gameScreen.stageNumber);
		assertEquals(1, Phone.canvas.helpScreen.getCount());
	}

	/** From the main menu through 历史再现's pages to the map. */
	private static MapScreen toMap() {
		Phone.press(-5);
		for (int page = 0; page < GameStrings.storyLines.length; page++) {
			Phone.press(-5);
		}
		return (MapScreen) Phone.screen();
	}
}
