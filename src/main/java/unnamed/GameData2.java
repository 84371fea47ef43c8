package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Static game data and shared state: UI text, items, skills, equipment, maps,
 * enemy and HUD tables.
 */
final class GameData2 {
	/**
	 * Auto-potion option (自动吃药). Byte 1 of RMS "m2" record 1.
	 */
	public static boolean autoPotion;
	/**
	 * Knock-back dx of the actor being hit, set by Hero before its tick.
	 */
	public static int knockbackX;
	/**
	 * Knock-back dy of the actor being hit, set by Hero before its tick.
	 */
	public static int knockbackY;
	/**
	 * Hit-stop counter: 2 when an attack lands, the player waits until 0.
	 */
	public static int hitStopTimer;

	/**
	 * Height of the default font.
	 */
	public static final int fontHeight;
	/**
	 * Width of one full-width character in the default font.
	 */
	public static final int charWidth;
	/**
	 * Characters per line of full-screen text.
	 */
	public static final int maxScreenColumns;
	/**
	 * Characters per line in the 176-pixel panels.
	 */
	public static final int maxColumns;

	static {
		// The default font is measured once at class load, so these sizes stay fixed even if
		// another font is used later.
		Font f = Font.getDefaultFont();
		fontHeight = f.getHeight();
		// A full-width CJK glyph sets the width of one column, because the table texts are made of
		// full-width characters.
		charWidth = f.charWidth('中');
		// Integer division rounds down, so a full line never runs past 224 pixels. For example,
		// with a 16-pixel glyph, 224 / 16 = 14 columns.
		maxScreenColumns = 224 / charWidth;
		// This uses 160 pixels of text width. With a 16-pixel glyph, 160 / 16 = 10 columns.
		maxColumns = 160 / charWidth;
	}

	/**
	 * UI messages; 1, 2, 7 and 22 are not used.
	 */
	public static final String[] uiMessages = { "确定要升级此技能吗？", "", "",
			"使用", "装备", "卖出", "没有宝箱钥匙，无法打开", "", "没有任何物品",
			"请选择存档位置", "没有可用的药品", "尚未学会此技能", "技能冷却中", "真气不足",
			"此技能已达最高等级", "心法不足，无法升级", "该物品已达携带上限", "银两不足",
			"心法不足", "花费银两", "花费心法", "没有可分配的属性点", "", "卖出所得", };
	/**
	 * Soft-key labels of a panel: bottom-left, bottom-right.
	 */
	public static final String[] confirmLabels = { "确定", "取消", };
	/**
	 * Item hints: HP food, MP food, material, other.
	 */
	public static final String[] itemCategories = { "恢复生命", "恢复真气", "强化材料",
			"特殊道具", };

	/**
	 * Skill names, by Upgrades index.
	 */
	public static final String[] skillNames = { "灵犀一指", "剑气纵横", "天雷护体",
			"浴火凤凰", "金钟罩", "紫气东来", "追风剑法", "凤舞九天", };
	/**
	 * Skill descriptions; Hero appends the bonus to 4-7, so these carry no
	 * final punctuation.
	 */
	public static final String[] skillDescriptions = {
			"蓄力之后，下一次攻击化为强力的连击，消耗真气，等级越高威力越大、范围越广",
			"向前方发出剑气攻击远处的敌人，等级越高剑气越多",
			"召唤天雷环绕周身，持续攻击附近的敌人，消耗一半真气",
			"化身火凤凰在空中飞翔，可越过一切障碍，再次使用即可降落",
			"横练外家硬功",
			"调息吐纳之法",
			"精研剑法要诀",
			"陆小凤独步天下的轻功", };

	/**
	 * Potions {name, description}: 0-4 restore HP, 5-9 restore MP.
	 */
	public static final String[][] potionInfo = {
			{ "金创药", "常用的外伤药，恢复200点生命值。" },
			{ "止血散", "恢复500点生命值。" },
			{ "小还丹", "恢复1500点生命值。" },
			{ "大还丹", "恢复5000点生命值。" },
			{ "还魂丹", "起死回生的灵药，生命值全部恢复。" },
			{ "清心散", "恢复100点真气。" },
			{ "回气丹", "恢复300点真气。" },
			{ "培元丹", "恢复1000点真气。" },
			{ "玉露丸", "恢复3000点真气。" },
			{ "菩提丹", "真气全部恢复。" }, };
	/**
	 * Potion prices in silver.
	 */
	public static final int[] potionPrices = { 20, 60, 200, 800, 1600, 20, 60,
			200, 800, 1600, };
	/**
	 * Materials {name, description}: 0-7 dropped by map tier, 8 only from
	 * chests.
	 */
	public static final String[][] materialInfo = {
			{ "铁矿石", "普通的铁矿石，交给铁匠可以强化装备。" },
			{ "精铁", "精炼过的铁块，交给铁匠可以强化装备。" },
			{ "青铜精", "青铜中提炼的精华，交给铁匠可以强化装备。" },
			{ "寒铁", "寒气逼人的铁块，交给铁匠可以强化装备。" },
			{ "乌金", "乌黑坚硬的金属，交给铁匠可以强化装备。" },
			{ "玄铁", "极为沉重的玄铁，交给铁匠可以强化装备。" },
			{ "赤金", "色泽赤红的精金，交给铁匠可以强化装备。" },
			{ "金刚石", "无坚不摧的宝石，交给铁匠可以强化装备。" },
			{ "天外陨铁", "传说中的天外奇石，可以锻造上古神器。" }, };
	/**
	 * Special items {name, description}: 0 chest key, 1-6 pills.
	 */
	public static final String[][] specialItemInfo = {
			{ "宝箱钥匙", "可以打开神秘宝箱的钥匙。" },
			{ "大力丸", "服用后力量永久提高5点。" },
			{ "铁骨丸", "服用后筋骨永久提高5点。" },
			{ "轻身丸", "服用后身法永久提高5点。" },
			{ "聚气丸", "服用后内力永久提高5点。" },
			{ "易筋丹", "服用后全部能力永久提高3点。" },
			{ "洗髓丹", "服用后等级立刻提高1级。" }, };
	/**
	 * Special item prices in 心法.
	 */
	public static final int[] specialItemPrices = { 200, 300, 300, 300, 300, 500,
			800, };

	/**
	 * Equipment {name, stat lines}: weapons 0-9, armour 10-17, accessories
	 * 18-25.
	 */
	public static final String[][] equipmentStats = {
			{ "铁剑", "攻击力＋50" },
			{ "精铁剑", "攻击力＋100" },
			{ "青锋剑", "攻击力＋160", "力量＋5" },
			{ "青霜剑", "攻击力＋230", "力量＋10" },
			{ "寒光剑", "攻击力＋320", "力量＋15 身法＋5" },
			{ "寒冰剑", "攻击力＋420", "力量＋20 身法＋10" },
			{ "寒月剑", "攻击力＋550", "力量＋25 身法＋15" },
			{ "龙泉剑", "攻击力＋700", "力量＋30 筋骨＋5", "身法＋20 内力＋5" },
			{ "龙吟剑", "攻击力＋900", "力量＋40 筋骨＋10", "身法＋25 内力＋10" },
			{ "轩辕剑", "攻击力＋1500", "力量＋80 筋骨＋20", "身法＋40 内力＋20" },
			{ "粗布衣", "防御力＋20" },
			{ "青布衫", "防御力＋40", "筋骨＋5" },
			{ "皮甲", "防御力＋70", "闪避＋1 筋骨＋10" },
			{ "犀皮甲", "防御力＋110", "闪避＋1 筋骨＋15", "内力＋5" },
			{ "锁子甲", "防御力＋160", "闪避＋2 力量＋5", "筋骨＋20 内力＋5" },
			{ "乌金甲", "防御力＋220", "闪避＋2 力量＋5", "筋骨＋25 内力＋10" },
			{ "金丝甲", "防御力＋300", "闪避＋3 力量＋10", "筋骨＋30 内力＋10" },
			{ "天蚕宝衣", "防御力＋400", "闪避＋4 力量＋10", "筋骨＋40 内力＋15" },
			{ "护身符", "防御力＋10" },
			{ "平安符", "防御力＋20", "闪避＋1 身法＋5" },
			{ "白玉佩", "防御力＋30", "闪避＋2 身法＋10", "内力＋5" },
			{ "碧玉佩", "防御力＋45", "闪避＋3 力量＋5", "身法＋15 内力＋5" },
			{ "玄铁指环", "防御力＋60", "闪避＋4 力量＋5", "身法＋20 内力＋10" },
			{ "紫金指环", "防御力＋80", "闪避＋5 力量＋10", "身法＋25 内力＋10" },
			{ "凤羽坠", "防御力＋100", "闪避＋6 力量＋10", "身法＋30 内力＋15" },
			{ "金鹏神佩", "防御力＋130", "闪避＋8 力量＋15", "身法＋40 内力＋20" }, };
	/**
	 * Total equipment bonus per id. Weapon: attack, 力量, 筋骨, 身法, 内力.
	 * Armour: defence, 闪避, 力量, 筋骨, 内力. Accessory: defence, 闪避, 力量,
	 * 身法, 内力.
	 */
	public static final int[][] equipmentBonuses = {
			{ 50, 0, 0, 0, 0 }, { 100, 0, 0, 0, 0 }, { 160, 5, 0, 0, 0 },
			{ 230, 10, 0, 0, 0 }, { 320, 15, 0, 5, 0 }, { 420, 20, 0, 10, 0 },
			{ 550, 25, 0, 15, 0 }, { 700, 30, 5, 20, 5 },
			{ 900, 40, 10, 25, 10 }, { 1500, 80, 20, 40, 20 },
			{ 20, 0, 0, 0, 0 }, { 40, 0, 0, 5, 0 }, { 70, 1, 0, 10, 0 },
			{ 110, 1, 0, 15, 5 }, { 160, 2, 5, 20, 5 }, { 220, 2, 5, 25, 10 },
			{ 300, 3, 10, 30, 10 }, { 400, 4, 10, 40, 15 },
			{ 10, 0, 0, 0, 0 }, { 20, 1, 0, 5, 0 }, { 30, 2, 0, 10, 5 },
			{ 45, 3, 5, 15, 5 }, { 60, 4, 5, 20, 10 }, { 80, 5, 10, 25, 10 },
			{ 100, 6, 10, 30, 15 }, { 130, 8, 15, 40, 20 }, };
	/**
	 * Enhancement cost of id to id + 1: (material id << 16) | silver; 9, 17
	 * and 25 are final.
	 */
	public static final int[] enhanceCosts = {
			(0 << 16) | 800, (1 << 16) | 1500, (2 << 16) | 2500,
			(3 << 16) | 4000, (4 << 16) | 6000, (5 << 16) | 8500,
			(6 << 16) | 11000, (7 << 16) | 15000, (8 << 16) | 30000, 0,
			(0 << 16) | 600, (1 << 16) | 1200, (2 << 16) | 2000,
			(3 << 16) | 3500, (4 << 16) | 5500, (5 << 16) | 8000,
			(6 << 16) | 12000, 0,
			(1 << 16) | 600, (2 << 16) | 1200, (3 << 16) | 2000,
			(4 << 16) | 3500, (5 << 16) | 5500, (6 << 16) | 8000,
			(7 << 16) | 12000, 0, };

	/**
	 * Monster tier per map, at least 1; above 10 enemies drop materials.
	 */
	public static final byte[] mapTiers = {
			1, 1, 2, 3, 4, 5, 6, 8, 9, 9,
			11, 13, 12, 13, 14, 14, 15, 16, 17, 18,
			19, 21, 20, 21, 22, 23, 22, 24, 26, 25,
			26, 26, 27, 28, 38, 29, 30, 31, 32, 33,
			34, 35, 37, 38, 39, 40, 41, 42, 44, 44,
			45, 46, 48, 48, 49, 50, 52, 52, 55, };
	/**
	 * Music per map (/m/id): 1 town, 2 battle, 3 field, 4 cave.
	 */
	public static final byte[] mapMusic = {
			1, 1, 3, 3, 3, 3, 3, 2, 1, 1,
			3, 2, 3, 3, 1, 1, 3, 4, 4, 4,
			4, 2, 3, 3, 3, 3, 3, 3, 2, 1,
			1, 1, 1, 1, 2, 1, 4, 4, 4, 4,
			4, 4, 2, 3, 3, 4, 4, 4, 2, 4,
			4, 4, 2, 4, 4, 4, 2, 4, 2, };
	/**
	 * Map names, shown on each map load.
	 */
	public static final String[] mapNames = {
			"霍休宅", "霍休宅外", "城郊小路", "竹林", "竹林深处",
			"山间小道", "山道", "山道关口", "三岔路口", "金鹏山庄",
			"官道", "官道驿站", "荒野", "荒野小径", "寒梅山庄外",
			"寒梅山庄", "寒梅后山", "鬼哭洞口", "鬼哭洞一层", "鬼哭洞二层",
			"鬼哭洞三层", "鬼哭洞深处", "山脚", "密林", "密林东",
			"密林深处", "密林西", "洛阳郊外", "郊外关卡", "洛阳城外",
			"洛阳城", "悦来客栈", "洛阳城南", "珠光宝气阁前", "练功坪",
			"珠光宝气阁", "回廊", "后院", "花园", "偏厅",
			"地道", "地道深处", "密室", "洛阳城东", "玄灵洞外",
			"玄灵洞一层", "玄灵洞二层", "玄灵洞三层", "玄灵洞深处", "霍宅密道一",
			"霍宅密道二", "霍宅密道三", "霍宅密道四", "霍宅密道五", "山腹洞窟一",
			"山腹洞窟二", "山腹洞窟三", "山腹洞窟四", "霍休石室", };

	/**
	 * Head height per enemy type: HP bar, talk icon and emote offset.
	 */
	public static final byte[] headHeights = { 40, 40, 40, 40, 36, 40, 28, 48,
			60, 40, 40, 44, 36, };
	/**
	 * Velocities of an eight-way bullet burst.
	 */
	public static final byte[][] directionOffsets = { { 0, -10 }, { 7, -7 },
			{ 10, 0 }, { 7, 7 }, { 0, 10 }, { -7, 7 }, { -10, 0 }, { -7, -7 }, };
	/**
	 * HUD positions: HP potion icon, MP potion icon, skill slot 0.
	 */
	public static final int[][] hudIconPositions = { { 17, 300 }, { 207, 300 },
			{ 62, 300 }, };
	/**
	 * Full-screen fade colours, read from the end down to 0.
	 */
	public static final int[] fadeColors = { 0xFFFFFF, 0xDDDDDD, 0xBBBBBB,
			0x999999, 0x777777, 0x555555, 0x333333, 0x111111, };
}
