import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle scene. Draws the scrolled tile map, the entrance arrows, tutorial highlights and the HUD
 * each frame. Board drawing is shifted down by a computed amount, while HUD drawing uses screen
 * coordinates.
 */
public final class BattleScreen implements Renderable, GameStrings, Scene, ValueListener {

    public Monster[] battle_Flag;
    public EnemyConfig[] enemyConfig;
    private Lane[] lanes;
    private int frameCounter;
    private int flashLevel;

    public int animFrame;
    private int state;
    private int blinkPhase;

    private ObjectList background;
    public ObjectList allyList;
    public ObjectList activeSprites;
    private short[] mapData;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapCols2;
    public int boardOriginY;
    /**
     * Up to five entrance cells. A (0,0) pair ends the list, so cell (0,0) can never be an
     * entrance; the same holds for the enemy arrays below.
     */
    private int[] spawnRows = new int[5];
    private int[] spawnCols = new int[5];
    private int[] enemyRows = new int[5];
    private int[] enemyCols = new int[5];

    private static int sharedCounterA;
    private static int cachedFrame;

    private Image backgroundImage;
    private Image cursorImage;
    private Image entranceArrowImg;
    private Image background2;
    private Image banner;
    public static int TILE_SIZE;

    public int stageNumber = 0; //0是默认值
    public int conversationStep;
    private int lives;

    private InventoryItem[] towerSlots;

    public int animFrame2;

    private Graphics canvasGraphics;

    private boolean hideHud;

    /**
     * One scroll position shared by the "saved" banner and the key hint, so only one of them
     * should scroll at a time.
     */
    private int messageX = 240;

    private boolean backupTaken;

    private boolean isLocked;

    public boolean active;

    private int auxCounter;

    /**
     * The translate on the board must be undone before the HUD is drawn, or the top bar and bottom
     * text shift with the board.
     */
    private void paintBoard(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int y = 25;
        // Centres a short map vertically. Example: map height plus offsetY = 240 gives off = 30,
        // so y = 55. A map that fills 270 or more keeps y = 25.
        int off = 270 - (this.mapCols2 * TILE_SIZE + this.offsetY);
        if (off > 0) {
            y = off + 25;
        }

        graphics.translate(0, y);
        drawTerrain(graphics, this.offsetX, this.offsetY, this.mapData, this.mapCols, this.mapCols2);

        int i;
        for (i = 0; i < this.spawnRows.length; ++i) {
            if (this.spawnRows[i] == 0 && this.spawnCols[i] == 0)
                break;
            drawUnit(graphics, -this.offsetX / TILE_SIZE, -this.offsetY / TILE_SIZE, i);
        }

        for (i = 0; i < this.enemyRows.length; ++i) {
            if (this.enemyRows[i] == 0 && this.enemyCols[i] == 0)
                break;
            this.drawEnemy(graphics, -this.offsetX / TILE_SIZE, -this.offsetY / TILE_SIZE, i);
        }

        // True only for frameCounter % 6 of 4 or 5, so highlights show for two frames out of six.
        if (frameCounter % 6 > 3) {
            graphics.setColor(125, 199, 53);
            if (animFrame2 == 8 && stageNumber == 0 && active) {
                int gridX = 7 * TILE_SIZE + offsetX;
                int gridY = 6 * TILE_SIZE + offsetY;
                // Hatches the cell with TILE_SIZE/2 vertical and horizontal lines spaced 2 px
                // apart. Adding offsetX/offsetY turns the map cell into a screen position.
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE - 1, TILE_SIZE - 1);
            }

            if (animFrame2 == 10 && stageNumber == 0 && active) {
                int gridX = 8 * TILE_SIZE + offsetX;
                int gridY = 3 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (animFrame2 == 12 && stageNumber == 0 && active) {
                int gridX = 4 * TILE_SIZE + offsetX;
                int gridY = 6 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (animFrame2 == 6 && stageNumber == 1 && active) {
                int gridX = 4 * TILE_SIZE + offsetX;
                int gridY = 4 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }

            if (animFrame2 == 7 && stageNumber == 1 && active) {
                int gridX = 3 * TILE_SIZE + offsetX;
                int gridY = 4 * TILE_SIZE + offsetY;
                for (int row = 0; row < TILE_SIZE >> 1; row++) {
                    graphics.drawLine((gridX + row * 2), gridY, (gridX + row * 2), gridY + TILE_SIZE);
                    graphics.drawLine(gridX, (gridY + row * 2), gridX + TILE_SIZE, gridY + row * 2);
                }
                graphics.drawRect(gridX, gridY, TILE_SIZE, TILE_SIZE);
            }
        }



        // A failing paint of the background list only prints the exception text at the board
        // origin; it does not stop the frame.
        try {
            background.paint(graphics);
        } catch (Exception e) {
            graphics.drawString(e.toString(), 0, 0, 0);
        }

        drawTargetRing(graphics);

        // Every item in allyList must be a ShotTask or the cast throws. Null slots are skipped.
        for (int i2 = 0; i2 < this.allyList.items.size; ++i2) {
            ShotTask projectiles = (ShotTask) this.allyList.get(i2);
            if (projectiles != null) {
                projectiles.paint(graphics);
            }
        }

        graphics.translate(0, -y);
        this.drawQueue(graphics);
        this.drawStatusBar(graphics);

        if (hideHud) {
            this.drawBottomBar(graphics, 1, 30, 0);
        } else if (animFrame2 > 1 && stageNumber == 1) {
            this.drawBottomBar(graphics, 1, 30, 30);
        } else {
            this.drawBottomBar(graphics, 1, 7, 30);
        }

        if (stageNumber == 0) {

            // This return also skips the scrolling messages, tower slots and drawEffects for the
            // rest of this frame.
            if (conversationStep >= this.lanes.length - 1)
                return;

            // Swaps the colour every frame, giving a fast blink for the top-bar tutorial boxes.
            if (frameCounter % 2 == 0) {
                graphics.setColor(0x54AA74);
            } else {
                graphics.setColor(0xFFFFFF);
            }


            switch (animFrame2) {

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

            switch (animFrame2) {
                case 9:
                    int locationx = 44, locationy = 295, w = 150, h = 25;
                    int[] box = {locationx, locationy, w, h};
                    graphics.drawRect(box[0], box[1], box[2], box[3]);
                    break;
                default:
                    break;
            }

        }

        if (this.backupTaken) {
            graphics.setColor(255, 0, 0);

            graphics.drawString("记录已存储！", messageX, 295 - GraphicsUtil.fontHeight - 4, 20);
            // Scrolls 7 px left per frame. Once the whole string has left the screen, the banner
            // resets to x = 240 and clears its flag.
            messageX -= 7;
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


            switch (animFrame2) {
                case 8:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M1891-30 狙击步枪手,放置在绿色闪烁区域,并且升到二级！");
                    break;
                case 10:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M1910重机枪手,放置在绿色闪烁区域！");
                    break;
                case 11:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "升级M1910重机枪手！");
                    break;
                case 12:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造A-19加农炮,放置在绿色闪烁区域,并升到二级！");
                    break;
                case 13:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight - 4, 240, "建造M19防空炮,放置在任何可建造区域！");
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


            switch (animFrame2) {
                case 6:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "建造雷达,放置在绿色闪烁区域！");
                    break;
                case 7:
                    GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "建造M1891-30 狙击步枪手,放置在绿色闪烁区域！");
                    break;
                default:
                    break;
            }
        } else if (stageNumber == 1 && animFrame2 == 10 && !hideHud) {
            if (frameCounter % 6 > 3) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 0);
            }
            GraphicsUtil.drawWrappedText(graphics, 0, 295 - GraphicsUtil.fontHeight, 240, "请按“0”键使用战术“飞机轰炸”！");
        } else if (isLocked && conversationStep % 3 == 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("数字7键立即刷新技能，数字9键瞬间清屏！", messageX, 295 - GraphicsUtil.fontHeight - 4, 20);
            messageX -= 7;
            if (messageX + GraphicsUtil.font.stringWidth("数字7键立即刷新技能，数字9键瞬间清屏！") < 0) {
                messageX = 240;
                isLocked = false;
            }
        }

        if (this.towerSlots != null) {
            for (i = 0; i < this.towerSlots.length; ++i) {
                this.towerSlots[i].paint(this.canvasGraphics);
            }
        }

        // Drawn last so effects stay above the HUD.
        drawEffects(graphics);

    }

    /**
     * offsetX/offsetY here are pixel scroll values, usually zero or negative. sx/sy are the first
     * visible tile, and ox/oy are the pixel remainder within it.
     */
    private void drawTerrain(Graphics g, int offsetX, int offsetY, short[] data, int cols, int rows) {
        if (data == null) {
            return;
        }

        g.setColor(0xffffff);
        int sx = -offsetX / TILE_SIZE;
        int sy = -offsetY / TILE_SIZE;
        int ox = (-offsetX % TILE_SIZE);
        int oy = (-offsetY % TILE_SIZE);

        int i, j;

        for (i = sy; i < rows; i++) {
            // One extra row and column beyond the screen size cover the partly visible tile when
            // the scroll is not tile-aligned.
            if (i >= (sy + 270 / TILE_SIZE + 1)) {
                break;
            }
            for (j = sx; j < cols; j++) {
                if (j >= (sx + 240 / TILE_SIZE + 1)) {
                    break;
                }

                // 每格两层图块：第10位起6位为底层，第4位起6位为上层
                int t = (data[i * cols + j] >> 10) & 0x3f;
                // Source tile is taken row-major from the sheet, with sharedCounterA tiles per
                // row. Example: 8 per row and t = 19 gives column 3, row 2. Anchor 20 is TOP|LEFT.
                GraphicsUtil.drawAnchoredImage(g, (j - sx) * TILE_SIZE - ox, (i - sy) * TILE_SIZE - oy, backgroundImage, (t % BattleScreen.sharedCounterA) * TILE_SIZE, (t / BattleScreen.sharedCounterA) * TILE_SIZE, TILE_SIZE, TILE_SIZE, 20);
                t = (data[i * cols + j] >> 4) & 0x3f;
                GraphicsUtil.drawAnchoredImage(g, (j - sx) * TILE_SIZE - ox, (i - sy) * TILE_SIZE - oy, cursorImage, (t % BattleScreen.cachedFrame) * TILE_SIZE, (t / BattleScreen.cachedFrame) * TILE_SIZE, TILE_SIZE, TILE_SIZE, 20);
            }
        }
    }

    /**
     * offsetX/offsetY here are tile counts (the caller passes -offset / TILE_SIZE), not pixels.
     * Enemy arrows move outward across the map edge and use the second 13 px column of
     * entranceArrowImg.
     */
    private void drawEnemy(Graphics g, int offsetX, int offsetY, int unitIndex) {
        int x = this.enemyCols[unitIndex];
        int y = this.enemyRows[unitIndex];
        int dir = 0;
        int direction_x = 0, direction_y = 0;

        // Edges are tested bottom, top, right, then left, so a corner cell takes the first match.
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
        int speed = TILE_SIZE / 4;
        // animFrame % 5 steps of TILE_SIZE/4 sweep a full tile. Example: TILE_SIZE 16 gives
        // offsets 0, 4, 8, 12, 16.
        int ox = speed * (this.animFrame % 5) * direction_x;
        int oy = speed * (this.animFrame % 5) * direction_y;
        int dx = (x - offsetX) * TILE_SIZE + TILE_SIZE / 2 + ox;
        int dy = (y - offsetY) * TILE_SIZE + TILE_SIZE / 2 + oy;
        // A second copy one tile behind fills the gap, so the clipped cell always shows a
        // continuous stream.
        int lastDx = dx - direction_x * TILE_SIZE;
        int lastDy = dy - direction_y * TILE_SIZE;

        if (dx < 0 || dx > 240 + TILE_SIZE || dy < 0 || dy > 270 + TILE_SIZE) {
            return;
        }

        // Clips to the unanimated cell, so both moving copies stay inside the entrance tile.
        g.setClip(dx - ox - (TILE_SIZE / 2), dy - oy - (TILE_SIZE / 2), TILE_SIZE, TILE_SIZE);
        int h = 15;
        int w = 13;
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, w, 0, w, h, dir, dx - w / 2, dy - h / 2);
        GraphicsUtil.drawImageRegion(g, this.entranceArrowImg, w, 0, w, h, dir, lastDx - w / 2, lastDy - h / 2);
        // Resets the clip to the full 240x320 screen, dropping any clip set before the call.
        g.setClip(0, 0, 240, 320);
    }


    /**
     * Same scheme as drawEnemy, but directions are reversed so arrows point into the map. It uses
     * the first 13 px column of the image and culls against fixed limits of 253 and 270 rather
     * than TILE_SIZE.
     */
    private void drawUnit(Graphics g, int offsetX, int offsetY, int unitIndex) {
        int x = this.spawnCols[unitIndex];
        int y = this.spawnRows[unitIndex];
        int dir = 0;
        int direction_x = 0, direction_y = 0;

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

}
