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
		final BattleScreen battle = Phone.toStage2();
		assertEquals(100, Phone.intField(battle, "state"));
		Phone.frame();
		Phone.waitState(battle, 1);
		// The offers of the telescope and of the save point: 否 to both.
		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		assertEquals(220, battle.gold);
		assertEquals(Phone.intField(battle, "maxLives"), Phone.intField(battle, "lives"));
		Phone.frame();

		Phone.press(-5);
		Phone.waitState(battle, 2);
		String[] lines = text("/conversation/conversation4.txt").split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			Image frame = Phone.frame();
			assertEquals(lines[i], Phone.get(battle, "speakerName") + ":" + Phone.get(battle, "currentLine"));
			// The portrait by the speaker: 德军 on the right, the others on the left.
			boolean german = lines[i].startsWith("德军");
			Image portrait = (Image) Phone.get(battle, german ? "germanPortrait" : "alliedPortrait");
			assertEquals(pixel(portrait, 5, 5), pixel(frame, (german ? 200 : 4) + 5, 237));
			Phone.press(-5);
		}
		Phone.frame();
		assertEquals(10, Phone.intField(battle, "state"));
		Phone.press(-2);
		Phone.frame();
		Phone.press(-7);
		assertEquals(1, Phone.intField(battle, "state"));
		assertTrue(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());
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
}
