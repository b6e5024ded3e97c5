/*
 * Runs a pre-battle screen where the player looks over unlocked units and spends gold on four
 * global stats: durability, attack, speed and range. Everything is kept in one 30-byte record. The
 * host calls update2 to advance a ten-step load that fills in images, sprites and saved values,
 * update to turn the last key code into state changes, and render to draw whichever of the six
 * states is current. Purchases subtract column 4 of upgradeCosts and raise a public static level;
 * they are confirmed either in state 3 or through handle. releaseResources drops the assets and
 * returns to state 0, so the next entry loads again from the first step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuildScreen implements Renderable, GameStrings, Scene, ValueListener {
    /**
     * Screen state: 0 loading, 1 unit list, 2 stat menu, 3 upgrade confirmation, 4 unit detail, 5
     * stat description. render, update and drawFrame all switch on it.
     */
    private int state = 0;
    /**
     * Copy of the host's last key code for the current update. It is cleared together with the
     * host's copy, so each press acts once.
     */
    private int key = 0;
    /**
     * Chooses the portrait and icon images in loadImages and which unit kind the step-5 filter
     * drops. releaseResources zeroes it, so setVariant must run again before the next load.
     */
    private int variant = 0;
    private int commander = 0;
    /**
     * Stored with a base of 15. Cost rows and the bar count use durabilityLevel - 15, so 15 means
     * nothing bought and 25 is where the top-level notice starts.
     */
    public static int durabilityLevel = 15;
    /**
     * Attack, range and speed start at 0 and index upgradeCosts directly. Step 5 of update2
     * replaces these defaults with saved values.
     */
    public static int attackLevel;
    public static int rangeLevel;
    public static int speedLevel;
    private int spare;
    /**
     * Absolute index into the unit list. render moves listWidget one step toward it each frame.
     */
    private int selectedIndex;
    /**
     * Row 0-3 of the stat menu, in statNames order. It also picks the description shown in state 5
     * and the level a purchase raises.
     */
    private int menuIndex;
    private GameCanvas host;
    private NameIndex shengjiSprite;
    private NameIndex zhanshuSprite;
    private NameIndex silinbuSprite;
    private Image buttonSheet;
    private Image hudSheet;
    private Image portrait;
    private Image redBar;
    private Image greenBar;
    private Image yellowBar;
    private Image iconImage;
    private Image wordSheet;
    private Image planeBombIcon;
    private Graphics graphics;
    /**
     * Currency, static and shared by all instances. It is spent on stats, credited by handleAction
     * and written at bytes 0-3 of the save.
     */
    public static int gold;
    /**
     * Loading step for state 0. update2 increments it once per call and render turns it into
     * progress.
     */
    private int step;
    /**
     * Holds the first upgradeCount rows of upgradeTable that pass the step-5 filter. The rows are
     * the same array objects as in upgradeTable, not copies, so a change through either is seen by
     * both.
     */
    public int[][] upgradeSlots = new int[20][4];
    public int upgradeCount;
    /**
     * Filled in step 5 with each slot's name, index-aligned with upgradeSlots.
     */
    private static String[] upgradeNames = new String[20];
    private ListWidget listWidget;
    private String[] statNames = new String[] {"耐久度", "攻击力", "速度", "范围"};
    private String[] statDescriptions = new String[] {"耐久度：可以提高基地的初始血量", "攻击力：每级提升所有塔1%的攻击力", "攻击速度：每级提升所有塔2%的攻击速度", "攻击范围：每级提升所有塔3%的攻击范围"};
    /**
     * One row per possible unit. Column 0 is the kind (0-2), column 1 the index into that kind's
     * name table, and column 3 the unlock flag that step 5 overwrites from save bytes 20-29.
     */
    private int[][] upgradeTable = new int[][] {{0, 0, 0, 1}, {0, 1, 0, -1}, {0, 2, 0, -1}, {0, 3, 0, -1}, {1, 0, 0, -1}, {1, 1, 0, -1}, {1, 2, 0, -1}, {1, 3, 0, -1}, {2, 0, 0, -1}, {2, 1, 0, -1}};
    /**
     * Row r prices the step from level r to r+1. Only column 4 is read here as the gold cost, so
     * attack level 2 and durability 17 (row 2) both cost 15.
     */
    public static int[][] upgradeCosts = new int[][] {{16, 1, 2, 3, 5}, {17, 2, 4, 6, 10}, {18, 3, 6, 9, 15}, {19, 4, 8, 12, 20}, {20, 5, 10, 15, 25}, {21, 6, 12, 18, 30}, {22, 7, 14, 21, 35}, {23, 8, 16, 24, 40}, {24, 9, 18, 27, 45}, {25, 10, 20, 30, 50}};
    /**
     * Confirmation text built by update before entering state 3.
     */
    private String message = "";
    /**
     * Local pop-up for the top-level and not-enough-gold notices. While it shows it gets first
     * claim on keys, and render draws it over every state.
     */
    private DialogBox dialog;
    /**
     * One InventoryItem per upgradeSlots entry, built in step 5 and shown in the list (state 1)
     * and the detail view (state 4).
     */
    public InventoryItem[] units;
    /**
     * Save bytes 20-29 as read. Nothing in this class changes them, so saveData writes back the
     * loaded bytes.
     */
    private byte[] mapData = new byte[10];
    /**
     * Fixed screen coordinates for the detail view (labelPos, unitPos, statsPos) and the
     * description box (boxPos, boxSize). The list gets unitPos and listPos through the ListWidget
     * constructor.
     */
    private final int[] labelPos = new int[] {50, 80};
    private final int[] boxPos = new int[] {19, 64};
    private final int[] boxSize = new int[] {201, 69};
    private final int[] statsPos = new int[] {25, 110};
    private final int[] statsSize = new int[] {180, 120};
    private final int[] unitPos = new int[] {50, 83};
    private final int[] listPos = new int[] {151, 133};
    /**
     * Only stores the host and creates the dialog. Assets and saved values arrive through update2
     * while state is 0.
     */
    public BuildScreen(GameCanvas host) {
        this.host = host;
        this.dialog = new DialogBox();
    }

    /**
     * Draws the current state each frame. State 0 shows only progress, and states 1, 2, 4 and 5
     * finish with drawFrame for the bars and key words.
     */
    public final void render(Graphics graphics) {
        this.graphics = graphics;
        this.graphics.setFont(GraphicsUtil.font);
        switch(this.state) {
            case 0:
                // Progress is margin / 10 * step, with the division done first. If margin were
                // 200, each step would add 20 and step 10 would reach 200; a margin under 10 would
                // show no progress at all.
                LoadingScreen.getInstance().setProgress(LoadingScreen.margin / 10 * this.step);
                LoadingScreen.getInstance().draw(this.graphics);
                break;
            case 1: {
                this.fillBackground();
                this.drawTopBar();
                this.drawPanel();
                if (this.upgradeCount != 0) {
                    ListWidget list = this.listWidget;
                    int target = this.selectedIndex;
                    // With no labels nothing in this block runs, but the unit icons below still
                    // draw for each visible row.
                    if (list.labels != null && list.labels.length != 0) {
                        // move the highlight or the visible window towards the selected entry
                        if (list.selected != target) {
                            // With one visible row, the window start simply becomes the target.
                            if (list.count == 1) {
                                list.firstIndex = target;
                            } else if (list.selected == list.firstIndex) {
                                if (list.selected < target) {
                                    list.scroll++;
                                } else if (list.selected > target) {
                                    list.firstIndex--;
                                }
                            } else if (list.selected == list.firstIndex + list.count - 1) {
                                if (list.selected < target) {
                                    list.firstIndex++;
                                } else if (list.selected > target) {
                                    list.scroll--;
                                }
                            } else if (list.selected < target) {
                                list.scroll++;
                            } else if (list.selected > target) {
                                list.scroll--;
                            }
                            list.selected = target;
                            // Restarts horizontal scrolling of the newly selected label from the
                            // left edge.
                            list.textX = list.x;
                        }
                        // Step 5 sets clipped and highlighted to false, so for this list the clip
                        // and the highlight bar stay off.
                        if (list.clipped) {
                            graphics.setColor(list.clipColor);
                            graphics.setClip(list.x, list.y, list.width, list.height);
                        }
                        // Row y is y + (lineHeight + lineGap) * row. Only the row at scroll gets
                        // the moving x and textColor; the other rows draw in black at the fixed x.
                        for (int row = 0; row < list.count; row++) {
                            if (list.scroll == row) {
                                int textWidth;
                                // labels wider than the list scroll horizontally
                                if ((textWidth = list.font.stringWidth(list.labels[list.firstIndex + row])) >= list.width) {
                                    // Each frame moves a too-wide label 2 px left. Once its right
                                    // end passes x, it restarts at the right edge, x + width.
                                    list.textX -= 2;
                                    if (list.textX + textWidth < list.x) {
                                        list.textX = list.x + list.width;
                                    }
                                }
                                if (list.highlighted) {
                                    graphics.setColor(list.highlightColor);
                                    graphics.fillRect(list.x, list.y + (list.lineHeight + list.lineGap) * row - 1, list.width, list.lineHeight + 2);
                                }
                                graphics.setColor(list.textColor);
                                graphics.drawString(list.labels[list.firstIndex + row], list.textX, list.y + (list.lineHeight + list.lineGap) * row, 0);
                            } else {
                                graphics.setColor(0);
                                graphics.drawString(list.labels[list.firstIndex + row], list.x, list.y + (list.lineHeight + list.lineGap) * row, 0);
                            }
                        }
                        // Restores the full 240x320 clip, the screen size assumed throughout.
                        graphics.setClip(0, 0, 240, 320);
                    }
                    // Unit icons sit 23 px left of each visible label.
                    for (int row = 0; row < list.count; row++) {
                        list.units[list.firstIndex + row].draw(graphics, list.x - 23, list.y + (list.lineHeight + list.lineGap) * row);
                    }
                }
                this.drawFrame();
                break;
            }
            case 2: {
                this.fillBackground();
                this.drawTopBar();
                final int[] size = {7, 47};
                final int[][] pos = {{8, 28}, {108, 27}};
                final int[][] set = {{22, 33}, {133, 31}};
                final int[][] regions = {{0, 23, 129, 19}, {10, 0, 129, 22}};
                final int[][] iconRegions = {{58, 42, 71, 15}, {0, 57, 55, 13}};
                final int[] portraitPosition = new int[] {17, 62};
                // Header sprite and portrait, then two button strips and their icon labels, cut
                // from buttonSheet as x, y, width, height regions.
                this.silinbuSprite.draw(graphics, 0, 0, size[0], size[1]);
                graphics.drawImage(this.portrait, portraitPosition[0], portraitPosition[1], 0);
                GraphicsUtil.drawAnchoredImage(graphics, pos[1][0], pos[0][1], this.buttonSheet, regions[0][0], regions[0][1], regions[0][2], regions[0][3], 0);
                GraphicsUtil.drawAnchoredImage(graphics, pos[0][0], pos[1][1], this.buttonSheet, regions[1][0], regions[1][1], regions[1][2], regions[1][3], 0);
                GraphicsUtil.drawAnchoredImage(graphics, set[0][0], set[0][1], this.buttonSheet, iconRegions[0][0], iconRegions[0][1], iconRegions[0][2], iconRegions[0][3], 0);
                GraphicsUtil.drawAnchoredImage(graphics, set[1][0], set[1][1], this.buttonSheet, iconRegions[1][0], iconRegions[1][1], iconRegions[1][2], iconRegions[1][3], 0);
                final int[] textPositionFrom = new int[] {18, 146};
                final int[] textPositionTo = new int[] {174, 263, 16, 25};
                graphics.setColor(16777215);

                // Stat names land at y 146, 173, 200 and 227; drawBars places each row of bars 5
                // px lower.
                for(int i = 0; i < this.statNames.length; ++i) {
                    graphics.drawString(this.statNames[i], textPositionFrom[0], textPositionFrom[1] + i * 27, 20);
                }

                // Durability passes level - 15, so its base of 15 shows no bars.
                this.drawBars(durabilityLevel - 15, 0);
                this.drawBars(attackLevel, 1);
                this.drawBars(speedLevel, 2);
                this.drawBars(rangeLevel, 3);
                final int[] lineRegion = new int[] {18, 145, 205, 2};
                graphics.setColor(16777215);
                // Two 2-px white lines above and below the selected stat, 27 px per row and 19 px
                // apart. For example, menuIndex 2 puts them at y 199 and 218.
                graphics.fillRect(lineRegion[0], lineRegion[1] + this.menuIndex * 27, lineRegion[2], lineRegion[3]);
                graphics.fillRect(lineRegion[0], lineRegion[1] + this.menuIndex * 27 + 19, lineRegion[2], lineRegion[3]);
                graphics.drawImage(this.iconImage, textPositionTo[0], textPositionTo[1], 20);
                // Gold is drawn right of the icon, anchored bottom-left (anchor 36) at x 190, y
                // 288.
                graphics.drawString((new StringBuffer()).append("").append(gold).toString(), textPositionTo[0] + textPositionTo[2], textPositionTo[1] + textPositionTo[3], 36);
                this.drawFrame();
                break;
            }
            case 3: {
                // The confirmation pop-up draws only the sprite and message, with no background
                // fill or frame of its own.
                final int[] dialogPos = {57, 100, 100, 60};
                this.shengjiSprite.draw(graphics, 0, 0, dialogPos[0], dialogPos[1]);
                graphics.setColor(16777215);
                GraphicsUtil.drawCenteredText(graphics, dialogPos[0] + 10, dialogPos[1] + 10, dialogPos[2], dialogPos[3], this.message);
                break;
            }
            case 4:
                this.drawPanel();
                graphics.setColor(16777215);
                // selectedIndex is used directly as the unit index. update enters state 4 only
                // when units is non-empty.
                this.units[this.selectedIndex].draw(graphics, this.unitPos[0] - 25, this.unitPos[1]);
                graphics.drawString(this.units[this.selectedIndex].getName(), this.labelPos[0], this.labelPos[1], 20);
                GraphicsUtil.drawCenteredText(graphics, this.statsPos[0], this.statsPos[1], this.statsSize[0], this.statsSize[1], this.units[this.selectedIndex].getDescription());
                this.drawFrame();
                break;
            case 5:
                // Description box drawn over the stat area, with its text chosen by menuIndex.
                graphics.setColor(53, 68, 59);
                graphics.fillRect(this.boxPos[0], this.boxPos[1], this.boxSize[0], this.boxSize[1]);
                graphics.setColor(16777215);
                GraphicsUtil.drawCenteredText(graphics, this.boxPos[0], this.boxPos[1], this.boxSize[0], this.boxSize[1], this.statDescriptions[this.menuIndex]);
                this.drawFrame();
                break;
            default:
                break;
        }

        // The dialog is drawn after every state so that it sits on top.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.draw(this.graphics);
        }
    }

    /**
     * Handles one key per call. The dialog gets it first when showing; otherwise the current state
     * interprets it. Both paths clear key and host.lastKeyCode, so a code is not replayed on the
     * next call.
     */
    public final void update() {
        this.key = this.host.lastKeyCode;
        if (this.dialog != null && this.dialog.isShowing() && this.dialog.handleKey(this.key)) {
            this.host.lastKeyCode = 0;
            this.key = 0;
        } else {
            stateSwitch:
            switch(this.state) {
                case 1:
                    switch(this.key) {
                        // The detail view opens only when at least one unit exists, so state 4
                        // never indexes an empty array.
                        case -7:
                            if (this.units != null && this.units.length != 0) {
                                this.state = 4;
                            }
                            break;
                        case -6:
                            // Saves before switching to screen 7, so gold and levels are stored
                            // even when nothing was bought.
                            this.saveData();
                            this.goBackToMenu(7);
                            break;
                        case -3:
                            this.state = 2;
                            break;
                        case -2:
                            ListWidget list;
                            // Keys -2 and -1 step selectedIndex down and up the list, bounded by 0
                            // and labels.length - 1. render then walks listWidget toward it.
                            if (this.selectedIndex < (list = this.listWidget).labels.length - 1) {
                                ++this.selectedIndex;
                            }
                            break;
                        case -1:
                            if (this.selectedIndex > 0) {
                                --this.selectedIndex;
                            }
                    }
                    break;
                case 2:
                    switch(this.key) {
                        case -7:
                            this.state = 5;
                            break;
                        case -6:
                            this.saveData();
                            this.goBackToMenu(7);
                            break;
                        // Key -5 checks the cap before pricing. Once a level's cost row would lie
                        // past the table's end, which happens after 10 purchases, the top-level
                        // notice appears and break stateSwitch skips the message and state 3.
                        case -5:
                            int cost = 0;
                            switch(this.menuIndex) {
                                case 0:
                                    if (durabilityLevel - 15 > upgradeCosts.length - 1) {
                                        this.dialog.show(-1, "已到达顶级!", 4, this, 176, 150);
                                        this.state = 2;
                                        break stateSwitch;
                                    }

                                    // Example: durabilityLevel 17 prices row 2, for a cost of 15.
                                    cost = upgradeCosts[durabilityLevel - 15][4];
                                    break;
                                case 1:
                                    if (attackLevel > upgradeCosts.length - 1) {
                                        this.dialog.show(-1, "已到达顶级!", 4, this, 176, 150);
                                        this.state = 2;
                                        break stateSwitch;
                                    }

                                    cost = upgradeCosts[attackLevel][4];
                                    break;
                                case 2:
                                    if (speedLevel > upgradeCosts.length - 1) {
                                        this.dialog.show(-1, "已到达顶级!", 4, this, 176, 150);
                                        this.state = 2;
                                        break stateSwitch;
                                    }

                                    cost = upgradeCosts[speedLevel][4];
                                    break;
                                case 3:
                                    if (rangeLevel > upgradeCosts.length - 1) {
                                        this.dialog.show(-1, "已到达顶级!", 4, this, 176, 150);
                                        this.state = 2;
                                        break stateSwitch;
                                    }

                                    cost = upgradeCosts[rangeLevel][4];
                            }

                            // The message carries the cost, for example 15. State 3 then waits for
                            // -6 to buy or -7 to cancel.
                            this.message = (new StringBuffer()).append("需要荣誉").append(cost).append("$是否升级?").toString();
                            this.state = 3;
                            break;
                        case -4:
                            this.state = 1;
                            break;
                        case -2:
                            if (this.menuIndex < this.statNames.length - 1) {
                                ++this.menuIndex;
                            }
                            break;
                        case -1:
                            if (this.menuIndex > 0) {
                                --this.menuIndex;
                            }
                    }
                    break;
                case 3:
                    // On -6 the price is read again from the same row, so it matches the cost
                    // shown. With too little gold, the host's dialog is started with this screen
                    // and the value 2 instead of buying.
                    if (this.key == -6) {
                        switch(this.menuIndex) {
                            case 0:
                                if (gold >= upgradeCosts[durabilityLevel - 15][4]) {
                                    gold -= upgradeCosts[durabilityLevel - 15][4];
                                    ++durabilityLevel;
                                } else {
                                    this.host.dialog.beginSend(BattleScreen.shopItemDescriptions[2], "", "", this, 2);
                                }
                                break;
                            case 1:
                                if (gold >= upgradeCosts[attackLevel][4]) {
                                    gold -= upgradeCosts[attackLevel][4];
                                    ++attackLevel;
                                } else {
                                    this.host.dialog.beginSend(BattleScreen.shopItemDescriptions[2], "", "", this, 2);
                                }
                                break;
                            case 2:
                                if (gold >= upgradeCosts[speedLevel][4]) {
                                    gold -= upgradeCosts[speedLevel][4];
                                    ++speedLevel;
                                } else {
                                    this.host.dialog.beginSend(BattleScreen.shopItemDescriptions[2], "", "", this, 2);
                                }
                                break;
                            case 3:
                                if (gold >= upgradeCosts[rangeLevel][4]) {
                                    gold -= upgradeCosts[rangeLevel][4];
                                    ++rangeLevel;
                                } else {
                                    this.host.dialog.beginSend(BattleScreen.shopItemDescriptions[2], "", "", this, 2);
                                }
                        }

                        // Whether or not the purchase went through, the screen returns to the stat
                        // menu.
                        this.state = 2;
                    } else if (this.key == -7) {
                        this.state = 2;
                    }
                    break;
                case 4:
                    if (this.key == -7) {
                        this.state = 1;
                    }
                    break;
                case 5:
                    if (this.key == -7) {
                        this.state = 2;
                    }
            }

            this.host.lastKeyCode = 0;
            this.key = 0;
        }
    }

    /**
     * Advances the state-0 load by one step per call; other states ignore it. Steps 4 and 6-9 do
     * nothing, so progress keeps moving across the ten calls.
     */
    public final void update2() {
        switch(this.state) {
            case 0:
                switch(this.step) {
                    case 0:
                        // Step 0 loads images, which depends on variant already being set.
                        this.loadImages();
                        break;
                    case 1:
                        this.shengjiSprite = new NameIndex("/", "shengji", false);
                        break;
                    case 2:
                        this.zhanshuSprite = new NameIndex("/", "zhanshu", false);
                        break;
                    case 3:
                        this.silinbuSprite = new NameIndex("/", "silinbu", false);
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    default:
                        break;
                    case 5:
                        // Reads bytes 0-29 of record 4 of "mapInfor", in the layout saveData
                        // writes. The five ints sit at offsets 0, 4, 8, 12 and 16, with speed
                        // before range, matching saveData.
                        byte[] buffer = RecordHelper.readRecord("mapInfor", 4, 0, 29);
                        gold = GraphicsUtil.readBigEndianInt(0, buffer);
                        durabilityLevel = GraphicsUtil.readBigEndianInt(4, buffer);
                        attackLevel = GraphicsUtil.readBigEndianInt(8, buffer);
                        speedLevel = GraphicsUtil.readBigEndianInt(12, buffer);
                        rangeLevel = GraphicsUtil.readBigEndianInt(16, buffer);
                        System.arraycopy(buffer, 20, this.mapData, 0, 10);
                        this.upgradeCount = 0;

                        // Logs the ten flag bytes; nothing depends on the output.
                        for(int i = 0; i < 10; ++i) {
                            GraphicsUtil.log((Object)(new StringBuffer()).append("buf[").append(i + 20).append("]=").append(buffer[i + 20]).toString());
                        }

                        // Each save flag overwrites a row's column 3. A row is listed only when
                        // its flag is 1 and its kind is not 1 - variant: variant 0 drops kind-1
                        // rows, variant 1 drops kind-0 rows, and kind-2 rows pass either way. At
                        // most 10 rows go into the 20 slots.
                        for(int i = 0; i < this.upgradeTable.length; ++i) {
                            this.upgradeTable[i][3] = buffer[i + 20];
                            if (buffer[i + 20] == 1 && this.upgradeTable[i][0] != 1 - this.variant) {
                                this.upgradeSlots[this.upgradeCount] = this.upgradeTable[i];
                                ++this.upgradeCount;
                            }
                        }

                        // Each name comes from the InventoryItem table for the slot's kind, column
                        // 0 of the row at the slot's index.
                        for(int i = 0; i < this.upgradeCount; ++i) {
                            int kind = this.upgradeSlots[i][0];
                            final int index = this.upgradeSlots[i][1];
                            switch(kind) {
                                case 0:
                                    upgradeNames[i] = InventoryItem.nameTable0[index][0];
                                    break;
                                case 1:
                                    upgradeNames[i] = InventoryItem.nameTable1[index][0];
                                    break;
                                case 2:
                                    upgradeNames[i] = InventoryItem.nameTable2[index][0];
                            }
                        }

                        // units is a new array, so every entry starts null and is built from its
                        // slot's kind and index.
                        this.units = new InventoryItem[this.upgradeCount];

                        for(int i = 0; i < this.units.length; ++i) {
                            if (this.units[i] == null) {
                                this.units[i] = new InventoryItem(this.upgradeSlots[i][0], this.upgradeSlots[i][1], 0, 0, this.host.gameScreen);
                            }
                        }

                        // The list takes the units and fixed coordinates. Clipping and the
                        // highlight bar are turned off, leaving only textColor to mark the
                        // selected row.
                        this.listWidget = new ListWidget(this.units, this.unitPos[0], this.unitPos[1], this.listPos[0], this.listPos[1], GraphicsUtil.font);
                        this.listWidget.clipped = false;
                        this.listWidget.highlighted = false;
                        break;
                    case 10:
                        // Step 10 ends loading in the stat menu. step is set to 0 and then
                        // incremented below, so it reads 1 until releaseResources zeroes it.
                        this.state = 2;
                        this.step = 0;
                }

                ++this.step;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                break;
        }

    }

    /**
     * Drops loaded assets and returns to state 0 with variant, menu and selection reset, so the
     * next entry reloads from step 0. It dereferences the three sprites and listWidget without
     * checks, so it must follow a completed load.
     */
    public final void releaseResources() {
        this.shengjiSprite.release();
        this.shengjiSprite = null;
        this.zhanshuSprite.release();
        this.zhanshuSprite = null;
        this.silinbuSprite.release();
        this.silinbuSprite = null;
        this.buttonSheet = null;
        this.hudSheet = null;
        this.portrait = null;
        this.redBar = null;
        this.greenBar = null;
        this.yellowBar = null;
        this.iconImage = null;
        this.wordSheet = null;
        this.state = 0;
        this.menuIndex = 0;
        this.variant = 0;
        this.spare = 0;
        this.selectedIndex = 0;
        this.step = 0;
        ListWidget list;
        (list = this.listWidget).labels = null;
        list.selected = 0;
        list.scroll = 0;
        list.firstIndex = 0;
        list.x = 0;
        list.y = 0;
        list.textX = 0;
        list.width = 0;
        list.height = 0;
        list.count = 0;
        list.clipColor = 16777215;
        list.highlightColor = 16777215;
        list.anchor = 0;
        list.textColor = 16711680;
        list.lineGap = 5;
        list.dirty = false;
        list.clipped = false;
        list.highlighted = false;
        list.units = null;
        this.listWidget = null;
    }

    private void goBackToMenu(int screen) {
        this.host.switchScreen(7);
    }

    /**
     * Flat full-screen background for states 1 and 2.
     */
    private void fillBackground() {
        this.graphics.setColor(41, 59, 50);
        this.graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Resets every unit's level to 0. units must already exist, so this belongs after step 5.
     */
    public final void refreshUnits() {
        for(int i = 0; i < this.units.length; ++i) {
            this.units[i].setLevel(0);
        }

    }

    /**
     * Loads the images step 0 needs; buttonSheet is shared from LoadingScreen rather than loaded.
     * Variant 0 picks one portrait and icon pair, and any other value picks the second. An
     * exception is printed and ends the block, leaving the later images unset.
     */
    private void loadImages() {
        try {
            this.wordSheet = GraphicsUtil.loadCachedImage(this.wordSheet, "/menu_word.png");
            this.buttonSheet = LoadingScreen.frameImage;
            this.hudSheet = GraphicsUtil.loadCachedImage(this.hudSheet, "/p2.png");
            if (this.variant == 0) {
                this.portrait = GraphicsUtil.loadCachedImage(this.portrait, "/ms.png");
                this.iconImage = GraphicsUtil.loadCachedImage(this.iconImage, "/iconm.png");
            } else {
                this.iconImage = GraphicsUtil.loadCachedImage(this.iconImage, "/icons.png");
                this.portrait = GraphicsUtil.loadCachedImage(this.portrait, "/ss.png");
            }

            this.greenBar = GraphicsUtil.loadCachedImage(this.greenBar, "/loadgreen.png");
            this.redBar = GraphicsUtil.loadCachedImage(this.redBar, "/loadred.png");
            this.yellowBar = GraphicsUtil.loadCachedImage(this.yellowBar, "/loadyellow.png");
            this.planeBombIcon = GraphicsUtil.loadCachedImage(this.planeBombIcon, "/tactical/planebombicon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws level as 13-px segments: the first 3 red, the next 3 yellow from x + 39, the rest
     * green from x + 78. Example: level 8 gives 3 red, 3 yellow and 2 green; a level of 0 or less
     * draws nothing.
     */
    private void drawBars(int level, int row) {
        int[] pos = new int[] {77, 151};

        // The row offsets give y 151, 178, 205 and 232, 27 px apart and 5 px below the stat names.
        switch(row) {
            case 0:
                pos[1] += row * 28;
                break;
            case 1:
                pos[1] = pos[1] + row * 28 - 1;
                break;
            case 2:
                pos[1] = pos[1] + row * 28 - 2;
                break;
            case 3:
                pos[1] += row * 27;
        }

        int i;
        if (level <= 3) {
            for(i = 0; i < level; ++i) {
                this.graphics.drawImage(this.redBar, pos[0] + i * 13, pos[1], 20);
            }
        } else if (level > 3 && level <= 6) {
            for(i = 0; i < 3; ++i) {
                this.graphics.drawImage(this.redBar, pos[0] + i * 13, pos[1], 20);
            }

            for(i = 0; i < level - 3; ++i) {
                this.graphics.drawImage(this.yellowBar, pos[0] + 39 + i * 13, pos[1], 20);
            }
        } else if (level > 6) {
            for(i = 0; i < 3; ++i) {
                this.graphics.drawImage(this.redBar, pos[0] + i * 13, pos[1], 20);
            }

            for(i = 0; i < 3; ++i) {
                this.graphics.drawImage(this.yellowBar, pos[0] + 39 + i * 13, pos[1], 20);
            }

            for(i = 0; i < level - 3 - 3; ++i) {
                this.graphics.drawImage(this.greenBar, pos[0] + 78 + i * 13, pos[1], 20);
            }
        }

    }

    /**
     * Builds 25-px bars at the top (y 0) and bottom (y 295) from hudSheet tiles: a 23-px corner at
     * x 0 and x 217, and a 97-px middle piece at x 23 and x 120. Two 1-px white lines at y 292 and
     * 294 sit above the bottom bar.
     */
    private void drawTopBar() {
        GraphicsUtil.drawAnchoredImage(this.graphics, 0, 0, this.hudSheet, 0, 0, 23, 25, 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, 23, 0, this.hudSheet, 24, 0, 97, 25, 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, 120, 0, this.hudSheet, 24, 0, 97, 25, 0);
        GraphicsUtil.drawImageRegion(this.graphics, this.hudSheet, 0, 0, 23, 25, 2, 217, 0);
        this.graphics.setColor(16777215);
        this.graphics.fillRect(0, 292, 240, 1);
        this.graphics.fillRect(0, 294, 240, 1);
        GraphicsUtil.drawAnchoredImage(this.graphics, 0, 295, this.hudSheet, 0, 0, 23, 25, 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, 23, 295, this.hudSheet, 24, 0, 97, 25, 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, 120, 295, this.hudSheet, 24, 0, 97, 25, 0);
        GraphicsUtil.drawImageRegion(this.graphics, this.hudSheet, 0, 0, 23, 25, 2, 217, 295);
    }

    /**
     * Each word index selects a 15-px-high row of wordSheet; index 7, for example, starts at y
     * 105. Anchors 36, 33 and 40 pin the left, centre and right words to the bottom edge at y 316.
     */
    private void drawFooter(int leftWord, int centerWord, int rightWord) {
        GraphicsUtil.drawAnchoredImage(this.graphics, 0, 316, this.wordSheet, 0, leftWord * 15, 30, 15, 36);
        GraphicsUtil.drawAnchoredImage(this.graphics, 240, 316, this.wordSheet, 0, rightWord * 15, 30, 15, 40);
        GraphicsUtil.drawAnchoredImage(this.graphics, 120, 316, this.wordSheet, 0, centerWord * 15, 30, 15, 33);
    }

    /**
     * Redraws the bars, then picks the footer words by state. States 4 and 5 share one set, and
     * states 0 and 3 get none.
     */
    private void drawFrame() {
        this.drawTopBar();
        switch(this.state) {
            case 0:
            case 3:
            default:
                break;
            case 1:
                this.drawFooter(7, 30, 6);
                break;
            case 2:
                this.drawFooter(7, 4, 6);
                break;
            case 4:
                this.drawFooter(30, 30, 2);
                break;
            case 5:
                this.drawFooter(30, 30, 2);
        }

    }

    /**
     * Header for the unit list and the detail view: the zhanshu sprite plus two button strips and
     * their icon labels, laid out like the state-2 header.
     */
    private void drawPanel() {
        int[] size = new int[] {7, 47};
        int[][] pos = new int[][] {{8, 28}, {108, 27}};
        int[][] set = new int[][] {{22, 32}, {137, 31}};
        int[][] regions = new int[][] {{0, 23, 129, 19}, {10, 0, 129, 22}};
        int[][] iconRegions = new int[][] {{0, 42, 57, 15}, {56, 57, 69, 13}};
        this.zhanshuSprite.draw(this.graphics, 0, 0, size[0], size[1]);
        GraphicsUtil.drawAnchoredImage(this.graphics, pos[0][0], pos[0][1], this.buttonSheet, regions[0][0], regions[0][1], regions[0][2], regions[0][3], 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, pos[1][0], pos[1][1], this.buttonSheet, regions[1][0], regions[1][1], regions[1][2], regions[1][3], 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, set[1][0], set[0][1], this.buttonSheet, iconRegions[0][0], iconRegions[0][1], iconRegions[0][2], iconRegions[0][3], 0);
        GraphicsUtil.drawAnchoredImage(this.graphics, set[0][0], set[1][1], this.buttonSheet, iconRegions[1][0], iconRegions[1][1], iconRegions[1][2], iconRegions[1][3], 0);
    }

    /**
     * Sets both copies. releaseResources clears variant, while commander keeps the choice.
     */
    public final void setVariant(int variant) {
        this.variant = variant;
        this.commander = variant;
    }

    /**
     * The commander last set with `setVariant`. `releaseResources` clears `variant` on the way
     * into the battle, so the battle's status bar reads this copy.
     */
    public final int getCount() {
        return this.commander;
    }

    public final int resetUpgradeFlags() {
        this.upgradeTable[0][3] = 0;
        this.upgradeTable[0][3] = 1;
        return 0;
    }

    public final void saveData() {
        // Save layout, 30 bytes. `gold` is at 0-3, durability at 4-7, attack at 8-11, speed at
        // 12-15, range at 16-19, and the ten `mapData` bytes at 20-29. `update2` step 5 reads
        // the same offsets, so the two must change together.
        byte[] data = new byte[30];
        System.arraycopy(GraphicsUtil.intToBytes(gold), 0, data, 0, 4);
        System.arraycopy(GraphicsUtil.intToBytes(durabilityLevel), 0, data, 4, 4);
        System.arraycopy(GraphicsUtil.intToBytes(attackLevel), 0, data, 8, 4);
        System.arraycopy(GraphicsUtil.intToBytes(speedLevel), 0, data, 12, 4);
        System.arraycopy(GraphicsUtil.intToBytes(rangeLevel), 0, data, 16, 4);
        System.arraycopy(this.mapData, 0, data, 20, 10);
        // Writes to the same record name and record number, 4, that step 5 reads.
        RecordHelper.writeRecord("mapInfor", 4, data);
    }

    /**
     * Buys the stat at menuIndex when type is 1 and value is 8, at the same column-4 cost as state
     * 3. A shortfall shows the local not-enough notice instead of the host dialog.
     */
    public final void handle(int type, int value) {
        if (type == 1 && value == 8) {
            switch(this.menuIndex) {
                case 0:
                    if (gold >= upgradeCosts[durabilityLevel - 15][4]) {
                        gold -= upgradeCosts[durabilityLevel - 15][4];
                        ++durabilityLevel;
                    } else {
                        this.dialog.show(-1, "荣誉不够", 4, this, 176, 150);
                    }
                    break;
                case 1:
                    if (gold >= upgradeCosts[attackLevel][4]) {
                        gold -= upgradeCosts[attackLevel][4];
                        ++attackLevel;
                    } else {
                        this.dialog.show(-1, "荣誉不够", 4, this, 176, 150);
                    }
                    break;
                case 2:
                    if (gold >= upgradeCosts[speedLevel][4]) {
                        gold -= upgradeCosts[speedLevel][4];
                        ++speedLevel;
                    } else {
                        this.dialog.show(-1, "荣誉不够", 4, this, 176, 150);
                    }
                    break;
                case 3:
                    if (gold >= upgradeCosts[rangeLevel][4]) {
                        gold -= upgradeCosts[rangeLevel][4];
                        ++rangeLevel;
                    } else {
                        this.dialog.show(-1, "荣誉不够", 4, this, 176, 150);
                    }
            }
        }

    }

    /**
     * Command 2 credits 50 gold and saves at once, so the credit is stored without waiting for
     * another save; other commands are ignored.
     */
    public final void handleAction(int command, int value) {
        switch(command) {
            case 2:
                gold += 50;
                this.saveData();
        }

    }
}
