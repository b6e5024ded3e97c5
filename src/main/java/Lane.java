/**
 * One wave of a stage, as parseLevel reads it.
 */
public final class Lane {
	// 敌人类型（Monster 数组的下标）
	public int enemyType;

	// 本波敌人数量
	public int amount;

	public int delay;

	public int pathIndex;

	// 敌人血量
	public int hpLevel;

	// 敌人速度系数
	public int speedLevel;

	// 消灭一个敌人的奖金
	public int reward;

	public int flag;

	// 9 = 两个入口轮流出兵
	public int entranceMode;

	// 2 = 三个一组，3 = 左右交错
	public int formation;

	// 到达基地时扣的生命
	public int baseDamage;
}
