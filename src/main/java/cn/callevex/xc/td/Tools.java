package cn.callevex.xc.td;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

public final class Tools {
	static int[] ALPHA = new int[21];

	static void initOverallAlpha() {}
	static void drawAll(Canvas g, Paint p) {}
	static void loadImages(int group) throws IOException {}
	static void loadImages(int group, String[] names) throws IOException {}
	static void removeImageGroup(int group) {}
	static void printImageGroup() {}
	static void freeTranImage() {}

	static void addImage(int group, int index, int x, int y, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, byte anchor, byte trans, int layer, int[] degrees) {}
	static void addImage(int group, int index, int x, int y, int alpha, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, byte[] clip, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, int alpha, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, float scaleX, float scaleY, byte anchor, byte trans, int layer) {}
	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees) {}
	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew) {}
	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte[] clip, byte anchor, byte trans, int layer, int[] degrees) {}
	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew, int[] scalePoint) {}

	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, byte anchor, byte trans, int layer) {}
	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees) {}
	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew, int[] scalePoint) {}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, byte anchor, int layer) {}
	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, byte anchor, int layer) {}
	static void addNum(int num, int group, int index, int x, int y, int wide, int space, float scaleX, float scaleY, byte anchor, int layer, int[] degrees) {}
	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, float scaleX, float scaleY, byte anchor, int layer, int[] degrees, float[] skew) {}
	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, float scaleX, float scaleY, byte anchor, int layer, int[] degrees, float[] skew, int[] scalePoint) {}

	static void addString(String str, int x, int y, byte anchor, int color, int layer, int size) {}
	static void addColorString(String str, int x, int y, byte anchor, int color, int outline, int layer, int size) {}
	static void addChars(char[][] str, int x, int y, int charW, int rowH, int max, int size, byte anchor, int layer) {}
	static void addRect(int x, int y, int w, int h, boolean fill, byte anchor, int color, int layer) {}
	static void addRect(int x, int y, int w, int h, float scaleX, float scaleY, boolean fill, byte anchor, int color, int layer) {}
	static void addARC(int x, int y, int w, int h, int start, int sweep, boolean fill, byte anchor, int color, int layer) {}
	static void addMask(int x, int y, int w, int h, int color, int layer) {}
	static void addMask(int x, int y, int w, int h, int color, int layer, int[] degrees, float[] skew) {}
	static void addClip(int x, int y, int w, int h, int layer) {}
	static void restoreClip(int layer) {}

	static int nearToNum(int cur, int target, int step) { return target; }
	static float nearToNum(float cur, float target, float step) { return target; }
	static int atArea(int v, int min, int max) { return v; }
	static float atArea(float v, float min, float max) { return v; }
	static boolean inArea(int[] rect, int[] p) { return false; }
	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return false; }
	static boolean isDraw(int x, int y, int w, int h, byte anchor) { return true; }
	static int nextInt(int n) { return 0; }
	static int nextInt(int a, int b) { return a; }
	static byte getNumberLength(int num) { return 1; }
	static void slipnum(int num, int[] out) {}
	static int getMotionValue(int value, int quality) { return 0; }
}
