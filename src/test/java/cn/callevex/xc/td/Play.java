package cn.callevex.xc.td;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test driver: starts GMIDlet as a player would and steps GCanvas.paint frame by frame. */
final class Play {
	static ActivityController<GMIDlet> controller;
	static Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

	static GCanvas launch() {
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		return GCanvas.me;
	}

	static void frame() throws Exception {
		canvas.drawColor(0xff000000);
		GMIDlet.gameIndex++;
		GCanvas.me.paint(canvas);
	}

	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) frame();
	}

	/** Steps frames (sleeping 10 ms each, for the loader's timer) until the condition holds; fails after max frames. */
	static void until(BooleanSupplier done, int max) throws Exception {
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean()) return;
			frame();
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached in " + max + " frames, gameStatus " + GCanvas.gameStatus);
	}

	/** Launch, then go through the splash and the sound prompt (music on) to the main menu. */
	static void toMenu() throws Exception {
		launch();
		until(() -> GCanvas.gameStatus == GCanvas.ST_ISSOUND && !GCanvas.isSkip, 600);
		tap(45, 294);
		until(() -> GCanvas.gameStatus == GCanvas.ST_MENU && !GCanvas.isSkip, 100);
	}

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		GCanvas.me.onTouchEvent(e);
		e.recycle();
	}

	static void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}
}
