import javax.microedition.lcdui.Graphics;

/**
 * A box over the screen with a message. Type 4 closes on any key; type 24 asks yes (-6, 是) or
 * no (-7, 否) and passes 8 or 16 to its listener.
 */
public final class DialogBox {

	/* showText 文本的滚动量（像素） */
	public static int textScroll;

	private boolean showing;

	private boolean scrolling;

	private int id;

	private int type;

	private ValueListener listener;

	private String[] lines;

	private int x;

	private int y;

	private int width;

	private int height;

	public final void show(String text, int type, ValueListener listener) {
		show(-1, text, type, listener, 176, 150);
	}

	/**
	 * Shows text in a width x height box centred on the screen; "$" breaks a line.
	 */
	public final void show(int id, String text, int type, ValueListener listener, int width, int height) {
		this.id = id;
		this.type = type;
		this.listener = listener;
		this.width = width;
		this.height = height;
		this.x = (240 - width) / 2;
		this.y = (320 - height) / 2;
		this.lines = GraphicsUtil.wrapText(text, GraphicsUtil.font, width - 10);
		this.scrolling = false;
		this.showing = true;
	}

	/**
	 * Shows a long text that the up and down keys scroll by textScroll.
	 */
	public final void showText(String text, int type, ValueListener listener) {
		show(-1, text, type, listener, 220, 280);
		this.scrolling = true;
	}

	public final boolean isShowing() {
		return showing;
	}

	/**
	 * Returns false only for no key (0); a shown box takes every other key.
	 */
	public final boolean handleKey(int key) {
		if (!showing || key == 0) {
			return false;
		}
		int lineHeight = GraphicsUtil.fontHeight;
		if (scrolling && (key == -1 || key == 50)) {
			textScroll = Math.max(0, textScroll - lineHeight);
			return true;
		}
		if (scrolling && (key == -2 || key == 56)) {
			int end = lines.length * lineHeight - textHeight();
			textScroll = Math.max(0, Math.min(end, textScroll + lineHeight));
			return true;
		}
		if ((type & 24) == 24) {
			if (key == -6 || key == -7) {
				showing = false;
				listener.handle(id, key == -6 ? 8 : 16);
			}
			return true;
		}
		showing = false;
		return true;
	}

	/* 文本区域的高度，留出底部按键文字一行 */
	private int textHeight() {
		return height - 10 - ((type & 24) == 24 ? GraphicsUtil.fontHeight + 2 : 0);
	}

	public final void draw(Graphics g) {
		if (!showing) {
			return;
		}
		g.setColor(0x183224);
		g.fillRect(x, y, width, height);
		g.setColor(0xffffff);
		g.drawRect(x, y, width - 1, height - 1);
		g.setClip(x + 5, y + 5, width - 10, textHeight());
		int top = y + 5 - (scrolling ? textScroll : 0);
		GraphicsUtil.drawLines(g, lines, GraphicsUtil.font, 0xffffff, x + 5, top);
		g.setClip(0, 0, 240, 320);
		if ((type & 24) == 24) {
			g.drawString("是", x + 5, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("否", x + width - 5, y + height - 3, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
