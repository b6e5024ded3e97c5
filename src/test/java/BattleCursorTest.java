import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleCursorTest {

	/**
	 * The arrows and 2 / 4 / 6 / 8 move the cursor a tile and scroll the board at its edges;
	 * nothing comes before the first fire, which starts the stage.
	 */
	@Test
	public void keysMoveTheCursorAndScrollTheBoard() throws Exception {
		BattleScreen battle = Phone.toStage2();
		Phone.waitState(battle, 1);
		Phone.answer(battle, -7);
		Phone.answer(battle, -7);
		int tile = BattleScreen.tileSize;
		int x = battle.boardOriginX;
		int y = battle.boardOriginY;
		Phone.press(-4);
		Phone.press(54);
		assertEquals(x + 2 * tile, battle.boardOriginX);
		Phone.press(-3);
		Phone.press(52);
		Phone.press(-2);
		Phone.press(56);
		Phone.press(-1);
		Phone.press(50);
		assertEquals(x, battle.boardOriginX);
		assertEquals(y, battle.boardOriginY);
		assertEquals(0, battle.offsetX);
		assertEquals(0, battle.offsetY);

		// To the right and bottom edges: the board scrolls to show the last column and row.
		for (int i = 0; i < battle.mapCols; i++) {
			Phone.press(54);
		}
		for (int i = 0; i < battle.mapCols2; i++) {
			Phone.press(-2);
		}
		assertEquals((battle.mapCols - 1) * tile, battle.boardOriginX);
		assertEquals((battle.mapCols2 - 1) * tile, battle.boardOriginY);
		assertTrue(battle.offsetX < 0);
		assertTrue(battle.offsetY < 0);
		assertTrue(battle.boardOriginX + battle.offsetX < 240);
		assertTrue(battle.boardOriginY + battle.offsetY < 270);
		Phone.frame();
		// And back to the top left corner, the board scrolled back with it.
		for (int i = 0; i < battle.mapCols; i++) {
			Phone.press(-3);
		}
		for (int i = 0; i < battle.mapCols2; i++) {
			Phone.press(50);
		}
		assertEquals(0, battle.boardOriginX);
		assertEquals(0, battle.boardOriginY);
		assertEquals(0, battle.offsetX);
		assertEquals(0, battle.offsetY);

		assertEquals(0, battle.enemyList.size());
		assertFalse(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());
		Phone.press(-5);
		assertTrue(((Boolean) Phone.get(battle, "gameRunning")).booleanValue());
		Phone.waitState(battle, 2);
	}
}
