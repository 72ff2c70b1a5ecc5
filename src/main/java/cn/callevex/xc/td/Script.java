package cn.callevex.xc.td;

import java.io.IOException;

public final class Script {
	static String[] exp, gExp;
	static int[] bInt, gBInt;
	static short[][] gArray;
	static boolean isUserCtrl = true;

	static void initScriptVar() {}
	static void loadGlobalScript() throws IOException {}
	static void loadScript(int rank) throws IOException {}
	static boolean runInitEvent() { return true; }
	static void runScript() {}
	static void free() {}
	static String loadTxt(String name) throws IOException { return ""; }
}
