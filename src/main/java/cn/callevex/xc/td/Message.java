package cn.callevex.xc.td;

/**
 * The pay-point state: the billing rows of GCanvas.payprice, the purchase waiting for its answer
 * and the saved pay-point record.
 */
public final class Message {
	/** True while a purchase waits for the billing service's answer. */
	static boolean sendpp;
	/** {toolsAlias, toolsDesc} by pay row: 0 open all ranks, 1..4 the shop items, 5 the gift pack. */
	static String[][] payInfo = {
			{"td_open_all", "开启全部关卡（6元）"},
			{"td_tower", "激光火龙果5个（2元）"},
			{"td_sun", "阳光灿烂卷5个（2元）"},
			{"td_clean", "强力大扫除5个（2元）"},
			{"td_deck", "清除装饰品3个（3元）"},
			{"td_gift", "精美大礼包（10元）"},
	};
	/** The saved pay-point record. */
	static byte[] PPData = new byte[8];

	/** Clears the pay-point record after a purchase and saves it. */
	static void reSetPP() {
		for (int i = 0; i < PPData.length; i++) {
			PPData[i] = 0;
		}
		Record.writeSmsDB();
	}

	void paint(int layer) {
		if (sendpp) {
			Tools.addRect(GameMap.setOffX, GameMap.setOffY + 140, 480, 40, true, (byte) 0, 0xc0000000, layer);
			Tools.addString("正在购买，请稍候……", GameMap.setOffX + 240, GameMap.setOffY + 160, (byte) 4,
					0xffffffff, layer, 18);
		}
	}

	void sendfaile() {
		GCanvas.setInfo(new String[] {"购买没有成功，游戏继续。"});
	}
}
