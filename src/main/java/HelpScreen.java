import javax.microedition.lcdui.Graphics;

/**
 * 下一战役 (id 5): makes the stage after the one just won the current stage and shows its
 * briefing (its missionObjectives); a key goes to the stage map (id 0) with that stage chosen.
 */
public final class HelpScreen implements GameStrings, Scene {
	private GameCanvas game;

	/**
	 * The briefing, wrapped; null until the tick has picked the next stage.
	 */
	private String[] lines;

	public HelpScreen(GameCanvas game) {
		this.game = game;
	}

	public final void render(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		String[] text = lines;
		if (text == null) {
			return;
		}
		g.setFont(GraphicsUtil.font);
		g.setColor(0xffff00);
		g.drawString("第" + (game.gameScreen.stageNumber + 1) + "战役", 120, 10,
				Graphics.HCENTER | Graphics.TOP);
		GraphicsUtil.drawLines(g, text, GraphicsUtil.font, 0xffffff, 10, 40);
		g.setColor(0xffffff);
		g.drawString("按任意键继续", 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final void update() {
		int key = game.lastKeyCode;
		game.lastKeyCode = 0;
		if (key != 0 && lines != null) {
			game.switchScreen(0);
		}
	}

	public final void update2() {
		if (lines == null) {
			int stage = game.gameScreen.stageNumber + 1;
			game.gameScreen.stageNumber = stage;
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < missionObjectives[stage].length; i++) {
				text.append(missionObjectives[stage][i]).append('$');
			}
			lines = GraphicsUtil.wrapText(text.toString(), GraphicsUtil.font, 220);
		}
	}

	public final void releaseResources() {
		lines = null;
	}
}
