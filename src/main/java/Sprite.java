import javax.microedition.lcdui.Graphics;

/**
 * <strong>Sprite</strong> holds the data of a sprite, such as its location
 * and its state.
 */
public abstract class Sprite {

	/* 坐标位置 */
	public Level position;

	/* 精灵状态 */
	public int state;

	public Sprite() {
		position = new Level(0, 0);
	}

	/* 精灵信息 */
	public Sprite(Level loc) {
		this.position = loc;
	}

	/**
	 * 精灵绘制
	 * 
	 * @param g
	 */
	public abstract void draw(Graphics g);

	/**
	 * 精灵移动
	 */
	public void move(int dx, int dy) {
		position.x -= dx;
		position.y -= dy;
	}

	public final int getX() {
		return position.x;
	}

	public final void setX(int x) {
		this.position.x = x;
	}

	public final int getY() {
		return position.y;
	}

	public final void setY(int y) {
		this.position.y = y;
	}

}
