import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleEnterTest {

	/**
	 * Stage 2 from the map: the loading bar, the opening conversation a line a key with its
	 * speakers, the mission panel, -7, and the board with its status bar.
	 */
	@Test
	public void enteringStage2ShowsTalkMissionAndBoard() throws Exception {
		final BattleScreen battle = toStage2();
		assertEquals(100, Phone.intField(battle, "state"));
		Phone.frame();
		waitState(battle, 1);
		// The offers of the telescope and of the save point: 否 to both.
		declineOffer(battle);
		declineOffer(battle);
		assertEquals(220, battle.gold);
		assertEquals(Phone.intField(battle, "maxPos"), Phone.intField(battle, "lives"));
		Phone.frame();

		Phone.press(-5);
		waitState(battle, 2);
		String[] lines = text("/conversation/conversation4.txt").split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			Image frame = Phone.frame();
			assertEquals(lines[i], Phone.get(battle, "speakerName") + ":" + Phone.get(battle, "currentLine"));
			// The portrait by the speaker: 德军 on the right, the others on the left.
			boolean german = lines[i].startsWith("德军");
			Image portrait = (Image) Phone.get(battle, german ? "germanPortrait" : "background2");
			assertEquals(pixel(portrait, 5, 5), pixel(frame, (german ? 200 : 4) + 5, 237));
			Phone.press(-5);
		}
		Phone.frame();
		assertEquals(10, Phone.intField(battle, "state"));
		Phone.press(-2);
		Phone.frame();
		Phone.press(-7);
		assertEquals(1, Phone.intField(battle, "state"));
		assertTrue(((Boolean) Phone.get(battle, "hideHud")).booleanValue());
		Phone.frame();
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static String text(String path) throws Exception {
		java.io.InputStream in = BattleEnterTest.class.getResourceAsStream(path);
		byte[] b = new byte[in.available()];
		in.read(b);
		return new String(b, "UTF-8");
	}

	/** Stage 2 entered, the offers declined, the first fire, the talk and the mission panel passed. */
	static BattleScreen toBoard() throws Exception {
		return board(toStage2(), 0);
	}

	/**
	 * From the loading bar on: the offers declined, the first fire, the talk and the mission
	 * panel; wave, when not 0, is the wave that comes next, as after so many waves played.
	 */
	static BattleScreen board(BattleScreen battle, int wave) throws Exception {
		waitState(battle, 1);
		declineOffer(battle);
		declineOffer(battle);
		Phone.press(-5);
		waitState(battle, 2);
		for (int i = 0; i < 10 && Phone.intField(battle, "state") == 2; i++) {
			Phone.press(-5);
		}
		waitState(battle, 10);
		if (wave != 0) {
			battle.conversationStep = wave;
			java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("spawnCounter");
			f.setAccessible(true);
			f.setInt(battle, ((Lane[]) Phone.get(battle, "stages"))[wave].amount);
		}
		Phone.press(-7);
		assertEquals(1, Phone.intField(battle, "state"));
		return battle;
	}

	/** The text of the battle's message box, its wrapped lines joined; "" when it is closed. */
	static String dialogText(BattleScreen battle) {
		DialogBox dialog = (DialogBox) Phone.get(battle, "dialog");
		String text = "";
		String[] lines = (String[]) Phone.get(dialog, "lines");
		for (int i = 0; dialog.isShowing() && i < lines.length; i++) {
			text += lines[i];
		}
		return text;
	}

	static void declineOffer(BattleScreen battle) {
		final DialogBox dialog = (DialogBox) Phone.get(battle, "dialog");
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return dialog.isShowing();
			}
		}, 3000));
		Phone.press(-7);
	}

	static void waitState(final BattleScreen battle, final int state) {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "state") == state;
			}
		}, 10000);
		assertEquals(state, Phone.intField(battle, "state"));
	}

	/** Main menu, its first item (the story), the map, stage 2, the upgrade screen, -6. */
	static BattleScreen toStage2() {
		Phone.toMainMenu();
		// Stages 0 and 1 cleared, as BattleScreen writes record 3 when a player wins them.
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		cleared[0] = 1;
		cleared[1] = 1;
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		Phone.press(-5);
		return toStage(2);
	}

	/** From the story's first page: its pages, the map, down to stage n, the upgrade screen, -6. */
	static BattleScreen toStage(int n) {
		for (int i = 0; i < GameStrings.storyLines.length; i++) {
			Phone.press(-5);
		}
		final Scene map = Phone.screen();
		assertTrue(map instanceof MapScreen);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.get(map, "stages") != null;
			}
		}, 3000);
		while (Phone.intField(map, "cursor") < n) {
			Phone.press(-2);
		}
		Phone.press(-5);
		final Scene build = Phone.screen();
		assertTrue(build instanceof BuildScreen);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(build, "state") == 1;
			}
		}, 10000);
		Phone.canvas.keyPressed(-6);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.screen() instanceof BattleScreen;
			}
		}, 3000);
		BattleScreen battle = (BattleScreen) Phone.screen();
		assertEquals(n, battle.stageNumber);
		return battle;
	}
}
