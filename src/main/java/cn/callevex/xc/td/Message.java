package cn.callevex.xc.td;

public final class Message {
	static boolean sendpp;
	static String[][] payInfo = new String[6][2];
	static byte[] PPData = new byte[8];

	static void reSetPP() {}
	void paint(int layer) {}
	void sendfaile() {}
}
