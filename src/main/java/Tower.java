import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a tower built from its EnemyConfig table data.
 */
public final class Tower extends Sprite implements GameStrings {
    
    // --- fields for animations; lazy initialization to avoid null objects ---

    // Holds the sprite sheets of the tower.
    private static NameIndex[] towerSprites;

    // 等级标记图像
    private static Image towerImage;
    
    // 建造/升级中的动画精灵
    private static NameIndex missileSprite;


    /** A reference to the main BattleScreen instance. */
    private static BattleScreen gameState;
    
    // How much time to wait until upgrading is complete.
    private static int[] upgradeTimes = {3, 4, 5, 6, 7};
    
    public int towerLevel;    //炮塔类型
    private int attackDamage;      //current damage   
    private int attackInterval;    //the interval between attacks
    public int attackRange;      //the attack range of the tower

    // 子弹的飞行方式，取自 EnemyConfig.attackType
    public int attackType;

    // the enemies this tower is targeting right now
    private ObjectList targets;

    // The time at which this tower last fired its weapon.
    private long lastShotTime;

    // The animation group that the tower turret is using.
    private int aimAngle;

    // Animation-related counter. This is the current cell or frame number that the tower is on.
    private int animFrame;

    // The time when this tower last advanced the upgrade animation.
    private long upgradeStartTime;
    
    // 开火状态：0=待机，1=开火
    private int fireState;

    // 升级动画的当前帧
    private int missileIndex;

    // 该炮塔目前正在 是否升级。
    public boolean upgrading;

    // 此炮塔的配置数据
    public EnemyConfig towerData;

    //当前等级
    public int level;
    
    // 升级进度计数
    private int reloadCounter;
    
    /**
     * 定义新的Tower对象
     *
     * @param game   A reference to BattleScreen.
     * @param info   Static level data regarding location.
     * @param tower  Tower定义.
     */
    public Tower(BattleScreen game, Level info, EnemyConfig tower) {
        super(info);
        ImageList notused = new ImageList();

        //ASSIGN THE PARAMETERS
        Tower.gameState = game;
        this.towerData = tower;
        
        //每种炮塔类型一个精灵表
        if (towerSprites == null) {
            // Sprite sheets are static and shared by every tower, one slot per tower type. The
            // array is sized once, from the first BattleScreen seen.
            towerSprites = new NameIndex[gameState.towerTypes.length];
        }

        this.towerLevel = tower.flag;
        this.attackType = tower.attackType;
        
        //RESET THE DAMAGE VALUES
        
        this.attackDamage = tower.table[0][0];  ///////level 0 damage
        
        // Table values are in tenths of a second: 5 gives a 500 ms gap between volleys, compared
        // against currentTimeMillis in update.
        this.attackInterval = tower.table[EnemyConfig.ATTR_LEVEL][0] 
        		* 100;
        this.attackRange = tower.table[EnemyConfig.ATTR_TYPE][0];
        this.state = 1;
        // Initial state 1 is the right-facing direction; see frameFor.
        this.aimAngle = frameFor(state, fireState);
        int[] ranges = tower.table[EnemyConfig.ATTR_RANGE];

        // 初始化目标列表。
        this.targets = new ObjectList(ranges[ranges.length - 1]);
        
        Tower.loadImages(towerLevel);    //加载此炮塔类型的图像
    }

    
    //=================================TOWER UPDATE============================
    /*****
     画出塔
    */
    public final void draw(Graphics g) {
    	if(Tower.towerSprites == null)    //if there's no sprite defined, skip
    	{
    		return;
    	}
    	//如果这个塔不在显示窗口内，SKIP掉
      	if (position.x + position.width <= 0) {
      	    return;
      	}
      	// Towers lying wholly outside the 240x320 screen are not drawn.
      	if (position.x > 240) {
      	    return;
      	}
    	if (position.y + position.height <= 0) {
    	    return;
    	}
    	if (position.y > 320) {
    	    return;
    	}
        
    	// Type 4 loops its animation here, because update returns early for that type.
    	if(this.towerLevel==4){
    		 this.animFrame ++;
                 //循环播放动画
                 if (this.animFrame >= towerSprites[towerLevel].getFrameCount(0)) {
                	 this.animFrame = 0;
                 }
        }
        //画塔
        towerSprites[towerLevel].draw(g, aimAngle, animFrame, position.x, position.y);
        
        int x_level = position.x - 2 + (position.width>>1);
        int y_level = position.y - 3 + (position.height>>1);
        GraphicsUtil.drawAnchoredImage(g, x_level, y_level,
       		 towerImage, 0, level*7, 10, 7, 40);
        
    	//如果在进行TOWER升级状态，在塔上显示升级动画并展示进度
        if (this.upgrading) {
            missileSprite.draw(g, 0, missileIndex, position.x, position.y + 3);
            
            // Each animation frame gets an equal share of the upgrade time: 3 s over 10 frames
            // gives 300 ms per frame.
            long buildtime = (upgradeTimes[level] * 1000) / Tower.missileSprite.getFrameCount(0);

            long now = System.currentTimeMillis();
            if (now - upgradeStartTime >= buildtime) {      //当前索引要+1
                upgradeStartTime = now;
                missileIndex += 1;
                // Holds on the last frame until the upgrade finishes.
                missileIndex = missileIndex >= missileSprite.getFrameCount(0) - 1 ? missileSprite.getFrameCount(0) - 1 : missileIndex;    //停在最后一帧
            }
            
            //画建设进度条
            g.setColor(0x00FF00);
            // The bar fills 24 pixels in proportion to the upgrade time tickReload counts, so
            // reloadCounter 2 of 4 gives 12.
            g.fillRect(position.x - 12, position.y + 10, (24 * reloadCounter) / upgradeTimes[level], 2);
            g.setColor(0x000000);
            g.drawRect(position.x - 12, position.y + 10, 24, 2);
        }
    	
    }

    /*********
     * 根据塔的类型加载塔图像和精灵。
     * @param type 塔类型索引。
     * @return 如果图像加载成功成功，则为true；否则为false。
     */
    private static boolean loadImages(int type) {
        try {
            towerImage = GraphicsUtil.loadCachedImage(towerImage, "/level.png");

            //如果塔精灵表 (sprite sheet) 尚未加载，则根据类型加载。
            if (towerSprites[type] == null) {
                towerSprites[type] = new NameIndex("/tower", "tower" + type, true);
            }
            //“建造中”效果的精灵表 (sprite sheet) 已加载。
            missileSprite = new NameIndex("/missile", "towercreate", true);

            return true;
        } catch (Exception ex) {
            //ERROR LOADING
            ex.printStackTrace();
        }
        return false;
    }
    /****
    UPDATES THE TOWER STATE AND FIRES AT TARGETS
     */
    public final void update() {
        if (this.upgrading) {
            return;
        }

        //LOOP THROUGH ALL *ATTACKING* ENEMIES
        int i = 0;
        EnemyPlane enemy = null;
        // After toggle removes an entry, the next one moves into slot i, so i is stepped back to
        // examine it.
        while (i < this.targets.items.count) {
            enemy = (EnemyPlane) this.targets.get(i);

            // 如果敌人为空、已经死亡、不在攻击范围内或已隐藏，则移除敌人。
            if (enemy == null || enemy.dead || isOutOfRange(enemy) || enemy.hidden) {
                this.targets.toggle(enemy);
                i--;
                // Type 4 marks leaving left-facing enemies as flipped and clears the mark on those
                // it still holds. aimAtTarget drops flipped targets.
                if(this.towerLevel == 4)
                if(enemy != null)
                if(enemy.facingLeft)
                {
                	enemy.flipped = true;
                }
            }
            i++;
        }
        
        if(this.towerLevel == 4){
            for (i = 0; i < this.targets.items.count; i++) {
            	if(((EnemyPlane) this.targets.get(i)).facingLeft)  ((EnemyPlane) this.targets.get(i)).flipped = false;
            }
            // Type 4 never fires.
            return;
        }
        
        enemy = (EnemyPlane) this.targets.get(0);

        //IS THE TOWER READY TO FIRE?
        if (enemy == null || enemy.dead || isOutOfRange(enemy) || enemy.hidden) {
            this.fireState = 0;
            this.aimAngle = frameFor(state, fireState);
            
            if(this.towerLevel != 4)
            this.animFrame = 0;
            return;
        }
  
 
        // lastShotTime starts at 0, so the first volley fires at once.
        long lastShotInt = (this.lastShotTime + this.attackInterval);
        long now = System.currentTimeMillis();
        
        // if can shoot.
        if (lastShotInt <= now) {
            this.lastShotTime = System.currentTimeMillis();
            int j = 0;
            // Every current target gets its own shot each volley, not just the first.
            while (j < this.targets.items.count) {
                EnemyPlane target = (EnemyPlane) this.targets.get(j);

                int Aspeed = towerData.params[target.kind];
                // 计算伤害
                int impact = GraphicsUtil.ceilDiv(this.attackDamage * Aspeed, 100);
                
                //SPAWN A NEW SHOT
                ShotTask bull = new ShotTask(this, target, impact);
                gameState.allyList.add(bull);
                j++;
            }

            this.fireState = 1;
        }

        this.aimAngle = frameFor(state, fireState);
        this.animFrame++;

        //STOP AT THE END OF THE ANIMATION LIST
        if (this.animFrame >= towerSprites[towerLevel].getFrameCount(aimAngle)) {
            // Wrapping the frame and resetting fireState plays the firing animation once per
            // volley.
            this.animFrame = animFrame % towerSprites[towerLevel].getFrameCount(aimAngle);
            this.fireState = 0;
        }
    }
    
    /****
    SPLASH DAMAGE AROUND THE TARGET
     */
    public final void splashDamage(EnemyPlane target, int face) {
        // Squaring the radius lets distances be compared without a square root; radius 20 compares
        // against 400.
        face *= face;
        int l = 0;
        EnemyPlane enemy = null;
        while (l < Tower.gameState.enemyList.items.count) {
            enemy = (EnemyPlane) Tower.gameState.enemyList.get(l);

            if (enemy == target) {
                //SKIP TARGET ENEMY
            } else if ((((enemy.position.x - target.position.x) * (enemy.position.x - target.position.x)) + ((enemy.position.y - target.position.y) * (enemy.position.y - target.position.y))) <= face) {
                int Aspeed = towerData.params[enemy.kind];

                if (Aspeed != 0) {
                    // Splash damage rounds down (15 at 70 gives 10), and kinds with a 0 percentage
                    // take none.
                    int attackdamage = ((this.attackDamage * Aspeed) / 100);
                    enemy.onHit(attackdamage, this);
                    GraphicsUtil.log("(" + towerLevel + ")周边伤害：" + attackdamage);
                }
            }
            l++;
        }
    }


    /****TARGETS***** **********/

    private boolean isOutOfRange(EnemyPlane enemy) {
        int xdif = this.position.x - enemy.position.x;
        int ydif = this.position.y - enemy.position.y;
        // Compares squared distances. An enemy exactly at attackRange counts as in range.
        if ((xdif * xdif) + (ydif * ydif) > this.attackRange * this.attackRange) //if not within firing range
        {
            return true;
        }
        return false;
    }

    /****
    FILL THE ATTACK TARGETS FOR THIS TOWER, UP TO THE LIMIT
     */
    private void fillTargets() {
        // Target cap for the current level, from the ATTR_RANGE row.
        int lim = this.towerData.table[EnemyConfig.ATTR_RANGE][this.level];    //目标上限
        // LOOP THROUGH ALL *CURRENT* ENEMIES
        int i = 0;
        // Stops at the cap or once every enemy is already a target.
        while (i < gameState.enemyList.items.count && this.targets.items.count < lim) {
            EnemyPlane enemy = (EnemyPlane) gameState.enemyList.get(i);

            //IF THE ENEMY IS WITHIN FIRING RANGE, ADD THEM TO ATTACKING ENEMIES
            if (!isOutOfRange(enemy) && (this.towerData.params[enemy.kind] != 0 || this.towerLevel == 6 || this.towerLevel == 4)) {
                //if the target is not targeted yet, add it
                int index = this.targets.items.indexOf(enemy);
                if (index == -1) {
                    this.targets.toggle(enemy);
                }
                //if already maxxed out return
                if (this.targets.items.count >= this.towerData.table[EnemyConfig.ATTR_RANGE][this.level]) {
                    return;
                }

                //if already maxxed out return
                if (this.targets.items.count >= gameState.enemyList.items.count) {
                    return;
                }
            }
            i++;
        }
    }

    /**
     * 检查目标并选择新的目标
     */
    public final void aimAtTarget() {

        //MAKE SURE ALL TARGETS ARE STILL ALIVE
        int i = 0;
        while (i < this.targets.items.count) {
            EnemyPlane target = (EnemyPlane) this.targets.get(i);

            if (target == null || target.dead || isOutOfRange(target) || target.hidden || target.flipped) {
                this.targets.toggle(target);
                i--;
            }
            i++;
        }
        EnemyPlane enemy = (EnemyPlane) this.targets.get(0);
        int lim = this.towerData.table[EnemyConfig.ATTR_RANGE][this.level];  

        // The cleanup above removes every entry failing this test. This branch therefore runs with
        // an empty list, and the nearest enemy becomes entry 0.
        if (enemy == null || enemy.dead || enemy.hidden || isOutOfRange(enemy)) {
            // Starts at 300 squared, so an enemy is only picked when it is closer than 300 pixels.
            int mindist = 90000;
            EnemyPlane twig = null;
            int i2 = 0;
            while (i2 < gameState.enemyList.items.count) {
                enemy = (EnemyPlane) gameState.enemyList.get(i2);

                //ENEMY IS NEAR ENOUGH 
                if (!isOutOfRange(enemy) && !enemy.dead && (this.towerLevel == 4 || !enemy.flipped) && (this.towerData.params[enemy.kind] != 0 || this.towerLevel == 6 || this.towerLevel == 4)) {
                    int ally = (enemy.position.x - this.position.x) * (enemy.position.x - this.position.x) + (enemy.position.y - this.position.y) * (enemy.position.y - this.position.y);
                    if (mindist > ally) //选择距离最近的目标
                    {
                        mindist = ally;
                        twig = enemy;
                    }
                }
                i2++;
            }

            //check if we found our minimum
            if (twig != null) {
                enemy = twig;
            } else {
                return;
            }

            //ADD NEW enemy TO THE TARGET LIST
            this.targets.toggle(enemy);
            enemy = (EnemyPlane) this.targets.get(0);
            this.turnToward(enemy);
            //FILL OTHER TARGETS
            this.fillTargets();

        } else {
            // 如果目标存在，请朝它的方向旋转。

            //the engine aims every fourth frame
            if (gameState.animFrame % 4 == 0) {
                // Facing follows a kept target only on every fourth battle frame.
                this.turnToward(enemy);
            }

            if (lim <= this.targets.items.count) {
                return;
            }

            if (this.targets.items.count >= gameState.enemyList.items.count) {
                return;
            }

            this.fillTargets();
        }    //  END ELSE
    }

    /****
	指向目标
    INTERNAL METHOD TO MAKE THE TOWER FACE ITS ENEMY
     */
    private void turnToward(EnemyPlane enemy) {

        //此类炮塔不旋转
        if (this.towerData.index == 1) {
            return;
        }
        //if no attacker exists
        if (enemy == null) {
            return;
        }

        // 取两个位置的差x和y，以确定敌人的方向
        int xdif = this.position.x - enemy.position.x;
        int ydif = this.position.y - enemy.position.y;

        // Screen y grows downward: an enemy above gives state 0, below 2, left 3 and right 1. Ties
        // go to the left/right branch.
        if (Math.abs(xdif) < Math.abs(ydif)) 
        {
	    /*
	     * 纵向距离较大时，按上下方向指向敌人。
	     */
            if (ydif > 0) 
            {
            	this.state = 0;
            } 
            else 
            {
            	this.state = 2;
            }
        } 
        else 
        {
	    /*
	     * 否则按左右方向指向敌人。
	     */
        	if (xdif > 0) 
        	{
        		this.state = 3;
        	} 
        	else 
        	{
        		this.state = 1;
        	}
        }

        //UPDATE THE AIM ANGLE
        this.aimAngle = frameFor(state, fireState);
    }
    

    /****
    根据方向和开火状态，确定动画组。
     */
    private int frameFor(int dir, int equip)
    {
    	// Groups come in pairs per direction, idle then firing, so direction 3 firing gives group
    	// 7. Type 6 uses one idle and one firing group for every direction; type 4 uses a single
    	// group.
    	if ( this.towerLevel == 6 ) return equip;
    	if ( this.towerLevel == 4 ) return 0;
    	
        return (dir << 1) + equip;
    }

    
    
    /****增加升级进度。
     */
    public final void tickReload() {
        if (!this.upgrading) {
            return;
        }
        this.reloadCounter++;
        // Each call adds one step; at level 0 the upgrade finishes on the third call.
        if (this.reloadCounter >= upgradeTimes[this.level]) {
            this.finishUpgrade();
        }
    }

    /****
    START THE UPGRADE FOR THIS TOWER
     */
    public final void startUpgrade() {
    	this.missileIndex = 0;
        this.upgrading = true;
        this.reloadCounter = 0;

        //DEDUCT THE GOLD COST FOR THE UPGRADE
        int cost = this.towerData.table[EnemyConfig.ATTR_SPEED][(this.level + 1)];
        // The cost is the next level's entry in the ATTR_SPEED row. It is not charged when
        // BattleScreen.confirmUpgrade is set.
        if (!BattleScreen.confirmUpgrade) {
            gameState.gold -= cost;
        }

        GraphicsUtil.log("炮塔升级 \n 等级 " + this.level + " to " + (this.level + 1) + "\n 攻击 " + this.towerData.table[0][this.level] + " to " + this.towerData.table[0][(this.level + 1)] + "\n 花钱：" + cost);
        upgradeStartTime = System.currentTimeMillis();
    } 

    /****
    完成升级并更新此炮塔的属性
     */
    public final void finishUpgrade() {
    	// 清除升级标志
        this.upgrading = false;

    	//tower level increase by 1
        this.level++;

        // Update the base attack power via the index.
        this.attackDamage = this.towerData.table[0][this.level];
        
        // A 0 entry keeps the previous interval.
        if (this.towerData.table[EnemyConfig.ATTR_LEVEL][this.level] != 0)
        {
        	this.attackInterval = this.towerData.table[EnemyConfig.ATTR_LEVEL][this.level] * 100;
        }
        this.attackRange = this.towerData.table[EnemyConfig.ATTR_TYPE][this.level];

        Tower tower = gameState.findObjectAt(gameState.boardOriginX, gameState.boardOriginY);
        gameState.activeSprites.refresh(tower);

        // On stage 0, these checks advance the battle's state when tutorialStep and the newly
        // reached level match.
        if(  gameState.tutorialStep == 8&& towerLevel == 0 && level == 1 && gameState.stageNumber==0){
        	gameState.changeState(2);
         	gameState.tutorialStep = 8;
         	gameState.artilleryBuilt = false;
        }
        
        if(  gameState.tutorialStep == 11&& towerLevel == 1 && level == 1 && gameState.stageNumber==0){
        	gameState.changeState(1);
         	gameState.active = false;
        }
        	
        if(  gameState.tutorialStep == 12 && towerLevel == 2 && level == 1 && gameState.stageNumber==0){
        	gameState.changeState(1);
         	gameState.active = false;
         	gameState.exitRequested = false;
        }
    }

    /****
    SELL THIS TOWER*/
    public final void sell() {
        int gold = 0;
        int l = 0;
        // The refund is half the ATTR_SPEED entries summed up to the current level, rounded down:
        // 50 + 31 gives 40.
        while (l <= this.level) {
            gold += this.towerData.table[EnemyConfig.ATTR_SPEED][l];
            l++;
        }

        gameState.gold += (gold / 2);
        gameState.activeSprites.remove(this);
        //FINISHED SELLING

        GraphicsUtil.log("卖堡成功，得钱：" + (gold / 2));
    }

}
