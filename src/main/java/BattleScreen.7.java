import javax.microedition.lcdui.Image;

/**
 * Battle scene driven by a state code. 100 and 9 are step-by-step loading, 1 is play, 11 and 12
 * raise menuOffset to 15, and 4 counts introFrames.
 */
public final class BattleScreen implements Renderable, Callback, Scene, ValueListener {
    public EnemyConfig[] towerTypes;
    public UnitInfo[] unitInfos;

    
    private Lane[] stages;



    private int frameCounter;


    /** Loading step while in state 100. */
    private int animFrame3;


    /** Loading step while in state 9. */
    private int flashLevel;

    private long startTime;

    private int state;

    private int blinkPhase;

    private DialogBox dialog;

    private ObjectList background;
    public ObjectList enemyList;
    public ObjectList allyList;
    public ObjectList activeSprites;

    public GameCanvas game;

    private short[] mapData;
    public int offsetY;
    public int mapCols;
    public int mapCols2;

    private int[] spawnRows = new int[5];
    /**
     * enemyCols[i] and enemyRows[i] form base cell i. An enemy whose column and row match any pair
     * has reached the base.
     */
    private int[] enemyRows = new int[5];
    private int[] enemyCols = new int[5];

    private int menuOffset;
    private int introFrames;

    private Image frameImage;
    private Image iconImage;
    private Image buttonImage;
    private Image entranceArrowImg;
    private Image buttonSheet;
    private Image arrowImg;
    private Image background2;
    private Image buttonImg;
    private Image imageArrow;
    private Image healthIcon;
    private Image imageTitle;
    private Image coinIcon;
    private Image banner;
    private boolean hideHud;
    public int stageNumber = 0;
    public int conversationStep;
    private int lives;
    private Image panelImage;
    private Image addMoneyImg;
    private Image arrowImage;
    private Image bannerImage;
    private Image flyImg;
    private Image imageSpark;
    private Image bowFarIcon;
    private Image bossTkImg;
    private Image bossPlaneImg;
    private Image bossSoldierImg;
    private TowerSlot[] towerSlots;
    public boolean active;

    private NameIndex panelBackground;
    /** Tick counter of updateObjects. */
    private int animTick;
    private boolean canUndo;
    private boolean canRedo;
    private boolean buildReady;
    private boolean hint8Pending = true;
    private boolean autoSaveQueued;


    private static int tickCache;
    public static int tileSize;


    private void updateState() {
        frameCounter++;

        switch (state) {
            case 1:
                // Dialog 5 appears only when not paused, with autoScroll set and a stage other
                // than 0. Dialog 6 needs wrapLines set and dirty unset. The game itself advances
                // only when neither dialog shows and hideHud is set, in the order enemies, towers,
                // movers.
                if (Utils.paused || !Utils.autoScroll || stageNumber == 0) {
                    if (!Utils.dirty && Utils.wrapLines && stageNumber != 0) {
                        dialog.show(6, "开启自动存储功能，可以选择菜单选项从记录点读取进度！是否购买？", 24, BattleScreen.this, 176, 150);
                    } else if (hideHud) {
                        moveEnemies();
                        tickTowers();
                        updateMovers();
                    }
                    break;
                }
                dialog.show(5, "购买望远镜，可以侦察到下两拨敌人的属性，有助游戏顺利进行！是否购买？", 24, BattleScreen.this, 176, 150);
                break;
            case 4:
                // introFrames counts up to 5 and then stays there.
                if (introFrames < 5) {
                    introFrames++;
                } else {
                    introFrames = 5;
                }
                break;
            // Loading is spread out at one step per tick; only steps 2 and 4 do any work.
            case 9:
                try {
                    switch (flashLevel) {
                        case 2:
                            panelImage = Utils.loadCachedImage(panelImage, "/arrow.png");
                            addMoneyImg = Utils.loadCachedImage(addMoneyImg, "/add_money.png");
                            imageTitle = Utils.loadCachedImage(imageTitle, "/selecttowercurr.png");
                            coinIcon = Utils.loadCachedImage(coinIcon, "/money.png");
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
                if (menuOffset < 15) {
                    menuOffset++;
                } else {
                    menuOffset = 15;
                }
                // falls through: state 12 advances twice per tick
            case 11:
                if (menuOffset < 15) {
                    menuOffset++;
                } else {
                    menuOffset = 15;
                }
                break;
            // Each tick runs one loading step, 0 to 5, and step 2 does nothing. Unlike state 9,
            // animFrame3 advances even when a step throws, so a failed image load is not retried.
            case 100:
                switch (animFrame3) {
                    case 0:
                        // A queued auto-save discards the current state here. It is restored at
                        // step 5, after the map, sprites and tower slots are ready.
                        if (autoSaveQueued) {
                            resetState();
                        }

                        if (stageNumber == 0) {
                            active = true;
                        } else if (stageNumber == 1) {
                            active = true;
                        }
                        try {
                            buttonSheet = Utils.loadCachedImage(buttonSheet, "/menu_word.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // A map already parsed is kept. If the resource is missing, mapData stays
                        // null and no level is parsed.
                        if (mapData == null) {
                            Utils.log((Object)("读取第" + stageNumber + "个地图"));
                            byte[] bs = null;
                            if (null != (bs = readResource(new StringBuffer().append("/").append(stageNumber).append(".stage").toString()))) {
                                parseLevel(bs);
                            }
                        }

                        break;
                    case 3:
                        initSprites();
                        break;
                    case 4:
                        try {
                            frameImage = Utils.loadCachedImage(frameImage, "/num_money.png");
                            iconImage = Utils.loadCachedImage(iconImage, "/num_hp.png");
                            buttonImage = Utils.loadCachedImage(buttonImage, "/cursor.png");
                            entranceArrowImg = Utils.loadCachedImage(entranceArrowImg, "/entrance_arrow.png");
                            arrowImg = Utils.loadCachedImage(arrowImg, "/arrow.png");
                            arrowImage = Utils.loadCachedImage(arrowImage, "/p2.png");
                            bannerImage = Utils.loadCachedImage(bannerImage, "/p4.png");
                            flyImg = Utils.loadCachedImage(flyImg, "/fly.png");
                            imageSpark = Utils.loadCachedImage(imageSpark, "/man.png");
                            bowFarIcon = Utils.loadCachedImage(bowFarIcon, "/tk.png");
                            bossTkImg = Utils.loadCachedImage(bossTkImg, "/bosstk.png");
                            bossPlaneImg = Utils.loadCachedImage(bossPlaneImg, "/bossplane.png");
                            bossSoldierImg = Utils.loadCachedImage(bossSoldierImg, "/bosssoldier.png");
                            imageArrow = Utils.loadCachedImage(imageArrow, "/rongyuiconm.png");
                            healthIcon = Utils.loadCachedImage(healthIcon, "/rongyuicons.png");
                            coinIcon = Utils.loadCachedImage(coinIcon, "/money.png");
                            // Stage 0 has no tower slots and stage 1 creates a single slot once.
                            // Other stages use the profile's array itself, so changes to the slots
                            // show up in the profile.
                            if (stageNumber == 0) {
                                towerSlots = null;
                            } else if (stageNumber == 1) {
                                if (towerSlots == null) {
                                    towerSlots = new TowerSlot[1];
                                    towerSlots[0] = new TowerSlot(0, 0, 0, 0, BattleScreen.this);
                                    towerSlots[0].setState(0);
                                }
                            } else if (towerSlots == null) {
                                towerSlots = game.profile.towerSlots;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 5:
                        if (autoSaveQueued) {
                            restoreSavedState();
                            autoSaveQueued = false;
                        }
                        changeState(1);
                        animFrame3 = 0;
                        break;
                    default:
                        break;
                }
                animFrame3++;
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
        // Upgrades and burning advance only in state 1 with hideHud set.
        if (state == 1 && hideHud) {
            int i;
            for (i = 0; i < activeSprites.data.size; i++) {
                Tower tower = (Tower)activeSprites.get(i);
                if (tower.upgrading) {
                    tower.tickUpgrade();
                }
            }

            EnemyPlane enemy;
            for (i = 0; i < enemyList.data.size; i++) {
                enemy = (EnemyPlane)enemyList.get(i);
                if (enemy.fireShown) {
                    // Burning enemies lose a twentieth of maxHealth per tick, e.g. 10 for 200.
                    // Below 20 maxHealth the integer division gives 0.
                    enemy.onHit(enemy.maxHealth / 20, null);
                }
            }
        }

        if (hideHud && towerSlots != null && state == 1) {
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
        // With no lives left, nothing moves any more.
        if (lives <= 0) {
            return;
        }

        for (int i1 = 0; i1 < enemyList.size(); i1++) {
            EnemyPlane enemy;
            if ((enemy = (EnemyPlane)enemyList.get(i1)).dead) {
                // Dead enemies stay in the list for 15 more ticks, counted in shotCount, before
                // they are removed.
                if (enemy.shotCount < 15) {
                    enemy.shotCount++;
                } else {
                    enemyList.remove((Object)enemy);
                }
            } else {
                boolean reachedBase;
                step: {
                    if (enemy.moneyShown) {
                        if (enemy.moneyAmount > EnemyPlane.screen.gameTime) {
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
                        // gameTime reaches 10000.
                        if (enemy.hitRate == 100) {
                            enemy.initialTime = enemy.timeLimit * 100;
                            enemy.moneyShown = true;
                            enemy.moneyAmount = 10000;
                        } else if (enemy.hitRate == 0) {
                            enemy.initialTime = enemy.timeLimit;
                        } else {
                            enemy.initialTime = enemy.timeLimit * 100 / (100 - enemy.hitRate);
                        }
                        // Until gameTime reaches flameValue, initialTime is recomputed every tick.
                        // After that the plain timeLimit returns.
                        if (enemy.flameValue <= EnemyPlane.screen.gameTime) {
                            enemy.flameShown = false;
                            enemy.initialTime = enemy.timeLimit;
                        }
                    }

                    if (enemy.fireShown && enemy.fireValue <= EnemyPlane.screen.gameTime) {
                        enemy.fireShown = false;
                    }

                    // is the enemy standing on one of the base cells?
                    boolean onBase = false;
                    for (int i = 0; i < enemyCols.length; i++) {
                        if (enemy.scoreValue == enemyCols[i] && enemy.spawnSlot == enemyRows[i]) {
                            onBase = true;
                            break;
                        }
                    }

                    if (onBase) {
                        enemy.hidden = true;
                        reachedBase = true;
                    } else {
                        long now = System.currentTimeMillis();
                        // Movement is time-based. Steps = elapsed / initialTime, and the remainder
                        // is banked in spawnTime until it adds up to one more step. With
                        // initialTime 50 and 120 ms elapsed, 2 steps are taken and 20 is banked.
                        // startTime then moves to now, so no time is counted twice. initialTime is
                        // the divisor and must be positive here.
                        long steps = (now - enemy.startTime) / enemy.initialTime;
                        enemy.spawnTime += (now - enemy.startTime) % enemy.initialTime;
                        if (enemy.spawnTime >= enemy.initialTime) {
                            steps += 1L;
                            enemy.spawnTime = 0L;
                        }

                        enemy.startTime = now;
                        int distance = (int)steps;
                        // An enemy more than one tile outside the map is marked dead, but it still
                        // moves on this tick.
                        if (((Sprite)enemy).pos.x < EnemyPlane.screen.offsetX - tileSize
                                || ((Sprite)enemy).pos.x > tileSize * (EnemyPlane.screen.mapCols + 1)
                                || ((Sprite)enemy).pos.y < EnemyPlane.screen.offsetY - tileSize
                                || ((Sprite)enemy).pos.y > tileSize * (EnemyPlane.screen.mapCols2 + 1)) {
                            enemy.dead = true;
                        }

                        // Once the turn delay has run out, the enemy takes the pending direction
                        // and speed returns to 4, the value for no turn pending.
                        if (enemy.delay > 0 && enemy.lastUpdate + enemy.delay <= System.currentTimeMillis()) {
                            enemy.setFacing(enemy.speed);
                            enemy.delay = 0;
                            enemy.speed = 4;
                        }

                        // 4: no pending turn; turning enemies move slower
                        if (enemy.speed != 4) {
                            // During a pending turn the distance is cut to two thirds: 3 becomes
                            // 2, 1 becomes 0.
                            distance = (distance << 1) / 3;
                        }

                        enemy.frameCount += distance;
                        // frameCount adds up distance in cycles of 20, and the overshoot is
                        // trimmed so one cycle never moves more than 20. With frameCount 18 and
                        // distance 5 the sum is 23, so distance drops to 2 and the counter
                        // restarts at 0.
                        if (enemy.frameCount >= 20) {
                            distance -= enemy.frameCount - 20;
                            enemy.frameCount = 0;
                        }

                        if (EnemyPlane.animations != null) {
                            int frames = EnemyPlane.animations.frameCount(enemy.direction);
                            enemy.frameIndex = (enemy.frameIndex + 1) % frames;
                            switch (enemy.state) {
                                case 0:
                                    enemy.setY(((Sprite)enemy).pos.y - distance);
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

                            // A pending turn held in speed adds a second offset, so the enemy
                            // moves along both its facing and its turn direction until the delay
                            // runs out. Speed 4 matches no case and adds nothing.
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

                        int col = (enemy.getX() - EnemyPlane.screen.offsetX) / tileSize;
                        int row = (enemy.getY() - EnemyPlane.screen.offsetY) / tileSize;
                        // scoreValue holds the column and spawnSlot the row. Only one of them is
                        // updated per tick. While the enemy stays in the same cell nothing below
                        // runs, so steering is decided only on entering a new cell.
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
                        if (enemy.kind == 2) {
                            // steer towards the first base cell along the middle row or column
                            int dir = enemy.state;
                            // Only base cell 0 is used as the target. A decision is made only on
                            // the middle row or column or when lined up with that cell; elsewhere
                            // the enemy keeps its direction.
                            int baseCol = enemyCols[0];
                            int baseRow = enemyRows[0];
                            int facing;
                            if (enemy.scoreValue == cols / 2 || enemy.spawnSlot == rows / 2 || baseCol == enemy.scoreValue || baseRow == enemy.spawnSlot) {
                                // If lined up with the base and moving along that line, the enemy
                                // keeps going. If lined up but moving across it, it turns a
                                // quarter: +1 for directions 0 and 1, +3 for 2 and 3.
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
                                // Indexes outside the map give tile 1, which counts as passable.
                                // An enemy may therefore head off the grid, where the bounds check
                                // above marks it dead.
                                if (index >= mapData.length) {
                                    tile = 1;
                                } else if (index < cols * rows && index >= 0) {
                                    tile = mapData[index];
                                } else {
                                    tile = 1;
                                }

                                // A cell is passable when its low four bits equal 1.
                                if ((tile & 15) == 1) {
                                    break;
                                }

                                // Directions are tried in the order ahead, dir + 1, then dir + 3;
                                // the reverse (dir + 2) is never checked. If all three are
                                // blocked, the last update wraps dir back to its first value, so
                                // no turn is queued.
                                if (attempt == 0) {
                                    dir = (dir + 1) % 4;
                                } else if (attempt == 1) {
                                    dir = (dir + 2) % 4;
                                } else {
                                    dir = (dir + 5) % 4;
                                }
                            }

                            if (dir != enemy.state) {
                                // % and / bind left to right, so wait = (|r| % tileSize) / 2 +
                                // tileSize / 2. With tileSize 16 it lies in 8..15, and the delay
                                // is that many step times.
                                int wait = Math.abs(EnemyPlane.screen.random.nextInt()) % tileSize / 2 + tileSize / 2;
                                enemy.delay = enemy.initialTime * wait;
                                // delay > 0 is what marks a pending turn, so a zero delay is
                                // raised to 1.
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
                    // An enemy reaching the base clears a flag that depends on the stage. In stage
                    // 8 any enemy clears hint8Pending.
                    switch (stageNumber) {
                        case 1:
                            if (enemy.soldierImage) {
                                canUndo = false;
                            }
                            break;
                        case 5:
                            if (enemy.kind == 2) {
                                canRedo = false;
                            }
                            break;
                        case 6:
                            if (stages[conversationStep].level <= 3) {
                                buildReady = false;
                            }
                            break;
                        case 7:
                            if (enemy.kind == 1) {
                                canRedo = false;
                            }
                            break;
                        case 8:
                            hint8Pending = false;
                            break;
                        default:
                            break;
                    }

                    // Lives drop by the current stage's baseDamage, with conversationStep as the
                    // stage index, and never go below 0.
                    if (lives >= stages[conversationStep].baseDamage) {
                        Utils.log((Object)("特定单位对基地的伤害=" + stages[conversationStep].baseDamage));
                        lives -= stages[conversationStep].baseDamage;
                    } else {
                        lives = 0;
                    }

                    enemyList.remove((Object)enemy);
                    // At zero lives the shop request is made and state switches to 11. The
                    // remaining enemies are not processed this tick.
                    if (lives <= 0) {
                        game.shop.request(prompts[1], "102542", "sdf", BattleScreen.this, 1);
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
        for (int i = 0; i < activeSprites.data.size; i++) {
            Tower tower = (Tower)activeSprites.get(i);
            tower.update();
        }
    }




}
