import javax.microedition.lcdui.Font;

/**
 * The state of a scrolling list of unit names; BuildScreen draws it and moves its window.
 */
public final class ListWidget {

	public String[] labels;

	public InventoryItem[] units;

	public Font font;

	/* 高亮的行（labels 下标） */
	public int selected;

	/* 高亮行在可见窗口中的位置 */
	public int scroll;

	/* 可见窗口的第一行 */
	public int firstIndex;

	/* 可见行数 */
	public int count;

	public int x;

	public int y;

	/* 高亮行文字的横向滚动位置 */
	public int textX;

	public int width;

	public int height;

	public int lineHeight;

	public int lineGap = 5;

	public int clipColor = 0xffffff;

	public int highlightColor = 0xffffff;

	public int textColor = 0xff0000;

	public int anchor;

	public boolean dirty;

	public boolean clipped = true;

	public boolean highlighted = true;

	/**
	 * Labels are the units' names; as many rows are visible as fit in height.
	 */
	public ListWidget(InventoryItem[] units, int x, int y, int width, int height, Font font) {
		this.units = units;
		this.x = x;
		this.y = y;
		this.textX = x;
		this.width = width;
		this.height = height;
		this.font = font;
		this.lineHeight = font.getHeight();
		this.labels = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			labels[i] = units[i].getName();
		}
		this.count = Math.min(labels.length, Math.max(1, height / (lineHeight + lineGap)));
	}
}
