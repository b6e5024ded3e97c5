import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tactic (战术). The kind picks nameTable0 (盟军), nameTable1 (苏军) or nameTable2 (paid with honour),
 * the index picks the row. Kinds 0 and 1 act through BattleScreen.applyTurnEffect(kind * 4 + index);
 * effects 1, 3, 4 and 5 last a few seconds and are undone by clearTurnEffect. After the effect the
 * tactic cools down, counted in whole seconds by update().
 */
public final class InventoryItem {

	/** 盟军战术：名称，说明 */
	public static String[][] nameTable0 = {
		{"飞机轰炸", "呼叫空军轰炸全部敌人，每个敌人损失三分之一的生命，重甲单位损失六分之一。$冷却60秒。"},
		{"火力压制", "集中火力压制敌军，全部敌人原地眩晕5秒。$冷却45秒。"},
		{"立即输血", "基地立即恢复1点生命，不超过初始生命。$冷却30秒。"},
		{"照明弹", "照亮战场10秒，隐形的敌人全部现形，可以被攻击。$冷却40秒。"}
	};

	/** 苏军战术：名称，说明 */
	public static String[][] nameTable1 = {
		{"毒气散播", "在战场上散播毒气，10秒内持续伤害全部敌人，最多损失四成生命。$冷却45秒。"},
		{"催泪瓦斯", "释放催泪瓦斯，8秒内全部敌人的速度减半。$冷却45秒。"},
		{"医疗小队", "医疗小队抢修基地，立即恢复4点生命，不超过初始生命。$冷却60秒。"},
		{"狙击", "狙击手击毙一个敌人，重甲单位损失八分之一的生命。$冷却20秒。"}
	};

	/** 荣誉战术：名称，说明 */
	public static String[][] nameTable2 = {
		{"工兵大队", "工兵大队支援，下一次升级炮塔不花金钱。$消费50荣誉，冷却60秒。"},
		{"悬赏布告", "发布悬赏，本波敌人的赏金加倍。$消费10荣誉，冷却60秒。"}
	};

	// 图标文件，与名称表同序
	private static String[][] iconFiles = {
		{"/tactical/planebombicon.png", "/tactical/suppressicon.png", "/tactical/bloodicon.png", "/tactical/flareicon.png"},
		{"/tactical/gasicon.png", "/tactical/tearicon.png", "/tactical/medicicon.png", "/tactical/snipericon.png"},
		{"/tactical/engineericon.png", "/tactical/bountyicon.png"}
	};

	// 每个战术的{生效秒数, 冷却秒数}，与名称表同序
	private static int[][][] timeTable = {
		{{2, 60}, {5, 45}, {2, 30}, {10, 40}},
		{{10, 45}, {8, 45}, {2, 60}, {2, 20}},
		{{2, 60}, {2, 60}}
	};

	// 已加载的图标，按kind和index
	private static Image[][] icons = new Image[3][4];

	// 飞机轰炸时飞过屏幕的轰炸机
	private static Image planeImage;

	private int kind;

	private int index;

	// 0 = 就绪，1 = 生效中，2 = 冷却中
	private int status;

	// 当前阶段还剩的秒数
	private int seconds;

	// 上次计秒的时间
	private long lastSecond;

	// 生效开始的时间，画轰炸机用
	private long startTime;

	private BattleScreen screen;

	/**
	 * @param kind     nameTable0/1/2
	 * @param index    row of that table
	 * @param status   0 ready, 2 cooling down
	 * @param cooldown seconds left of the cooldown
	 * @param screen   the battle the effects act on
	 */
	public InventoryItem(int kind, int index, int status, int cooldown, BattleScreen screen) {
		this.kind = kind;
		this.index = index;
		this.status = status;
		this.seconds = cooldown;
		this.screen = screen;
		if (icons[kind][index] == null) {
			icons[kind][index] = GraphicsUtil.loadCachedImage(null, iconFiles[kind][index]);
		}
	}

	public final int getType() {
		return kind;
	}

	public final int getCount() {
		return index;
	}

	/** 0 when the tactic can be used. */
	public final int getStatus() {
		return status;
	}

	public final String getName() {
		return row()[0];
	}

	public final String getDescription() {
		return row()[1];
	}

	private String[] row() {
		if (kind == 0) {
			return nameTable0[index];
		}
		if (kind == 1) {
			return nameTable1[index];
		}
		return nameTable2[index];
	}

	/**
	 * Uses a kind 0 or 1 tactic: its effect is applied at once and the tactic starts running.
	 */
	public final void use() {
		if (status != 0 || kind == 2) {
			return;
		}
		screen.applyTurnEffect(kind * 4 + index);
		start();
	}

	/**
	 * Uses a kind 2 tactic once the caller has taken its honour: 工兵大队 makes the next upgrade
	 * free, 悬赏布告 doubles the bounty until the wave ends.
	 */
	public final void purchase() {
		if (status != 0 || kind != 2) {
			return;
		}
		if (index == 0) {
			BattleScreen.confirmUpgrade = true;
		} else {
			BattleScreen.bossDefeated = true;
		}
		start();
	}

	private void start() {
		status = 1;
		seconds = timeTable[kind][index][0];
		startTime = lastSecond = System.currentTimeMillis();
	}

	/**
	 * Called every tick while the battle runs. Each whole second re-applies a lasting effect,
	 * ends it when its time is up, and counts the cooldown down to ready.
	 */
	public final void update() {
		if (status == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastSecond < 1000) {
			return;
		}
		lastSecond = now;
		seconds--;
		if (status == 1) {
			int n = kind * 4 + index;
			boolean lasting = kind != 2 && (n == 1 || n == 3 || n == 4 || n == 5);
			if (seconds > 0) {
				if (lasting) {
					// 持续的效果每秒再施加一次，新来的敌人也受影响
					screen.applyTurnEffect(n);
				}
				return;
			}
			if (lasting) {
				screen.clearTurnEffect(n);
			}
			status = 2;
			seconds = timeTable[kind][index][1];
		}
		if (seconds <= 0) {
			status = 0;
			seconds = 0;
		}
	}

	/**
	 * Sets the seconds of cooldown left; 0 makes the tactic ready at once. A running effect is
	 * ended first.
	 */
	public final void setLevel(int cooldown) {
		if (status == 1 && kind != 2) {
			int n = kind * 4 + index;
			if (n == 1 || n == 3 || n == 4 || n == 5) {
				screen.clearTurnEffect(n);
			}
		}
		seconds = cooldown;
		status = cooldown > 0 ? 2 : 0;
		lastSecond = System.currentTimeMillis();
	}

	/** Draws the 20x20 icon with its top-left at (x, y). */
	public final void draw(Graphics g, int x, int y) {
		g.drawImage(icons[kind][index], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the description in the box (x, y, w, h). */
	public final void drawDescription(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFFFF);
		GraphicsUtil.drawCenteredText(g, x, y, w, h, getDescription());
	}

	/** Draws the bomber crossing the screen while 飞机轰炸 runs. */
	public final void paint(Graphics g) {
		if (status != 1 || kind != 0 || index != 0) {
			return;
		}
		if (planeImage == null) {
			planeImage = GraphicsUtil.loadCachedImage(null, "/tactical/plane.png");
		}
		int w = planeImage.getWidth();
		long total = timeTable[0][0][0] * 1000;
		long t = System.currentTimeMillis() - startTime;
		if (t > total) {
			t = total;
		}
		// 从屏幕左边外飞到右边外
		int x = (int) (-w + (240 + w) * t / total);
		g.drawImage(planeImage, x, 120, Graphics.TOP | Graphics.LEFT);
	}
}
