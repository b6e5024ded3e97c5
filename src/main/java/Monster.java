/**
 * One enemy type from the stage's enemy file: its kind and whether it is stealthy.
 */
public final class Monster {
	// 0 = 步兵，1 = 坦克，2 = 飞机
	public int kind;

	// 隐形的敌人
	public boolean mirrored;

	/**
	 * Reads one record: 2 bytes its whole length, 1 byte kind, 1 byte stealth flag.
	 */
	public final void load(ByteReader reader) {
		int start = reader.position;
		int totalLength = reader.read(2);
		kind = reader.read(1);
		mirrored = reader.read(1) != 0;

		reader.position = start + totalLength;
	}
}
