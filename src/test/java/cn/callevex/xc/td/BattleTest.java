package cn.callevex.xc.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The battle played through taps, then the rules they rest on, set up on a
 * straight path with the game's own tables. Statics live through the class: methods run in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	/** Season 2, rank 2 (gameRank 3, no lesson), every rank opened; its new-tower show closed. */
	static void toRank3() throws Exception {
		Play.toMenu();
		Rank.openAll = true;
		Play.tap(118, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(447, 176);
		Play.until(() -> Engine.gameSeason == 1, 60);
		Play.tap(240, 205);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(447, 176);
		Play.frames(20);
		Play.tap(240, 200);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip, 600);
		assertEquals(3, Engine.gameRank);
		Play.until(() -> GCanvas.getSystemEvent() == 7, 100);
		Play.tap(240, 296);
		Play.until(() -> Rank.enemy != null && !Rank.isPause(), 600);
	}

	/** Waits out banners and reminders, which take the taps while they show. */
	static void idle() throws Exception {
		Play.until(() -> !GCanvas.isSystemEvent() && !Rank.isPause(), 300);
	}

	/** Taps a free tile, then kind 0's icon in the menu, and waits for the build. */
	static Tower build(int x, int y) throws Exception {
		idle();
		Play.tap(x, y);
		assertTrue(Rank.isSelectedFloor);
		int i = 0;
		while (Rank.putTowerIndex[i] != 0) i++;
		Play.tap(Rank.putTowerArea[0] + i % 3 * 40 + 20, Rank.putTowerArea[1] + i / 3 * 40 + 20);
		Tower t = Rank.tower[Rank.getTower(x, y)];
		assertEquals(Engine.soldier[0].name, t.name);
		Play.until(() -> t.s.curStatus != 14, 30);
		return t;
	}

	@Test
	public void a_aTowerIsBuiltThenUpgradedWhenAffordableAndSoldForItsRefund() throws Exception {
		toRank3();
		int money = Rank.money;
		Tower t = build(180, 180);
		assertEquals(money - t.priceCreate, Rank.money);
		Play.tap(180, 180);
		assertTrue(t.isSelect);
		money = Rank.money;
		Play.tap(220, 180);
		Tower up = Rank.tower[Rank.getTower(180, 180)];
		assertEquals(Engine.soldier[1].name, up.name);
		assertEquals(money - up.priceCreate, Rank.money);
		assertFalse(up.isSelect);
		// too dear: the icon shows it and the tap does nothing
		Rank.money = Engine.soldier[2].priceCreate - 1;
		Play.tap(180, 180);
		Play.tap(220, 180);
		assertEquals(Engine.soldier[1].name, Rank.tower[Rank.getTower(180, 180)].name);
		Rank.money = money = 300;
		Play.tap(180, 180);
		Play.tap(140, 180);
		assertEquals(-1, Rank.getTower(180, 180));
		assertEquals(money + up.priceSell, Rank.money);
	}

	/** Taps deck d and waits until the towers have shot it down. */
	static void shootDeck(int d) throws Exception {
		Deck k = Rank.deck[d];
		idle();
		Play.tap(k.hitX, k.hitY);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(d, Rank.focus);
		Play.until(() -> k.isDead(), 600);
	}

	@Test
	public void b_focusedEnemiesAndDecksAreShotDecksPayAndDropAndAllGoneIsMarked() throws Exception {
		Rank.money = 1000;
		Tower t = build(180, 180);
		build(100, 140);
		build(380, 260);
		Play.until(() -> {
			if (GCanvas.isSystemEvent() || Rank.isPause()) return false;
			for (EnemyTD e : Rank.enemy) if (e.canAttack() && Math.abs(e.s.x - 180) + Math.abs(e.s.y - 180) < 90) return true;
			return false;
		}, 900);
		int i = 0;
		while (!Rank.enemy[i].canAttack() || Math.abs(Rank.enemy[i].s.x - 180) + Math.abs(Rank.enemy[i].s.y - 180) >= 90) i++;
		Play.tap(Rank.enemy[i].s.x, Rank.enemy[i].s.y);
		assertEquals(Rank.FT_ENEMY, Rank.focusType);
		assertEquals(i, Rank.focus);
		assertEquals(0, t.aimType);
		assertEquals(i, t.aimIndex);
		// the rock pays, and drops a tower on its tile when the roll says so (here it must)
		Rank.deck[0].dropOdds = 100;
		int money = Rank.money;
		shootDeck(0);
		assertTrue(Rank.money >= money + Rank.deck[0].getMoney);
		assertEquals(1, Rank.curDeck);
		assertNotEquals(-1, Rank.getTower(Rank.deck[0].hitX, Rank.deck[0].hitY));
		shootDeck(1);
		shootDeck(2);
		assertEquals(Rank.deckMax, Rank.curDeck);
		Play.until(() -> GCanvas.getSystemEvent() == 17, 5);
	}

	@Test
	public void c_pauseSpeedAndTheMiddleMenu() throws Exception {
		Play.until(() -> {
			if (GCanvas.isSystemEvent() || Rank.isPause()) return false;
			for (EnemyTD e : Rank.enemy) if (e.canAttack()) return true;
			return false;
		}, 900);
		int i = 0;
		while (!Rank.enemy[i].canAttack()) i++;
		EnemyTD e = Rank.enemy[i];
		Play.tap(415, 295);
		assertTrue(Rank.isPause());
		int x = e.s.x, y = e.s.y;
		Play.frames(5);
		assertEquals(x + "," + y, e.s.x + "," + e.s.y);
		Play.tap(415, 295);
		assertFalse(Rank.isPause());
		Play.tap(375, 295);
		assertEquals(2, Rank.gameSpeed);
		Play.frames(4);
		Play.tap(375, 295);
		assertEquals(1, Rank.gameSpeed);
		Play.tap(455, 295);
		assertEquals(11, GCanvas.getSystemEvent());
		assertTrue(Rank.isPause());
		boolean sound = Sound.openSound, music = Sound.openMusic;
		Play.tap(197, 277);
		Play.tap(282, 277);
		assertEquals(!sound, Sound.openSound);
		assertEquals(!music, Sound.openMusic);
		Play.tap(197, 277);
		Play.tap(282, 277);
		Play.tap(240, 125);
		assertEquals(0, GCanvas.getSystemEvent());
		assertFalse(Rank.isPause());
		// restart: the rank comes again with its money and no towers
		Play.tap(455, 295);
		Play.tap(240, 175);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip && Rank.getEmptyTowerIndex() == 0, 600);
		assertEquals(500, Rank.money);
		Play.until(() -> GCanvas.getSystemEvent() == 7, 100);
		Play.tap(240, 296);
		Play.tap(455, 295);
		Play.tap(240, 225);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 600);
	}

	/** A field of its own: path 0 along y 100 from x 20 to 460, groups of enemy 0, a tower kind at (x, 140). */
	static Tower field(int towerType, int x, int... groups) throws Exception {
		if (Engine.soldier == null) {
			Play.launch();
			Play.until(() -> Engine.loadCompleted && Engine.soldier != null, 600);
		}
		Engine.gameMode = Engine.MODE_RISK;
		GameMap.mapW = 480;
		GameMap.mapH = 320;
		Rank.relievePause();
		Rank.gameSpeed = 1;
		Rank.clearFocus();
		Rank.curHomeHp = Rank.homeHpMax = 10;
		Rank.money = 0;
		Rank.path = new short[1][][];
		Rank.setPath(0, new short[] {0, 120, 440, 120});
		Rank.enemyID = new short[] {0};
		Rank.enemyNames = new String[] {"a"};
		Rank.image = new String[] {"20"};
		Rank.deck = new Deck[0];
		Rank.freeBullet();
		for (int n : groups) Rank.addEnemy(0, n, 0);
		Rank.createEnemy();
		Rank.tower = new Tower[96];
		Rank.createTower(0, towerType, (byte) -1, x, 140);
		return Rank.tower[0];
	}

	/** Puts enemy i at x on the path, shown, as far along as x says. */
	static EnemyTD place(int i, int x) {
		EnemyTD e = Rank.enemy[i];
		e.s.x = x;
		e.s.y = 100;
		e.s.visible = true;
		e.curPoint = 1;
		e.movePos = x - 460;
		return e;
	}

	/** One frame of the battle as Rank.run steps it. */
	static void step() {
		for (Tower t : Rank.tower) if (t != null) t.run();
		Rank.checkRefreshEnemy();
		for (EnemyTD e : Rank.enemy) e.run();
		Rank.runEnemySort();
		Rank.runBullet();
	}

	static void steps(int n) {
		for (int i = 0; i < n; i++) step();
	}

	@Test
	public void r1_aimsAtTheFocusInRangeElseTheForemostInRange() throws Exception {
		Tower t = field(0, 100, 3);
		place(0, 250);
		place(1, 140);
		place(2, 20);
		steps(Engine.getMotionLength(t.mode, (byte) 14) - 1);
		assertEquals(14, t.s.curStatus);
		assertTrue(Rank.bullet.isEmpty());
		step();
		// built, it fires at once: enemy 0 leads but stands out of range (150 px): the foremost in range is enemy 1
		assertEquals(0, t.aimType);
		assertEquals(1, t.aimIndex);
		assertEquals(1, t.s.dir);
		assertEquals(1, Rank.bullet.size());
		Rank.focusType = Rank.FT_ENEMY;
		Rank.focus = 2;
		steps(t.rate);
		assertEquals(2, t.aimIndex);
		assertEquals(3, t.s.dir);
		// a focus out of range gives way to the foremost in range
		Rank.focus = 0;
		steps(t.rate);
		assertEquals(1, t.aimIndex);
		place(1, 300);
		place(2, 400);
		steps(t.rate);
		assertEquals(-1, t.aimIndex);
		assertEquals(-1, t.s.curStatus);
	}

	@Test
	public void r2_hitsHurtKillsPayOnceAndBuffsSlowHoldAndPoison() throws Exception {
		Tower t = field(0, 100, 3);
		EnemyTD e = place(0, 100);
		Rank.focusType = Rank.FT_ENEMY;
		Rank.focus = 0;
		int hits = (Data.enemyData[0][0] + t.atk - 1) / t.atk;
		steps(10 + (hits - 1) * t.rate + 5);
		assertTrue(e.isDead());
		assertEquals(Data.enemyData[0][2], Rank.money);
		assertEquals(2, Rank.enemyNum);
		assertEquals(Rank.FT_NULL, Rank.focusType);
		e.hurt(100, -1, -1, 0);
		assertEquals(2, Rank.enemyNum);
		assertEquals(Data.enemyData[0][2], Rank.money);
		// a slowed enemy (buff 1: 50 %) walks half its speed; a frozen one (buff 3) stands
		EnemyTD a = place(1, 100), b = place(2, 100);
		Rank.tower[0] = null;
		a.hurt(0, -1, -1, 1);
		b.hurt(0, -1, -1, 3);
		steps(10);
		assertEquals(100 + 10 * Data.enemyData[0][1] / 2, a.s.x);
		assertEquals(100, b.s.x);
		steps(13);
		assertEquals(100, b.s.x);
		step();
		assertEquals(100 + Data.enemyData[0][1], b.s.x);
		// poison (buff 2) takes hp over time until it kills, and the kill pays
		Rank.money = 0;
		a.hurt(Data.enemyData[0][0] - 5, -1, -1, 2);
		steps(3 * 24);
		assertTrue(a.isDead());
		assertEquals(Data.enemyData[0][2], Rank.money);
	}

	@Test
	public void r3_theLastPointBitesTheHomeOrGoesRoundInAChallenge() throws Exception {
		field(0, 20, 2);
		EnemyTD e = place(0, 455);
		steps(3);
		assertTrue(e.isDead());
		assertEquals(10 - Data.enemyData[0][3], Rank.curHomeHp);
		assertEquals(1, Rank.enemyNum);
		assertEquals(0, Rank.money);
		Rank.curHomeHp = 1;
		place(1, 455);
		steps(3);
		assertEquals(0, Rank.curHomeHp);
		assertEquals(19, GCanvas.getSystemEvent());
		GCanvas.clearSystemEvent();
		field(0, 20, 1);
		Engine.gameMode = Engine.MODE_CHALLENGE;
		e = place(0, 455);
		steps(3);
		assertFalse(e.isDead());
		assertEquals(1, e.curRing);
		assertEquals(10, Rank.curHomeHp);
		assertTrue(e.s.x < 30);
		Engine.gameMode = Engine.MODE_RISK;
	}

	@Test
	public void r4_aGroupWaitsHiddenUntilTheWaveFallsToEnemyMin() throws Exception {
		field(0, 20, 2, 3, 2);
		EnemyTD last = Rank.enemy[6];
		assertEquals(5, Rank.enemyNum);
		steps(30);
		assertTrue(Rank.enemy[0].canAttack());
		assertFalse(last.refresh);
		assertFalse(last.s.visible);
		int x = last.s.x;
		Rank.enemy[0].hurt(4000, -1, -1, 0);
		steps(1);
		assertEquals(x, last.s.x);
		Rank.enemy[1].hurt(4000, -1, -1, 0);
		steps(1);
		assertTrue(last.refresh);
		assertEquals(5, Rank.enemyNum);
		assertNotEquals(x, last.s.x);
	}

	@Test
	public void r5_theLastDeckDyingOfPoisonIsMarkedAllGone() throws Exception {
		field(0, 20, 1);
		Deck k = new Deck();
		k.x = 200;
		k.y = 300;
		k.w = k.h = 40;
		k.init(0);
		Rank.deck = new Deck[] {k};
		GCanvas.clearSystemEvent();
		k.hurt(k.hp - 1, -1, -1, 2);
		while (k.visible) k.run();
		assertEquals(17, GCanvas.getSystemEvent());
	}
}
