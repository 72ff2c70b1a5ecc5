package cn.callevex.xc.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The draw queue's order and placement, read from the pixels of a drawn frame, and the helpers as the callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ToolsTest {
	static final int GRASS = 0xff5aaa46, WATER = 0xff3c78d2, BLACK = 0xff000000;

	static Bitmap frame() {
		Bitmap b = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(BLACK);
		Tools.drawAll(c, new Paint());
		return b;
	}

	@Test
	public void drawsByLayerThenCallOrderAtTheAnchorShiftedByTheCamera() throws Exception {
		GCanvas.context = RuntimeEnvironment.getApplication();
		Tools.initOverallAlpha();
		Tools.loadImages(3, new String[] { "0", "2" });
		// 40x40 tiles: water centred on (100, 100) above grass placed later on a lower layer
		Tools.addImage(3, 2, 100, 100, (byte) 4, (byte) 0, 5);
		Tools.addImage(3, 0, 100, 100, (byte) 0, (byte) 0, 1);
		// equal layers: the later call lies on top; bottom-right anchor
		Tools.addImage(3, 0, 300, 200, (byte) 8, (byte) 0, 7);
		Tools.addImage(3, 2, 280, 200, (byte) 2, (byte) 0, 7);
		// half transparent by ALPHA, and a clip of the top-left 10x10 of the water drawn at (400, 10)
		Tools.addImage(3, 2, 0, 300, Tools.ALPHA[10], (byte) 2, (byte) 0, 9);
		Tools.addImage(3, 2, 400, 10, 0, 0, 10, 10, (byte) 0, (byte) 0, 9);
		Bitmap b = frame();
		assertEquals(WATER, b.getPixel(110, 110));
		assertEquals(WATER, b.getPixel(81, 81));
		assertEquals(BLACK, b.getPixel(79, 79));
		assertEquals(GRASS, b.getPixel(130, 130));
		assertEquals(GRASS, b.getPixel(261, 161));
		assertEquals(WATER, b.getPixel(290, 190));
		assertEquals(WATER, b.getPixel(318, 161));
		assertEquals(BLACK, b.getPixel(301, 201));
		int half = b.getPixel(20, 290);
		assertTrue(Math.abs((half & 0xff) - 0xd2 / 2) < 20);
		assertEquals(WATER, b.getPixel(409, 19));
		assertEquals(BLACK, b.getPixel(411, 21));
		// drawn once: the queue is empty afterwards
		assertEquals(BLACK, frame().getPixel(110, 110));
		// the camera offset moves everything by (-setOffX, -setOffY)
		GameMap.setOffX = 20;
		GameMap.setOffY = -10;
		Tools.addImage(3, 2, 100, 100, (byte) 0, (byte) 0, 0);
		b = frame();
		GameMap.setOffX = GameMap.setOffY = 0;
		assertEquals(WATER, b.getPixel(81, 111));
		assertEquals(BLACK, b.getPixel(79, 111));
		assertEquals(BLACK, b.getPixel(100, 109));
		// a grid cell: the upgrade icon's second cell (not affordable) is grey, the first green
		Tools.loadImages(0, new String[] { "7" });
		Tools.addGridImage(0, 7, 0, 0, 2, 1, 1, 0, (byte) 0, (byte) 0, 0);
		int grey = frame().getPixel(20, 5);
		assertTrue((grey >> 8 & 0xff) - (grey & 0xff) < 10);
		Tools.removeImageGroup(3);
		Tools.addImage(3, 2, 100, 100, (byte) 0, (byte) 0, 0);
		assertEquals(BLACK, frame().getPixel(110, 110));
	}

	@Test
	public void helpersAsTheCallersUseThem() {
		// the help page turns until |scale| is exactly 1, the drag window until it reaches its target
		float f = 0.35f;
		for (int i = 0; i < 5; i++) f = Tools.nearToNum(f, 1f, 0.3f);
		assertEquals(1f, f, 0f);
		assertEquals(-60, Tools.nearToNum(-50, -60, 16));
		assertEquals(5, Tools.nearToNum(0, 100, 5));
		assertEquals(0, Tools.atArea(-1, 0, 2));
		assertEquals(2, Tools.atArea(7, 0, 2));
		assertEquals(0.1f, Tools.atArea(0f, 0.1f, 1.1f), 0f);
		int[] box = { 10, 20, 40, 40 };
		assertTrue(Tools.inArea(box, new int[] { 10, 20 }));
		assertFalse(Tools.inArea(box, new int[] { 50, 30 }));
		assertFalse(Tools.inArea(box, new int[] { 30, 60 }));
		assertTrue(Tools.hit(0, 0, 40, 40, 39, 39, 10, 10));
		assertFalse(Tools.hit(0, 0, 40, 40, 40, 0, 10, 10));
		assertTrue(Tools.isDraw(484, 100, 8, 8, (byte) 8));
		assertFalse(Tools.isDraw(484, 100, 8, 8, (byte) 0));
		// nextInt(n) is 0..n (Deck picks list.get(nextInt(size - 1))), nextInt(a, b) is a..b-1
		boolean[] seen = new boolean[4];
		boolean[] seen2 = new boolean[10];
		for (int i = 0; i < 2000; i++) {
			seen[Tools.nextInt(3)] = true;
			seen2[Tools.nextInt(-5, 5) + 5] = true;
		}
		for (int i = 0; i < seen.length; i++) assertTrue(seen[i]);
		for (int i = 0; i < seen2.length; i++) assertTrue(seen2[i]);
		assertEquals(0, Tools.nextInt(0));
		// digits least significant first; 0 has one digit
		int[] d = new int[10];
		assertEquals(1, Tools.getNumberLength(0));
		assertEquals(3, Tools.getNumberLength(100));
		Tools.slipnum(305, d);
		assertEquals(5, d[0]);
		assertEquals(0, d[1]);
		assertEquals(3, d[2]);
		// a motion value: cell in the low byte, signed y offset in the high byte
		assertEquals(3, Tools.getMotionValue((short) 0xfe03, 0));
		assertEquals(-2, Tools.getMotionValue((short) 0xfe03, 1));
	}
}
