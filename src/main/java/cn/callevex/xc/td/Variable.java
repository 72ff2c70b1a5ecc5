package cn.callevex.xc.td;

import java.util.Vector;

/**
 * Reads a script's value tables: exp holds each value as text, bInt as a number and an array
 * table the comma lists, all under the same index.
 */
public final class Variable {
	static int getInt(int index, String[] exp, int[] bInt) {
		return bInt[index];
	}

	static String getString(int index, String[] exp) {
		return exp[index];
	}

	static short[] getArray(int index, short[][] array) {
		return array[index];
	}

	/** Splits on the literal separator, keeping empty pieces: "a||b" gives a, "", b. */
	static String[] splitString(String str, String separator) {
		Vector<String> v = new Vector<String>();
		int start = 0;
		int end;
		while ((end = str.indexOf(separator, start)) != -1) {
			v.addElement(str.substring(start, end));
			start = end + separator.length();
		}
		v.addElement(str.substring(start));
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
}
