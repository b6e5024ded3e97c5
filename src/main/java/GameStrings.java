/**
 * Holds the game's shared constant text and one shared RecordHelper as implicitly static final
 * interface fields: shop item labels, four story lines and per-level mission objectives. The shop
 * labels come from the nested factory while the interface is initialized.
 */
public interface GameStrings {
    /**
     * Only the reference is final; the array stays writable, so any change is seen by every user
     * of the field.
     */
    public String[] shopItems = ShopItems.createShopItems();
    /**
     * One RecordHelper is created when the interface initializes and is shared by every reference
     * to this field.
     */
    public RecordHelper instance = new RecordHelper();
    public String[] storyLines = {
		"1939年9月1日凌晨，德国军队利用夜幕的掩护，在2300多架飞机的支援下，对波兰发动突然袭击…",
		"波德战役的爆发，意味着一场世界性的战争--第二次世界大战的全面爆发。当航空兵和装甲部队结合起来时，全世界第一次领教了“闪电战”。",
		"9月3日，英国和法国对德国宣战，虽然英国和法国之前已经保证会确保波兰的安全，但是波兰军队的奋力抵抗并没有得到英法两国任何有效的军事支持…",
		"最终波兰的军队还是被装备精良的德军击败，波兰沦陷，整个欧洲及北非地区进入了$全面战争…",
		};

    /**
     * Builds a new seven-entry array on each call. In a nested class: the host's class loader
     * rewrites classes with a Java 1.x ASM, which cannot call a static interface method.
     */
    final class ShopItems {
        static String[] createShopItems() 
        {
            // unused copy of the story text
            String[] storyText = {
                    "1939年9月1日凌晨，德国军队利用夜幕的掩护，在2300多架飞机的支援下，对波兰发动突然袭击…",
                    "波德战役的爆发，意味着一场世界性的战争--第二次世界大战的全面爆发。当航空兵和装甲部队结合起来时，全世界第一次领教了“闪电战”。",
                    "9月3日，英国和法国对德国宣战，虽然英国和法国之前已经保证会确保波兰的安全，但是波兰军队的奋力抵抗并没有得到英法两国任何有效的军事支持…",
                    "最终波兰的军队还是被装备精良的德军击败，波兰沦陷，整个欧洲及北非地区进入了$全面战争…"};
            // Labels are positional, so inserting one shifts every later index.
            return new String[]{"购买100金币", "购买5格生命",
                    "购买50荣誉", "购买望远镜",
                    "开启自动存储功能", "刷新所有大招",
                    "使用全屏幕清怪"};
        }
    }

    /**
     * The array is jagged: nine rows, each opening with the main objective, then one or two side
     * objectives (rows 0, 7 and 8 have two entries, the rest three).
     */
    public String[][] missionObjectives = { 
    		{"主线任务:$坚持到主力师团撤退完毕(奖励飞机轰炸).", "支线任务:$消灭虎王（下关初始物资+5）."},
    		{"主线任务:$防线被攻破前消灭掉德军32师.", "支线任务:$消灭所有隐型敌人（下关初始物资+5）.",
    		"支线任务:$击坠喷气战斗机(荣誉+20)."},
    		{"主线任务:$拖延德军10分钟.（学会毒气散播）", "支线任务:$过关时基地血量不低于10(荣誉+20)", "支线任务:$烟雾弹塔升到3级(荣誉+25)"},
    		{"主线任务:$消灭北城区入侵的敌人（学会催泪瓦斯）", "支线任务:$消灭德军刺客（荣誉+25）", "支线任务:$击坠ME262（荣誉+30）"},
            {"主线任务:$消灭东城区入侵的敌人（学会立即输血和医疗小队）", "支线任务:$过关时保证金钱至少为200（荣誉+25）", "支线任务:$消灭彪马（荣誉+45）"},
            {"主线任务:$完全消灭市中心的残余德军（学会照明弹）", "支线任务:$迫击炮升到3级（荣誉+60）","支线任务:$不放过任何一架飞机(下关初始物资+10)"},
            {"主线任务:$面对德军的疯狂进攻撑住20分钟（学会狙击）", "支线任务:$消灭所有BOSS单位（荣誉+50）", "支线任务:$火焰喷射台升到3级（荣誉+30）"},
            { "主线任务:$阻止德军夺取战略高地（学会悬赏布告）", "支线任务:$消灭所有坦克部队（荣誉+90）"},
            { "主线任务:$德军赶死队疯狂反扑！消灭他们就是最后的胜利！（学会工兵大队）", "支线任务:$消灭所有敌人（荣誉+100）"}
            		};
}
