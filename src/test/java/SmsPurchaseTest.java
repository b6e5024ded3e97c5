import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmsPurchaseTest {

	/** Short of honour on the upgrade page: the SMS dialog; -6 sends and grants 50. */
	@Test
	public void smsDialogClosesOrSendsAndGrantsHonour() throws Exception {
		Phone.toMainMenu();
		final BuildScreen build = Phone.toUpgradeScreen();
		assertEquals(0, BuildScreen.gold);
		final SmsSender sms = Phone.canvas.dialog;

		Phone.press(-5); // 耐久度's price asked and accepted without the honour
		Phone.press(-6);
		assertTrue(Phone.canvas.inDialog);
		assertEquals(0, sms.status);
		Phone.frame();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < sms.lines.length; i++) {
			assertTrue(sms.font.stringWidth(sms.lines[i]) < 220);
			text.append(sms.lines[i]);
		}
		assertEquals(BattleScreen.shopItemDescriptions[2], text.toString());
		// The message is shorter than the screen: up / down have nothing to scroll.
		Phone.press(-2);
		Phone.press(-1);
		assertEquals(0, sms.scrollOffset);
		assertTrue(Phone.canvas.inDialog);

		Phone.press(-6);
		assertEquals(2, sms.status);
		Phone.frame();
		assertEquals(50, BuildScreen.gold);
		assertArrayEquals(GraphicsUtil.intToBytes(50), RecordHelper.readRecord("mapInfor", 4, 0, 3));
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Phone.canvas.inDialog;
			}
		}, 5000));
		assertEquals(2, Phone.intField(build, "state"));
		Phone.frame();
	}
}
