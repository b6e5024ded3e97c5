import javax.microedition.lcdui.Image;

/**
 * Battle scene. The state field picks the key handler: 1 battle, 4 pause menu, 5 build, 6
 * sell/upgrade, 2 conversation, 11 game-over menu, 12 next-campaign menu.
 */
public final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {
    public Entity[] entities;
    public EnemyConfig[] towerTypes;
    private Lane[] stages;
    private int tick;
    public int animFrame;
    private int state;
    private int blinkPhase;
    private DialogBox dialog;
    private ObjectList background;
    public ObjectList enemyList;
    public ObjectList allyList;
    public ObjectList activeSprites;
    public GameCanvas game;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapCols2;
    public int boardOriginX;
    public int boardOriginY;
    private int[] spawnRows = new int[5];
    private Image arrowImg;
    private Image background2;
    private Image buttonImg;
    private Image banner;
    private boolean hideHud;
    public int stageNumber = 0;           // stage type discriminator
    public int conversationStep;          // current level index
    public int gold;
    private int lives;
    private NameIndex[] spriteSheets;
    private int[][] pathTable;
    private int selectedTower;
    private boolean highlighted;
    private Tower billing;
    private int menuCursor;
    private InventoryItem[] towerSlots;
    public int animFrame2;
    private int carouselIndex;
    private String currentLine;
    private boolean stageStarted;
    public boolean active;
    private static final String[] nextWarLabels = {"下一战役", "重新开始", "返回菜单"};
    private static final String[] gameOverMenuItems = {"从存储点开始", "重新开始", "返回菜单"};
    public int[] anchorPoints = {120, 160}; // position of a randomly chosen enemy
    private int randomIndex;
    public static boolean confirmUpgrade;
    private int comboCount = 0;
    private boolean autoSaveQueued;
    public boolean artilleryBuilt = false;
    public boolean exitRequested = false;
    private static int cachedFrame;
    public static int tileSize;

    /**
     * Handles the key stored in game.lastKeyCode for the current state.
     */
    public final void handleInput() {
        int key = game.lastKeyCode;
        // A key that the open dialog consumes is cleared and never reaches the state handlers.
        if (dialog != null && dialog.isOpen() && dialog.handleKey(key)) {
            game.lastKeyCode = 0;
            return;
        }
        switch (state) {
        case 1: // battle
            switch (key) {
            case -1: case 50: // up
                this.comboCount = 0;

                // The cursor's screen y is boardOriginY + offsetY. Within one tile of the top, and
                // with the view scrolled (offsetY < 0), the view shifts one tile first. The cursor
                // stays in rows 0 to mapCols2-1.
                if (this.boardOriginY + this.offsetY <= tileSize && this.offsetY < 0) this.moveView(this.offsetX, this.offsetY + tileSize);
                if (this.boardOriginY >= tileSize) { this.boardOriginY -= tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -2: case 56: // down
                this.comboCount = 0;
                // Scrolls when the cursor is within three tiles of the 270-pixel bottom edge and
                // the map still extends below the view. With tileSize 24 the threshold is 270 - 72
                // = 198.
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
                // Same rule for the 240-pixel width, with a two-tile margin.
                if (this.boardOriginX + this.offsetX >= 240 - (tileSize << 1) && 240 - this.offsetX < this.mapCols * tileSize) this.moveView(this.offsetX - tileSize, this.offsetY);
                if (this.boardOriginX < (this.mapCols - 1) * tileSize) { this.boardOriginX += tileSize; Tower tower = this.findObjectAt(this.boardOriginX, this.boardOriginY); this.activeSprites.refresh(tower); }
                break;
            case -7: // left soft
                // Left soft acts only after a fire press has set hideHud.
                if (this.hideHud) this.changeState(15);
                break;
            case -6: // right soft
                this.changeState(4);
                break;
            case 55:
                this.game.dialog.open(shopItemDescriptions[5], "YOUR_APP_ID", "YOUR_APP_KEY", this, 5);
                break;
            case 57:
                this.game.dialog.open(shopItemDescriptions[6], "YOUR_APP_ID", "YOUR_APP_KEY", this, 6);
                break;
            case 53: case -5: // fire
                if (!this.hideHud) {
                    if (this.stageNumber == 1 && this.animFrame2 == 10) break;
                    // first press only sets the flag
                    this.hideHud = true;
                    break;
                }
                // second press: open build/sell based on tower under cursor
                if (this.activeSprites.getSelected() != null) {
                    // In stage 0 before level 9, building and upgrading are both refused unless
                    // active is set. The same check repeats below for an empty tile.
                    if (this.stageNumber == 0 && this.conversationStep < 9 && !this.active) {
                        this.dialog.show(-1, "您现在可是在教学模式,啥都不能造，就看着吧！", 4, this, 176, 150);
                        break;
                    }
                    // billing keeps the tower for the state 6 sell/upgrade handler.
                    this.billing = (Tower) this.activeSprites.getSelected();
                    if (this.stageNumber == 0 && this.animFrame2 == 13) {
                        // During build tutorial
                        this.dialog.show(-1, "您现在只能造M19防空炮！", 4, this, 176, 150);
                        break;
                    } else if (this.animFrame2 == 12 && this.billing.towerLevel != 2 && this.stageNumber == 0) {
                        this.dialog.show(-1, "您现在只能升级A-19加农炮！", 4, this, 176, 150);
                        break;
                    } else if (this.stageNumber == 1 && this.animFrame2 == 7) {
                        this.dialog.show(-1, "您现在只能造M1891-30狙击步枪手！", 4, this, 176, 150);
                        break;
                    }
                    this.changeState(6);
                    break;
                }
                if (this.stageNumber == 0 && this.conversationStep < 9 && !this.active) {
                    this.dialog.show(-1, "您现在可是在教学模式,啥都不能造，就看着吧！", 4, this, 176, 150);
                    break;
                }
                if (this.artilleryBuilt) {
                    this.dialog.show(-1, "您现在只能升级M1891-30狙击步枪手！", 4, this, 176, 150);
                    break;
                } else if (this.exitRequested) {
                    this.dialog.show(-1, "您现在只能升级A-19加农炮！", 4, this, 176, 150);
                    break;
                } else if (this.animFrame2 == 11 && this.stageNumber == 0) {
                    this.dialog.show(-1, "您现在只能升级M1910重机枪手！", 4, this, 176, 150);
                    break;
                }
                this.changeState(9);
                break;
            case 48: // special ability
                if (this.stageNumber == 1 && this.animFrame2 < 9 || this.stageNumber == 0 && this.towerSlots == null || this.towerSlots.length == 0) break;
                if (this.towerSlots[this.carouselIndex].getStatus() != 0) break;
                if (this.towerSlots[this.carouselIndex].getType() == 1 && this.towerSlots[this.carouselIndex].getCount() == 3) {
                    // Picks an enemy index from 0 to count-1. With 3 or fewer spawns in the
                    // current stage, the first enemy is used instead. anchorPoints then holds its
                    // position.
                    this.randomIndex = GraphicsUtil.randomInRange(0, this.enemyList.items.count - 1);
                    if (this.stages[this.conversationStep].spawnCount <= 3) this.randomIndex = 0;
                    EnemyPlane target = (EnemyPlane) this.enemyList.get(this.randomIndex);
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
                    // The carousel wraps in both directions: from 0 to the last slot, and from the
                    // last slot back to 0.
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
            case -1: case 50: // up — scroll up through menu
                // The pause menu wraps at both ends.
                if (this.menuCursor > 0) this.menuCursor--;
                else this.menuCursor = pauseMenuItems.length - 1;
                break;
            case -2: case 56: // down — scroll down through menu
                this.menuCursor++;
                if (this.menuCursor > pauseMenuItems.length - 1) this.menuCursor = 0;
                break;
            case -6: case -5: case 53: // select menu item
                this.handleMenuCommand(this.menuCursor);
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
            this.handleSoftKey(key);
            break;
        case 10:
            this.toggleHint(key);
            break;
        case 11:
            this.onMenuKey(key);
            break;
        case 12:
            this.onOptionKey(key);
            break;
        case 15:
            this.onSaveLoadKey(key);
            break;
        case 13:
            this.scrollTechList(key);
            break;
        default: break;
        }
        // Clearing the key after dispatch makes each press act once rather than every frame.
        game.lastKeyCode = 0;
    }

    /**
     * Loads a sheet for index 0 and for each index reached through nextUnlockedIndex. The loop
     * stops when that returns 0, so entries never reached stay null.
     */
    private void loadTowerSprites() {
        spriteSheets = new NameIndex[towerTypes.length];
        pathTable = new int[towerTypes.length][];
        int index = 0;
        do {
            if (spriteSheets[index] == null) {
                // Sheets use animation 2 for the first frame and 3 for the rest. Type 4 uses 0 for
                // both, and type 6 uses 0 then 1.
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
                // One extra slot, because entry 0 comes from firstAnim and entries 1..n come from
                // restAnim frames 0..n-1.
                int frameCount = spriteSheets[index].getFrameCount(restAnim) + 1;
                pathTable[index] = new int[frameCount];
                // each entry packs the frame's two values as (first << 16) + second
                int[] bounds = spriteSheets[index].getFrameBounds(firstAnim, 0);
                // Bounds {3, 5} give 3 * 65536 + 5 = 196613. The second value must lie in
                // 0..65535, or it carries into the first.
                pathTable[index][0] = (bounds[0] << 16) + bounds[1];
                for (int frame = 1; frame < pathTable[index].length; frame++) {
                    int[] frameBounds = spriteSheets[index].getFrameBounds(restAnim, frame - 1);
                    pathTable[index][frame] = (frameBounds[0] << 16) + frameBounds[1];
                }
            }
        } while ((index = nextUnlockedIndex(index, 1)) != 0);
    }

    private void onMenuKey(int key) {
        switch (key) {
        case -5: // fire — dispatch by selected menu item
            switch (this.blinkPhase) {
            case 0: // 从存储点开始
                // Resume from the save point: levels up to 4 restart from scratch, and later ones
                // set autoSaveQueued. Both then go to state 100.
                if (this.conversationStep <= 4) this.resetState();
                else this.autoSaveQueued = true;
                this.changeState(100);
                return;
            case 1: // 重新开始
                this.resetState();
                this.game.helpScreen.reset();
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
            // Unlike the pause menu, this menu clamps at both ends instead of wrapping.
            if (this.blinkPhase < gameOverMenuItems.length - 1) {
                this.blinkPhase++;
            }
            break;
        case -1: // up
            if (this.blinkPhase > 0) {
                this.blinkPhase--;
                return;
            }
            break;
        default: break;
        }
    }

    private void onOptionKey(int key) {
        switch (key) {
        case -5: // fire
            switch (this.blinkPhase) {
            case 0: // 下一战役
                this.resetState();
                // Past stage 20, the next campaign uses HUD mode 4 instead of 5.
                if (this.stageNumber > 20) {
                    this.applyHudMode(4);
                    return;
                }
                this.applyHudMode(5);
                return;
            case 1: // 重新开始
                this.resetState();
                this.game.helpScreen.reset();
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
            if (this.blinkPhase < nextWarLabels.length - 1) this.blinkPhase++;
            break;
        case -1: // up
            if (this.blinkPhase > 0) {
                this.blinkPhase--;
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
        // In stage 0, left soft during steps 2 to 5 skips straight to step 6. The & on 0/1 ints
        // acts like &&.
        if (this.stageNumber == 0 && ((key == -7 ? 1 : 0) & (this.animFrame2 < 6 ? 1 : 0)) != 0 && this.animFrame2 > 1) {
            this.stageStarted = false;
            this.animFrame2 = 6;
        }
        if (this.stageStarted) {
            // While a line is showing, a key pressed with scrollStep 0 sets it to -1 and is
            // consumed. With any other scrollStep the press does nothing.
            if (GraphicsUtil.scrollStep == 0) { GraphicsUtil.scrollStep = -1; return; }
        } else {
            this.currentLine = null;
            GraphicsUtil.scrollOffset = 0;
            // Step actions run only before the last level, but animFrame2 still advances below.
            if (this.conversationStep < this.stages.length - 1) {
                if (this.stageNumber == 0) {
                    switch (this.animFrame2) {
                    case 1: this.dialog.show(-1, "主线任务:按照教学提示", 4, this, 220, 280); break;
                    case 7: case 9: case 10: case 11: case 12: this.changeState(1); break;
                    case 8: case 13: this.changeState(1); this.active = false; break;
                    case 14: this.active = false; this.setSelectedLevel(this.conversationStep); break;
                    default: break;
                    }
                } else if (this.stageNumber == 1) {
                    switch (this.animFrame2) {
                    case 5: case 6: this.changeState(1); break;
                    case 7: this.changeState(1); this.active = false; break;
                    // Setting 9 here is followed by the increment below, which leaves animFrame2
                    // at 10.
                    case 8: this.changeState(1); this.hideHud = false; this.animFrame2 = 9; break;
                    default: break;
                    }
                }
            }
            this.animFrame2++;
        }
    }

    // Sell/upgrade menu for the selected tower.
    private void onSellKey(int key) {
        switch (key) {
        case -7: // left — back to battle
            this.changeState(1);
            return;
        case -6: { // right — sell
            // In stage 0, selling is refused until tutorial step 14.
            if (this.animFrame2 < 14 && this.stageNumber == 0) {
                this.dialog.show(-1, "教学模式下不能卖塔!", 4, this, 176, 150);
                return;
            }
            int price = 0;
            if (this.billing != null) {
                // Sums the ATTR_SPEED entries for levels 0..level, which are the build cost and
                // each upgrade price. Entries 30 and 45 at level 1 give 75, which is then passed
                // to ceilDiv(75, 2).
                for (int i = 0; i <= this.billing.level; i++) {
                    price += towerTypes[this.billing.towerLevel].table[EnemyConfig.ATTR_SPEED][i];
                }
                price = GraphicsUtil.ceilDiv(price, 2);
            }
            // This only asks; nothing is sold or paid in this method.
            this.dialog.show(1, "您将获得金钱：" + price + "，是否出售", 24, this, 176, 150);
            // For a type 4 tower, showing the prompt already sets flipped on every left-facing
            // plane, before the player answers.
            if (this.billing.towerLevel == 4) {
                for (int i = 0; i < this.enemyList.items.count; i++) {
                    EnemyPlane plane;
                    if ((plane = (EnemyPlane) this.enemyList.get(i)).facingLeft) plane.flipped = true;
                }
                return;
            }
            break;
        }
        case -5: case 53: { // fire — upgrade
            // Levels run from 0 to width-1, so width-1 is the top level.
            if (this.billing.level == towerTypes[this.billing.towerLevel].width - 1) {
                this.dialog.show(-1, "已经升到顶级了！", 4, this, 176, 150);
                return;
            }
            if (this.billing.upgrading) {
                this.dialog.show(-1, "上次升级尚未完成。请稍候。", 4, this, 176, 150);
                return;
            }
            // The upgrade price is the ATTR_SPEED entry for the next level.
            int score = towerTypes[this.billing.towerLevel].table[EnemyConfig.ATTR_SPEED][this.billing.level + 1];
            // confirmUpgrade lets one upgrade start without the gold comparison, and is cleared
            // afterwards.
            if (confirmUpgrade) {
                this.changeState(1);
                this.billing.startUpgrade();
                confirmUpgrade = false;
                return;
            }
            // This method subtracts no gold for the upgrade.
            if (this.gold >= score) {
                this.changeState(1);
                this.billing.startUpgrade();
                return;
            }
            // When gold is short, shop entry 0 opens and the message reports both the price and
            // the current gold.
            this.game.dialog.open(shopItemDescriptions[0], "YOUR_APP_ID", "YOUR_APP_KEY", this, 0);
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
            // highlighted is recomputed by moveEnemiesCheck after every cursor move. Fire builds
            // only while it is true.
            if (this.highlighted) {
                // deploy selected tower at current cursor position
                int towerType = this.selectedTower;
                int y = this.boardOriginY;
                int x = this.boardOriginX;
                // The anchor is the tile centre in screen coordinates. With tileSize 24, map x 48
                // and offsetX -24, it is 48 - 24 + 12 = 36.
                Level anim = new Level(x + this.offsetX + tileSize / 2, y + this.offsetY + tileSize / 2, this.spriteSheets[towerType].getOffset(0, 0)[0], this.spriteSheets[towerType].getOffset(0, 0)[1]);
                Tower t = new Tower(this, anim, this.towerTypes[towerType]);
                this.activeSprites.add(t);
                this.activeSprites.refresh(t);
                // The build cost is the level-0 ATTR_SPEED entry, the same row that sale refunds
                // are summed from.
                int cost = this.towerTypes[towerType].table[EnemyConfig.ATTR_SPEED][0];
                this.gold -= cost;
                this.changeState(1);
                if (this.stageNumber == 0) {
                    // In stage 0 these flags make battle-mode fire on an empty tile show
                    // upgrade-only messages.
                    if (this.animFrame2 == 8 && t.towerLevel == 0) this.artilleryBuilt = true;
                    if (this.animFrame2 == 12 && t.towerLevel == 2) this.exitRequested = true;
                    if (this.animFrame2 == 10 && t.towerLevel == 1) { this.changeState(1); this.active = false; }
                    if (this.animFrame2 == 13 && t.towerLevel == 3) { this.changeState(1); this.active = false; }
                } else if (this.stageNumber == 1) {
                    // Stage 1 steps 6 and 7 return to conversation state 2 at that same step, so
                    // the next confirm press advances from there.
                    if (this.animFrame2 == 6 && t.towerLevel == 4) { this.changeState(2); this.stageStarted = false; this.animFrame2 = 6; }
                    if (this.animFrame2 == 7 && t.towerLevel == 0) { this.changeState(2); this.stageStarted = false; this.animFrame2 = 7; }
                }
                GraphicsUtil.log((Object) ("建造塔成功。花钱：" + cost));
            }
            break;
        case -4: case 54: // right — move cursor right
            // Build mode scrolls with a one-tile margin on the right and none on the left or top,
            // unlike battle mode.
            if (this.boardOriginX + this.offsetX >= 240 - tileSize && 240 - this.offsetX < this.mapCols * tileSize) this.moveView(this.offsetX - tileSize, this.offsetY);
            // Each successful move returns after updating highlighted. At the map edge nothing
            // changes.
            if (this.boardOriginX < (this.mapCols - 1) * tileSize) { this.boardOriginX += tileSize; this.highlighted = this.moveEnemiesCheck(); return; }
            break;
        case -3: case 52: // left — move cursor left
            if (this.boardOriginX + this.offsetX <= 0 && this.offsetX < 0) this.moveView(this.offsetX + tileSize, this.offsetY);
            if (this.boardOriginX >= tileSize) { this.boardOriginX -= tileSize; this.highlighted = this.moveEnemiesCheck(); return; }
            break;
        case -2: case 56: // down
            if (this.boardOriginY + this.offsetY >= 270 - tileSize && 270 - this.offsetY < this.mapCols2 * tileSize) this.moveView(this.offsetX, this.offsetY - tileSize);
            // The downward limit is mapCols2-2, one row short of battle mode.
            if (this.boardOriginY < (this.mapCols2 - 2) * tileSize) { this.boardOriginY += tileSize; this.highlighted = this.moveEnemiesCheck(); return; }
            break;
        case -1: case 50: // up
            if (this.boardOriginY + this.offsetY <= 0 && this.offsetY < 0) this.moveView(this.offsetX, this.offsetY + tileSize);
            if (this.boardOriginY >= tileSize) { this.boardOriginY -= tileSize; this.highlighted = this.moveEnemiesCheck(); return; }
            break;
        default: break;
        }
    }

}
