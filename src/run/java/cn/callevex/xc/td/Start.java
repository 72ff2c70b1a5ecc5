/*
 * Replays a script of player input against the running GMIDlet activity under Robolectric and logs
 * what the host shows. run reads the script, calls launch, and hands each line to pass, touch,
 * shot, state, leave or launch. The Screen holder stands in for the device surface: it copies
 * every frame DrawThread posts into its shown bitmap under its own lock, so shot can copy a whole
 * frame at any time. watch runs after every step to log new dialogs, toasts and a finishing
 * activity, and tears that activity down. The statics controller, alive, dialog and toasts carry
 * this state from one line to the next.
 */
package cn.callevex.xc.td;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game in its host, Robolectric, as a player would, from a file of input lines
 * (-Dinput=file): wait ms, tap x y, drag x1 y1 x2 y2, shot name, state, pause, resume, restart,
 * dialog yes|no (answers the dialog the game shows).
 * The host's part: a surface whose holder hands out a canvas over a 480x320 Bitmap and keeps each
 * posted frame; GMIDlet, GCanvas and DrawThread run as on a device, in real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = { Start.SurfaceViewShadow.class })
public class Start {
	// Relative to the working directory; shot creates it when it first writes.
	static final File SHOTS = new File("target/shots");
	// Set once at the start of run; every log line prints the ms elapsed since then.
	static long t0;
	static ActivityController<GMIDlet> controller;

	/** The screen: lockCanvas gives a canvas over a Bitmap, unlockCanvasAndPost keeps the frame. */
	public static final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * lockCanvas hands out this same canvas every frame and nothing here clears it, so pixels
		 * the game does not redraw stay from earlier frames.
		 */
		final Bitmap back = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(back);
		/**
		 * The last posted frame, written in unlockCanvasAndPost and read by shot, both under the
		 * Screen's lock.
		 */
		final Bitmap shown = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		/**
		 * status and event start at Integer.MIN_VALUE, which no byte constant equals, so the first
		 * posted frame always logs the screen.
		 */
		int frames, status = Integer.MIN_VALUE, event = Integer.MIN_VALUE;

		@Override
		public Canvas lockCanvas() {
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			// The copy and the count change together under the lock, so shot never sees a
			// half-copied frame or a count from another frame.
			synchronized (this) {
				new Canvas(shown).drawBitmap(back, 0, 0, null);
				frames++;
			}
			// Only a change of screen or system event is logged, not every frame.
			if (GCanvas.gameStatus != status || GCanvas.getSystemEvent() != event) {
				status = GCanvas.gameStatus;
				event = GCanvas.getSystemEvent();
				log("screen " + name("ST_", status) + ", system event " + name("SYS_", event));
			}
		}

		@Override
		public android.graphics.Rect getSurfaceFrame() {
			return new android.graphics.Rect(0, 0, 480, 320);
		}

		/**
		 * Mirrors a device bringing up its surface: each registered callback hears surfaceCreated
		 * and then surfaceChanged at 480x320.
		 */
		void created() {
			for (SurfaceHolder.Callback cb : getCallbacks()) {
				cb.surfaceCreated(this);
				cb.surfaceChanged(this, PixelFormat.RGBA_8888, 480, 320);
			}
		}

		void destroyed() {
			for (SurfaceHolder.Callback cb : getCallbacks()) {
				cb.surfaceDestroyed(this);
			}
		}
	}

	/** SurfaceView's shadow whose holder is a Screen. */
	@Implements(SurfaceView.class)
	public static class SurfaceViewShadow extends ShadowSurfaceView {
		/**
		 * One Screen per SurfaceView, so screen() finds the holder the game's view draws through.
		 */
		final Screen screen = new Screen();

		/**
		 * Both getHolder and getFakeSurfaceHolder return the Screen, so the game's code and
		 * Robolectric's own calls share one holder.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return screen;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return screen;
		}
	}

	static Screen screen() {
		return ((SurfaceViewShadow) Shadow.extract(GCanvas.me)).screen;
	}

	static void log(String s) {
		System.out.printf("run %6d ms  %s%n", System.currentTimeMillis() - t0, s);
	}

	/** The name of a GCanvas constant (ST_ screens, SYS_ events) with this value. */
	static String name(String prefix, int value) {
		// Takes the first final byte field with the prefix whose value matches, e.g. a field ST_X
		// holding 3 gives "ST_X (3)"; when none matches, the bare number comes back.
		for (Field f : GCanvas.class.getDeclaredFields()) {
			try {
				if (f.getName().startsWith(prefix) && f.getType() == byte.class
						&& java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					if (f.getByte(null) == value) return f.getName() + " (" + value + ")";
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return String.valueOf(value);
	}

	/** Lets ms of real time pass while DrawThread draws; the main looper runs what is posted to it. */
	static void pass(long ms) throws InterruptedException {
		// Each loop advances the main looper by the real time since the last loop, so delayed
		// messages fire when they are due; e.g. pass(25) sleeps 10, 10 and then 5 ms.
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
			watch();
			// The exit check comes after the idle and the watch, so even pass(0) runs the looper
			// and watch once.
			if (now >= end) return;
			Thread.sleep(Math.min(10, end - now));
		}
	}

	// The down time of the current gesture; MOVE and UP reuse it so the events form one gesture.
	static long down;

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) down = t;
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		GCanvas.me.onTouchEvent(e);
		e.recycle();
		// Runs whatever onTouchEvent posted to the main looper before the next script line.
		ShadowLooper.idleMainLooper();
		watch();
	}

	// True between launch or resume and leave; watch and restart check it so that an activity is
	// not left twice.
	static boolean alive;
	static AlertDialog dialog;
	static int toasts;

	/** Logs what the host shows beside the game's surface (dialogs, toasts) and a finished activity. */
	static void watch() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The check against the last dialog logs each dialog once; that dialog is the one the
		// dialog line answers.
		if (d != null && d != dialog && d.isShowing()) {
			dialog = d;
			log("dialog shown: " + shadowOf(d).getMessage());
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			log("toast shown: " + ShadowToast.getTextOfLatestToast());
		}
		// leave clears alive, so this runs once per finished activity before it is destroyed.
		if (alive && controller.get().isFinishing()) {
			log("GMIDlet finished");
			leave();
			controller.destroy();
		}
	}

	static void launch() {
		// setup takes the activity to resumed; the surface is created only after that and after
		// the looper has idled.
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		ShadowLooper.idleMainLooper();
		screen().created();
		alive = true;
		log("launched GMIDlet, surface created");
	}

	/** The player leaves the app: the surface goes, the activity pauses and stops. */
	static void leave() {
		// The surface callbacks hear of the loss first, then the activity pauses and stops.
		screen().destroyed();
		controller.pause().stop();
		alive = false;
	}

	static void shot(String name) throws Exception {
		Screen s = screen();
		Bitmap copy;
		int frame;
		// Only the copy is made under the lock; the PNG is written outside it, so DrawThread's
		// next post is not held up. A shot with the same name overwrites the earlier file.
		synchronized (s) {
			copy = s.shown.copy(Bitmap.Config.ARGB_8888, false);
			frame = s.frames;
		}
		SHOTS.mkdirs();
		File f = new File(SHOTS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		log("shot " + f + " (frame " + frame + ")");
	}

	static void state() {
		StringBuilder b = new StringBuilder("state: screen ").append(name("ST_", GCanvas.gameStatus))
				.append(", system event ").append(name("SYS_", GCanvas.getSystemEvent()))
				.append(", season ").append(Engine.gameSeason).append(", rank ").append(Engine.gameRank)
				.append(", money ").append(Rank.money).append(", home hp ").append(Rank.curHomeHp)
				.append(", wave ").append(Rank.curWave).append(" of ").append(Rank.waveMax)
				.append(", enemies left ").append(Rank.enemyNum);
		// Counts the filled slots in the tower array, which can hold nulls.
		int towers = 0;
		if (Rank.tower != null)
			for (Tower t : Rank.tower)
				if (t != null) towers++;
		b.append(", towers ").append(towers).append(", shop ").append(Arrays.toString(Rank.shopNum));
		// The best score is printed only when gameRank is an index of the table.
		if (Rank.highScore != null && Engine.gameRank >= 0 && Engine.gameRank < Rank.highScore.length)
			b.append(", best score ").append(Rank.highScore[Engine.gameRank]);
		log(b.toString());
	}

	@Test
	public void run() throws Exception {
		String input = System.getProperty("input", "examples/start.txt");
		List<String> lines = Files.readAllLines(Paths.get(input));
		t0 = System.currentTimeMillis();
		// Sound files play as on a device (Robolectric's MediaPlayer needs to be told they exist).
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch();
		for (String line : lines) {
			// A blank line splits to one empty word and is skipped, as is any line starting with
			// #.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			log("> " + line.trim());
			switch (w[0]) {
			case "wait":
				// A line missing a number throws and stops the run.
				pass(Long.parseLong(w[1]));
				break;
			case "tap":
				// The finger stays down for 50 ms of real time between DOWN and UP.
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				pass(50);
				touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag": {
				int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]);
				int x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				// Ten moves 20 ms apart, each at i/10 of the way in integer steps; e.g. x from 100
				// to 200 goes 110, 120, ... 200, so the last move lands on the end point.
				for (int i = 1; i <= 10; i++) {
					pass(20);
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
				break;
			}
			case "shot":
				shot(w[1]);
				break;
			case "dialog":
				// "yes" clicks the positive button; any other word clicks the negative one.
				dialog.getButton(w[1].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
				watch();
				break;
			case "state":
				state();
				break;
			case "pause":
				leave();
				break;
			case "resume":
				// Brings the stopped activity back, then rebuilds the surface as launch does.
				controller.restart().resume();
				ShadowLooper.idleMainLooper();
				screen().created();
				alive = true;
				break;
			case "restart":
				// Only a live activity is left and destroyed here before a fresh launch.
				if (alive) {
					leave();
					controller.destroy();
				}
				launch();
				break;
			default:
				throw new IllegalArgumentException("unknown input line: " + line);
			}
		}
		// Tears the activity down at the end of the script if it is still live.
		if (alive) {
			leave();
			controller.destroy();
		}
		Thread.sleep(100);
		log("done");
	}
}
