package cn.callevex.xc.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rank scripts played through the game: a risk rank, the lessons, a
 * challenge and the pay point. The game keeps its state in statics: the methods run in name order
 * as one player's session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

	/** Steps frames without sleeping until the condition holds. */
	private static void run(BooleanSupplier done, int max) throws Exception {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			Play.frame();
		}
		assertTrue("not reached, system event " + GCanvas.getSystemEvent(), done.getAsBoolean());
	}

	private static void event(int id) throws Exception {
		run(() -> GCanvas.getSystemEvent() == id, 400);
	}

	private static void loaded() throws Exception {
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip, 400);
	}

	/** From a rank by the game menu back to rank select, then to season select. */
	private static void leaveToSeasons() throws Exception {
		Play.tap(455, 295);
		event(11);
		Play.tap(240, 225);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(40, 20);
	}

	/** From season select: the season (right arrow), open it, its rank (right arrow), play. */
	private static void pick(int season, int index) throws Exception {
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		for (int i = 0; i < season; i++) {
			Play.tap(447, 176);
			Play.frames(10);
		}
		Engine.seasonLock[season] = true;
		Rank.rankLock[Engine.getGameRank(season, index)] = true;
		Play.tap(240, 205);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		for (int i = 0; i < index; i++) {
			Play.tap(447, 176);
			Play.frames(10);
		}
		Play.tap(240, 283);
		loaded();
		assertEquals(Engine.getGameRank(season, index), Engine.gameRank);
	}

	private static Tower towerAt(int x, int y) {
		int i = Rank.getTower(x, y);
		return i == -1 ? null : Rank.tower[i];
	}

	/** A free tile, then the first icon of the build menu (kind 0). */
	private static void build(int x, int y) throws Exception {
		Play.tap(x, y);
		int[] area = Rank.getPutTowerArea();
		Play.tap(area[0] + 20, area[1] + 20);
	}

	@Test
	public void a_firstRankFromItsBannersThroughTheLessonAndWavesToTheWinPanel() throws Exception {
		Play.toMenu();
		Play.tap(118, 295);
		pick(0, 0);
		// init events ran before play: path, walkers, start marker, the shop button over the home
		assertEquals(6, Rank.path[0].length);
		assertNotNull(Rank.moveData);
		assertNotNull(Rank.start);
		assertEquals(400, Data.buttonData[31][0]);
		assertEquals(160, Data.buttonData[31][1]);
		// banners, then the lesson holds the script with the user's control off
		event(21);
		assertEquals(0, Rank.teachId);
		assertFalse(Script.isUserCtrl);
		assertNotNull(Rank.event);
		Play.tap(100, 100);
		Play.tap(60, 100);
		assertEquals(Engine.soldier[0].name, towerAt(100, 100).name);
		Play.tap(100, 100);
		Play.tap(140, 100);
		assertEquals(Engine.soldier[1].name, towerAt(100, 100).name);
		// the lesson's finish resumes the event: control back, the start marker runs
		run(() -> Script.isUserCtrl, 60);
		assertFalse(GCanvas.getSystemEvent() == 21);
		run(() -> Rank.running, 200);
		// a bite below half while the home's hit loop stands at its fourth frame: the home is drawn
		Field homeIndex = Rank.class.getDeclaredField("homeIndex");
		homeIndex.setAccessible(true);
		Rank.curHomeHp = Rank.homeHpMax - 1;
		for (int i = 0; i < 200 && homeIndex.getInt(Engine.rank) != 3; i++) Play.frame();
		assertEquals(3, homeIndex.getInt(Engine.rank));
		Rank.curHomeHp = Rank.homeHpMax / 2 - 1;
		Play.frames(2);
		Rank.curHomeHp = Rank.homeHpMax;
		// with the user's control off a tap opens no build menu
		Script.isUserCtrl = false;
		Play.tap(220, 140);
		assertFalse(Rank.isSelectedFloor);
		Script.isUserCtrl = true;
		build(220, 140);
		build(380, 180);
		assertNotNull(towerAt(220, 140));
		assertNotNull(towerAt(380, 180));
		Play.tap(375, 295);
		assertEquals(2, Rank.gameSpeed);
		// waves: the enemy reminder before the second, the last-wave banner before the third
		run(() -> GCanvas.getSystemEvent() == 16, 3000);
		assertEquals(1, Rank.curWave);
		run(() -> GCanvas.getSystemEvent() == 15, 3000);
		run(() -> GCanvas.getSystemEvent() == 18, 4000);
		assertEquals(3, Rank.curWave);
		assertTrue(Rank.curHomeHp > 0);
		assertTrue(Rank.rankLock[1]);
	}

	@Test
	public void b_lessonsOfTheShopAndTheGiftAndTheShows() throws Exception {
		// the win panel's next button plays the rank it unlocked
		Play.tap(297, 225);
		loaded();
		assertEquals(1, Engine.gameRank);
		// a new tower kind is shown; its button goes on
		int shopTowers = Rank.shopNum[0];
		event(7);
		assertEquals(6, Rank.showIndex);
		Play.tap(240, 296);
		// the shop lesson: open, pick the first card, use it, put the shop tower on (260,260)
		event(21);
		assertEquals(3, Rank.teachId);
		Play.tap(420, 140);
		run(() -> Rank.teachIndex == 2, 200);
		Play.tap(100, 130);
		Play.tap(246, 297);
		Play.tap(260, 260);
		assertEquals(Engine.soldier[Rank.USETOWER_TYPE].name, towerAt(260, 260).name);
		assertEquals(shopTowers, Rank.shopNum[0]);
		// the script goes on to the waves
		run(() -> Rank.running, 300);

		// by the menus to the next season's first rank
		leaveToSeasons();
		pick(1, 0);
		event(7);
		assertEquals(9, Rank.showIndex);
		Play.tap(240, 296);
		event(21);
		assertEquals(6, Rank.teachId);
		Play.tap(320, 200);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(280, Rank.deck[Rank.focus].x);
		run(() -> Rank.running, 300);
	}

	@Test
	public void c_challengeRankWonInTimeAndLostOnTheClock() throws Exception {
		leaveToSeasons();
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(40, 20);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_MENU && !GCanvas.isSkip, 300);
		Rank.rankLock[8] = true;
		Play.tap(311, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSEBOSS && !GCanvas.isSkip, 300);
		Play.tap(240, 140);
		loaded();
		assertEquals(8, Engine.gameRank);
		assertEquals(Data.rankTime[8], Rank.homeHpMax);
		assertNotNull(towerAt(140, 140));
		// the boss reminder, then the boss and its escorts go round
		event(12);
		run(() -> Rank.running, 300);
		// the boss (first in the list) has its kind's hp: 树王, row 8 of the enemy table
		Field hpMax = EnemyTD.class.getDeclaredField("hpMax");
		hpMax.setAccessible(true);
		assertEquals(Data.enemyData[8][0], hpMax.getInt(Rank.enemy[0]));
		int clock = Rank.curHomeHp;
		Play.frames(60);
		assertTrue(Rank.curHomeHp < clock);
		build(180, 100);
		build(260, 100);
		build(300, 140);
		Play.tap(375, 295);
		run(() -> GCanvas.getSystemEvent() == 18, 6000);
		assertTrue(Rank.curHomeHp > 0);
		assertEquals(1, Rank.curWave);

		// again, with the clock run down: the fail panel
		Play.tap(177, 225);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSEBOSS && !GCanvas.isSkip, 300);
		Play.tap(240, 140);
		loaded();
		run(() -> Rank.running, 600);
		Rank.curHomeHp = 2;
		run(() -> GCanvas.getSystemEvent() == 19, 200);
		assertTrue(Rank.enemy.length > 0);
	}

	@Test
	public void d_payPointStopsTheScriptUnlessAllRanksAreOpen() throws Exception {
		// from the fail panel back to the boss select, the menu, start, the third season
		Play.tap(177, 225);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSEBOSS && !GCanvas.isSkip, 300);
		Play.tap(40, 20);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_MENU && !GCanvas.isSkip, 300);
		Play.tap(118, 295);
		pick(2, 0);
		event(26);
		Play.frames(100);
		assertEquals(26, GCanvas.getSystemEvent());
		assertNull(Rank.enemy);
		// buying stays unpaid; closing goes back to rank select
		Play.tap(383, 297);
		Play.frames(5);
		assertEquals(26, GCanvas.getSystemEvent());
		assertFalse(Rank.openAll);
		Play.tap(104, 297);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		// the notice that the purchase failed goes at a tap
		assertTrue(GCanvas.isRmdEvent());
		Play.tap(240, 160);
		run(() -> !GCanvas.isRmdEvent(), 200);

		Rank.openAll = true;
		Play.tap(240, 283);
		loaded();
		event(7);
		assertEquals(15, Rank.showIndex);
	}
}
