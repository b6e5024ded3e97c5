/**
 * Parses one length-prefixed record into a name, a description, a few small integer fields and a
 * table of dim0 rows by dim1 values. EnemyPlane reads the table by row, using the ATTR_ constants,
 * and by column, using a tower level. table stays null until load runs.
 */
public final class EnemyConfig {
	public int flag;

	public String name;

	public String description;

	public int index;

	// 子弹的飞行方式：6 直线追踪，8 八方向，其他不移动
	public int attackType;

	public int width;

	public int rows;

	public int[] params = new int[3];

	public int[][] table;

	public static int ATTR_KIND = 0;

	public static int ATTR_TYPE = 1;

	public static int ATTR_LEVEL = 2;

	public static int ATTR_SPEED = 3;

	public static int ATTR_RANGE = 4;

	public static int ATTR_CHANCE = 8;

	public static int ATTR_HIT = 9;

	public static int ATTR_MONEY = 10;

	public final boolean load(ByteReader reader) {
		int start = reader.position;
		// The length counts from the record start and is used at the end to skip whatever this
		// method does not read.
		int totalLength = reader.read(2);
		flag = reader.read(1);
		name = reader.readString();
		description = reader.readString();

		reader.readString();
		reader.read(2);
		reader.read(2);
		reader.read(1);
		reader.read(1);
		index = reader.read(1);
		attackType = reader.read(1);

		width = reader.read(1);
		rows = reader.read(2);
		params[0] = reader.read(1);
		params[1] = reader.read(1);
		params[2] = reader.read(1);

		reader.read(2);
		int dim0 = reader.read(2);
		int dim1 = reader.read(2);
		// Each table value is read with this byte width.
		int bytesPerValue = reader.readByte();
		table = new int[dim0][];

		for (int i = 0; i < dim0; i++) {
			table[i] = new int[dim1];
			for (int j = 0; j < dim1; j++) {
				table[i][j] = reader.read(bytesPerValue);
			}

		}

		// Jumping by the declared length keeps the reader at the next record. Clamping stops a
		// length past the end from leaving position outside data.
		reader.position = start + totalLength;
		if (reader.position >= reader.data.length) {
			reader.position = reader.data.length - 1;
		}
		return true;
	}
}
