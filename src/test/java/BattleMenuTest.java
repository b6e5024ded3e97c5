import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleMenuTest {

	/** The battle menu (-6) of stage 3, item by item, as a player opens each. */
	@Test
	public void battleMenuItemsDoWhatTheySay() {
		final BattleScreen battle = Phone.toStage(2, 20, 21);
		Phone.press(-6);
		assertEquals(4, Phone.state(battle));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "introFrames") == 5;
			}
		}, 3000);
		Phone.frame();
		Phone.press(-1);
		assertEquals(6, Phone.intField(battle, "menuCursor"));
		Phone.press(-2);
		assertEquals(0, Phone.intField(battle, "menuCursor"));
		Phone.press(-5); // 继续游戏
		assertEquals(1, Phone.state(battle));

		Phone.press(-6);
		Phone.press(-2);
		Phone.press(-5); // 任务提示
		assertEquals(10, Phone.state(battle));
		Phone.frame();
		Phone.press(-7);
		assertEquals(1, Phone.state(battle));

		Phone.press(-6); // the cursor stays on the last item chosen
		Phone.press(-2);
		Phone.press(-5); // 战术介绍: 飞机轰炸 and 火力压制, learned in stages 1 and 2
		assertEquals(13, Phone.state(battle));
		Phone.frame();
		Phone.press(-2);
		assertEquals(1, Phone.intField(battle, "carouselIndex"));
		Phone.frame();
		Phone.press(-7);
		assertEquals(4, Phone.state(battle));

		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5); // 帮助
		assertTrue(Phone.dialog(battle).isShowing());
		Phone.press(-2);
		assertTrue(DialogBox.textScroll > 0);
		Phone.frame();
		Phone.press(-5);
		assertFalse(Phone.dialog(battle).isShowing());

		Phone.press(-2);
		Phone.press(-5); // 重新开始: no, then yes
		assertTrue(Phone.dialog(battle).isShowing());
		Phone.press(-7);
		assertEquals(4, Phone.state(battle));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "spawnIndex") > 0;
			}
		}, 5000);
		Phone.press(-5);
		Phone.press(-6);
		Phone.waitState(battle, 1);
		assertEquals(0, Phone.intField(battle, "waveIndex"));
		assertEquals(0, Phone.intField(battle, "spawnIndex"));
		assertFalse(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());

		Phone.answer(battle, -7); // the telescope and auto-save offers come again after the restart
		Phone.answer(battle, -7);
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-5); // 退出游戏: no, then yes
		Phone.press(-7);
		assertEquals(4, Phone.state(battle));
		Phone.press(-5);
		Phone.press(-6);
		assertTrue(Phone.screen() instanceof MenuScreen);
	}
}
