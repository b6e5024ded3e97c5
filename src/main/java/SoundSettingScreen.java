/*
 * Asks whether to turn sound on, showing the question centred with 是 at bottom left and 否 at
 * bottom right. update reads the canvas's last key code, sets SoundSettings enabled to true for -6
 * or false for -7, and switches to screen 3. update2 makes the text pulse.
 */
import javax.microedition.lcdui.Graphics;

public final class SoundSettingScreen implements GameStrings, Scene {
	private GameCanvas parent;

	private Graphics graphics;

	private int command;

	private int fadeLevel;

	public SoundSettingScreen(GameCanvas parent) {
		this.parent = parent;
	}

	public final void render(Graphics graphics) {
		this.graphics = graphics;
		this.graphics.setFont(GraphicsUtil.font);
		this.graphics.setColor(0x000000);
		this.graphics.setFont(GraphicsUtil.font);
		this.graphics.fillRect(0, 0, 240, 320);
		// The grey level is twice the absolute fadeLevel, 0 to 254. It rises as update2 steps
		// fadeLevel down toward -127, then drops from 254 after the wrap to 127.
		this.graphics.setColor(
				Math.abs(fadeLevel) << 1,
				Math.abs(fadeLevel) << 1,
				Math.abs(fadeLevel) << 1);
		// Anchor 33 is HCENTER | BOTTOM.
		this.graphics.drawString("是否开启声音", 240 >> 1, 320 >> 1, 33);

		this.graphics.drawString(
				"是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		this.graphics.drawString(
				"否", 240,
				320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void update() {
		command = parent.lastKeyCode;
		switch (command) {
			case -6:
				SoundSettings.getInstance().enabled = true;
				returnToMenu(3);
				break;

			case -7:
				SoundSettings.getInstance().enabled = false;
				returnToMenu(3);
				break;

			default:
				break;
		}
		command = 0;
	}

	public final void update2() {
		fadeLevel -= 10;
		if (fadeLevel < -127) {
			fadeLevel = 127;
		}
	}

	public final void releaseResources() {}

	private void returnToMenu(int sceneId) {
		parent.switchScreen(3);
	}

}
