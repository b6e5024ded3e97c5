import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements GameConstants, GameStrings, DisplayConstants, StageConstants {
	public EnemyType[] backgroundLayers;
	public EnemyConfig[] towerTypes;
	private Wave[] stages;
	private int frameCounter;
	private int subState;
	public int animFrame;
	private int state;
	private SpriteList enemySprites;
	public SpriteList bulletSprites;
	public SpriteList activeSprites;
	public Game game;
	public int offsetX;
	public int offsetY;
	public int cursorIndex;
	public int boardOriginX;
	public int boardOriginY;
	private Image frameImage;
	private Image iconImage;
	private Image buttonImage;
	private Image buttonSheet;
	private Image arrowImg;
	private Image overlayImage;
	private Image iconTowerLevel;
	private Image attackIcon;
	private Image imageArrow;
	private Image healthIcon;
	private Image imageTitle;
	private Image coinIcon;
	private boolean hideHud;
	public int stageNumber = 0;
	public int conversationStep;
	public int gold;
	private int lives;
	private int maxPos;
	private Image panelImage;
	private SpriteSheet[] spriteSheets;
	private int selectedTower;
	private int hoverIndex;
	private int dragIndex;
	private Tower billing;
	private Image arrowImage;
	private Image bannerImage;
	private Image flyImg;
	private Image imageSpark;
	private Image bowFarIcon;
	private Image bossTkImg;
	private Image bossPlaneImg;
	private Image bossSoldierImg;
	private TowerSlot[] towerSlots;
	public int animFrame2;
	private int carouselIndex;
	private int hintState;
	private int panelY;
	private int panelHeight;
	private boolean isVisible;
	private SpriteSheet infoPanel;
	private int queueIndex;
	private int[] defaultCoords = { 106, 7 };
	private int comboCount = 0;
	private static int frameTicks;
	public static int tileSize;

	// ===== drawing: tower carousel (bottom) =====
	private void drawCarousel(Graphics g) {
		if (towerSlots == null || towerSlots.length == 0) {
			return;
		}

		// Stage 1 shows the carousel only after animFrame2 reaches 7; other stages show it only
		// while hideHud is set.
		if (stageNumber == 1 && animFrame2 < 7) {
			return;
		}

		if ((!hideHud) && (stageNumber != 1)) {
			return;
		}

		int n;
		int[] banL = { 45, 298 };
		int[] rectL = { 0, 0, 18, 17 };
		int[] banR = { 175, 298 };
		int[] rectR = { 19, 0, 18, 17 };

		GraphicsUtil.drawAnchoredImage(g, banL[0], banL[1], bannerImage, rectL[0],
				rectL[1], rectL[2], rectL[3], 20);
		GraphicsUtil.drawAnchoredImage(g, banR[0], banR[1], bannerImage, rectR[0],
				rectR[1], rectR[2], rectR[3], 20);

		// Five slots 21 pixels apart with the current one in the middle; neighbours wrap around
		// the ends of towerSlots.
		towerSlots[carouselIndex].draw(g, 110, banL[1]);

		if (carouselIndex - 1 < 0) {
			towerSlots[towerSlots.length - 1].draw(g, 89, banL[1]);
		} else {
			towerSlots[carouselIndex - 1].draw(g, 89, banL[1]);
		}

		// Two back from index 0 is length-2; with a single slot it falls back to that same slot.
		if (carouselIndex - 1 < 0) {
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

		// True only when carouselIndex is the last slot, so the next one wraps to index 0.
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

		int inv = towerSlots[carouselIndex].getCount();
		// An empty count highlights the centre slot in green; otherwise it is grey.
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
		for (i = 0; i < GameStrings.missionObjectives[stageNumber].length; i++) {
			text = (new StringBuffer()).append(text).append(
					GameStrings.missionObjectives[stageNumber][i]).append("$$")
					.toString();
		}

		g.setClip(30, 50, 194, 228);
		int iFontHeight = GraphicsUtil.fontHeight + 1;
		if (hintState != 0) {
			// Scrolls one line per frame in the direction of hintState's sign and stops after two
			// lines. With fontHeight 12, hintState -1 moves panelY by -13 twice, -26 in all.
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
		int iPosHorizontal = 0;
		int j = 0;
		iii = 0;
		boolean flag1 = true;
		// The current line is text[j, i); i starts at 1 because each step looks back at the
		// character before i.
		do {
			if (i >= text.length())
				break;
			if (flag1) {
				drawSelectionBox(g, 196, 50 + iPosHorizontal * iFontHeight
						+ panelY + 3, iii++, 30, 272);
				flag1 = false;
			}
			boolean flag2;
			// A '$' forces a line break by faking a full 180-pixel width; the drawn substring then
			// drops that '$'.
			if (flag2 = text.substring(i - 1, i).equals("$")) {
				w = 180;
			} else {
				w = GraphicsUtil.font.stringWidth(text.substring(j, i));
			}
			// The candidate line grew past 180 pixels, so back off one character and draw the part
			// that fit.
			if (w > 180) {
				i--;
			}
			g.setFont(GraphicsUtil.font);
			if (w >= 180) {
				g.setColor(0xffffff);
				g.drawString(text.substring(j, flag2 ? i - 1 : i), 30, 50
						+ iPosHorizontal * iFontHeight + panelY, 20);
				// Reached only on the second '$' of a "$$" pair, which ends a paragraph, so the
				// next line gets a new selection box.
				if (i - j == 1 && text.substring(j - 1, i).equals("$$")) {
					flag1 = true;
				}
				j = i;
				iPosHorizontal++;
			}
			i++;
		} while (true);
		// Draws whatever is left when the text ran out in the middle of a line.
		if (w < 180) {
			g.setColor(0xffffff);
			g.drawString(text.substring(j, i), 30, 50 + iPosHorizontal
					* iFontHeight + panelY, 20);
			iPosHorizontal++;
		}
		g.setClip(0, 0, 240, 320);
		// True when every wrapped line fits inside the 228-pixel clip. Otherwise a down arrow is
		// drawn at the bottom, and once scrolled (panelY < 0) an up arrow is drawn at the top.
		isVisible = iPosHorizontal * iFontHeight + panelY <= 228;
		// arrowImg holds two frames side by side. The left one is drawn at the bottom and the
		// right one at the top; animFrame % 2 bobs them by one pixel.
		h = arrowImg.getWidth() / 2;
		ii = arrowImg.getHeight();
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

		// Limits the slash to the top 12 pixels of the bar.
		g.setClip(0, 0, 240, 12);
		// Leaves room for three digits of lives before the slash; maxPos starts two cells further
		// on.
		g.drawString("/", hpBar[0] + 3 * digSize[0], hpBar[1], 20);
		g.setClip(0, 0, 240, 320);

		GraphicsUtil.drawDigits(g, iconImage, (new StringBuffer()).append("")
				.append(maxPos).toString(), hpBar[0] + 5 * digSize[0],
				hpBar[1] + 2, digSize[0], digSize[1]);

		// HP color mapping: thresholds against the 300 "full bar" scale
		if (lives * 300 >= (maxPos * 300 << 1) / 3) {
			g.setColor(130, 232, 18);
		} else if (lives * 300 < (maxPos * 300 << 1) / 3
				&& lives * 300 > (maxPos * 300) / 3) {
			g.setColor(228, 201, 0);
		} else if (lives * 300 <= (maxPos * 300) / 3) {
			g.setColor(251, 0, 0);
		}

		if (lives == maxPos) {
			g.fillRoundRect(hpRect[0], hpRect[1], hpRect[2], hpRect[3], 3, 3);
		} else if (lives != 0) {
			// Fill width is proportional: 10 of 20 lives gives 36 of 72 pixels. Zero lives leaves
			// only the outline.
			g.fillRoundRect(hpRect[0], hpRect[1], (hpRect[2] * lives) / maxPos,
					hpRect[3], 3, 3);
		}
		g.setColor(0x000000);
		g.drawRoundRect(hpRect[0], hpRect[1], hpRect[2], hpRect[3], 3, 3);

		int fontWidth = frameImage.getWidth();
		// The digit strip has ten glyphs stacked vertically, so each glyph is a tenth of its
		// height.
		int fontHeight = frameImage.getHeight() / 10;

		int[] gold = { 42, 3 };
		int[] buildCost = { 5, 3 };
		int[] currencyBanner = { 37, 0, 97, 25 };
		GraphicsUtil.drawAnchoredImage(g, 0, 0, bannerImage, currencyBanner[0],
				currencyBanner[1], currencyBanner[2], currencyBanner[3], 20);
		g.drawImage(coinIcon, gold[0], gold[1], 20);

		GraphicsUtil.drawDigits(g, frameImage, String.valueOf(this.gold),
				gold[0] + 20, gold[1] + 5, fontWidth, fontHeight);

		if (game.helpScreen.getCount() == 0) {
			GraphicsUtil.drawAnchoredImage(g, buildCost[0], buildCost[1],
					imageArrow, 0, 0, imageArrow.getHeight(), imageArrow
							.getWidth(), 20);
			GraphicsUtil.drawDigits(g, frameImage, (new StringBuffer()).append(
					"").append(BuildScreen.buildCost).toString(), buildCost[0]
					+ imageArrow.getWidth() + 2, buildCost[1] + 5, fontWidth,
					fontHeight);
		} else {
			GraphicsUtil.drawAnchoredImage(g, buildCost[0], buildCost[1],
					healthIcon, 0, 0, healthIcon.getHeight(), healthIcon
							.getWidth(), 20);
			GraphicsUtil.drawDigits(g, frameImage, (new StringBuffer()).append(
					"").append(BuildScreen.buildCost).toString(), buildCost[0]
					+ healthIcon.getWidth() + 2, buildCost[1] + 5, fontWidth,
					fontHeight);
		}
	}

	// ===== drawing: upcoming-wave queue icons at the top =====
	private void drawQueue(Graphics g) {
		int[] banner = { 90, 0 };
		int[] rect = { 208, 0, 69, 35 };
		GraphicsUtil.drawAnchoredImage(g, banner[0], banner[1], bannerImage,
				rect[0], rect[1], rect[2], rect[3], 20);

		// The queue icons are drawn only while paused or on stage 0.
		if (!GraphicsUtil.paused && (stageNumber != 0)) {
			return;
		}

		int txPos = 100;
		int txTop = 3;
		int txWidth = 54;
		int txHeight = 17;
		int visible = 4;
		g.setClip(txPos, txTop, txWidth, txHeight);

		// Near the end of the wave list fewer than four icons remain.
		if (queueIndex > stages.length - 4) {
			visible = stages.length - queueIndex;
		}

		for (int i = 0; i < visible; i++) {
			switch (backgroundLayers[stages[queueIndex + i].typeIndex].kind) {
				case 0 :
					// Waves with a count of three or less get the alternate icon for their kind.
					if (stages[queueIndex + i].count <= 3) {
						g.drawImage(bossSoldierImg, defaultCoords[0] + i
								* 18, defaultCoords[1], 17);
					} else {
						g.drawImage(imageSpark, defaultCoords[0] + i * 18,
								defaultCoords[1], 17);
					}
					break;

				case 1 :
					if (stages[queueIndex + i].count <= 3) {
						g.drawImage(bossTkImg, defaultCoords[0] + i * 18,
								defaultCoords[1], 17);
					} else {
						g.drawImage(bowFarIcon, defaultCoords[0] + i
								* 18, defaultCoords[1], 17);
					}
					break;

				case 2 :
					if (stages[queueIndex + i].count <= 3) {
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


		// When conversationStep moves ahead, the icons slide left one pixel per frame. After 18
		// pixels (one slot, 106 to 88) queueIndex jumps to conversationStep and the slide resets.
		if (queueIndex < conversationStep) {
			defaultCoords[0]--;
			if (defaultCoords[0] == 88) {
				queueIndex = conversationStep;
				defaultCoords[0] = 106;
			}
		}
	}

	// Draws the soft-key bar with the left, center and right button labels
	private void drawBottomBar(Graphics g, int leftSt, int centerSt,
			int rightSt) {
		g.setColor(0xffffff);
		int j = 292;
		g.fillRect(0, j, 240, 1);
		g.fillRect(0, j + 2, 240, 1);

		GraphicsUtil.drawAnchoredImage(g, 0, 295, arrowImage, 0, 0, 23, 25, 0);
		GraphicsUtil.drawAnchoredImage(g, 23, 295, arrowImage, 24, 0, 97, 25, 0);
		GraphicsUtil.drawAnchoredImage(g, 120, 295, arrowImage, 24, 0, 97, 25, 0);

		GraphicsUtil.drawImageRegion(g, arrowImage, 0, 0, 23, 25, 2, 217, 295);

		// Button labels are 15-pixel rows of buttonSheet picked by index and anchored bottom-left,
		// bottom-right and bottom-centre.
		GraphicsUtil.drawAnchoredImage(g, 0, 316, buttonSheet, 0, leftSt * 15,
				30, 15, 36);
		GraphicsUtil.drawAnchoredImage(g, 240, 316, buttonSheet, 0, rightSt
				* 15, 30, 15, 40);
		GraphicsUtil.drawAnchoredImage(g, 120, 316, buttonSheet, 0, centerSt
				* 15, 30, 15, 33);
	}

	// Draws the animated range ring of the selected tower, or the cursor when none is selected
	private void drawTargetRing(Graphics g) {
		int cx, cy, r;
		cx = boardOriginX + offsetX + tileSize / 2;
		cy = boardOriginY + offsetY + tileSize / 2;
		g.setColor(0xffffff);
		// With no tower selected outside state 5, the cursor is shown instead, flipping between
		// two frames every 4 ticks.
		if ((state != 5) && activeSprites.getCurrent() == null) {
			r = buttonImage.getWidth() / 2;
			GraphicsUtil.drawAnchoredImage(g, cx - tileSize / 2,
					cy - tileSize / 2, buttonImage, (frameCounter / 4 % 2) * r,
					0, r, r, 20);
		} else {
			int i;
			if (state != 5) {
				i = ((Tower) activeSprites.getCurrent()).range;
			} else {
				// In state 5 the radius comes from the first column of the selected type's table.
				i = towerTypes[selectedTower].table[EnemyConfig.ATTR_TYPE][0];
			}
			// The ring grows through a third, two thirds and the full range over three frames. A
			// range of 60 gives 20, 40, 60; once it reaches the full range it stays there.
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
		int ii = panelImage.getWidth() / 2;
		int iii = panelImage.getHeight();
		GraphicsUtil.drawAnchoredImage(g, 11, i + (40 - iii) / 2, panelImage, 0,
				0, ii, iii, 20);
		GraphicsUtil.drawAnchoredImage(g, 229 - ii, i + (40 - iii) / 2,
				panelImage, ii, 0, ii, iii, 20);
		// Centres as many 38-pixel cells as fit between the two panel halves.
		int j = (218 - (218 - ii * 2) / 38 * 38) / 2;
		int i1 = this.selectedTower;
		g.drawImage(imageTitle, j - -5 + hoverIndex * 38, i, 20);
		// Fills the cells right of hoverIndex with the next unlocked types and the cells left of
		// it going backwards, five cells in all.
		for (int k = 0; k < 4 - hoverIndex; k++) {
			i1 = nextUnlockedIndex(i1, 1);
			int l = ((j + (hoverIndex + k + 1) * 38) - -5) + 19;
			spriteSheets[i1].draw(g, 2, 0, l, i + 19 + 5);
		}

		i1 = this.selectedTower;
		for (int i2 = 0; i2 < hoverIndex; i2++) {
			i1 = nextUnlockedIndex(i1, -1);
			int i3 = ((j + (hoverIndex - 1 - i2) * 38) - -5) + 19;
			spriteSheets[i1].draw(g, 2, 0, i3, i + 19 + 5);
		}
		int j1 = dragIndex + 1;
		int k1 = ((j + hoverIndex * 38) - -5) + 19;
		// The selected type is drawn with a frame that alternates with dragIndex.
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

		String text1 = towerTypes[billing.towerLevel].name;
		int iii;
		// Levels are shown 1-based as current and next. At the last level both show width, and the
		// value beside the coin stays 0.
		int j4 = (iii = (billing.level + 1)) + 1;
		int i4 = 0;
		if (billing.level >= towerTypes[billing.towerLevel].width - 1) {
			iii = j4 = towerTypes[billing.towerLevel].width;
		} else {
			i4 = towerTypes[billing.towerLevel].table[EnemyConfig.ATTR_SPEED][billing.level + 1];
		}
		infoPanel.draw(g, 0, 0, arrowPos[0], arrowPos[1]);

		g.drawImage(attackIcon, iconPos[0], iconPos[1], 20);
		g.setColor(0xFFC500);
		g.setFont(GraphicsUtil.font);
		// Names wider than 120 pixels are split at the first character above 'z'. If there is
		// none, or it is the first character, they are split at half their length.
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
		// Table columns are 0-based and clamped to width-1, so at the last level the current and
		// next stats read the same column.
		iii = billing.level;
		j4 = billing.level + 1;
		if (billing.level >= towerTypes[billing.towerLevel].width - 1) {
			iii = j4 = towerTypes[billing.towerLevel].width - 1;
		}

		for (i = 0; i < text.length; i++) {
			int j = 0, l = 0;
			switch (i) {
				case 0 :
					j = towerTypes[billing.towerLevel].table[0][iii];
					l = towerTypes[billing.towerLevel].table[0][j4];
					break;

				case 1 :
					j = towerTypes[billing.towerLevel].table[EnemyConfig.ATTR_LEVEL][iii];
					l = towerTypes[billing.towerLevel].table[EnemyConfig.ATTR_LEVEL][j4];
					break;

				case 2 :
					j = towerTypes[billing.towerLevel].table[EnemyConfig.ATTR_TYPE][iii];
					l = towerTypes[billing.towerLevel].table[EnemyConfig.ATTR_TYPE][j4];
					break;

				case 3 :
					// The fourth row shows rows on both sides, with no change per level.
					j = l = towerTypes[billing.towerLevel].rows;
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
		for (int step = 0; step < towerTypes.length; step++) {
			idx = (idx + dir + towerTypes.length) % towerTypes.length;
			// Types 4, 6, 7, 5 and 8 stay locked until stages 1, 2, 3, 5 and 7. dir is expected to
			// be +1 or -1.
			if ((idx == 4 && stageNumber < 1) || (idx == 6 && stageNumber < 2)
					|| (idx == 7 && stageNumber < 3)
					|| (idx == 5 && stageNumber < 5)
					|| (idx == 8 && stageNumber < 7)) continue;
			return idx;
		}
		// If every type is locked, towerTypes.length steps bring idx back to where it started.
		return idx;
	}

}
