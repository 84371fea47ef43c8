/*
 * Holds eight payment prompt texts and eight matching charge codes, indexed alike, plus the
 * character count of each text; the class has only static data.
 */
package unnamed;

/**
 * 提示信息类
 * 
 * 
 */
public final class PromptMessages {
	/**
	 * 计费代码
	 */
	public static String[] productCodes = { "PRODUCT_CODE_01",
			"PRODUCT_CODE_02", "PRODUCT_CODE_03", "PRODUCT_CODE_04",
			"PRODUCT_CODE_05", "PRODUCT_CODE_06", "PRODUCT_CODE_07",
			"PRODUCT_CODE_08", };
	/**
	 * 提示信息
	 * 
	 */
	public static final String[] messages = {
			"立刻开启后续游戏内容，附赠38888银两！本次付费后，游戏中不再强制收取任何费用。需发送2条短信，2元/条共4元（不含通信费）。客服电话010-55550100",
			"强敌还在前方等待，侠客怎能就此倒下？发送短信立刻满血复活，附赠18888银两！需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"立刻获得38888银两，购买道具、强化武器随心所欲！需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"立刻获得3000心法，修炼更强大武功，向一代大侠的目标更进一步！需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"开启双倍经验，战斗经验加倍，让升级更轻松！附赠18888银两。需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"立刻学习浴火凤凰技能，化身火凤凰，四海任我遨游，附赠18888银两。需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"立刻获得上古神器轩辕剑，神剑出世，所向无敌！需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100",
			"神秘宝箱，惊喜多多，立刻获得10把宝箱钥匙。神秘大奖等待着你！需发送1条短信，2元/条共2元（不含通信费）。客服电话010-55550100", };

	/**
	 * Lengths are taken once at class initialisation in the same order as messages, so index i
	 * describes messages[i].
	 */
	public static final int[] messageLengths = { messages[0].length(),
			messages[1].length(), messages[2].length(), messages[3].length(),
			messages[4].length(), messages[5].length(), messages[6].length(),
			messages[7].length(), };
}
