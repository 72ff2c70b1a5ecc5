package cn.callevex.xc.td;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Records across a restart, the stars and unlocks they keep, the shop and the pay point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class RecordPayTest {

	@After
	public void unpaid() {
		EgamePay.paidForTest = false;
	}

	/** From the main menu into gameRank 0, as a player does: start, open season, play rank. */
	private static void playFirstRank() throws Exception {
		Play.toMenu();
		Play.tap(118, 295);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_SEASON && !GCanvas.isSkip, 300);
		Play.tap(240, 205);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		Play.tap(240, 200);
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_RANK && !GCanvas.isSkip, 300);
	}

	/** Wins the rank being played with this much home hp left; gives the stars it scored. */
	private static int win(int homeHp) throws Exception {
		Rank.curHomeHp = homeHp;
		Rank.rankEnd();
		return Rank.curScore;
	}

	@Test
	public void wonRankKeepsStarsUnlocksAndShopCountsAcrossARestart() throws Exception {
		playFirstRank();
		// rank 0 offers the first two tower kinds; the tower menu takes their first rows
		assertEquals(1, Engine.soldierActivateStatus[0]);
		assertEquals(1, Engine.soldierActivateStatus[3]);
		assertEquals(0, Engine.soldierActivateStatus[6]);
		assertArrayEquals(new short[] {0, 3, -1}, Rank.soldierType);

		// stars by home hp: full 3, half 2, any 1
		int max = Rank.homeHpMax;
		assertEquals(1, win(1));
		assertEquals(2, win(max / 2));
		assertEquals(3, win(max));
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

		// the player leaves and starts the game again
		Play.controller.pause().stop().destroy();
		Rank.highScore = null;
		Rank.rankLock = null;
		Rank.clearDeck = null;
		Engine.seasonLock = null;
		Rank.initShopNum();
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
	public void challengeStarsGoByTimeLeft() throws Exception {
		playFirstRank();
		Engine.gameMode = Engine.MODE_CHALLENGE;
		Rank.homeHpMax = 100;
		assertEquals(3, win(20));
		assertEquals(2, win(19));
		assertEquals(2, win(10));
		assertEquals(1, win(9));
	}

	@Test
	public void shopItemsAndPurchases() throws Exception {
		playFirstRank();
		int money = Rank.money;

		// an empty item is not used
		Rank.shopFocus = 3;
		Rank.shopNum[3] = 0;
		assertFalse(Rank.useShop());
		assertEquals(0, Rank.shopNum[3]);
		assertTrue(GCanvas.isRmdEvent());
		// an item in stock is used up: every deck falls and pays
		int pay = 0;
		for (int i = 0; i < Rank.deck.length; i++)
			pay += Rank.deck[i].getMoney;
		Rank.shopNum[3] = 1;
		assertTrue(Rank.useShop());
		assertEquals(0, Rank.shopNum[3]);
		for (int i = 0; i < Rank.deck.length; i++)
			assertTrue(Rank.deck[i].isDead());
		assertEquals(money + pay, Rank.money);
		money = Rank.money;

		// a full item is not bought
		Rank.shopFocus = 0;
		Rank.shopNum[0] = 90;
		assertFalse(Rank.payShop());
		assertEquals(90, Rank.shopNum[0]);
		// an unpaid purchase grants nothing, and the game goes on
		Rank.shopNum[0] = 89;
		assertTrue(Rank.payShop());
		assertFalse(Message.sendpp);
		assertFalse(Rank.isPause());
		assertEquals(89, Rank.shopNum[0]);
		assertEquals(money, Rank.money);
		// from the shop key with an empty item: the buy tip, then buy
		Rank.shopNum[1] = 0;
		Rank.buyIndex = 1;
		Rank.initBuyTip();
		Play.tap(255, 243);
		assertFalse(Message.sendpp);
		assertEquals(0, Rank.shopNum[1]);
		assertEquals(money, Rank.money);
		// a paid answer (the test's own call) grants the item and keeps the record
		EgamePay.paidForTest = true;
		Rank.shopFocus = 2;
		Rank.shopNum[2] = 0;
		assertTrue(Rank.payShop());
		assertFalse(Message.sendpp);
		assertEquals(5, Rank.shopNum[2]);

		// the pay point: buying is unpaid, closing goes back to rank select
		EgamePay.paidForTest = false;
		Rank.initPayPoint();
		Play.frames(20);
		Play.tap(380, 295);
		assertFalse(Rank.openAll);
		assertFalse(Rank.rankLock[2]);
		Play.tap(100, 295);
		assertTrue(GCanvas.isRmdEvent());
		Play.until(() -> GCanvas.gameStatus == GCanvas.ST_CHOOSERANK && !GCanvas.isSkip, 300);
		assertFalse(Rank.rankLock[2]);
	}
}
