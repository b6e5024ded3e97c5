import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
			final BattleScreen battle = enterStage(game, n);
			String at = "stage " + n;
			Object[] waves = (Object[]) Phone.get(battle, "stages");
			assertEquals(at, WAVES[n], waves.length);
			assertEquals(at, 9, battle.towerTypes.length);
			assertTrue(at, battle.towerTypes[0].name.length() > 0);
			assertEquals(at, 4, battle.backgroundLayers.length);
			for (int w = 0; w < waves.length; w++) {
				assertTrue(at, ((Lane) waves[w]).enemyType < battle.backgroundLayers.length);
				assertTrue(at, ((Lane) waves[w]).amount > 0);
			}
			assertEquals(at, battle.mapCols * battle.mapCols2, ((short[]) Phone.get(battle, "mapData")).length);
			assertTrue(at, BattleScreen.tileSize > 0);
			Phone.frame();

			answerOffers(game, battle);
			key(game, -5);
			assertTrue(at, Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return Phone.intField(battle, "state") == 2 && Phone.get(battle, "currentLine") != null;
				}
			}, 3000));
			assertEquals(at, n * 2, Phone.intField(battle, "conversationId"));
			assertTrue(at, ((String) Phone.get(battle, "conversationText")).indexOf("指挥官:") > 0);
			Phone.frame();
			toPlay(game, battle);
			assertEquals(at, 1, Phone.intField(battle, "state"));

			// the battle menu (-6), up wraps to its last item 退出游戏, fire, 是
			key(game, -6);
			key(game, -1);
			key(game, -5);
			key(game, -6);
			assertTrue(at, Phone.screen() instanceof MenuScreen);
		}
	}

	/**
	 * Enters stage n as the stage map does (stageNumber, then the upgrade screen, id 6) and starts
	 * it with the upgrade screen's -6; returns the battle once it has loaded to play (state 1).
	 * The game loop is held (hideNotify) while the screen is switched from this thread.
	 */
	static BattleScreen enterStage(GameCanvas game, int n) {
		game.hideNotify();
		Phone.sleep(300);
		game.gameScreen.stageNumber = n;
		game.switchScreen(6);
		game.showNotify();
		final BuildScreen build = game.helpScreen;
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(build, "state") == 2;
			}
		}, 10000));
		key(game, -6);
		final BattleScreen battle = game.gameScreen;
		assertTrue(Phone.screen() == battle);
		assertTrue(Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.intField(battle, "state") == 1;
			}
		}, 10000));
		assertEquals(n, battle.stageNumber);
		assertNotNull(Phone.get(battle, "mapData"));
		return battle;
	}

	/** Through the conversation (and the mission shown after it) back to play. */
	static void toPlay(GameCanvas game, BattleScreen battle) {
		for (int i = 0; i < 40 && Phone.intField(battle, "state") != 1; i++) {
			key(game, showing(battle) || Phone.intField(battle, "state") == 10 ? -7 : -5);
		}
	}

	static boolean showing(BattleScreen battle) {
		return ((DialogBox) Phone.get(battle, "dialog")).isShowing();
	}

	/** 否 to the purchase offers play shows first (stages 1-8: telescope, auto-save). */
	static void answerOffers(GameCanvas game, BattleScreen battle) {
		for (int i = 0; i < 3; i++) {
			Phone.sleep(150);
			if (showing(battle)) {
				key(game, -7);
			}
		}
	}

	/** A key, once the game loop has taken it and run a tick after it. */
	static void key(final GameCanvas game, int code) {
		game.keyPressed(code);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return game.lastKeyCode == 0;
			}
		}, 3000);
		Phone.sleep(120);
	}
}
