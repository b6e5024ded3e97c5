import javax.microedition.lcdui.Graphics;

/**
 * A shot from a tower to its target. updateBullets moves it by its tower's attackType and deals
 * the damage when it arrives; draw shows the hit once and marks the shot removed.
 */
public final class ShotTask extends Sprite {
	public Tower tower;

	public EnemyPlane target;

	public int damage;

	// 每帧移动的像素；不移动的类型为0
	public int speed;

	// 飞行方向 0-7，由 updateBullets 设定
	public int direction;

	// 已飞行的帧数
	public int age;

	// 不移动的子弹经过这么多帧后命中
	public int lifetime = 3;

	public boolean arrived;

	public boolean removed;

	public ShotTask(Tower tower, EnemyPlane target, int damage) {
		super(new Level(tower.position.x, tower.position.y));
		this.tower = tower;
		this.target = target;
		this.damage = damage;
		if (tower.attackType == 6) {
			speed = 8;
		} else if (tower.attackType == 8) {
			speed = 6;
		}
	}

	public final void draw(Graphics g) {
		if (arrived) {
			// 命中：在目标处画一次爆点，之后由 updateBullets 移除
			g.setColor(0xFF8000);
			g.fillArc(target.position.x - 4, target.position.y - 4, 8, 8, 0, 360);
			g.setColor(0xFFFF00);
			g.fillArc(target.position.x - 2, target.position.y - 2, 4, 4, 0, 360);
			removed = true;
			return;
		}
		if (tower.attackType == 6) {
			g.setColor(0xFFFF00);
			g.fillRect(position.x - 1, position.y - 1, 3, 3);
		} else if (tower.attackType == 8) {
			g.setColor(0x202020);
			g.fillArc(position.x - 3, position.y - 3, 6, 6, 0, 360);
		} else {
			// 不移动的类型画一条从炮塔到目标的弹道
			g.setColor(0xFFFF80);
			g.drawLine(position.x, position.y, target.position.x, target.position.y);
		}
	}
}
