package cn.callevex.xc.td;

public final class Variable {
	static int getInt(int index, String[] exp, int[] bInt) { return 0; }
	static String getString(int index, String[] exp) { return ""; }
	static short[] getArray(int index, short[][] array) { return new short[0]; }
	static String[] splitString(String str, String separator) { return new String[0]; }
}
