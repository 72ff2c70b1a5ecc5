package cn.callevex.xc.td;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Records across a restart with the stars and unlocks they keep, the shop's rules and
 * unpaid purchases. The game keeps its state in statics: the methods run in name order
 * as one player's session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordPayTest {

	@After
	public void unpaid() {
		EgamePay.paidForTest = false;
	}

	private static void loaded() throws Exception {
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip, 400);
	}

	private static void frames(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
			Play.frame();
		assertTrue("system event " + GCanvas.getSystemEvent(), done.getAsBoolean());
	}

	/** Wins the rank being played with this much home hp left; gives the stars it scored. */
	private static int win(int homeHp) throws Exception {
		Rank.curHomeHp = homeHp;
		Rank.rankEnd();
		return Rank.curScore;
	}

	@Test
	public void a_wonRankKeepsStarsAndUnlocksAcrossARestart() throws Exception {
		Play.toMenu();
		Play.tap(118, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(240, 205);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(240, 200);
		loaded();
		// rank 0 offers the first two tower kinds; the build menu takes their first rows
		assertEquals(1, Engine.soldierActivateStatus[0]);
		assertEquals(1, Engine.soldierActivateStatus[3]);
		assertEquals(0, Engine.soldierActivateStatus[6]);
		assertArrayEquals(new short[] {0, 3, -1}, Rank.soldierType);
		// the lesson as it asks (build kind 0 on a tile, upgrade it), then the waves
		frames(() -> GCanvas.getSystemEvent() == 21);
		Play.tap(100, 100);
		Play.tap(60, 100);
		Play.tap(100, 100);
		Play.tap(140, 100);
		frames(() -> Rank.running);

		// stars by home hp: any 1, half 2, full 3; the best stays
		int max = Rank.homeHpMax;
		assertEquals(1, win(1));
		assertEquals(3, win(max));
		assertEquals(2, win(max / 2));
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
		assertFalse(Rank.rankLock[2]);
		// nine stars over the unlocked ranks open the first boss rank, no more; locked ranks do not count
		Rank.highScore[1] = 3;
		Rank.highScore[2] = 3;
		win(max);
		assertFalse(Rank.rankLock[8]);
		Rank.rankLock[2] = true;
		Rank.shopNum[2] = 4;
		win(max);
		assertTrue(Rank.rankLock[8]);
		assertFalse(Rank.rankLock[9]);

		// back by rank and season select to the menu, and leave the game
		Play.tap(177, 225);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(40, 20);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(40, 20);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_MENU && !GCanvas.isSkip, 300);
		Play.tap(20, 20);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Play.controller.pause().stop().destroy();
		// a new process starts with the statics as the class loader leaves them
		GCanvas.gameStatus = GCanvas.ST_SP;
		GCanvas.index = 0;
		Rank.highScore = null;
		Rank.rankLock = null;
		Rank.clearDeck = null;
		Engine.seasonLock = null;
		Play.toMenu();
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
		assertTrue(Rank.rankLock[8]);
		assertFalse(Rank.rankLock[9]);
		assertEquals(4, Rank.shopNum[2]);
		assertTrue(Engine.seasonLock[0]);
		assertFalse(Engine.seasonLock[1]);
		// past the unlock table only tower 0 is on offer
		Engine.gameRank = Data.unlockTower.length;
		Engine.initSoldierActivateStatus();
		assertEquals(1, Engine.soldierActivateStatus[0]);
		assertEquals(0, Engine.soldierActivateStatus[3]);
	}

	@Test
	public void b_shopItemsAndUnpaidPurchasesInTheUnlockedBossRank() throws Exception {
		Play.tap(311, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSEBOSS && !GCanvas.isSkip, 300);
		Play.tap(240, 140);
		loaded();
		assertEquals(8, Engine.gameRank);
		int money = Rank.money;

		// an empty item is not used
		Rank.shopFocus = 3;
		Rank.shopNum[3] = 0;
		assertFalse(Rank.useShop());
		assertEquals(0, Rank.shopNum[3]);
		assertTrue(GCanvas.isRmdEvent());
		// an item in stock is used up: every deck still standing falls and pays
		Rank.deck[0].hurt(Rank.deck[0].hp, -1, -1, 0);
		money = Rank.money;
		int pay = 0;
		for (int i = 1; i < Rank.deck.length; i++)
			pay += Rank.deck[i].getMoney;
		Rank.shopNum[3] = 1;
		assertTrue(Rank.useShop());
		assertEquals(0, Rank.shopNum[3]);
		for (int i = 0; i < Rank.deck.length; i++)
			assertTrue(Rank.deck[i].isDead());
		assertEquals(money + pay, Rank.money);
		assertEquals(Rank.deckMax, Rank.curDeck);
		money = Rank.money;

		// a full item is not bought
		Rank.shopFocus = 0;
		Rank.shopNum[0] = 90;
		assertFalse(Rank.payShop());
		assertEquals(90, Rank.shopNum[0]);
		// an unpaid purchase grants nothing, and the clock goes on
		Rank.shopNum[0] = 89;
		assertTrue(Rank.payShop());
		assertFalse(Message.sendpp);
		assertEquals(89, Rank.shopNum[0]);
		assertEquals(money, Rank.money);
		// the notices go at a tap; an empty shop key: the buy tip, whose buy is unpaid too
		Play.tap(240, 160);
		frames(() -> !GCanvas.isRmdEvent());
		Rank.shopNum[1] = 0;
		Rank.buyIndex = 1;
		Rank.initBuyTip();
		Play.tap(255, 243);
		assertFalse(GCanvas.getSystemEvent() == 50);
		assertFalse(Message.sendpp);
		assertEquals(0, Rank.shopNum[1]);
		assertEquals(money, Rank.money);
		int clock = Rank.curHomeHp;
		frames(() -> Rank.curHomeHp < clock);

		// a paid answer (the test's own call) grants the item and keeps it in the record
		EgamePay.paidForTest = true;
		Rank.shopFocus = 2;
		Rank.shopNum[2] = 0;
		assertTrue(Rank.payShop());
		assertFalse(Message.sendpp);
		assertEquals(5, Rank.shopNum[2]);
		Rank.shopNum[2] = 0;
		Record.readDB();
		assertEquals(5, Rank.shopNum[2]);
	}

	@Test
	public void c_challengeStarsGoByTimeLeft() throws Exception {
		// a fifth of the clock 3, a tenth 2, less 1
		int max = Rank.homeHpMax;
		assertEquals(Data.rankTime[8], max);
		assertEquals(3, win(max / 5));
		assertEquals(2, win(max / 5 - 1));
		assertEquals(2, win(max / 10));
		assertEquals(1, win(max / 10 - 1));
	}
}
