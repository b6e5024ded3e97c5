/*
 * Runs one battle of a tower-defence game as a state machine. The integer state chooses what
 * render draws, which key handler update calls and what updateState advances, and changeState
 * moves between states once it has loaded the images the new state needs. Loading state 100 does
 * one step per frame: parseLevel reads the stage resource (grid, spawn and base cells, waves,
 * tower and enemy configs), then sprites and images load, and the step ends in battle state 1.
 * During battle, update2 turns elapsed time into quarter-second animFrame ticks that let towers
 * aim, finish waves and spawn enemies, while each frame updateState moves enemies, ticks towers
 * and moves shots. Towers sit in activeSprites, enemies in enemyList and shots in allyList, and
 * moveView shifts all three when the view scrolls; dialog answers come back through handle,
 * finished purchases through handleAction, and results are stored in RecordHelper records and
 * BuildScreen's static counters.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏的正式开始
public  final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {
    /**
     * The fields below serve a 240 x 320 pixel screen; many drawing coordinates in this class
     * assume that size.
     */
	// 兵种配置（来自兵文件）
    public Monster[] monsterTypes;
	// 塔配置（来自塔文件）
    public EnemyConfig[] towerTypes;
	// 出兵波次定义
    private Lane[] waves;
    /**
     * Counts updateState calls, one per frame, and only ever grows. Drawing reads it for blinking
     * (% 2 and % 6 > 3), for the three-phase range ring (% 3) and for the two cursor frames (/ 4 %
     * 2).
     */
    private int frameCounter;
    /** Loading step while in state 100. */
    private int loadStep;
    /** Loading step while in state 9. */
    private int flashLevel;
    public int gameflag;
    /**
     * Quarter seconds since startTime, computed by update2 as elapsed milliseconds / 250, so 1000
     * ms gives 4. Enemy timers such as moneyAmount, flameValue and fireValue are compared against
     * it through EnemyPlane.battle.animFrame.
     */
    public int animFrame;
    /**
     * The last animFrame that update2 handled. Per-tick work runs only when animFrame differs from
     * it, so each quarter second is processed once however many frames it spans.
     */
    private int lastTick;
    /**
     * Zero until the first update2 call stores the current time; animFrame counts from that
     * moment.
     */
    private long startTime;
    /**
     * The current screen state. changeState assigns it only after loadStageImages succeeds, and
     * releaseResources writes 100 directly.
     */
    private int state;
    /**
     * Cursor in the three-line result menus of states 11 and 12. changeState clears it on entering
     * either state, and the up and down keys stop at the ends instead of wrapping.
     */
    private int endMenuIndex;
    /**
     * The message and confirm box owned by this screen. While it shows, update hands it each key
     * first and render draws it over every state.
     */
    private DialogBox dialog;
    public Random random = new Random();
    /**
     * Paint list of capacity 2 holding activeSprites and then enemyList. One paint call in
     * paintBoard draws towers and enemies, and one translate in moveView shifts both.
     */
    private ObjectList fore;
    /**
     * Enemies of the current wave as EnemyPlane objects. The spawner in update2 appends to it;
     * moveEnemies removes dead enemies after their linger frames and enemies that reach a base.
     */
    public ObjectList enemyList;
	// 子弹链表
    public ObjectList allyList;
    /**
     * Placed towers as Tower objects. findObjectAt points selectedIndex at the tower under the
     * cursor, and getSelected is how battle keys, the range ring and placement learn whether the
     * cursor stands on a tower.
     */
    public ObjectList activeSprites;
    public GameCanvas game;
	// 地图格子数据，低 4 位为格子类型
    private short[] mapData;
    /**
     * View scroll in pixels, 0 or negative, because moveView refuses positive values. Sprite
     * positions include it, so a map-relative position is the sprite position minus this value, as
     * the backup code stores it.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Columns per map row; mapData is indexed row * mapCols + col.
     */
    public int mapCols;
    /**
     * Number of map rows. Together with mapCols it sizes mapData and bounds the cursor and the
     * scroll.
     */
    public int mapCols2;
    /**
     * Cursor cell position in map pixels, a multiple of tileSize; the screen position adds offsetX
     * and offsetY. parseLevel starts it on the cell nearest the centre of the 240 x 270 board.
     */
    public int boardOriginX;
    public int boardOriginY;
    /**
     * Up to five spawn cells, filled by parseLevel and pushed one cell outside the grid on their
     * edge. A (0, 0) pair ends the list for paintBoard. Spawning uses index 0 unless a wave's
     * entranceMode is 9, which alternates between 0 and 1.
     */
    private int[] spawnRows = new int[5];
    private int[] spawnCols = new int[5];
    /**
     * baseCols[i] and baseRows[i] form base cell i. An enemy whose column and row match any pair
     * has reached the base.
     */
    private int[] baseRows = new int[5];
    private int[] baseCols = new int[5];
    /**
     * Step 0 to 15 of the result-banner animation in drawBanner. updateState raises it once per
     * frame in state 11 and twice per frame in state 12.
     */
    private int bannerStep;
    /**
     * Opening animation of the pause menu, 0 to 5. changeState clears it on entering state 4, and
     * updateState raises it each frame until drawMenuPanel shows the full menu at 5.
     */
    private int introFrames;
    /**
     * Sheet for the lower tile layer. Its width divided by the tiles-per-row count from the stage
     * file gives tileSize.
     */
    private Image backgroundImage;
    /**
     * Sheet for the upper tile layer that drawTerrain draws over the lower one, laid out with
     * cachedFrame tiles per row.
     */
    private Image cursorImage;
    private Image iconImage;
    private Image buttonImage;
    /**
     * Two 13 x 15 arrow frames side by side: drawUnit uses the left one to mark spawn cells, and
     * drawEnemy uses the right one to mark base cells.
     */
    private Image entranceArrowImg;
    /**
     * A column of 30 x 15 soft-key labels. Label n is the strip at y = n * 15, as drawBottomBar
     * and drawDescription cut it.
     */
    private Image buttonSheet;
    /**
     * Two halves side by side. drawDescription draws the left half as the lower scroll arrow and
     * the right half as the upper one.
     */
    private Image arrowImg;
    private Image alliedPortrait;
    private Image sovietPortrait;
    private Image germanPortrait;
    private Image defaultPortrait;
    private Image femaleCommanderPortrait;
    private Image iconTowerLevel;
    private Image attackIcon;
    private Image alliedHonourIcon;
    private Image sovietHonourIcon;
    private Image imageTitle;
    private Image coinIcon;
    private Image victoryBanner;
    private Image defeatBanner;
    private Image banner;
    private Image overlayImage;
    /**
     * Digit strip for the gold numbers, with ten glyph rows stacked vertically, so one glyph is a
     * tenth of the height.
     */
    private Image frameImage;
    private String[] creditsLines;
    /**
     * Set by the first fire press in battle, by restoreSavedState and by tactic 0. Enemy movement,
     * spawning, upgrade and burn ticks, tactic updates and the shop on the left soft key all wait
     * for it.
     */
    private boolean gameRunning;
    /**
     * A countdown in ticks. The wave-advance code sets it to -1, update2 lowers it each tick, and
     * below -32 it returns to 0. It is saved and restored with the backup.
     */
    private int dialogPosition;
    private int savedDialogPosition;
    /**
     * Chapter number. It picks the '/N.stage' resource, the mission objectives, the opening
     * script, the unlocked tower types and the tutorial rules; values above 20 are treated as
     * levels without missions.
     */
    public int stageNumber = 0;
    public int waveIndex;
    /**
     * Enemies already spawned from the current wave. The wave ends once this reaches spawnCounter
     * and enemyList is empty.
     */
    private int spawnIndex;
    private int savedSpawnIndex;
    public int gold;
    private int lives;
    private int maxLives;
    /**
     * Set by the spawner on every tick that runs while active is false, and by restoreSavedState.
     * Wave 0 ends only once it is set, so a round cannot leave wave 0 before the spawner has run.
     */
    private boolean gameOver;
    private Image panelImage;
    private Image addMoneyImg;
    private NameIndex[] spriteSheets;
    /**
     * For each tower type, packed frame offsets (first << 16) + second. Entry 0 comes from the
     * first animation's frame 0 and the rest from each frame of the second animation. Here only
     * its length is read, to cycle dragIndex in state 3.
     */
    private int[][] pathTable;
    /**
     * The tower type shown in the centre of the build wheel. nextUnlockedIndex keeps it on types
     * unlocked for the stage.
     */
    private int selectedTower;
    /**
     * Position 0 to 4 of the highlighted cell in the five-cell build wheel; drawWheel fills the
     * other cells around it.
     */
    private int selectedSlot;
    /**
     * Animation frame of the selected wheel sprite. update2 sets it to animFrame modulo the frame
     * count in state 3, and wheel moves reset it to 0.
     */
    private int dragIndex;
    /**
     * Whether the placement cursor may build on its cell, taken from isTutorialDone. State 5
     * paints the cell in the first colour when true and in the second when false.
     */
    private boolean highlighted;
    /**
     * The tower that the sell/upgrade menu (state 6) and the sell dialog act on. It is set when
     * fire opens that menu on an occupied cell.
     */
    private Tower focusedTower;
    private int menuCursor;
    private Image checkImage;
    private Image arrowImage;
    private Image bannerImage;
    private Image flyImg;
    private Image infantryIcon;
    private Image tankIcon;
    private Image bossTkImg;
    private Image bossPlaneImg;
    private Image bossSoldierImg;
    /**
     * Tactic items shown in the carousel: none in stage 0, one item built in stage 1, and in later
     * stages the array from game.helpScreen.units. resetState clears it and loading step 4
     * rebuilds it.
     */
    private InventoryItem[] towerSlots;
    /**
     * Number of the conversation file played in state 2, or -1 for none. startScript ignores a
     * request for the id already set, which lets checkChapterScript call it every tick.
     */
    private int conversationId = -1;
    /**
     * Index of the conversation line shown in state 2. The same counter is the tutorial phase that
     * the build, placement and hint rules test.
     */
    public int tutorialStep;
    private int carouselIndex;
    private String conversationText;
    private String currentLine;
    private String speakerName;
    /**
     * True while drawWrappedText's result plus scrollOffset exceeds two line heights. While it is
     * true, onConfirmKey requests a scroll through GraphicsUtil.scrollStep instead of moving on.
     */
    private boolean stageStarted;
    /**
     * The mission id last opened by showMission, or -1 after resetState. Asking again for the same
     * id returns false without changing state.
     */
    private int lastSelection = -1;
    private Graphics canvasGraphics;
    /**
     * Scroll request of the mission panel: -1 moves the text up to reveal later lines, 1 moves it
     * back down, and 0 is idle. drawDescription applies it each frame.
     */
    private int hintState;
    /**
     * Vertical offset of the mission text, 0 at the top and negative when scrolled.
     */
    private int panelY;
    /**
     * X of the scrolling bottom message in paintBoard. It moves 7 pixels left per frame and goes
     * back to 240 once the text has left the screen.
     */
    private int messageX = 240;
    /**
     * Pixels moved in the current scroll. After two line heights drawDescription ends the scroll.
     */
    private int panelHeight;
    /**
     * Set by drawDescription when the mission text ends inside the 228-pixel clip. Then no down
     * arrow shows and handleMissionKey ignores down.
     */
    private boolean isVisible;
    /**
     * Set when a backup is taken. paintBoard scrolls the saved-record message once across the
     * bottom and then clears it.
     */
    private boolean backupTaken;
    /**
     * Set each time a wave advances. paintBoard scrolls the key-hint message while it is set and
     * waveIndex % 3 == 0, then clears it.
     */
    private boolean isLocked;
    /**
     * Whether each objective's check mark has been drawn in full. parseLevel sizes it together
     * with available.
     */
    private boolean[] hintShown;
    /**
     * Whether each mission objective is met. Index 0 is the main objective, set at the last wave;
     * higher indexes are the optional goals tested in update2 and read by applyRewards.
     */
    public boolean[] available;
    /**
     * The objective whose check mark is being revealed. drawSelectionBox sets it to the first
     * objective that is met but not yet shown.
     */
    private int hintTimer;
    /**
     * Reveal step 0 to 10 of the animating check mark. Leaving the mission panel with the left
     * soft key resets it.
     */
    private int spawnCounter2;
    /**
     * Tutorial hold: while true the spawner does not run and the wave cannot end. Loading sets it
     * for stages 0 and 1, checkStageTriggers sets it again, and conversation steps or tutorial
     * builds clear it.
     */
    public boolean active;
    private NameIndex infoPanel;
    private NameIndex panelBackground;
    private String[] menuItems;
    /**
     * Index of the first wave shown in the queue strip. It trails waveIndex until the slide in
     * drawQueue catches up.
     */
    private int queueIndex;
    /**
     * Victory menu labels; their order matches the cases in onOptionKey.
     */
    private static final String[] nextWarLabels = { "\u4E0B\u4E00\u6218\u5F79", "\u91CD\u65B0\u5F00\u59CB", "\u8FD4\u56DE\u83DC\u5355" };
    /**
     * Defeat menu labels; their order matches the cases in onMenuKey.
     */
    private static final String[] gameOverMenuItems = { "\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB", "\u91CD\u65B0\u5F00\u59CB", "\u8FD4\u56DE\u83DC\u5355" };//游戏结束菜单标签
    /**
     * Pause menu labels. Their order matches the cases in onMenuItem, and drawMenuPanel sizes the
     * box from their count.
     */
    private static final String[] mainMenuItems = { "\u7EE7\u7EED\u6E38\u620F", "\u4EFB\u52A1\u63D0\u793A", "\u6218\u672F\u4ECB\u7ECD", "\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB", "\u5E2E\u52A9", "\u91CD\u65B0\u5F00\u59CB", "\u9000\u51FA\u6E38\u620F" };
    public static boolean bossDefeated;
    /**
     * Screen point a tactic aims at. The targeted tactic in update stores the chosen enemy's
     * position here.
     */
    public int[] anchorPoints = { 120, 160 };
    /**
     * Enemy index chosen when the targeted tactic is used; applyTurnEffect(7) hits that enemy.
     */
    private int randomIndex;
    /**
     * When set, the next upgrade in onSellKey skips the gold check and clears the flag.
     */
    public static boolean confirmUpgrade;
    private int animTick;
    /**
     * Optional-goal flags for stages 1, 5, 6 and 7. resetState sets them true, and moveEnemies
     * clears the matching one when an enemy with facingLeft, a kind 2 enemy, a boss-wave enemy or
     * a kind 1 enemy reaches a base.
     */
    private boolean noStealthReached;
    private boolean noAircraftReached;
    private boolean noBossReached;
    private boolean noTankReached;
    /**
     * Stage 8 goal flag. Any enemy reaching a base clears it, and resetState sets it again.
     */
    private boolean hint8Pending = true;
    /**
     * Enemy count of the current wave, copied from waves[waveIndex].amount when a wave starts. The
     * wave is over once spawnIndex reaches it.
     */
    private int spawnCounter;
    /**
     * Burn ticks counted by applyTurnEffect(4) since the last clearTurnEffect(4).
     */
    private int attackCounter = 0;
    /**
     * Tower configs of the last backup. backupTypes holds each tower's level and backupPositions
     * its map-relative x and y, in the same order.
     */
    private EnemyConfig[] backupActors;
    private int[] backupTypes;
    private int[][] backupPositions;
    private int savedQueueIndex;
    /**
     * Screen x and y of the first queue icon. The x value slides from 106 to 88 when a new wave
     * starts.
     */
    private int[] defaultCoords = { 106, 7 };
    /**
     * Current radius of the animated range ring. Battle cursor moves reset it to 0 so the ring
     * grows again.
     */
    private int comboCount = 0;
    /**
     * Requests a load from the save point. Loading step 0 then resets the round and step 5
     * restores the backup.
     */
    private boolean autoSaveQueued;
    /**
     * Set when the stage 0 step-8 tower (type 0) is placed. Afterwards fire on an empty cell only
     * shows a message, so the next action there must be an upgrade; only resetState clears it.
     */
    public boolean artilleryBuilt = false;
    /**
     * Set when the stage 0 step-12 tower (type 2) is placed. Like artilleryBuilt it turns fire on
     * an empty cell into a message, and only resetState clears it.
     */
    public boolean exitRequested = false;
    /**
     * Highlighted shop line in state 15. Up and down wrap around GameStrings.shopItems.
     */
    private int shopPage;
    /**
     * This is one font line above the bottom edge. It is read from GraphicsUtil.fontHeight when the
     * object is built, so the font must already be set up by then.
     */
	private int bottomY = 320 - GraphicsUtil.fontHeight;
    /**
     * Values copied by the backup every fourth wave and written back by restoreSavedState.
     */
    private int savedTutorialStep;
    private int savedGold;
    private int savedWaveIndex;
    private int savedStageNumber;
    private int savedLives;
	// 地图每行的格子数
    private static int sharedCounterA;
    /**
     * Tiles per row in cursorImage, used the same way for the upper layer.
     */
    private static int cachedFrame;
    /**
     * Pixel size of one square map cell: backgroundImage width / tiles per row, so a 240-pixel
     * sheet with 8 tiles gives 30. All cursor, scroll and sprite arithmetic uses it.
     */
    public static int tileSize;
    /**
     * Purchase descriptions. Each beginSend call passes one of them together with its index as the
     * last argument.
     */
    public static final String shopItemDescriptions[] = {
            "\u53D1\u9001\u77ED\u4FE1\u7ACB\u5373\u83B7\u5F97100\u91D1\u5E01\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u53D1\u9001\u77ED\u4FE1\u77AC\u95F4\u83B7\u5F975\u683C\u751F\u547D\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u53D1\u9001\u77ED\u4FE1\u7ACB\u5373\u83B7\u5F9750\u8363\u8A89\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u8D2D\u4E70\u671B\u8FDC\u955C\uFF0C\u83B7\u5F97\u4FA6\u5BDF\u540E\u4E24\u62E8\u654C\u4EBA\u7684\u80FD\u529B\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)\u5206\u4E24\u6B21\u53D1\u9001",
            "\u5F00\u542F\u81EA\u52A8\u5B58\u50A8\u529F\u80FD\uFF0C\u53EF\u4EE5\u4ECE\u8BB0\u5F55\u70B9\u5F00\u59CB\u6E38\u620F\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u5237\u65B0\u6240\u6709\u6218\u672F\u51B7\u5374\u65F6\u95F4\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u77AC\u95F4\u6D88\u706D\u5C4F\u5E55\u4E0A\u6240\u6709\u654C\u4EBA\uFF0C1\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u5F00\u542F\u82CF\u8054\u6218\u573A\uFF0C3\u5173\u51711\u5143\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)",
            "\u5F00\u542F\u51B3\u6218\u6218\u573A\uFF0C3\u5173\u51711\u5143\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39)"
    };

    /**
     * Builds the object lists and then enters loading state 100. resetState must come after the
     * lists exist because it clears them, and the first changeState leaves state 0, so no leave
     * cleanup runs.
     */
    public BattleScreen(GameCanvas game) {
        this.game = game;
        this.dialog = new DialogBox();
        final Level rect = new Level(0, 0, 0, 0);
        // fore holds only activeSprites and enemyList. Shots in allyList are drawn separately,
        // after the range ring.
        this.fore = new ObjectList(2);
        rect.set(0, 0, 240, 320);
        this.activeSprites = new ObjectList();
        this.fore.add(this.activeSprites);
        this.enemyList = new ObjectList();
        this.fore.add(this.enemyList);
        this.allyList = new ObjectList();
        this.resetState();
        this.changeState(100);
    }

    /**
     * Draws the current state. Most states paint the board first and overlay their own panel; a
     * showing dialog is drawn last, on top of everything.
     */
    public final void render(Graphics graphics) {
        this.canvasGraphics = graphics;
        this.canvasGraphics.setFont(GraphicsUtil.font);
        switch (this.state) {
            case 1: {
                this.paintBoard(this.canvasGraphics);
                break;
            }
            case 2: {
                this.paintBoard(this.canvasGraphics);
                final Graphics g = this.canvasGraphics;
                final int conversation2 = this.conversationId;
                final int processindex = this.tutorialStep;
                final BattleScreen screen = this;
                if (screen.conversationText == null) {
                    // Loaded once per conversation, because startScript clears conversationText
                    // when a new id starts. An unreadable file gives an empty string, which ends
                    // the conversation at once.
                    screen.conversationText = screen.readTextResource("/conversation/conversation" + conversation2 + ".txt");
                }
                if (screen.currentLine == null) {
                    // find the line of the current step; each line ends with "\r\n"
                    int lineStart = 0;
                    int index = 0;
                    int lineEnd = 0;
                    // Walks the text line by line. For tutorialStep 1 and text 'A:x\r\nB:y\r\n',
                    // the first pass finds '\r' at 3 and moves lineStart to 5, and the second
                    // finds it at 8 and stops, giving 'B:y'.
                    while (lineStart < screen.conversationText.length()){
                        lineEnd = screen.conversationText.indexOf("\r", lineStart);
                        if (index >= processindex) {
                            break;
                        }
                        lineStart = lineEnd + 2;
                        ++index;
                    }
                    // A step past the last line leaves lineStart at or beyond the last '\r', which
                    // ends the conversation. Wave 0 then opens the mission panel, a won stage goes
                    // to the victory banner, and otherwise the battle resumes.
                    if (lineStart >= lineEnd) {
                        if (screen.waveIndex == 0) {
                            screen.showMission(screen.waveIndex);
                            break;
                        }
                        if (screen.available[0]) {
                            screen.changeState(12);
                            break;
                        }
                        screen.changeState(1);
                        break;
                    }
                    else {
                        // a line is "speaker:text"
                        screen.currentLine = screen.conversationText.substring(lineStart, lineEnd);
                        // The text before the first ':' is the speaker, which picks the portrait;
                        // the text after it is the spoken line.
                        screen.speakerName = screen.currentLine.substring(0, screen.currentLine.indexOf(":"));
                        screen.currentLine = screen.currentLine.substring(screen.currentLine.indexOf(":") + 1);
                    }
                }
                g.setColor(5526612);
                g.fillRect(0, 240, 240, 50);
                g.setColor(30, 28, 33);
                g.drawRect(0, 240, 240, 50);
                g.setColor(102, 98, 98);
                g.drawRect(1, 241, 238, 48);
                // Two line heights above y 290, minus 3, inside the 50-pixel box at y 240. With
                // fontHeight 14 this is 259.
                final int textY = 290 - (GraphicsUtil.fontHeight << 1) - 3;
                int startTextX = 40;
                // For the speaker suffix that also selects germanPortrait, which is drawn on the
                // right at x 200, the text starts at x 4 instead of 40.
                if (screen.speakerName.endsWith("\u5fb7\u519b\u6307\u6325\u5b98")) {
                    startTextX = 4;
                }
                final String speakerName = screen.speakerName;
                final int portraitDrawY = 232;
                final int portraitOffsetX = 4;
                final Graphics graphics2 = g;
                final BattleScreen battleScreen2 = screen;
                int portraitX = portraitOffsetX;
                // defaultPortrait is also the fallback when no suffix matches.
                Image portrait = battleScreen2.defaultPortrait;
                if (speakerName.endsWith("\u82cf\u519b\u6307\u6325\u5b98")) {
                    portrait = battleScreen2.sovietPortrait;
                }
                else if (speakerName.endsWith("\u5fb7\u519b\u6307\u6325\u5b98")) {
                    portrait = battleScreen2.germanPortrait;
                    portraitX = 200;
                }
                else if (speakerName.endsWith("\u76df\u519b\u6307\u6325\u5b98")) {
                    portrait = battleScreen2.alliedPortrait;
                }
                else if (speakerName.endsWith("\u6ce2\u519b\u6307\u6325\u5b98")) {
                    portrait = battleScreen2.defaultPortrait;
                }
                else if (speakerName.endsWith("\u76df\u519b\u5973\u6307\u6325\u5b98")) {
                    portrait = battleScreen2.femaleCommanderPortrait;
                }
                if (portrait != null) {
                    graphics2.drawImage(portrait, portraitX, portraitDrawY, 20);
                }
                g.setColor(16777215);
                // The wrapped-text result plus the current scroll is compared with (fontHeight +
                // 1) << 1, because '+' binds before '<<'. With fontHeight 14 the threshold is 30.
                screen.stageStarted = GraphicsUtil.drawWrappedText(g, startTextX, textY, 196, GraphicsUtil.fontHeight << 1, screen.currentLine) + GraphicsUtil.scrollOffset > GraphicsUtil.fontHeight + 1 << 1;
                // Stage 0 steps 2 to 5 point at parts of the status bar and show the bottom bar
                // with label 11 on the right. The left soft key there skips to step 6 in
                // onConfirmKey.
                if (screen.stageNumber == 0 && this.tutorialStep < 6 && this.tutorialStep > 1) {
                    this.drawBottomBar(g, 30, 30, 11);
                }
                // Step 6 blinks a frame around the bottom bar, switching colour every frame.
                if (screen.stageNumber == 0 && this.tutorialStep == 6) {
                    if (screen.frameCounter % 2 == 0) {
                        g.setColor(5548660);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    final int[] frame = { 0, 295, 240, 25 };
                    g.drawRect(frame[0], frame[1], frame[2], frame[3]);
                }
                break;
            }
            // Purchase panel for the type in the build wheel. Every stat is column 0, the unbuilt
            // level: the ATTR_SPEED row holds the price that handleBuildKey charges, rows 0,
            // ATTR_LEVEL and ATTR_TYPE hold the other values, and rows is the splash value used by
            // updateBullets.
            case 3: {
                this.paintBoard(this.canvasGraphics);
                this.panelBackground.draw(this.canvasGraphics, 0, 0, 5, 31);
                this.canvasGraphics.setColor(24, 50, 36);
                this.canvasGraphics.fillRect(8, 59, 223, 45);
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.drawRect(8, 59, 223, 45);
                this.drawWheel(this.canvasGraphics, 59);
                this.canvasGraphics.setColor(16777215);
                this.canvasGraphics.setFont(GraphicsUtil.font);
                this.canvasGraphics.drawString(this.towerTypes[this.selectedTower].name, 120, 37, 17);
                this.canvasGraphics.drawImage(this.coinIcon, 95, 108, 20);
                this.canvasGraphics.setFont(GraphicsUtil.font);
                this.canvasGraphics.drawString("" + this.towerTypes[this.selectedTower].table[EnemyConfig.ATTR_SPEED][0], 95 + this.coinIcon.getWidth(), 108, 20);
                this.canvasGraphics.drawString("\u5a01\u529b: " + this.towerTypes[this.selectedTower].table[0][0], 33, 135, 20);
                this.canvasGraphics.drawString("\u5c04\u901f\uFF1A" + this.towerTypes[this.selectedTower].table[EnemyConfig.ATTR_LEVEL][0], 131, 135, 20);
                this.canvasGraphics.drawString("\u8303\u56F4\uFF1A" + this.towerTypes[this.selectedTower].table[EnemyConfig.ATTR_TYPE][0], 33, 158, 20);
                this.canvasGraphics.drawString("\u6E85\u5C04\uFF1A" + this.towerTypes[this.selectedTower].rows, 131, 158, 20);
                GraphicsUtil.drawCenteredText(this.canvasGraphics, 26, 187, 187, 75, this.towerTypes[this.selectedTower].description);
                this.drawBottomBar(this.canvasGraphics, 30, 3, 2);
                break;
            }
            case 4: {
                this.paintBoard(this.canvasGraphics);
                this.drawMenuPanel(graphics);
                break;
            }
            // Placement preview. It uses the same vertical shift as paintBoard so the marked cell
            // lines up with the board, draws the tower sprite and its range ring, and then undoes
            // the shift for the HUD.
            case 5: {
                this.paintBoard(this.canvasGraphics);
                final Graphics canvasGraphics = this.canvasGraphics;
                final BattleScreen battleScreen = this;
                final int tileOffsetX = battleScreen.boardOriginX + battleScreen.offsetX;
                final int tileOffsetY = battleScreen.boardOriginY + battleScreen.offsetY;
                int barYOffset = 25;
                final int spareHeight;
                // The map band is 270 pixels high, below a 25-pixel bar, and a shorter map is
                // pushed down by the spare height. With 8 rows of 30 pixels and offsetY 0 the
                // spare is 30 and the shift is 55.
                if ((spareHeight = 270 - (battleScreen.offsetY + battleScreen.mapCols2 * BattleScreen.tileSize)) > 0) {
                    barYOffset = spareHeight + 25;
                }
                canvasGraphics.translate(0, barYOffset);
                if (battleScreen.highlighted) {
                    canvasGraphics.setColor(5548660);
                }
                else {
                    canvasGraphics.setColor(16746632);
                }
                canvasGraphics.fillRect(tileOffsetX, tileOffsetY, BattleScreen.tileSize, BattleScreen.tileSize);
                battleScreen.spriteSheets[battleScreen.selectedTower].draw(canvasGraphics, 0, 0, tileOffsetX + BattleScreen.tileSize / 2, tileOffsetY + BattleScreen.tileSize / 2);
                battleScreen.drawTargetRing(canvasGraphics);
                canvasGraphics.translate(0, -barYOffset);
                this.drawBottomBar(this.canvasGraphics, 30, 3, 2);
                this.drawStatusBar(this.canvasGraphics);
                this.drawQueue(this.canvasGraphics);
                break;
            }
            case 6: {
                this.paintBoard(this.canvasGraphics);
                this.drawUnitInfo(this.canvasGraphics);
                break;
            }
            case 7: {
                this.paintBoard(this.canvasGraphics);
                break;
            }
            case 16: {
                break;
            }
            // Transition before the purchase panel: a black line grows by 20 pixels per flashLevel
            // step, centred on x 120.
            case 9: {
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.fillRect(120 - this.flashLevel * 10, 160, this.flashLevel * 20, 1);
                break;
            }
            case 10: {
                this.paintBoard(graphics);
                this.drawDescription(this.canvasGraphics);
                break;
            }
            case 11: {
                this.paintBoard(graphics);
                this.drawBanner(this.canvasGraphics, 0);
                break;
            }
            case 12: {
                this.paintBoard(graphics);
                this.drawBanner(this.canvasGraphics, 1);
                break;
            }
            case 13: {
                this.drawTactics(this.canvasGraphics);
                break;
            }
            case 14: {
                this.drawStory(this.canvasGraphics);
                break;
            }
            case 15: {
                this.paintBoard(graphics);
                this.drawBuyIt(this.canvasGraphics);
                break;
            }
            case 100: {
                final Graphics canvasGraphics2 = this.canvasGraphics;
                // margin / 5 is truncated before the multiply. For margin 203 and loadStep 3
                // this gives 120. At loadStep 5 it reaches 200, not 203.
                LoadingScreen.getInstance().setProgress(LoadingScreen.margin / 5 * this.loadStep);
                LoadingScreen.getInstance().draw(canvasGraphics2);
                break;
            }
            default: {
                GraphicsUtil.log((Object) "draw nothing");
                this.canvasGraphics.setColor(6724095);
                this.canvasGraphics.fillRect(0, 0, 240, 320);
                break;
            }
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.draw(this.canvasGraphics);
        }
    }

    /**
     * Applies tactic effect n. Effect 0 is a direct hit, 1 holds enemies in place, 2 and 6 add
     * lives, 3 clears flipped, 4 is a burn, 5 a slow and 7 a strike on one enemy. Enemies that
     * update2 marked as armoured, on waves of three or fewer, take smaller fractions.
     */
    public final void applyTurnEffect(final int n) {
        final int state = n;
        switch (state) {
            case 0: {
                for (int j = 0; j < this.enemyList.items.count; ++j) {
                    final EnemyPlane enemyPlane = (EnemyPlane)this.enemyList.get(j);
                    if (enemyPlane.flipped) {
                        break;
                    }
                    if (!enemyPlane.strongArmor) {
                        // An unarmoured enemy loses a third of maxHealth and an armoured one a
                        // sixth, so 300 gives 100 or 50.
                        enemyPlane.onHit(enemyPlane.maxHealth / 3, null);
                    }
                    else {
                        enemyPlane.onHit(enemyPlane.maxHealth / 6, null);
                    }
                }
                // In the pause menu the effect is applied without leaving the menu; in other
                // states the battle resumes and gameRunning is set.
                if (this.state == 4) {
                    return;
                }
                this.changeState(1);
                this.gameRunning = true;
                break;
            }
            case 1: {
                for (int i = 0; i < this.enemyList.items.count; ++i) {
                    final EnemyPlane enemyPlane2 = (EnemyPlane)this.enemyList.get(i);
                    if (enemyPlane2.flipped) {
                        return;
                    }
                    // moveEnemies keeps an enemy still while moneyAmount exceeds animFrame. 100000
                    // quarter seconds is far longer than a round, so the hold lasts until
                    // clearTurnEffect(1).
                    enemyPlane2.moneyAmount = 100000;
                    enemyPlane2.moneyShown = true;
                }
                return;
            }
            case 2: {
                // Adds one life, never above maxLives.
                if (this.lives < this.maxLives) {
                    ++this.lives;
                    break;
                }
                break;
            }
            case 3: {
                for (int k = 0; k < this.enemyList.items.count; ++k) {
                    final EnemyPlane enemyPlane3 = (EnemyPlane)this.enemyList.get(k);
                    if (enemyPlane3.flipped) {
                        enemyPlane3.flipped = false;
                    }
                }
                return;
            }
            case 4: {
                ++this.attackCounter;
                for (int l = 0; l < this.enemyList.items.count; ++l) {
                    final EnemyPlane enemyPlane4 = (EnemyPlane)this.enemyList.get(l);
                    if (enemyPlane4.flipped) {
                        return;
                    }
                    // the burn stops once it has taken 40% of the maximum health
                    if (!enemyPlane4.strongArmor) {
                        // For maxHealth 100 each call deals 5 while attackCounter * 5 stays below
                        // 40. Calls 1 to 7 hit, and the eighth turns the fire off. Armoured
                        // enemies take maxHealth / 60 per call instead.
                        if (this.attackCounter * enemyPlane4.maxHealth / 20 >= enemyPlane4.maxHealth * 40 / 100) {
                            enemyPlane4.fireShown = false;
                            return;
                        }
                        enemyPlane4.fireShown = true;
                        // While fireShown is set, updateObjects also deals maxHealth / 20 once per
                        // second, and moveEnemies clears the flag when animFrame reaches
                        // fireValue.
                        enemyPlane4.fireValue = 100000;
                        enemyPlane4.onHit(enemyPlane4.maxHealth / 20, null);
                    }
                    else {
                        if (this.attackCounter * enemyPlane4.maxHealth / 60 >= enemyPlane4.maxHealth * 40 / 100) {
                            enemyPlane4.fireShown = false;
                            return;
                        }
                        enemyPlane4.fireShown = true;
                        enemyPlane4.fireValue = 100000;
                        enemyPlane4.onHit(enemyPlane4.maxHealth / 60, null);
                    }
                }
                return;
            }
            case 5: {
                GraphicsUtil.log((Object) "\u654C\u4EBA\u89C1\u7D20");
                for (int n2 = 0; n2 < this.enemyList.items.count; ++n2) {
                    final EnemyPlane enemyPlane5 = (EnemyPlane)this.enemyList.get(n2);
                    if (enemyPlane5.flipped) {
                        return;
                    }
                    // flameShown with hitRate 50 makes moveEnemies double each step time, so
                    // timeLimit 30 becomes 30 * 100 / 50 = 60.
                    enemyPlane5.flameShown = true;
                    enemyPlane5.flameValue = 100000;
                    enemyPlane5.hitRate = 50;
                }
                return;
            }
            case 6: {
                // Adds four lives, capped at maxLives. With lives 7 and maxLives 10, the result is 10.
                if (this.lives <= this.maxLives - 4) {
                    this.lives += 4;
                    return;
                }
                this.lives = this.maxLives;
                return;
            }
            case 7: {
                // randomIndex comes from the tactic key in update. An unarmoured target takes its
                // full maxHealth, and an armoured one maxHealth * 25 / 200, an eighth, so 400
                // gives 50.
                final EnemyPlane enemyPlane9 = (EnemyPlane)this.enemyList.get(this.randomIndex);
                if (!enemyPlane9.strongArmor) {
                    if (enemyPlane9 != null) {
                        enemyPlane9.onHit(enemyPlane9.maxHealth, null);
                        return;
                    }
                }
                else if (enemyPlane9 != null) {
                    enemyPlane9.onHit(enemyPlane9.maxHealth * 25 / 200, null);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Undoes applyTurnEffect(n) on every enemy, stealthy ones included (a flare lets the effects
     * reach them).
     */
    public final void clearTurnEffect(final int n) {
        final int state = n;
        switch (state) {
            // Releases the hold of effect 1. moneyAmount stays as it was, but moveEnemies tests it
            // only while moneyShown is set.
            case 1: {
                for (int i = 0; i < this.enemyList.items.count; ++i) {
                    final EnemyPlane enemyPlane = (EnemyPlane)this.enemyList.get(i);
                    enemyPlane.moneyShown = false;
                }
                return;
            }
            case 3: {
                for (int j = 0; j < this.enemyList.items.count; ++j) {
                    final EnemyPlane enemyPlane2 = (EnemyPlane)this.enemyList.get(j);
                    // Enemies with facingLeft get flipped set again; applyTurnEffect's loops test
                    // that flag.
                    if (enemyPlane2.facingLeft) {
                        enemyPlane2.flipped = true;
                    }
                }
                return;
            }
            case 4: {
                // Restarting the counter lets a later effect 4 burn for its full count again.
                this.attackCounter = 0;
                for (int k = 0; k < this.enemyList.items.count; ++k) {
                    final EnemyPlane enemyPlane3 = (EnemyPlane)this.enemyList.get(k);
                    enemyPlane3.fireShown = false;
                }
                return;
            }
            case 5: {
                for (int l = 0; l < this.enemyList.items.count; ++l) {
                    final EnemyPlane enemyPlane4 = (EnemyPlane)this.enemyList.get(l);
                    enemyPlane4.flameShown = false;
                    enemyPlane4.flameValue = 0;
                    enemyPlane4.hitRate = 0;
                    // initialTime goes back to the unslowed timeLimit at once, without waiting for
                    // moveEnemies.
                    enemyPlane4.initialTime = enemyPlane4.timeLimit;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws the check box of objective index at x 196, a full check mark for objectives already
     * shown, and advances the reveal of the one objective in progress.
     */
    private void drawSelectionBox(final Graphics g, final int x, final int y, final int index, final int w, final int h) {
        g.setColor(6505482);
        g.drawRect(196, y, 13, 13);
        g.drawRect(197, y + 1, 11, 11);
        g.setColor(15642407);
        g.drawRect(196, y, 12, 12);
        if (this.available[index] && this.hintShown[index]) {
            g.drawImage(this.checkImage, 196, y, 20);
        }
        // Picks the first objective that is met but not yet shown. Each call repeats the search,
        // so reveals run in index order.
        for (int i = 0; i < this.available.length; ++i) {
            if (!this.hintShown[i] && this.available[i]) {
                this.hintTimer = i;
                break;
            }
        }
        // the check mark is revealed in 10 steps
        if (index == this.hintTimer && this.available[index] && !this.hintShown[index]) {
            // Width of one tenth of the check mark. Step s shows s tenths, so a 40-pixel mark
            // shows 12 pixels at step 3.
            final int w2 = this.checkImage.getWidth() / 10;
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipWidth = g.getClipWidth();
            final int clipHeight = g.getClipHeight();
            // The partial mark is drawn only while the box lies inside the scrolling panel, but
            // the reveal keeps counting while the box is off screen.
            if (y > 30 && y < 302) {
                GraphicsUtil.drawAnchoredImage(g, 196, y, this.checkImage, 0, 0, w2 * this.spawnCounter2, this.checkImage.getHeight(), 20);
            }
            // Restores the caller's clip, so the panel clip set by drawDescription still holds for
            // the text after this box.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Steps 0 to 9 draw partial widths. At 10 the objective is marked shown, the next call
            // draws the full mark, and the counter restarts for the next objective.
            if (this.spawnCounter2 < 10) {
                ++this.spawnCounter2;
            }
            else {
                this.hintShown[index] = true;
                ++this.hintTimer;
                this.spawnCounter2 = 0;
            }
        }
    }

    /**
     * Draws the pause menu, sized to its widest label and centred. introFrames 1 to 4 grow a black
     * box, and the labels appear at 5.
     */
    private void drawMenuPanel(final Graphics g) {
        // Half the spare width. With a 100-pixel label the box starts at (240 - 100 - 2) >> 1 =
        // 69.
        final int w = 240 - GraphicsUtil.font.stringWidth("\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB") - 2 >> 1;
        final int y = 50;
        final int w2 = GraphicsUtil.font.stringWidth("\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB") + 2;
        // 25 pixels per item, 175 for the seven items; the labels are spaced 24 apart inside the
        // box.
        final int n = BattleScreen.mainMenuItems.length * 25;
        switch (this.introFrames) {
            case 1: {
                g.setColor(0);
                g.fillRect(w, y, w2, 1);
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                g.setColor(0);
                // Grows by thirds: introFrames 2 gives a height of 58, 3 gives 116 and 4 the full
                // 175.
                g.fillRect(w, y, w2, n * (this.introFrames - 1) / 3);
                break;
            }
            case 5: {
                g.setColor(54, 54, 54);
                g.fillRect(w, y, w2, n);
                g.setColor(0);
                g.drawRect(w, y, w2, n);
                for (int i = 0; i < BattleScreen.mainMenuItems.length; ++i) {
                    // The cursor line is white and the other lines amber.
                    if (this.menuCursor == i) {
                        g.setColor(16777215);
                    }
                    else {
                        g.setColor(255, 196, 0);
                    }
                    g.drawString(BattleScreen.mainMenuItems[i], 120, y + 5 + i * 24, 17);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

	// ===== drawing: tower carousel (bottom) =====
	private void drawCarousel(Graphics g) {
		if (towerSlots == null || towerSlots.length == 0) {
			return;
		}

		// Stage 1 shows the carousel only after tutorialStep reaches 7; other stages show it only
		// while gameRunning is set.
		if (stageNumber == 1 && tutorialStep < 7) {
			return;
		}

		if ((!gameRunning) && (stageNumber != 1)) {
			return;
		}

		int n;
		int[] banL = { 45, 298 };
		int[] rectL = { 0, 0, 18, 17 };
		int[] banR = { 175, 298 };
		int[] rectR = { 19, 0, 18, 17 };

		// Left and right arrow pieces cut from bannerImage flank the five tactic slots.
		GraphicsUtil.drawAnchoredImage(g, banL[0], banL[1], bannerImage, rectL[0],
				rectL[1], rectL[2], rectL[3], 20);
		GraphicsUtil.drawAnchoredImage(g, banR[0], banR[1], bannerImage, rectR[0],
				rectR[1], rectR[2], rectR[3], 20);

		// The centre slot is at x 110 with two neighbours on each side, 21 pixels apart. Indexes
		// wrap, so with three tactics and carouselIndex 0 the row shows slots 1, 2, 0, 1, 2 from
		// left to right.
		towerSlots[carouselIndex].draw(g, 110, banL[1]);

		if (carouselIndex - 1 < 0) {
			towerSlots[towerSlots.length - 1].draw(g, 89, banL[1]);
		} else {
			towerSlots[carouselIndex - 1].draw(g, 89, banL[1]);
		}

		if (carouselIndex - 1 < 0) {
			// With a single tactic both fallbacks land on slot 0, so all five positions show it.
			if (towerSlots.length - 2 >= 0) {
				towerSlots[towerSlots.length - 2].draw(g, 68, banL[1]);
			} else {
				towerSlots[towerSlots.length - 1].draw(g, 68, banL[1]);
			}
		} else if (carouselIndex - 2 < 0) {
			towerSlots[towerSlots.length - 1].draw(g, 68, banL[1]);
		} else {
			towerSlots[carouselIndex - 2].draw(g, 68, banL[1]);
		}

		// carouselIndex + 2 > length means the centre is the last slot, so the right neighbour
		// wraps to slot 0.
		if (carouselIndex + 2 > towerSlots.length) {
			towerSlots[0].draw(g, 131, banL[1]);
		} else {
			towerSlots[carouselIndex + 1].draw(g, 131, banL[1]);
		}

		if (carouselIndex + 2 > towerSlots.length) {
			if (towerSlots.length - 2 >= 0) {
				towerSlots[1].draw(g, 152, banL[1]);
			} else {
				towerSlots[0].draw(g, 152, banL[1]);
			}
		} else if (carouselIndex + 3 > towerSlots.length) {
			towerSlots[0].draw(g, 152, banL[1]);
		} else {
			towerSlots[carouselIndex + 2].draw(g, 152, banL[1]);
		}

		int inv = towerSlots[carouselIndex].getStatus();
		// A ready tactic (status 0) highlights the centre slot in green; otherwise it is grey.
		if (inv == 0) {
			n = 0x00FF00;
			GraphicsUtil.drawBars(110, 299, 20, 20, g, 0xFFFFFF, 0x54AA74, n);
		} else {
			n = 0x808080;
			GraphicsUtil.drawBars(110, 299, 20, 20, g, 0xFFFFFF, 0xA9A9A9, n);
		}
	}

	// ===== drawing: mission description panel =====
	private void drawDescription(Graphics g) {
		int i, ii, iii, w, h;

		// Panel frame shared with drawTactics: a dark border, two bevel lines at top and bottom,
		// and a grey body.
		g.setColor(0x381E2A);
		g.fillRect(10, 30, 220, 260);
		g.setColor(24, 23, 23);
		g.fillRect(12, 32, 216, 2);
		g.setColor(102, 96, 97);
		g.fillRect(12, 34, 216, 2);
		g.setColor(54, 54, 54);
		g.fillRect(12, 38, 216, 244);
		g.setColor(24, 23, 23);
		g.fillRect(12, 286, 216, 2);
		g.setColor(102, 96, 97);
		g.fillRect(12, 284, 216, 2);

		// paragraphs are joined with "$$" and wrapped at 180 pixels below
		String text = "";
		// Every objective, the last one included, ends with '$$'.
		for (i = 0; i < GameStrings.missionObjectives[stageNumber].length; i++) {
			text = (new StringBuffer()).append(text).append(
					GameStrings.missionObjectives[stageNumber][i]).append("$$")
					.toString();
		}

		g.setClip(30, 50, 194, 228);
		int iFontHeight = GraphicsUtil.fontHeight + 1;
		// One scroll request moves the text one line height per frame for two frames, so each key
		// press scrolls two lines.
		if (hintState != 0) {
			panelY += iFontHeight * hintState;
			panelHeight += iFontHeight;
			if (panelHeight >= iFontHeight * 2) {
				panelHeight = 0;
				hintState = 0;
			}
		}


		g.setFont(GraphicsUtil.font);
		w = 0;
		i = 1;
		// iPosHorizontal counts drawn lines, j is where the current line starts, and iii is the
		// next objective number that gets a check box.
		int iPosHorizontal = 0;
		int j = 0;
		iii = 0;
		boolean flag1 = true;
		// Each pass extends the line by one character. A '$' forces a break; otherwise the line
		// breaks once its width would pass 180, stepping back one character so the drawn line
		// fits.
		do {
			if (i >= text.length())
				break;
			if (flag1) {
				drawSelectionBox(g, 196, 50 + iPosHorizontal * iFontHeight
						+ panelY + 3, iii++, 30, 272);
				flag1 = false;
			}
			boolean flag2;
			// The '$' itself is left out of the drawn text, since the line is drawn only up to i -
			// 1.
			if (flag2 = text.substring(i - 1, i).equals("$")) {
				w = 180;
			} else {
				w = GraphicsUtil.font.stringWidth(text.substring(j, i));
			}
			if (w > 180) {
				i--;
			}
			g.setFont(GraphicsUtil.font);
			if (w >= 180) {
				g.setColor(0xffffff);
				g.drawString(text.substring(j, flag2 ? i - 1 : i), 30, 50
						+ iPosHorizontal * iFontHeight + panelY, 20);
				// The second '$' of a '$$' pair produces an empty line, and the line after it gets
				// the next objective's check box, so each objective starts after a blank line. The
				// first objective gets its box because flag1 starts true.
				if (i - j == 1 && text.substring(j - 1, i).equals("$$")) {
					flag1 = true;
				}
				j = i;
				iPosHorizontal++;
			}
			i++;
		} while (true);
		// Draws the remainder when the text ends before a break.
		if (w < 180) {
			g.setColor(0xffffff);
			g.drawString(text.substring(j, i), 30, 50 + iPosHorizontal
					* iFontHeight + panelY, 20);
			iPosHorizontal++;
		}
		g.setClip(0, 0, 240, 320);
		// isVisible becomes true once the bottom of the text fits inside the 228-pixel clip.
		isVisible = iPosHorizontal * iFontHeight + panelY <= 228;
		h = arrowImg.getWidth() / 2;
		ii = arrowImg.getHeight();
		// A down arrow shows when more text lies below and an up arrow when the text is scrolled;
		// both bob by one pixel with animFrame.
		if (!isVisible) {
			GraphicsUtil.drawImageRegion(g, arrowImg, 0, 0, h, ii, 6, 120, 278
					+ (animFrame % 2));
		}
		if (panelY < 0) {
			GraphicsUtil.drawImageRegion(g, arrowImg, h, 0, h, ii, 6, 120, 45
					+ (animFrame % 2));
		}
		GraphicsUtil.drawAnchoredImage(g, 230, 286, buttonSheet, 0, 30, 30, 15, 40);
		drawBottomBar(g, 30, 30, 30);
	}

	// ===== drawing: status bar (lives, gold, build cost) =====
	private void drawStatusBar(Graphics g) {
		int[] banner = { 161, 0 };
		int[] rect = { 128, 0, 79, 26 };
		GraphicsUtil.drawAnchoredImage(g, banner[0], banner[1], bannerImage,
				rect[0], rect[1], rect[2], rect[3], 20);

		int[] hpRect = { 166, 13, 72, 7 };
		int[] hpBar = { 168, 2 };
		int[] digSize = { 5, 9 };
		g.setColor(0xffffff);
		g.setFont(GraphicsUtil.font);
		GraphicsUtil.drawDigits(g, iconImage, (new StringBuffer()).append("")
				.append(lives).toString(), hpBar[0], hpBar[1] + 2, digSize[0],
				digSize[1]);

		g.setClip(0, 0, 240, 12);
		// Leaves room for three digits of lives before the slash; maxLives starts two cells further
		// on.
		g.drawString("/", hpBar[0] + 3 * digSize[0], hpBar[1], 20);
		g.setClip(0, 0, 240, 320);

		GraphicsUtil.drawDigits(g, iconImage, (new StringBuffer()).append("")
				.append(maxLives).toString(), hpBar[0] + 5 * digSize[0],
				hpBar[1] + 2, digSize[0], digSize[1]);

		// HP color mapping: thresholds against the 300 "full bar" scale
		if (lives * 300 >= (maxLives * 300 << 1) / 3) {
			g.setColor(130, 232, 18);
		} else if (lives * 300 < (maxLives * 300 << 1) / 3
				&& lives * 300 > (maxLives * 300) / 3) {
			g.setColor(228, 201, 0);
		} else if (lives * 300 <= (maxLives * 300) / 3) {
			g.setColor(251, 0, 0);
		}

		// A full bar is 72 pixels. Otherwise the width is 72 * lives / maxLives, 36 at 10 of 20,
		// and nothing is filled at 0.
		if (lives == maxLives) {
			g.fillRoundRect(hpRect[0], hpRect[1], hpRect[2], hpRect[3], 3, 3);
		} else if (lives != 0) {
			g.fillRoundRect(hpRect[0], hpRect[1], (hpRect[2] * lives) / maxLives,
					hpRect[3], 3, 3);
		}
		g.setColor(0x000000);
		g.drawRoundRect(hpRect[0], hpRect[1], hpRect[2], hpRect[3], 3, 3);

		// Gold digits come from frameImage, one glyph per tenth of its height.
		int fontWidth = frameImage.getWidth();
		int fontHeight = frameImage.getHeight() / 10;

		int[] gold = { 42, 3 };
		int[] buildCost = { 5, 3 };
		int[] currencyBanner = { 37, 0, 97, 25 };
		GraphicsUtil.drawAnchoredImage(g, 0, 0, bannerImage, currencyBanner[0],
				currencyBanner[1], currencyBanner[2], currencyBanner[3], 20);
		g.drawImage(coinIcon, gold[0], gold[1], 20);

		GraphicsUtil.drawDigits(g, frameImage, String.valueOf(this.gold),
				gold[0] + 20, gold[1] + 5, fontWidth, fontHeight);

		// game.helpScreen.getCount() picks which of the two icons goes beside BuildScreen.gold;
		// the number shown is the same either way.
		if (game.helpScreen.getCount() == 0) {
			GraphicsUtil.drawAnchoredImage(g, buildCost[0], buildCost[1],
					alliedHonourIcon, 0, 0, alliedHonourIcon.getWidth(), alliedHonourIcon
							.getHeight(), 20);
			GraphicsUtil.drawDigits(g, frameImage, (new StringBuffer()).append(
					"").append(BuildScreen.gold).toString(), buildCost[0]
					+ alliedHonourIcon.getWidth() + 2, buildCost[1] + 5, fontWidth,
					fontHeight);
		} else {
			GraphicsUtil.drawAnchoredImage(g, buildCost[0], buildCost[1],
					sovietHonourIcon, 0, 0, sovietHonourIcon.getWidth(), sovietHonourIcon
							.getHeight(), 20);
			GraphicsUtil.drawDigits(g, frameImage, (new StringBuffer()).append(
					"").append(BuildScreen.gold).toString(), buildCost[0]
					+ sovietHonourIcon.getWidth() + 2, buildCost[1] + 5, fontWidth,
					fontHeight);
		}
	}

	// ===== drawing: upcoming-wave queue icons at the top =====
	private void drawQueue(Graphics g) {
		int[] banner = { 90, 0 };
		int[] rect = { 208, 0, 69, 35 };
		GraphicsUtil.drawAnchoredImage(g, banner[0], banner[1], bannerImage,
				rect[0], rect[1], rect[2], rect[3], 20);

		// The icons appear only in stage 0 or once GraphicsUtil.paused is set, which
		// handleAction(3) does; otherwise only the frame is drawn.
		if (!GraphicsUtil.paused && (stageNumber != 0)) {
			return;
		}

		int txPos = 100;
		int txTop = 3;
		int txWidth = 54;
		int txHeight = 17;
		int visible = 4;
		g.setClip(txPos, txTop, txWidth, txHeight);

		// Near the end fewer than four waves remain, so with 10 waves and queueIndex 8 only two
		// icons are drawn.
		if (queueIndex > waves.length - 4) {
			visible = waves.length - queueIndex;
		}

		for (int i = 0; i < visible; i++) {
			// The icon follows the monster kind, 0, 1 or 2. A wave of three or fewer enemies uses
			// the boss variant, the same rule update2 uses to set strongArmor.
			switch (monsterTypes[waves[queueIndex + i].enemyType].kind) {
				case 0 :
					if (waves[queueIndex + i].amount <= 3) {
						g.drawImage(bossSoldierImg, defaultCoords[0] + i
								* 18, defaultCoords[1], 17);
					} else {
						g.drawImage(infantryIcon, defaultCoords[0] + i * 18,
								defaultCoords[1], 17);
					}
					break;

				case 1 :
					if (waves[queueIndex + i].amount <= 3) {
						g.drawImage(bossTkImg, defaultCoords[0] + i * 18,
								defaultCoords[1], 17);
					} else {
						g.drawImage(tankIcon, defaultCoords[0] + i
								* 18, defaultCoords[1], 17);
					}
					break;

				case 2 :
					if (waves[queueIndex + i].amount <= 3) {
						g.drawImage(bossPlaneImg, defaultCoords[0] + i
								* 18, defaultCoords[1], 17);
					} else {
						g.drawImage(flyImg, defaultCoords[0] + i * 18,
								defaultCoords[1], 17);
					}
					break;
			}
		}
		g.setClip(0, 0, 240, 320);


		// When waveIndex moves ahead, the icons slide left one pixel per frame. After 18
		// pixels (one slot, 106 to 88) queueIndex jumps to waveIndex and the slide resets.
		if (queueIndex < waveIndex) {
			defaultCoords[0]--;
			if (defaultCoords[0] == 88) {
				queueIndex = waveIndex;
				defaultCoords[0] = 106;
			}
		}
	}

	// Draws the soft-key bar with the left, center and right button labels
	private void drawBottomBar(Graphics g, int leftSt, int centerSt,
			int rightSt) {
		// leftSt, centerSt and rightSt are label numbers into buttonSheet, each a 15-pixel strip.
		// The bar is two white lines at y 292 and 294 above three background pieces from
		// arrowImage.
		g.setColor(0xffffff);
		int j = 292;
		g.fillRect(0, j, 240, 1);
		g.fillRect(0, j + 2, 240, 1);

		GraphicsUtil.drawAnchoredImage(g, 0, 295, arrowImage, 0, 0, 23, 25, 0);
		GraphicsUtil.drawAnchoredImage(g, 23, 295, arrowImage, 24, 0, 97, 25, 0);
		GraphicsUtil.drawAnchoredImage(g, 120, 295, arrowImage, 24, 0, 97, 25, 0);

		GraphicsUtil.drawImageRegion(g, arrowImage, 0, 0, 23, 25, 2, 217, 295);

		// Anchors 36, 33 and 40 are bottom-left, bottom-centre and bottom-right, which pin the
		// labels to the two corners and the middle at y 316.
		GraphicsUtil.drawAnchoredImage(g, 0, 316, buttonSheet, 0, leftSt * 15,
				30, 15, 36);
		GraphicsUtil.drawAnchoredImage(g, 240, 316, buttonSheet, 0, rightSt
				* 15, 30, 15, 40);
		GraphicsUtil.drawAnchoredImage(g, 120, 316, buttonSheet, 0, centerSt
				* 15, 30, 15, 33);
	}

	// Draws the animated range ring of the selected tower, or the cursor when none is selected
	private void drawTargetRing(Graphics g) {
		// Cell centre in screen pixels, computed the same way as tower positions, so it matches a
		// tower placed on the cursor cell.
		int cx, cy, r;
		cx = boardOriginX + offsetX + tileSize / 2;
		cy = boardOriginY + offsetY + tileSize / 2;
		g.setColor(0xffffff);
		// Outside placement, with no tower under the cursor, the cursor image alternates its two
		// halves every four frames and no ring is drawn.
		if ((state != 5) && activeSprites.getSelected() == null) {
			r = buttonImage.getWidth() / 2;
			GraphicsUtil.drawAnchoredImage(g, cx - tileSize / 2,
					cy - tileSize / 2, buttonImage, (frameCounter / 4 % 2) * r,
					0, r, r, 20);
		} else {
			int i;
			// The radius comes from the tower under the cursor, or during placement from column 0
			// of the selected type's ATTR_TYPE row.
			if (state != 5) {
				i = ((Tower) activeSprites.getSelected()).attackRange;
			} else {
				i = towerTypes[selectedTower].table[EnemyConfig.ATTR_TYPE][0];
			}
			// The radius grows in thirds over three frames and then stays full, while the colour
			// keeps cycling. With range 90 it draws 30, 60 and 90, then 90 on every frame.
			switch (frameCounter % 3) {
				case 0 :
					g.setColor(0x00FF00);
					comboCount = comboCount == i ? i : i / 3;
					break;

				case 1 :
					g.setColor(0x000000);
					comboCount = comboCount == i ? i : (i * 2) / 3;
					break;

				case 2 :
					g.setColor(0x0000FF);
					comboCount = i;
					break;
			}
			r = comboCount;
			g.drawArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
		}
	}

	// Draw the tower-selection wheel panel
	private void drawWheel(Graphics g, int i) {
		// ii is half the panel image width. Each half becomes one end cap of the wheel, centred in
		// a 40-pixel band that starts at y i.
		int ii = panelImage.getWidth() / 2;
		int iii = panelImage.getHeight();
		GraphicsUtil.drawAnchoredImage(g, 11, i + (40 - iii) / 2, panelImage, 0,
				0, ii, iii, 20);
		GraphicsUtil.drawAnchoredImage(g, 229 - ii, i + (40 - iii) / 2,
				panelImage, ii, 0, ii, iii, 20);
		// Left margin that centres a whole number of 38-pixel cells in 218 pixels. With ii 15,
		// (218 - 30) / 38 = 4 cells, and the margin is (218 - 152) / 2 = 33.
		int j = (218 - (218 - ii * 2) / 38 * 38) / 2;
		int i1 = this.selectedTower;
		// Highlight frame over the selected cell. Cells are 38 apart and start 5 past the margin;
		// sprites are drawn at the cell centre, 19 further on.
		g.drawImage(imageTitle, j - -5 + selectedSlot * 38, i, 20);
		// Fills the cells right of selectedSlot with the next unlocked types and the cells left of
		// it going backwards, five cells in all.
		for (int k = 0; k < 4 - selectedSlot; k++) {
			i1 = nextUnlockedIndex(i1, 1);
			int l = ((j + (selectedSlot + k + 1) * 38) - -5) + 19;
			spriteSheets[i1].draw(g, 2, 0, l, i + 19 + 5);
		}

		i1 = this.selectedTower;
		for (int i2 = 0; i2 < selectedSlot; i2++) {
			i1 = nextUnlockedIndex(i1, -1);
			int i3 = ((j + (selectedSlot - 1 - i2) * 38) - -5) + 19;
			spriteSheets[i1].draw(g, 2, 0, i3, i + 19 + 5);
		}
		// The centre sprite uses animation 1 and alternates frames 0 and 1 with dragIndex.
		int j1 = dragIndex + 1;
		int k1 = ((j + selectedSlot * 38) - -5) + 19;
		spriteSheets[this.selectedTower].draw(g, 1, j1 % 2, k1, i + 19 + 5);
	}

	// Show the selected tower's name, level, upgrade cost and stats
	private void drawUnitInfo(Graphics g) {
		int i;
		int[] arrowPos = { 57, 46 };
		int[] titlePos = { 65, 53 };
		int[] statsPos = { 72, 100 };
		int[] costPos = { 65, 140 };
		int[] iconPos = { 70, 228 };
		int[] arrow = { 0, 13, 17, 4 };
		int[] playLev = { 0, 0, 17, 12 };
		String[] text = { "\u5a01\u529b:", "\u5c04\u901f:", "\u8303\u56f4:",
				"\u6e85\u5c04:" };

		String text1 = towerTypes[focusedTower.towerLevel].name;
		int iii;
		// Levels are shown 1-based, so a tower at level 0 shows 1 and 2. At or past the top level
		// (width - 1) both show width, and the upgrade price stays 0.
		int j4 = (iii = (focusedTower.level + 1)) + 1;
		int i4 = 0;
		if (focusedTower.level >= towerTypes[focusedTower.towerLevel].width - 1) {
			iii = j4 = towerTypes[focusedTower.towerLevel].width;
		} else {
			// Price of the next upgrade, column level + 1 of the ATTR_SPEED row, the same column
			// onSellKey compares with gold.
			i4 = towerTypes[focusedTower.towerLevel].table[EnemyConfig.ATTR_SPEED][focusedTower.level + 1];
		}
		infoPanel.draw(g, 0, 0, arrowPos[0], arrowPos[1]);

		g.drawImage(attackIcon, iconPos[0], iconPos[1], 20);
		g.setColor(0xFFC500);
		g.setFont(GraphicsUtil.font);
		// A name wider than 120 pixels is split over two lines at its first character above 'z',
		// or in half when that character is the first one or there is none.
		if (GraphicsUtil.font.stringWidth(text1) > 120) {
			i = 0;
			for (int k = 0; k < text1.length(); k++) {
				if (text1.charAt(k) > 'z') {
					i = k;
					break;
				}
			}
			if (i == 0) {
				g.drawString(text1.substring(0, text1.length() >> 1), 120,
						titlePos[1], 17);
				g
						.drawString(text1.substring(text1.length() >> 1), 120,
								titlePos[1] + 20, 17);
			} else {
				g.drawString(text1.substring(0, i), 120, titlePos[1], 17);
				g.drawString(text1.substring(i), 120, titlePos[1] + 20, 17);
			}
		} else {
			g.drawString(text1, 120, titlePos[1], 17);
		}
		GraphicsUtil.drawAnchoredImage(g, statsPos[0] + 45, statsPos[1]
				+ (GraphicsUtil.fontHeight >> 1), iconTowerLevel, arrow[0],
				arrow[1], arrow[2], arrow[3], 33);
		GraphicsUtil.drawAnchoredImage(g, statsPos[0], statsPos[1]
				+ 0, iconTowerLevel, playLev[0], playLev[1],
				playLev[2], playLev[3], 20);
		GraphicsUtil.drawAnchoredImage(g, statsPos[0] + 70, statsPos[1]
				+ 0, iconTowerLevel, playLev[0], playLev[1],
				playLev[2], playLev[3], 20);
		g.drawString((new StringBuffer()).append("").append(iii).toString(),
				statsPos[0] + playLev[2], statsPos[1] - 3, 20);

		g.drawString((new StringBuffer()).append("").append(j4).toString(),
				(statsPos[0] + playLev[2]) + 70, statsPos[1] - 3, 20);
		g.drawImage(coinIcon, statsPos[0], statsPos[1] + 20, 20);

		g.drawString((new StringBuffer()).append("").append(i4).toString(),
				costPos[0] + 40, statsPos[1] + 20, 20);
		// Stats use 0-based columns for the current and the next level, both clamped to width - 1
		// at the top level so the table is not read past its last column.
		iii = focusedTower.level;
		j4 = focusedTower.level + 1;
		if (focusedTower.level >= towerTypes[focusedTower.towerLevel].width - 1) {
			iii = j4 = towerTypes[focusedTower.towerLevel].width - 1;
		}

		for (i = 0; i < text.length; i++) {
			int j = 0, l = 0;
			switch (i) {
				case 0 :
					j = towerTypes[focusedTower.towerLevel].table[0][iii];
					l = towerTypes[focusedTower.towerLevel].table[0][j4];
					break;

				case 1 :
					j = towerTypes[focusedTower.towerLevel].table[EnemyConfig.ATTR_LEVEL][iii];
					l = towerTypes[focusedTower.towerLevel].table[EnemyConfig.ATTR_LEVEL][j4];
					break;

				case 2 :
					j = towerTypes[focusedTower.towerLevel].table[EnemyConfig.ATTR_TYPE][iii];
					l = towerTypes[focusedTower.towerLevel].table[EnemyConfig.ATTR_TYPE][j4];
					break;

				case 3 :
					// Splash is one value per type, so both sides show rows.
					j = l = towerTypes[focusedTower.towerLevel].rows;
					break;
			}
			g.drawString(text[i], costPos[0], costPos[1] + i * 20, 20);
			GraphicsUtil.drawDigits(g, iconImage,
					(new StringBuffer()).append("").append(j).toString(),
					costPos[0] + 40, (costPos[1] + i * 20) + 5, iconImage
							.getWidth(), iconImage.getHeight() / 10);
			GraphicsUtil.drawAnchoredImage(g, costPos[0] + 50
					+ 3 * iconImage.getWidth(), (costPos[1]
					+ (GraphicsUtil.fontHeight >> 1) + i * 20) - 5,
					iconTowerLevel, arrow[0], arrow[1], arrow[2], arrow[3], 20);
			GraphicsUtil.drawDigits(g, iconImage,
					(new StringBuffer()).append("").append(l).toString(),
					costPos[0] + 85, (costPos[1] + i * 20) + 5, iconImage
							.getWidth(), iconImage.getHeight() / 10);
		}
	}

	// Step to the next tower type that is unlocked for the current stage, wrapping around
	private int nextUnlockedIndex(int idx, int dir) {
		// Tries each type at most once. Types 4, 6, 7, 5 and 8 unlock at stages 1, 2, 3, 5 and 7.
		// In stage 0 with 9 types, stepping up from 3 skips 4 to 8 and returns 0; if every try is
		// locked, the last index tried is returned.
		for (int step = 0; step < towerTypes.length; step++) {
			idx = (idx + dir + towerTypes.length) % towerTypes.length;
			if ((idx == 4 && stageNumber < 1) || (idx == 6 && stageNumber < 2)
					|| (idx == 7 && stageNumber < 3)
					|| (idx == 5 && stageNumber < 5)
					|| (idx == 8 && stageNumber < 7)) continue;
			return idx;
		}
		return idx;
	}


    private void paintBoard(Graphics graphics) {
        final int TILE_SIZE = tileSize;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The map is drawn below the 25-pixel status bar, and everything up to the matching
        // translate back is drawn in map space.
        int y = 25;
        int off = 270 - (this.mapCols2 * TILE_SIZE + this.offsetY);
        if (off > 0) {
            y = off + 25;
        }

        graphics.translate(0, y);
        drawTerrain(graphics, this.offsetX, this.offsetY, this.mapData, this.mapCols, this.mapCols2);

        int i;
        // Spawn and base arrows are drawn with the view's scroll in whole cells, and a (0, 0)
        // entry ends each list.
        for (i = 0; i < this.spawnRows.length; ++i) {
            if (this.spawnRows[i] == 0 && this.spawnCols[i] == 0)
                break;
            drawUnit(graphics, -this.offsetX / TILE_SIZE, -this.offsetY / TILE_SIZE, i);
        }

        for (i = 0; i < this.baseRows.length; ++i) {
            if (this.baseRows[i] == 0 && this.baseCols[i] == 0)
                break;
            this.drawEnemy(graphics, -this.offsetX / TILE_SIZE, -this.offsetY / TILE_SIZE, i);
        }

        // Tutorial target cells blink for two of every six frames, hatched with lines two pixels
        // apart. They are the same cells that isTutorialDone accepts for the same steps.
        if (frameCounter % 6 > 3) {
            graphics.setColor(125, 199, 53);
            if (tutorialStep == 8 && stageNumber == 0 && active) {
                int gridX = 7 * TILE_SIZE + offsetX;
                int gridY = 6 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE - 1, TILE_SIZE - 1);
            }

            if (tutorialStep == 10 && stageNumber == 0 && active) {
                int gridX = 8 * TILE_SIZE + offsetX;
                int gridY = 3 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (tutorialStep == 12 && stageNumber == 0 && active) {
                int gridX = 4 * TILE_SIZE + offsetX;
                int gridY = 6 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (tutorialStep == 6 && stageNumber == 1 && active) {
                int gridX = 4 * TILE_SIZE + offsetX;
                int gridY = 4 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (tutorialStep == 7 && stageNumber == 1 && active) {
                int gridX = 3 * TILE_SIZE + offsetX;
                int gridY = 4 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }
        }



        // A failure while painting towers or enemies is written at the top-left instead of ending
        // the frame.
        try {
            fore.paint(graphics);
        } catch (Exception e) {
            graphics.drawString(e.toString(), 0, 0, 0);
        }

        // The ring and the shots are drawn after the sprites, so they sit on top.
        drawTargetRing(graphics);

        for (int i2 = 0; i2 < this.allyList.items.count; ++i2) {
            ShotTask projectiles = (ShotTask) this.allyList.get(i2);
            if (projectiles != null) {
                projectiles.draw(graphics);
            }
        }

        // The HUD below is drawn in screen space, after the map shift has been undone.
        graphics.translate(0, -y);
        this.drawQueue(graphics);
        this.drawStatusBar(graphics);

        // The soft-key labels change with the round: running, the stage 1 tutorial after step 1,
        // or waiting for the first fire press.
        if (gameRunning) {
            this.drawBottomBar(graphics, 1, 30, 0);
        } else if (tutorialStep > 1 && stageNumber == 1) {
            this.drawBottomBar(graphics, 1, 30, 30);
        } else {
            this.drawBottomBar(graphics, 1, 7, 30);
        }

        if (stageNumber == 0) {

            // This return also skips the scrolling messages, tower slots and drawCarousel for the
            // rest of this frame.
            if (waveIndex >= this.waves.length - 1)
                return;

            if (frameCounter % 2 == 0) {
                graphics.setColor(0x54AA74);
            } else {
                graphics.setColor(0xFFFFFF);
            }


            // Stage 0 steps 3, 4 and 5 frame the gold block, the lives block and the wave queue of
            // the status bar, blinking every frame.
            switch (tutorialStep) {

                case 3:
                    int locationx = 0, locationy = 0, w = 90, h = 25;
                    int[] box = {locationx, locationy, w, h};
                    graphics.drawRect(box[0], box[1], box[2], box[3]);
                    break;
                case 4:
                    locationx = 160;
                    locationy = 0;
                    w = 80;
                    h = 25;
                    box = new int[]{locationx, locationy, w, h};
                    graphics.drawRect(box[0], box[1], box[2], box[3]);
                    break;

                case 5:
                    locationx = 91;
                    locationy = 0;
                    w = 67;
                    h = 25;
                    box = new int[]{locationx, locationy, w, h};
                    graphics.drawRect(box[0], box[1], box[2], box[3]);
                    break;

                default:
                    break;
            }
        } else if (stageNumber == 1) {

            if (frameCounter % 2 == 0) {
                graphics.setColor(0x54AA74);
            } else {
                graphics.setColor(0xFFFFFF);
            }

            // Stage 1 step 9 frames the tactic carousel at the bottom.
            switch (tutorialStep) {
                case 9:
                    int locationx = 44, locationy = 295, w = 150, h = 25;
                    int[] box = {locationx, locationy, w, h};
                    graphics.drawRect(box[0], box[1], box[2], box[3]);
                    break;
                default:
                    break;
            }

        }

        // At most one bottom message shows per frame, in this order of priority: the backup
        // notice, the stage 0 and stage 1 tutorial hints, the stage 1 step-10 hint, then the key
        // hint.
        if (this.backupTaken) {
            graphics.setColor(255, 0, 0);

            graphics.drawString("记录已存储！", messageX, 295 - GraphicsUtil.fontHeight - 4, 20);
            messageX -= 7;
            // Scrolls until the whole text lies left of x 0, then resets messageX for the next
            // message.
            if (messageX + GraphicsUtil.font.stringWidth("记录已存储！") < 0) {
                messageX = 240;
                backupTaken = false;
            }
        } else if (stageNumber == 0 && active) {

            // 闪烁颜色
            if (frameCounter % 6 > 3) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 0);
            }


            switch (tutorialStep) {
                case 8:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M1891-30 狙击步枪手,放置在绿色闪烁区域,并且升到二级！");
                    break;
                case 10:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M1910重机枪手,放置在绿色闪烁区域！");
                    break;
                case 11:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "升级M1910重机枪手！");
                    break;
                case 12:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造A-19加农炮,放置在绿色闪烁区域,并升到二级！");
                    break;
                case 13:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M19防空炮,放置在任何可建造区域！");
                    break;
                default:
                    break;
            }
        } else if (stageNumber == 1 && active) {

            // 闪烁颜色
            if (frameCounter % 6 > 3) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 0);
            }


            switch (tutorialStep) {
                case 6:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "建造雷达,放置在绿色闪烁区域！");
                    break;
                case 7:
                    GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "建造M1891-30 狙击步枪手,放置在绿色闪烁区域！");
                    break;
                default:
                    break;
            }
        } else if (stageNumber == 1 && tutorialStep == 10 && !gameRunning) {
            if (frameCounter % 6 > 3) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 0);
            }
            GraphicsUtil.drawScrollingText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "请按“0”键使用战术“飞机轰炸”！");
        } else if (isLocked && waveIndex % 3 == 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("数字7键立即刷新技能，数字9键瞬间清屏！", messageX, 295 - GraphicsUtil.fontHeight - 4, 20);
            messageX -= 7;
            if (messageX + GraphicsUtil.font.stringWidth("数字7键立即刷新技能，数字9键瞬间清屏！") < 0) {
                messageX = 240;
                isLocked = false;
            }
        }

        // Each tactic's own paint runs here, and then drawCarousel lays out the five visible
        // slots.
        if (this.towerSlots != null) {
            for (i = 0; i < this.towerSlots.length; ++i) {
                this.towerSlots[i].paint(this.canvasGraphics);
            }
        }

        drawCarousel(graphics);

    }

    private void drawTerrain(Graphics g, int offsetX, int offsetY, short[] data, int cols, int rows) {
        final int TILE_SIZE = tileSize;
        if (data == null) {
            return;
        }

        g.setColor(0xffffff);
        // First visible cell and the pixel remainder inside it. The view scrolls by whole cells,
        // so the map is drawn from cell (sx, sy) onwards.
        int sx = -offsetX / TILE_SIZE;
        int sy = -offsetY / TILE_SIZE;
        int ox = (-offsetX % TILE_SIZE);
        int oy = (-offsetY % TILE_SIZE);

        int i, j;

        for (i = sy; i < rows; i++) {
            // Only enough rows and columns to cover 270 x 240 pixels, plus one of each, are drawn.
            if (i >= (sy + 270 / TILE_SIZE + 1)) {
                break;
            }
            for (j = sx; j < cols; j++) {
                if (j >= (sx + 240 / TILE_SIZE + 1)) {
                    break;
                }

                // 每格两层图块：第10位起6位为底层，第4位起6位为上层
                int t = (data[i * cols + j] >> 10) & 0x3f;
                // Tile t sits at column t % tiles-per-row and row t / tiles-per-row of its sheet.
                // With 8 per row and 30-pixel tiles, t = 13 is cut at (150, 30).
                GraphicsUtil.drawAnchoredImage(g, (j - sx) * TILE_SIZE - ox, (i - sy) * TILE_SIZE - oy, backgroundImage, (t % BattleScreen.sharedCounterA) * TILE_SIZE, (t / BattleScreen.sharedCounterA) * TILE_SIZE, TILE_SIZE, TILE_SIZE, 20);
                t = (data[i * cols + j] >> 4) & 0x3f;
                GraphicsUtil.drawAnchoredImage(g, (j - sx) * TILE_SIZE - ox, (i - sy) * TILE_SIZE - oy, cursorImage, (t % BattleScreen.cachedFrame) * TILE_SIZE, (t / BattleScreen.cachedFrame) * TILE_SIZE, TILE_SIZE, TILE_SIZE, 20);
            }
        }
    }

    private void drawEnemy(Graphics g, int offsetX, int offsetY, int unitIndex) {
        final int TILE_SIZE = tileSize;
        int x = this.baseCols[unitIndex];
        int y = this.baseRows[unitIndex];
        int dir = 0;
        int direction_x = 0, direction_y = 0;

        // The base's edge decides the arrow direction: a base on the bottom row points down, on
        // the top row up, in the right column right and in the left column left, leading out of
        // the map.
        if (y >= this.mapCols2 - 1) {
            direction_y = 1;
            dir = 0;
        } else if (y <= 0) {
            direction_y = -1;
            dir = 1;
        } else if (x >= this.mapCols - 1) {
            direction_x = 1;
            dir = 6;
        } else if (x <= 0) {
            direction_x = -1;
            dir = 5;
        }
        // The arrow slides a quarter cell per tick for five ticks. With 30-pixel cells the offset
        // runs 0, 7, 14, 21, 28.
        int speed = TILE_SIZE / 4;
        int ox = speed * (this.animFrame % 5) * direction_x;
        int oy = speed * (this.animFrame % 5) * direction_y;
        int dx = (x - offsetX) * TILE_SIZE + TILE_SIZE / 2 + ox;
        int dy = (y - offsetY) * TILE_SIZE + TILE_SIZE / 2 + oy;
        // A second arrow one cell behind the first, with both clipped to the cell, makes the
        // motion look continuous.
        int lastDx = dx - direction_x * TILE_SIZE;
        int lastDy = dy - direction_y * TILE_SIZE;

        if (dx < 0 || dx > 240 + TILE_SIZE || dy < 0 || dy > 270 + TILE_SIZE) {
            return;
        }

        g.setClip(dx - ox - (TILE_SIZE / 2), dy - oy - (TILE_SIZE / 2), TILE_SIZE, TILE_SIZE);
        int h = 15;
        int w = 13;
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, w, 0, w, h, dir, dx - w / 2, dy - h / 2);
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, w, 0, w, h, dir, lastDx - w / 2, lastDy - h / 2);
        g.setClip(0, 0, 240, 320);
    }


    private void drawUnit(Graphics g, int offsetX, int offsetY, int unitIndex) {
        final int TILE_SIZE = tileSize;
        int x = this.spawnCols[unitIndex];
        int y = this.spawnRows[unitIndex];
        int dir = 0;
        int direction_x = 0, direction_y = 0;

        // Spawn cells lie one cell outside the grid, so the arrow points inward: from beyond the
        // bottom it points up, from row -1 down, from beyond the right column left, and from
        // column -1 right.
        if (y >= this.mapCols2 - 1) {
            direction_y = -1;
            dir = 1;
        } else if (y <= 0) {
            direction_y = 1;
            dir = 0;
        } else if (x >= this.mapCols - 1) {
            direction_x = -1;
            dir = 5;
        } else if (x <= 0) {
            direction_x = 1;
            dir = 6;
        }
        int speed = TILE_SIZE / 4;
        int ox = speed * (this.animFrame % 5) * direction_x;
        int oy = speed * (this.animFrame % 5) * direction_y;
        int dx = (x - offsetX) * TILE_SIZE + TILE_SIZE / 2 + ox;
        int dy = (y - offsetY) * TILE_SIZE + TILE_SIZE / 2 + oy;
        int lastDx = dx - direction_x * TILE_SIZE;
        int lastDy = dy - direction_y * TILE_SIZE;

        if (dx < 0 || dx > 253 || dy < 0 || dy > 270) {
            return;
        }

        g.setClip(dx - ox - (TILE_SIZE / 2), dy - oy - (TILE_SIZE / 2), TILE_SIZE, TILE_SIZE);
        int h = 15;
        int w = 13;
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, 0, 0, w, h, dir, dx - w / 2, dy - h / 2);
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, 0, 0, w, h, dir, lastDx - w / 2, lastDy - h / 2);
        g.setClip(0, 0, 240, 320);
    }


    public final void update() {
        int key = game.lastKeyCode;
        // An open dialog takes the key first; if it uses the key, no other handler sees it.
        if (dialog != null && dialog.isShowing() && dialog.handleKey(key)) {
            game.lastKeyCode = 0;
            return;
        }
        switch (state) {
        case 1: // battle
            switch (key) {
            case -1: case 50: // up
                this.comboCount = 0;

                // The view scrolls up one cell when the cursor is in the top screen row and the
                // map is scrolled. Then the cursor moves up unless it is on row 0, and the tower
                // under it, if any, becomes the selection.
                if (this.boardOriginY + this.offsetY <= tileSize && this.offsetY < 0) this.moveView(this.offsetX, this.offsetY + tileSize);
                if (this.boardOriginY >= tileSize) { this.boardOriginY -= tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -2: case 56: // down
                this.comboCount = 0;
                // Down scrolls when the cursor is within three cells of the 270-pixel bottom and
                // more map lies below; the cursor stops at the last row.
                if (this.boardOriginY + this.offsetY >= 270 - tileSize * 3 && 270 - this.offsetY < this.mapCols2 * tileSize) this.moveView(this.offsetX, this.offsetY - tileSize);
                if (this.boardOriginY < (this.mapCols2 - 1) * tileSize) { this.boardOriginY += tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -3: case 52: // left
                this.comboCount = 0;
                if (this.boardOriginX + this.offsetX <= tileSize && this.offsetX < 0) this.moveView(this.offsetX + tileSize, this.offsetY);
                if (this.boardOriginX >= tileSize) { this.boardOriginX -= tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -4: case 54: // right
                this.comboCount = 0;
                // Right scrolls when the cursor is within two cells of the right edge and more map
                // lies to the right.
                if (this.boardOriginX + this.offsetX >= 240 - (tileSize << 1) && 240 - this.offsetX < this.mapCols * tileSize) this.moveView(this.offsetX - tileSize, this.offsetY);
                if (this.boardOriginX < (this.mapCols - 1) * tileSize) { this.boardOriginX += tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -7: // left soft
                // Left soft acts only after a fire press has set gameRunning.
                if (this.gameRunning) this.changeState(15);
                break;
            case -6: // right soft
                this.changeState(4);
                break;
            // Keys 7 and 9 start the purchases whose descriptions sit at index 5 and 6, passing
            // that index to beginSend.
            case 55:
                this.game.dialog.beginSend(shopItemDescriptions[5], "YOUR_APP_ID", "YOUR_APP_KEY", this, 5);
                break;
            case 57:
                this.game.dialog.beginSend(shopItemDescriptions[6], "YOUR_APP_ID", "YOUR_APP_KEY", this, 6);
                break;
            case 53: case -5: // fire
                if (!this.gameRunning) {
                    // On stage 1 step 10 the first press is refused, and paintBoard shows the hint
                    // for that step instead.
                    if (this.stageNumber == 1 && this.tutorialStep == 10) break;
                    // first press only sets the flag
                    this.gameRunning = true;
                    break;
                }
                // second press: open build/sell based on tower under cursor
                if (this.activeSprites.getSelected() != null) {
                    // Stage 0 before wave 9 only lets the player watch unless a tutorial step has
                    // set active; the same rule guards empty cells below.
                    if (this.stageNumber == 0 && this.waveIndex < 9 && !this.active) {
                        this.dialog.show(-1, "您现在可是在教学模式,啥都不能造，就看着吧！", 4, this, 176, 150);
                        break;
                    }
                    // focusedTower keeps the tower for the state 6 sell/upgrade handler.
                    this.focusedTower = (Tower) this.activeSprites.getSelected();
                    if (this.stageNumber == 0 && this.tutorialStep == 13) {
                        // During build tutorial
                        this.dialog.show(-1, "您现在只能造M19防空炮！", 4, this, 176, 150);
                        break;
                    } else if (this.tutorialStep == 12 && this.focusedTower.towerLevel != 2 && this.stageNumber == 0) {
                        this.dialog.show(-1, "您现在只能升级A-19加农炮！", 4, this, 176, 150);
                        break;
                    } else if (this.stageNumber == 1 && this.tutorialStep == 7) {
                        this.dialog.show(-1, "您现在只能造M1891-30狙击步枪手！", 4, this, 176, 150);
                        break;
                    }
                    this.changeState(6);
                    break;
                }
                // After this check an empty cell starts the build flow through state 9, which
                // loads the panel images before state 3, unless a tutorial flag asks for an
                // upgrade first.
                if (this.stageNumber == 0 && this.waveIndex < 9 && !this.active) {
                    this.dialog.show(-1, "您现在可是在教学模式,啥都不能造，就看着吧！", 4, this, 176, 150);
                    break;
                }
                if (this.artilleryBuilt) {
                    this.dialog.show(-1, "您现在只能升级M1891-30狙击步枪手！", 4, this, 176, 150);
                    break;
                } else if (this.exitRequested) {
                    this.dialog.show(-1, "您现在只能升级A-19加农炮！", 4, this, 176, 150);
                    break;
                } else if (this.tutorialStep == 11 && this.stageNumber == 0) {
                    this.dialog.show(-1, "您现在只能升级M1910重机枪手！", 4, this, 176, 150);
                    break;
                }
                this.changeState(9);
                break;
            case 48: // special ability
                // The tactic key does nothing before stage 1 step 9, without tactics, or while the
                // centre tactic's status is not 0.
                if (this.stageNumber == 1 && this.tutorialStep < 9 || this.stageNumber == 0 && this.towerSlots == null || this.towerSlots.length == 0) break;
                if (this.towerSlots[this.carouselIndex].getStatus() != 0) break;
                // Type 1 at count 3 is the targeted tactic. It picks a random enemy, or the first
                // one on a wave of three or fewer, and stores its position in anchorPoints before
                // use().
                if (this.towerSlots[this.carouselIndex].getType() == 1 && this.towerSlots[this.carouselIndex].getCount() == 3) {
                    this.randomIndex = GraphicsUtil.randomInRange(0, this.enemyList.items.count - 1);
                    if (this.waves[this.waveIndex].amount <= 3) this.randomIndex = 0;
                    EnemyPlane target = (EnemyPlane) this.enemyList.get(this.randomIndex);
                    // With no enemy on the board there is nothing to aim at.
                    if (target == null) break;
                    this.anchorPoints[0] = target.position.x;
                    this.anchorPoints[1] = target.position.y;
                } else if (this.towerSlots[this.carouselIndex].getType() == 2 && this.towerSlots[this.carouselIndex].getCount() == 0) {
                    this.dialog.show(7, "使用工兵大队，将消费50荣誉！", 24, this, 176, 150);
                    break;
                } else if (this.towerSlots[this.carouselIndex].getType() == 2 && this.towerSlots[this.carouselIndex].getCount() == 1) {
                    this.dialog.show(8, "使用悬赏布告，将消费10荣誉！", 24, this, 176, 150);
                    break;
                }
                this.towerSlots[this.carouselIndex].use();
                break;
            case 35: // #: carousel up
                if (this.towerSlots != null && this.towerSlots.length != 0) {
                    // '#' and '*' step the carousel, wrapping at both ends.
                    if (this.carouselIndex > 0) this.carouselIndex--;
                    else this.carouselIndex = this.towerSlots.length - 1;
                }
                break;
            case 42: // *: carousel down
                if (this.towerSlots != null && this.towerSlots.length != 0) {
                    if (this.carouselIndex < this.towerSlots.length - 1) this.carouselIndex++;
                    else this.carouselIndex = 0;
                }
                break;
            default: break;
            }
            break;
        case 4: // menu
            switch (key) {
            // The menu cursor wraps at both ends of the seven items. Fire, 5 and the right soft
            // key choose an item, and the left soft key returns to battle.
            case -1: case 50: // up — scroll up through menu
                if (this.menuCursor > 0) this.menuCursor--;
                else this.menuCursor = mainMenuItems.length - 1;
                break;
            case -2: case 56: // down — scroll down through menu
                this.menuCursor++;
                if (this.menuCursor > mainMenuItems.length - 1) this.menuCursor = 0;
                break;
            case -6: case -5: case 53: // select menu item
                this.onMenuItem(this.menuCursor);
                break;
            case -7: // left soft = back
                this.changeState(1);
                break;
            default: break;
            }
            break;
        case 5:
            this.onBuildKey(key);
            break;
        case 6:
            this.onSellKey(key);
            break;
        case 2:
            this.onConfirmKey(key);
            break;
        case 3:
            this.handleBuildKey(key);
            break;
        case 10:
            this.handleMissionKey(key);
            break;
        case 11:
            this.onMenuKey(key);
            break;
        case 12:
            this.onOptionKey(key);
            break;
        case 15:
            this.handleShopKey(key);
            break;
        case 13:
            this.handleTacticKey(key);
            break;
        default: break;
        }
        // Clearing the key last makes each press act once; the early return above clears it too.
        game.lastKeyCode = 0;
    }

    private void loadTowerSprites() {
        spriteSheets = new NameIndex[towerTypes.length];
        pathTable = new int[towerTypes.length][];
        int index = 0;
        // Visits type 0 and then each unlocked type until nextUnlockedIndex wraps back to 0.
        // Locked types keep a null sprite sheet and a null pathTable entry; type 0 is not in the
        // lock list.
        do {
            if (spriteSheets[index] == null) {
                // Animation numbers for the two packed tables: 2 and 3 for most types, 0 and 0 for
                // type 4, and 0 and 1 for type 6.
                int firstAnim = 2;
                int restAnim = 3;
                if (index == 4) {
                    firstAnim = 0;
                    restAnim = 0;
                } else if (index == 6) {
                    firstAnim = 0;
                    restAnim = 1;
                }
                spriteSheets[index] = new NameIndex("/tower", new StringBuffer().append("tower").append(index).toString(), true);
                // One extra entry holds the first animation's frame 0, so a type whose second
                // animation has 6 frames gets a table of 7.
                int frameCount = spriteSheets[index].getFrameCount(restAnim) + 1;
                pathTable[index] = new int[frameCount];
                // each entry packs the frame's two values as (first << 16) + second
                int[] bounds = spriteSheets[index].getOffset(firstAnim, 0);
                // For bounds (12, 30) the entry is 12 * 65536 + 30 = 786462.
                pathTable[index][0] = (bounds[0] << 16) + bounds[1];
                for (int frame = 1; frame < pathTable[index].length; frame++) {
                    int[] frameBounds = spriteSheets[index].getOffset(restAnim, frame - 1);
                    pathTable[index][frame] = (frameBounds[0] << 16) + frameBounds[1];
                }
            }
        } while ((index = nextUnlockedIndex(index, 1)) != 0);
    }

    private void onMenuKey(int key) {
        switch (key) {
        case -5: // fire — dispatch by selected menu item
            switch (this.endMenuIndex) {
            case 0: // 从存储点开始
                // The first backup is taken when wave 4 ends, so at waveIndex 4 or below there is
                // none and the round starts over; later the restore is queued for the loading
                // steps.
                if (this.waveIndex <= 4) this.resetState();
                else this.autoSaveQueued = true;
                this.changeState(100);
                return;
            case 1: // 重新开始
                this.resetState();
                this.game.helpScreen.refreshUnits();
                this.changeState(100);
                return;
            case 2: // 返回菜单
                this.resetState();
                this.applyHudMode(3);
                break;
            default: break;
            }
            return;
        case -2: // down
            // Up and down stop at the ends of the three entries.
            if (this.endMenuIndex < gameOverMenuItems.length - 1) {
                this.endMenuIndex++;
            }
            break;
        case -1: // up
            if (this.endMenuIndex > 0) {
                this.endMenuIndex--;
                return;
            }
            break;
        default: break;
        }
    }

    private void onOptionKey(int key) {
        switch (key) {
        case -5: // fire
            switch (this.endMenuIndex) {
            case 0: // 下一战役
                this.resetState();
                // Past stage 20 the next-battle entry goes to screen 4; otherwise it goes to
                // screen 5.
                if (this.stageNumber > 20) {
                    this.applyHudMode(4);
                    return;
                }
                this.applyHudMode(5);
                return;
            case 1: // 重新开始
                this.resetState();
                this.game.helpScreen.refreshUnits();
                this.changeState(100);
                return;
            case 2: // 返回菜单
                this.resetState();
                this.applyHudMode(3);
                break;
            default: break;
            }
            return;
        case -2: // down
            if (this.endMenuIndex < nextWarLabels.length - 1) this.endMenuIndex++;
            break;
        case -1: // up
            if (this.endMenuIndex > 0) {
                this.endMenuIndex--;
                return;
            }
            break;
        default: break;
        }
    }

    // Advances the tutorial conversation.
    private void onConfirmKey(int key) {
        // Key 0 means no key was pressed this frame.
        if (key == 0) {
            return;
        }
        // In stage 0 steps 2 to 5 the left soft key skips the status-bar tour to step 6.
        if (this.stageNumber == 0 && ((key == -7 ? 1 : 0) & (this.tutorialStep < 6 ? 1 : 0)) != 0 && this.tutorialStep > 1) {
            this.stageStarted = false;
            this.tutorialStep = 6;
        }
        // While the line still has text beyond two lines, a key sets GraphicsUtil.scrollStep to -1
        // when it is 0; any other value makes the key do nothing.
        if (this.stageStarted) {
            if (GraphicsUtil.scrollStep == 0) { GraphicsUtil.scrollStep = -1; return; }
        } else {
            // The line is finished. Clearing currentLine makes render read the next line, and the
            // step's action runs before tutorialStep advances.
            this.currentLine = null;
            GraphicsUtil.scrollOffset = 0;
            // Step actions run only before the last level, but tutorialStep still advances below.
            if (this.waveIndex < this.waves.length - 1) {
                if (this.stageNumber == 0) {
                    switch (this.tutorialStep) {
                    case 1: this.dialog.show(-1, "主线任务:按照教学提示", 4, this, 220, 280); break;
                    case 7: case 9: case 10: case 11: case 12: this.changeState(1); break;
                    case 8: case 13: this.changeState(1); this.active = false; break;
                    case 14: this.active = false; this.showMission(this.waveIndex); break;
                    default: break;
                    }
                } else if (this.stageNumber == 1) {
                    switch (this.tutorialStep) {
                    case 5: case 6: this.changeState(1); break;
                    case 7: this.changeState(1); this.active = false; break;
                    // Setting 9 here is followed by the increment below, which leaves tutorialStep
                    // at 10.
                    case 8: this.changeState(1); this.gameRunning = false; this.tutorialStep = 9; break;
                    default: break;
                    }
                }
            }
            this.tutorialStep++;
        }
    }

    // Sell/upgrade menu for the selected tower.
    private void onSellKey(int key) {
        switch (key) {
        case -7: // left — back to battle
            this.changeState(1);
            return;
        case -6: { // right — sell
            // Stage 0 forbids selling until step 14.
            if (this.tutorialStep < 14 && this.stageNumber == 0) {
                this.dialog.show(-1, "教学模式下不能卖塔!", 4, this, 176, 150);
                return;
            }
            int price = 0;
            if (this.focusedTower != null) {
                // Sums the ATTR_SPEED entries for levels 0..level, which are the build cost and
                // each upgrade price. Entries 30 and 45 at level 1 give 75, halved rounding down
                // to 37 as Tower.sell pays it.
                for (int i = 0; i <= this.focusedTower.level; i++) {
                    price += towerTypes[this.focusedTower.towerLevel].table[EnemyConfig.ATTR_SPEED][i];
                }
                price = price / 2;
            }
            // Dialog 1: its confirm answer reaches handle(1, 8), which sells focusedTower.
            this.dialog.show(1, "您将获得金钱：" + price + "，是否出售", 24, this, 176, 150);
            // Opening the sell dialog for a type-4 tower sets flipped again on every enemy with
            // facingLeft, as clearTurnEffect(3) does.
            if (this.focusedTower.towerLevel == 4) {
                for (int i = 0; i < this.enemyList.items.count; i++) {
                    EnemyPlane plane;
                    if ((plane = (EnemyPlane) this.enemyList.get(i)).facingLeft) plane.flipped = true;
                }
                return;
            }
            break;
        }
        case -5: case 53: { // fire — upgrade
            // width is the number of level columns, so level width - 1 is the top.
            if (this.focusedTower.level == towerTypes[this.focusedTower.towerLevel].width - 1) {
                this.dialog.show(-1, "已经升到顶级了！", 4, this, 176, 150);
                return;
            }
            if (this.focusedTower.upgrading) {
                this.dialog.show(-1, "上次升级尚未完成。请稍候。", 4, this, 176, 150);
                return;
            }
            // Price of the next level, column level + 1 of ATTR_SPEED.
            int score = towerTypes[this.focusedTower.towerLevel].table[EnemyConfig.ATTR_SPEED][this.focusedTower.level + 1];
            if (confirmUpgrade) {
                this.changeState(1);
                this.focusedTower.startUpgrade();
                confirmUpgrade = false;
                return;
            }
            if (this.gold >= score) {
                this.changeState(1);
                this.focusedTower.startUpgrade();
                return;
            }
            // Without enough gold a gold purchase is offered and the shortfall message is shown.
            this.game.dialog.beginSend(shopItemDescriptions[0], "YOUR_APP_ID", "YOUR_APP_KEY", this, 0);
            this.dialog.show(-1, "升级防御塔需要金钱" + score + "，你目前拥有金钱" + this.gold, 4, this, 190, 150);
            break;
        }
        default: break;
        }
    }

    // Cursor movement and tower placement while building.
    private void onBuildKey(int key) {
        switch (key) {
        case -7: // left soft
            this.changeState(1);
            return;
        case -5: case 53: // fire
            // highlighted is recomputed by isTutorialDone after every cursor move. Fire builds
            // only while it is true.
            if (this.highlighted) {
                // deploy selected tower at current cursor position
                int towerType = this.selectedTower;
                int y = this.boardOriginY;
                int x = this.boardOriginX;
                // The tower is placed at the cell centre in screen pixels, the same point
                // findObjectAt compares, so the cursor finds it later.
                Level anim = new Level(x + this.offsetX + tileSize / 2, y + this.offsetY + tileSize / 2, this.spriteSheets[towerType].getOffset(0, 0)[0], this.spriteSheets[towerType].getOffset(0, 0)[1]);
                Tower t = new Tower(this, anim, this.towerTypes[towerType]);
                this.activeSprites.add(t);
                this.activeSprites.refresh(t);
                // Column 0 of ATTR_SPEED, the price handleBuildKey already checked against gold.
                int cost = this.towerTypes[towerType].table[EnemyConfig.ATTR_SPEED][0];
                this.gold -= cost;
                this.changeState(1);
                if (this.stageNumber == 0) {
                    // Tutorial builds: stage 0 steps 8 and 12 set the flags that make the next
                    // action an upgrade, and steps 10 and 13 release the hold. Stage 1 steps 6 and
                    // 7 go back to the conversation at the same line.
                    if (this.tutorialStep == 8 && t.towerLevel == 0) this.artilleryBuilt = true;
                    if (this.tutorialStep == 12 && t.towerLevel == 2) this.exitRequested = true;
                    if (this.tutorialStep == 10 && t.towerLevel == 1) { this.changeState(1); this.active = false; }
                    if (this.tutorialStep == 13 && t.towerLevel == 3) { this.changeState(1); this.active = false; }
                } else if (this.stageNumber == 1) {
                    if (this.tutorialStep == 6 && t.towerLevel == 4) { this.changeState(2); this.stageStarted = false; this.tutorialStep = 6; }
                    if (this.tutorialStep == 7 && t.towerLevel == 0) { this.changeState(2); this.stageStarted = false; this.tutorialStep = 7; }
                }
                GraphicsUtil.log((Object) ("建造塔成功。花钱：" + cost));
            }
            break;
        case -4: case 54: // right — move cursor right
            // Placement scrolls when the cursor sits on the very edge cell rather than two cells
            // in as in battle, and the cursor stops on the second-to-last row.
            if (this.boardOriginX + this.offsetX >= 240 - tileSize && 240 - this.offsetX < this.mapCols * tileSize) this.moveView(this.offsetX - tileSize, this.offsetY);
            if (this.boardOriginX < (this.mapCols - 1) * tileSize) { this.boardOriginX += tileSize; this.highlighted = this.isTutorialDone(); return; }
            break;
        case -3: case 52: // left — move cursor left
            if (this.boardOriginX + this.offsetX <= 0 && this.offsetX < 0) this.moveView(this.offsetX + tileSize, this.offsetY);
            if (this.boardOriginX >= tileSize) { this.boardOriginX -= tileSize; this.highlighted = this.isTutorialDone(); return; }
            break;
        case -2: case 56: // down
            if (this.boardOriginY + this.offsetY >= 270 - tileSize && 270 - this.offsetY < this.mapCols2 * tileSize) this.moveView(this.offsetX, this.offsetY - tileSize);
            if (this.boardOriginY < (this.mapCols2 - 2) * tileSize) { this.boardOriginY += tileSize; this.highlighted = this.isTutorialDone(); return; }
            break;
        case -1: case 50: // up
            if (this.boardOriginY + this.offsetY <= 0 && this.offsetY < 0) this.moveView(this.offsetX, this.offsetY + tileSize);
            if (this.boardOriginY >= tileSize) { this.boardOriginY -= tileSize; this.highlighted = this.isTutorialDone(); return; }
            break;
        default: break;
        }
    }


    // Key handling while choosing a tower to build; -5 / '5' buys the selected tower
    private void handleBuildKey(int keyCode) {
        switch (keyCode) {
            case -7:
                changeState(1);
                return;
            case -6:
                // The right soft key does nothing while the wheel is open.
                return;
            case -5:
            case 53:
                {
                    // The price is column 0 of the config's row at EnemyConfig.ATTR_SPEED. It is
                    // read once and reused both for the gold check and for the shortfall message.
                    int price = towerTypes[selectedTower].table[EnemyConfig.ATTR_SPEED][0];
                    if (gold >= price) {
                        if (stageNumber == 0) {
                            // In chapter 0, no building is allowed before level 8 unless
                            // active is set. After that, certain tutorial steps each
                            // allow only one tower type.
                            if (waveIndex < 8 && !active) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ef\u662f\u5728\u6559\u5b66\u6a21\u5f0f,\u5565\u90fd\u4e0d\u80fd\u9020\uff0c\u5c31\u770b\u7740\u5427\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            // Each tutorial step compares the type's flag with the one type that
                            // step allows.
                            if ((tutorialStep == 8 || tutorialStep == 9) && towerTypes[selectedTower].flag != 0) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u5347\u7ea7M1891-30 \u72d9\u51fb\u6b65\u67aa\u624b\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            if ((tutorialStep == 10 || tutorialStep == 11) && towerTypes[selectedTower].flag != 1) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M1910\u91cd\u673a\u67aa\u624b", 4,
                                        this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 12 && towerTypes[selectedTower].flag != 2) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70A-19\u52a0\u519c\u70ae\uff01", 4,
                                        this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 13 && towerTypes[selectedTower].flag != 3) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M19\u9632\u7a7a\u70ae\uff01", 4,
                                        this, 176, 150);
                                return;
                            }
                        } else if (stageNumber == 1) {
                            if (tutorialStep == 6 && towerTypes[selectedTower].flag != 4) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70SCR-268\u9646\u519b\u63a2\u6d4b\u96f7\u8fbe\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 7 && towerTypes[selectedTower].flag != 0) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M1891-30\u72d9\u51fb\u6b65\u67aa\u624b\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                        }
                        // On a successful pick, the tower selection is cleared and the screen
                        // enters placement state 5. highlighted is evaluated once, on that
                        // entry.
                        activeSprites.selectedIndex = -1;
                        changeState(5);
                        highlighted = isTutorialDone();
                        return;
                    }
                    // not enough gold: offer the purchase and tell the player what is missing
                    game.dialog.beginSend(shopItemDescriptions[0], "APP_ID", "sdf", this, 0);
                    dialog.show(-1,
                            new StringBuffer()
                            .append("\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\u3002$\u8d2d\u4e70\u9632\u5fa1\u5854\u9700\u8981\u91d1\u94b1")
                            .append(price).append("\uff0c\u4f60\u76ee\u524d\u62e5\u6709\u91d1\u94b1").append(gold)
                            .toString(), 4, this, 176, 150);
                    break;
                }
            case -4:
            case 54:
                GraphicsUtil.textOffset = 0;
                dragIndex = 0;
                // selectedSlot saturates at 4, and the else branch also pulls any larger value
                // back to 4, while selectedTower keeps stepping through nextUnlockedIndex.
                if (selectedSlot < 4) {
                    selectedSlot++;
                } else {
                    selectedSlot = 4;
                }
                selectedTower = nextUnlockedIndex(selectedTower, 1);
                return;
            case -3:
            case 52:
                GraphicsUtil.textOffset = 0;
                dragIndex = 0;
                if (selectedSlot > 0) {
                    selectedSlot--;
                } else {
                    selectedSlot = 0;
                }
                selectedTower = nextUnlockedIndex(selectedTower, -1);
                return;
            case 57:
                return;
            default:
                break;
        }
    }

    // Plays the chapter's opening script on its first level; the first chapter also has one on its last level
    private void checkChapterScript(int levelIndex) {
        Lane[] levels = this.waves;
        // Stage n opens with script 2n on wave 0 (stage 0 with script 0), and only stage 0 also
        // plays script 1 at its last wave. Because startScript ignores the id already set, calling
        // this every tick plays each script once; stage 3, for example, loads conversation6.txt.
        switch (stageNumber) {
            case 0:
                if (levelIndex == 0) {
                    startScript(0);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    startScript(1);
                    return;
                }
                break;
            case 1:
                if (levelIndex == 0) {
                    startScript(2);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 2:
                if (levelIndex == 0) {
                    startScript(4);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 3:
                if (levelIndex == 0) {
                    startScript(6);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 4:
                if (levelIndex == 0) {
                    startScript(8);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 5:
                if (levelIndex == 0) {
                    startScript(10);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 6:
                if (levelIndex == 0) {
                    startScript(12);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 7:
                if (levelIndex == 0) {
                    startScript(14);
                    return;
                }
                if (levelIndex >= levels.length - 1) {
                    return;
                }
                break;
            case 8:
                if (levelIndex == 0) {
                    startScript(16);
                }
                break;
            default:
                break;
        }
    }

    private void handleShopKey(int keyCode) {
        switch (keyCode) {
            case -7:
                changeState(1);
                return;
            case -6:
            case -5:
                switch (shopPage) {
                    case 0:
                        game.dialog.beginSend(shopItemDescriptions[0], "00000000000", "sdf", this, 0);
                        break;
                    case 1:
                        game.dialog.beginSend(shopItemDescriptions[1], "APP_ID", "sdf", this, 1);
                        break;
                    case 2:
                        game.dialog.beginSend(shopItemDescriptions[2], "APP_ID", "sdf", this, 2);
                        break;
                    case 3:
                        if (GraphicsUtil.paused) {
                            dialog.show(-1, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u671b\u8fdc\u955c\uff01", 4, this, 240,
                                    320);
                            break;
                        }
                        game.dialog.beginDualSend(shopItemDescriptions[3], "", "APP_ID", "sdf", this, 3);
                        break;
                    case 4:
                        if (GraphicsUtil.dirty) {
                            dialog.show(-1, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u81ea\u52a8\u5b58\u50a8\uff01", 4,
                                    this, 240, 320);
                            break;
                        }
                        game.dialog.beginSend(shopItemDescriptions[4], "APP_ID", "sdf", this, 4);
                        break;
                    case 5:
                        game.dialog.beginSend(shopItemDescriptions[5], "APP_ID", "sdf", this, 5);
                        break;
                    case 6:
                        game.dialog.beginSend(shopItemDescriptions[6], "APP_ID", "sdf", this, 6);
                        break;
                    default:
                        break;
                }
                return;
            case -2:
                // Down and up wrap around the shop list.
                if (shopPage < GameStrings.shopItems.length - 1) {
                    shopPage++;
                    return;
                }
                shopPage = 0;
                break;
            case -1:
                if (shopPage > 0) {
                    shopPage--;
                    return;
                }
                shopPage = GameStrings.shopItems.length - 1;
                return;
            default:
                break;
        }
    }

    private void handleTacticKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // The left soft key returns to the pause menu this panel was opened from.
                changeState(4);
                break;
            case -5:
                return;
            case -2:
                // Stops at the last tactic rather than wrapping. With an empty array the bound is
                // -1, and with none (stage 0) there is no bound, so the index stays at 0.
                if (towerSlots != null && carouselIndex < towerSlots.length - 1) {
                    carouselIndex++;
                    return;
                }
                break;
            case -1:
                if (carouselIndex > 0) {
                    carouselIndex--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void handleMissionKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // Leaving resets the check-mark reveal, so it starts over on the next visit.
                spawnCounter2 = 0;
                changeState(1);
                break;
            case -4:
            case -2:
            case 56:
                // A new scroll only starts when no scroll is in progress (hintState == 0).
                // Moving down is refused once isVisible is set.
                if (hintState == 0 && !isVisible) {
                    hintState = -1;
                    return;
                }
                break;
            case -3:
            case -1:
            case 50:
                // panelY is 0 at the top and negative when scrolled, so moving up is only
                // allowed while it is below 0.
                if (hintState == 0 && panelY < 0) {
                    hintState = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Reads a UTF-8 text resource; returns "" if it cannot be read
    private String readTextResource(String path) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            // At most 10000 bytes fit in the buffer. The file is read byte by byte before
            // decoding, and any failure, an absent resource included, gives an empty string.
            byte[] bs = new byte[10000];
            int length = 0;
            int read;
            while ((read = stream.read()) != -1) {
                bs[length] = (byte) read;
                length++;
            }
            String text = new String(bs, 0, length, "UTF-8");
            stream.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void drawBuyIt(Graphics g) {
        g.setColor(0x0);
        g.fillRect(20, 30, 200, 270);
        g.setColor(24, 23, 23);
        g.drawRect(21, 31, 198, 268);
        g.setColor(102, 96, 97);
        g.drawRect(22, 32, 196, 266);
        // Shop lines are 25 pixels apart from y 65, and the highlighted one is red.
        for (int i = 0; i < GameStrings.shopItems.length; i++) {

            if (i == shopPage) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(GameStrings.shopItems[i], 120, 65 + i * 25, 17);
        }
        g.setColor(0xffffff);
        g.drawString("是", 20, 300, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 220, 300, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawBanner(Graphics g, int i) {
        // Right-edge x of the banner image for steps 5 to 10 (anchor 24 is top-right). The banner
        // moves in, overshoots to 188 and settles at 183.
        int bannerClipX[] = new int[]{56, 122, 188, 183, 184, 183};
// 分别是[0]: x, [1]: y, [2]: width, [3]: max height
        int bannerClipRegion[] = new int[]{60, 137, 120, 100};
        Image b = null;
        if (i == 0) {
            b = this.defeatBanner;
        } else if (i == 1) {
            b = this.victoryBanner;
        }
        // Steps 1 to 3 grow a black line across y 109 in thirds, and 4 widens it to a 12-pixel
        // strip. Steps 5 to 10 slide the banner in, 11 starts the menu box, 12 to 14 grow the box
        // in thirds of 100 pixels, and 15 shows the menu. The victory state advances two steps per
        // frame, so it draws only even steps and then 15.
        switch (this.bannerStep) {
            case 1:
            case 2:
            case 3:
                g.setColor(0);
                g.fillRect(0, 0x6d, (240 * this.bannerStep) / 3, 1);
                return;

            case 4:
                g.setColor(0);
                g.fillRect(0, 0x6d, 240, 12);
                return;
            case 11:
                drawBannerBackground(g);
                g.drawImage(b, bannerClipX[5], 95, 24);
                g.setColor(0);
                g.fillRect(bannerClipRegion[0], bannerClipRegion[1], bannerClipRegion[2], 1);
                return;

            case 15:
                drawBannerBackground(g);
                g.drawImage(b, bannerClipX[5], 95, 24);
                g.setColor(54, 54, 54);
                g.fillRect(bannerClipRegion[0], bannerClipRegion[1], bannerClipRegion[2], bannerClipRegion[3]);
                g.setColor(0);
                g.drawRect(bannerClipRegion[0], bannerClipRegion[1], bannerClipRegion[2], bannerClipRegion[3]);
                // The loop bound comes from gameOverMenuItems but also indexes nextWarLabels, so both
                // arrays must stay the same length (three entries each).
                for (int j = 0; j < BattleScreen.gameOverMenuItems.length; j++) {
                    if (this.endMenuIndex == j)
                        g.setColor(16777215);
                    else
                        g.setColor(255, 196, 0);
                    if (i == 0)
                        g.drawString(BattleScreen.gameOverMenuItems[j], 120, ((bannerClipRegion[1] + 5) + (j * 24)), 17);
                    else
                        g.drawString(BattleScreen.nextWarLabels[j], 120, ((bannerClipRegion[1] + 5) + (j * 24)), 17);
                }
                return;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                drawBannerBackground(g);
                g.drawImage(b, bannerClipX[this.bannerStep - 5], 95, 24);
                return;

            case 12:
            case 13:
            case 14:
                drawBannerBackground(g);
                g.drawImage(b, bannerClipX[5], 95, 24);
                g.setColor(0);
                // Box height is 100 * (step - 11) / 3, giving 33, 66 and 100.
                g.fillRect(bannerClipRegion[0], bannerClipRegion[1], bannerClipRegion[2], (bannerClipRegion[3] * (this.bannerStep - 11)) / 3);
                return;
        }
    }

    private static void drawBannerBackground(Graphics g) {//渲染banner
        // A black band from y 91 under the banner, a grey body from 92 and a light top line.
        g.setColor(0);
        g.fillRect(0, 0x5b, 240, 34);
        g.setColor(54, 54, 54);
        g.fillRect(0, 92, 240, 32);
        g.setColor(92, 88, 87);
        g.fillRect(0, 92, 240, 1);
    }


    private void drawTactics(Graphics g) {
        // The same framed panel as drawDescription.
        g.setColor(0x381e2a);

        g.fillRect(10, 30, 220, 260);
        g.setColor(24, 23, 23);
        g.fillRect(12, 32, 216, 2);
        g.setColor(102, 96, 97);
        g.fillRect(12, 34, 216, 2);
        g.setColor(54, 54, 54);
        g.fillRect(12, 38, 216, 244);
        g.setColor(24, 23, 23);
        g.fillRect(12, 286, 216, 2);
        g.setColor(102, 96, 97);
        g.fillRect(12, 284, 216, 2);
        g.setColor(0xffff00);
        g.drawString("返回", 228, 282, Graphics.BOTTOM | Graphics.RIGHT);

        // A null or empty tactic list shows a placeholder line instead of indexing towerSlots.
        if (towerSlots != null && towerSlots.length != 0) {
            towerSlots[carouselIndex].draw(g, 50, 40);
            g.setColor(0xffffff);
            g.drawString(towerSlots[carouselIndex].getName(), 120, 40, Graphics.TOP | Graphics.HCENTER);
            g.drawLine(10, 40 + GraphicsUtil.fontHeight + 11, 230, 40 + GraphicsUtil.fontHeight + 11);
            towerSlots[carouselIndex].drawDescription(g, 12, 70, 216, 220);
            return;
        }
        g.setColor(0xffffff);
        g.drawString("目前无可用战术", 120, 70, Graphics.TOP | Graphics.HCENTER);
    }

    // Scrolls the story text upwards below the story image
    private void drawStory(Graphics g) {
        if (this.banner != null && this.creditsLines != null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(this.banner, 120, 0, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            // Lines are clipped below the image, so they vanish as they scroll up into it.
            g.setClip(0, this.banner.getHeight(), 240, 320 - this.banner.getHeight());
            for (int i = 0; i < this.creditsLines.length; i++)
                g.drawString(this.creditsLines[i], 120, this.bottomY + ((GraphicsUtil.fontHeight + 2) * i), Graphics.TOP | Graphics.HCENTER);

            g.setClip(0, 0, 240, 320);
            // Two pixels per frame; resetState puts bottomY back one font line above the screen
            // bottom for the next run.
            this.bottomY -= 2;
            // Scrolling ends when bottomY + lines * fontHeight reaches the image height. For
            // example, with 10 lines, fontHeight 14 and a 100 px image, it ends once bottomY
            // <= -40.
            if (this.bottomY + this.creditsLines.length * GraphicsUtil.fontHeight <= this.banner.getHeight()) {
                applyHudMode(3);
            }
            return;
        }
    }

    private void startScript(int id) {
        if (conversationId == id) {
            return;
        }
        // Clearing conversationText makes render load the new file, and step 0 starts it at its
        // first line.
        conversationText = null;
        conversationId = id;
        tutorialStep = 0;
        changeState(2);
    }

    public final boolean showMission(int id) {
        // Opening the same mission twice in a row is refused, and update2 relies on this at the
        // last wave. The first call opens the panel; after the player returns to battle, the call
        // on a later tick returns false, and that writes the rewards and records.
        if (id == lastSelection) {
            return false;
        }
        lastSelection = id;
        changeState(10);
        return true;
    }

    private void onMenuItem(int index) {
        switch (index) {
            case 0:
                changeState(1);
                return;
            case 1:
                // Stage 0 before wave 9 answers with a note instead of the panel, and stages above
                // 20 have no missions.
                if (stageNumber == 0 && waveIndex < 9) {
                    dialog.show(-1, "\u4e3b\u7ebf\u4efb\u52a1:\u6309\u7167\u6559\u5b66\u63d0\u793a", 4, this, 220, 280);
                    return;
                }
                if (stageNumber > 20) {
                    dialog.show(-1, "\u4e0b\u8f7d\u5173\u5361\u6ca1\u6709\u4efb\u52a1", 4, this, 220, 280);
                    return;
                }
                // The panel opens at the top of the text.
                panelY = 0;
                changeState(10);
                return;
            case 2:
                changeState(13);
                return;
            case 3:
                // Loading from the save point needs auto-save bought (GraphicsUtil.dirty). Without
                // it, the screen returns to battle and offers the purchase through dialog 6.
                if (!GraphicsUtil.dirty) {
                    changeState(1);
                    dialog.show(6, "\u5f00\u542f\u81ea\u52a8\u5b58\u50a8\u529f\u80fd\uff0c\u53ef\u4ee5\u9009\u62e9\u83dc\u5355\u9009\u9879\u4ece\u8bb0\u5f55\u70b9\u8bfb\u53d6\u8fdb\u5ea6\uff01\u662f\u5426\u8d2d\u4e70\uff1f",
                            24, this, 176, 150);
                    return;
                }
                // Past wave 4 a backup exists, so the restore is queued; otherwise the round
                // starts over.
                if (waveIndex > 4 && GraphicsUtil.dirty) {
                    autoSaveQueued = true;
                } else {
                    resetState();
                }
                changeState(100);
                return;
            case 4:
                DialogBox.textScroll = 0;
                dialog.showText("\u7b80\u4ecb\uff1a$\u519b\u9b422\u5168\u9762\u6218\u4e89\u662f\u4e00\u6b3e\u6b63\u7edf\u7684\u5854\u9632\u7c7b\u6e38\u620f\u3002 $\u5b83\u4ee5\u4e8c\u6218\u4e3a\u80cc\u666f\uff0c\u4ee5\u5199\u5b9e\u7684\u98ce\u683c\u518d\u73b0\u771f\u5b9e\u5386\u53f2\uff0c\u73a9\u5bb6\u626e\u6f14\u76df\u519b\u5404\u4e2a\u4f20\u5947\u7684\u6307\u6325\u5b98\uff0c\u8f6c\u6218\u6bcf\u4e2a\u7ecf\u5178\u6218\u5f79\u7684\u6218\u573a\uff0c\u4f53\u9a8c\u4e8c\u6218\u5386\u53f2\u7684\u9b45\u529b\u3002\u8fd8\u53ef\u4ee5\u901a\u8fc7\u4f7f\u7528\u5404\u79cd\u201c\u6218\u672f\u201d\u5f71\u54cd\u6218\u5c40\u3002$\u64cd\u4f5c\u65b9\u6cd5\uff1a$\u6218\u573a\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u529f\u80fd\u83dc\u5355\u3002$\u5728\u7a7a\u5730\u4e2d\u63095\u952e\u6216\u786e\u5b9a\u952e\u6765\u8d2d\u4e70\u9632\u5fa1\u5854\u4e5f\u53ef\u4ee5\u76f4\u63a5\u6309\u53f3\u8f6f\u952e\u6765\u8d2d\u4e70\u3002$\u63092\uff0c4\uff0c6\uff0c8\u952e\u4e0a\u5de6\u53f3\u4e0b\u79fb\u52a8\u5730\u56fe\u7684\u5149\u6807\u6216\u5728\u70ae\u5854\u4e2d\u9009\u62e9\u70ae\u5854\u3002$\u5728\u5efa\u597d\u7684\u9632\u5fa1\u5854\u4e2d\u63095\u952e\u6216\u786e\u5b9a\u952e\u6765\u5347\u7ea7\u9632\u5fa1\u5854\u3002$\u6309\u5de6\u8f6f\u952e\u5356\u6389\u9632\u5fa1\u5854\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002$\u73a9\u5bb6\u53ef\u63090\u952e\u4f7f\u7528\u6218\u672f\uff0c\u6309*\u53f7\u53ca#\u53f7\u952e\u5207\u6362\u5bf9\u5e94\u7684\u6218\u672f\u3002$\u6e38\u620f\u89c4\u5219\uff1a$\u548c\u5927\u90e8\u5206\u5854\u9632\u6e38\u620f\u4e00\u6837\uff0c\u654c\u4eba\u7684\u76ee\u7684\u662f\u7a7f\u8fc7\u5730\u56fe\uff0c\u5230\u8fbe\u53e6\u4e00\u7aef\u3002\u800c\u4f60\u8981\u901a\u8fc7\u5de7\u5999\u7684\u6446\u653e\u9632\u5fa1\u5854\uff0c\u7136\u540e\u5728\u8def\u4e0a\u4e00\u70b9\u4e00\u70b9\u5730\u628a\u5b83\u4eec\u6d88\u706d\u6389\u3002\u6240\u4ee5\u9632\u5fa1\u5854\u7684\u6446\u653e\u65b9\u5f0f\u662f\u6210\u529f\u7684\u5173\u952e\uff0c\u4e5f\u662f\u8fd9\u4e2a\u6e38\u620f\u5438\u5f15\u4eba\u7684\u7279\u8272\u4e4b\u4e00\u3002",
                        4, this);
                return;
            case 5:
                // Dialogs 4 and 3 ask for confirmation. handle(4, 8) restarts the stage and
                // handle(3, 8) leaves to screen 3.
                dialog.show(4, "\u60a8\u786e\u5b9a\u8981\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u5417\uff1f", 24, this, 176, 150);
                return;
            case 6:
                dialog.show(3, "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5f53\u524d\u6e38\u620f\u5417\uff1f", 24, this, 176, 150);
                break;
            default:
                break;
        }
    }

    // Restores the state kept at the last save point and rebuilds the saved towers
    private void restoreSavedState() {
        // Runs as loading step 5, after parseLevel has re-read the stage and reset waveIndex,
        // lives and the lists, so these saved values override the file's.
        tutorialStep = savedTutorialStep;
        gold = savedGold;
        waveIndex = savedWaveIndex;
        stageNumber = savedStageNumber;
        lives = savedLives;
        // Both flags are set so the restored wave continues at once, without waiting for a fire
        // press.
        gameRunning = true;
        gameOver = true;
        spawnIndex = savedSpawnIndex;
        dialogPosition = savedDialogPosition;
        queueIndex = savedQueueIndex;
        allyList.clear();
        activeSprites.clear();
        // The wave's enemy total is reloaded from the waves, while spawnIndex comes from the
        // backup.
        spawnCounter = waves[waveIndex].amount;
        // backupTypes and backupPositions must hold at least as many entries as
        // backupActors.
        for (int i = 0; i < backupActors.length; i++) {
            // Positions were stored relative to the map, so the current scroll is added back.
            Level position = new Level(backupPositions[i][0] + offsetX, backupPositions[i][1] + offsetY);
            Tower tower = new Tower(this, position, backupActors[i]);
            // The stored level is written one lower before finishUpgrade(). For example, a saved value of 3
            // gives tower.level = 2 before finishUpgrade() runs.
            tower.level = backupTypes[i] - 1;
            tower.finishUpgrade();
            activeSprites.add(tower);
        }
    }

    /**
     * Grants a stage's optional-objective rewards. Some are BuildScreen.gold bonuses saved through
     * game.helpScreen.saveData; others are flags in record 6 at bytes 3 (stage 1) and 15 (stage
     * 5), which parseLevel turns into +5 and +10 starting gold and pre-met objectives. Stage 6
     * with both objectives gives 80.
     */
    private void applyRewards() {
        if (stageNumber == 1) {
            if (this.available[1]) {
                byte[] info = RecordHelper.readRecord("mapInfor", 6, 0, 0);
                info[3] = 1;
                RecordHelper.writeRecord("mapInfor", 6, info);
            }
        } else if (stageNumber == 2) {
            if (this.available[1]) {
                BuildScreen.gold += 20;
                game.helpScreen.saveData();
            }
            if (this.available[2]) {
                BuildScreen.gold += 25;
                game.helpScreen.saveData();
            }
        } else if (stageNumber == 4) {
            if (this.available[1]) {
                BuildScreen.gold += 25;
                game.helpScreen.saveData();
            }
        } else if (stageNumber == 5) {
            if (this.available[1]) {
                BuildScreen.gold += 60;
                game.helpScreen.saveData();
            }
            if (this.available[2]) {
                byte[] info = RecordHelper.readRecord("mapInfor", 6, 0, 0);
                info[15] = 1;
                RecordHelper.writeRecord("mapInfor", 6, info);
            }
        } else if (stageNumber == 6) {
            if (this.available[1]) {
                BuildScreen.gold += 50;
                game.helpScreen.saveData();
            }
            if (this.available[2]) {
                BuildScreen.gold += 30;
                game.helpScreen.saveData();
            }
        } else if (stageNumber == 7) {
            if (this.available[1]) {
                BuildScreen.gold += 90;
                game.helpScreen.saveData();
            }
        } else if (stageNumber == 8) {
            if (this.available[1]) {
                BuildScreen.gold += 100;
                game.helpScreen.saveData();
            }
        }
    }

    /**
     * Stage 0 tutorial: when the new wave and tutorialStep line up (wave 1 with step 9, 3 with 10,
     * 5 with 11, 7 with 12, 8 with 13, 9 with 14), the conversation resumes with the hold set. The
     * wave index steps back one and spawnCounter drops to 0, so once the hold is released the
     * end-of-wave test passes at once and advances to the same wave again with its real count. By
     * then the conversation has moved tutorialStep on, so the trigger does not repeat.
     */
    private void checkStageTriggers() {
        if (waveIndex >= this.waves.length - 1) {
            return;
        }
        if (stageNumber == 0 && waveIndex == 1 && tutorialStep == 9) {
            changeState(2);
            this.active = true;
            tutorialStep = 9;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && waveIndex == 3 && tutorialStep == 10) {
            changeState(2);
            this.active = true;
            tutorialStep = 10;
            this.stageStarted = false;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && waveIndex == 5 && tutorialStep == 11) {
            changeState(2);
            this.active = true;
            tutorialStep = 11;
            this.stageStarted = false;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && waveIndex == 7 && tutorialStep == 12) {
            changeState(2);
            this.active = true;
            tutorialStep = 12;
            this.stageStarted = false;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && waveIndex == 8 && tutorialStep == 13) {
            changeState(2);
            this.active = true;
            tutorialStep = 13;
            this.stageStarted = false;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && waveIndex == 9 && tutorialStep == 14) {
            changeState(2);
            this.active = true;
            tutorialStep = 14;
            this.stageStarted = false;
            this.waveIndex--;
            this.spawnCounter = 0;
        }
    }

    /**
     * Decides whether the cursor cell accepts a tower. Tutorial steps with a target cell accept
     * only that cell, whatever its type or occupant. Otherwise the cell type in the low four bits
     * must be 0 or 3 and no tower may stand on it, so a cell value of 0x1230, type 0, is accepted
     * when empty.
     */
    private boolean isTutorialDone() {
        int count = 0;
        int boardX = this.boardOriginX;
        int boardY = this.boardOriginY;
        short tile;
        boolean blocked = (((tile = mapData[boardY / tileSize * mapCols + boardX / tileSize]) & 0xf) == 0 || (tile & 0xf) == 3);
        if (stageNumber == 0 && tutorialStep == 8) {
            if (this.boardOriginX / tileSize != 7 || this.boardOriginY / tileSize != 6) {
                return false;
            }
            return true;
        }
        if (stageNumber == 0 && tutorialStep == 10) {
            if (this.boardOriginX / tileSize != 8 || this.boardOriginY / tileSize != 3) {
                return false;
            }
            return true;
        }
        if (stageNumber == 0 && tutorialStep == 12) {
            if (this.boardOriginX / tileSize != 4 || this.boardOriginY / tileSize != 6) {
                return false;
            }
            return true;
        }
        if (stageNumber == 1 && tutorialStep == 6) {
            if (this.boardOriginX / tileSize != 4 || this.boardOriginY / tileSize != 4) {
                return false;
            }
            return true;
        }
        if (stageNumber == 1 && tutorialStep == 7) {
            if (this.boardOriginX / tileSize != 3 || this.boardOriginY / tileSize != 4) {
                return false;
            }
            return true;
        }
        if (!blocked) {
            return false;
        }
        if (null != findObjectAt(boardX, boardY)) {
            return false;
        }
        return true;
    }

    /**
     * Finds the tower whose position is the centre of the cell at map pixels (x, y), turning them
     * into screen pixels with the scroll. On a match it also selects that tower in activeSprites;
     * with no match the previous selectedIndex stays and null is returned.
     */
    public final Tower findObjectAt(int x, int y) {
        int worldX = x + offsetX;
        int worldY = y + offsetY;
        int i = 0;
        while (i < this.activeSprites.items.count) {
            Tower obj = (Tower) this.activeSprites.get(i);
            if (obj.position.x == worldX + tileSize / 2 && obj.position.y == worldY + tileSize / 2) {
                // remember the matching entry in the list
                this.activeSprites.selectedIndex = i;
                break;
            }
            i++;
        }
        if (i >= this.activeSprites.items.count) {
            return null;
        }
        return (Tower) this.activeSprites.get(i);
    }

    /**
     * Sets a new scroll and refuses positive values. Sprites hold screen positions, so fore and
     * allyList are translated by old minus new: going from offsetX 0 to -30 passes 30.
     */
    private boolean moveView(int dx, int dy) {
        if (dx > 0 || dy > 0) {
            return false;
        }
        this.fore.translate(this.offsetX - dx, this.offsetY - dy);
        this.allyList.translate(this.offsetX - dx, this.offsetY - dy);
        this.offsetX = dx;
        this.offsetY = dy;
        return true;
    }

    public final void update2() {
        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        }
        // The cast applies to the elapsed milliseconds before the division, so 1000 ms gives tick
        // 4.
        this.animFrame = (int) (System.currentTimeMillis() - this.startTime) / 250;
        if (this.animFrame != this.lastTick) {
            switch (state) {
                case 1:
                    // Once per tick in battle, every tower picks a target.
                    for (int i = 0; i < this.activeSprites.size(); i++) {
                        Tower tower = (Tower) this.activeSprites.get(i);
                        tower.aimAtTarget();
                    }
                    for (int i = 0; i < this.enemyList.size(); i++) {
                        EnemyPlane plane = (EnemyPlane) this.enemyList.get(i);
                        // A wave of three or fewer enemies counts as a boss wave; its enemies take
                        // the smaller fractions of the tactic effects.
                        if (this.waves[this.waveIndex].amount <= 3) {
                            plane.strongArmor = true;
                        } else {
                            plane.strongArmor = false;
                        }
                    }
                    waveUpdate: {
                        if (this.gameRunning) {
                            // The wave is over when no enemy remains, no tutorial hold is set and
                            // every enemy of the wave has spawned.
                            if (this.enemyList.size() == 0 && !this.active && this.spawnIndex >= this.spawnCounter) {
                                this.enemyList.clear();
                                this.allyList.clear();
                                // The enemy animation shared through EnemyPlane statics is
                                // released at every wave end.
                                if (EnemyPlane.soldierAnim != null) {
                                    EnemyPlane.soldierAnim.release();
                                    EnemyPlane.soldierAnim = null;
                                    EnemyPlane.soldierImage = null;
                                }
                                // Wave 0 ends only after the spawner has set gameOver. Each
                                // advance resets the spawn count and passes gold through
                                // GraphicsUtil.addPercent with 5.
                                if (this.waveIndex == 0) {
                                    if (this.gameOver) {
                                        this.dialogPosition = -1;
                                        ++this.waveIndex;
                                        this.spawnCounter = this.waves[this.waveIndex].amount;
                                        this.spawnIndex = 0;
                                        this.gold = GraphicsUtil.addPercent(this.gold, 5);
                                    }
                                } else {
                                    // every fourth wave the current state is backed up
                                    if (this.waveIndex % 4 == 0) {
                                        GraphicsUtil.log((Object) "这里备份以下数据_______________________________________________");
                                        this.backupTaken = true;
                                        this.savedTutorialStep = this.tutorialStep;
                                        this.savedGold = this.gold;
                                        this.savedWaveIndex = this.waveIndex;
                                        this.savedStageNumber = this.stageNumber;
                                        this.savedLives = this.lives;
                                        this.savedSpawnIndex = this.spawnIndex;
                                        this.savedDialogPosition = this.dialogPosition;
                                        this.savedQueueIndex = this.queueIndex;
                                        this.backupActors = new EnemyConfig[this.activeSprites.size()];
                                        this.backupTypes = new int[this.activeSprites.size()];
                                        this.backupPositions = new int[this.activeSprites.size()][2];
                                        for (int i = 0; i < this.backupActors.length; i++) {
                                            Tower tower = (Tower) this.activeSprites.get(i);
                                            this.backupActors[i] = tower.towerData;
                                            this.backupTypes[i] = tower.level;
                                            this.backupPositions[i][0] = tower.getX() - this.offsetX;
                                            this.backupPositions[i][1] = tower.getY() - this.offsetY;
                                        }
                                    }
                                    // At the last wave the main objective is met and each stage
                                    // tests its own goals: stage 1 that no enemy with facingLeft
                                    // reached a base; stage 2 ten or more lives and a type-6 tower
                                    // at level 2 or above; stage 4 gold of 200; stage 5 no kind 2
                                    // enemy at a base and a type-7 tower at level 2 or above;
                                    // stage 6 no boss-wave enemy at a base and a type-5 tower at
                                    // level 2 or above; stage 7 no kind 1 enemy at a base; stage 8
                                    // no enemy at a base.
                                    if (this.waveIndex >= this.waves.length - 1) {
                                        this.available[0] = true;
                                        if (this.stageNumber == 1) {
                                            if (this.noStealthReached) {
                                                this.available[1] = true;
                                            }
                                        } else if (this.stageNumber == 2) {
                                            if (this.lives >= 10) {
                                                this.available[1] = true;
                                            }
                                            for (int i = 0; i < this.activeSprites.size(); i++) {
                                                Tower tower = (Tower) this.activeSprites.get(i);
                                                if (tower.towerLevel == 6 && tower.level >= 2) {
                                                    this.available[2] = true;
                                                    break;
                                                }
                                            }
                                        } else if (this.stageNumber == 4) {
                                            if (this.gold >= 200) {
                                                this.available[1] = true;
                                            }
                                        } else if (this.stageNumber == 5) {
                                            if (this.noAircraftReached) {
                                                this.available[2] = true;
                                            }
                                            for (int i = 0; i < this.activeSprites.size(); i++) {
                                                Tower tower = (Tower) this.activeSprites.get(i);
                                                if (tower.towerLevel == 7 && tower.level >= 2) {
                                                    this.available[1] = true;
                                                    break;
                                                }
                                            }
                                        } else if (this.stageNumber == 6) {
                                            if (this.noBossReached) {
                                                this.available[1] = true;
                                            }
                                            for (int i = 0; i < this.activeSprites.size(); i++) {
                                                Tower tower = (Tower) this.activeSprites.get(i);
                                                if (tower.towerLevel == 5 && tower.level >= 2) {
                                                    this.available[2] = true;
                                                    break;
                                                }
                                            }
                                        } else if (this.stageNumber == 7) {
                                            if (this.noTankReached) {
                                                this.available[1] = true;
                                            }
                                        } else if (this.stageNumber == 8 && this.hint8Pending) {
                                            this.available[1] = true;
                                        }
                                        // The clear and unlock records are written only when
                                        // showMission returns false. Record 3 is indexed by
                                        // stageNumber and record 4 by the fixed slots 20 to 29,
                                        // which the log loop prints.
                                        if (!this.showMission(this.waveIndex)) {
                                            this.applyRewards();
                                            byte[] cleared = RecordHelper.readRecord("mapInfor", 3, 0, 0);
                                            cleared[this.stageNumber] = 1;
                                            RecordHelper.writeRecord("mapInfor", 3, cleared);
                                            byte[] unlocked = RecordHelper.readRecord("mapInfor", 4, 0, 0);
                                            switch (this.stageNumber) {
                                                case 0:
                                                    unlocked[20] = 1;
                                                    break;
                                                case 1:
                                                    unlocked[21] = 1;
                                                    break;
                                                case 2:
                                                    unlocked[24] = 1;
                                                    break;
                                                case 3:
                                                    unlocked[25] = 1;
                                                    break;
                                                case 4:
                                                    unlocked[22] = 1;
                                                    unlocked[26] = 1;
                                                    break;
                                                case 5:
                                                    unlocked[23] = 1;
                                                    break;
                                                case 6:
                                                    unlocked[27] = 1;
                                                    break;
                                                case 7:
                                                    unlocked[29] = 1;
                                                    break;
                                                case 8:
                                                    unlocked[28] = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            for (int i = 0; i < 10; i++) {
                                                GraphicsUtil.log((Object) ("ab_buf[" + (i + 20) + "]=" + unlocked[i + 20]));
                                            }
                                            RecordHelper.writeRecord("mapInfor", 4, unlocked);
                                            // Stage 8 and later end with the story screen instead
                                            // of the victory banner.
                                            if (this.stageNumber >= 8) {
                                                this.changeState(14);
                                            } else {
                                                this.changeState(12);
                                            }
                                        }
                                        break waveUpdate;
                                    }
                                    // Any other wave advances: the next wave's count is loaded and
                                    // the key-hint message is armed.
                                    this.dialogPosition = -1;
                                    ++this.waveIndex;
                                    this.spawnCounter = this.waves[this.waveIndex].amount;
                                    this.spawnIndex = 0;
                                    this.isLocked = true;
                                    this.gold = GraphicsUtil.addPercent(this.gold, 5);
                                }
                                BattleScreen.bossDefeated = false;
                                this.checkStageTriggers();
                            }
                            // Runs every tick; startScript ignores the script already playing.
                            this.checkChapterScript(this.waveIndex);
                            if (!this.active) {
                                this.gameOver = true;
                                // The spawner runs only while no hold is set, and gameOver records
                                // that it has run.
                                if (this.waveIndex < this.waves.length) {
                                    Lane lane = this.waves[this.waveIndex];
                                    if (this.spawnIndex >= lane.amount) {
                                        if (this.stageNumber == 1 && this.waveIndex == 1 && this.tutorialStep == 8) {
                                            this.changeState(2);
                                            this.tutorialStep = 8;
                                            this.stageStarted = false;
                                            this.gameRunning = false;
                                        }
                                    } else {
                                        int facing = 0;
                                        // entranceMode 9 alternates spawn points 0 and 1 by
                                        // spawnIndex; other waves use point 0.
                                        if (lane.entranceMode == 9) {
                                            facing = this.spawnIndex % 2;
                                        }
                                        EnemyPlane last;
                                        // Spacing: a new enemy waits while the previous one is
                                        // still within one frame or one cell of the spawn point on
                                        // both axes.
                                        if (this.spawnIndex != 0 && (last = (EnemyPlane) this.enemyList.get(this.enemyList.size() - 1)) != null) {
                                            int spawnX = this.spawnCols[facing] * tileSize + this.offsetX + tileSize / 2;
                                            int spawnY = this.spawnRows[facing] * tileSize + this.offsetY + tileSize / 2;
                                            int frameWidth = EnemyPlane.soldierAnim.getFrameSize(1, 0)[0];
                                            int frameHeight = EnemyPlane.soldierAnim.getFrameSize(0, 0)[1];
                                            boolean nearPlane = false;
                                            if ((Math.abs(last.getX() - spawnX) < frameWidth || Math.abs(last.getX() - spawnX) < tileSize)
                                                    && (Math.abs(last.getY() - spawnY) < frameHeight || Math.abs(last.getY() - spawnY) < tileSize)) {
                                                nearPlane = true;
                                            }
                                            // wait until the previous plane has cleared the entrance
                                            if ((lane.formation != 2 || this.spawnIndex % 3 == 0) && nearPlane) {
                                                break waveUpdate;
                                            }
                                        }
                                        this.spawnIndex++;
                                        int enemyLevel = lane.enemyType;
                                        Level start;
                                        (start = new Level(0, 0)).set(this.spawnCols[facing] * tileSize + this.offsetX + tileSize / 2,
                                                this.spawnRows[facing] * tileSize + this.offsetY + tileSize / 2, 0, 0);
                                        EnemyPlane plane;
                                        (plane = new EnemyPlane(this, start, lane.hpLevel, lane.speedLevel, lane.reward, enemyLevel)).scoreValue = this.spawnCols[facing];
                                        plane.spawnSlot = this.spawnRows[facing];
                                        // A spawn on row -1 faces 2 (down), one in column -1 faces
                                        // 1 (right), and any other spawn faces 3.
                                        if (this.spawnRows[facing] <= 0) {
                                            plane.setFacing(2);
                                        } else if (this.spawnCols[facing] <= 0) {
                                            plane.setFacing(1);
                                        } else {
                                            plane.setFacing(3);
                                        }
                                        // Offsets of 4 pixels across the direction of travel:
                                        // formation 3 alternates +4 and -4, and formation 2 puts
                                        // the first of each three at +4, the second at -4 and the
                                        // third in line.
                                        if (lane.formation == 3) {
                                            int shift = this.spawnIndex % 2 == 0 ? 1 : -1;
                                            // States 0 and 2 move vertically, so the shift goes on
                                            // x; otherwise it goes on y.
                                            if (plane.state == 2 || plane.state == 0) {
                                                plane.setX(plane.getX() + shift * 4);
                                            } else {
                                                plane.setY(plane.getY() + shift * 4);
                                            }
                                        } else if (lane.formation == 2 && (this.spawnIndex % 3 == 1 || this.spawnIndex % 3 == 2)) {
                                            int shift = this.spawnIndex % 3 == 1 ? 1 : -1;
                                            if (plane.state == 2 || plane.state == 0) {
                                                plane.setX(plane.getX() + shift * 4);
                                            } else {
                                                plane.setY(plane.getY() + shift * 4);
                                            }
                                        }
                                        this.enemyList.add(plane);
                                    }
                                }
                            }
                        }
                    }
                    if (this.dialogPosition < 0) {
                        --this.dialogPosition;
                    }
                    if (this.dialogPosition < -32) {
                        this.dialogPosition = 0;
                    }
                    break;
                case 3:
                    // In the wheel state the sprite frame cycles with the tick; with 7 table
                    // entries dragIndex runs 0 to 5.
                    int path = this.pathTable[this.selectedTower].length;
                    this.dragIndex = this.animFrame % (path - 1);
                    break;
                default:
                    break;
            }

            this.lastTick = this.animFrame;
            // Every fourth tick, once a second, upgrades, burns and tactics advance.
            if (this.animFrame % 4 == 0) {
                updateObjects();
            }
        }
        // Per-frame work runs on every call, whether or not a tick passed.
        updateState();
    }

    /**
     * Drops the loaded images and panels and parks the screen in loading state 100 with its step
     * counters at 0. It writes state directly, so no leave cleanup or image loading runs.
     */
    public final void releaseResources() {
        this.mapData = null;
        this.backgroundImage = null;
        this.cursorImage = null;
        this.iconImage = null;
        this.buttonImage = null;
        this.entranceArrowImg = null;
        this.buttonSheet = null;
        this.arrowImg = null;
        this.alliedPortrait = null;
        this.sovietPortrait = null;
        this.germanPortrait = null;
        this.defaultPortrait = null;
        this.femaleCommanderPortrait = null;
        this.iconTowerLevel = null;
        this.attackIcon = null;
        this.alliedHonourIcon = null;
        this.sovietHonourIcon = null;
        this.imageTitle = null;
        this.coinIcon = null;
        this.victoryBanner = null;
        this.defeatBanner = null;
        this.banner = null;
        this.overlayImage = null;
        this.panelImage = null;
        this.addMoneyImg = null;
        this.spriteSheets = null;
        this.checkImage = null;
        this.arrowImage = null;
        this.bannerImage = null;
        this.flyImg = null;
        this.infantryIcon = null;
        this.tankIcon = null;
        this.bossTkImg = null;
        this.bossPlaneImg = null;
        this.bossSoldierImg = null;
        if (this.infoPanel != null) {
            this.infoPanel.release();
            this.infoPanel = null;
        }
        if (this.panelBackground != null) {
            this.panelBackground.release();
            this.panelBackground = null;
        }
        this.state = 100;
        this.flashLevel = 0;
        this.loadStep = 0;
    }

    private void applyHudMode(int mode) {
        this.game.switchScreen(mode);
    }

    public final void changeState(int newState) {
        // Leaving the conversation or the sell menu drops images that only those states load. This
        // runs before the new state's images load, and also when that load fails.
        switch (state) {
            case 2:
                this.femaleCommanderPortrait = null;
                this.germanPortrait = null;
                this.defaultPortrait = null;
                this.sovietPortrait = null;
                this.iconTowerLevel = null;
                break;
            case 6:
                this.panelImage = null;
                this.addMoneyImg = null;
                break;
            default:
                break;
        }

        boolean loaded;
        // A failed load leaves state unchanged, so the old state keeps drawing.
        if (loaded = loadStageImages(newState)) {
            if (newState == 4) {
                this.introFrames = 0;
            }
            // State 100 runs its loading steps from step 0 on every entry, also when it resumes
            // from the save point without a reset.
            if (newState == 100) {
                this.loadStep = 0;
            }
            if (newState == 12 || newState == 11) {
                this.bannerStep = 0;
                this.endMenuIndex = 0;
            }

            this.state = newState;
        }

    }


    private void updateState() {
        // frameCounter counts every frame in every state.
        frameCounter++;

        switch (state) {
            case 1:
                // Dialog 5 appears only when not paused, with autoScroll set and a stage other
                // than 0. Dialog 6 needs wrapLines set and dirty unset. The game itself advances
                // only when neither dialog shows and gameRunning is set, in the order enemies, towers,
                // movers.
                if (GraphicsUtil.paused || !GraphicsUtil.autoScroll || stageNumber == 0) {
                    if (!GraphicsUtil.dirty && GraphicsUtil.wrapLines && stageNumber != 0) {
                        dialog.show(6, "开启自动存储功能，可以选择菜单选项从记录点读取进度！是否购买？", 24, BattleScreen.this, 176, 150);
                    } else if (gameRunning) {
                        moveEnemies();
                        tickTowers();
                        updateBullets();
                    }
                    break;
                }
                // handle(5) turns autoScroll off on either answer, so this offer stops until
                // resetState re-arms it; dialog 6 works the same way with wrapLines.
                dialog.show(5, "购买望远镜，可以侦察到下两拨敌人的属性，有助游戏顺利进行！是否购买？", 24, BattleScreen.this, 176, 150);
                break;
            case 4:
                // Counts up to 5, where drawMenuPanel shows the full menu.
                if (introFrames < 5) {
                    introFrames++;
                } else {
                    introFrames = 5;
                }
                break;
            case 9:
                try {
                    switch (flashLevel) {
                        // Step 2 loads the purchase-panel images. Step 4 resets flashLevel and
                        // opens state 3, after which the increment below leaves it at 1, so later
                        // visits start from there.
                        case 2:
                            panelImage = GraphicsUtil.loadCachedImage(panelImage, "/arrow.png");
                            addMoneyImg = GraphicsUtil.loadCachedImage(addMoneyImg, "/add_money.png");
                            imageTitle = GraphicsUtil.loadCachedImage(imageTitle, "/selecttowercurr.png");
                            coinIcon = GraphicsUtil.loadCachedImage(coinIcon, "/money.png");
                            panelBackground = new NameIndex("/", "goumai", false);
                            break;
                        case 4:
                            flashLevel = 0;
                            changeState(3);
                            break;
                        default:
                            break;
                    }
                    // a failed step is retried on the next tick
                    flashLevel++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                if (bannerStep < 15) {
                    bannerStep++;
                } else {
                    bannerStep = 15;
                }
                // falls through: state 12 advances twice per tick
            case 11:
                if (bannerStep < 15) {
                    bannerStep++;
                } else {
                    bannerStep = 15;
                }
                break;
            // Each tick runs one loading step, 0 to 5, and step 2 does nothing. Unlike state 9,
            // loadStep advances even when a step throws, so a failed image load is not retried.
            case 100:
                switch (loadStep) {
                    case 0:
                        // A queued restore first clears the round, so step 1 re-reads the stage.
                        if (autoSaveQueued) {
                            resetState();
                        }

                        // Stages 0 and 1 start held, so nothing spawns until the opening
                        // conversation releases the hold.
                        if (stageNumber == 0) {
                            active = true;
                        } else if (stageNumber == 1) {
                            active = true;
                        }
                        try {
                            buttonSheet = GraphicsUtil.loadCachedImage(buttonSheet, "/menu_word.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // The stage is parsed only when no map is loaded; resetState clears
                        // mapData, so each new round reads its file.
                        if (mapData == null) {
                            GraphicsUtil.log((Object)("读取第" + stageNumber + "个地图"));
                            byte[] bs = null;
                            if (null != (bs = readResource(new StringBuffer().append("/").append(stageNumber).append(".stage").toString()))) {
                                parseLevel(bs);
                            }
                        }

                        break;
                    case 3:
                        // Needs towerTypes, which step 1 read.
                        loadTowerSprites();
                        break;
                    case 4:
                        try {
                            frameImage = GraphicsUtil.loadCachedImage(frameImage, "/num_money.png");
                            iconImage = GraphicsUtil.loadCachedImage(iconImage, "/num_hp.png");
                            buttonImage = GraphicsUtil.loadCachedImage(buttonImage, "/cursor.png");
                            entranceArrowImg = GraphicsUtil.loadCachedImage(entranceArrowImg, "/entrance_arrow.png");
                            arrowImg = GraphicsUtil.loadCachedImage(arrowImg, "/arrow.png");
                            arrowImage = GraphicsUtil.loadCachedImage(arrowImage, "/p2.png");
                            bannerImage = GraphicsUtil.loadCachedImage(bannerImage, "/p4.png");
                            flyImg = GraphicsUtil.loadCachedImage(flyImg, "/fly.png");
                            infantryIcon = GraphicsUtil.loadCachedImage(infantryIcon, "/man.png");
                            tankIcon = GraphicsUtil.loadCachedImage(tankIcon, "/tk.png");
                            bossTkImg = GraphicsUtil.loadCachedImage(bossTkImg, "/bosstk.png");
                            bossPlaneImg = GraphicsUtil.loadCachedImage(bossPlaneImg, "/bossplane.png");
                            bossSoldierImg = GraphicsUtil.loadCachedImage(bossSoldierImg, "/bosssoldier.png");
                            alliedHonourIcon = GraphicsUtil.loadCachedImage(alliedHonourIcon, "/rongyuiconm.png");
                            sovietHonourIcon = GraphicsUtil.loadCachedImage(sovietHonourIcon, "/rongyuicons.png");
                            coinIcon = GraphicsUtil.loadCachedImage(coinIcon, "/money.png");
                            // Tactics: none in stage 0, one fresh item at level 0 in stage 1, and
                            // the shared helpScreen units in later stages; an existing array is
                            // kept.
                            if (stageNumber == 0) {
                                towerSlots = null;
                            } else if (stageNumber == 1) {
                                if (towerSlots == null) {
                                    towerSlots = new InventoryItem[1];
                                    towerSlots[0] = new InventoryItem(0, 0, 0, 0, BattleScreen.this);
                                    towerSlots[0].setLevel(0);
                                }
                            } else if (towerSlots == null) {
                                towerSlots = game.helpScreen.units;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 5:
                        // The restore runs after parseLevel, so the saved values replace the
                        // file's.
                        if (autoSaveQueued) {
                            restoreSavedState();
                            autoSaveQueued = false;
                        }
                        changeState(1);
                        loadStep = 0;
                        break;
                    default:
                        break;
                }
                loadStep++;
                break;
            default:
                return;
        }

    }

    /**
     * Per-tick update of upgrading towers, burning enemies and tower slots.
     */
    private void updateObjects() {
        animTick++;
        // Upgrades and burning advance only in state 1 with gameRunning set.
        if (state == 1 && gameRunning) {
            int i;
            for (i = 0; i < activeSprites.items.count; i++) {
                Tower tower = (Tower)activeSprites.get(i);
                if (tower.upgrading) {
                    tower.tickReload();
                }
            }

            EnemyPlane enemy;
            for (i = 0; i < enemyList.items.count; i++) {
                enemy = (EnemyPlane)enemyList.get(i);
                // A burning enemy loses maxHealth / 20 per second, on top of the hits from
                // applyTurnEffect(4).
                if (enemy.fireShown) {
                    enemy.onHit(enemy.maxHealth / 20, null);
                }
            }
        }

        if (gameRunning && towerSlots != null && state == 1) {
            for (int i = 0; i < towerSlots.length; ++i) {
                if (towerSlots[i] != null) {
                    towerSlots[i].update();
                }
            }
        }
    }

    /**
     * Moves the enemies, removes dead ones and applies the damage of enemies that reach the base.
     */
    private void moveEnemies() {
        // Nothing moves once lives are gone.
        if (lives <= 0) {
            return;
        }

        for (int i1 = 0; i1 < enemyList.size(); i1++) {
            EnemyPlane enemy;
            if ((enemy = (EnemyPlane)enemyList.get(i1)).dead) {
                // A dead enemy stays in the list for 15 more frames, counted in shotCount, before
                // removal. The index steps back so the next enemy is not skipped.
                if (enemy.shotCount < 15) {
                    enemy.shotCount++;
                } else {
                    enemyList.remove((Object)enemy);
                    i1--;
                }
            } else {
                boolean reachedBase;
                step: {
                    // While tactic 1 holds an enemy, it neither moves nor reaches a base.
                    if (enemy.moneyShown) {
                        if (enemy.moneyAmount > EnemyPlane.battle.animFrame) {
                            reachedBase = false;
                            break step;
                        }
                        enemy.moneyShown = false;
                    }

                    if (enemy.flameShown) {
                        // hitRate slows the enemy by a factor of 100 / (100 - hitRate). With
                        // timeLimit 30 and hitRate 40, each step takes 30 * 100 / 60 = 50. At
                        // exactly 100 that divisor would be zero, so this case multiplies by 100
                        // instead. Through moneyShown it also holds the enemy in place until
                        // animFrame reaches 10000.
                        if (enemy.hitRate == 100) {
                            enemy.initialTime = enemy.timeLimit * 100;
                            enemy.moneyShown = true;
                            enemy.moneyAmount = 10000;
                        } else if (enemy.hitRate == 0) {
                            enemy.initialTime = enemy.timeLimit;
                        } else {
                            enemy.initialTime = enemy.timeLimit * 100 / (100 - enemy.hitRate);
                        }
                        // Until animFrame reaches flameValue, initialTime is recomputed every tick.
                        // After that the plain timeLimit returns.
                        if (enemy.flameValue <= EnemyPlane.battle.animFrame) {
                            enemy.flameShown = false;
                            enemy.initialTime = enemy.timeLimit;
                        }
                    }

                    if (enemy.fireShown && enemy.fireValue <= EnemyPlane.battle.animFrame) {
                        enemy.fireShown = false;
                    }

                    // is the enemy standing on one of the base cells?
                    boolean onBase = false;
                    // Compares the enemy's current cell with each base slot.
                    for (int i = 0; i < baseCols.length; i++) {
                        if (enemy.scoreValue == baseCols[i] && enemy.spawnSlot == baseRows[i]) {
                            onBase = true;
                            break;
                        }
                    }

                    if (onBase) {
                        enemy.hidden = true;
                        reachedBase = true;
                    } else {
                        long now = System.currentTimeMillis();
                        // Movement is one pixel per initialTime milliseconds. Leftover
                        // milliseconds collect in spawnTime and pay one extra pixel once they
                        // reach initialTime: with initialTime 50, 120 ms gives 2 pixels and leaves
                        // 20 ms.
                        long steps = (now - enemy.startTime) / enemy.initialTime;
                        enemy.spawnTime += (now - enemy.startTime) % enemy.initialTime;
                        if (enemy.spawnTime >= enemy.initialTime) {
                            steps += 1L;
                            enemy.spawnTime = 0L;
                        }

                        enemy.startTime = now;
                        int distance = (int)steps;
                        // An enemy more than one cell outside the map is marked dead without
                        // costing lives.
                        if (((Sprite)enemy).position.x < EnemyPlane.battle.offsetX - tileSize
                                || ((Sprite)enemy).position.x > tileSize * (EnemyPlane.battle.mapCols + 1)
                                || ((Sprite)enemy).position.y < EnemyPlane.battle.offsetY - tileSize
                                || ((Sprite)enemy).position.y > tileSize * (EnemyPlane.battle.mapCols2 + 1)) {
                            enemy.dead = true;
                        }

                        // A turn scheduled by the probe below happens once its delay has passed.
                        // speed holds the new direction, and 4 means no turn is pending.
                        if (enemy.delay > 0 && enemy.lastUpdate + enemy.delay <= System.currentTimeMillis()) {
                            enemy.setFacing(enemy.speed);
                            enemy.delay = 0;
                            enemy.speed = 4;
                        }

                        // 4: no pending turn; turning enemies move slower
                        if (enemy.speed != 4) {
                            distance = (distance << 1) / 3;
                        }

                        // frameCount adds up distance, and crossing 20 cuts the step back to that
                        // boundary and restarts the count: 18 plus 5 moves only 2.
                        enemy.frameCount += distance;
                        if (enemy.frameCount >= 20) {
                            distance -= enemy.frameCount - 20;
                            enemy.frameCount = 0;
                        }

                        if (EnemyPlane.soldierAnim != null) {
                            int frames = EnemyPlane.soldierAnim.getFrameCount(enemy.direction);
                            enemy.frameIndex = (enemy.frameIndex + 1) % frames;
                            // Moves along the current direction: 0 up, 1 right, 2 down, 3 left.
                            switch (enemy.state) {
                                case 0:
                                    enemy.setY(((Sprite)enemy).position.y - distance);
                                    break;
                                case 1:
                                    enemy.setX(enemy.getX() + distance);
                                    break;
                                case 2:
                                    enemy.setY(enemy.getY() + distance);
                                    break;
                                case 3:
                                    enemy.setX(enemy.getX() - distance);
                                    break;
                                default:
                                    break;
                            }

                            // While a turn is pending, the same distance is added along the new
                            // direction as well, so the enemy cuts the corner diagonally.
                            switch (enemy.speed) {
                                case 0:
                                    enemy.setY(enemy.getY() - distance);
                                    break;
                                case 1:
                                    enemy.setX(enemy.getX() + distance);
                                    break;
                                case 2:
                                    enemy.setY(enemy.getY() + distance);
                                    break;
                                case 3:
                                    enemy.setX(enemy.getX() - distance);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The enemy's cell in map cells. Nothing more happens until it enters a
                        // new cell; a changed column is stored without looking at the row.
                        int col = (enemy.getX() - EnemyPlane.battle.offsetX) / tileSize;
                        int row = (enemy.getY() - EnemyPlane.battle.offsetY) / tileSize;
                        if (col != enemy.scoreValue) {
                            enemy.scoreValue = col;
                        } else {
                            if (row == enemy.spawnSlot) {
                                reachedBase = false;
                                break step;
                            }
                            enemy.spawnSlot = row;
                        }

                        int rows = mapCols2;
                        int cols = mapCols;
                        // Kind 2 enemies ignore the path and steer towards base 0. They keep going
                        // while moving along the base's column or row, turn when they reach it,
                        // and otherwise use the middle row or column of the map to line up.
                        if (enemy.kind == 2) {
                            // steer towards the first base cell along the middle row or column
                            int dir = enemy.state;
                            int baseCol = baseCols[0];
                            int baseRow = baseRows[0];
                            int facing;
                            if (enemy.scoreValue == cols / 2 || enemy.spawnSlot == rows / 2 || baseCol == enemy.scoreValue || baseRow == enemy.spawnSlot) {
                                if (baseCol == enemy.scoreValue && (dir == 2 || dir == 0)) {
                                    facing = dir;
                                } else if (baseRow == enemy.spawnSlot && (dir == 3 || dir == 1)) {
                                    facing = dir;
                                } else if (baseCol == enemy.scoreValue || baseRow == enemy.spawnSlot) {
                                    if (dir != 3 && dir != 2) {
                                        facing = (dir + 1) % 4;
                                    } else {
                                        facing = (dir + 3) % 4;
                                    }
                                } else if (baseCol != enemy.scoreValue && baseRow != enemy.spawnSlot) {
                                    if (rows / 2 == enemy.spawnSlot && (dir == 3 || dir == 1)) {
                                        facing = dir;
                                    } else if (cols / 2 == enemy.scoreValue && (dir == 0 || dir == 2)) {
                                        facing = dir;
                                    } else if (baseCol == cols || baseCol == 0) {
                                        facing = dir;
                                    } else {
                                        if (rows / 2 == enemy.spawnSlot) {
                                            if (baseCol > enemy.scoreValue) {
                                                dir = (dir + 3) % 4;
                                            } else {
                                                dir = (dir + 1) % 4;
                                            }
                                        } else if (cols / 2 == enemy.scoreValue) {
                                            if (baseRow > enemy.spawnSlot) {
                                                dir = (dir + 1) % 4;
                                            } else {
                                                dir = (dir + 3) % 4;
                                            }
                                        }
                                        facing = dir;
                                    }
                                } else {
                                    facing = dir;
                                }
                            } else {
                                facing = dir;
                            }

                            enemy.setFacing(facing);
                        } else if (enemy.speed == 4) {
                            // look for a passable neighbour cell, trying right, back and left turns
                            int dir = enemy.state;
                            // Probes the cell ahead, then dir + 1, then dir + 3. A cell whose low
                            // four bits are 1 is passable, and cells outside the map also count as
                            // passable. If all three fail, dir ends back at the current direction
                            // and no turn is scheduled.
                            for (int attempt = 0; attempt < 3; attempt++) {
                                int nextCol = enemy.scoreValue;
                                int nextRow = enemy.spawnSlot;
                                if (dir == 0) {
                                    nextRow--;
                                } else if (dir == 2) {
                                    nextRow++;
                                } else if (dir == 3) {
                                    nextCol--;
                                } else if (dir == 1) {
                                    nextCol++;
                                }

                                int index = nextRow * cols + nextCol;
                                short tile;
                                if (index >= mapData.length) {
                                    tile = 1;
                                } else if (index < cols * rows && index >= 0) {
                                    tile = mapData[index];
                                } else {
                                    tile = 1;
                                }

                                if ((tile & 15) == 1) {
                                    break;
                                }

                                if (attempt == 0) {
                                    dir = (dir + 1) % 4;
                                } else if (attempt == 1) {
                                    dir = (dir + 2) % 4;
                                } else {
                                    dir = (dir + 5) % 4;
                                }
                            }

                            if (dir != enemy.state) {
                                // Waits tileSize / 2 to tileSize - 1 steps' worth of time before
                                // turning: with tileSize 30 and initialTime 40, a draw of 15 gives
                                // 600 ms. A delay of zero would read as no pending turn, hence the
                                // minimum of 1.
                                int wait = Math.abs(EnemyPlane.battle.random.nextInt()) % tileSize / 2 + tileSize / 2;
                                enemy.delay = enemy.initialTime * wait;
                                if (enemy.delay == 0) {
                                    enemy.delay = 1;
                                }

                                enemy.lastUpdate = System.currentTimeMillis();
                                enemy.speed = dir;
                            }
                        }

                        reachedBase = false;
                    }
                }

                if (reachedBase) {
                    // Stage goals lost when this enemy reaches a base.
                    switch (stageNumber) {
                        case 1:
                            if (enemy.facingLeft) {
                                noStealthReached = false;
                            }
                            break;
                        case 5:
                            if (enemy.kind == 2) {
                                noAircraftReached = false;
                            }
                            break;
                        case 6:
                            if (waves[waveIndex].amount <= 3) {
                                noBossReached = false;
                            }
                            break;
                        case 7:
                            if (enemy.kind == 1) {
                                noTankReached = false;
                            }
                            break;
                        case 8:
                            hint8Pending = false;
                            break;
                        default:
                            break;
                    }

                    // Lives drop by the current stage's baseDamage, with waveIndex as the
                    // stage index, and never go below 0.
                    if (lives >= waves[waveIndex].baseDamage) {
                        GraphicsUtil.log((Object)("特定单位对基地的伤害=" + waves[waveIndex].baseDamage));
                        lives -= waves[waveIndex].baseDamage;
                    } else {
                        lives = 0;
                    }

                    enemyList.remove((Object)enemy);
                    i1--;
                    // At zero lives a lives purchase is offered and the defeat banner starts; the
                    // rest of the list waits for a later frame.
                    if (lives <= 0) {
                        game.dialog.beginSend(shopItemDescriptions[1], "102542", "sdf", BattleScreen.this, 1);
                        changeState(11);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Updates all active towers.
     */
    private void tickTowers() {
        for (int i = 0; i < activeSprites.items.count; i++) {
            Tower tower = (Tower)activeSprites.get(i);
            tower.update();
        }
    }

	// 推进子弹：按飞行类型朝目标移动，到达或超时后对目标结算伤害
	private void updateBullets()
	{
		Sprite item;
		// Stops at the first null entry. A removed shot is dropped and the index steps back.
		for (int i = 0; i < allyList.size() && (item = allyList.get(i)) != null; i++)
		{
			ShotTask bullet;
			if ((bullet = (ShotTask) item).removed)
			{
				allyList.remove((Object) bullet);
				i--;
			}
			else if (!bullet.arrived)
			{
				// Attack types 6 and 8 fly towards the target; any other type only waits out its
				// lifetime and then hits.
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
							minorStep = bullet.speed * Math.abs(bullet.target.getY() - bullet.getY())
									/ Math.abs(bullet.target.getX() - bullet.getX());
						}
					}
					else if (bullet.target.getY() != bullet.getY())
					{
						minorStep = bullet.speed * Math.abs(bullet.target.getX() - bullet.getX()) / Math.abs(bullet.target.getY() - bullet.getY());
					}
					// Direction codes: 0 west, 1 north-west, 2 north, 3 north-east, 4 east, 5
					// south-east, 6 south, 7 south-west, with y growing downwards.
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
						// Each move is clamped at the target coordinate, so the shot stops on it
						// rather than passing it.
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
					if (bullet.age >= bullet.lifetime)
					{
						bullet.arrived = true;
					}
					break;
				}
				bullet.age++;
				// A shot within speed of the target on both axes has arrived, whatever its type.
				if (Math.abs(bullet.target.getX() - bullet.getX()) < bullet.speed && Math.abs(bullet.target.getY() - bullet.getY()) < bullet.speed)
				{
					bullet.arrived = true;
				}
				// The hit lands once, on the frame the shot arrives, because arrived shots skip
				// this branch afterwards. When the tower config's rows is above 0, it is passed to
				// splashDamage.
				if (bullet.arrived)
				{
					bullet.target.onHit(bullet.damage, bullet.tower);
					if (bullet.tower.towerData.rows > 0)
					{
						bullet.tower.splashDamage(bullet.target, bullet.tower.towerData.rows);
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
			int more;
			// A stream may hand the file over in several pieces; they are read until it ends, at
			// most 30720 bytes, so a larger file is cut short. An empty resource makes read return
			// -1, the array allocation throws, and null is returned. A missing resource also ends
			// in the catch and returns null.
			read = stream.read(buffer);
			while (read > 0 && (more = stream.read(buffer, read, buffer.length - read)) > 0)
			{
				read += more;
			}
			byte[] data = new byte[read];
			stream.close();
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
	 * This restores the field initial values for a new round, except four flags. noTankReached,
	 * noBossReached, noAircraftReached and noStealthReached become true here, though a fresh
	 * instance has them false.
	 */
	private void resetState() {
		// Re-arms the two purchase offers that updateState shows during battle.
		GraphicsUtil.autoScroll = true;
		GraphicsUtil.wrapLines = true;
		hintState = 0;
		creditsLines = null;
		// Restarts the story scroll one font line above the bottom.
		bottomY = 320 - GraphicsUtil.fontHeight;
		carouselIndex = 0;
		animTick = 0;
		offsetX = 0;
		offsetY = 0;
		gameRunning = false;
		gameOver = false;
		spawnIndex = 0;
		allyList.clear();
		waveIndex = 0;
		enemyList.clear();
		activeSprites.clear();
		selectedTower = 0;
		dragIndex = 0;
		selectedSlot = 0;
		menuCursor = 0;
		queueIndex = 0;
		// With no map, the next loading pass parses the stage file again.
		mapData = null;
		loadStep = 0;
		towerSlots = null;
		tutorialStep = 0;
		// Setting conversationId and lastSelection to -1 lets the opening script and the mission
		// panel show again.
		conversationId = -1;
		lastSelection = -1;
		active = false;
		artilleryBuilt = false;
		exitRequested = false;
		attackCounter = 0;
		messageX = 240;
		backupTaken = false;
		isLocked = false;
		hint8Pending = true;
		noTankReached = true;
		noBossReached = true;
		noAircraftReached = true;
		noStealthReached = true;
		spawnCounter = 0;
	}

	/**
	 * Reads the enemy config file: a 4-byte value, a byte and a string are skipped, then a count
	 * byte and that many Monster records. If the file cannot be read it returns false and
	 * monsterTypes stays as it was.
	 */
	private boolean loadEnemyTypes(String fileName) {
		byte abyte0[];
		if ((abyte0 = readResource("/" + fileName)) == null) {
			return false;
		} 
		ByteReader reader;
		reader = new ByteReader(abyte0);
		reader.read(4);
		reader.readByte();
		reader.readString();
		int count = reader.readByte();
		monsterTypes = new Monster[count];
		for (int i = 0; i < count; i++) {
			monsterTypes[i] = new Monster();
			monsterTypes[i].load(reader);
		}

		return true;
	}

	/**
	 * Reads the tower config file in the same way, then raises each level's values by the player's
	 * permanent upgrades. towerTypes is rebuilt from the file on every parse, so the bonuses apply
	 * to fresh values and do not stack from round to round.
	 */
	private boolean loadTowerTypes(String fileName) {
		byte abyte0[];
		if ((abyte0 = readResource("/" + fileName)) == null) {
			return false;
		}
		ByteReader reader;
		(reader = new ByteReader(abyte0)).read(4);
		reader.readByte();
		int count = reader.readByte();
		towerTypes = new EnemyConfig[count];
		for (int i = 0; i < count; i++) {
			towerTypes[i] = new EnemyConfig();
			towerTypes[i].load(reader);
			// Upgrade levels start at 1, and 0 means none. Row level-1 of upgradeCosts gives the
			// percentage: column 1 for attack, 2 for speed, 3 for range.
			// The table's rows are attributes and its columns levels: each level gets it.
			for (int j = 0; j < towerTypes[i].table[0].length; j++) {
			if (BuildScreen.attackLevel != 0) {
				int miningMoneyPct = BuildScreen.upgradeCosts[BuildScreen.attackLevel - 1][1];
				towerTypes[i].table[0][j] = GraphicsUtil.addPercent(towerTypes[i].table[0][j], miningMoneyPct);
			}
			if (BuildScreen.speedLevel != 0) {
				int miningLife = BuildScreen.upgradeCosts[BuildScreen.speedLevel - 1][2];
				towerTypes[i].table[EnemyConfig.ATTR_LEVEL][j] = GraphicsUtil.addPercent(towerTypes[i].table[EnemyConfig.ATTR_LEVEL][j], miningLife);
			}
			if (BuildScreen.rangeLevel != 0) {
				int extraPct = BuildScreen.upgradeCosts[BuildScreen.rangeLevel - 1][3];
				towerTypes[i].table[EnemyConfig.ATTR_TYPE][j] = GraphicsUtil.addPercent(towerTypes[i].table[EnemyConfig.ATTR_TYPE][j], extraPct);
			}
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

		ByteReader reader = new ByteReader(abyte0);

		// ---- 文件头 ----
		reader.read(4);
		reader.readByte();
		reader.readString();
		reader.readString();
		// Starting gold from the file; the lives read here are replaced further down.
		gold   = reader.read(2);
		maxLives = lives = reader.read(2);

		// ---- 塔 / 兵配置文件 ----
		String towerFile = reader.readString();
		GraphicsUtil.log((Object) ("塔文件" + towerFile));
		// The config files are read here, so towerTypes and monsterTypes exist when loading step 3
		// builds the sprites.
		loadTowerTypes(towerFile);

		String enemyFile = reader.readString();
		GraphicsUtil.log((Object) ("兵文件" + enemyFile));
		loadEnemyTypes(enemyFile);

		reader.read(2);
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
		// Cells are square, with the background's tile width: a 240-pixel sheet with 8 tiles per
		// row gives 30.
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
		reader.read(2);
		// The file stores rows before columns.
		mapCols2 = reader.read(2);
		mapCols = reader.read(2);
		reader.readByte();

		// ---- 网格 ----
		mapData = new short[mapCols2 * mapCols];
		int spawnIdx = 0;
		int enemyIdx = 0;
		for (int cell = 0; cell < mapData.length; cell++)
		{
			mapData[cell] = (short)reader.read(2);
			if ((mapData[cell] & 0xF) == 4)
			{
				// Cell index 37 on a 10-column map is row 3, column 7.
				spawnRows[spawnIdx] = cell / mapCols;
				spawnCols[spawnIdx] = cell % mapCols;
				int par36 = spawnRows[spawnIdx];
				int par37 = spawnCols[spawnIdx];
				byte byte6;
				// A spawn cell on the top row moves to row -1, and one in the left column moves to
				// column -1, one cell outside the grid; one on the bottom row or in the right column
				// moves one cell past it.
				if (par36 == 0)
				{
					byte6 = 0;
				}
				else if (par37 == 0)
				{
					byte6 = 1;
				}
				else if (par36 == mapCols2 - 1)
				{
					byte6 = 2;
				}
				else if (par37 == mapCols - 1)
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

			// Base cells are stored where they are, inside the grid.
			if ((mapData[cell] & 0xF) == 5)
			{
				baseRows[enemyIdx] = cell / mapCols;
				baseCols[enemyIdx] = cell % mapCols;
				enemyIdx++;
			}
		}

		// ---- 出兵波次 ----
		int wavesCount = reader.readByte();
		waves = new Lane[wavesCount];
		for (int i = 0; i < wavesCount; i++)
		{
			waves[i] = new Lane();
			Lane lane = waves[i];
			reader.read(2);
			lane.enemyType  = reader.readByte();
			lane.amount     = reader.readByte();
			lane.delay      = reader.read(4);
			reader.read(2);
			lane.baseDamage = reader.read(2);
			reader.read(2);
			lane.entranceMode = reader.readByte();
			lane.pathIndex  = reader.readByte();
			lane.hpLevel    = reader.read(1);
			lane.speedLevel = reader.read(1);
			lane.reward     = reader.readByte();
			lane.formation  = reader.readByte();
			lane.flag       = reader.readByte();
		}

		// ---- 清空本关的状态对象 ----
		waveIndex = 0;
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

		// The starting lives from the file are overwritten here. maxLives is set equal to lives, and
		// healing is capped at it.
		maxLives =lives = BuildScreen.durabilityLevel;

		// The objective flags are sized from the stage's mission list; from stage 20 up the arrays
		// from before are kept.
		if(stageNumber<20){
			available=new boolean[missionObjectives[stageNumber].length];
			hintShown=new boolean[missionObjectives[stageNumber].length];
		}

		// A goal already earned in an earlier round starts as met and shown, so its check mark
		// does not animate.
		if(byteInfor[0]==1&&stageNumber==0) available[1]=hintShown[1]=true;
		if(byteInfor[3]==1&&stageNumber==1) available[1]=hintShown[1]=true;
		if(byteInfor[15]==1&&stageNumber==5) available[2]=hintShown[2]=true;

		return true;
	}

	private synchronized boolean loadStageImages(int stage_id)
	{
		try
		{
			// Loads what the target state draws, passing each current reference to
			// loadCachedImage. An exception returns false, so changeState keeps the old state.
			switch (stage_id)
			{
			case 2: // '\002'  对话头像
				defaultPortrait = GraphicsUtil.loadCachedImage(defaultPortrait, "/conversation/bl.png");
				sovietPortrait = GraphicsUtil.loadCachedImage(sovietPortrait, "/conversation/sj.png");
				germanPortrait = GraphicsUtil.loadCachedImage(germanPortrait, "/conversation/dj.png");
				alliedPortrait = GraphicsUtil.loadCachedImage(alliedPortrait, "/conversation/mj.png");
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
				defeatBanner = GraphicsUtil.loadCachedImage(defeatBanner, "/result/lose.png");
				break;

			case 12: // '\f'   关卡成功
				victoryBanner = GraphicsUtil.loadCachedImage(victoryBanner, "/result/win.png");
				break;

			case 13: // '\r'
				// With no slots, this returns true and leaves menuItems unchanged.
				if (towerSlots == null || towerSlots.length == 0) return true;

				menuItems = new String[towerSlots.length];
				for (int i = 0; i < towerSlots.length; i++)
					menuItems[i] = towerSlots[i].getName();

				break;

			case 14: // '\016'
				banner = GraphicsUtil.loadCachedImage(banner, "/result/tg.png");
				// The story text is wrapped to 230 pixels for drawStory.
				creditsLines = GraphicsUtil.wrapText(readTextResource("/result/tg.txt"), GraphicsUtil.font, 230);
				break;
			}
			return true;
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
		return false;
	}

	public final void handle(int par1, int event)
	{
		// Answer from a dialog shown with id par1: event 8 carries out the action asked about and
		// event 16 backs out. Dialogs shown with id -1 have no case here.
		switch (par1)
		{
		case 0: // '\0'
			break;

		case 1: // '\001'
			switch (event)
			{
			case 8: // '\b'
				// Sells the tower chosen in the sell menu, then returns to battle.
				if (focusedTower != null) focusedTower.sell();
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
				game.helpScreen.refreshUnits();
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
				// Either answer turns autoScroll off, so updateState stops offering this purchase
				// until resetState; case 6 does the same with wrapLines.
				game.dialog.beginDualSend(shopItemDescriptions[3], "", "", "", this, 3);
				GraphicsUtil.autoScroll = false;
			}
			else if (event == 16)
			{
				GraphicsUtil.autoScroll =false;
			}
			return;
		case 6: // '\006'
			if (event == 8)
			{
				game.dialog.beginSend(shopItemDescriptions[4], "", "", this, 4);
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
				// Tactic purchases cost 50 or 10 of BuildScreen.gold; when the total is short, a
				// BuildScreen.gold purchase is offered instead.
				if (BuildScreen.gold < 50) {
					game.dialog.beginSend(shopItemDescriptions[2], "102542", "sdf", this, 2);
				} else {
					BuildScreen.gold -= 50;
					towerSlots[carouselIndex].purchase();
				}
			} else if (event == 16) {
			}
			break;
		case 8: // '\b'
			if (event == 8) {
				if (BuildScreen.gold < 10) {
					game.dialog.beginSend(shopItemDescriptions[2], "102542", "sdf", this, 2);
					break;
				}
				BuildScreen.gold -= 10;
				towerSlots[carouselIndex].purchase();
			}
			break;
		}
	}

	public final void handleAction(int action, int extra)
	{
		// Applies effect number action.
		switch (action)
		{
		case 0: // '\0'  金币+100
			gold += 100;
			break;
		case 1: // '\001'  回复生命值
			// Heal 5, capped at maxLives. With maxLives 20, lives 17 becomes 20 and lives 10 becomes
			// 15.
			if (lives <= maxLives - 5) {
				lives += 5;
			}else{
				lives =maxLives;
			}
			// changeState(1) also takes the screen out of the defeat banner (state 11) that
			// moveEnemies opens together with this offer.
			changeState(1);
			break;
		case 2:
			BuildScreen.gold += 50;
			game.helpScreen.saveData();
			break;

		case 3: // '\003'
			// Record 7 byte 0 keeps this purchase across sessions. GraphicsUtil.paused turns on
			// the wave-queue icons and makes the shop refuse the item again.
			byte[] saveInfor=RecordHelper.readRecord("mapInfor", 7, 0, 0);
			saveInfor[0]=1;
			RecordHelper.writeRecord("mapInfor", 7, saveInfor);
			GraphicsUtil.paused = true;
			break;

		case 4: // '\004'
			// Record 7 byte 1 does the same for this purchase. GraphicsUtil.dirty allows loading
			// from the save point and stops the auto-save offer.
			byte[] saveInfor2=RecordHelper.readRecord("mapInfor", 7, 0, 0);
			saveInfor2[1]=1;
			RecordHelper.writeRecord("mapInfor", 7, saveInfor2);
			GraphicsUtil.dirty = true;
			break;
		case 5:
			// Calls setLevel(0) on every tactic, the same call made when the stage 1 tactic is
			// created.
			if(towerSlots==null) return;
			for (int j = 0; j < towerSlots.length; j++) {
				if(towerSlots[j]!=null)
					towerSlots[j].setLevel(0);

			}
			break;

		case 6: // '\006'  每个敌人受到等同其最大生命值的伤害
			for (int i = 0; i < enemyList.items.count; i++) {
				EnemyPlane enemyPlane = (EnemyPlane)enemyList.get(i);
				enemyPlane.onHit(enemyPlane.maxHealth, null);
			}
			break;
		}
	}
}
