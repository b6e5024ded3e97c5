import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleBuildTest {

	/**
	 * Fire on an empty cell: the tower choice, left / right through the unlocked types, fire to
	 * placement, fire to build on a free buildable cell for its price; short of gold, the message
	 * and the gold purchase.
	 */
	@Test
	public void towersAreChosenPlacedAndPaidFor() throws Exception {
		BattleScreen battle = Phone.toBoard();
		// The top left corner, out of reach of the road.
		for (int i = 0; i < 5; i++) {
			Phone.press(-3);
			Phone.press(-1);
		}
		Phone.press(-5);
		Phone.waitState(battle, 3);
		Phone.frame();
		int[] unlocked = { 1, 2, 3, 4, 6, 0 };
		for (int i = 0; i < unlocked.length; i++) {
			Phone.press(-4);
			assertEquals(unlocked[i], Phone.intField(battle, "selectedTower"));
		}
		Phone.press(-3);
		assertEquals(6, Phone.intField(battle, "selectedTower"));
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-4);
		assertEquals("A-19加农炮", battle.towerTypes[2].name);
		assertEquals(2, Phone.intField(battle, "selectedTower"));
		Phone.frame();

		int gold = battle.gold;
		Phone.press(-5);
		assertEquals(5, Phone.intField(battle, "state"));
		assertTrue(((Boolean) Phone.get(battle, "highlighted")).booleanValue());
		Phone.frame();
		Phone.press(-5);
		assertEquals(1, Phone.intField(battle, "state"));
		assertEquals(1, battle.activeSprites.size());
		assertEquals(gold - 80, battle.gold);

		// A second one a cell to the right; then the cell of the first is taken.
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitState(battle, 3);
		Phone.press(-5);
		Phone.press(-3);
		assertFalse(((Boolean) Phone.get(battle, "highlighted")).booleanValue());
		Phone.press(-5);
		assertEquals(5, Phone.intField(battle, "state"));
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(2, battle.activeSprites.size());
		assertEquals(gold - 160, battle.gold);

		// A third: 60 of the 80 it costs.
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitState(battle, 3);
		Phone.press(-5);
		assertEquals(3, Phone.intField(battle, "state"));
		assertTrue(Phone.canvas.inDialog);
		Phone.press(-7);
		assertFalse(Phone.canvas.inDialog);
		DialogBox dialog = (DialogBox) Phone.get(battle, "dialog");
		assertTrue(dialog.isShowing());
		Phone.frame();
		Phone.press(-5);

		// The cheaper sniper: not on the road.
		Phone.press(-3);
		Phone.press(-3);
		assertEquals(0, Phone.intField(battle, "selectedTower"));
		Phone.press(-5);
		assertEquals(5, Phone.intField(battle, "state"));
		for (int i = 0; i < 5; i++) {
			Phone.press(-4);
		}
		Phone.press(-2);
		assertFalse(((Boolean) Phone.get(battle, "highlighted")).booleanValue());
		Phone.press(-5);
		assertEquals(2, battle.activeSprites.size());
		Phone.press(-7);
		assertEquals(1, Phone.intField(battle, "state"));
	}
}
