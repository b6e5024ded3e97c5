import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game, as GameCanvas drives it: render draws a frame, update handles the
 * key in GameCanvas.lastKeyCode, update2 is the tick, releaseResources is called on leaving.
 */
public interface Scene {

	public void render(Graphics g);

	public void update();

	public void update2();

	public void releaseResources();
}
