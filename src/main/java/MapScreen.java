import javax.microedition.lcdui.Graphics;

/**
 * The stage map (id 0): the nine stages of GameStrings.missionObjectives, each locked, open or
 * cleared from record 3, and the commander, 盟军 or 苏军 (BuildScreen's variant 0 or 1). Fire on
 * an open stage starts it through the upgrade screen (id 6); -7 goes back to the main menu (id 3).
 */
public final class MapScreen implements GameStrings, Scene {
	private GameCanvas game;

	/**
	 * Record 3, one byte per stage: 1 cleared, -1 not reached. Null until the tick reads it.
	 */
	private byte[] stages;

	private int cursor;

	private int commander;

	private final String[] commanderNames = new String[] { "盟军", "苏军" };

	private DialogBox dialog;

	public MapScreen(GameCanvas game) {
		this.game = game;
		this.dialog = new DialogBox();
	}

	public final void render(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		byte[] b = stages;
		if (b == null) {
			return;
		}
		g.setFont(GraphicsUtil.font);
		g.setColor(0xffff00);
		g.drawString("选择战役", 120, 4, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString("指挥官: < " + commanderNames[commander] + " >", 120, 24,
				Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < missionObjectives.length; i++) {
			String state;
			if (b[i] == 1) {
				state = "已通过";
			} else if (isOpen(b, i)) {
				state = "可进入";
			} else {
				state = "未开放";
			}
			if (i == cursor) {
				g.setColor(0xff0000);
				g.fillRect(20, 46 + i * 18, 200, 17);
			}
			g.setColor(isOpen(b, i) ? 0xffffff : 0x808080);
			g.drawString("第" + (i + 1) + "战役  " + state, 30, 47 + i * 18,
					Graphics.LEFT | Graphics.TOP);
		}
		// The main objective of the chosen stage.
		GraphicsUtil.drawLines(g, GraphicsUtil.wrapText(
				missionObjectives[cursor][0], GraphicsUtil.font, 220),
				GraphicsUtil.font, 0xffffff, 10, 216);
		g.setColor(0xffff00);
		g.drawString("确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		if (dialog.isShowing()) {
			dialog.draw(g);
		}
	}

	public final void update() {
		int key = game.lastKeyCode;
		game.lastKeyCode = 0;
		if (stages == null || dialog.isShowing() && dialog.handleKey(key)) {
			return;
		}
		switch (key) {
		case -1:
			if (cursor > 0) {
				cursor--;
			}
			break;
		case -2:
			if (cursor < missionObjectives.length - 1) {
				cursor++;
			}
			break;
		case -3:
		case -4:
			commander = 1 - commander;
			break;
		case -5:
		case -6:
			if (isOpen(stages, cursor)) {
				// BuildScreen's release clears its variant, so it is set just before entering.
				game.helpScreen.setVariant(commander);
				game.gameScreen.stageNumber = cursor;
				game.switchScreen(6);
			} else {
				dialog.show("该战役尚未开放，请先通过前一战役！", 4, null);
			}
			break;
		case -7:
			game.switchScreen(3);
			break;
		}
	}

	/**
	 * Reads record 3 on entering; the cursor starts on the current stage.
	 */
	public final void update2() {
		if (stages == null) {
			cursor = game.gameScreen.stageNumber;
			stages = RecordHelper.readRecord("mapInfor", 3, 0, 0);
		}
	}

	public final void releaseResources() {
		stages = null;
	}

	/**
	 * A stage is open when its byte is not -1 or the stage before it is cleared.
	 */
	private static boolean isOpen(byte[] b, int stage) {
		return b[stage] != -1 || stage > 0 && b[stage - 1] == 1;
	}
}
