import javax.microedition.lcdui.Graphics;

/**
 * The launch screen (id 9): a pulsing prompt; any key goes on to the sound question (id 1).
 */
public final class SplashScreen implements Scene {
	private GameCanvas parent;

	private int fadeLevel;

	public SplashScreen(GameCanvas parent) {
		this.parent = parent;
	}

	public final void render(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(GraphicsUtil.font);
		// Same grey pulse as the title screen's prompt.
		graphics.setColor(Math.abs(fadeLevel), Math.abs(fadeLevel),
				Math.abs(fadeLevel));
		graphics.drawString("按任意键继续", 240 >> 1, 320 >> 1, 33);
	}

	public final void update() {
		if (parent.lastKeyCode != 0) {
			parent.lastKeyCode = 0;
			parent.switchScreen(1);
		}
	}

	public final void update2() {
		fadeLevel -= 15;
		if (fadeLevel < -255) {
			fadeLevel = 255;
		}
	}

	public final void releaseResources() {
		fadeLevel = 0;
	}
}
