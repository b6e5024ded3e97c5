/**
 * A position, and for sprites that need it, the width and height around it.
 */
public final class Level {

	public int x;

	public int y;

	public int width;

	public int height;

	public Level(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Level(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
