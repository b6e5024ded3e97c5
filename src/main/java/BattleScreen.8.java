import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

// BattleScreen -- 游戏的战场屏。
// 负责关卡地图与塔/兵配置的加载、子弹推进、各类图片资源的按需加载，
// 以及弹框确认与购买结果的回调处理。
public final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener
{
	// 兵种配置（来自兵文件）
	public Monster[] backgroundLayers;
	// 塔配置（来自塔文件）
	public EnemyConfig[] towerTypes;
	// 出兵波次定义
	private Lane[] stages;
	private int animFrame3;
	private int flashLevel;
	private long lastTime;
	private int blinkPhase;
	private int animFrame;
	private DialogBox dialog;
	private ObjectList background;
	public ObjectList enemyList;
	// 子弹链表
	public ObjectList allyList;
	public ObjectList activeSprites;
	public GameCanvas game;
	// 地图格子数据，低 4 位为格子类型
	private short[] mapData;
	public int offsetX;
	public int offsetY;
	public int mapCols;
	public int mapCols2;
	public int boardOriginX;
	public int boardOriginY;
	// 出生点（类型 4 的格子，向地图外移一格）
	private int[] spawnRows = new int[5];
	private int[] spawnCols = new int[5];
	// 终点（类型 5 的格子）
	private int[] enemyRows = new int[5];
	private int[] enemyCols = new int[5];
	private Image backgroundImage;
	private Image cursorImage;
	private Image hudImage;
	private Image menuImage;
	private Image iconImage;
	private Image background2;
	private Image buttonImg;
	private Image germanPortrait;
	private Image defaultPortrait;
	private Image femaleCommanderPortrait;
	private Image iconTowerLevel;
	private Image attackIcon;
	private Image bannerOn;
	private Image bannerOff;
	private Image banner;
	private String[] creditsLines;
	private boolean hideHud;
	public int stageNumber = 0;
	public int conversationStep;
	private int spawnIndex;
	public int gold;
	private int lives;
	private int maxPos;
	private boolean gameOver;
	private Image addMoneyImg;
	private int selectedTower;
	private int hoverIndex;
	private int dragIndex;
	private Billing billing;
	private int menuCursor;
	private Image checkImage;
	private TowerSlot[] towerSlots;
	private int conversationId = -1;
	public int animFrame2;
	private int carouselIndex;
	private int lastSelection = -1;
	private int hintState;
	private int messageX = 240;
	private boolean backupTaken;
	private boolean isLocked;
	private boolean[] hintShown;
	public boolean[] available;
	public boolean active;
	private NameIndex infoPanel;
	private String[] menuItems;
	private int animTick;
	private boolean canUndo;
	private boolean canRedo;
	private boolean buildReady;
	private boolean isReady;
	private boolean hint8Pending = true;
	private int spawnCounter;
	private int waveTimer;
	public boolean artilleryBuilt = false;
	public boolean exitRequested = false;
	private int bottomY = 320 - GraphicsUtil.fontHeight;
	private int ticksTowerUpgrade;
	// 地图每行的格子数
	private static int sharedCounterA;
	private static int cachedFrame;
	// 格子边长（像素）
	public static int tileSize;

	// 推进子弹：按飞行类型朝目标移动，到达或超时后对目标结算伤害
	private void updateBullets()
	{
		GameObject item;
		for (int i = 0; i < allyList.size() && (item = allyList.get(i)) != null; i++)
		{
			Bullet bullet;
			// Bullets flagged removed leave the list here. Arrived bullets stay until flagged, and
			// a null entry ends the pass.
			if ((bullet = (Bullet) item).removed)
			{
				allyList.remove((Object) bullet);
			}
			else if (!bullet.arrived)
			{
				switch (bullet.tower.attackType)
				{
				case 6:
				{
					// 沿主轴全速前进，次轴按距离比例前进
					boolean horizontal = Math.abs(bullet.target.getX() - bullet.getX()) > Math.abs(bullet.target.getY() - bullet.getY());
					int minorStep = 0;
					if (horizontal)
					{
						if (bullet.target.getX() != bullet.getX())
						{
							// The minor axis moves in proportion to the remaining distances, with
							// integer division. With speed 6, dx 30 and dy 10, it moves 2 on y
							// while x moves 6. A small minor distance rounds to 0.
							minorStep = bullet.speed * Math.abs(bullet.target.getY() - bullet.getY())
									/ Math.abs(bullet.target.getX() - bullet.getX());
						}
					}
					else if (bullet.target.getY() != bullet.getY())
					{
						minorStep = bullet.speed * Math.abs(bullet.target.getX() - bullet.getX()) / Math.abs(bullet.target.getY() - bullet.getY());
					}
					// Directions: 0 left, 1 up-left, 2 up, 3 up-right, 4 right, 5 down-right, 6
					// down, 7 down-left, with y growing downward. A bullet already on its target
					// gets 2 and is clamped back in place.
					if (bullet.target.getX() > bullet.getX())
					{
						if (bullet.target.getY() > bullet.getY())
						{
							bullet.direction = 5;
						}
						else if (bullet.target.getY() < bullet.getY())
						{
							bullet.direction = 3;
						}
						else
						{
							bullet.direction = 4;
						}
					}
					else if (bullet.target.getX() < bullet.getX())
					{
						if (bullet.target.getY() > bullet.getY())
						{
							bullet.direction = 7;
						}
						else if (bullet.target.getY() < bullet.getY())
						{
							bullet.direction = 1;
						}
						else
						{
							bullet.direction = 0;
						}
					}
					else if (bullet.target.getY() > bullet.getY())
					{
						bullet.direction = 6;
					}
					else
					{
						bullet.direction = 2;
					}
					switch (bullet.direction)
					{
					case 0:
						bullet.setX(bullet.getX() - bullet.speed);
						// Each move is clamped to the target coordinate so the bullet never
						// overshoots it.
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						break;
					case 1:
						bullet.setX(bullet.getX() - (horizontal ? bullet.speed : minorStep));
						bullet.setY(bullet.getY() - (horizontal ? minorStep : bullet.speed));
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 2:
						bullet.setY(bullet.getY() - bullet.speed);
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 3:
						bullet.setX(bullet.getX() + (horizontal ? bullet.speed : minorStep));
						bullet.setY(bullet.getY() - (horizontal ? minorStep : bullet.speed));
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 4:
						bullet.setX(bullet.getX() + bullet.speed);
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						break;
					case 5:
						bullet.setX(bullet.getX() + (horizontal ? bullet.speed : minorStep));
						bullet.setY(bullet.getY() + (horizontal ? minorStep : bullet.speed));
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 6:
						bullet.setY(bullet.getY() + bullet.speed);
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 7:
						bullet.setX(bullet.getX() - (horizontal ? bullet.speed : minorStep));
						bullet.setY(bullet.getY() + (horizontal ? minorStep : bullet.speed));
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					default:
						break;
					}
					break;
				}
				case 8:
				{
					if (bullet.target.getX() > bullet.getX())
					{
						if (bullet.target.getY() > bullet.getY())
						{
							bullet.direction = 5;
						}
						else if (bullet.target.getY() < bullet.getY())
						{
							bullet.direction = 3;
						}
						else
						{
							bullet.direction = 4;
						}
					}
					else if (bullet.target.getX() < bullet.getX())
					{
						if (bullet.target.getY() > bullet.getY())
						{
							bullet.direction = 7;
						}
						else if (bullet.target.getY() < bullet.getY())
						{
							bullet.direction = 1;
						}
						else
						{
							bullet.direction = 0;
						}
					}
					else if (bullet.target.getY() > bullet.getY())
					{
						bullet.direction = 6;
					}
					else
					{
						bullet.direction = 2;
					}
					// 斜向每轴步长为速度的 1.5 倍
					int diagonalStep = bullet.speed * 3 / 2;
					// With speed 4 a diagonal step is 6 on each axis; with speed 1 it is 1. Each
					// axis clamps on its own, and the direction is recomputed on the next tick
					// once one axis matches.
					switch (bullet.direction)
					{
					case 0:
						bullet.setX(bullet.getX() - bullet.speed);
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						break;
					case 1:
						bullet.setX(bullet.getX() - diagonalStep);
						bullet.setY(bullet.getY() - diagonalStep);
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 2:
						bullet.setY(bullet.getY() - bullet.speed);
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 3:
						bullet.setX(bullet.getX() + diagonalStep);
						bullet.setY(bullet.getY() - diagonalStep);
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() < bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 4:
						bullet.setX(bullet.getX() + bullet.speed);
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						break;
					case 5:
						bullet.setX(bullet.getX() + diagonalStep);
						bullet.setY(bullet.getY() + diagonalStep);
						if (bullet.getX() > bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 6:
						bullet.setY(bullet.getY() + bullet.speed);
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					case 7:
						bullet.setX(bullet.getX() - diagonalStep);
						bullet.setY(bullet.getY() + diagonalStep);
						if (bullet.getX() < bullet.target.getX())
						{
							bullet.setX(bullet.target.getX());
						}
						if (bullet.getY() > bullet.target.getY())
						{
							bullet.setY(bullet.target.getY());
						}
						break;
					default:
						break;
					}
					break;
				}
				default:
					// Other attack types never move. Arrival comes from age alone, checked before
					// age is incremented.
					if (bullet.age >= bullet.lifetime)
					{
						bullet.arrived = true;
					}
					break;
				}
				bullet.age++;
				// Every attack type also counts as arrived once both axes are closer than one
				// step. With speed 0 this test can never pass, so such a bullet waits for the
				// lifetime rule.
				if (Math.abs(bullet.target.getX() - bullet.getX()) < bullet.speed && Math.abs(bullet.target.getY() - bullet.getY()) < bullet.speed)
				{
					bullet.arrived = true;
				}
				// Arrival triggers only on the tick it becomes true. Later ticks skip the whole
				// block through the !arrived test, so damage and effect land once per bullet.
				if (bullet.arrived)
				{
					bullet.target.onHit(bullet.damage, bullet.tower);
					if (bullet.tower.config.effectValue > 0)
					{
						bullet.tower.applyEffect(bullet.target, bullet.tower.config.effectValue);
					}
				}
			}
		}
	}

	// 一次读入资源文件（最多 30720 字节），失败时返回 null
	private byte[] readResource(String path)
	{
		try
		{
			InputStream resourceAsStream = getClass().getResourceAsStream(path);
			DataInputStream stream = new DataInputStream(resourceAsStream);
			byte[] buffer = new byte[30720];
			int read;
			// Only what one read call returns is kept, at most 30720 bytes, so a larger file is
			// cut short. An empty resource makes read return -1, the array allocation throws, and
			// null is returned. A missing resource also ends in the catch and returns null.
			byte[] data = new byte[read = stream.read(buffer)];
			System.arraycopy(buffer, 0, data, 0, read);
			return data;
		}
		catch (Exception ex)
		{
			GraphicsUtil.log((Object) ("读取文件错误" + path));
			return null;
		}
	}

	/**
	 * This restores the field initial values for a new round, except four flags. isReady,
	 * buildReady, canRedo and canUndo become true here, though a fresh instance has them false.
	 */
	private void resetState() {
		GraphicsUtil.autoScroll = true;
		GraphicsUtil.wrapLines = true;
		hintState = 0;
		creditsLines = null;
		bottomY = 320 - GraphicsUtil.fontHeight;
		carouselIndex = 0;
		animTick = 0;
		offsetX = 0;
		offsetY = 0;
		hideHud = false;
		gameOver = false;
		spawnIndex = 0;
		allyList.clear();
		conversationStep = 0;
		enemyList.clear();
		activeSprites.clear();
		selectedTower = 0;
		dragIndex = 0;
		hoverIndex = 0;
		menuCursor = 0;
		mapData = null;
		animFrame3 = 0;
		towerSlots = null;
		animFrame2 = 0;
		conversationId = -1;
		lastSelection = -1;
		active = false;
		artilleryBuilt = false;
		exitRequested = false;
		waveTimer = 0;
		messageX = 240;
		backupTaken = false;
		isLocked = false;
		hint8Pending = true;
		isReady = true;
		buildReady = true;
		canRedo = true;
		canUndo = true;
		spawnCounter = 0;
	}

	private boolean loadEnemyTypes(String fileName) {
		byte abyte0[];
		if ((abyte0 = readResource("/" + fileName)) == null) {
			return false;
		} 
		DataReader reader;
		reader = new DataReader(abyte0);
		// This header skip differs from the tower file, which has no string before the count.
		reader.readUnsigned(4);
		reader.readByte();
		reader.readString();
		int count = reader.readByte();
		backgroundLayers = new Monster[count];
		for (int i = 0; i < count; i++) {
			backgroundLayers[i] = new Monster();
			// Each entry reads its own record from the shared reader, so entries must be loaded in
			// file order.
			backgroundLayers[i].load(reader);
		}

		return true;
	}

	private boolean loadTowerTypes(String fileName) {
		byte abyte0[];
		if ((abyte0 = readResource("/" + fileName)) == null) {
			return false;
		}
		DataReader reader;
		(reader = new DataReader(abyte0)).readUnsigned(4);
		reader.readByte();
		int count = reader.readByte();
		towerTypes = new EnemyConfig[count];
		for (int i = 0; i < count; i++) {
			towerTypes[i] = new EnemyConfig();
			towerTypes[i].load(reader);
			// Upgrade levels start at 1, and 0 means none. Row level-1 of upgradeTable gives the
			// percentage: column 1 for A, 2 for B, 3 for C.
			if (BuildScreen.upgradeA != 0) {
				int miningMoneyPct = BuildScreen.upgradeTable[BuildScreen.upgradeA - 1][1];
				towerTypes[i].table[i][0] = GraphicsUtil.addPercent(towerTypes[i].table[i][0], miningMoneyPct);
			}
			if (BuildScreen.upgradeB != 0) {
				int miningLife = BuildScreen.upgradeTable[BuildScreen.upgradeB - 1][2];
				towerTypes[i].table[i][EnemyConfig.ATTR_LEVEL] = GraphicsUtil.addPercent(towerTypes[i].table[i][EnemyConfig.ATTR_LEVEL], miningLife);
			}
			if (BuildScreen.upgradeC != 0) {
				int extraPct = BuildScreen.upgradeTable[BuildScreen.upgradeC - 1][3];
				towerTypes[i].table[i][EnemyConfig.ATTR_TYPE] = GraphicsUtil.addPercent(towerTypes[i].table[i][EnemyConfig.ATTR_TYPE], extraPct);
			}
		}
		return true;
	}

	/**
	 * 加载并解析整张本关地图文件。
	 * 按以下顺序分段读取：
	 *   文件头 → 初始金币 / 生命 → 塔、兵配置文件名 → 背景图 / 光标图
	 *   → 网格 → 出兵波次定义。
	 */
	private boolean parseLevel(byte abyte0[])
	{
		if (abyte0 == null)
		{
			return false;
		}

		DataReader reader = new DataReader(abyte0);

		// ---- 文件头 ----
		reader.readUnsigned(4);
		reader.readByte();
		reader.readString();
		reader.readString();
		gold   = reader.readUnsigned(2);
		maxPos = lives = reader.readUnsigned(2);

		// ---- 塔 / 兵配置文件 ----
		String towerFile = reader.readString();
		GraphicsUtil.log((Object) ("塔文件" + towerFile));
		// The return values are ignored, so a missing config file leaves the earlier arrays in
		// place.
		loadTowerTypes(towerFile);

		String enemyFile = reader.readString();
		GraphicsUtil.log((Object) ("兵文件" + enemyFile));
		loadEnemyTypes(enemyFile);

		reader.readUnsigned(2);
		String backgroundName = reader.readString();

		// ---- 背景图 ----
		try
		{
			backgroundImage = GraphicsUtil.loadCachedImage(backgroundImage, "/" + backgroundName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		reader.readByte();

		byte tileCount;
		sharedCounterA = tileCount = reader.readByte();
		// Tile size is the background width split into tileCount tiles. A width of 240 with 10
		// tiles gives 24. A tileCount of 0 throws ArithmeticException.
		tileSize = backgroundImage.getWidth() / tileCount;

		String groundLabelImage = reader.readString();
		try
		{
			cursorImage = GraphicsUtil.loadCachedImage(cursorImage, "/" + groundLabelImage);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		reader.readByte();
		cachedFrame = reader.readByte();
		reader.readUnsigned(2);
		mapCols2 = reader.readUnsigned(2);
		mapCols = reader.readUnsigned(2);
		reader.readByte();

		// ---- 网格 ----
		mapData = new short[mapCols2 * mapCols];
		int spawnIdx = 0;
		int enemyIdx = 0;
		for (int cell = 0; cell < mapData.length; cell++)
		{
			mapData[cell] = (short)reader.readUnsigned(2);
			// The low 4 bits hold the cell type, so 0x34 is type 4. Cell index 23 with mapCols 10
			// is row 2, column 3. There is room for only five spawn and five end cells; a sixth
			// one throws.
			if ((mapData[cell] & 0xF) == 4)
			{
				spawnRows[spawnIdx] = cell / mapCols;
				spawnCols[spawnIdx] = cell % mapCols;
				int par36 = spawnRows[spawnIdx];
				int par37 = spawnCols[spawnIdx];
				byte byte6;
				// A spawn cell on the top row moves to row -1, and one in the left column moves to
				// column -1, one cell outside the grid.
				if (par36 == 0)
				{
					byte6 = 0;
				}
				else if (par37 == 0)
				{
					byte6 = 1;
				}
				else if (par36 == mapCols2)
				{
					byte6 = 2;
				}
				else if (par37 == mapCols)
				{
					byte6 = 3;
				}
				else
				{
					byte6 = 4;
				}
				byte byte7 = byte6;
				switch (byte7)
				{
				case 0:{ // '\0'
					spawnRows[spawnIdx]--;
					break;
				}

				case 1:{ // '\001'
					spawnCols[spawnIdx]--;
					break;
				}

				case 2:{ // '\002'
					spawnRows[spawnIdx]++;
					break;
				}

				case 3:{ // '\003'
					spawnCols[spawnIdx]++;
					break;
				}
				}
				spawnIdx++;
			}

			if ((mapData[cell] & 0xF) == 5)
			{
				enemyRows[enemyIdx] = cell / mapCols;
				enemyCols[enemyIdx] = cell % mapCols;
				enemyIdx++;
			}
		}

		// ---- 出兵波次 ----
		int wavesCount = reader.readByte();
		stages = new Lane[wavesCount];
		for (int i = 0; i < wavesCount; i++)
		{
			stages[i] = new Lane();
			Lane lane = stages[i];
			reader.readUnsigned(2);
			lane.enemyType  = reader.readByte();
			lane.amount     = reader.readByte();
			lane.delay      = reader.readUnsigned(4);
			reader.readUnsigned(2);
			reader.readUnsigned(2);
			reader.readUnsigned(2);
			reader.readByte();
			lane.pathIndex  = reader.readByte();
			lane.hpLevel    = reader.readUnsigned(1);
			lane.speedLevel = reader.readUnsigned(1);
			lane.reward     = reader.readByte();
			reader.readByte();
			lane.flag       = reader.readByte();
		}

		// ---- 清空本关的状态对象 ----
		conversationStep = 0;
		spawnIndex = 0;
        if (activeSprites != null) activeSprites.clear();
        if (enemyList != null) enemyList.clear();

		// 棋盘原点对齐到格子边长
		boardOriginX = 240 / tileSize / 2 * tileSize;
		boardOriginY = 270 / tileSize / 2 * tileSize;

		// ---- 读档奖励 ----
		byte[] byteInfor = RecordHelper.readRecord("mapInfor",6,0,0);
		if(byteInfor[0]==1) gold+=5;
		if(byteInfor[3]==1) gold+=5;
		if(byteInfor[15]==1) gold+=10;

		// The starting lives from the file are overwritten here. maxPos is set equal to lives, and
		// healing is capped at it.
		maxPos =lives = BuildScreen.startLives;

		// From stage 20 on, available and hintShown keep their previous arrays.
		if(stageNumber<20){
			available=new boolean[missionObjectives[stageNumber].length];
			hintShown=new boolean[missionObjectives[stageNumber].length];
		}

		if(byteInfor[0]==1&&stageNumber==0) available[1]=hintShown[1]=true;
		if(byteInfor[3]==1&&stageNumber==1) available[1]=hintShown[1]=true;
		if(byteInfor[15]==1&&stageNumber==5) available[2]=hintShown[2]=true;

		return true;
	}

	private synchronized boolean loadStageImages(int stage_id)
	{
		try
		{
			switch (stage_id)
			{
			case 2: // '\002'  对话头像
				defaultPortrait = GraphicsUtil.loadCachedImage(defaultPortrait, "/conversation/bl.png");
				buttonImg = GraphicsUtil.loadCachedImage(buttonImg, "/conversation/sj.png");
				germanPortrait = GraphicsUtil.loadCachedImage(germanPortrait, "/conversation/dj.png");
				background2 = GraphicsUtil.loadCachedImage(background2, "/conversation/mj.png");
				femaleCommanderPortrait = GraphicsUtil.loadCachedImage(femaleCommanderPortrait, "/conversation/xm.png");
				break;

			case 6: // '\006'
				addMoneyImg = GraphicsUtil.loadCachedImage(addMoneyImg, "/add_money.png");
				iconTowerLevel = GraphicsUtil.loadCachedImage(iconTowerLevel, "/towerlevel.png");
				attackIcon = GraphicsUtil.loadCachedImage(attackIcon, "/towersell.png");
				infoPanel = new NameIndex("/","tshengji",false);
				break;

			case 10: // '\n'
				checkImage = GraphicsUtil.loadCachedImage(checkImage, "/checkbox.png");
				break;

			case 11: // '\013'  关卡失败
				bannerOff = GraphicsUtil.loadCachedImage(bannerOff, "/result/lose.png");
				break;

			case 12: // '\f'   关卡成功
				bannerOn = GraphicsUtil.loadCachedImage(bannerOn, "/result/win.png");
				break;

			case 13: // '\r'
				// With no slots, this returns true and leaves menuItems unchanged. itemCount must
				// be at least towerSlots.length, or the loop throws and the method returns false.
				if (towerSlots == null || towerSlots.length == 0) return true;

				menuItems = new String[game.helpScreen.itemCount];
				for (int i = 0; i < towerSlots.length; i++)
					menuItems[i] = towerSlots[i].getLabel();

				break;

			case 14: // '\016'
				banner = GraphicsUtil.loadCachedImage(banner, "/result/tg.png");
				creditsLines = GraphicsUtil.wrapText(readTextResource("/result/tg.txt"), GraphicsUtil.font, 230);
				break;
			}
			return true;
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
		// Any exception while loading gives false.
		return false;
	}

	public final void handle(int par1, int event)
	{
		switch (par1)
		{
		case 0: // '\0'
			break;

		case 1: // '\001'
			switch (event)
			{
			case 8: // '\b'
				if (billing != null) billing.sell();
				changeState(1);
				break;

			case 16: // '\020'
				changeState(1);
				break;
			}
			break;
		case 2: // '\002'
			switch (event)
			{

			default:
				break;

			case 16: // '\020'
				break;
			}
			break;

		case 3: // '\003'
			if (event == 8)
			{
				resetState();
				applyHudMode(3);
			}
			else
			if (event == 16)
			{
				changeState(4);
			}
			return;

		case 4: // '\004'
			if (event == 8)
			{
				resetState();
				game.helpScreen.reset();
				changeState(100);
			}
			else
			if (event == 16)
			{
				changeState(4);
			}
			break;

		case 5: // '\005'
			if (event == 8)
			{
				game.dialog.show(shopItemDescriptions[3], "", "", "", this, 3);
				GraphicsUtil.autoScroll = false;
			}
			else if (event == 16)
			{
				// Both answers clear the flag; only event 8 also opens the dialog.
				GraphicsUtil.autoScroll =false;
			}
			return;
		case 6: // '\006'
			if (event == 8)
			{
				game.dialog.show(shopItemDescriptions[4], "", "", this, 4);
				GraphicsUtil.wrapLines = false;
			}
			else if (event == 16)
			{
				GraphicsUtil.wrapLines = false;
			}
			return;
		case 7: // '\007'
			if (event == 8)
			{
				// Money is checked before it is deducted, so this branch never takes money below
				// zero. Without enough money, dialog 2 is shown instead of buying.
				if (BuildScreen.money < 50) {
					game.dialog.show(shopItemDescriptions[2], "102542", "sdf", this, 2);
				} else {
					BuildScreen.money -= 50;
					towerSlots[carouselIndex].purchase();
				}
			} else if (event == 16) {
			}
			break;
		case 8: // '\b'
			if (event == 8) {
				if (BuildScreen.money < 10) {
					game.dialog.show(shopItemDescriptions[2], "102542", "sdf", this, 2);
					break;
				}
				BuildScreen.money -= 10;
				towerSlots[carouselIndex].purchase();
			}
			break;
		}
	}

	public final void handleAction(int action, int extra)
	{
		switch (action)
		{
		case 0: // '\0'  金币+100
			gold += 100;
			break;
		case 1: // '\001'  回复生命值
			// Heal 5, capped at maxPos. With maxPos 20, lives 17 becomes 20 and lives 10 becomes
			// 15.
			if (lives <= maxPos - 5) {
				lives += 5;
			}else{
				lives =maxPos;
			}
			changeState(1);
			break;
		case 2:
			BuildScreen.money += 50;
			game.helpScreen.refresh();
			break;

		case 3: // '\003'
			// Byte 0 of the 7-byte record is set and written back. Case 4 sets byte 1 the same
			// way.
			byte[] saveInfor=RecordHelper.readRecord("mapInfor", 7, 0, 0);
			saveInfor[0]=1;
			RecordHelper.writeRecord("mapInfor", 7, saveInfor);
			GraphicsUtil.paused = true;
			break;

		case 4: // '\004'
			byte[] saveInfor2=RecordHelper.readRecord("mapInfor", 7, 0, 0);
			saveInfor2[1]=1;
			RecordHelper.writeRecord("mapInfor", 7, saveInfor2);
			GraphicsUtil.dirty = true;
			break;
		case 5:
			// Null slots are skipped.
			if(towerSlots==null) return;
			for (int j = 0; j < towerSlots.length; j++) {
				if(towerSlots[j]!=null)
					towerSlots[j].setLevel(0);

			}
			break;

		case 6: // '\006'  每个敌人受到等同其最大生命值的伤害
			// Damage equal to maxHealth is dealt with no tower as source.
			for (int i = 0; i < enemyList.items.count; i++) {
				EnemyPlane enemyPlane = (EnemyPlane)enemyList.get(i);
				enemyPlane.onHit(enemyPlane.maxHealth, null);
			}
			break;
		}
	}
}
