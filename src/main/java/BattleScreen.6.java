import javax.microedition.lcdui.Image;

public final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {
    public Monster[] backgroundLayers;
    public EnemyConfig[] towerTypes;
    private Lane[] stages;
    private int animFrame3;
    private int flashLevel;
    public int animFrame;
    private int lastTick;
    private long startTime;
    private int state;
    private int blinkPhase;
    private Controller controller;
    private ObjectList background;
    public ObjectList enemyList;
    public ObjectList allyList;
    public ObjectList activeSprites;
    public GameCanvas game;
    private short[] mapData;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapRows;
    public int boardOriginX;
    public int boardOriginY;
    /**
     * Entrance tiles as row and column pairs. The spawn code uses indexes 0 and 1 only.
     */
    private int[] spawnRows = new int[5];
    private int[] spawnCols = new int[5];
    private int menuOffset;
    private int introFrames;
    private Image backgroundImage;
    private Image cursorImage;
    private Image iconImage;
    private Image buttonImage;
    private Image entranceArrowImg;
    private Image buttonSheet;
    private Image arrowImg;
    private Image background2;
    private Image buttonImg;
    private Image germanPortrait;
    private Image defaultPortrait;
    private Image femaleCommanderPortrait;
    private Image iconTowerLevel;
    private Image attackIcon;
    private Image imageArrow;
    private Image healthIcon;
    private Image imageTitle;
    private Image coinIcon;
    private Image bannerOn;
    private Image bannerOff;
    private Image banner;
    private Image overlayImage;
    private boolean hideHud;
    private int dialogPosition;
    private int dialogLength;
    public int stageNumber = 0;
    public int conversationStep;
    private int spawnIndex;
    private int delayCounter;
    public int gold;
    private int lives;
    private boolean gameOver;
    private Image panelImage;
    private Image addMoneyImg;
    private NameIndex[] spriteSheets;
    private int[][] pathTable;
    private int selectedTower;
    private int dragIndex;
    private Image checkImage;
    private Image arrowImage;
    private Image bannerImage;
    private Image flyImg;
    private Image imageSpark;
    private Image bowFarIcon;
    private Image bossTkImg;
    private Image bossPlaneImg;
    private Image bossSoldierImg;
    public int animFrame2;
    private boolean stageStarted;
    private boolean backupTaken;
    private boolean isLocked;
    public boolean[] available;
    public boolean active;
    private NameIndex infoPanel;
    private NameIndex panelBackground;
    public static boolean bossDefeated;
    private boolean canUndo;
    private boolean canRedo;
    private boolean buildReady;
    private boolean isReady;
    private boolean hint8Pending = true;
    private int spawnCounter;
    private EnemyConfig[] backupActors;
    private int[] backupTypes;
    private int[][] backupPositions;
    private int savedCounter;
    private int savedWorld;
    private int lastMouseX;
    private int lastMouseY;
    private int dragStartX;
    private int dragStartY;
    private int dragDeltaX;
    private static int cachedFrame;
    /**
     * Shared by all screens. Every tile-to-pixel conversion here depends on it being non-zero.
     */
    public static int tileSize;

    /**
     * Each credit grant is saved right away. Stage 3 and stages not listed grant nothing here, and
     * flags go to record 6.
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
                BuildScreen.credits += 20;
                game.helpScreen.save();
            }
            if (this.available[2]) {
                BuildScreen.credits += 25;
                game.helpScreen.save();
            }
        } else if (stageNumber == 4) {
            if (this.available[1]) {
                BuildScreen.credits += 25;
                game.helpScreen.save();
            }
        } else if (stageNumber == 5) {
            if (this.available[1]) {
                BuildScreen.credits += 60;
                game.helpScreen.save();
            }
            if (this.available[2]) {
                byte[] info = RecordHelper.readRecord("mapInfor", 6, 0, 0);
                info[15] = 1;
                RecordHelper.writeRecord("mapInfor", 6, info);
            }
        } else if (stageNumber == 6) {
            if (this.available[1]) {
                BuildScreen.credits += 50;
                game.helpScreen.save();
            }
            if (this.available[2]) {
                BuildScreen.credits += 30;
                game.helpScreen.save();
            }
        } else if (stageNumber == 7) {
            if (this.available[1]) {
                BuildScreen.credits += 90;
                game.helpScreen.save();
            }
        } else if (stageNumber == 8) {
            if (this.available[1]) {
                BuildScreen.credits += 100;
                game.helpScreen.save();
            }
        }
    }

    private void checkStageTriggers() {
        // Nothing is triggered on or past the last wave.
        if (conversationStep >= this.stages.length - 1) {
            return;
        }
        // Each tutorial trigger moves the step back by one and sets spawnCounter to 0. This makes
        // the wave-end test true again at once, so the same wave is re-entered after the dialog
        // state.
        if (stageNumber == 0 && conversationStep == 1 && animFrame2 == 9) {
            changeState(2);
            this.active = true;
            animFrame2 = 9;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && conversationStep == 3 && animFrame2 == 10) {
            changeState(2);
            this.active = true;
            animFrame2 = 10;
            this.stageStarted = false;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && conversationStep == 5 && animFrame2 == 11) {
            changeState(2);
            this.active = true;
            animFrame2 = 11;
            this.stageStarted = false;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && conversationStep == 7 && animFrame2 == 12) {
            changeState(2);
            this.active = true;
            animFrame2 = 12;
            this.stageStarted = false;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && conversationStep == 8 && animFrame2 == 13) {
            changeState(2);
            this.active = true;
            animFrame2 = 13;
            this.stageStarted = false;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
        if (stageNumber == 0 && conversationStep == 9 && animFrame2 == 14) {
            changeState(2);
            this.active = true;
            animFrame2 = 14;
            this.stageStarted = false;
            this.conversationStep--;
            this.spawnCounter = 0;
        }
    }

    private boolean isTutorialDone() {
        int count = 0;
        int boardX = this.boardOriginX;
        int boardY = this.boardOriginY;
        short tile;
        // The tile index must be in range even for the tutorial cases, because it is read before
        // them. Placement outside the tutorial needs the tile's low four bits to be 0 or 3.
        boolean blocked = (((tile = mapData[boardY / tileSize * mapCols + boardX / tileSize]) & 0xf) == 0 || (tile & 0xf) == 3);
        // During these tutorial steps only one exact cell is accepted, whatever the tile type. For
        // example, with a 16-pixel tile, boardOriginX 120 gives column 7.
        if (stageNumber == 0 && animFrame2 == 8) {
            if (this.boardOriginX / tileSize != 7 || this.boardOriginY / tileSize != 6) {
                return false;
            }
            return true;
        }
        if (stageNumber == 0 && animFrame2 == 10) {
            if (this.boardOriginX / tileSize != 8 || this.boardOriginY / tileSize != 3) {
                return false;
            }
            return true;
        }
        if (stageNumber == 0 && animFrame2 == 12) {
            if (this.boardOriginX / tileSize != 4 || this.boardOriginY / tileSize != 6) {
                return false;
            }
            return true;
        }
        if (stageNumber == 1 && animFrame2 == 6) {
            if (this.boardOriginX / tileSize != 4 || this.boardOriginY / tileSize != 4) {
                return false;
            }
            return true;
        }
        if (stageNumber == 1 && animFrame2 == 7) {
            if (this.boardOriginX / tileSize != 3 || this.boardOriginY / tileSize != 4) {
                return false;
            }
            return true;
        }
        if (!blocked) {
            return false;
        }
        // A cell that already holds a tower is refused.
        if (null != findObjectAt(boardX, boardY)) {
            return false;
        }
        return true;
    }

    /**
     * x and y are view coordinates snapped to a tile corner. A tower matches only when its
     * position is exactly that tile's centre in world coordinates.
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
        // Returns null when no tower matches, and selectedIndex is then left unchanged.
        if (i >= this.activeSprites.items.count) {
            return null;
        }
        return (Tower) this.activeSprites.get(i);
    }

    /**
     * Only zero or negative offsets are accepted, so the view never scrolls past the map origin.
     */
    private boolean moveView(int dx, int dy) {
        if (dx > 0 || dy > 0) {
            return false;
        }
        // The layers are moved by the difference between the old and new offsets, so the fields
        // must be updated only after these calls. Enemies and towers are not moved here.
        this.background.translate(this.offsetX - dx, this.offsetY - dy);
        this.allyList.translate(this.offsetX - dx, this.offsetY - dy);
        this.offsetX = dx;
        this.offsetY = dy;
        return true;
    }

    public final void update2() {
        // The clock starts on the first call, so tick 0 begins then and not at construction.
        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        }
        // One animation tick is 250 ms of elapsed time. All logic in the switch runs only when the
        // tick value changes, not on every call.
        this.animFrame = (int) (System.currentTimeMillis() - this.startTime) / 250;
        if (this.animFrame != this.lastTick) {
            switch (state) {
                case 1:
                    for (int i = 0; i < this.activeSprites.size(); i++) {
                        Tower tower = (Tower) this.activeSprites.get(i);
                        tower.aimAtTarget();
                    }
                    for (int i = 0; i < this.enemyList.size(); i++) {
                        EnemyPlane plane = (EnemyPlane) this.enemyList.get(i);
                        // Planes get strong armour only in waves of three enemies or fewer. The
                        // flag is re-evaluated every tick.
                        if (this.stages[this.conversationStep].enemyCount <= 3) {
                            plane.strongArmor = true;
                        } else {
                            plane.strongArmor = false;
                        }
                    }
                    waveUpdate: {
                        if (this.hideHud) {
                            // A wave is over only when no enemy is alive, active is false and
                            // every planned spawn has been made. Lists are cleared and the shared
                            // soldier animation is released before the next wave builds its own.
                            if (this.enemyList.size() == 0 && !this.active && this.spawnIndex >= this.spawnCounter) {
                                this.enemyList.clear();
                                this.allyList.clear();
                                if (EnemyPlane.soldierAnim != null) {
                                    EnemyPlane.soldierAnim.release();
                                    EnemyPlane.soldierAnim = null;
                                    EnemyPlane.soldierImage = null;
                                }
                                if (this.conversationStep == 0) {
                                    // Wave 0 advances only once gameOver is true. That flag is
                                    // first set by the spawn block below, so at least one pass
                                    // with active false must happen first.
                                    if (this.gameOver) {
                                        this.dialogPosition = -1;
                                        ++this.conversationStep;
                                        this.spawnCounter = this.stages[this.conversationStep].enemyCount;
                                        this.spawnIndex = 0;
                                        this.gold = GraphicsUtil.addPercent(this.gold, 5);
                                    }
                                } else {
                                    // every fourth wave the current state is backed up
                                    if (this.conversationStep % 4 == 0) {
                                        GraphicsUtil.log((Object) "这里备份以下数据_______________________________________________");
                                        this.backupTaken = true;
                                        this.lastMouseX = this.animFrame2;
                                        this.lastMouseY = this.gold;
                                        this.dragStartX = this.conversationStep;
                                        this.dragStartY = this.stageNumber;
                                        this.dragDeltaX = this.lives;
                                        this.delayCounter = this.spawnIndex;
                                        this.dialogLength = this.dialogPosition;
                                        this.savedWorld = this.savedCounter;
                                        this.backupActors = new EnemyConfig[this.activeSprites.size()];
                                        this.backupTypes = new int[this.activeSprites.size()];
                                        this.backupPositions = new int[this.activeSprites.size()][2];
                                        for (int i = 0; i < this.backupActors.length; i++) {
                                            Tower tower = (Tower) this.activeSprites.get(i);
                                            this.backupActors[i] = tower.towerData;
                                            this.backupTypes[i] = tower.level;
                                            // Positions are stored relative to the current view
                                            // offset, so they stay valid if the view scrolls
                                            // before a restore.
                                            this.backupPositions[i][0] = tower.getX() - this.offsetX;
                                            this.backupPositions[i][1] = tower.getY() - this.offsetY;
                                        }
                                    }
                                    // On the last wave, available[0] is always granted and the
                                    // other entries depend on per-stage conditions. They must be
                                    // set before applyRewards below, which reads them.
                                    if (this.conversationStep >= this.stages.length - 1) {
                                        this.available[0] = true;
                                        if (this.stageNumber == 1) {
                                            if (this.canUndo) {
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
                                            if (this.canRedo) {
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
                                            if (this.buildReady) {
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
                                            if (this.isReady) {
                                                this.available[1] = true;
                                            }
                                        } else if (this.stageNumber == 8 && this.hint8Pending) {
                                            this.available[1] = true;
                                        }
                                        // The clear and unlock records are written only when
                                        // setSelectedLevel returns false. Record 3 is indexed by
                                        // stageNumber and record 4 by the fixed slots 20 to 29,
                                        // which the log loop prints.
                                        if (!this.setSelectedLevel(this.conversationStep)) {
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
                                            // Stage 8 and above go to state 14 and earlier stages
                                            // to state 12.
                                            if (this.stageNumber >= 8) {
                                                this.changeState(14);
                                            } else {
                                                this.changeState(12);
                                            }
                                        }
                                        break waveUpdate;
                                    }
                                    // A negative dialogPosition starts the countdown handled at
                                    // the end of this case. The next wave's spawn total must be
                                    // read after the step is incremented.
                                    this.dialogPosition = -1;
                                    ++this.conversationStep;
                                    this.spawnCounter = this.stages[this.conversationStep].enemyCount;
                                    this.spawnIndex = 0;
                                    this.isLocked = true;
                                    this.gold = GraphicsUtil.addPercent(this.gold, 5);
                                }
                                BattleScreen.bossDefeated = false;
                                this.checkStageTriggers();
                            }
                            this.selectMenuItem(this.conversationStep);
                            if (!this.active) {
                                this.gameOver = true;
                                if (this.conversationStep < this.stages.length) {
                                    Lane lane = this.stages[this.conversationStep];
                                    if (this.spawnIndex >= lane.enemyCount) {
                                        if (this.stageNumber == 1 && this.conversationStep == 1 && this.animFrame2 == 8) {
                                            this.changeState(2);
                                            this.animFrame2 = 8;
                                            this.stageStarted = false;
                                            this.hideHud = false;
                                        }
                                    } else {
                                        int facing = 0;
                                        // Entrance mode 9 alternates spawns between entrances 0
                                        // and 1 by spawnIndex parity. Every other mode uses
                                        // entrance 0 only.
                                        if (lane.entranceMode == 9) {
                                            facing = this.spawnIndex % 2;
                                        }
                                        EnemyPlane last;
                                        // Only the first spawn of a wave skips the spacing test.
                                        // Later spawns are compared with the newest plane, which
                                        // counts as near when it is within the larger of the frame
                                        // size and one tile on both axes.
                                        if (this.spawnIndex != 0 && (last = (EnemyPlane) this.enemyList.get(this.enemyList.size() - 1)) != null) {
                                            int spawnX = this.spawnCols[facing] * tileSize + this.offsetX + tileSize / 2;
                                            int spawnY = this.spawnRows[facing] * tileSize + this.offsetY + tileSize / 2;
                                            // The width comes from frame (1, 0) and the height
                                            // from frame (0, 0). The shared soldier animation must
                                            // be loaded here, because the wave-end path above sets
                                            // it to null.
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
                                        int enemyLevel = lane.enemyLevel;
                                        Level start;
                                        (start = new Level(0, 0)).set(this.spawnCols[facing] * tileSize + this.offsetX + tileSize / 2,
                                                this.spawnRows[facing] * tileSize + this.offsetY + tileSize / 2, 0, 0);
                                        EnemyPlane plane;
                                        (plane = new EnemyPlane(this, start, lane.enemyType, lane.speed, lane.health, enemyLevel)).scoreValue = this.spawnCols[facing];
                                        plane.spawnSlot = this.spawnRows[facing];
                                        if (this.spawnRows[facing] <= 0) {
                                            plane.setFacing(2);
                                        } else if (this.spawnCols[facing] <= 0) {
                                            plane.setFacing(1);
                                        } else {
                                            plane.setFacing(3);
                                        }
                                        // Formation 3 alternates the offset on every spawn: odd
                                        // counts after the increment get -4, even counts get +4.
                                        if (lane.formation == 3) {
                                            int shift = this.spawnIndex % 2 == 0 ? 1 : -1;
                                            // The offset goes along x when the plane state is 0 or
                                            // 2 and along y otherwise. This follows from the
                                            // facing just set from the entrance row and column.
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
                    // The countdown runs one step per tick. From -1 it reaches -33 after 32 ticks,
                    // about 8 seconds at 250 ms per tick, and then resets to 0.
                    if (this.dialogPosition < 0) {
                        --this.dialogPosition;
                    }
                    if (this.dialogPosition < -32) {
                        this.dialogPosition = 0;
                    }
                    break;
                case 3:
                    int path = this.pathTable[this.selectedTower].length;
                    // The path must have at least two entries, because the modulus is length - 1.
                    // With 5 entries dragIndex cycles 0, 1, 2, 3.
                    this.dragIndex = this.animFrame % (path - 1);
                    break;
                default:
                    break;
            }

            this.lastTick = this.animFrame;
            // Objects update on ticks divisible by 4, about once per second. A tick skipped by a
            // slow frame can skip one of these updates.
            if (this.animFrame % 4 == 0) {
                updateObjects();
            }
        }
        updateState();
    }

    public final void releaseResources() {
        this.mapData = null;
        this.backgroundImage = null;
        this.cursorImage = null;
        this.iconImage = null;
        this.buttonImage = null;
        this.entranceArrowImg = null;
        this.buttonSheet = null;
        this.arrowImg = null;
        this.background2 = null;
        this.buttonImg = null;
        this.germanPortrait = null;
        this.defaultPortrait = null;
        this.femaleCommanderPortrait = null;
        this.iconTowerLevel = null;
        this.attackIcon = null;
        this.imageArrow = null;
        this.healthIcon = null;
        this.imageTitle = null;
        this.coinIcon = null;
        this.bannerOn = null;
        this.bannerOff = null;
        this.banner = null;
        this.overlayImage = null;
        this.panelImage = null;
        this.addMoneyImg = null;
        this.spriteSheets = null;
        this.checkImage = null;
        this.arrowImage = null;
        this.bannerImage = null;
        this.flyImg = null;
        this.imageSpark = null;
        this.bowFarIcon = null;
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
        // State 100 marks the screen as released. The two panels own resources and are released
        // explicitly, not just set to null.
        this.state = 100;
        this.flashLevel = 0;
        this.animFrame3 = 0;
    }

    private void applyHudMode(int mode) {
        this.game.switchScreen(mode);
    }

    public final void changeState(int newState) {
        // Images owned by the state being left are dropped before the new state's images are
        // loaded, so both sets are not held at once.
        switch (state) {
            case 2:
                this.femaleCommanderPortrait = null;
                this.germanPortrait = null;
                this.defaultPortrait = null;
                this.buttonImg = null;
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
        // The state changes only when loadStageImages succeeds. Otherwise the current state stays.
        if (loaded = loadStageImages(newState)) {
            if (newState == 4) {
                this.introFrames = 0;
            }
            // States 11 and 12 restart their menu scroll and blink from zero on every entry.
            if (newState == 12 || newState == 11) {
                this.menuOffset = 0;
                this.blinkPhase = 0;
            }

            this.state = newState;
        }

    }

}
