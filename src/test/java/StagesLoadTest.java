import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StagesLoadTest {

	/** The waves each stage file holds (tools/MakeResources.java). */
	private static final int[] WAVES = { 16, 21, 15, 26, 20, 15, 20, 15, 20 };

	/**
	 * Each of the nine stages: the upgrade screen's start (-6) loads it in the battle screen to play
	 * (state 1) with its map, waves, tower and enemy types from the files; fire plays its first
	 * conversation; through it back to play, and the battle menu's 退出游戏 leaves to the main menu.
	 */
	@Test
	public void everyStageLoadsToPlayAndItsFirstConversation() {
		GameCanvas game = Phone.start();
		Phone.toMainMenu();
		for (int n = 0; n < 9; n++) {
			final BattleScreen battle = Phone.enterStage(game, n);
			String at = "stage " + n;
			Object[] waves = (Object[]) Phone.get(battle, "waves");
			assertEquals(at, WAVES[n], waves.length);
			assertEquals(at, 9, battle.towerTypes.length);
			assertTrue(at, battle.towerTypes[0].name.length() > 0);
			assertEquals(at, 4, battle.monsterTypes.length);
			for (int w = 0; w < waves.length; w++) {
				assertTrue(at, ((Lane) waves[w]).enemyType < battle.monsterTypes.length);
				assertTrue(at, ((Lane) waves[w]).amount > 0);
			}
			assertEquals(at, battle.mapCols * battle.mapCols2, ((short[]) Phone.get(battle, "mapData")).length);
			assertTrue(at, BattleScreen.tileSize > 0);
			Phone.frame();

			Phone.answerOffers(game, battle);
			Phone.key(game, -5);
			assertTrue(at, Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return Phone.intField(battle, "state") == 2 && Phone.get(battle, "currentLine") != null;
				}
			}, 3000));
			assertEquals(at, n * 2, Phone.intField(battle, "conversationId"));
			assertTrue(at, ((String) Phone.get(battle, "conversationText")).indexOf("指挥官:") > 0);
			Phone.frame();
			Phone.toPlay(game, battle);
			assertEquals(at, 1, Phone.intField(battle, "state"));

			// the battle menu (-6), up wraps to its last item 退出游戏, fire, 是
			Phone.key(game, -6);
			Phone.key(game, -1);
			Phone.key(game, -5);
			Phone.key(game, -6);
			assertTrue(at, Phone.screen() instanceof MenuScreen);
		}
	}
}
