import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfferTest {

	/** In play the telescope is offered, then auto-save; no stops an offer until the stage restarts. */
	@Test
	public void telescopeThenAutoSaveOfferedUntilAnswered() {
		final BattleScreen battle = Phone.loadStage(2);
		Phone.answer(battle, -6); // yes to the telescope: its purchase
		assertTrue(Phone.canvas.inDialog);
		Phone.sendSms();
		assertTrue(GraphicsUtil.paused);

		Phone.answer(battle, -7); // no to auto-save
		assertFalse(Phone.canvas.inDialog);
		Phone.sleep(1000);
		assertFalse(Phone.dialog(battle).isShowing());
		assertFalse(GraphicsUtil.dirty);

		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-1);
		Phone.press(-5); // 重新开始
		Phone.press(-6);
		Phone.waitState(battle, 1);
		Phone.answer(battle, -7); // only auto-save is offered again
		assertFalse(GraphicsUtil.wrapLines);
		assertTrue(GraphicsUtil.paused);
		Phone.sleep(1000);
		assertFalse(Phone.dialog(battle).isShowing());
	}
}
