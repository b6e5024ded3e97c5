import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode (one per test JVM) and drives its canvas
 * as a player does: a key at a time, each given to the game loop before the next.
 */
final class Phone {
	static MIDlet midlet;
	static GameCanvas canvas;

	static GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "GameMIDlet"});
			midlet = MIDletBridge.getCurrentMIDlet();
			// startApp runs on the emulator's own thread: wait for the canvas it makes current.
			waitFor(new Check() {
				public boolean ok() {
					return Display.getDisplay(midlet).getCurrent() != null;
				}
			}, 10000);
			canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** The screen GameCanvas shows now. */
	static Scene screen() {
		return (Scene) get(canvas, "currentScreen");
	}

	/** Presses a key and waits until the game loop has taken it and run a tick after it. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		waitFor(new Check() {
			public boolean ok() {
				return canvas.lastKeyCode == 0;
			}
		}, 3000);
		sleep(250);
	}

	/** From the launch screen through the sound question (是) to the main menu's six items. */
	static MenuScreen toMainMenu() {
		start();
		press(53);
		press(-6);
		final MenuScreen menu = (MenuScreen) screen();
		waitFor(new Check() {
			public boolean ok() {
				return intField(menu, "screenState") == 1;
			}
		}, 20000);
		press(-5);
		return menu;
	}

	/** A private int field of a game object, read as the screen itself keeps it. */
	static int intField(Object owner, String name) {
		return ((Integer) get(owner, name)).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws one frame, as the canvas paints it, and returns it. */
	static Image frame() {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		return image;
	}

	interface Check {
		boolean ok();
	}

	static boolean waitFor(Check check, int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return true;
			}
			sleep(20);
		}
		return check.ok();
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A screen's (or the battle's) state field. */
	static int state(Object screen) {
		return intField(screen, "state");
	}

	/** Sets a private int field of a game object. */
	static void set(Object owner, String name, int value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(owner, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 10 s for the battle's state and checks it. */
	static void waitState(BattleScreen battle, int state) {
		waitState(battle, state, 10000);
	}

	static void waitState(final BattleScreen battle, final int state, int millis) {
		waitFor(new Check() {
			public boolean ok() {
				return state(battle) == state;
			}
		}, millis);
		assertEquals(state, state(battle));
	}

	static DialogBox dialog(BattleScreen battle) {
		return (DialogBox) get(battle, "dialog");
	}

	/** Waits for the battle's DialogBox and answers it. */
	static void answer(final BattleScreen battle, int key) {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return dialog(battle).isShowing();
			}
		}, 5000));
		press(key);
	}

	/** Sends the SMS the dialog shows (-6) and waits for it to close. */
	static void sendSms() {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return canvas.inDialog;
			}
		}, 3000));
		press(-6);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return !canvas.inDialog;
			}
		}, 5000));
	}

	/** Stage `stage` from the main menu, the offers declined and the briefing read: in play. */
	static BattleScreen toStage(int stage, int... unlocks) {
		return play(loadStage(stage, unlocks));
	}

	/** Stage `stage` from the main menu (story pages, map, upgrade screen), after writing record 3
	 * as cleared up to it and record 4's unlock bytes (if any) as BattleScreen.update2 does on
	 * clearing; returns once it is loaded (state 1), before the offers. */
	static BattleScreen loadStage(int stage, int... unlocks) {
		toMainMenu();
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		for (int i = 0; i < stage; i++) {
			cleared[i] = 1;
		}
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		if (unlocks.length > 0) {
			byte[] unlocked = RecordHelper.readRecord("mapInfor", 4, 0, 0);
			for (int i = 0; i < unlocks.length; i++) {
				unlocked[unlocks[i]] = 1;
			}
			RecordHelper.writeRecord("mapInfor", 4, unlocked);
		}
		press(-5);
		for (int i = 0; i < 10 && !(screen() instanceof MapScreen); i++) {
			press(53);
		}
		assertTrue(screen() instanceof MapScreen);
		for (int i = 0; i < stage; i++) {
			press(-2);
		}
		press(-5);
		return startBattle();
	}

	/** From the upgrade screen, once it is ready: -6, and the battle once loaded (state 1). */
	static BattleScreen startBattle() {
		final BuildScreen build = canvas.helpScreen;
		waitFor(new Check() {
			public boolean ok() {
				return state(build) == 2;
			}
		}, 10000);
		press(-6);
		BattleScreen battle = canvas.gameScreen;
		assertSame(battle, screen());
		waitState(battle, 1);
		return battle;
	}

	/** The offers declined, the battle started, its briefing and mission panel passed: in play. */
	static BattleScreen play(BattleScreen battle) {
		answer(battle, -7); // no to the telescope offer
		answer(battle, -7); // no to the auto-save offer
		press(-5); // the battle starts; its briefing, then the mission panel
		for (int i = 0; i < 30 && state(battle) != 10; i++) {
			press(-5);
		}
		press(-7);
		assertEquals(1, state(battle));
		return battle;
	}

	/** The text of the battle's message box, its wrapped lines joined; "" when it is closed. */
	static String dialogText(BattleScreen battle) {
		DialogBox dialog = dialog(battle);
		String text = "";
		String[] lines = (String[]) get(dialog, "lines");
		for (int i = 0; dialog.isShowing() && i < lines.length; i++) {
			text += lines[i];
		}
		return text;
	}

	/** The message box's text; fire closes it. */
	static String closeDialog(BattleScreen battle) {
		String text = dialogText(battle);
		press(-5);
		return text;
	}

	/** Whether the board scrolls this hint along its bottom (after the "saved" banner, if one runs). */
	static boolean showsHint(final String start) {
		return waitFor(new Check() {
			public boolean ok() {
				frame();
				try {
					Field f = GraphicsUtil.class.getDeclaredField("marqueeText");
					f.setAccessible(true);
					return ((String) f.get(null)).startsWith(start);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}, 5000);
	}

	/** Whether the cell at column, row flashes green within a second (the 10 x 11 map sits at y 31). */
	static boolean flashes(int column, int row) {
		int[] pixel = new int[1];
		for (int i = 0; i < 20; i++) {
			frame().getRGB(pixel, 0, 1, column * 24, row * 24 + 31, 1, 1);
			if ((pixel[0] & 0xFFFFFF) == 0x7DC735) {
				return true;
			}
			sleep(50);
		}
		return false;
	}

	/** Moves the board's cursor to column, row. */
	static void move(BattleScreen battle, int column, int row) {
		for (int i = 0; i < 30 && battle.boardOriginX < column * 24; i++) {
			press(-4);
		}
		for (int i = 0; i < 30 && battle.boardOriginX > column * 24; i++) {
			press(-3);
		}
		for (int i = 0; i < 30 && battle.boardOriginY < row * 24; i++) {
			press(-2);
		}
		for (int i = 0; i < 30 && battle.boardOriginY > row * 24; i++) {
			press(-1);
		}
		assertEquals(column * 24, battle.boardOriginX);
		assertEquals(row * 24, battle.boardOriginY);
	}

	static void openList(BattleScreen battle) {
		press(-5);
		waitState(battle, 3, 3000);
	}

	/** From the board: the tower list, the tower of that type, the cell under the cursor. */
	static void build(BattleScreen battle, int type) {
		openList(battle);
		for (int i = 0; i < 10 && intField(battle, "selectedTower") != type; i++) {
			press(-4);
		}
		press(-5);
		press(-5);
		assertEquals(type, battle.findObjectAt(battle.boardOriginX, battle.boardOriginY).towerLevel);
	}

	/** In the tower's menu: fire upgrades it, at the game's speed, to the level given (1 = the first level). */
	static void upgrade(BattleScreen battle, final int level) {
		final Tower tower = battle.findObjectAt(battle.boardOriginX, battle.boardOriginY);
		press(-5);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return tower.level == level;
			}
		}, 8000));
		sleep(100);
	}

	/**
	 * Where a player just waits for the waves (with the towers killing their enemies), the test
	 * skips them: in the pause menu it ends the waves up to the one before the given wave and pays
	 * their bounty, then 继续游戏. The game itself starts the next wave and the step it names.
	 */
	static void skipWavesBefore(BattleScreen battle, int wave) {
		press(-6);
		assertEquals(4, state(battle));
		Lane[] waves = (Lane[]) get(battle, "waves");
		for (int w = battle.waveIndex; w < wave; w++) {
			battle.gold += waves[w].amount * waves[w].reward;
		}
		battle.waveIndex = wave - 1;
		battle.enemyList.clear();
		battle.allyList.clear();
		set(battle, "spawnIndex", 99);
		set(battle, "spawnCounter", 0);
		press(-5);
		sleep(300);
	}

	/** Stage 2 entered, the offers declined, the first fire, the talk and the mission panel passed. */
	static BattleScreen toBoard() {
		return board(toStage2(), 0);
	}

	/**
	 * From the loading bar on: the offers declined, the first fire, the talk and the mission
	 * panel; wave, when not 0, is the wave that comes next, as after so many waves played.
	 */
	static BattleScreen board(BattleScreen battle, int wave) {
		waitState(battle, 1);
		answer(battle, -7);
		answer(battle, -7);
		press(-5);
		waitState(battle, 2);
		for (int i = 0; i < 10 && state(battle) == 2; i++) {
			press(-5);
		}
		waitState(battle, 10);
		if (wave != 0) {
			battle.waveIndex = wave;
			set(battle, "spawnCounter", ((Lane[]) get(battle, "waves"))[wave].amount);
		}
		press(-7);
		assertEquals(1, state(battle));
		return battle;
	}

	/** Main menu, its first item (the story), the map, stage 2, the upgrade screen, -6. */
	static BattleScreen toStage2() {
		toMainMenu();
		// Stages 0 and 1 cleared, as BattleScreen writes record 3 when a player wins them.
		byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		cleared[0] = 1;
		cleared[1] = 1;
		RecordHelper.writeRecord("mapInfor", 3, cleared);
		press(-5);
		return fromStory(2);
	}

	/** From the story's first page: its pages, the map, down to stage n, the upgrade screen, -6. */
	static BattleScreen fromStory(int n) {
		for (int i = 0; i < GameStrings.storyLines.length; i++) {
			press(-5);
		}
		final Scene map = screen();
		assertTrue(map instanceof MapScreen);
		waitFor(new Check() {
			public boolean ok() {
				return get(map, "stages") != null;
			}
		}, 3000);
		for (int i = 0; i < 9 && intField(map, "cursor") < n; i++) {
			press(-2);
		}
		press(-5);
		final Scene build = screen();
		assertTrue(build instanceof BuildScreen);
		waitFor(new Check() {
			public boolean ok() {
				return state(build) == 2;
			}
		}, 10000);
		canvas.keyPressed(-6);
		waitFor(new Check() {
			public boolean ok() {
				return screen() instanceof BattleScreen;
			}
		}, 3000);
		BattleScreen battle = (BattleScreen) screen();
		assertEquals(n, battle.stageNumber);
		return battle;
	}

	/** Menu → 历史再现's pages → the map → fire on stage 0 (commander 0) → the loaded upgrade page. */
	static BuildScreen toUpgradeScreen() {
		press(-5);
		for (int page = 0; page < GameStrings.storyLines.length; page++) {
			press(-5);
		}
		press(-5);
		final BuildScreen build = (BuildScreen) screen();
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return state(build) == 2;
			}
		}, 10000));
		return build;
	}

	/**
	 * Enters stage n as the stage map does (stageNumber, then the upgrade screen, id 6) and starts
	 * it with the upgrade screen's -6; returns the battle once it has loaded to play (state 1).
	 * The game loop is held (hideNotify) while the screen is switched from this thread.
	 */
	static BattleScreen enterStage(GameCanvas game, int n) {
		game.hideNotify();
		sleep(300);
		game.gameScreen.stageNumber = n;
		game.switchScreen(6);
		game.showNotify();
		final BuildScreen build = game.helpScreen;
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return state(build) == 2;
			}
		}, 10000));
		key(game, -6);
		final BattleScreen battle = game.gameScreen;
		assertTrue(screen() == battle);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return state(battle) == 1;
			}
		}, 10000));
		assertEquals(n, battle.stageNumber);
		assertNotNull(get(battle, "mapData"));
		return battle;
	}

	/** Through the conversation (and the mission shown after it) back to play. */
	static void toPlay(GameCanvas game, BattleScreen battle) {
		for (int i = 0; i < 40 && state(battle) != 1; i++) {
			key(game, dialog(battle).isShowing() || state(battle) == 10 ? -7 : -5);
		}
	}

	/** 否 to the purchase offers play shows first (stages 1-8: telescope, auto-save). */
	static void answerOffers(GameCanvas game, BattleScreen battle) {
		for (int i = 0; i < 3; i++) {
			sleep(150);
			if (dialog(battle).isShowing()) {
				key(game, -7);
			}
		}
	}

	/** A key, once the game loop has taken it and run a tick after it. */
	static void key(final GameCanvas game, int code) {
		game.keyPressed(code);
		waitFor(new Check() {
			public boolean ok() {
				return game.lastKeyCode == 0;
			}
		}, 3000);
		sleep(120);
	}
}
