import javax.microedition.lcdui.Graphics;

/**
 * 历史再现 (id 2): the campaign's story, GameStrings.storyLines, one page per key. After the last
 * page the stage map (id 0) opens; -7 goes back to the main menu (id 3).
 */
public final class OptionsScreen implements GameStrings, Scene {
	private GameCanvas parent;

	private int page;

	/**
	 * The current page wrapped to the screen; "$" breaks a line. Null until the tick wraps it.
	 */
	private String[] lines;

	public OptionsScreen(GameCanvas parent) {
		this.parent = parent;
	}

	public final void render(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(GraphicsUtil.font);
		graphics.setColor(0xffff00);
		graphics.drawString("历史再现", 240 >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		GraphicsUtil.drawLines(graphics, lines, GraphicsUtil.font, 0xffffff,
				10, 60);
		graphics.setColor(0xffffff);
		graphics.drawString((page + 1) + "/" + storyLines.length, 240 >> 1, 320,
				Graphics.BOTTOM | Graphics.HCENTER);
		graphics.drawString("继续", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void update() {
		int key = parent.lastKeyCode;
		parent.lastKeyCode = 0;
		if (key == 0) {
			return;
		}
		if (key == -7) {
			parent.switchScreen(3);
		} else if (page + 1 < storyLines.length) {
			page++;
			lines = null;
		} else {
			parent.switchScreen(0);
		}
	}

	public final void update2() {
		if (lines == null) {
			lines = GraphicsUtil.wrapText(storyLines[page], GraphicsUtil.font, 220);
		}
	}

	public final void releaseResources() {
		page = 0;
		lines = null;
	}
}
