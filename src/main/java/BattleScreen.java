import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏的正式开始
public  final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {
    /**
     * The fields below serve a 240 x 320 pixel screen; many drawing coordinates in this class
     * assume that size.
     */
    public Monster[] monsters;
    public EnemyConfig[] towerTypes;
    private Lane[] stages;
    private int frameCounter;
    private int loadProgress;
    private int flashLevel;
    public int gameflag;
    private int lastTick;
    private long startTime;
    private int state;
    private int blinkPhase;
    private DialogBox dialog;
    public Random random = new Random();
    private ObjectList fore;
    public ObjectList enemyList;
    public ObjectList allyList;
    public ObjectList activeSprites;
    public GameCanvas game;
    private short[] mapData;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapCols2;
    public int boardOriginX;
    public int boardOriginY;
    private int[] spawnRows = new int[5];
    private int[] spawnCols = new int[5];
    private int[] enemyRows = new int[5];
    private int[] enemyCols = new int[5];
    private int menuOffset;
    private int introFrames;
    private Image backgroundImage;
    private Image cursorImage;
    private Image iconImage;
    private Image buttonImage;
    private Image entranceArrowImg;
    private Image buttonSheet;
    private Image arrowImg;
    private Image bow;
    private Image alliedPortrait;
    private Image sovietPortrait;
    private Image germanPortrait;
    private Image defaultPortrait;
    private Image femaleCommanderPortrait;
    private Image aircraftSheet;
    private Image soldierSheet;
    private Image propImg;
    private Image infantrySheet;
    private Image infantryImg;
    private Image coinIcon;
    private Image sparkImg;
    private Image heliPropImg;
    private Image healthImg;
    private String[] creditsLines;
    private boolean hideHud;
    private int dialogPosition;
    private int dialogLength;
    public int stageNumber = 0;
    public int conversationStep;
    private int spawnIndex2;
    private int remainToSpawn;
    public int gold;
    private int lives;
    private int maxPos;
    private boolean gameOver;
    private Image addMoneyImg;
    private Image moneyImg;
    private NameIndex[] spriteSheets;
    private int[][] pathTable;
    private int selectedTower;
    private int carouselOffset;
    private int dragIndex;
    private boolean highlighted;
    private Tower billing;
    private int menuCursor;
    private Image checkImage;
    private Image arrowImage;
    private Image bannerImage;
    private Image flyImg;
    private Image imageSpark;
    private Image bowFarIcon;
    private Image bossTkImg;
    private Image bossPlaneImg;
    private Image bossSoldierImg;
    private InventoryItem[] towerSlots;
    private int conversationId = -1;
    public int animFrame2;
    private int carouselIndex;
    private String conversationText;
    private String currentLine;
    private String speakerName;
    private boolean stageStarted;
    private int lastSelection = -1;
    private Graphics canvasGraphics;
    private int hintState;
    private int panelY;
    private int messageX = 240;
    private int panelHeight;
    private boolean isVisible;
    private boolean backupTaken;
    private boolean isLocked;
    private boolean[] hintShown;
    public boolean[] available;
    private int hintTimer;
    private int spawnCounter2;
    public boolean active;
    private NameIndex infoPanel;
    private NameIndex panelBackground;
    private String[] menuItems;
    /**
     * Each array is drawn one entry per row, and menuCursor indexes into it.
     */
    private static final String[] nextWarLabels = { "\u4E0B\u4E00\u6218\u5F79", "\u91CD\u65B0\u5F00\u59CB", "\u8FD4\u56DE\u83DC\u5355" };
    private static final String[] gameOverMenuItems = { "\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB", "\u91CD\u65B0\u5F00\u59CB", "\u8FD4\u56DE\u83DC\u5355" };//游戏结束菜单标签
    private static final String[] mainMenuItems = { "\u7EE7\u7EED\u6E38\u620F", "\u4EFB\u52A1\u63D0\u793A", "\u6218\u672F\u4ECB\u7ECD", "\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB", "\u5E2E\u52A9", "\u91CD\u65B0\u5F00\u59CB", "\u9000\u51FA\u6E38\u620F" };
    public static boolean bossDefeated;
    /**
     * These are the centre of the 240 x 320 screen.
     */
    public int[] anchorPoints = { 120, 160 };
    private int randomIndex;
    public static boolean confirmUpgrade;
    private int animTick;
    private boolean canUndo;
    private boolean canRedo;
    private boolean buildReady;
    private boolean isReady;
    private boolean hint8Pending = true;
    private int spawnCounter;
    private int attackCounter = 0;
    private EnemyConfig[] backupActors;
    private int[] backupTypes;
    private int[][] backupPositions;
    private int reserveCount;
    private int savedWorld;
    private int[] defaultCoords = { 106, 7 };
    private int comboCount = 0;
    private boolean autoSaveQueued;
    public boolean artilleryBuilt = false;
    public boolean exitRequested = false;
    private int menuIndex;
    /**
     * This is one font line above the bottom edge. It is read from GameUtil.fontHeight when the
     * object is built, so the font must already be set up by then.
     */
    private int bottomY = 320 - GameUtil.fontHeight;
    private int lastMouseX;
    private int lastMouseY;
    private int dragStartX;
    private int dragStartY;
    private int dragDeltaX;
    private static int sharedCounterA;
    private static int cachedFrame;
    public static int tileSize;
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
     * Screen for one battle. It starts in state 100, which draws the loading screen.
     */
    public BattleScreen(GameCanvas game) {
        this.game = game;
        this.dialog = new DialogBox();
        final Rect rect = new Rect(0, 0, 0, 0);
        this.fore = new ObjectList(2);
        rect.set(0, 0, 240, 320);
        this.activeSprites = new ObjectList();
        // fore draws activeSprites before enemyList. allyList is never added to fore.
        this.fore.add(this.activeSprites);
        this.enemyList = new ObjectList();
        this.fore.add(this.enemyList);
        this.allyList = new ObjectList();
        this.resetState();
        this.changeState(100);
    }

    /**
     * Picks what to draw from state. The dialog box, if showing, is always drawn last so it covers
     * every state.
     */
    public final void render(Graphics graphics) {
        this.canvasGraphics = graphics;
        this.canvasGraphics.setFont(GameUtil.font);
        switch (this.state) {
            case 1: {
                this.paintBoard(this.canvasGraphics);
                break;
            }
            case 2: {
                this.paintBoard(this.canvasGraphics);
                final Graphics canvasGraphics = this.canvasGraphics;
                final int conversationId = this.conversationId;
                final int animFrame2 = this.animFrame2;
                final Graphics g = canvasGraphics;
                final int conversation2 = conversationId;
                final int processindex = animFrame2;
                final BattleScreen screen = this;
                if (screen.conversationText == null) {
                    // The file is read once and cached. Later steps reuse it until
                    // conversationText is set back to null.
                    screen.conversationText = screen.readTextResource("/conversation/conversation" + conversation2 + ".txt");
                }
                if (screen.currentLine == null) {
                    // find the line of the current step; each line ends with "\r\n"
                    int lineStart = 0;
                    int index = 0;
                    int lineEnd = 0;
                    // Skips processindex lines, each assumed to end in "\r\n", which is why two
                    // characters are skipped. For "A:x\r\nB:y\r\n" and step 1, this gives
                    // lineStart 5 and lineEnd 8, so the line is "B:y".
                    while (lineStart < screen.conversationText.length()){
                        lineEnd = screen.conversationText.indexOf("\r", lineStart);
                        if (index >= processindex) {
                            break;
                        }
                        lineStart = lineEnd + 2;
                        ++index;
                    }
                    // There is no line for this step, so the conversation is over. For step 2 of
                    // the text above, lineStart 10 >= lineEnd 8. Breaking here leaves out this
                    // frame's text panel.
                    if (lineStart >= lineEnd) {
                        if (screen.conversationStep == 0) {
                            screen.setSelectedLevel(screen.conversationStep);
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
                        // Every line must contain ':'. Without it, indexOf returns -1 and
                        // substring throws. Only the first ':' splits, so later colons stay in the
                        // text.
                        screen.speakerName = screen.currentLine.substring(0, screen.currentLine.indexOf(":"));
                        screen.currentLine = screen.currentLine.substring(screen.currentLine.indexOf(":") + 1);
                    }
                }
                // Text panel spans y 240 to 290 and has a two-pixel border.
                g.setColor(5526612);
                g.fillRect(0, 240, 240, 50);
                g.setColor(30, 28, 33);
                g.drawRect(0, 240, 240, 50);
                g.setColor(102, 98, 98);
                g.drawRect(1, 241, 238, 48);
                // This leaves room for two text lines above the panel's bottom edge. With
                // fontHeight 16 it is 255.
                final int textY = 290 - (GameUtil.fontHeight << 1) - 3;
                int startTextX = 40;
                // Speakers with this suffix are drawn on the right, portrait at x 200, so their
                // text starts at x 4 instead of 40.
                if (screen.speakerName.endsWith("\u5fb7\u519b\u6307\u6325\u5b98")) {
                    startTextX = 4;
                }
                final String speakerName = screen.speakerName;
                final int portraitDrawY = 232;
                final int portraitOffsetX = 4;
                final Graphics graphics2 = g;
                final BattleScreen battleScreen2 = screen;
                int portraitX = portraitOffsetX;
                // If no suffix matches, the default portrait is used.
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
                    // Anchor 20 is TOP | LEFT.
                    graphics2.drawImage(portrait, portraitX, portraitDrawY, 20);
                }
                g.setColor(16777215);
                // + binds tighter than << and >, so the threshold is (fontHeight + 1) * 2. With
                // fontHeight 16, stageStarted becomes true when the returned value plus
                // scrollOffset exceeds 34.
                screen.stageStarted = GameUtil.drawWrappedText(g, startTextX, textY, 196, GameUtil.fontHeight << 1, screen.currentLine) + GameUtil.scrollOffset > GameUtil.fontHeight + 1 << 1;
                // Only in stage 0, steps 2 to 5, is the bottom bar shown during the talk.
                if (screen.stageNumber == 0 && this.animFrame2 < 6 && this.animFrame2 > 1) {
                    this.drawBottomBar(g, 30, 30, 11);
                }
                if (screen.stageNumber == 0 && this.animFrame2 == 6) {
                    // At step 6 of stage 0, the bottom strip from y 295 to 320 is outlined,
                    // changing colour every frame.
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
            case 3: {
                this.paintBoard(this.canvasGraphics);
                this.panelBackground.drawPanel(this.canvasGraphics, 0, 0, 5, 31);
                this.canvasGraphics.setColor(24, 50, 36);
                this.canvasGraphics.fillRect(8, 59, 223, 45);
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.drawRect(8, 59, 223, 45);
                this.drawWheel(this.canvasGraphics, 59);
                this.canvasGraphics.setColor(16777215);
                this.canvasGraphics.setFont(GameUtil.font);
                // Anchor 17 is TOP | HCENTER, so x 120 centres on the screen.
                this.canvasGraphics.drawString(this.towerTypes[this.selectedTower].name, 120, 37, 17);
                this.canvasGraphics.drawImage(this.coinIcon, 95, 108, 20);
                this.canvasGraphics.setFont(GameUtil.font);
                // Stats shown here are read from column 0 of the table.
                this.canvasGraphics.drawString("" + this.towerTypes[this.selectedTower].table[EnemyConfig.PRICE][0], 95 + this.coinIcon.getWidth(), 108, 20);
                this.canvasGraphics.drawString("\u5a01\u529b: " + this.towerTypes[this.selectedTower].table[0][0], 33, 135, 20);
                this.canvasGraphics.drawString("\u5c04\u901f\uFF1A" + this.towerTypes[this.selectedTower].table[EnemyConfig.FIRE_RATE][0], 131, 135, 20);
                this.canvasGraphics.drawString("\u8303\u56F4\uFF1A" + this.towerTypes[this.selectedTower].table[EnemyConfig.RANGE][0], 33, 158, 20);
                this.canvasGraphics.drawString("\u6E85\u5C04\uFF1A" + this.towerTypes[this.selectedTower].rows, 131, 158, 20);
                GameUtil.drawCenteredText(this.canvasGraphics, 26, 187, 187, 75, this.towerTypes[this.selectedTower].description);
                this.drawBottomBar(this.canvasGraphics, 30, 3, 2);
                break;
            }
            case 4: {
                this.paintBoard(this.canvasGraphics);
                this.drawMenuPanel(graphics);
                break;
            }
            case 5: {
                this.paintBoard(this.canvasGraphics);
                final Graphics canvasGraphics = this.canvasGraphics;
                final BattleScreen battleScreen = this;
                final int tileOffsetX = battleScreen.boardOriginX + battleScreen.offsetX;
                final int tileOffsetY = battleScreen.boardOriginY + battleScreen.offsetY;
                int barYOffset = 25;
                final int spareHeight;
                // When the map is shorter than 270 pixels, the overlay moves down by the spare
                // height. Example: offsetY 10, mapCols2 8 and tileSize 30 give spare 20, so
                // barYOffset is 45.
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
                // The translate must be undone before the bar, status and queue, which use screen
                // coordinates.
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
                // Nothing is drawn for this state. Only the dialog can appear.
                break;
            }
            case 9: {
                this.canvasGraphics.setColor(0);
                // A 1-pixel line centred on (120, 160) that widens with flashLevel. For flashLevel
                // 3 it starts at x 90 and is 60 wide.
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
                this.drawSlideBanner(this.canvasGraphics, 0);
                break;
            }
            case 12: {
                this.paintBoard(graphics);
                this.drawSlideBanner(this.canvasGraphics, 1);
                break;
            }
            case 13: {
                this.drawTechPanel(this.canvasGraphics);
                break;
            }
            case 14: {
                this.drawCredits(this.canvasGraphics);
                break;
            }
            case 15: {
                this.paintBoard(graphics);
                this.drawYesNoDialog(this.canvasGraphics);
                break;
            }
            case 100: {
                final Graphics canvasGraphics2 = this.canvasGraphics;
                // margin / 5 is truncated before the multiply. For margin 203 and loadProgress 3
                // this gives 120. At loadProgress 5 it reaches 200, not 203.
                LoadingScreen.getInstance().setProgress(LoadingScreen.margin / 5 * this.loadProgress);
                LoadingScreen.getInstance().draw(canvasGraphics2);
                break;
            }
            default: {
                GameUtil.log((Object) "draw nothing");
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
     * Applies effect n to the enemies or to the player. Cases 1, 3, 4 and 5 are undone by
     * clearTurnEffect with the same n. The enemy loops in cases 0, 1, 4 and 5 stop at the first
     * flipped enemy and leave the rest untouched.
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
                        // Damage is a third of maxHealth, or a sixth for strongArmor. For
                        // maxHealth 90 that is 30 or 15.
                        enemyPlane.onHit(enemyPlane.maxHealth / 3, null);
                    }
                    else {
                        enemyPlane.onHit(enemyPlane.maxHealth / 6, null);
                    }
                }
                // Unless the menu (state 4) is open, play returns to state 1 with the HUD hidden.
                if (this.state == 4) {
                    return;
                }
                this.changeState(1);
                this.hideHud = true;
                break;
            }
            case 1: {
                for (int i = 0; i < this.enemyList.items.count; ++i) {
                    final EnemyPlane enemyPlane2 = (EnemyPlane)this.enemyList.get(i);
                    if (enemyPlane2.flipped) {
                        return;
                    }
                    // moneyShown stays set until clearTurnEffect(1).
                    enemyPlane2.moneyAmount = 100000;
                    enemyPlane2.moneyShown = true;
                }
                return;
            }
            case 2: {
                // Adds one life, never above maxPos.
                if (this.lives < this.maxPos) {
                    ++this.lives;
                    break;
                }
                break;
            }
            case 3: {
                for (int k = 0; k < this.enemyList.items.count; ++k) {
                    final EnemyPlane enemyPlane3 = (EnemyPlane)this.enemyList.get(k);
                    if (enemyPlane3.flipped) {
                        // clearTurnEffect(3) sets flipped again only on enemies facing left.
                        enemyPlane3.flipped = false;
                    }
                }
                return;
            }
            case 4: {
                // attackCounter is shared by all enemies and counts calls. clearTurnEffect(4)
                // resets it.
                ++this.attackCounter;
                for (int l = 0; l < this.enemyList.items.count; ++l) {
                    final EnemyPlane enemyPlane4 = (EnemyPlane)this.enemyList.get(l);
                    if (enemyPlane4.flipped) {
                        return;
                    }
                    // the burn stops once it has taken 40% of the maximum health
                    if (!enemyPlane4.strongArmor) {
                        // For maxHealth 100: each call deals 5, and at attackCounter 8 the check
                        // gives 40 >= 40. The burn therefore ends after 7 hits, 35 damage in all.
                        // It also returns here, so later enemies are skipped on that call.
                        if (this.attackCounter * enemyPlane4.maxHealth / 20 >= enemyPlane4.maxHealth * 40 / 100) {
                            enemyPlane4.fireShown = false;
                            return;
                        }
                        enemyPlane4.fireShown = true;
                        enemyPlane4.fireValue = 100000;
                        enemyPlane4.onHit(enemyPlane4.maxHealth / 20, null);
                    }
                    else {
                        // Armored enemies take maxHealth / 60 per call. For maxHealth 100 that is
                        // 1 per call, and it stops at attackCounter 24.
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
                GameUtil.log((Object) "\u654C\u4EBA\u89C1\u7D20");
                for (int n2 = 0; n2 < this.enemyList.items.count; ++n2) {
                    final EnemyPlane enemyPlane5 = (EnemyPlane)this.enemyList.get(n2);
                    if (enemyPlane5.flipped) {
                        return;
                    }
                    enemyPlane5.flameShown = true;
                    enemyPlane5.flameValue = 100000;
                    // hitRate 50 holds until clearTurnEffect(5) sets it back to 0.
                    enemyPlane5.hitRate = 50;
                }
                return;
            }
            case 6: {
                // Adds four lives, capped at maxPos. With lives 7 and maxPos 10, the result is 10.
                if (this.lives <= this.maxPos - 4) {
                    this.lives += 4;
                    return;
                }
                this.lives = this.maxPos;
                return;
            }
            case 7: {
                // randomIndex must be a valid index into enemyList.
                final EnemyPlane enemyPlane9 = (EnemyPlane)this.enemyList.get(this.randomIndex);
                if (!enemyPlane9.strongArmor) {
                    if (enemyPlane9 != null) {
                        // Damage equal to maxHealth removes all of an unarmored enemy's health.
                        enemyPlane9.onHit(enemyPlane9.maxHealth, null);
                        return;
                    }
                }
                else if (enemyPlane9 != null) {
                    // Armored enemies take an eighth, 25 / 200, of maxHealth. For 80 that is 10.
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
     * Undoes applyTurnEffect(n). The loops in cases 1, 4 and 5 stop at the first enemy facing
     * left.
     */
    public final void clearTurnEffect(final int n) {
        final int state = n;
        switch (state) {
            case 1: {
                for (int i = 0; i < this.enemyList.items.count; ++i) {
                    final EnemyPlane enemyPlane = (EnemyPlane)this.enemyList.get(i);
                    if (enemyPlane.facingLeft) {
                        return;
                    }
                    enemyPlane.moneyShown = false;
                }
                return;
            }
            case 3: {
                for (int j = 0; j < this.enemyList.items.count; ++j) {
                    final EnemyPlane enemyPlane2 = (EnemyPlane)this.enemyList.get(j);
                    if (enemyPlane2.facingLeft) {
                        enemyPlane2.flipped = true;
                    }
                }
                return;
            }
            case 4: {
                this.attackCounter = 0;
                for (int k = 0; k < this.enemyList.items.count; ++k) {
                    final EnemyPlane enemyPlane3 = (EnemyPlane)this.enemyList.get(k);
                    if (enemyPlane3.facingLeft) {
                        return;
                    }
                    enemyPlane3.fireShown = false;
                }
                return;
            }
            case 5: {
                for (int l = 0; l < this.enemyList.items.count; ++l) {
                    final EnemyPlane enemyPlane4 = (EnemyPlane)this.enemyList.get(l);
                    if (enemyPlane4.facingLeft) {
                        return;
                    }
                    enemyPlane4.flameShown = false;
                    enemyPlane4.flameValue = 0;
                    enemyPlane4.hitRate = 0;
                    // This resets the enemy's timer to its full limit.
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
     * Draws a checkbox at x 196, row y. x, w and h do not affect the drawing.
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
        // hintTimer points at the first entry that is available but not yet shown. Only that entry
        // animates, so checks appear one at a time.
        for (int i = 0; i < this.available.length; ++i) {
            if (!this.hintShown[i] && this.available[i]) {
                this.hintTimer = i;
                break;
            }
        }
        // the check mark is revealed in 10 steps
        if (index == this.hintTimer && this.available[index] && !this.hintShown[index]) {
            final int w2 = this.checkImage.getWidth() / 10;
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipWidth = g.getClipWidth();
            final int clipHeight = g.getClipHeight();
            // The partial check is drawn only for rows between y 30 and 302.
            if (y > 30 && y < 302) {
                GameUtil.drawAnchoredImage(g, 196, y, this.checkImage, 0, 0, w2 * this.spawnCounter2, this.checkImage.getHeight(), 20);
            }
            // Restores the clip saved above.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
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
     * Menu panel that opens over five intro frames. It is sized to the width of that label plus 2
     * and centred on the 240-pixel screen, since - binds tighter than >>.
     */
    private void drawMenuPanel(final Graphics g) {
        final int w = 240 - GameUtil.font.stringWidth("\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB") - 2 >> 1;
        final int y = 50;
        final int w2 = GameUtil.font.stringWidth("\u4ECE\u5B58\u50A8\u70B9\u5F00\u59CB") + 2;
        // Each item is given 25 pixels, so 7 items make 175.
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
                // The panel grows in thirds: 58, 116, then 175 pixels for frames 2, 3 and 4.
                g.fillRect(w, y, w2, n * (this.introFrames - 1) / 3);
                break;
            }
            case 5: {
                g.setColor(54, 54, 54);
                g.fillRect(w, y, w2, n);
                g.setColor(0);
                g.drawRect(w, y, w2, n);
                for (int i = 0; i < BattleScreen.mainMenuItems.length; ++i) {
                    // The item at menuCursor is drawn white and the rest gold. Rows are 24 pixels
                    // apart inside the 25-per-item panel.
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
}
