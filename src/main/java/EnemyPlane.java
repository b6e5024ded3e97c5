/*
 * Represents one enemy on the 240 by 320 battle field. The constructor stores health, reward and
 * time values and loads sprite art into static fields that every instance shares. draw paints the
 * sprite or its death animation each frame, with a health bar and status overlays. onHit applies
 * tower damage. A kill adds the bonus to battle.gold, doubled while BattleScreen.bossDefeated is
 * set, and at certain stage and wave numbers unlocks entries of battle.available and writes
 * progress. Hits that leave the enemy alive, from towers of level 7, 5 or 6, set the overlays that
 * draw renders.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyPlane extends Sprite implements GameStrings {
	/**
	 * This field is static, so the screen passed to the most recently constructed enemy is the one
	 * every enemy's draw and onHit use.
	 */
	public static BattleScreen battle;

	public int scoreValue;

	public int spawnSlot;

	public int frameIndex;

	public long lastUpdate;

	public int speed = 4;

	public int kind;

	public boolean flipped;

	public boolean facingLeft;

	private int bonus;

	public boolean hidden;

	public int maxHealth; // 怪物初始血

	private int health;

	public int shotCount;

	/**
	 * The animation and image fields below are static and are filled once by loadAnimations, so
	 * all enemies share them.
	 */
	public static NameIndex soldierAnim;

	private static NameIndex deadAnim;

	private static NameIndex airDeadAnim;

	private static NameIndex explodeAnim;

	private static NameIndex fireAnim;

	private static NameIndex smokeAnim;

	private static Image faintImage;

	private static Image coinImage;

	public int direction;

	public int frameCount;

	private int deadTimer;

	private int flashTimer;

	public int delay;

	public boolean dead;

	public boolean moneyShown;

	public int moneyAmount;

	public int timeLimit;

	public int hitRate;

	public boolean flameShown;

	public int flameValue;

	public boolean fireShown;

	public int fireValue;

	/**
	 * Starting at 100 keeps the coin float in draw hidden. onHit resets it to 0 on death, and draw
	 * then shows the coin for ten frames while it counts from 0 to 9.
	 */
	private int floatOffset = 100;

	public int initialTime;

	public long spawnTime;

	public long startTime;

	private static Image shadowImage;

	public static Image soldierImage;

	public boolean strongArmor = false;

	public EnemyPlane(
			BattleScreen battleScreen,
			Level position,
			int health,
			int timeFactor,
			int bonus,
			int levelIndex) {
		super(position);

		battle = battleScreen;
		this.health = health;
		maxHealth = health;
		this.bonus = bonus;
		GraphicsUtil.log(new StringBuffer().append("m_nBonus=").append(this.bonus).toString());
		// kind must be set before loadAnimations runs, since that method picks the death animation
		// and shadow from it.
		kind = battle.monsterTypes[levelIndex].kind;
		facingLeft = flipped =
				battle.monsterTypes[levelIndex].mirrored;
		loadAnimations(levelIndex);
		// A timeFactor of 2 gives 2500, and a timeFactor of 0 throws ArithmeticException.
		timeLimit = initialTime = 5000 / timeFactor;
		
		
		startTime = System.currentTimeMillis();
	}

	public final void draw(Graphics graphics) {
		if (soldierAnim == null) {
			return;
		}

		// Skips drawing when the sprite lies wholly outside the 240 by 320 area.
		if (position.x < -1 * position.width
				|| position.x > 240
				|| position.y < -1 * position.height
				|| position.y > 320) {
			return;
		}

		// Only kind 2 enemies get a shadow. It is drawn 15 pixels lower, with a transform chosen
		// by state.
		if (kind == 2
				&& shadowImage != null
				&& (position.x >= -1 * position.width && position.x <= 240)
				&& (position.y >= -1 * position.height && position.y <= 320)
				&& !dead) {

			if (state == 1) {
				GraphicsUtil.drawImageRegion(
						graphics,
						shadowImage,
						0,
						0,
						shadowImage.getWidth(),
						shadowImage.getHeight(),
						5,
						position.x,
						position.y + 15);
			} else if (state == 2) {
				GraphicsUtil.drawImageRegion(
						graphics,
						shadowImage,
						0,
						0,
						shadowImage.getWidth(),
						shadowImage.getHeight(),
						3,
						position.x,
						position.y + 15);
			} else if (state == 3) {
				GraphicsUtil.drawImageRegion(
						graphics,
						shadowImage,
						0,
						0,
						shadowImage.getWidth(),
						shadowImage.getHeight(),
						6,
						position.x,
						position.y + 15);
			} else {
				GraphicsUtil.drawImageRegion(
						graphics,
						shadowImage,
						0,
						0,
						shadowImage.getWidth(),
						shadowImage.getHeight(),
						0,
						position.x,
						position.y + 15);
			}
		}

		if (dead) {
			// deadTimer advances one frame per draw and is held at the last frame, so the death
			// animation stops on its final image.
			deadTimer++;
			switch (kind) {
				case 0:
					deadTimer =
							deadTimer >= deadAnim.getFrameCount(0) - 1
									? deadAnim.getFrameCount(0) - 1
									: deadTimer;
					deadAnim.draw(graphics, 0, deadTimer, position.x, position.y + 5);
					break;
				case 1:
					deadTimer =
							deadTimer >= explodeAnim.getFrameCount(1) - 1
									? explodeAnim.getFrameCount(1) - 1
									: deadTimer;
					explodeAnim.draw(graphics, 1, deadTimer, position.x, position.y);
					break;
				case 2:
					deadTimer =
							deadTimer >= airDeadAnim.getFrameCount(0) - 1
									? airDeadAnim.getFrameCount(0) - 1
									: deadTimer;
					airDeadAnim.draw(graphics, 0, deadTimer, position.x, position.y);
					break;
			}
		} else {
			// A flipped enemy gets no live sprite here, but its health bar and overlays are still
			// drawn.
			if (!flipped) {
				soldierAnim.draw(graphics, direction, frameCount, position.x, position.y);
			}
		}

		// 画血条
		if (!dead) {
			// The bar is green above half health, yellow above a quarter up to half, and red
			// otherwise. With maxHealth 10, health 6 is green, 3 is yellow and 2 is red.
			int scaledHealth = health * 100;
			int scaledMax = maxHealth * 100;
			if (scaledHealth > scaledMax / 2 && scaledHealth <= scaledMax) {
				graphics.setColor(0x00FF00);
			} else if (scaledHealth <= scaledMax / 2 && scaledHealth > scaledMax / 4) {
				graphics.setColor(0xFFFF00);
			} else {
				graphics.setColor(0xFF0000);
			}

			int barY = position.y - soldierAnim.getFrameSize(direction, frameCount)[1] - 2 - 3;
			// The filled part is 20 * health / maxHealth pixels wide, which is 12 for health 6 of
			// 10, inside a 20 pixel black outline.
			graphics.fillRect(position.x - 10, barY, 20 * health / maxHealth, 2);

			graphics.setColor(0x000000);
			graphics.drawRect(position.x - 10, barY, 20, 2);
		}

		// 画眩晕图标
		if (moneyShown && !dead) {
			// Cycles through three 18 pixel wide frames of the image as battle.animFrame advances.
			GraphicsUtil.drawAnchoredImage(
					graphics,
					position.x - 5,
					position.y - 13,
					faintImage,
					(battle.animFrame % 3) * 18,
					0,
					18,
					13,
					Graphics.LEFT | Graphics.TOP);
		}

		if (flameShown && !dead) {
			if (smokeAnim != null) {
				flashTimer++;
				smokeAnim.draw(
						graphics,
						0,
						(flashTimer + GraphicsUtil.randomInRange(0, 10)) % 2,
						position.x,
						position.y + 5);
			}
		}

		// 画金币飘浮动画
		if (dead && floatOffset < 10) {
			GraphicsUtil.drawAnchoredImage(
					graphics,
					position.x,
					position.y - (floatOffset << 1),
					coinImage,
					0,
					80,
					7,
					8,
					Graphics.LEFT | Graphics.TOP);
			int moneyValue = this.bonus;
			// The shown amount is doubled here to match the doubled gold that onHit adds while a
			// boss is defeated.
			if (BattleScreen.bossDefeated) {
				moneyValue = 2 * this.bonus;
			}
			GraphicsUtil.drawDigits(
					graphics,
					coinImage,
					moneyValue + "",
					position.x + 7,
					position.y - (floatOffset << 1),
					7,
					8);
			floatOffset++;
		}

		if (fireShown && !dead) {
			if (fireAnim != null) {
				flashTimer++;
				fireAnim.draw(
						graphics,
						0,
						(flashTimer + GraphicsUtil.randomInRange(0, 10)) % 2,
						position.x,
						position.y + 5);
			}
		}
	}

	private boolean loadAnimations(int type) {
		// Only the first call loads anything, so later enemies reuse the first enemy's sprite
		// whatever their type. The constructor does not check the return value.
		if (soldierAnim != null) {
			return true;
		}

		try {
			if (type == 1) {
				// Type 1 loads the soldier0 image, while its animation data is still named
				// soldier1.
				soldierImage = GraphicsUtil.loadCachedImage(soldierImage, "/soldier/soldier0.png");
			} else {
				soldierImage =
						GraphicsUtil.loadCachedImage(
								soldierImage, "/soldier/soldier" + type + ".png");
			}
			soldierAnim =
					new NameIndex("/soldier", "soldier" + type, true, soldierImage);
			GraphicsUtil.log(
					new StringBuffer().append("m_aniSoldier = new Animation ******************************* ")
									  .append(soldierAnim)
									  .toString());

			if (kind == 0) {
				if (deadAnim == null) {
					deadAnim = new NameIndex("/missile", "dead", true);
				}
			} else if (kind == 1) {
				if (explodeAnim == null) {
					explodeAnim = new NameIndex("/missile", "baozha", true);
				}
			} else if (kind == 2) {
				shadowImage =
						GraphicsUtil.loadCachedImage(shadowImage, "/planeshadowup.png");
				if (airDeadAnim == null) {
					airDeadAnim = new NameIndex("/missile", "airdead", true);
				}
			}

			if (smokeAnim == null) {
				smokeAnim = new NameIndex("/missile", "yanchanshen", true);
			}

			if (fireAnim == null) {
				fireAnim = new NameIndex("/missile", "fire", true);
			}
			faintImage = GraphicsUtil.loadCachedImage(faintImage, "/b_faint.png");
			coinImage = GraphicsUtil.loadCachedImage(coinImage, "/add_money.png");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void setFacing(int facing) {
		// An unchanged facing returns early, so the size is only recomputed from the animation
		// offsets on a change. Values outside 0 to 3 keep the old direction but still set state.
		if (state == facing) {
			return;
		}

		switch (facing) {
			case 0:
				direction = 0;
				break;

			case 1:
				direction = 1;
				break;

			case 2:
				direction = 2;
				break;

			case 3:
				direction = 3;
				break;
		}

		state = facing;
		if (soldierAnim != null) {
			position.height =
					soldierAnim.getOffset(direction, frameCount)[1];
			position.width =
					soldierAnim.getOffset(direction, frameCount)[0];
		}
	}

	public final void onHit(int damage, Tower tower) {
		// This check stops a second reward for an enemy that is already dead.
		if (dead) {
			return;
		}

		health -= damage;

		if (health <= 0) {
			health = 0;
			dead = true;
			state = 0;
			if (BattleScreen.bossDefeated) {
				battle.gold += 2 * bonus;
			} else {
				battle.gold += bonus;
			}
			
			if (battle.gold >= 9999) {
				battle.gold = 9999;
			}
			floatOffset = 0;
			// Some stage and wave pairs unlock a further entry of battle.available, show a mission
			// message and save progress, and some also add to BuildScreen.gold.
			switch(battle.stageNumber ){
			case 0:
				if (battle.waveIndex == 14){
				    battle.available[1] = true;
                	battle.showMission(-99);
                	byte[] data = RecordHelper.readRecord("mapInfor", 6, 0, 0);
                	data[0] = 1;
                	RecordHelper.writeRecord("mapInfor", 6, data);
                }
				break;
			case 1:
				if (battle.waveIndex == 19){
					battle.available[2] = true;
					battle.showMission(-99);
                	byte[] data = RecordHelper.readRecord("mapInfor", 6, 0, 0);
                	data[4] = 1;
                	RecordHelper.writeRecord("mapInfor", 6, data);
                	BuildScreen.gold += 20;
                	battle.game.helpScreen.saveData();
				}
				break;
			case 3:
				if (battle.waveIndex == 16){
					battle.available[1] = true;
					battle.showMission(battle.waveIndex);
					BuildScreen.gold += 25;
					battle.game.helpScreen.saveData();
				}
				if (battle.waveIndex == 24){
					battle.available[2] = true;
					BuildScreen.gold += 30;
					battle.showMission(-99);
					battle.game.helpScreen.saveData();
				}
				break;
			case 4:
				if (battle.waveIndex == 18){
					battle.available[2] = true;
					battle.showMission(-99);
					BuildScreen.gold += 45;
					battle.game.helpScreen.saveData();
				}
				break;
			}

		} else {
			// Damage without a tower is still applied above, but it triggers no status effect.
			if (tower == null) {
				return;
			}

			if (tower.towerLevel == 7) {
				if (moneyShown) {
					return;
				}

				int randomValue = Math.abs(battle.random.nextInt());
				int dropChance = tower.towerData
						.table[EnemyConfig.ATTR_CHANCE][tower.level];

				// Strong armour cuts the chance to a third. A table value of 30 becomes 10, so a
				// hit sets moneyShown only when the random value modulo 100 is 0 to 9.
				if (strongArmor) {
					dropChance /= 3;
				}

				if (randomValue % 100 < dropChance) {
					moneyShown = true;
					// Stores battle.animFrame plus ten times the table entry, so entry 3 at frame
					// 100 gives 130.
					moneyAmount = battle.animFrame
							+ tower.towerData
							.table[EnemyConfig.ATTR_MONEY][tower.level] * 10;
				}
			} else if (tower.towerLevel == 5) {
				if (fireShown) {
					return;
				}
				fireShown = true;
				fireValue = battle.animFrame
						+ tower.towerData
						.table[EnemyConfig.ATTR_MONEY][tower.level] * 10;
			} else {
				if (tower.towerLevel == 6) {
					Math.abs(battle.random.nextInt());
					hitRate =
							tower.towerData.table[EnemyConfig.ATTR_HIT][tower.level];
					// A hit rate of 100 sets moneyShown instead of flameShown.
					if (hitRate == 100) {
						moneyShown = true;
						moneyAmount = battle.animFrame
								+ tower.towerData
								.table[EnemyConfig.ATTR_MONEY][tower.level] * 10;
						return;
					}
					flameShown = true;
					flameValue = battle.animFrame
							+ tower.towerData
							.table[EnemyConfig.ATTR_MONEY][tower.level] * 10;

				}
			}
		}
	}
}
