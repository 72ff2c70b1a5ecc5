/*
 * Holds the game's touch input and screen-layout helpers as static state and methods. A list of
 * Buttons is built from rows of Data.buttonData, drawn, and hit-tested. Touches are routed by
 * GCanvas state to reminder, system, shop, tower or list buttons. A horizontally swiped carousel
 * of windows writes its settled page into Engine's season or rank. ctrlGame_Pressed,
 * ctrlGame_Dragged and ctrlGame_Released share the start point px/py, the finger offset mx/my and
 * pressButtonId, so a press must come before the drag and release of the same gesture. Text
 * helpers wrap, scroll and colour-code strings and load tagged sections of gameInfo.txt.
 */
package cn.callevex.xc.td;

import android.util.Log;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class UI {
	static final int COL_CHAR_NORMAL = 0;
	static final int COL_CHAR_SELECT = -4468094;
	static final byte WT_SEASON = 0, WT_RANK = 1, WT_BOSS = 2, WT_HELP = 3;
	/**
	 * Indices into dragWindow, in the same order as the array built by initDragWindow.
	 */
	static final byte DW_X=0,DW_Y=1,DW_W=2,DW_H=3,DW_MW=4,DW_MH=5,DW_RECOVER=6,DW_LEN=7,DW_TYPE=8,DW_SENSITIVE=9;
	static final short CORNERSIZE = 40;
	static final int W = 176;
	static final int H = 220;
	static final byte STR_NULL = 0, STR_HELP = 1, STR_ABOUT = 2, STR_GAME = 3, STR_DIS = 4, STR_LOAD = 5;
	/**
	 * Minimum horizontal finger travel, in pixels, for releaseWindow to change page; shorter drags
	 * snap back to the current page.
	 */
	static final byte RECOVER_SPACE = 80;
	/**
	 * Baseline sensitivity: offsets are scaled by SENSITIVE_MAX / sensitivity or its inverse, so a
	 * sensitivity of 10 leaves them unchanged.
	 */
	static final byte SENSITIVE_MAX = 10;
	/**
	 * Horizontal movement beyond this many pixels from the press point marks the gesture as a drag
	 * in ctrlGame_Dragged.
	 */
	static final byte THRESHOLD = 5;
	/**
	 * Frames drawUpString waits before scrolling; remindButtonReleased uses a fifth of it (4) as a
	 * minimum info time.
	 */
	static final byte STR_WAIT_TIME = 20;

	static final int disH = 44;
	static final int ahiRow = 4;
	static final byte colOff = 20;
	static final byte equipLeft = 2;
	static final int equipRow = 4;
	static final byte equipRowOff = 1;
	static final byte equipTop = 2;
	static final int equipW = 160;
	static final byte itemLeft = 6;
	static final int itemRow = 5;
	static final byte itemRowOff = 2;
	static final byte itemTop = 3;
	static final int itemW = 168;
	static final int taskRow = 4;
	
	// ===========================通用 ComUI
	// ===========================
	static int[] curItem;
	public final static int protectDistance = 20;
	static Button[] buttons;	
	/**
	 * Clamps a list cursor held as {selected, first visible, count, visible rows}. Selected stays
	 * below count, and the first visible row is pulled back so the window fits. Example: count 7,
	 * window 5, top 4 gives top 2; count 0 gives selected 0 and top 0.
	 */
	public static void resetIndex(int[] curItem) {
		if (curItem[0] >= curItem[2])
			curItem[0] = Math.max(0, curItem[2] - 1);
		if (curItem[1] + curItem[3] > curItem[2])
			curItem[1] = Math.max(0, curItem[2] - curItem[3]);
	}
	/**
	 * Active buttons, in draw and hit-test order; initButton replaces the contents, setButton
	 * appends.
	 */
	private static ArrayList<Button> bnList = new ArrayList<Button>();
	public static void clearButton() {
		bnList.clear();
	}
	public static int getButtonSize() {
		return bnList.size();
	}
	/**
	 * Linear search returning the first button with this id, or null if none matches.
	 */
	public static Button getButtonById(int id) {
		Button button = null;
		for (int i = 0; i < bnList.size(); i++) {
			button = bnList.get(i);
			if (button.id == id) {
				return button;
			}
		}
		return null;
	}
	/**
	 * Logs and returns null for an index outside the list instead of throwing.
	 */
	public static Button getButton(int i) {
		Button button = null;
		if (i >= 0 && i < bnList.size()) {
			button = bnList.get(i);
		} else {
			Log.v("getButton Error", "index = " + i);
		}
		return button;
	}
	/**
	 * Appends one button built from row id of Data.buttonData without clearing the list, so it
	 * adds to whatever initButton set up.
	 */
	public static void setButton(short id) {
		Button bn = new Button();
		// Each buttonData row holds x, y, width, height and delayMax, in that order.
		short x = Data.buttonData[id][0];
		short y = Data.buttonData[id][1];
		short w = Data.buttonData[id][2];
		short h = Data.buttonData[id][3];
		short delayMax = Data.buttonData[id][4];
		bn.init(id, x, y, w, h, delayMax);
		bnList.add(bn);
	}
	/**
	 * Clears and rebuilds the list, one button per id, with each id used as a row index into
	 * Data.buttonData. The order of ids becomes the list order, which decides which button wins in
	 * buttonPressed when areas overlap.
	 */
	public static void initButton(short[] buttonList) {
		bnList.clear();
		for (int i = 0; i < buttonList.length; i++) {
			Button bn = new Button();
			short id = buttonList[i];
			short x = Data.buttonData[id][0];
			short y = Data.buttonData[id][1];
			short w = Data.buttonData[id][2];
			short h = Data.buttonData[id][3];
			short delayMax = Data.buttonData[id][4];
			bn.init(id, x, y, w, h, delayMax);
			bnList.add(bn);
		}
	}
	public static void drawButton(int drawLevel){
		if(bnList.size()==0){
			
		}else{
			for (int i = 0; i < bnList.size(); i++) {
				Button obj = getButton(i);
				obj.drawButton(drawLevel);
			}
		}
	}
	/**
	 * Carousel configuration indexed by the DW_ constants; null when no carousel is active, which
	 * every window method checks or relies on.
	 */
	static int[] dragWindow;
	/**
	 * Page the carousel is heading to; it differs from windowIndex only while a swipe animation
	 * runs.
	 */
	static int nextIndex;
	/**
	 * Page committed as current; drawing positions every page relative to it.
	 */
	static int windowIndex;
	/** 拖动窗口当前窗口的x偏移量 */
	static int mwx, mwy;
	/** 手指偏移量 */
	static int mx, my;
	/** 手按窗口的x,y值 */
	static int dx, dy;
	/** 手按窗口第一次按时的x,y值 */
	static int px, py;
	static final int strWidth = 20;
	static final int rowH = 20;
	static final byte moveSpeed = 1;

	/**
	 * Starts a carousel at page index with all offsets cleared; this overload uses SENSITIVE_MAX
	 * as sensitivity, giving unscaled movement.
	 */
	static void initDragWindow(int type,int index, int len, int x, int y, int w, int h, int mw, int mh, int recover) {
		nextIndex = index;
		windowIndex = index;
		dragWindow = new int[] { x, y, w, h, mw, mh, recover, len, type, SENSITIVE_MAX };
		mwx = mwy = mx = my = 0;
	}

	static void initDragWindow(int type,int index, int len, int x, int y, int w, int h, int mw, int mh, int recover,
			int sensitive) {
		nextIndex = index;
		windowIndex = index;
		dragWindow = new int[] { x, y, w, h, mw, mh, recover, len, type, sensitive };
		mwx = mwy = mx = my = 0;
	}

	
	static void removeDragWindow() {
		dragWindow = null;
	}

	/**
	 * Advances the snap animation one frame, except while the finger is moving with an offset
	 * already carried in mwx. offIndex is the page distance to travel. A distance of len-1 is a
	 * wrap-around, so it becomes a single step the other way: len 4, windowIndex 3, nextIndex 0
	 * gives -3, then -3 / -3 = 1. mwx is stepped through Tools.nearToNum toward -nextX, using a
	 * step of recover scaled by 10/sensitivity. On arrival mwx resets and setIndex commits the
	 * page.
	 */
	static void runWindow() {
		if (dragWindow == null || dragWindow[DW_RECOVER] == 0)
			return;
		// 2: 拖动中
		if (GCanvas.touchEventAction == MotionEvent.ACTION_MOVE && mwx != 0) {

		} else {

			int offIndex = nextIndex - windowIndex;
			if (Math.abs(offIndex) == dragWindow[DW_LEN] - 1) {
				offIndex /= -Math.abs(offIndex);
			}

			int nextX = offIndex * dragWindow[DW_MW] * SENSITIVE_MAX / dragWindow[DW_SENSITIVE];
			if (mwx != -nextX) {
				mwx = Tools.nearToNum(mwx, -nextX, dragWindow[DW_RECOVER] * SENSITIVE_MAX / dragWindow[DW_SENSITIVE]);
			} else {
				mwx = 0;
				setIndex();
			}
		}
	}

	/**
	 * Each page is drawn at the finger offset, scaled by sensitivity/10, plus its distance from
	 * windowIndex times the page width. With page width 480 and no touch, page windowIndex sits at
	 * 0 and its neighbours at ±480, which fail the < 480 test and are skipped. The animation step
	 * runs after drawing.
	 */
	static void drawWindowGroup() {
		for (int i = 0; i < dragWindow[DW_LEN]; i++) {
			int touchX = 0;
			if (mwx != 0) {
				touchX = mwx + mx;
			} else {
				touchX = mx;
			}
			// Undoes the 10/sensitivity scaling applied to targets in runWindow, so that reaching
			// -nextX shows the target page exactly centred and the commit in setIndex causes no
			// jump.
			touchX = touchX * dragWindow[DW_SENSITIVE] / SENSITIVE_MAX;

			int offX = touchX + (i - windowIndex) * dragWindow[DW_MW];
			if (Math.abs(offX) < 480) {
				drawWindow(i, offX);
			}
		}
		runWindow();
	}

	/**
	 * Types other than the four WT_ values draw nothing.
	 */
	static void drawWindow(int index, int offX) {
		switch (dragWindow[DW_TYPE]) {
		case WT_SEASON:
			GCanvas.drawSeasonWindow(index, offX);
			break;
		case WT_RANK:
			GCanvas.drawRankWindow1(index, offX);
			break;
		case WT_BOSS:
			GCanvas.drawBossWindow(index, offX);
			break;
		case WT_HELP:
			GCanvas.drawHelpWindow(index, offX);
			break;
		}
	}

	static void pressWindow() {
		if (dragWindow == null)
			return;
	}

	/**
	 * A drag shorter than RECOVER_SPACE just clears the finger offset. Otherwise that offset is
	 * folded into mwx, so the animation starts where the finger left off. Moving right (mx > 0)
	 * steps back one page. Season and rank pages wrap (len 4, page 0, swipe right: (0 - 1 + 4) % 4
	 * = 3); other types are clamped to 0..len-1 by Tools.atArea.
	 */
	static void releaseWindow() {
		if (dragWindow == null) {
			return;
		}
		if (Math.abs(mx) < RECOVER_SPACE) {
			mx = my = 0;
			return;
		}
		mwx += mx;
		mwy += my;
		
		switch(dragWindow[DW_TYPE]){
		case WT_SEASON:
		case WT_RANK:
			nextIndex = (nextIndex-(mx / Math.abs(mx))+dragWindow[DW_LEN])%dragWindow[DW_LEN];
			break;
		default:
			nextIndex = Tools.atArea(nextIndex - (mx / Math.abs(mx)), 0, dragWindow[DW_LEN] - 1);
			break;
		}

		mx = my = 0;
	}

	/**
	 * Runs only when the runWindow animation reaches its target.
	 */
	static void setIndex() {
		windowIndex = nextIndex;
		
		// The season screen commits the window index as the season; the boss and rank screens turn
		// it into a rank through the current season.
		switch (GCanvas.gameStatus) {
		case GCanvas.ST_SEASON:
			Engine.gameSeason = windowIndex;
			break;
		case GCanvas.ST_CHOOSEBOSS:
		case GCanvas.ST_CHOOSERANK:
			Engine.gameRank = Engine.getGameRank(Engine.gameSeason, windowIndex);
			break;
		}
	}

	// ==============================================================================================
	
	static int midMenuIndex;

	static char[][] UIinfo = new char[2][];
	
		
	/**
	 * Id of the button under the current press, or -1; a release fires a button only when it lands
	 * on a button with this same id.
	 */
	static int pressButtonId = -1;
	


	static int itemH = 114;
	static int equipH = 87;
	static int disX = 4;
	static int disY = 7 + 120 + 32;

	// 窗口按键事件
	static boolean isDraggedEvent = false;
	static boolean moveIcon = false;
	static boolean buttonIsPressed = false;
	static boolean buttonIsReleased = false;

	/**
	 * Records the first button in list order that reports a hit, and triggers its pressed event.
	 * getButtonId returns -1 when the point misses.
	 */
	static void buttonPressed(int x, int y) {
		if (bnList != null){
			for (int i = 0; i < bnList.size(); i++) {
				pressButtonId = getButton(i).getButtonId(x, y);
				if (pressButtonId != -1) {
					Log.v("buttonPressed", "pressButtonId = " + pressButtonId);
					getButton(i).pressedEvent();
					return;
				}
			}
			pressButtonId = -1;
		}
	}

	/**
	 * The pressed button's status and scale are restored before the hit test, so its visual reset
	 * happens whether or not the release lands on it. On a matching release the event fires and
	 * pressButtonId is left as it is. On a miss, pressButtonId and buttonIsReleased are cleared.
	 */
	static void buttonReleased(int x, int y) throws IllegalArgumentException, SecurityException, IllegalAccessException,NoSuchFieldException {
		if(bnList.size()==0)return;
		
		if(pressButtonId!=-1){
			int tempid=searchButtonIndex();
			if(tempid!=-1){
				getButton(tempid).status=Button.BST_N0RMAL;
				getButton(tempid).scaleX=1;
				getButton(tempid).scaleY=1;
			}
		}
		
		for (int i = 0; i < bnList.size(); i++) {
			int id = getButton(i).getButtonId(x, y);
			if(id!=-1&&id==pressButtonId){
				Log.v("buttonReleased", "releasedEvent pressButtonId = " + pressButtonId);
				getButton(i).releasedEvent();
				return;
			}
		}
		pressButtonId = -1;
		buttonIsReleased = false;
	}

	/**
	 * Once the finger leaves the rectangle of the pressed button, that button gets its dragged
	 * event; the test uses the button's own x, y, w and h.
	 */
	static void buttonDragged(int x, int y) {
		if (bnList.size() == 0)
			return;
		
		if(pressButtonId != -1){
			byte i=UI.searchButtonIndex();
			Button bn  = getButton(i);
			if (i!=-1&&(!Tools.inArea(new int[] { bn.x, bn.y, bn.w, bn.h }, new int[] { x, y }))){
				bn.draggedEvent();
			}
		}
	}

	/**
	 * Finger offsets are measured from the press point stored by ctrlGame_Pressed. The drag flag
	 * latches once horizontal travel exceeds THRESHOLD and stays set until the next press. The
	 * checks after that only return, without further work.
	 */
	public static void ctrlGame_Dragged(int x, int y) {
		dx = x;
		dy = y;

		mx = dx - px;
		my = dy - py;
		
		if (!isDraggedEvent) {
			if (Math.abs(mx) > THRESHOLD) {
				isDraggedEvent = true;
			}
		}

		if (Message.sendpp || GCanvas.isRmdEvent()) {
		} else if (GCanvas.isSystemEvent()) {
			if (!GCanvas.useOtherButton) {
				return;
			}
		}
		if (!Script.isUserCtrl || GCanvas.gameStatus == GCanvas.ST_LOADING)
			return;
	}

	/**
	 * Index into Engine.sysBn of the pressed system button, or -1; systemButtonReleased acts only
	 * on this index, so a release must land on the same system button that was pressed.
	 */
	static byte systemBnIndex = -1;
	static void drawSystemButton(int index) {
		if (Engine.sysBn == null)
			return;
	}

	/**
	 * Selects the first visible system button containing the point and marks it pressed.
	 */
	static void systemButtonPressed(int x, int y) {
		if (Engine.sysBn != null) {
			systemBnIndex = -1;
			for (int i = 0; i < Engine.sysBn.length; i++) {
				if (Engine.sysBn[i].visible && Tools.inArea(new int[] { Engine.sysBn[i].x, Engine.sysBn[i].y, Engine.sysBn[i].w, Engine.sysBn[i].h }, new int[] { x, y })) {
					systemBnIndex = (byte) i;
					Engine.sysBn[i].status = Button.BST_PRESSED;
					return;
				}
			}
			systemBnIndex = -1;
		}
	}
	/**
	 * Every reminder button is reset to normal. Under RMD_INFO, a release over any visible
	 * reminder button raises GCanvas.infoTime to at least STR_WAIT_TIME / 5, which is 4.
	 */
	static void remindButtonReleased(int x, int y) throws IllegalArgumentException, SecurityException,IllegalAccessException, NoSuchFieldException,FileNotFoundException {
		if (GCanvas.remindButton != null) {
			byte rmdEvent = GCanvas.remindEvent;
			for (int i = 0; i < GCanvas.remindButton.length; i++) {
				GCanvas.remindButton[i].status = Button.BST_N0RMAL;
				if (GCanvas.remindButton[i].visible && Tools.inArea(new int[] { GCanvas.remindButton[i].x, GCanvas.remindButton[i].y, GCanvas.remindButton[i].w, GCanvas.remindButton[i].h }, new int[] { x, y })) {
					switch (rmdEvent) {
					case GCanvas.RMD_INFO:
						if(GCanvas.infoTime<STR_WAIT_TIME/5)
							GCanvas.infoTime = STR_WAIT_TIME/5;
						break;
					}
				}
			}
		}
	}
	/**
	 * The system event is read once before the loop. Every system button is reset to normal, and
	 * only the pressed button, if the release is still inside it, acts. The action is chosen first
	 * by button index and then by event, so one index means different things per event. Under
	 * SYS_MIDMENU, for example: 0 restarts, 1 leaves to rank or boss selection, 2 resumes, 3
	 * toggles sound, 4 toggles music.
	 */
	static void systemButtonReleased(int x, int y) throws IllegalArgumentException, SecurityException, IllegalAccessException,NoSuchFieldException,FileNotFoundException {
		if (Engine.sysBn != null) {
			byte systemEvent = GCanvas.getSystemEvent();
			for (int i = 0; i < Engine.sysBn.length; i++) {
				Engine.sysBn[i].status = Button.BST_N0RMAL;
				if (systemBnIndex == i) {
					if (Engine.sysBn[i].visible && Tools.inArea(new int[] { Engine.sysBn[i].x, Engine.sysBn[i].y, Engine.sysBn[i].w, Engine.sysBn[i].h }, new int[] { x, y })) {
						switch (i) {
						case 0:
							switch (systemEvent) {
							case GCanvas.SYS_TALK:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.finish();
								GCanvas.clearSystemEvent();
								break;
							case GCanvas.SYS_SHOW:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Rank.relievePause();
								break;
							case GCanvas.SYS_MIDMENU:
							case GCanvas.SYS_FAIL:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Engine.tonextST(Engine.SM_RESTART);
								break;
							// gameRank is incremented before the checks. Play continues at the
							// next rank when its index is within range and its Rank.rankLock entry
							// is true. Otherwise the season advances, capped at GS_WINTER, and the
							// player returns to season selection, or to boss selection in
							// challenge mode.
							case GCanvas.SYS_WIN:
								GCanvas.clearSystemEvent();
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Engine.gameRank++;
								if(Engine.getRankIndex()<Engine.rankLenght()&&Rank.rankLock[Engine.gameRank]){
									Engine.tonextST(Engine.SM_RANK_RANK);
								}else{
									if(Engine.gameSeason<Engine.GS_WINTER){
										Engine.gameSeason++;
									}
									if(!Engine.isChallengeMode()){
										Engine.tonextST(Engine.SM_RANK_SEASON);
									}else{
										Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
									}
								}
								break;
							case GCanvas.SYS_TEACH:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.freeTeach();
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.shopFocus = 0;
								break;
							case GCanvas.SYS_USETOWER:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.useTowerButtonReleased(x, y);
								break;
							case 26:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.freePayPoint();
								GCanvas.msg.sendfaile();
								Engine.tonextST((byte) 21);
								break;
							case GCanvas.SYS_NORECORD:
								GCanvas.clearSystemEvent();
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case 33:
								Record.deleteFile();
								Message.PPData[2] = 0;
								byte ppValue = Message.PPData[5];
								GCanvas.clearSystemEvent();
								break;
							case 50:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Rank.relievePause();
								Rank.DirectPayShop(Rank.buyIndex);
								break;
							}
							break;
						case 1:
							switch (systemEvent) {
							case GCanvas.SYS_MIDMENU:
							case GCanvas.SYS_FAIL:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								if(!Engine.isChallengeMode())
									Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
								else
									Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
								break;
							case GCanvas.SYS_WIN:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								if(!Engine.isChallengeMode())
									Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
								else
									Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
								break;
							case GCanvas.SYS_TEACH:
								Rank.teachButtonReleased();
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.shopFocus = 1;
								break;
							case 26:
								Rank.shopBuy(0);
								break;
							case 50:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Rank.relievePause();
								break;
							}
							break;
						case 2:
							switch (systemEvent) {
							case GCanvas.SYS_MIDMENU:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.relievePause();
								GCanvas.clearSystemEvent();
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.shopFocus = 2;
								break;
							}
							break;
						case 3:
							switch (systemEvent) {
							case GCanvas.SYS_MIDMENU:
								Sound.openSound = !Sound.openSound;
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.freeShop();
								break;
							}
							break;
						case 4:
							switch (systemEvent) {
							case GCanvas.SYS_MIDMENU:
								Sound.openMusic = !Sound.openMusic;
								// Applies the new music setting at once by resuming or pausing the
								// current track.
								if (Sound.openMusic) {
									Sound.playCurMusic();
								} else {
									Sound.pauseCurMusic();
								}
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case GCanvas.SYS_SHOP:
								Rank.useShop();
								break;
							}
							break;
						case 5:
							switch (systemEvent) {
							case GCanvas.SYS_SHOP:
								// Buying needs a shop focus, which is set to 0, 1 or 2 by buttons
								// 0 to 2 under SYS_SHOP.
								if (Rank.shopFocus >= 0) {
									GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
									Rank.payShop();
								}
								break;
							}
							break;
						}
					}
				}
			}
			// Cleared after every release so a later release cannot act on a stale press.
			systemBnIndex = -1;
		}
	}
	/**
	 * Returns the list position of the button whose id equals pressButtonId, or -1; the result is
	 * a byte, so positions above 127 would not fit.
	 */
	static byte searchButtonIndex(){
		byte result = -1;
		if (bnList.size() == 0 || pressButtonId == -1) {
			return result;
		}
		for (int i = 0; i < bnList.size(); i++) {
			if (pressButtonId == getButton(i).id) {
				result = (byte) i;
				return result;
			}
		}
		return result;
	}
	/**
	 * Stores the gesture start point. Any positive leftover finger offset is folded into the
	 * carousel offset, and the drag flag is cleared. While paused, a tap only resumes the saved
	 * state and the music. Otherwise handlers are tried in priority order: message or reminder
	 * (presses ignored), system buttons (which block the rest unless useOtherButton is set), the
	 * user-control and loading gate, the shop confirmation, and in battle the sell and upgrade
	 * icons before the regular buttons.
	 */
	public static void ctrlGame_Pressed(int x, int y) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		dx = x;
		px = x;//起始的x,y点
		dy = y;
		py = y;
		if (mx > 0 || my > 0) {
			mwx += mx;
			mwy += my;
		}
		isDraggedEvent = false;
		// 9: 暂停
		if (GCanvas.gameStatus == GCanvas.ST_PAUSE) {
			GCanvas.gameStatus = GCanvas.pauseSt;
			if (Sound.openMusic) {
				Sound.playCurMusic();
			}
		} else {
			Button.releasedIndex = -1;
			if (Message.sendpp || GCanvas.isRmdEvent()) {
			} else {
				if (GCanvas.isSystemEvent()) {
					systemButtonPressed(x, y);
					if (!GCanvas.useOtherButton) {
						return;
					}
				}
				if (!Script.isUserCtrl || GCanvas.gameStatus == GCanvas.ST_LOADING)
					return;
				if (shopBuySure) {
					shopButtonPressed(x, y);
					return;
				}
				// 39: 战斗中, 先判断是否按在塔的出售/升级图标上
				if (GCanvas.gameStatus != GCanvas.ST_RANK || !decideCanSellOrUpdataPress(x, y)) {
					buttonPressed(x, y);
				}
			}
		}
	}
	/**
	 * Award selection state; -1 in selectAwardIndex means nothing is selected.
	 */
	public static boolean canGetAward = false;
	public static byte selectAwardIndex = -1;
	/**
	 * 重置奖励信息
	 */
	public static void resetAward(){
		selectAwardIndex=-1;
	}
	/** 挑战模式下的buff */
	private static boolean challenge_buff=false;
	public static void resetBuff() {
		if (challenge_buff) {
			challenge_buff = false;
		}
	}

	static byte select_soldier_type = 0;
	/**
	 * Set on press when the touch hits the selected tower's sell or upgrade icon, and consumed on
	 * release by decideCanSellOrUpdataRealsed.
	 */
	static boolean useSell = false;
	static boolean useUpdata = false;
	static byte useSkillIndex = -1;

	/**
	 * Converts the tap into an icon slot as column + row * towerIconColMax. With a 60 px step and
	 * 4 columns, an offset of (130, 70) gives 2 + 1 * 4 = 6. A slot past putTowerIndex, or one
	 * holding -1, deselects the floor. It returns true only if the tower is affordable; an
	 * unaffordable choice returns false and leaves the floor selected.
	 */
	static boolean decideCreateTowerRealsed(int x, int y) {
		boolean result = false;
		if (!Tools.inArea(Rank.putTowerArea, new int[] { x, y })) {
			Rank.isSelectedFloor = false;
		} else {
			// 根据点击位置算出图标在列表中的序号
			int index = (x - Rank.putTowerArea[0]) / Rank.towerIconOff
					+ (y - Rank.putTowerArea[1]) / Rank.towerIconOff * Rank.towerIconColMax;
			if (index >= Rank.putTowerIndex.length) {
				Rank.createTowerType = -1;
			} else {
				Rank.createTowerType = Rank.putTowerIndex[index];
			}
			if (Rank.createTowerType == -1) {
				Rank.isSelectedFloor = false;
			} else if (Rank.money >= Engine.soldier[Rank.createTowerType].priceCreate) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Tests two 40×40 boxes placed at the tower's sprite position, minus half a tile, plus its
	 * left or right offsets. The screen point is first moved into map space by adding
	 * GameMap.setOffX and setOffY. The left box sets useSell and the right box sets useUpdata; the
	 * left box is checked first, so only one flag is set per press.
	 */
	private static boolean decideCanSellOrUpdataPress(int x, int y) {
		boolean result = false;
		if (Rank.selectUnitIndex != -1 && Rank.tower != null && Rank.tower[Rank.selectUnitIndex] != null) {
			Tower tower = Rank.tower[Rank.selectUnitIndex];
			System.out.println("selectUnitIndex = " + Rank.selectUnitIndex + ", name = " + tower.name);
			if (Tools.inArea(new int[] { tower.s.x - GameMap.tileWidth / 2 + tower.leftOffX,
					tower.s.y - GameMap.tileHight / 2 + tower.leftOffY, 40, 40 },
					new int[] { GameMap.setOffX + x, GameMap.setOffY + y })) {
				useSell = true;
				result = true;
			} else if (Tools.inArea(new int[] { tower.s.x - GameMap.tileWidth / 2 + tower.rightOffX,
					tower.s.y - GameMap.tileHight / 2 + tower.rightOffY, 40, 40 },
					new int[] { GameMap.setOffX + x, GameMap.setOffY + y })) {
				useUpdata = true;
				result = true;
			}
		}
		return result;
	}

	/**
	 * A sale clears useUpdata before the upgrade check, so the && stops before Rank.tower is
	 * indexed with the reset index -1. An upgrade needs an upgrade id other than -1 and enough
	 * money. Selection is dropped unless a skill is in use. It returns true whenever a unit was
	 * selected, even if nothing happened, which stops ctrlGame_Released from selecting another
	 * unit on that tap.
	 */
	public static boolean decideCanSellOrUpdataRealsed() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		boolean result = false;
		if (Rank.selectUnitIndex != -1 && !Rank.isSelected) {
			if (useSell) {
				Rank.sellTower(Rank.selectUnitIndex);
				useSell = false;
				useUpdata = false;
				Rank.selectUnitReleased();
				Rank.selectUnitIndex = -1;
			}
			if (useUpdata && Rank.tower[Rank.selectUnitIndex].upgrade != -1
					&& canUpdata(Rank.tower[Rank.selectUnitIndex].upgrade)
					&& Engine.soldier[Rank.tower[Rank.selectUnitIndex].upgrade].priceCreate <= Rank.money) {
				updateTower(Rank.selectUnitIndex);
				Rank.selectUnitReleased();
			}
			if (!useSell && useSkillIndex == -1) {
				useUpdata = false;
				Rank.selectUnitReleased();
				Rank.selectUnitIndex = -1;
			}
			result = true;
		}
		return result;
	}

	/**
	 * The tower is rebuilt in the same slot and position as its upgrade type. The price is read
	 * through the Tower captured before createTower, so it is the price of the upgrade target.
	 * Money is clamped at 0, and a negative index only logs.
	 */
	public static void updateTower(int selectUnitIndex) {
		if (selectUnitIndex < 0) {
			System.out.println("UI[updateTower]:updateTower error >> selectUnitIndex = " + selectUnitIndex);
			return;
		}
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		Tower tower = Rank.tower[selectUnitIndex];
		int tempX = tower.s.x;
		int tempY = tower.s.y;
		Rank.createTower(selectUnitIndex, tower.upgrade, (byte) -1, tempX, tempY);
		Rank.money -= Engine.soldier[tower.upgrade].priceCreate;
		Effect.addEffect(tempX, tempY, 18, 0, 0);
		Effect.addEffect(tempX, tempY, 19, 0, 2000);
		if (Rank.money < 0) {
			Rank.money = 0;
		}
		Rank.selectUnitIndex = -1;
	}

	/**
	 * Places the first two system buttons at fixed coordinates; Engine.sysBn must already hold at
	 * least two buttons.
	 */
	public static void initConfirmButton() {
		Engine.sysBn[0].init(0, 337, 329, 135, 55, 0);
		Engine.sysBn[1].init(1, 542, 117, 58, 64, 0);
	}

	/**
	 * An upgrade id of -1 means the tower has no upgrade.
	 */
	public static boolean canUpdata(int upgrade) {
		return upgrade != -1;
	}

	/**
	 * Mirrors the press order: message (ignored), reminder (consumes the release), system buttons,
	 * the control gate, then shop confirmation. In battle, a selected floor places a tower and
	 * stops there. Otherwise regular buttons and the carousel get the release, and, if no button
	 * fired, a battle tap goes to sell/upgrade, then focus, then unit selection.
	 */
	public static void ctrlGame_Released(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException, FileNotFoundException {
		dx = x;
		dy = y;
		if (Message.sendpp)
			return;
		if (GCanvas.isRmdEvent()) {
			remindButtonReleased(x, y);
			return;
		}
		if (GCanvas.isSystemEvent()) {
			systemButtonReleased(x, y);
			if (!GCanvas.useOtherButton) {
				return;
			}
		}
		if (!Script.isUserCtrl || GCanvas.gameStatus == GCanvas.ST_LOADING)
			return;
		if (shopBuySure) {
			shopButtonRealeased(x, y);
			return;
		}
		switch (GCanvas.gameStatus) {
		case GCanvas.ST_RANK:
			if (Rank.isSelectedFloor) {
				Rank.createAndPutNewTower(x, y);
				return;
			}
			break;
		}
		buttonReleased(x, y);
		releaseWindow();
		if (!buttonIsReleased) {
			switch (GCanvas.gameStatus) {
			case GCanvas.ST_RANK:
				if (!decideCanSellOrUpdataRealsed() && !Rank.selectFocus(x, y)) {
					Rank.selectUnitReleased();
					Rank.selectUnit(x, y);
				}
				break;
			}
		}
	}

	/**
	 * Uses the separate buttons array rather than bnList, and only records the hit id without
	 * triggering a pressed event.
	 */
	private static void shopButtonPressed(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			pressButtonId = buttons[i].getButtonId(x, y);
			if (pressButtonId != -1) {
				return;
			}
		}
		pressButtonId = -1;
	}

	/**
	 * Fires the first shop button whose id matches the press; pressButtonId is not cleared here.
	 */
	private static void shopButtonRealeased(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		for (int i = 0; i < buttons.length; i++) {
			int id = buttons[i].getButtonId(x, y);
			if (id != -1 && id == pressButtonId) {
				buttons[i].releasedEvent();
				break;
			}
		}
	}

	static void midMenu_draw() {
	}

	static void drawSound() {
		Engine.drawColorScreenBG(0xff000000, 0);
		Tools.addString("\u6309\u4efb\u610f\u952e\u56de\u4e3b\u83dc\u5355", 240, 160, (byte) 4, -1, 0, 18);
		drawYesNo("\u5f00\u542f", "\u5173\u95ed", 0);
	}

	/**
	 * Labels sit at x offsets 2 and 478 on the row at y 318 of a 480×320 area, shifted by the map
	 * offset; a null label is skipped.
	 */
	public static void drawYesNo(String str1, String str2, int layer) {
		if (str1 != null) {
			Tools.addString(str1, GameMap.setOffX + 2, GameMap.setOffY + 320 - 2, (byte) 2, -1879, layer, 18);
		}
		if (str2 != null) {
			Tools.addString(str2, GameMap.setOffX + 480 - 2, GameMap.setOffY + 320 - 2, (byte) 8, -1879, layer, 18);
		}
	}

	static void drawFrame(int x, int y, int w, int h, int drawlevel) {
	}

	/**
	 * Always draws five 30 px slots. Slots up to num use the frame at clip x 0 and the rest use
	 * clip x 30, so num 3 gives three of the first frame and two of the second.
	 */
	static void drawStar(int num, int x, int y, int lev) {
		for (int i = 0; i < 5; i++) {
			if (i + 1 <= num) {
				Tools.addImage(7, 12, i * 30 + x, y, 0, 0, 30, 30, (byte) 4, (byte) 0, lev);
			} else {
				Tools.addImage(7, 12, i * 30 + x, y, 30, 0, 30, 30, (byte) 4, (byte) 0, lev);
			}
		}
	}

	/**
	 * Draws slipNumber from its last used entry down to entry 0, left to right. Each digit picks a
	 * clipw-wide cell at digit * clipw + clipx in the strip. Anchor 4 shifts left by (len - 1) *
	 * wide / 2 and anchor 6 by len * wide: a score of 305 with wide 20 shifts 20 or 60.
	 */
	static void drawScore(int x, int y, int score, int clipx, int clipy, int clipw, int cliph, int groupindex,
			int imgindex, int wide, byte anchor, int level) {
		int[] slipNumber = new int[10];
		byte scoreLen = Tools.getNumberLength(score);
		Tools.slipnum(score, slipNumber);
		if (anchor == 4) {
			x -= (scoreLen - 1) * wide / 2;
		}
		if (anchor == 6) {
			x -= scoreLen * wide;
		}
		for (int i = 0; i < scoreLen; i++) {
			Tools.addImage(groupindex, imgindex, x + i * wide, y, slipNumber[scoreLen - 1 - i] * clipw + clipx, clipy,
					clipw, cliph, (byte) 0, (byte) 0, level);
		}
	}

	/**
	 * Parses the '#' markup into str_instroduce and draws one character per 20 px cell, with
	 * ceil(len / widenum) rows: 45 characters at 20 per row gives 3 rows. The colour letters are
	 * not used; color applies to every character, and the rowH parameter hides the field of the
	 * same name.
	 */
	static void drawStr(String str, int x, int y, int widenum, int rowH, int color, int lev) {
		changeString(str, str_instroduce);
		int len = str_instroduce[0].length;
		int row = len / widenum + (len % widenum == 0 ? 0 : 1);
		for (int i = 0; i < row; i++) {
			for (int j = 0; i * widenum + j < len && j < widenum; j++) {
				Tools.addString(String.valueOf(str_instroduce[0][i * widenum + j]), j * 20 + x, rowH * i + y,
						(byte) 0, color, lev, 18);
			}
		}
	}

	private static void drawHorizontalLine(int x, int y, int w, int drawlevel) {
	}

	static byte world_unitIndex = 0;
	static char[][] str_instroduce = new char[2][];
	static byte[] heroEquiptype=new byte[]{
		3, 4, 1, 0, 2
	};
	static byte[] heroEquiptype_1=new byte[]{
		0, 2, 1, 3, 4
	};
	static boolean ModeHasLocked = true;
	static byte step_evaluate = 0;
	static short inlayEquipindex_temp = -1;
	static short inlayEquipindex = 0;
	static byte inlayHoleIndex = 0;
	static byte inlayGemIndex = 0;
	static byte inlayHoleIndex_temp = -1;
	static byte inlayGemIndex_temp = -1;
	static byte showGemInfo_1 = -1;
	static byte showGemInfo_2 = -1;
	static byte shop_itemPage = 0;
	static byte shop_itemIndex = 0;
	static byte shop_itemTyppe = 0;
	static byte shop_itemMaxPage = 0;
	static boolean showSkillInfo = false;
	static boolean shopBuySure = false;
	private static final int[][] POSITION_ST_ZHANBEI_HOLE = { { 158, 197, 59, 55 }, { 280, 195, 59, 57 },
		{ 115, 259, 65, 60 }, { 319, 260, 60, 58 }, { 174, 322, 63, 60 }, { 259, 321, 66, 63 } };
	private static final int[][] POSITION_ST_ZHANBEI_GEM = { { 59, 393, 56, 52 }, { 125, 392, 53, 53 },
		{ 190, 392, 55, 55 }, { 252, 394, 57, 54 }, { 317, 391, 56, 55 } };
	private static final int[][] POSITION_ST_SELECTHERO = { { 78, 119, 100, 114 }, { 217, 118, 99, 119 },
		{ 352, 119, 101, 117 }, { 487, 116, 101, 120 }, { 623, 117, 102, 117 }, { 79, 304, 103, 122 },
		{ 217, 302, 101, 120 }, { 352, 302, 103, 122 }, { 487, 303, 103, 118 }, { 625, 303, 100, 119 } };
	
	/**
	 * length always equals i, so entry 0 gets the first colour and entries 1 to 6 get the second.
	 */
	private static int[] getGemColor() {
		int[] color = { 0xffffffff,0xff007708};
		int length = 0;
		int[] strColor = new int[7];
		for (int i = 0; i < strColor.length; i++) {
			switch (i) {
			case 0:
				strColor[length] = color[0];
				break;
			case 1:
				strColor[length] = color[1];
				break;
			case 2:
				strColor[length] = color[1];
				break;
			case 3:
				strColor[length] = color[1];
				break;
			case 4:
				strColor[length] = color[1];
				break;
			case 5:
				strColor[length] = color[1];
				break;
			case 6:
				strColor[length] = color[1];
				break;
			}
			length++;
		}
		return strColor;
	}
	
	/**
	 * Entry 0 gets the first palette value and entries 1 to 6 the fourth.
	 */
	private static int[] getEquipColor_ZhanBei() {
		int[] color = { 0xffffffff, 0xff6E59EC, 0xff2ED108, 0xff007708,
				0xffDE1A00 };
		int length = 0;
		int[] strColor = new int[7];
		for (int i = 0; i < strColor.length; i++) {
			switch (i) {
			case 0:
				strColor[length] = color[0];
				break;
			case 1:
				strColor[length] = color[3];
				break;
			case 2:
				strColor[length] = color[3];
				break;
			case 3:
				strColor[length] = color[3];
				break;
			case 4:
				strColor[length] = color[3];
				break;
			case 5:
				strColor[length] = color[3];
				break;
			case 6:
				strColor[length] = color[3];
				break;
			}
			length++;
		}
		return strColor;
	}
	
	public static int[] getDragSkillColor() {
		int[] color = { 0xffffffff,0xff6E59EC};
		return color;
	}
	
	/**
	 * 删除hero列表中的元素
	 * @param array	要删除元素的数组
	 * @param position	所要删除元素的位置
	 * @return	删除该元素后的数组
	 */
	public static short[] deleteHeroArray(short[] array, short position) {
		// Returns null for null input. Kept entries, other than position and any -2, are packed to
		// the front, while -2 entries stay at their own index. If fewer than 5 were kept and the
		// next slot is not -2, that slot becomes -1. Example: {3,7,9,-1,-2} with position 1 gives
		// {3,9,-1,-1,-2}. The -1 at index 3 is a kept entry, and the -1 at index 2... rather, the
		// original -1 moves to index 2 and the trailing slot at index 3, still 0, becomes -1.
		short[] t_array = null;
		
		if (array != null) {
			t_array = new short[array.length];
			int temp = 0;
			for (int i = 0; i < array.length; i++) {
				if(i != position && array[i] != -2) {
					t_array[temp] = array[i];
					temp++;
				} else if (array[i] == -2) {
					t_array[i] = array[i];
				}
			}
			if (temp < 5 && t_array[temp] != -2) {
				t_array[temp] = -1;
			}
		}
	
		return t_array;
	}

	static void midMenu_ctrl(int key) {
		switch (key) {
		case GCanvas.KEY_LS:
		case GCanvas.KEY_OK:
			switch (midMenuIndex) {

			}
			break;
		}
	}
	
	/**
	 * Scroll offset and wait counter, shared by both drawUpString overloads and so by whichever
	 * text box scrolls.
	 */
	static int offY;
	static byte waitTime;

	/**
	 * 滚动字符串
	 *x,y-----框左上角的点 
	 * @param w	滚动范围
	 * @param h
	 */
	public static void drawUpString(String[] str, int x, int y, int w, int h, int col, int layer) {
		Tools.addClip(x, y, w, h, layer);
		int showRow = h / 20;//显示的最大行数 
		int allRows = str.length;//总共行数
		if (GCanvas.keyPressed) {
			waitTime = STR_WAIT_TIME;
			offY = 0;
		}

		if (allRows > showRow) {
			if (waitTime > 0) {
				waitTime--;
			}
			if (waitTime == 0) {
				offY += 1;
				if (offY >= allRows * 20) {
					offY = -h - 5;
				}
			}
		}
		
		for (int i = 0; i < allRows; i++) {
			Tools.addString(str[i], x, i * 20 + y - offY, (byte) 0, col, layer, 18);
		}
		Tools.restoreClip(layer);
	}
	
	/**
	 * Rows are ceil(characters / max): 45 characters at 20 per row gives 3. str must come from
	 * changeString, since only row 0 is measured.
	 */
	public static void drawUpString(char[][] str, int x, int y, int w, int h, int max, int layer) {
		Tools.addClip(x, y, w, h, layer);
		int showRow = h / 20;//显示的最大行数 
		int allRows = (str[0].length + max - 1) / max;//总共行数
		if (GCanvas.keyPressed) {
			waitTime = STR_WAIT_TIME;
			offY = 0;
		}

		if (allRows > showRow) {
			if (waitTime > 0) {
				waitTime--;
			}
			if (waitTime == 0) {
				offY += 1;
				if (offY >= allRows * 20) {
					offY = -h - 5;
				}
			}
		}
		
		Tools.addChars(str, x, y  - offY, GCanvas.strHeight, rowH, max, GCanvas.strHeight, (byte) 0, layer);
		Tools.restoreClip(layer);
	}
	/**
	 * 输出多行string串
	 * @param str	文字串
	 * @param x		起点的x和y坐标
	 * @param y
	 * @param off	行高
	 * @param maxNum	每行最大的字数
	 * @return	输出的行数
	 */
	public static int drawString(String str, int x, int y, int off,int col,int lev,int maxNum,byte anchor) {
		int start=0,count=0;
		int len=str.length();
		int end = 0;
		do{
			end = Math.min(start+maxNum, len);
			String content=str.substring(start, end);
			Tools.addString(content, x, y + count * off, anchor, col, lev, 18);
			start=end;
			count++;
		}while(end<len);
		return count;
	}
	
	/**
	 * '#' followed by a letter switches the colour, and each pair is dropped from the output
	 * length. Row 0 gets the characters and row 1 the colour letter in effect, starting at 'A'.
	 * Example: "ab#Bcd" gives "abcd" with colours "AABB".
	 */
	public static void changeString(String str, char[][] outPut) {
		int strLen = str.length();
		int tempLen = strLen;
		for (int i = 0; i < strLen; i++) {
			if (str.charAt(i) == '#') {
				tempLen -= 2;
			}
		}
		outPut[0] = new char[tempLen];
		outPut[1] = new char[tempLen];
		tempLen = 0;
		char col='A';
		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);
			if (c == '#') {
				i++;
				col = str.charAt(i);
			} else {
				outPut[0][tempLen] = c;
				outPut[1][tempLen] = col;
				tempLen++;
			}
		}
	}
	
	/**
	 * A line containing an opening tag starts a section and is not stored. Following lines are
	 * collected until one containing "/>", which closes the section and is not stored either. Tags
	 * are looked for only outside a section, so a tag inside one is kept as text. Help, about and
	 * load sections are saved; game and dis sections are collected and then dropped.
	 */
	static void init() throws IOException {
		int strType = 0;
		Vector<String> v = new Vector<String>();
		String[] str = Variable.splitString(Script.loadTxt("gameInfo.txt"), "\n");
		for (int i = 0; i < str.length; i++) {
			if (strType != 0) {
				if (str[i].indexOf("/>") != -1) {
					switch (strType) {
					case STR_HELP:
						helpInfo = new String[v.size()];
						v.copyInto(helpInfo);
						break;
					case STR_ABOUT:
						aboutInfo = new String[v.size()];
						v.copyInto(aboutInfo);
						break;
					case STR_LOAD:
						GCanvas.loadInfo = new String[v.size()];
						v.copyInto(GCanvas.loadInfo);
						break;
					}
					v.removeAllElements();
					strType = 0;
				} else {
					v.addElement(str[i]);
				}
			} else {
				if (str[i].indexOf("<help") != -1) {
					strType = STR_HELP;
				} else if (str[i].indexOf("<about") != -1) {
					strType = STR_ABOUT;
				} else if (str[i].indexOf("<game") != -1) {
					strType = STR_GAME;
				} else if (str[i].indexOf("<dis") != -1) {
					strType = STR_DIS;
				} else if (str[i].indexOf("<load") != -1) {
					strType = STR_LOAD;
				}
			}
		}
	}

	static String[] helpInfo;
	static String[] aboutInfo;

	/**
	 * Each helper passes Data.buttonData row ids to initButton; the order given sets draw order
	 * and press priority.
	 */
	public static void initSeasonButton() {
		initButton(new short[]{0,2,3,4,5});
	}
	public static void initChooseBossButton() {
		initButton(new short[]{20,18,16,17,19});
	}
	public static void initChooseRankButton() {
		initButton(new short[]{10,11,6,13,12,14});
	}
	public static void initMenuButton(){
		if (GMIDlet.isEventDate) {
			initButton(new short[] { 1,15,33,36 });// 菜单
		} else {
			initButton(new short[] { 1,15,33,36 });// 菜单
		}
	}
	/**
	 * When GMIDlet.isEventDate is set, button id 7 is added at the end of the menu list.
	 */
	public static void initMenuStepButton(){
		if (GMIDlet.isEventDate) {
			initButton(new short[] { 1,15,33,8,9,21,22,36,7 });// 菜单
		} else {
			initButton(new short[] { 1,15,33,8,9,21,22,36 });// 菜单
		}
	}
	public static void initHelpButton() {
		initButton(new short[]{23,24,25});
	}
	
	public static void initAboutButton(){
		initButton(new short[]{32});
	}
}
