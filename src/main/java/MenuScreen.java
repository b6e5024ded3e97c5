/*
 * Runs the main menu scene as a state machine held in screenState. State 0 loads images one group
 * per tick and draws a progress bar. State 1 plays a 20-frame title animation, 2 shows the six-row
 * menu, 3 is a settings page that can rewrite saved records, and 4 and 5 are scrolling text pages.
 * The host calls update2 to advance loading and animation, update to consume the canvas's last
 * key, and render to paint the current state. A shared DialogBox is drawn over every state and
 * gets keys first, and releaseResources drops all images and returns to state 0.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameStrings, Scene, ValueListener {

	/**
	 * Current state: 0 loading, 1 title animation, 2 menu, 3 settings, 4 help text, 5 credits
	 * text; changed only through setScreen, except releaseResources which writes 0 directly.
	 */
	private int screenState = 0;

	/**
	 * Top-right anchor of titleBack for each title frame, read at cursorPos - 1, so frame 1 draws
	 * at x 27 and frame 4 at x 197 before settling at 190; entry 19 is also reused by the menu
	 * state.
	 */
	private final int[][] itemPositions = { { 27, 5 }, { 89, 5 }, { 181, 5 },
			{ 197, 5 }, { 190, 5 }, { 190, 5 }, { 190, 5 }, { 190, 5 },
			{ 190, 5 }, { 190, 5 }, { 190, 5 }, { 190, 5 }, { 190, 5 },
			{ 190, 5 }, { 190, 12 }, { 190, 4 }, { 190, 16 }, { 190, 11 },
			{ 190, 13 }, { 190, 13 } };

	/**
	 * Bottom-right anchor of titleWord for frames 7 to 20, read at cursorPos - 7, so frame 7 uses
	 * y 16 and frame 10 uses y 111, giving a drop with a small bounce.
	 */
	private final int itemIconPositions[][] = { { 184, 16 }, { 184, 65 },
			{ 184, 95 }, { 184, 111 }, { 184, 114 }, { 184, 111 },
			{ 184, 114 }, { 184, 111 }, { 184, 118 }, { 184, 110 },
			{ 184, 122 }, { 184, 117 }, { 184, 119 }, { 184, 119 } };

	/**
	 * Anchors for titleNumImage2: the first in frame 16, the second in frame 18.
	 */
	private final int markerPositions[][] = { { 160, 10 }, { 160, 14 } };

	private final int[] markerPos = { 161, 12 };

	private final int[] cornerPos = { 161, 12 };

	/**
	 * Each pair places the two halves of one fire image: the first entry receives the left half,
	 * the second the right half.
	 */
	private final int[][] bar1Positions = { { 55, 21 }, { 223, 25 } };

	private final int[][] bar2Positions = { { 33, 20 }, { 228, 22 } };

	private final int[][] bar3Positions = { { 28, 18 }, { 236, 17 } };

	private final int[] fireAnchor = { 170, 0 };

	private final int[] menuBoxPos = { 72, 138 };

	/**
	 * Holds x and y of the first row's backdrop; later rows are offset 26 pixels down.
	 */
	private final int[] menuItemX = { 85, 145 };

	private final int[] menuTextPos = { 93, 150 };

	/**
	 * Highlighted menu row, 0 to 5; moving past either end wraps to the other.
	 */
	private int menuIndex = 0;

	private GameCanvas app;

	private Graphics graphics;

	/**
	 * Copy of the canvas's last key for the current update; zeroed along with the canvas value
	 * when update finishes.
	 */
	private int keyCode;

	private int pendingKeyCount = 0;

	/**
	 * Loading step for state 0, advanced once per update2 call; it also scales the progress bar.
	 */
	private int loadStep;

	/**
	 * Title animation frame, 0 to 20; 20 is the resting frame that the menu state also draws.
	 */
	private int cursorPos;

	/**
	 * Signed level whose absolute value is the prompt's grey; see update2 for its cycle.
	 */
	private int fadeLevel;

	/**
	 * Only the length of this array is used, for the row count and for slicing the word images;
	 * the visible labels come from those images.
	 */
	private final String[] menuLabels = new String[] { "历史再现", "精彩推荐", "设置",
			"帮助", "关于", "退出" };

	private final String[] settingsLabels = new String[] { "初始化" };

	private DialogBox dialog;

	private String[] introLines;

	private String[] creditsLines;

	/**
	 * Scroll origin {x, y}; y starts one font height above the 320-pixel bottom edge and decreases
	 * while the page is shown.
	 */
	private int[] introScroll = new int[] { 10,
			320 - GraphicsUtil.fontHeight };

	private int[] creditsScroll = new int[] { 10,
			320 - GraphicsUtil.fontHeight };

	private Image mainBack;

	private Image titleBack;

	private Image titleNumImage;

	private Image titleNumImage2;

	private Image titleNumAlt;

	private Image titleNum2;

	private Image titleWord;

	private Image fire1;

	private Image fire2;

	private Image fire3;

	private Image mainFrame;

	private Image word1;

	private Image word2;

	private Image wordBack1;

	private Image wordBack2;

	public MenuScreen(GameCanvas app) {
		this.app = app;
		this.dialog = new DialogBox();
	}

	/**
	 * Paints the current state into g, stored in the graphics field so the helper draw methods use
	 * the same context.
	 */
	public final void render(Graphics g) {
		this.graphics = g;
		switch (this.screenState) {
		case 0:
			// The integer division runs first, so each step adds margin / 10; with a margin of 200
			// the bar advances 20 per step and reaches 200 at step 10.
			LoadingScreen.getInstance().setProgress(
					LoadingScreen.margin / 10 * loadStep);
			LoadingScreen.getInstance().draw(this.graphics);
			break;

		case 1: {
			this.clearScreen();
			graphics.drawImage(this.mainBack, 0, 0, 0);
			// Frame 0 shows only the background; each later frame adds elements to it.
			switch (cursorPos) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[cursorPos - 1][0],
						this.itemPositions[cursorPos - 1][1],
						Graphics.RIGHT | Graphics.TOP);
				break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// Frames 7 to 12 keep titleBack where it is and add titleWord, dropping it down
				// through its first six anchors.
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[cursorPos - 1][0],
						this.itemPositions[cursorPos - 1][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[cursorPos - 7][0],
						this.itemIconPositions[cursorPos - 7][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				break;

			case 13:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[12][0],
						this.itemPositions[12][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[6][0],
						this.itemIconPositions[6][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				// Frame 13 paints a white band across the bottom and two large triangles over the
				// upper area as a one-frame flash.
				this.graphics.setColor(0xffffff);
				this.graphics.fillRect(0, 214, 240, 76);
				this.graphics.fillTriangle(0, 124, 118, 0, 0, 261);
				this.graphics.fillTriangle(23, 209, 118, 0, 234, 0);
				break;

			case 14:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[13][0],
						this.itemPositions[13][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[7][0],
						this.itemIconPositions[7][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				this.graphics.drawImage(this.titleNum2, this.fireAnchor[0],
						this.fireAnchor[1], Graphics.RIGHT | Graphics.TOP);
				break;

			case 15:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[14][0],
						this.itemPositions[14][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[8][0],
						this.itemIconPositions[8][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				this.graphics.drawImage(this.titleNumAlt, this.markerPos[0],
						this.markerPos[1], Graphics.RIGHT | Graphics.TOP);
				// Passes the left half of fire1 (source x 0, width half the image width) to the
				// first bar position; the next call passes the right half, starting at that same
				// half width, to the second position.
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar1Positions[0][0], this.bar1Positions[0][1],
						this.fire1, 0, 0, this.fire1.getWidth() >> 1,
						this.fire1.getHeight(), Graphics.TOP | Graphics.RIGHT);
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar1Positions[1][0], this.bar1Positions[1][1],
						this.fire1, this.fire1.getWidth() >> 1, 0,
						this.fire1.getWidth() >> 1, this.fire1.getHeight(),
						Graphics.TOP | Graphics.RIGHT);
				break;

			case 16:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[15][0],
						this.itemPositions[15][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleNumImage2, this.markerPositions[0][0],
						this.markerPositions[0][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[9][0],
						this.itemIconPositions[9][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar2Positions[0][0], this.bar2Positions[0][1],
						this.fire2, 0, 0, this.fire2.getWidth() >> 1, this.fire2
								.getHeight(), Graphics.TOP | Graphics.RIGHT);
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar2Positions[1][0], this.bar2Positions[1][1],
						this.fire2, this.fire2.getWidth() >> 1, 0,
						this.fire2.getWidth() >> 1, this.fire2.getHeight(),
						Graphics.TOP | Graphics.RIGHT);
				break;

			case 17:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[16][0],
						this.itemPositions[16][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[10][0],
						this.itemIconPositions[10][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar3Positions[0][0], this.bar3Positions[0][1],
						this.fire3, 0, 0, this.fire3.getWidth() >> 1, this.fire3
								.getHeight(), Graphics.TOP | Graphics.RIGHT);
				GraphicsUtil.drawAnchoredImage(this.graphics,
						this.bar3Positions[1][0], this.bar3Positions[1][1],
						this.fire3, this.fire3.getWidth() >> 1, 0,
						this.fire3.getWidth() >> 1, this.fire3.getHeight(),
						Graphics.TOP | Graphics.RIGHT);
				break;

			case 18:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[17][0],
						this.itemPositions[17][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleNumImage2, this.markerPositions[1][0],
						this.markerPositions[1][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[11][0],
						this.itemIconPositions[11][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				break;

			case 19:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[18][0],
						this.itemPositions[18][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleNumImage, this.cornerPos[0],
						this.cornerPos[1], Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[12][0],
						this.itemIconPositions[12][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				break;

			case 20:
				this.graphics.drawImage(this.titleBack,
						this.itemPositions[19][0],
						this.itemPositions[19][1],
						Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleNumImage, this.cornerPos[0],
						this.cornerPos[1], Graphics.RIGHT | Graphics.TOP);
				this.graphics.drawImage(this.titleWord,
						this.itemIconPositions[13][0],
						this.itemIconPositions[13][1],
						Graphics.RIGHT | Graphics.BOTTOM);
				// Grey level follows |fadeLevel|, so the prompt pulses between dark and white
				// while frame 20 stays on screen.
				this.graphics.setColor(Math.abs(fadeLevel),
						Math.abs(fadeLevel), Math.abs(fadeLevel));
				this
						.graphics.drawString("按任意键继续", 120, 270,
								Graphics.HCENTER | Graphics.TOP);
				break;
			}
		}
			break;
		case 2:
			// Redraws the final title frame without the prompt, then lays the menu over it.
			graphics.drawImage(this.mainBack, 0, 0, 0);
			this.graphics.drawImage(this.titleBack,
					this.itemPositions[19][0],
					this.itemPositions[19][1],
					Graphics.RIGHT | Graphics.TOP);
			this.graphics.drawImage(this.titleNumImage, this.cornerPos[0],
					this.cornerPos[1], Graphics.RIGHT | Graphics.TOP);
			this.graphics.drawImage(this.titleWord,
					this.itemIconPositions[13][0],
					this.itemIconPositions[13][1],
					Graphics.RIGHT | Graphics.BOTTOM);
			this.graphics.setColor(0x333331);
			// Dark fill inset 2 pixels inside the frame, 92 by 162, sits behind the frame image.
			this.graphics.fillRect(this.menuBoxPos[0] + 2, this.menuBoxPos[1]
					+ 2, 92, 162);
			this.graphics.drawImage(this.mainFrame, this.menuBoxPos[0],
					this.menuBoxPos[1], Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < this.menuLabels.length; i++) {
				this.graphics.drawImage(this.wordBack2, this.menuItemX[0],
						this.menuItemX[1] + i * 26,
						Graphics.LEFT | Graphics.TOP);
				// word2 holds the row labels stacked vertically; row i uses the slice at height /
				// 6 * i, so a 120-pixel image gives 20-pixel slices and row 3 starts at y 60.
				GraphicsUtil.drawAnchoredImage(
						this.graphics,
						this.menuTextPos[0],
						this.menuTextPos[1] + i * 26,
						this.word2,
						0,
						this.word2.getHeight() / menuLabels.length * i,
						this.word2.getWidth(),
						this.word2.getHeight() / menuLabels.length,
						Graphics.LEFT | Graphics.TOP);
			}
			// The highlighted row is painted again on top of its normal version, using wordBack1
			// and word1.
			this.graphics.drawImage(this.wordBack1, this.menuItemX[0],
					this.menuItemX[1] + 26 * menuIndex, Graphics.LEFT
							| Graphics.TOP);
			GraphicsUtil.drawAnchoredImage(this.graphics, this.menuTextPos[0],
					this.menuTextPos[1] + menuIndex * 26, this.word1, 0,
					this.word2.getHeight() / menuLabels.length * menuIndex, this.word2
							.getWidth(), this.word2.getHeight()
							/ menuLabels.length, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			this.drawSettings();
			break;
		case 4:
			this.clearScreen();
			// Clipping off the bottom font-height strip keeps the scrolling text away from the
			// back label drawn at the bottom right.
			graphics.setClip(0, 0, 240,
						320 - GraphicsUtil.fontHeight);
			GraphicsUtil.drawLines(graphics, this.introLines,
						GraphicsUtil.font, 0xffffff, this.introScroll[0],
						this.introScroll[1]);
			graphics.setClip(0, 0, 240,
						320);
			// The scroll moves 5 pixels per paint, so its speed follows the paint rate. With 40
			// lines of 16 pixels, starting at y 304, it resets once y drops below 30 - 640.
			this.introScroll[1] -= 5;
			// restart the scroll once the text has moved off the top
			if (this.introScroll[1] + this.introLines.length
					* GraphicsUtil.fontHeight < 30) {
				this.introScroll[1] = 320
							- GraphicsUtil.fontHeight;
			}
			this.graphics.drawString("返回", 240,
						320, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 5:
			this.drawCredits();
			break;
		}
		// Drawn last so the dialog appears above whatever the state painted.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.draw(this.graphics);
		}
	}

	/**
	 * Handles at most one key per call, read from the canvas's lastKeyCode.
	 */
	public final void update() {
		this.keyCode = app.lastKeyCode;
		// While the dialog is showing and reports the key as handled, the key is cleared and the
		// current state never sees it.
		if (this.dialog != null && this.dialog.isShowing()
				&& this.dialog.handleKey(keyCode)) {
			app.lastKeyCode = 0;
			this.keyCode = 0;
			return;
		}
		switch (this.screenState) {
		case 1:
			// Any key during the title animation jumps straight to the resting frame and opens the
			// menu.
			if (0 != keyCode) {
				cursorPos = 20;
				this.setScreen(2);
			}
			break;
		case 2:
			switch (this.keyCode) {
			case -5:
				this.onMenuSelect();
				break;
			case -2:
				if (this.menuIndex < menuLabels.length - 1) {
					this.menuIndex += 1;
				} else {
					this.menuIndex = 0;
				}
				break;
			case -1:
				if (this.menuIndex > 0) {
					this.menuIndex -= 1;
				} else {
					this.menuIndex = menuLabels.length - 1;
				}
				break;
			}
			break;
		case 3:
			switch (this.keyCode) {
			// Key -7 returns to the menu from settings; the two text pages below do the same.
			case -7:
				this.setScreen(2);
				break;
			case -5:
				// reset the saved progress records
				byte[] bHasCarInfo = new byte[] { 0, -1, -1, -1, -1, -1, -1, -1, -1 };
				byte[] bHasCarLockInfo = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0xf,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0 };
				byte[] bMapBuildTurretInfor = new byte[33];
				GraphicsUtil.useCache = true;
				RecordHelper.writeRecord("mapInfor", 4, bHasCarLockInfo);
				RecordHelper.writeRecord("mapInfor", 3, bHasCarInfo);
				RecordHelper.writeRecord("mapInfor", 6, bMapBuildTurretInfor);
				// This scene is passed as the listener, but its handle ignores every event.
				this.dialog.show("初始化完成！", 4, this);
				break;
			case -2:
			case -1:
				pendingKeyCount = 0;
				break;
			}
			break;
		case 4:
			switch (this.keyCode) {
			case -7:
				this.setScreen(2);
				break;
			}
			break;
		case 5:
			switch (this.keyCode) {
			case -7:
				this.setScreen(2);
				break;
			}
			break;
		}
		// Clearing both copies means the next update ignores this key unless the canvas stores a
		// new one.
		app.lastKeyCode = 0;
		this.keyCode = 0;
	}

	/**
	 * Per-tick driver: in state 0 it performs one loading step, and in state 1 it advances the
	 * animation or the prompt fade.
	 */
	public final void update2() {
		switch (this.screenState) {
		case 0:
			this.loadImage();
			return;

		case 1:
			if (cursorPos < 20) {
				cursorPos += 1;
			} else {
				// Starting at 0, fadeLevel runs down to -260, wraps to 255 and then falls again.
				// Its absolute value therefore swings between 255 and 5, making the prompt pulse.
				fadeLevel -= 10;
				if (fadeLevel < -255) {
					fadeLevel = 255;
				}
			}
			break;
		}
	}

	/**
	 * Drops every image and resets the loading step, animation frame, fade and menu row, so the
	 * next entry starts again at loading step 0.
	 */
	public final void releaseResources() {
		this.menuIndex = 0;
		this.mainBack = null;
		this.titleBack = null;
		this.titleNumImage = null;
		this.titleNumImage2 = null;
		this.titleNumAlt = null;
		this.titleNum2 = null;
		this.titleWord = null;
		this.fire1 = null;
		this.fire2 = null;
		this.fire3 = null;
		this.mainFrame = null;
		this.word1 = null;
		this.word2 = null;
		this.wordBack1 = null;
		this.wordBack2 = null;
		this.loadStep = 0;
		this.cursorPos = 0;
		this.fadeLevel = 0;
		this.screenState = 0;
	}

	/**
	 * Entering state 4 or 5 restarts that page's scroll at the bottom and wraps its text to 220
	 * pixels. With x at 10, the text ends by x 230 on the 240-pixel screen.
	 */
	private void setScreen(int screen) {
		if (screen == 4) {
			this.introScroll[1] = 320
					- GraphicsUtil.fontHeight;
			this.introLines = GraphicsUtil
					.wrapText(
							"简介：$军魂2全面战争是一款正统的塔防类游戏。 $它以二战为背景，以写实的风格再现真实历史，玩家扮演盟军各个传奇的指挥官，转战每个经典战役的战场，体验二战历史的魅力。还可以通过使用各种“战术”影响战局。$操作方法：$战场中左软键调出功能菜单。$在空地中按5键或确定键来购买防御塔也可以直接按右软键来购买。$按2，4，6，8键上左右下移动地图的光标或在炮塔中选择炮塔。$在建好的防御塔中按5键或确定键来升级防御塔。$按左软键卖掉防御塔，右软键返回。$玩家可按0键使用战术，按*号及#号键切换对应的战术。$游戏规则：$和大部分塔防游戏一样，敌人的目的是穿过地图，到达另一端。而你要通过巧妙的摆放防御塔，然后在路上一点一点地把它们消灭掉。所以防御塔的摆放方式是成功的关键，也是这个游戏吸引人的特色之一。",
							GraphicsUtil.font, 220);
		} else if (screen == 5) {
			this.creditsScroll[1] = 320
					- GraphicsUtil.fontHeight;
			this.creditsLines = GraphicsUtil
					.wrapText(
							"游戏名称：军魂2全面战争$公司名称：示例游戏工作室$公司网址：www.studio.example$客服电话：000-00000000$客服E-mail：support@studio.example$版本号:1.0.0",
							GraphicsUtil.font, 220);
		}
		this.screenState = screen;
	}

	/**
	 * Fills the whole 240 by 320 screen with black.
	 */
	private void clearScreen() {
		graphics.setColor(0x0);
		graphics.fillRect(0, 0,
				240, 320);
	}

	// loads one group of menu images per step; step 10 opens the title screen
	private void loadImage() {
		// Each step assigns its image fields; a failed load is logged and leaves the field as it
		// was.
		try {
			switch (loadStep) {
			case 0:
				this.mainBack = GraphicsUtil.loadCachedImage(this.mainBack,
						"/main/mainback.png");
				break;
			case 1:
				this.titleBack = GraphicsUtil.loadCachedImage(this.titleBack,
						"/main/titleback.png");
				break;
			case 2:
				this.titleNumImage = GraphicsUtil.loadCachedImage(
						this.titleNumImage, "/main/titlenum.png");
				// Decodes the same resource twice with different colour triples, giving
				// titleNumImage2 and titleNumAlt from one source.
				this.titleNumImage2 = GraphicsUtil.loadDecodedImage(
						new DataInputStream(this.getClass()
								.getResourceAsStream("/main/titlenum.jt")),
						(byte) 255, (byte) 255, (byte) 255);
				this.titleNumAlt = GraphicsUtil.loadDecodedImage(
						new DataInputStream(this.getClass()
								.getResourceAsStream("/main/titlenum.jt")),
						(byte) 107, (byte) 115, (byte) 115);
				break;
			case 3:
				this.titleNum2 = GraphicsUtil.loadCachedImage(this.titleNum2,
						"/main/titlenum2.png");
				this.titleWord = GraphicsUtil.loadCachedImage(this.titleWord,
						"/main/titleword.png");
				break;
			case 4:
				this.mainFrame = GraphicsUtil.loadCachedImage(this.mainFrame,
						"/main/mainframe.png");
				break;
			case 5:
				this.word1 = GraphicsUtil.loadCachedImage(this.word1,
						"/main/word1.png");
				this.word2 = GraphicsUtil.loadCachedImage(this.word2,
						"/main/word2.png");
				break;
			case 6:
				this.wordBack1 = GraphicsUtil.loadCachedImage(this.wordBack1,
						"/main/wordback1.png");
				this.wordBack2 = GraphicsUtil.loadCachedImage(this.wordBack2,
						"/main/wordback2.png");
				break;
			case 7:
				this.fire1 = GraphicsUtil.loadCachedImage(this.fire1,
						"/main/fire1.png");
				this.fire2 = GraphicsUtil.loadCachedImage(this.fire2,
						"/main/fire2.png");
				this.fire3 = GraphicsUtil.loadCachedImage(this.fire3,
						"/main/fire3.png");
				break;
			// Steps 8 and 9 fall to the default branch and only count up. Here loadStep is set to
			// 0 and the increment below leaves it at 1, but state 1 no longer calls loadImage.
			case 10:
				this.setScreen(1);
				loadStep = 0;
				break;
			default:
			}
		} catch (Exception e) {
			GraphicsUtil.log("主菜单图片读取出错" + e.toString());
		}
		// Runs even after an exception, so a failing image never stalls the loading sequence.
		loadStep += 1;
	}

	/**
	 * Acts on the highlighted row. Row 0 hands control to canvas screen 2, row 1 opens a web page,
	 * rows 2 to 4 open the settings, help and credits states, and row 5 ends the MIDlet.
	 */
	private void onMenuSelect() {
		switch (this.menuIndex) {
		case 0:
			app.switchScreen(2);
			break;

		case 1:
			try {
				// MIDlet.platformRequest asks the device to open the address; any exception is
				// printed and the menu stays put.
				this.app.midlet.platformRequest("http://wap.portal.example/entry.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			this.setScreen(3);
			break;

		case 3:
			this.setScreen(4);
			break;

		case 4:
			this.setScreen(5);
			break;

		case 5:
			this.app.midlet.notifyDestroyed();
			break;
		}
	}

	/**
	 * Same scrolling routine as the help page, using creditsLines and creditsScroll.
	 */
	private void drawCredits() {
		this.clearScreen();
		graphics.setClip(0,
				0,
				240,
				320 - GraphicsUtil.fontHeight);
		GraphicsUtil.drawLines(graphics, this.creditsLines,
				GraphicsUtil.font, 0xffffff, this.creditsScroll[0],
				this.creditsScroll[1]);
		graphics.setClip(0,
				0,
				240,
				320);
		// The scroll moves 5 pixels per paint and restarts at the bottom once the last line passes
		// y 30.
		this.creditsScroll[1] -= 5;
		// restart the scroll once the text has moved off the top
		if (this.creditsScroll[1] + this.creditsLines.length
				* GraphicsUtil.fontHeight < 30) {
			this.creditsScroll[1] = 320
					- GraphicsUtil.fontHeight;
		}
		this.graphics.drawString("返回", 240, 320,
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	public final void handle(int event, int param) {
	}

	/**
	 * Draws a framed panel with two-pixel bevel stripes at the top and bottom, then the back label
	 * and the option list.
	 */
	private void drawSettings() {
		graphics.setColor(0x381e2a);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(0x181717);
		graphics.fillRect(0x2, 0x2, 0xec, 0x2);
		graphics.setColor(0x666061);
		graphics.fillRect(0x2, 0x4, 0xec, 0x2);
		graphics.setColor(0x363636);
		// The body runs from y 8 to y 312, between the top stripes at y 2 and 4 and the bottom
		// stripes at y 314 and 316.
		graphics.fillRect(0x2, 0x8, 0xec, 0x130);
		graphics.setColor(0x181717);
		graphics.fillRect(0x2, 0x13c, 0xec, 0x2);
		graphics.setColor(0x666061);
		graphics.fillRect(0x2, 0x13a, 0xec, 0x2);
		graphics.setColor(0xffff00);
		graphics
				.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
		// Row i is placed at y 160 + 40 * i; row 0 is drawn in red and any later row in white.
		for (int i = 0; i < this.settingsLabels.length; i++) {
			if (0 == i) {
				graphics.setColor(0xff0000);
			} else {
				graphics.setColor(0xffffff);
			}
			if (i == 1) {
				if (SoundSettings.getInstance().enabled)
					graphics.drawString(settingsLabels[i] + "开",
							120, 200, Graphics.HCENTER
									| Graphics.TOP);
				else
					graphics.drawString(settingsLabels[i] + "关",
							120, 200, Graphics.HCENTER
									| Graphics.TOP);
			} else {
				graphics.drawString(this.settingsLabels[i], 120,
						160 + i * 40,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
