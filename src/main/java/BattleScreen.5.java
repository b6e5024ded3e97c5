import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen state machine: key handlers, shop, tactics, mission scroll, banners and the save
 * point all change state through changeState.
 */
public final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {
    public Entity[] entities;
    public TowerConfig[] towerConfigs;
    private LevelInfo[] levels;
    private int cycleIndex;
    private int CHOICE_BOX_Y;
    private int pageIndex;
    private int bannerMenuIndex;
    private DialogBox dialog;
    public ObjectList playerList;
    public ObjectList enemyList;
    public ObjectList towerList;
    public GameCanvas game;
    public int offsetX;
    public int offsetY;
    public int width;
    private int[] CHAPTER_MENU_IDS = new int[5];
    private int bannerStep;
    private Image titleImage;
    private Image background;
    private Image victoryBanner;
    private Image defeatBanner;
    private Image storyImage;
    private String[] storyLines;
    private boolean gameStarted;
    private int timer;
    private int savedTimer;
    public int chapter = 0;
    public int level;
    private int waveIndex;
    private int savedWaveIndex;
    public int gold;
    private int lifePoints;
    private boolean gameRunning;
    private int selectedTower;
    private int selectedSlot;
    private int selectionTimer;
    private boolean placementValid;
    private Tower activeTower;
    private Tactic[] tactics;
    private int scriptId = -1;
    public int tutorialStep;
    private int tacticIndex;
    private String scriptText;
    private int missionId = -1;
    private int scrollDirection;
    private int scrollOffset;
    private boolean scrollAtEnd;
    private int missionTick;
    public boolean tutorialBuildAllowed;

    private static final String[] nextWarLabels = new String[]{"下一战役", "重新开始",
            "返回菜单"};
    private static final String[] retryLabels = new String[]{"从存储点开始", "重新开始",
            "返回菜单"};

    private int waveCount;
    private TowerConfig[] savedTowerConfigs;
    private int[] savedTowerLevels;
    private int[][] savedTowerPositions;
    private int killCount;
    private int savedKillCount;
    private boolean resumeFromSave;
    private int SHOP_PAGE;
    /**
     * Starts the story text one font line above the bottom of the 320 px screen.
     */
    private int storyScrollY = 320 - Globals.fontHeight;
    private int savedTutorialStep;
    private int savedGold;
    private int savedLevel;
    private int savedChapter;
    private int savedLifePoints;

    private static int frameCounter;

    // Key handling while choosing a tower to build; -5 / '5' buys the selected tower
    private void handleBuildKey(int keyCode) {
        switch (keyCode) {
            case -7:
                changeState(1);
                return;
            case -6:
                return;
            case -5:
            case 53:
                {
                    // The price is column 0 of the config's row at TowerConfig.buildLevel. It is
                    // read once and reused both for the gold check and for the shortfall message.
                    int price = towerConfigs[selectedTower].levelData[TowerConfig.buildLevel][0];
                    if (gold >= price) {
                        if (chapter == 0) {
                            // In chapter 0, no building is allowed before level 8 unless
                            // tutorialBuildAllowed is set. After that, certain tutorial steps each
                            // allow only one tower type.
                            if (level < 8 && !tutorialBuildAllowed) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ef\u662f\u5728\u6559\u5b66\u6a21\u5f0f,\u5565\u90fd\u4e0d\u80fd\u9020\uff0c\u5c31\u770b\u7740\u5427\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            if ((tutorialStep == 8 || tutorialStep == 9) && towerConfigs[selectedTower].type != 0) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u5347\u7ea7M1891-30 \u72d9\u51fb\u6b65\u67aa\u624b\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            if ((tutorialStep == 10 || tutorialStep == 11) && towerConfigs[selectedTower].type != 1) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M1910\u91cd\u673a\u67aa\u624b", 4,
                                        this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 12 && towerConfigs[selectedTower].type != 2) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70A-19\u52a0\u519c\u70ae\uff01", 4,
                                        this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 13 && towerConfigs[selectedTower].type != 3) {
                                dialog.show(-1, "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M19\u9632\u7a7a\u70ae\uff01", 4,
                                        this, 176, 150);
                                return;
                            }
                        } else if (chapter == 1) {
                            if (tutorialStep == 6 && towerConfigs[selectedTower].type != 4) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70SCR-268\u9646\u519b\u63a2\u6d4b\u96f7\u8fbe\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                            if (tutorialStep == 7 && towerConfigs[selectedTower].type != 0) {
                                dialog.show(-1,
                                        "\u60a8\u73b0\u5728\u53ea\u80fd\u8d2d\u4e70M1891-30\u72d9\u51fb\u6b65\u67aa\u624b\uff01",
                                        4, this, 176, 150);
                                return;
                            }
                        }
                        // On a successful pick, the tower selection is cleared and the screen
                        // enters placement state 5. placementValid is evaluated once, on that
                        // entry.
                        towerList.selectedIndex = -1;
                        changeState(5);
                        placementValid = checkPlacement();
                        return;
                    }
                    // not enough gold: offer the purchase and tell the player what is missing
                    game.billing.purchase(paymentCodes[0], "APP_ID", "sdf", this, 0);
                    dialog.show(-1,
                            new StringBuffer()
                            .append("\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\u3002$\u8d2d\u4e70\u9632\u5fa1\u5854\u9700\u8981\u91d1\u94b1")
                            .append(price).append("\uff0c\u4f60\u76ee\u524d\u62e5\u6709\u91d1\u94b1").append(gold)
                            .toString(), 4, this, 176, 150);
                    break;
                }
            case -4:
            case 54:
                Globals.blinkTick = 0;
                selectionTimer = 0;
                // selectedSlot saturates at 4, and the else branch also pulls any larger value
                // back to 4, while selectedTower keeps stepping through cycleTowerIndex.
                if (selectedSlot < 4) {
                    selectedSlot++;
                } else {
                    selectedSlot = 4;
                }
                selectedTower = cycleTowerIndex(selectedTower, 1);
                return;
            case -3:
            case 52:
                Globals.blinkTick = 0;
                selectionTimer = 0;
                // Mirror of the right-move case: selectedSlot stops at 0, and any negative value
                // is reset to 0.
                if (selectedSlot > 0) {
                    selectedSlot--;
                } else {
                    selectedSlot = 0;
                }
                selectedTower = cycleTowerIndex(selectedTower, -1);
                return;
            case 57:
                return;
            default:
                break;
        }
    }

    // Plays the chapter's opening script on its first level; the first chapter also has one on its last level
    private void checkChapterScript(int levelIndex) {
        // From chapter 1 to chapter 8, the opening script id is chapter * 2; for example, chapter
        // 3 plays script 6. Only chapter 0 has a closing script, id 1. Chapters above 8 play
        // nothing.
        switch (chapter) {
            case 0:
                if (levelIndex == 0) {
                    startScript(0);
                    return;
                }
                // With a single-level chapter, level 0 is caught by the first test above, so
                // script 1 would never play.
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
                // The callback index passed to the billing call equals the shop page, so page
                // order and that index must stay aligned.
                switch (SHOP_PAGE) {
                    case 0:
                        game.billing.purchase(paymentCodes[0], "00000000000", "sdf", this, 0);
                        break;
                    case 1:
                        game.billing.purchase(paymentCodes[1], "APP_ID", "sdf", this, 1);
                        break;
                    case 2:
                        game.billing.purchase(paymentCodes[2], "APP_ID", "sdf", this, 2);
                        break;
                    case 3:
                        // Pages 3 and 4 are one-time items. When the flag is already set, a dialog
                        // is shown instead of starting a purchase.
                        if (Globals.hasTelescope) {
                            dialog.show(-1, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u671b\u8fdc\u955c\uff01", 4, this, 240,
                                    320);
                            break;
                        }
                        game.billing.purchaseItem(paymentCodes[3], "", "APP_ID", "sdf", this, 3);
                        break;
                    case 4:
                        if (Globals.hasAutoSave) {
                            dialog.show(-1, "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u81ea\u52a8\u5b58\u50a8\uff01", 4,
                                    this, 240, 320);
                            break;
                        }
                        game.billing.purchase(paymentCodes[4], "APP_ID", "sdf", this, 4);
                        break;
                    case 5:
                        game.billing.purchase(paymentCodes[5], "APP_ID", "sdf", this, 5);
                        break;
                    case 6:
                        game.billing.purchase(paymentCodes[6], "APP_ID", "sdf", this, 6);
                        break;
                    default:
                        break;
                }
                return;
            case -2:
                // Shop navigation wraps around at both ends, unlike the tactic list, which stops
                // at its first and last entries.
                if (SHOP_PAGE < GameStrings.shopItems.length - 1) {
                    SHOP_PAGE++;
                    return;
                }
                SHOP_PAGE = 0;
                break;
            case -1:
                if (SHOP_PAGE > 0) {
                    SHOP_PAGE--;
                    return;
                }
                SHOP_PAGE = GameStrings.shopItems.length - 1;
                return;
            default:
                break;
        }
    }

    private void handleTacticKey(int keyCode) {
        switch (keyCode) {
            case -7:
                changeState(4);
                break;
            case -5:
                return;
            case -2:
                // Stops at the last tactic rather than wrapping. With an empty array the bound is
                // -1, so the index stays at 0.
                if (tacticIndex < tactics.length - 1) {
                    tacticIndex++;
                    return;
                }
                break;
            case -1:
                if (tacticIndex > 0) {
                    tacticIndex--;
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
                missionTick = 0;
                changeState(1);
                break;
            case -4:
            case -2:
            case 56:
                // A new scroll only starts when no scroll is in progress (scrollDirection == 0).
                // Moving down is refused once scrollAtEnd is set.
                if (scrollDirection == 0 && !scrollAtEnd) {
                    scrollDirection = -1;
                    return;
                }
                break;
            case -3:
            case -1:
            case 50:
                // scrollOffset is 0 at the top and negative when scrolled, so moving up is only
                // allowed while it is below 0.
                if (scrollDirection == 0 && scrollOffset < 0) {
                    scrollDirection = 1;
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
            // A missing resource or any read error is caught, logged, and turned into an empty
            // string.
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(resourceAsStream);
            byte[] bs = new byte[10000];
            int length = 0;
            int read;
            while ((read = stream.read()) != -1) {
                bs[length] = (byte) read;
                length++;
            }
            // The bytes are decoded only once the whole stream has been read, so a multi-byte
            // character is never split.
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
        for (int i = 0; i < GameStrings.shopItems.length; i++) {

            if (i == SHOP_PAGE) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xffffff);
            }
            // Items are drawn horizontally centred at x 120 (anchor 17 is TOP | HCENTER), 25 px
            // apart starting at y 65. The current page is drawn in red.
            g.drawString(GameStrings.shopItems[i], 120, 65 + i * 25, 17);
        }
        g.setColor(0xffffff);
        g.drawString("是", 20, 300, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 220, 300, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawBanner(Graphics g, int i) {
        int bannerClipX[] = new int[]{56, 122, 188, 183, 184, 183};
// 分别是[0]: x, [1]: y, [2]: width, [3]: max height
        int bannerClipRegion[] = new int[]{60, 137, 120, 100};
        // Only i == 0 (defeat) and i == 1 (victory) pick an image; any other value leaves b null.
        Image b = null;
        if (i == 0) {
            b = this.defeatBanner;
        } else if (i == 1) {
            b = this.victoryBanner;
        }
        // bannerStep runs through a fixed sequence of phases; step 0 and any value above 15 draw
        // nothing at all.
        switch (this.bannerStep) {
            case 1:
            case 2:
            case 3:
                g.setColor(0);
                // Steps 1 to 3 widen a one-pixel line across the screen: 80, 160, then 240 px.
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
                // The loop bound comes from retryLabels but also indexes nextWarLabels, so both
                // arrays must stay the same length (three entries each).
                for (int j = 0; j < BattleScreen.retryLabels.length; j++) {
                    if (this.bannerMenuIndex == j)
                        g.setColor(16777215);
                    else
                        g.setColor(255, 196, 0);
                    if (i == 0)
                        g.drawString(BattleScreen.retryLabels[j], 120, ((bannerClipRegion[1] + 5) + (j * 24)), 17);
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
                // Steps 5 to 10 slide the banner in by its right edge (anchor 24 is TOP | RIGHT),
                // with x taken from bannerClipX[step - 5]: 56, 122, 188, then settling back
                // through 183, 184 and 183.
                g.drawImage(b, bannerClipX[this.bannerStep - 5], 95, 24);
                return;

            case 12:
            case 13:
            case 14:
                drawBannerBackground(g);
                g.drawImage(b, bannerClipX[5], 95, 24);
                g.setColor(0);
                // Steps 12 to 14 grow the menu box downward by a third of its 100 px height each
                // step: 33, 66, then 100 px.
                g.fillRect(bannerClipRegion[0], bannerClipRegion[1], bannerClipRegion[2], (bannerClipRegion[3] * (this.bannerStep - 11)) / 3);
                return;
        }
    }

    private static void drawBannerBackground(Graphics g) {//渲染banner
        g.setColor(0);
        // The band covers y 91 to 124: a black strip, then a grey body from y 92 with a lighter
        // top line.
        g.fillRect(0, 0x5b, 240, 34);
        g.setColor(54, 54, 54);
        g.fillRect(0, 92, 240, 32);
        g.setColor(92, 88, 87);
        g.fillRect(0, 92, 240, 1);
    }


    private void drawTactics(Graphics g) {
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

        // A null or empty tactic list shows a placeholder line instead of indexing tactics.
        if (tactics != null && tactics.length != 0) {
            tactics[tacticIndex].drawIcon(g, 50, 40);
            g.setColor(0xffffff);
            g.drawString(tactics[tacticIndex].getName(), 120, 40, Graphics.TOP | Graphics.HCENTER);
            g.drawLine(10, 40 + Globals.fontHeight + 11, 230, 40 + Globals.fontHeight + 11);
            tactics[tacticIndex].drawDescription(g, 12, 70, 216, 220);
            return;
        }
        g.setColor(0xffffff);
        g.drawString("目前无可用战术", 120, 70, Graphics.TOP | Graphics.HCENTER);
    }

    // Scrolls the story text upwards below the story image
    private void drawStory(Graphics g) {
        // Nothing is drawn unless both the image and the lines have been loaded.
        if (this.storyImage != null && this.storyLines != null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(this.storyImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            // The clip keeps the scrolling text from drawing over the image; it is reset to the
            // full screen right after.
            g.setClip(0, this.storyImage.getHeight(), 240, 320 - this.storyImage.getHeight());
            for (int i = 0; i < this.storyLines.length; i++)
                g.drawString(this.storyLines[i], 120, this.storyScrollY + ((Globals.fontHeight + 2) * i), Graphics.TOP | Graphics.HCENTER);

            g.setClip(0, 0, 240, 320);
            // The text moves up 2 px on every drawn frame, so the scroll speed follows the frame
            // rate.
            this.storyScrollY -= 2;
            // Scrolling ends when storyScrollY + lines * fontHeight reaches the image height. For
            // example, with 10 lines, fontHeight 14 and a 100 px image, it ends once storyScrollY
            // <= -40.
            if (this.storyScrollY + this.storyLines.length * Globals.fontHeight <= this.storyImage.getHeight()) {
                applyHudMode(3);
            }
            return;
        }
    }

    private void startScript(int id) {
        // Requesting the script that is already current does nothing. This lets checkChapterScript
        // run on every level without replaying a script.
        if (scriptId == id) {
            return;
        }
        scriptText = null;
        scriptId = id;
        // A new script always restarts the tutorial step count at 0 and clears any text left from
        // the previous script.
        tutorialStep = 0;
        changeState(2);
    }

    public final boolean showMission(int id) {
        // Returns false and leaves the state unchanged when this mission is already the current
        // one. Returns true only when it switches to state 10.
        if (id == missionId) {
            return false;
        }
        missionId = id;
        changeState(10);
        return true;
    }

    private void onMenuItem(int index) {
        switch (index) {
            case 0:
                changeState(1);
                return;
            case 1:
                // The mission view is blocked for chapter 0 before level 9 and for any chapter
                // above 20.
                if (chapter == 0 && level < 9) {
                    dialog.show(-1, "\u4e3b\u7ebf\u4efb\u52a1:\u6309\u7167\u6559\u5b66\u63d0\u793a", 4, this, 220, 280);
                    return;
                }
                if (chapter > 20) {
                    dialog.show(-1, "\u4e0b\u8f7d\u5173\u5361\u6ca1\u6709\u4efb\u52a1", 4, this, 220, 280);
                    return;
                }
                scrollOffset = 0;
                changeState(10);
                return;
            case 2:
                changeState(13);
                return;
            case 3:
                // Without auto-save, this returns to state 1 and offers the purchase instead of
                // loading a save.
                if (!Globals.hasAutoSave) {
                    changeState(1);
                    dialog.show(6, "\u5f00\u542f\u81ea\u52a8\u5b58\u50a8\u529f\u80fd\uff0c\u53ef\u4ee5\u9009\u62e9\u83dc\u5355\u9009\u9879\u4ece\u8bb0\u5f55\u70b9\u8bfb\u53d6\u8fdb\u5ea6\uff01\u662f\u5426\u8d2d\u4e70\uff1f",
                            24, this, 176, 150);
                    return;
                }
                // Resuming from the save point needs level > 4. Any lower level is restarted from
                // scratch before entering state 100.
                if (level > 4 && Globals.hasAutoSave) {
                    resumeFromSave = true;
                } else {
                    restartLevel();
                }
                changeState(100);
                return;
            case 4:
                // The help text always opens scrolled to its start.
                DialogBox.textScroll = 0;
                dialog.showText("\u7b80\u4ecb\uff1a$\u519b\u9b422\u5168\u9762\u6218\u4e89\u662f\u4e00\u6b3e\u6b63\u7edf\u7684\u5854\u9632\u7c7b\u6e38\u620f\u3002 $\u5b83\u4ee5\u4e8c\u6218\u4e3a\u80cc\u666f\uff0c\u4ee5\u5199\u5b9e\u7684\u98ce\u683c\u518d\u73b0\u771f\u5b9e\u5386\u53f2\uff0c\u73a9\u5bb6\u626e\u6f14\u76df\u519b\u5404\u4e2a\u4f20\u5947\u7684\u6307\u6325\u5b98\uff0c\u8f6c\u6218\u6bcf\u4e2a\u7ecf\u5178\u6218\u5f79\u7684\u6218\u573a\uff0c\u4f53\u9a8c\u4e8c\u6218\u5386\u53f2\u7684\u9b45\u529b\u3002\u8fd8\u53ef\u4ee5\u901a\u8fc7\u4f7f\u7528\u5404\u79cd\u201c\u6218\u672f\u201d\u5f71\u54cd\u6218\u5c40\u3002$\u64cd\u4f5c\u65b9\u6cd5\uff1a$\u6218\u573a\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u529f\u80fd\u83dc\u5355\u3002$\u5728\u7a7a\u5730\u4e2d\u63095\u952e\u6216\u786e\u5b9a\u952e\u6765\u8d2d\u4e70\u9632\u5fa1\u5854\u4e5f\u53ef\u4ee5\u76f4\u63a5\u6309\u53f3\u8f6f\u952e\u6765\u8d2d\u4e70\u3002$\u63092\uff0c4\uff0c6\uff0c8\u952e\u4e0a\u5de6\u53f3\u4e0b\u79fb\u52a8\u5730\u56fe\u7684\u5149\u6807\u6216\u5728\u70ae\u5854\u4e2d\u9009\u62e9\u70ae\u5854\u3002$\u5728\u5efa\u597d\u7684\u9632\u5fa1\u5854\u4e2d\u63095\u952e\u6216\u786e\u5b9a\u952e\u6765\u5347\u7ea7\u9632\u5fa1\u5854\u3002$\u6309\u5de6\u8f6f\u952e\u5356\u6389\u9632\u5fa1\u5854\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002$\u73a9\u5bb6\u53ef\u63090\u952e\u4f7f\u7528\u6218\u672f\uff0c\u6309*\u53f7\u53ca#\u53f7\u952e\u5207\u6362\u5bf9\u5e94\u7684\u6218\u672f\u3002$\u6e38\u620f\u89c4\u5219\uff1a$\u548c\u5927\u90e8\u5206\u5854\u9632\u6e38\u620f\u4e00\u6837\uff0c\u654c\u4eba\u7684\u76ee\u7684\u662f\u7a7f\u8fc7\u5730\u56fe\uff0c\u5230\u8fbe\u53e6\u4e00\u7aef\u3002\u800c\u4f60\u8981\u901a\u8fc7\u5de7\u5999\u7684\u6446\u653e\u9632\u5fa1\u5854\uff0c\u7136\u540e\u5728\u8def\u4e0a\u4e00\u70b9\u4e00\u70b9\u5730\u628a\u5b83\u4eec\u6d88\u706d\u6389\u3002\u6240\u4ee5\u9632\u5fa1\u5854\u7684\u6446\u653e\u65b9\u5f0f\u662f\u6210\u529f\u7684\u5173\u952e\uff0c\u4e5f\u662f\u8fd9\u4e2a\u6e38\u620f\u5438\u5f15\u4eba\u7684\u7279\u8272\u4e4b\u4e00\u3002",
                        4, this);
                return;
            case 5:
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
        tutorialStep = savedTutorialStep;
        gold = savedGold;
        level = savedLevel;
        chapter = savedChapter;
        lifePoints = savedLifePoints;
        gameStarted = true;
        gameRunning = true;
        waveIndex = savedWaveIndex;
        timer = savedTimer;
        killCount = savedKillCount;
        // Both lists are emptied before the saved towers are re-added, so towers built after the
        // save point are discarded.
        playerList.clear();
        towerList.clear();
        // This read depends on level having been restored a few lines above, so this order must
        // not be swapped.
        waveCount = levels[level].waveCount;
        // savedTowerLevels and savedTowerPositions must hold at least as many entries as
        // savedTowerConfigs.
        for (int i = 0; i < savedTowerConfigs.length; i++) {
            // Saved positions are kept relative to the map offset, so the current offsetX and
            // offsetY are added back when rebuilding.
            Point position = new Point(savedTowerPositions[i][0] + offsetX, savedTowerPositions[i][1] + offsetY);
            Tower tower = new Tower(this, position, savedTowerConfigs[i]);
            // The stored level is written one lower before init(). For example, a saved value of 3
            // gives tower.level = 2 before init() runs.
            tower.level = savedTowerLevels[i] - 1;
            tower.init();
            towerList.add(tower);
        }
    }
}
