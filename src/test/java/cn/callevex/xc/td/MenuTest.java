/*
 * Walks the main menu's settings drawer, help pages, and season and rank choice through taps and
 * drags. It checks game statics, which MediaPlayer is started, what the SoundPool played, and the
 * colours of freshly painted frames. players is static and Play.toMenu runs only while GCanvas.me
 * is null, so the first test starts the game and the rest go on with its session in name order.
 */
package cn.callevex.xc.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu's drawer and sound switches, help, season and rank select, through their
 * buttons and drags. One player's session: methods run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Static so it still holds the menu music's player, created during the first test's setup, for
	 * the later tests.
	 */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void menu() throws Exception {
		// the host's part: every sound file plays for a minute
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The listener is added again before each test; the list keeps growing across tests.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
		if (GCanvas.me == null) Play.toMenu();
	}

	/**
	 * The source of the first started player, or -1 when none plays.
	 */
	static int music() {
		for (ShadowMediaPlayer s : players)
			if (s.getState() == ShadowMediaPlayer.State.STARTED) return s.getSourceResId();
		return -1;
	}

	/**
	 * Waits until that screen is up and no longer skipping, then draws two more frames.
	 */
	static void screen(byte st) throws Exception {
		Play.until(() -> GCanvas.gameStatus == st && !GCanvas.isSkip, 600);
		Play.frames(2);
	}

	/**
	 * Waits until page index is current and UI.mwx is back at 0.
	 */
	static void page(int index) throws Exception {
		Play.until(() -> UI.windowIndex == index && UI.mwx == 0, 100);
	}

	/** The colour at (x, y) of the frame as drawn now. */
	static int pixel(int x, int y) throws Exception {
		// Paints a fresh frame into its own bitmap, apart from Play's canvas, so the colour comes
		// from this frame only.
		Bitmap b = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		GCanvas.me.paint(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Test
	public void a_drawerSwitchesMusicAndSound() throws Exception {
		assertEquals(R.raw.bgm_open, music());
		Play.tap(452, 27);
		assertEquals(GCanvas.ST_SETUP, GCanvas.gameStatus);
		Play.frames(15);
		ShadowSoundPool pool = shadowOf(GCanvas.sound.pool);
		// The button sound is marked loaded in the shadow pool before its plays are checked.
		pool.notifyResourceLoaded(R.raw.button, true);
		assertTrue(pool.wasResourcePlayed(R.raw.button));
		Play.tap(452, 82);
		assertFalse(Sound.openMusic);
		assertEquals(-1, music());
		Play.tap(452, 82);
		assertEquals(R.raw.bgm_open, music());
		pool.clearPlayed();
		Play.tap(452, 122);
		assertFalse(Sound.openSound);
		assertFalse(pool.wasResourcePlayed(R.raw.button));
		Play.tap(452, 122);
		assertTrue(Sound.openSound);
		assertTrue(pool.wasResourcePlayed(R.raw.button));
		// music stays off on the screens that change it
		Play.tap(452, 82);
		// With music off, asking for a new track starts nothing; turning music back on starts that
		// track.
		Sound.playmusic(R.raw.bgm_chooserank, true);
		assertEquals(-1, music());
		Play.tap(452, 82);
		assertEquals(R.raw.bgm_chooserank, music());
		// Puts the menu track back and closes the drawer, so the next test begins at the plain
		// menu.
		Sound.playmusic(R.raw.bgm_open, true);
		Play.tap(452, 27);
	}

	@Test
	public void b_helpPagesByDragAndArrowsThenBack() throws Exception {
		Play.tap(452, 27);
		Play.frames(15);
		Play.tap(452, 162);
		screen(GCanvas.ST_HELP);
		assertEquals(0, UI.windowIndex);
		Play.tap(33, 176);
		page(0);
		Play.tap(447, 176);
		page(1);
		// A leftward drag of 200 px moves one page on; on the last page, page 2, the arrow does
		// nothing, and a 30 px drag changes nothing.
		Play.drag(400, 160, 200, 160);
		page(2);
		Play.tap(447, 176);
		page(2);
		Play.drag(100, 160, 130, 160);
		page(2);
		Play.drag(100, 160, 300, 160);
		page(1);
		Play.tap(33, 176);
		page(0);
		Play.tap(40, 20);
		screen(GCanvas.ST_MENU);
	}

	@Test
	public void c_seasonsAndRanks() throws Exception {
		Play.tap(118, 295);
		screen(GCanvas.ST_SEASON);
		assertTrue(Engine.seasonLock[0]);
		assertFalse(Engine.seasonLock[1]);
		int open = pixel(185, 145);
		// An open season is drawn green: the green channel beats red by more than 50. A locked one
		// is grey, with the two within 10.
		assertTrue((open >> 8 & 0xff) > (open >> 16 & 0xff) + 50);
		Play.tap(447, 176);
		page(1);
		assertEquals(1, Engine.gameSeason);
		int locked = pixel(185, 145);
		assertTrue(Math.abs((locked >> 8 & 0xff) - (locked >> 16 & 0xff)) < 10);
		Play.tap(240, 205);
		Play.frames(5);
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		Play.drag(150, 150, 350, 150);
		page(0);
		// Season pages wrap: the left arrow on page 0 goes to page 3 and the right arrow on 3 goes
		// back to 0, unlike the help pages.
		Play.tap(33, 176);
		page(3);
		Play.tap(447, 176);
		page(0);
		Play.tap(40, 20);
		screen(GCanvas.ST_MENU);
		Play.tap(118, 295);
		screen(GCanvas.ST_SEASON);
		Play.tap(240, 205);
		screen(GCanvas.ST_CHOOSERANK);
		assertEquals(R.raw.bgm_chooserank, music());
		assertEquals(0, UI.windowIndex);
		assertTrue(Rank.rankLock[0]);
		assertFalse(Rank.rankLock[1]);
		int free = pixel(222, 178);
		Play.tap(447, 176);
		page(1);
		assertEquals(1, Engine.gameRank);
		int lock = pixel(222, 178);
		// The open rank's green channel is above 70 and the locked one's below 40 at the same
		// point.
		assertTrue((free >> 8 & 0xff) > 70);
		assertTrue((lock >> 8 & 0xff) < 40);
		Play.tap(240, 200);
		Play.frames(5);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
		Play.tap(33, 176);
		page(0);
		Play.tap(40, 20);
		screen(GCanvas.ST_SEASON);
		Play.tap(240, 205);
		screen(GCanvas.ST_CHOOSERANK);
		// The button at (240, 283) starts rank 0, the page the chooser went back to.
		Play.tap(240, 283);
		screen(GCanvas.ST_RANK);
		assertEquals(0, Engine.gameRank);
	}
}
