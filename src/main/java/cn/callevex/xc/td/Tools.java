/*
 * Queues drawing commands from game code and replays them on a Canvas once per frame, and also
 * keeps the image cache, the asset loaders and small numeric helpers the game code shares. Each
 * add method fills one Cmd and returns at once. drawAll swaps the queue out, sorts it by layer,
 * sends clip and restore commands to the canvas save stack, and passes every other command to
 * draw, which composes anchor, rotation, skew, scale and mirror before painting. A command naming
 * an image that loadImages has not yet put in the map is skipped silently.
 */
package cn.callevex.xc.td;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A layered draw queue over the 480x320 game space. Each add call queues one command; drawAll
 * draws them by layer (equal layers in call order), shifted by the camera offset, and empties the
 * queue. Images are addressed by (group, index): assets img/group/index.png.
 */
public final class Tools {
	/**
	 * Alpha steps in the top byte, filled by initOverallAlpha: entry i is 12 + 243 * i / 20, so 0
	 * gives 12, 10 gives 133 and 20 gives 255. Entry 0 is not zero, so it draws faint rather than
	 * opaque.
	 */
	static int[] ALPHA = new int[21];

	/** Loaded images by group << 16 | index; the loader's Timer thread fills it while drawing reads. */
	private static ConcurrentHashMap<Integer, Bitmap> images = new ConcurrentHashMap<Integer, Bitmap>();
	private static ArrayList<Cmd> queue = new ArrayList<Cmd>();
	private static Random random = new Random();
	/** Colours of the codes 'A', 'B', ... that UI.changeString puts under each character. */
	private static final int[] CHAR_COLOR = { 0xffffffff, 0xffffd700, 0xffff5050, 0xff50ff50, 0xff60c0ff, 0xffff9900 };

	/**
	 * A skew value of 1 shears by a tenth: the banners pass their ratio -10..10 and swing in from a
	 * 45 degree slant, the help pages turn with a slight slant, the stars fly in nearly upright.
	 */
	private static final float SKEW = 0.1f;
	/**
	 * C_CLIP and C_RESTORE never reach draw; drawAll handles them itself.
	 */
	private static final byte C_IMAGE = 0, C_NUM = 1, C_STRING = 2, C_CHARS = 3, C_RECT = 4, C_ARC = 5, C_CLIP = 6,
			C_RESTORE = 7;

	/** One queued command; unused fields keep their defaults. */
	private static final class Cmd {
		byte type;
		int layer;
		/**
		 * w and h are the box for rects, arcs and clips, and w is the cell width for C_CHARS;
		 * alpha carries its value in the top byte, with 0 meaning opaque.
		 */
		int group, index, x, y, w, h, alpha, color, outline, size, num, wide, space, max, rowH;
		/**
		 * A cw of -1 means no explicit source rect, so draw cuts a grid cell instead; arcs reuse
		 * cx and cw for start and sweep.
		 */
		int cx, cy, cw = -1, ch;
		int cols = 1, rows = 1, col, row;
		float scaleX, scaleY;
		byte anchor, trans;
		boolean fill;
		int[] degrees, scalePoint;
		float[] skew;
		String str;
		char[][] chars;
	}

	static void initOverallAlpha() {
		for (int i = 0; i < ALPHA.length; i++) {
			ALPHA[i] = (12 + (255 - 12) * i / (ALPHA.length - 1)) << 24;
		}
	}

	/**
	 * Takes the same lock drawAll uses to swap the list, so a command added while a frame draws
	 * lands in the next frame's queue.
	 */
	private static Cmd add(byte type, int layer) {
		Cmd c = new Cmd();
		c.type = type;
		c.layer = layer;
		synchronized (queue) {
			queue.add(c);
		}
		return c;
	}

	static void drawAll(Canvas g, Paint p) {
		ArrayList<Cmd> list;
		synchronized (queue) {
			// Swapping lists instead of copying keeps the lock short; the old list belongs to this
			// call alone.
			list = queue;
			queue = new ArrayList<Cmd>();
		}
		// Collections.sort is stable, so commands on the same layer keep the order they were added
		// in.
		Collections.sort(list, new Comparator<Cmd>() {
			public int compare(Cmd a, Cmd b) {
				return a.layer < b.layer ? -1 : (a.layer == b.layer ? 0 : 1);
			}
		});
		// save returns the count before saving, so after this call getSaveCount is count + 1.
		int count = g.save();
		g.translate(-GameMap.setOffX, -GameMap.setOffY);
		for (int i = 0; i < list.size(); i++) {
			Cmd c = list.get(i);
			// Paint is reset for every command so colour, style or alpha never carries over to the
			// next one.
			p.reset();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			switch (c.type) {
			// Because clips are sorted like everything else, a clip covers every command whose
			// layer falls between its own layer and its restore's layer.
			case C_CLIP:
				g.save();
				g.clipRect(c.x, c.y, c.x + c.w, c.y + c.h);
				break;
			case C_RESTORE:
				// A restore with no open clip is ignored, so it can never pop the camera
				// translation.
				if (g.getSaveCount() > count + 1) {
					g.restore();
				}
				break;
			default:
				draw(g, p, c);
				break;
			}
		}
		// Pops any clips left open along with the translation.
		g.restoreToCount(count);
	}

	/** Sets up anchor, scale, rotation, skew, mirror and alpha, then draws the command's content. */
	private static void draw(Canvas g, Paint p, Cmd c) {
		Bitmap b = null;
		int w = c.w, h = c.h;
		if (c.type == C_IMAGE || c.type == C_NUM) {
			// Keys use the group << 16 | index packing that loadImage writes.
			b = images.get(c.group << 16 | c.index);
			if (b == null) {
				return;
			}
			if (c.type == C_NUM) {
				// Width is the digit cells plus the gaps between them: 3 digits of wide 10 with
				// space 2 give 30 + 4 = 34.
				w = c.num * c.wide + (c.num - 1) * c.space;
				h = b.getHeight();
			} else if (c.cw >= 0) {
				w = c.cw;
				h = c.ch;
			} else {
				// With 4 columns on a 160 px strip each cell is 40 px wide, and col 2 starts at cx
				// 80.
				w = b.getWidth() / c.cols;
				h = b.getHeight() / c.rows;
				c.cx = c.col * w;
				c.cy = c.row * h;
			}
			if (w <= 0 || h <= 0) {
				return;
			}
		} else if (c.type == C_STRING) {
			p.setTextSize(c.size);
			w = (int) p.measureText(c.str);
			// The text size stands in for the line height.
			h = c.size;
		}
		// anchor / 3 picks left, centre or right and anchor % 3 picks top, middle or bottom;
		// anchor 4 with x 100 and w 40 gives left 80.
		int left = anchorX(c.x, w, c.anchor), top = anchorY(c.y, h, c.anchor);
		g.save();
		if (c.degrees != null) {
			// Rotation is applied to the canvas first, so on screen it acts last, after skew,
			// scale and mirror.
			g.rotate(c.degrees[0], c.degrees[1], c.degrees[2]);
		}
		float sx = 1, sy = 1;
		// With no scalePoint the pivot is the given (x, y) anchor point, not the box's top-left.
		int px = c.scalePoint != null ? c.scalePoint[0] : c.x;
		int py = c.scalePoint != null ? c.scalePoint[1] : c.y;
		if (c.scaleX != 0 || c.scaleY != 0) {
			sx = c.scaleX;
			sy = c.scaleY;
		}
		if (c.skew != null) {
			// skews the scaled box about its anchor point skew[2]
			int a = (int) c.skew[2];
			// The skew point uses the same anchor code as the box and is moved through the pending
			// scale, so the shear pivots on where that point lands after scaling.
			float kx = px + (left + w * (a / 3) / 2f - px) * sx, ky = py + (top + h * (a % 3) / 2f - py) * sy;
			g.translate(kx, ky);
			g.skew(c.skew[0] * SKEW, c.skew[1] * SKEW);
			g.translate(-kx, -ky);
		}
		// scale comes after skew in canvas order, so the image is scaled first and then sheared
		// about the point found above.
		g.scale(sx, sy, px, py);
		if (c.trans == 1) {
			// Concatenated last, the mirror acts first, flipping the unscaled box about its own
			// vertical centre line.
			g.scale(-1, 1, left + w / 2f, 0);
		}
		int alpha = c.alpha == 0 ? 255 : c.alpha >>> 24;
		switch (c.type) {
		case C_IMAGE:
			p.setAlpha(alpha);
			// The canvas transform does any scaling, so source and destination rects are the same
			// size.
			g.drawBitmap(b, new Rect(c.cx, c.cy, c.cx + w, c.cy + h), new Rect(left, top, left + w, top + h), p);
			break;
		case C_NUM:
			p.setAlpha(alpha);
			// Ten slots hold every digit an int can have.
			int[] digits = new int[10];
			slipnum(c.str == null ? 0 : Integer.parseInt(c.str), digits);
			for (int i = 0; i < c.num; i++) {
				// slipnum stores the lowest digit first, so i = 0 reads the highest; 305 fills {5,
				// 0, 3} and draws 3, 0, 5, each cut from the strip at d * wide.
				int d = digits[c.num - 1 - i], dx = left + i * (c.wide + c.space);
				g.drawBitmap(b, new Rect(d * c.wide, 0, d * c.wide + c.wide, h), new Rect(dx, top, dx + c.wide, top + h), p);
			}
			break;
		case C_STRING:
			// ascent is negative, so subtracting it puts the top of the text at top.
			float base = top - p.ascent();
			if (c.outline != 0) {
				p.setStyle(Paint.Style.STROKE);
				// The stroke is drawn first and the fill over it, so only the outer half of the 3
				// px stroke shows.
				p.setStrokeWidth(3);
				p.setColor(c.outline);
				g.drawText(c.str, left, base, p);
				p.setStyle(Paint.Style.FILL);
			}
			p.setColor(c.color);
			g.drawText(c.str, left, base, p);
			break;
		case C_CHARS:
			p.setTextSize(c.size);
			int len = c.chars[0].length;
			// Each row takes up to max characters: 10 characters with max 4 give rows of 4, 4 and
			// 2.
			for (int r = 0; r * c.max < len; r++) {
				int n = Math.min(c.max, len - r * c.max);
				// Every row is anchored by its own width, so a short last row aligns on its own.
				int rx = anchorX(c.x, n * c.w, c.anchor), ry = anchorY(c.y + r * c.rowH, c.size, c.anchor);
				for (int j = 0; j < n; j++) {
					int k = r * c.max + j, code = c.chars[1][k] - 'A';
					String s = String.valueOf(c.chars[0][k]);
					// The code under each character picks its colour, 'B' the second entry; any
					// code outside the table draws white.
					p.setColor(code >= 0 && code < CHAR_COLOR.length ? CHAR_COLOR[code] : CHAR_COLOR[0]);
					g.drawText(s, rx + j * c.w + (c.w - p.measureText(s)) / 2, ry - p.ascent(), p);
				}
			}
			break;
		case C_RECT:
			p.setColor(c.color);
			p.setStyle(c.fill ? Paint.Style.FILL : Paint.Style.STROKE);
			g.drawRect(left, top, left + w, top + h, p);
			break;
		case C_ARC:
			p.setColor(c.color);
			p.setStyle(c.fill ? Paint.Style.FILL : Paint.Style.STROKE);
			// Start and sweep are negated, so positive values run counterclockwise on screen; with
			// fill the arc closes through the centre as a wedge, and Tower's 0 to 360 gives a full
			// disc.
			g.drawArc(new RectF(left, top, left + w, top + h), -c.cx, -c.cw, c.fill, p);
			break;
		}
		g.restore();
	}

	private static int anchorX(int x, int w, byte anchor) {
		return anchor >= 0 && anchor <= 8 ? x - w * (anchor / 3) / 2 : x;
	}

	private static int anchorY(int y, int h, byte anchor) {
		return anchor >= 0 && anchor <= 8 ? y - h * (anchor % 3) / 2 : y;
	}

	static void loadImages(int group) throws IOException {
		// Every png in the folder is loaded, so each of their names must parse as an integer.
		String[] files = GCanvas.context.getAssets().list("img/" + group);
		for (int i = 0; i < files.length; i++) {
			if (files[i].endsWith(".png")) {
				loadImage(group, files[i].substring(0, files[i].length() - 4));
			}
		}
	}

	static void loadImages(int group, String[] names) throws IOException {
		for (int i = 0; i < names.length; i++) {
			loadImage(group, names[i]);
		}
	}

	private static void loadImage(int group, String name) throws IOException {
		InputStream in = GCanvas.context.getAssets().open("img/" + group + "/" + name + ".png");
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null) {
				throw new IOException("not an image: img/" + group + "/" + name + ".png");
			}
			// index must fit in 16 bits, or removeImageGroup's key >> 16 would not match the
			// group.
			images.put(group << 16 | Integer.parseInt(name), b);
		} finally {
			// The stream is closed whether decoding succeeds or throws.
			in.close();
		}
	}

	static void removeImageGroup(int group) {
		// Dropped, not recycled: the draw thread may still hold one for this frame.
		for (Integer key : images.keySet()) {
			if (key >> 16 == group) {
				images.remove(key);
			}
		}
	}

	static void printImageGroup() {
		int[] count = new int[64];
		for (Integer key : images.keySet()) {
			// Groups are masked to 0..63, so higher groups are counted in with lower ones.
			count[(key >> 16) & 63]++;
		}
		StringBuilder sb = new StringBuilder("images loaded (group:count)");
		for (int i = 0; i < count.length; i++) {
			if (count[i] > 0) {
				sb.append(' ').append(i).append(':').append(count[i]);
			}
		}
		Log.v("Tools", sb.toString());
	}

	/** Transformed images are drawn through the canvas, never cached: nothing to drop. */
	static void freeTranImage() {
	}

	private static Cmd image(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor,
			byte trans, int layer, int[] degrees, float[] skew, int[] scalePoint) {
		Cmd c = add(C_IMAGE, layer);
		c.group = group;
		c.index = index;
		c.x = x;
		c.y = y;
		c.alpha = alpha;
		c.scaleX = scaleX;
		c.scaleY = scaleY;
		c.anchor = anchor;
		c.trans = trans;
		c.degrees = degrees;
		c.skew = skew;
		c.scalePoint = scalePoint;
		return c;
	}

	private static void clip(Cmd c, int cx, int cy, int cw, int ch) {
		c.cx = cx;
		c.cy = cy;
		c.cw = cw;
		c.ch = ch;
	}

	static void addImage(int group, int index, int x, int y, byte anchor, byte trans, int layer) {
		image(group, index, x, y, 0, 0, 0, anchor, trans, layer, null, null, null);
	}

	static void addImage(int group, int index, int x, int y, byte anchor, byte trans, int layer, int[] degrees) {
		image(group, index, x, y, 0, 0, 0, anchor, trans, layer, degrees, null, null);
	}

	static void addImage(int group, int index, int x, int y, int alpha, byte anchor, byte trans, int layer) {
		image(group, index, x, y, alpha, 0, 0, anchor, trans, layer, null, null, null);
	}

	/**
	 * Forwards with zero alpha and scale, which means opaque and unscaled.
	 */
	static void addImage(int group, int index, int x, int y, byte[] clip, byte anchor, byte trans, int layer) {
		addImage(group, index, x, y, 0, 0, 0, clip, anchor, trans, layer, null);
	}

	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, byte anchor, byte trans, int layer) {
		clip(image(group, index, x, y, 0, 0, 0, anchor, trans, layer, null, null, null), cx, cy, cw, ch);
	}

	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, int alpha, byte anchor, byte trans, int layer) {
		clip(image(group, index, x, y, alpha, 0, 0, anchor, trans, layer, null, null, null), cx, cy, cw, ch);
	}

	static void addImage(int group, int index, int x, int y, int cx, int cy, int cw, int ch, float scaleX, float scaleY, byte anchor, byte trans, int layer) {
		clip(image(group, index, x, y, 0, scaleX, scaleY, anchor, trans, layer, null, null, null), cx, cy, cw, ch);
	}

	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees) {
		image(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
	}

	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew) {
		image(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees, skew, null);
	}

	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte[] clip, byte anchor, byte trans, int layer, int[] degrees) {
		Cmd c = image(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
		if (clip != null) {
			// Bytes are read unsigned, so each clip value falls in 0..255.
			clip(c, clip[0] & 0xff, clip[1] & 0xff, clip[2] & 0xff, clip[3] & 0xff);
		}
	}

	static void addImage(int group, int index, int x, int y, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew, int[] scalePoint) {
		image(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees, skew, scalePoint);
	}

	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, byte anchor, byte trans, int layer) {
		addGridImage(group, index, x, y, cols, rows, col, row, 0, 0, 0, anchor, trans, layer, null, null, null);
	}

	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees) {
		addGridImage(group, index, x, y, cols, rows, col, row, 0, scaleX, scaleY, anchor, trans, layer, degrees, null, null);
	}

	static void addGridImage(int group, int index, int x, int y, int cols, int rows, int col, int row, int alpha, float scaleX, float scaleY, byte anchor, byte trans, int layer, int[] degrees, float[] skew, int[] scalePoint) {
		Cmd c = image(group, index, x, y, alpha, scaleX, scaleY, anchor, trans, layer, degrees, skew, scalePoint);
		// The cell is cut in draw from the bitmap size: Sprite passes 4 columns and 1 row to take
		// one of its 40 px cells.
		c.cols = cols;
		c.rows = rows;
		c.col = col;
		c.row = row;
	}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, byte anchor, int layer) {
		addNum(num, group, index, x, y, wide, space, 0, 0, 0, anchor, layer, null, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, byte anchor, int layer) {
		addNum(num, group, index, x, y, wide, space, alpha, 0, 0, anchor, layer, null, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, float scaleX, float scaleY, byte anchor, int layer, int[] degrees) {
		addNum(num, group, index, x, y, wide, space, 0, scaleX, scaleY, anchor, layer, degrees, null, null);
	}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, float scaleX, float scaleY, byte anchor, int layer, int[] degrees, float[] skew) {
		addNum(num, group, index, x, y, wide, space, alpha, scaleX, scaleY, anchor, layer, degrees, skew, null);
	}

	static void addNum(int num, int group, int index, int x, int y, int wide, int space, int alpha, float scaleX, float scaleY, byte anchor, int layer, int[] degrees, float[] skew, int[] scalePoint) {
		// Numbers are never mirrored.
		Cmd c = image(group, index, x, y, alpha, scaleX, scaleY, anchor, (byte) 0, layer, degrees, skew, scalePoint);
		c.type = C_NUM;
		// Only the magnitude is drawn; a minus sign never appears.
		c.str = String.valueOf(Math.abs(num));
		c.num = getNumberLength(num);
		c.wide = wide;
		c.space = space;
	}

	static void addString(String str, int x, int y, byte anchor, int color, int layer, int size) {
		addColorString(str, x, y, anchor, color, 0, layer, size);
	}

	static void addColorString(String str, int x, int y, byte anchor, int color, int outline, int layer, int size) {
		Cmd c = add(C_STRING, layer);
		c.str = str;
		c.x = x;
		c.y = y;
		c.anchor = anchor;
		c.color = color;
		// An outline of 0 means no outline.
		c.outline = outline;
		c.size = size;
	}

	static void addChars(char[][] str, int x, int y, int charW, int rowH, int max, int size, byte anchor, int layer) {
		Cmd c = add(C_CHARS, layer);
		c.chars = str;
		c.x = x;
		c.y = y;
		c.w = charW;
		c.rowH = rowH;
		// max is at least 1 so draw's row loop advances; a 0 would never end.
		c.max = Math.max(1, max);
		c.size = size;
		c.anchor = anchor;
	}

	static void addRect(int x, int y, int w, int h, boolean fill, byte anchor, int color, int layer) {
		addRect(x, y, w, h, 0, 0, fill, anchor, color, layer);
	}

	static void addRect(int x, int y, int w, int h, float scaleX, float scaleY, boolean fill, byte anchor, int color, int layer) {
		Cmd c = add(C_RECT, layer);
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
		c.scaleX = scaleX;
		c.scaleY = scaleY;
		c.fill = fill;
		c.anchor = anchor;
		c.color = color;
	}

	static void addARC(int x, int y, int w, int h, int start, int sweep, boolean fill, byte anchor, int color, int layer) {
		Cmd c = add(C_ARC, layer);
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
		// Start and sweep travel in cx and cw, which draw reads back for arcs.
		c.cx = start;
		c.cw = sweep;
		c.fill = fill;
		c.anchor = anchor;
		c.color = color;
	}

	static void addMask(int x, int y, int w, int h, int color, int layer) {
		addMask(x, y, w, h, color, layer, null, null);
	}

	static void addMask(int x, int y, int w, int h, int color, int layer, int[] degrees, float[] skew) {
		// Left at the default anchor 0, the mask's (x, y) is its top-left corner.
		Cmd c = add(C_RECT, layer);
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
		c.fill = true;
		c.color = color;
		c.degrees = degrees;
		c.skew = skew;
	}

	static void addClip(int x, int y, int w, int h, int layer) {
		Cmd c = add(C_CLIP, layer);
		c.x = x;
		c.y = y;
		c.w = w;
		c.h = h;
	}

	static void restoreClip(int layer) {
		// Pairs with addClip; give it a layer at or above the clip's, since sorting places the
		// restore by layer.
		add(C_RESTORE, layer);
	}

	static int nearToNum(int cur, int target, int step) {
		// Moves toward target without overshooting: cur 7, target 10, step 5 gives 10.
		return cur < target ? Math.min(cur + step, target) : Math.max(cur - step, target);
	}

	static float nearToNum(float cur, float target, float step) {
		return cur < target ? Math.min(cur + step, target) : Math.max(cur - step, target);
	}

	static int atArea(int v, int min, int max) {
		// If min exceeds max, min wins.
		return Math.max(min, Math.min(max, v));
	}

	static float atArea(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	static boolean inArea(int[] rect, int[] p) {
		// rect is {x, y, w, h} and the test is half-open: a point at x + w is outside.
		return p[0] >= rect[0] && p[0] < rect[0] + rect[2] && p[1] >= rect[1] && p[1] < rect[1] + rect[3];
	}

	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict inequalities, so boxes that only touch edges do not hit.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	static boolean isDraw(int x, int y, int w, int h, byte anchor) {
		// The anchored box is tested against (0, 0, screenWidth, screenHeight) as given, with no
		// camera offset applied.
		return hit(anchorX(x, w, anchor), anchorY(y, h, anchor), w, h, 0, 0, GameMap.screenWidth, GameMap.screenHeight);
	}

	static int nextInt(int n) {
		// Inclusive of n: nextInt(3) gives 0 to 3.
		return random.nextInt(n + 1);
	}

	static int nextInt(int a, int b) {
		// a is inclusive and b exclusive; Random throws unless b is greater than a.
		return a + random.nextInt(b - a);
	}

	static byte getNumberLength(int num) {
		byte len = 1;
		// Counts digits of the magnitude, with 0 counting as one: -450 gives 3.
		for (num = Math.abs(num) / 10; num > 0; num /= 10) {
			len++;
		}
		return len;
	}

	static void slipnum(int num, int[] out) {
		num = Math.abs(num);
		for (int i = 0, len = getNumberLength(num); i < len; i++) {
			// Lowest digit first; out needs a slot for every digit, and 0 writes a single 0.
			out[i] = num % 10;
			num /= 10;
		}
	}

	static int getMotionValue(int value, int byteIndex) {
		// The cast sign-extends the chosen byte: 0xFE03 gives 3 for byte 0 and -2 for byte 1.
		return (byte) (value >> (8 * byteIndex));
	}
}
