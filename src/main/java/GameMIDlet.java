import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class. Builds the GameCanvas on the first startApp only, so a resume shows the same
 * canvas and its loop thread again.
 */
public final class GameMIDlet extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			// 显示启动界面
			canvas.switchScreen(9);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
