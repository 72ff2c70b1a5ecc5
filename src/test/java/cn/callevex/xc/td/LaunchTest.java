/*
 * Plays one session of starting, quitting, leaving and returning to the game, plus one draw loop
 * with a failing frame, with Play stepping frames by hand. Before each test, every sound file is
 * made to last a minute and each MediaPlayer shadow created is collected, so music() can tell
 * which track is playing. Tests after the first rely on the game's statics from earlier methods,
 * run in name order, and come back in through reopen.
 */
package cn.callevex.xc.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Start, leave and come back. The game keeps its state in statics, which live
 * as long as the class's process: the methods run in name order, as one player's session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
	/**
	 * JUnit makes a new instance for each test, so this holds only the players created during the
	 * current test.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void sounds() {
		// The host's part: every sound file plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each new MediaPlayer's shadow is recorded as it is created.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
	}

	/** The raw id of the music playing (0 when not known), or -1 when none plays. */
	int music() {
		// The first started player wins; a player not opened from a raw resource reports 0.
		for (ShadowMediaPlayer s : players)
			if (s.getState() == ShadowMediaPlayer.State.STARTED) return s.getSourceResId();
		return -1;
	}

	/** Opens the game again in the same process: it comes back paused over its screen; a tap goes on. */
	static void reopen() throws Exception {
		// When the statics hold a paused game, the new activity shows the pause screen, and one
		// tap in the middle goes on.
		Play.launch();
		Play.frame();
		if (GCanvas.gameStatus == GCanvas.ST_PAUSE) Play.tap(240, 160);
	}

	@Test
	public void a_splashWhileTheMenuLoadsThenSoundPromptThenMenuMusic() throws Exception {
		Play.launch();
		// After 29 frames the splash must still be up while the menu loads.
		Play.frames(29);
		assertEquals(GCanvas.ST_SP, GCanvas.gameStatus);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_ISSOUND && !GCanvas.isSkip, 600);
		assertTrue(Engine.loadCompleted);
		assertNotNull(Engine.soldier);
		assertNotNull(UI.getButtonById(34));
		assertNotNull(UI.getButtonById(35));
		assertEquals(-1, music());
		// The sound prompt's button at (45, 294) turns music on; until then no player has started.
		Play.tap(45, 294);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_MENU && !GCanvas.isSkip, 100);
		assertTrue(Sound.openMusic);
		assertEquals(R.raw.bgm_open, music());
		assertNotNull(UI.getButtonById(36));
	}

	@Test
	public void b_leaveAsksAndYesFinishes() throws Exception {
		reopen();
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
		// A tap at the top left asks to leave: the negative button keeps the activity, the
		// positive one finishes it.
		Play.tap(20, 20);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(Play.controller.get().isFinishing());
		Play.tap(20, 20);
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Play.controller.get().isFinishing());
	}

	@Test
	public void c_leavingTheAppPausesARunningRankAndATapGoesOn() throws Exception {
		reopen();
		Play.tap(118, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(240, 205);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(240, 200);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip, 600);
		Play.frames(20);
		int music = music();
		assertNotEquals(-1, music);
		// Stopping the activity mid-rank switches to ST_PAUSE and stops the music; after coming
		// back the game stays paused until a tap, and then the same track plays again.
		Play.controller.pause().stop();
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		assertEquals(-1, music());
		Play.controller.restart().resume();
		Play.frames(5);
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		Play.tap(240, 160);
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		assertEquals(music, music());
	}

	@Test
	public void d_aFrameThatFailsBeforeItsCanvasPostsNothingAndTheNextIsDrawn() throws Exception {
		// One-element arrays let the anonymous holder reach the thread and count posts.
		final DrawThread[] dt = new DrawThread[1];
		final int[] posts = new int[1];
		// a surface that may refuse a canvas, and, as a device's, refuses a post it did not lock for
		dt[0] = new DrawThread(GCanvas.me, new ShadowSurfaceView.FakeSurfaceHolder() {
			final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
			int locks;
			boolean locked;

			@Override
			public Canvas lockCanvas() {
				// Lock 1 succeeds, lock 2 throws, and lock 3 turns isViewOn off so the loop ends
				// after that frame; with the locked flag, a post without a lock would throw, so
				// two posts (frames 1 and 3) is what the test expects.
				if (++locks == 2) throw new IllegalStateException("surface busy");
				if (locks == 3) dt[0].isViewOn = false;
				locked = true;
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
				if (!locked) throw new IllegalStateException("not locked");
				locked = false;
				posts[0]++;
			}
		});
		// run is called on the test thread, not started, so it returns once lock 3 turns the flag
		// off.
		dt[0].isViewOn = true;
		dt[0].run();
		assertEquals(2, posts[0]);
	}
}
