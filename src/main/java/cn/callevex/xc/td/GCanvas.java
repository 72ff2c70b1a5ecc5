/*
 * Runs the game's main drawing surface and turns touches into UI calls, with the screen kept in a
 * fixed 480x320 coordinate space. Each call to paint scales the canvas to the real screen,
 * advances gameTime, runs any pending status fade, and then picks a draw routine from gameStatus.
 * Most of those routines queue images, rectangles and text through Tools with a layer number, and
 * Tools.drawAll renders the queue at the end of the frame. Status lives in static fields that UI,
 * Engine and Rank share, and setST changes it; onTouchEvent maps screen pixels back to 480x320
 * before calling UI. gamePay applies the results of in-app purchases to Rank and saves them.
 */
package cn.callevex.xc.td;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The constructor stores each new instance in the static field me. Static helpers such as msg,
 * sound and context are only set once an instance has been built.
 */
public final class GCanvas extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Created in the constructor and painted on layer 7000 at every frame, before the
	 * status-specific drawing is queued.
	 */
	static Message msg;

	static GCanvas me;

	Engine engine;


	static boolean keyPressed;

	/**
	 * Direction and soft keys use negative codes, and digit keys use their ASCII character codes
	 * ('0' is 48). getKey folds keypad 2/4/6/8 and 5 onto the direction and OK codes.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_OK = -5;
	public static final int KEY_LS = -6;
	public static final int KEY_RS = -7;
	public static final int KEY_BACK = -11;
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_POUND = 35;

	static Sound sound;

	private GestureDetector detector;
	private SurfaceHolder sfh;
	private Paint paint;
	static boolean isFree = true;

	/**
	 * Number of characters per row when drawInfo shows a single message; it also sets that
	 * message's row count.
	 */
	public static final int INFO_MAX = 12;
	/**
	 * Line height in logical pixels, used by chooseDraw and drawInfo for row spacing and box
	 * sizes.
	 */
	public static int strHeight = 20;

	/**
	 * Options listed by chooseDraw; choice is the index of the highlighted one.
	 */
	static String[] option;
	static int choice;
	static boolean canUseRS;// 是否可以用右软键
	public static boolean confirmKey = false;
	/**
	 * All three statuses start at ST_SP, so the first frames draw the splash screen and begin
	 * loading the menu.
	 */
	static byte gameStatus = GCanvas.ST_SP;
	static byte lastStatus = GCanvas.ST_SP;
	static byte nextStatus = GCanvas.ST_SP;
	/**
	 * Per-status frame counter that setST resets to 0; drawSP, drawPassEffect and drawPassGame
	 * count frames with it.
	 */
	static int index = 0;
	/**
	 * Incremented once per paint; animations pick frames with expressions like gameTime / 3 % 4.
	 */
	static int gameTime = 0;
	/**
	 * While true, paint adds the fade overlay at every frame until drawChangeStatusEffect reports
	 * completion; only then is nextStatus applied.
	 */
	static boolean isSkip;
	static int ScreenW = 0, ScreenH = 0;
	/**
	 * Applied to every canvas in paint, so bitmaps scaled up from 480x320 are anti-aliased and
	 * filtered.
	 */
	static PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Help paging state: helpIndex is the page shown, helpNextIndex the target page, and helpScale
	 * the fold progress from -1 to 1. helpPageSpeed is the step per frame that Tools.nearToNum
	 * uses to move helpScale toward ±1.
	 */
	static int helpIndex = 0;
	static int helpNextIndex = 0;
	static float helpScale = 0;
	static float helpPageSpeed = 0.3f;
	/**
	 * Step into alfCol for the status fade; it runs 0..14 and is reset by setST and on completion.
	 */
	static byte alfIndex;
	static byte removeCG = -1;
	/**
	 * Resource set passed to Engine.sourceManager once loading finishes in ST_LOADNEXT.
	 */
	static byte SM_TYPE;
	static String[] loadInfo;
	private DrawThread dt;
	public static Resources res;

	/**
	 * GMIDlet.screenWidth, screenHeight and audiomanage must be set before construction. The scale
	 * factors come from them, and a zero size would give zero scales that onTouchEvent later
	 * divides by.
	 */
	public GCanvas(Context context) throws IOException {
		super(context);
		// Four source rectangles {x, y, w, h} on the spark sprite; column 2 of each fireStarData
		// row picks one of them.
		clipData = new byte[][] { { 0, 0, 24, 24 }, { 24, 0, 18, 18 },
				{ 42, 0, 12, 12 }, { 42, 12, 12, 12 } };
		temp123 = 0;
		temp = 1;
		// Horizontal offsets of the info banner by infoTime: 240, 120, 60, 0 slide it in from the
		// right, and the negative values move it off to the left. drawInfo stops incrementing at
		// 3, so reaching indices 4..7 and the clear at infoTimeMax needs infoTime to be advanced
		// from outside that method.
		addX = new int[] { 240, 120, 60, 0, -60, -120, -240, -480 };
		me = this;
		engine = new Engine();
		sound = new Sound(context);

		res = context.getResources();
		GCanvas.context = context;
		sfh = this.getHolder();
		sfh.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		detector = new GestureDetector(this);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
		this.setLongClickable(true);
		this.setOnTouchListener(this);
		detector.setIsLongpressEnabled(true);
		// Ratio of the device screen to the 480x320 logical screen; for example, an 800x480 screen
		// gives 1.667 and 1.5.
		scaleWidthPercent = (float) GMIDlet.screenWidth / SCREEN_WIDTH;
		scaleHeightPercent = (float) GMIDlet.screenHeight / SCREEN_HEIGHT;
		currentVol = GMIDlet.audiomanage
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		msg = new Message();

	}

	static float scaleWidthPercent, scaleHeightPercent;
	static int currentVol, MaxVol;

	/**
	 * save and restore bracket the whole frame, so the scale applied here does not build up across
	 * frames on the same canvas. The checked exceptions come from reflective calls in the code it
	 * calls.
	 */
	protected void paint(Canvas g2) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException,
			FileNotFoundException {
		g2.setDrawFilter(pfd);
		g2.save();

		if (scaleWidthPercent != 1f || scaleHeightPercent != 1f) {
			g2.scale(scaleWidthPercent, scaleHeightPercent);
		}

		gameTime++;
		Engine.drawScreenFlash();

		Effect.drawEffect();


		// 状态切换动画
		if (isSkip && drawChangeStatusEffect()) {
			gameStatus = nextStatus;
			isSkip = false;
			alfIndex = 0;
		}

		msg.paint(7000);

		// Several statuses add nothing in this switch; for them only the message layer, the
		// overlays and the queued Tools content appear.
		switch (gameStatus) {
		case ST_OPEN:
			drawOpen(0);
			break;
		case ST_SETUP:
			drawMenuStep(0);
			break;
		case ST_LOADING:
			drawLoad(GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_MENU:
			menuDraw(0);
			break;
		case ST_MIDMENU:
			break;
		case ST_PLAY:
			break;
		case ST_OVER:
			// drawCleanScreen fills the canvas at once, while Tools.drawAll runs only at the end
			// of paint. The fill therefore lies beneath everything queued in this frame.
			drawCleanScreen(g2, Color.BLACK, paint);
			drawOver(GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_SAVE:
			break;
		case ST_PAUSE:
			pauseDraw(g2, paint);
			break;
		case ST_READY:
			break;
		case ST_START_EFFECT:
			drawStartEffect();
			break;
		case ST_PASS_EFFECT:
			drawPassEffect(g2);
			break;
		case ST_PASS_GAME:
			drawCleanScreen(g2, Color.BLACK, paint);
			drawPassGame();
			break;
		case ST_QUIT:
			drawCleanScreen(g2, Color.BLACK, paint);
			drawQuit(GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_HELP:
			drawHelp();
			break;
		case ST_READ:
			break;
		case ST_SYSTEM:
			break;
		case ST_CP:
			break;
		case ST_SP:
			drawSP(g2, paint);
			break;
		case ST_ISSOUND:
			drawSound();
			break;
		case ST_LOADOPEN:
			break;
		case ST_SEASON:
			drawSeasonChoose(g2);
			break;
		// Polls the load flag at each frame. sourceManager is called on every frame that finds the
		// flag set while the status remains ST_LOADNEXT.
		case ST_LOADNEXT:
			drawLoad(GameMap.setOffX, GameMap.setOffY);
			if (Engine.loadCompleted == true) {
				System.out.println("loadCompleted = " + Engine.loadCompleted);
				Engine.sourceManager(SM_TYPE);
			}
			break;
		case ST_ABOUT:
			drawAbout();
			break;
		case ST_CHOOSEBOSS:
			drawChooseBoss();
			break;
		case ST_CHOOSERANK:
			drawChooseRank();
			break;
		case ST_RANK:
			// Rank logic advances inside paint here, so its pace follows the frame rate.
			Engine.rank.run();
			Engine.rank.paint(g2, paint);
			break;
		case ST_BUY_TIP:
			System.out.println("enter--paint--st_buy_tip");
			drawBuyTip();
			break;
		default:
			break;
		}
		// While paused, the choice box and info banner are not queued, so they do not cover the
		// pause image.
		if (gameStatus != ST_PAUSE) {
			systemEventDraw();
			systemRemindDraw();
		}
		// Renders everything queued by the calls above, in layer order, onto the scaled canvas.
		Tools.drawAll(g2, paint);
		if(gameStatus == ST_MENU){
			short[] menuButton = Data.buttonData[7];
		}
		g2.restore();
	}

	private void drawBuyTip() {
		Tools.addImage(4, 15, 0, 0, (byte) 0, (byte) 0, 0);
	}

	private void drawAbout(){
		int layer = 0;
		Tools.addImage(16, 0, 0, 0, (byte) 0, (byte) 0, layer);
		UI.drawButton(layer);
	}

	public static boolean useOtherButton;
	/**
	 * Price reported to analytics for each itemIndex passed to gamePay, in the same order as the
	 * cases there.
	 */
	static final int[] payprice = { 6, 2, 2, 2, 3, 10 };

	/**
	 * itemIndex selects the reward, from 0 to 5. For example, item 2 adds 5 to shopNum[1] and 1200
	 * to money. Any of the three outcomes clears Message.sendpp; only success also resets the pay
	 * point and writes the record with Record.writeDB.
	 */
	public static void gamePay(final HashMap<String, String> payParams,
			final int itemIndex) {
		EgamePay.pay(context, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				switch (itemIndex) {
				case 0:
					Rank.openAll = true;
					Rank.openAllRank();
					Rank.freePayPoint();
					for (int i = 0; i < Rank.shopNum.length; i++) {
						Rank.shopNum[i]++;
					}
					UMGameAgent.pay(payprice[0], 1, 7);
					break;
				case 1:
					Rank.shopNum[0] += 5;
					Rank.money += 300;
					UMGameAgent.pay(payprice[1], 5, 7);
					break;
				case 2:
					Rank.shopNum[1] += 5;
					Rank.money += 1200;
					UMGameAgent.pay(payprice[2], 5, 7);
					break;
				case 3:
					Rank.shopNum[2] += 5;
					Rank.money += 300;
					UMGameAgent.pay(payprice[3], 5, 7);
					break;
				case 4:
					Rank.shopNum[3] += 3;
					Rank.money = 300;
					UMGameAgent.pay(payprice[4], 5, 7);
					break;
				case 5:
					// Adds 3 to each of the first four shop counts but caps each at 99; for
					// example, 98 becomes 99, not 101.
					for (int i = 0; i < 4; i++) {
						if (Rank.shopNum[i] + 3 > 99) {
							Rank.shopNum[i] = 99;
						} else {
							Rank.shopNum[i] += 3;
						}
					}
					UMGameAgent.pay(payprice[5], 10, 7);
					break;
				}
				// Clearing sendpp lets showNotify and hideNotify pause the game again, since both
				// skip pausing while a payment is pending.
				Message.sendpp = false;
				Message.reSetPP();
				Record.writeDB();
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				System.out.println("errorInt:" + errorInt);
				Message.sendpp = false;
			}

			@Override
			public void payCancel(Map<String, String> params) {
				Message.sendpp = false;
			}
		});
	}

	/**
	 * Queues the help background and title image. Then it draws the drag-window group, whose pages
	 * use drawHelpWindow, and the buttons.
	 */
	private void drawHelp() {
		int offX = 0;
		int layer = 0;
		// help bg
		Tools.addImage(21, 4, 0, 0, (byte) 0, (byte) 0, layer);
		Tools.addImage(21, 3, offX+240, 2, (byte) 3, (byte) 0, 0);
		UI.drawWindowGroup();
		UI.drawButton(layer);
	}

	/**
	 * 帮助逐页滚动
	 * 
	 * @param index
	 *            当前页
	 * @param offX
	 *            已经拖动的距离
	 */
	static void drawHelpWindow(int index, int offX) {
		// Only the window at UI.windowIndex draws, so at most one page-turn animation runs per
		// frame.
		if (index != UI.windowIndex) {
			return;
		}
		helpNextIndex = UI.nextIndex;
		int midX = 240;
		drawHelpBase(midX);
		// The side is chosen by the touch x against the centre line at 240; a touch exactly at 240
		// draws neither side.
		isTouchLeft = UI.px < midX;
		isTouchRight = UI.px > midX;
		if (isTouchLeft) {
			runLeft();
			drawHelpLeft(helpIndex, helpNextIndex,midX , helpScale);
		}

		if (isTouchRight) {
			runRight();
			drawHelpRight(helpIndex, helpNextIndex,midX,  helpScale);
		}
	}

	/**
	 * While the finger is down or moving, helpScale is the drag distance from the centre divided
	 * by 173. For example, dx = 327 gives 87 / 173 ≈ 0.50. It is not clamped here; drawHelpPage
	 * caps the width factor at 1.
	 */
	private static void drawHelpBase(int midX) {
		int offMid = UI.dx - midX;
		int offMax = 173;
		if (touchEventAction == MotionEvent.ACTION_MOVE || touchEventAction == MotionEvent.ACTION_DOWN) {
			helpScale = offMid * 1f / offMax;
		}
	}

	static boolean isTouchLeft;
	static boolean isTouchRight;
	/**
	 * After release, helpScale eases toward +1 when the target page is earlier and toward -1
	 * otherwise. At exactly ±1 the target page becomes current and the scale settles at -1. The
	 * equality test relies on nearToNum landing exactly on the target.
	 */
	private static void runLeft() {
		if (touchEventAction != MotionEvent.ACTION_MOVE) {
			if (helpNextIndex < helpIndex) {
				helpScale = Tools.nearToNum(helpScale, 1f, helpPageSpeed);
			} else {
				helpScale = Tools.nearToNum(helpScale, -1f, helpPageSpeed);
			}
			if (Math.abs(helpScale) == 1f) {
				helpIndex = UI.nextIndex;
				helpScale = -1f;
			}
		}

	}
	/**
	 * Mirror of runLeft: it eases toward -1 for a later page, otherwise toward +1, then commits
	 * the page and settles at +1.
	 */
	private static void runRight() {
		if (touchEventAction != MotionEvent.ACTION_MOVE) {
			if (helpNextIndex > helpIndex) {
				helpScale = Tools.nearToNum(helpScale, -1f, helpPageSpeed);
			} else {
				helpScale = Tools.nearToNum(helpScale, 1f, helpPageSpeed);
			}
			if (Math.abs(helpScale) == 1f) {
				helpIndex = UI.nextIndex;
				helpScale = 1f;
			}
		}

	}

	/**
	 * At rest, the current page's two grid columns are drawn flat. While a page turns, the page
	 * beneath is drawn flat, and then the turning leaf is drawn squeezed by scale. On the first
	 * page, with no earlier page, the current page's column is drawn with trans set in place of
	 * the previous page.
	 */
	private static void drawHelpLeft(int index, int nextIndex, int x,float scale) {
		boolean isStop = Math.abs(helpScale) == 1f;

		if (isStop) {//该页静止
			drawHelpPage(helpIndex, 0, 0, 0, 1f);
		} else if (helpIndex > 0) {
			drawHelpPage(helpIndex - 1, 0, 0, 0, 1f);
		}
		drawHelpPage(helpIndex, 1, 0, 1, 1f);


		if (!isStop) {
			if (scale < 0) {
				drawHelpPage(index, 0, 0, 0, scale);
			}
			if (scale > 0) {
				if (index > 0) {
					drawHelpPage(index - 1, 1, 0, 1, scale);
				} else {
					drawHelpPage(index, 0, 1, 1, scale);
				}
			}
		}
	}

	/**
	 * Same layering as drawHelpLeft with the columns swapped. The last page is
	 * UI.dragWindow[UI.DW_LEN] - 1, and at that page the current page is drawn with trans set in
	 * place of a following page.
	 */
	private static void drawHelpRight(int index, int nextIndex, int x,float scale) {
		boolean isStop = Math.abs(helpScale) == 1f;

		if (isStop) {//该页静止
			drawHelpPage(helpIndex, 1, 0, 1, 1f);
		} else if (helpIndex < UI.dragWindow[UI.DW_LEN]-1) {
			drawHelpPage(helpIndex +1, 1, 0, 1, 1f);
		}
		drawHelpPage(helpIndex, 0, 0, 0, 1f);

		if (!isStop) {
			if (scale > 0) {
				drawHelpPage(index, 1, 0, 1, scale);
			}
			if (scale < 0) {
				if (index < UI.dragWindow[UI.DW_LEN] -1) {
					drawHelpPage(index +1, 0, 0, 0, scale);
				} else {
					drawHelpPage(index, 1, 1, 0, scale);
				}
			}
		}
	}



	/**
	 * Draws one column of help page index from its 2x1 grid, shrunk horizontally to |scale|
	 * (capped at 1). Skew is added only for 0 < |scale| < 1: value = -(1 - |s|) / (2|s|) × sign.
	 * For example, scale 0.5 gives skewH 43.25 and pageW -86.5, so value = -0.5.
	 */
	private static void drawHelpPage(int index, int page, int trans, int dir,
			float scale) {
		float[] skew = null;
		if (Math.abs(scale) > 0 && Math.abs(scale) < 1) {
			int offMax = 173;
			float sign = scale / Math.abs(scale);
			float skewH = (1f - Math.abs(scale)) * offMax * 0.5f;
			float pageW = -Math.abs(scale)*offMax;
			float value = skewH / pageW * sign;
			skew = new float[] { 0f, value, 2 };
		}
		float min = Math.min(Math.abs(scale), 1);
		byte anchor = (byte) (dir == 0 ? 7 : 1);
		Tools.addGridImage(21, index, 240, 160, 2, 1, page == 0 ? 0 : 1, 0, 0, Math.abs(min), 1f, anchor, trans == 0 ? (byte) 0 : (byte) 1,0, null, skew, null);
	}



	private void drawSeasonChoose(Canvas c) {
		int layer = 5000;
		drawUIBg();
		// 绘制循环界面
		UI.drawWindowGroup();
		UI.drawButton(layer);
		drawUITitle();
	}

	/**
	 * offX is used as an angle in degrees around a ring of radius 100. The scale 0.5 + (1 + cos) /
	 * 4 runs from 1 at the front to 0.5 at the back. For example, offX 0 gives (240, 205) at scale
	 * 1, offX 90 gives (340, 155) at 0.75, and offX 180 gives (240, 105) at 0.5.
	 */
	static void drawSeasonWindow(int index, int offX) {
		int layer;
		boolean unLock = Engine.seasonLock[index];

		// A true seasonLock entry is treated as unlocked and lifted 10 layers. Adding y to the
		// layer makes windows nearer the front draw over those behind.
		layer = unLock == true ? 5000 + 5 * 2 : 5000;
		// 外框的透明度
		boolean isSelect = index == UI.windowIndex;
		int i = isSelect ? 20 : 10;
		float[] skew = null;
		int seasonImg = index;
		// 比例
		double angle = offX * Math.PI / 180;
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		float scale = 0.5f + (float) (1 + cos) / 4;
		int r = 100;
		int ox = (int) (r * sin);
		int oy = (int) (r * cos / 2);
		int x = 240 + ox;
		int y = 155 + oy;

		int[] scalePoint = { x, y };

		// A locked season swaps in image 4 and places the lock overlay one layer above the window
		// image.
		if (!unLock) {
			seasonImg = 4;
			// 绘制锁定窗口
			Tools.addImage(7, 30, 240 + ox, 155 + oy,
					Tools.ALPHA[i], scale, scale, (byte) 4,
					(byte) 0, layer + y + 1, null, skew, scalePoint);
		}
		// 绘制季节窗口，不分有没有解锁
		Tools.addImage(10, seasonImg, 240 + ox, 155 + oy,
				Tools.ALPHA[i], scale, scale, (byte) 4,
				(byte) 0, layer + y, null, skew, scalePoint);
	}

	/**
	 * 绘制背景图
	 */
	private void drawUIBg() {
		int offX = GameMap.setOffX;
		int offY = GameMap.setOffY;
		Tools.addImage(7, 8, offX, offY, (byte) 0,
				(byte) 0, 0);
	}

	/**
	 * 绘制标题文字
	 */
	private void drawUITitle() {
		int offX = GameMap.setOffX;
		// The title pulses through four scales, changing every 2 frames; for example, gameTime 5
		// gives i = 2 and scale 1.
		int i = (gameTime / 2) % 4;
		float[] scales = { 0.96f, 0.98f, 1f, 0.98f };
		float X = scales[i];
		Tools.addImage(7, 14, offX + 240, 55, 0, X,
				X, (byte) 4, (byte) 0, 5000, null);
	}

	private void drawChooseBoss() {
		drawUIBg();
		// 标题文字
		drawUITitle();
		// 绘制循环界面
		UI.drawWindowGroup();
		// 绘制按钮
		UI.drawButton(5100);
	}

	
	/**
	 * Windows more than two window widths from the centre are skipped. alfId = (480 - |offX|) × 20
	 * / 480, so offX 120 gives 15. This stays within 0..20 only while |offX| ≤ 480.
	 */
	static void drawBossWindow(int index, int offX) {
		if (Math.abs(offX)<UI.dragWindow[UI.DW_MW]*2) {
			boolean unLock = Rank.rankLock[Engine.getGameRank(Engine.gameSeason,index)];
			int alfId = (480 - Math.abs(offX)) * 20 / 480;
			float[] skew =null;
			// Scale falls linearly from 1 at the centre to 0.7 at one window width (DW_MW). The
			// layer 5000 + 100 × scale, 5100 at the centre, puts nearer windows on top.
			float scale = (UI.dragWindow[UI.DW_MW] - Math.abs(offX)) * 0.3f / UI.dragWindow[UI.DW_MW] + 0.7f;
			int layer = (int) (100 * scale) + 5000;
			// 未解锁时封面画在下层
			int coverLayer = unLock ? layer : layer - 20;
			int[] degrees = null;

			int gameRank = Engine.getGameRank(Engine.gameSeason,index);

			int[] scalePoint = { offX + 240, 80 };

			int offY = 40;
			Tools.addImage(1, 0, offX + 240, 110, Tools.ALPHA[alfId], scale,
					scale, (byte) 3, (byte) 0, layer, degrees,
					skew, scalePoint);
			// The cover cycles through 5 frames, advancing every 2 paint calls.
			Tools.addImage(12, gameTime / 2 % 5, offX + 240 + 2, 115,
					Tools.ALPHA[alfId], scale, scale, (byte) 3,
					(byte) 0, coverLayer, degrees, skew,
					scalePoint);
			// 绘制季节boss名字
			Tools.addImage(12, index + 10, offX + 240, 250, Tools.ALPHA[alfId],
					scale, scale, (byte) 5, (byte) 0, coverLayer,
					degrees, skew, scalePoint);

			int fz = 10;
			Tools.addImage(12, 6, offX + 240, 243, Tools.ALPHA[alfId],
					scale, scale, (byte) 3, (byte) 0, layer,
					degrees, skew, scalePoint);


			// Any saved score above zero adds the score badge.
			if (Rank.highScore[gameRank] > 0) {
				Tools.addImage(12, 5, offX + 282 - fz, 284,
						Tools.ALPHA[alfId], scale, scale, (byte) 2,
						(byte) 0, layer, degrees, skew, scalePoint);
			}
			// A false rankLock shows the lock and star requirement. A true one shows the clear
			// badge, if the level was cleared, and the level's time from Data.rankTime.
			if (!Rank.rankLock[gameRank]) {

				drawUnlockBossWindow(index, offX, offY, alfId, scale, scalePoint,
						degrees, layer + 10);
			} else {
				if (Rank.clearDeck[gameRank]) {
					Tools.addImage(1, 3, offX + 336 - fz, 284,
							Tools.ALPHA[alfId], scale, scale, (byte) 2,
							(byte) 0, layer, degrees, skew, scalePoint);
				}
				Tools.addImage(12, 7, offX + 148, 268, Tools.ALPHA[alfId],
						scale, scale, (byte) 1, (byte) 0, layer,
						degrees, skew, scalePoint);
				Tools.addNum(Data.rankTime[gameRank], 12, 8, offX + 211, 268, 11,
						0, Tools.ALPHA[alfId], scale, scale,
						(byte) 1, layer, degrees, skew, scalePoint);
			}
			float[] data = {1f, 1.05f, 1f, 0.95f};
			// The boss name pulses through four factors, changing every 3 frames, on top of the
			// window scale.
			float nameScale = data[(gameTime / 3) % 4] * scale;
			// 绘制boss名字
			Tools.addGridImage(12, 31, offX + 240, 110+5,1,  12, 0, index, Tools.ALPHA[alfId],nameScale, nameScale, (byte) 4, (byte) 0, layer + 10, degrees, skew, scalePoint);
			// The darkening mask goes 10 layers under the window so it shades only what lies
			// behind.
			drawWindowMask(offX, offY, scale, scale, degrees, skew, layer-10);
		}
	}

	/**
	 * Shows the lock and a "have / need" star count. need is (index + 1) × Rank.NEEDSTAR, so the
	 * third boss needs 3 × NEEDSTAR. The owned count is capped at need, so it never reads higher
	 * than the requirement.
	 */
	private static void drawUnlockBossWindow(int index, int offX, int offY,
			int alfId, float scale, int[] scalePoint, int[] degrees,
			int layer) {
		Tools.addImage(7, 30, offX + 240, offY + 140,
				Tools.ALPHA[alfId], scale, scale, (byte) 4,
				(byte) 0, layer, degrees, null, scalePoint);
		Tools.addImage(1, 4, offX + 240 - 112 + 50, offY + 230,
				Tools.ALPHA[alfId], scale, scale, (byte) 4,
				(byte) 0, layer, degrees, null, scalePoint);
		// 绘制星星数值
		int needStar = (index + 1) * Rank.NEEDSTAR;
		Tools.addNum(Math.min(Rank.allScore, needStar), 7, 12, offX + 238,
				offY + 230, 11, -5, Tools.ALPHA[alfId], scale,
				scale, (byte) 7, layer, degrees, null, scalePoint);
		// Column 10 of the digit strip is drawn between the two numbers as the separator.
		Tools.addGridImage(7, 12, offX + 238 + 10, offY + 230, 11,  1, 10, 0, Tools.ALPHA[alfId],
				scale, scale, (byte) 4, (byte) 0, layer, degrees, null, scalePoint);
		Tools.addNum(needStar, 7, 12, offX + 238 + 20, offY + 230, 11,
				-5, Tools.ALPHA[alfId], scale, scale,
				(byte) 1, layer, degrees, null, scalePoint);

	}


	private void drawChooseRank() {
		drawUIBg();
		UI.drawWindowGroup();
		// 标题文字
		drawUITitle();
		UI.drawButton(5000);
	}
	
	

	/**
	 * Width of the choice box in line heights: 20 × 7 + 4 = 144 pixels.
	 */
	public static final int chooseMax = 7;

	
	/**
	 * Ring layout like drawSeasonWindow, but with radius 120 and a flatter y (cos / 3). For
	 * example, offX 0 gives (240, 200) at scale 1. Alpha index is scale × 20, halved when not
	 * selected, so a back window at scale 0.5 gets 10, or 5 if not selected.
	 */
	static void drawRankWindow1(int index, int offX) {
		boolean isSelect = index == UI.windowIndex;
		float[] skew = null;
		int r;
		int ox, oy, x, y;

		int gameRank = Engine.getGameRank(Engine.gameSeason, index);
		boolean unLock = Rank.rankLock[gameRank];

		
		// 比例
		double angle = offX * Math.PI / 180;
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		float scale = 0.5f + (float) (1 + cos) / 4;

		int i;
		//外框的比例（透明度）
		if (isSelect) {
			i = (int) (scale * 20);
		} else {
			i = (int) (scale * 20) >>1;
		}
		// 位置（半径、坐标）
		r = 120;
		ox = (int) (r * sin);
		oy = (int) (r * cos / 3);
		x = 240 + ox;
		y = 160 + oy;
		int[] scalePoint = { x, y };

		int layer = 5000 +  y;
				
		//boss所在外框
		Tools.addImage(1, 7, x, y, Tools.ALPHA[i], scale, scale,
				(byte) 4, (byte) 0, layer, null, skew);

		// Cleared levels add the clear badge and two mirrored ribbon pieces under it, at x ± 7.
		if (Rank.clearDeck[gameRank]) {
			Tools.addImage(1, 10, x, y - (int) (15 * scale),
					Tools.ALPHA[i], scale, scale, (byte) 4,
					(byte) 0, layer, null, skew);
			Tools.addImage(1, 24, x-7, y+22,
					Tools.ALPHA[i], scale, scale, (byte) 8,
					(byte) 0, layer, null, skew, scalePoint);
			Tools.addImage(1, 24, x+7, y+22,
					Tools.ALPHA[i], scale, scale, (byte) 2,
					(byte) 1, layer, null, skew, scalePoint);
		}

		// 绘制星级
		int score = Rank.highScore[gameRank];
		drawRankScore(score, x, y + (int) (20 * scale), i, scale, layer);

		// 绘制关卡序号
		Tools.addNum(index, 1, 6, x, y - 30, 9, 0,
				Tools.ALPHA[i], scale, scale, (byte) 3, layer, null,
				skew, scalePoint);
		
		if (unLock == false) {
			Tools.addImage(1, 11, x, y, Tools.ALPHA[i], 0f, 0f, (byte) 4,
					(byte) 0, layer + 2, null);
		}

	}
	/**
	 * Draws three stars at left, top-middle and right, using the filled image for the first score
	 * stars and the empty one for the rest. For example, score 2 fills left and middle. A score of
	 * 0 or less draws nothing, and the middle star sits one layer up.
	 */
	static void drawRankScore(int score, int x, int y, int alfId, float scale,
			int layer) {

		if (score > 0) {
			int[][] pos = new int[3][];
			pos[0] = new int[] { -15, 0 };
			pos[1] = new int[] { 0, -10 };
			pos[2] = new int[] { 15, 0 };
			for (int i = 0; i < pos.length; i++) {
				int img = i < score ? 8 : 9;
				Tools.addImage(1, img, (int) (pos[i][0] * scale) + x,
						(int) (pos[i][1] * scale) + y , Tools.ALPHA[alfId],
						scale, scale, (byte) 4, (byte) 0,
						layer + (i == 1 ? 1 : 0), null, null);
			}
		}
	}


	/**
	 * 绘制窗口遮罩效果
	 * 
	 * @param offX
	 *            偏移量
	 * @param offY
	 *            偏移量
	 * @param scaleX
	 *            宽缩放比例
	 * @param scaleY
	 *            高缩放比例
	 */
	static void drawWindowMask(int offX, int offY, float scaleX, float scaleY,
			int[] degrees, float[] skew, int layer) {
		// Semi-transparent black (alpha 0x66). Non-positive scales fall back to 1. For example,
		// scale 0.8 gives a 168x120 mask at x = 156 + offX, y = offY + 75, centred on 240.
		int winMaskColor = 0x66000000;

		if (scaleX <= 0 || scaleY <= 0) {
			scaleX = 1;
			scaleY = 1;
		}
		int w = (int) (210f * scaleX);
		int h = (int) (150f * scaleY);
		Tools.addMask(240 - (w >> 1) + offX, offY + 75, w, h, winMaskColor,
				layer, degrees, skew);
	}


	static void drawRankWindow(int index, int offX) {
		// The modulo wraps the fade every 480 pixels: offX 0 gives 20, 240 gives 10, and 480 gives
		// 20 again.
		int alfId = ((480 - Math.abs(offX) % 480) * 20) / 480;
		float dis = (float) offX / (float) 480;
		float[] skew = { 0f, Math.abs(dis) * 0.2f, dis > 0 ? 5 : 3 };
		// dis keeps its sign, so windows to the right shrink and windows to the left grow. offX
		// 240 gives 0.75 and -240 gives 1.25, and the skew grows by 0.2 per screen width of
		// offset.
		float scale = 1f - 0.5f * dis;
		int gameRank = Engine.getGameRank(Engine.gameSeason,index);
		boolean unLock = Rank.rankLock[gameRank];
		int layer = 5000 + 5 * 2;
		Tools.addImage(13, gameRank, offX + 240, 82,
				Tools.ALPHA[alfId], scale, scale, (byte) 3,
				(byte) 0, unLock ? 5000 + 5 * 2 : 5000, null, skew);
		Tools.addImage(1, 0, offX + 240, 70, Tools.ALPHA[alfId],
				scale, scale, (byte) 3, (byte) 0, layer, null,
				skew);
		int score = Rank.highScore[gameRank];
		// One star per point of high score, 38 pixels apart, starting at offX + 160.
		for (int i = 0; i < score; i++) {
			Tools.addImage(1, 4, offX + 160 + i * 38, 230,
					Tools.ALPHA[alfId], scale, scale, (byte) 4,
					(byte) 0, layer, null, skew);
		}
		if (Rank.clearDeck[gameRank]) {
			Tools.addImage(1, 3, offX + 240 + 59, 173,
					Tools.ALPHA[alfId], (byte) 0, (byte) 0, layer);
		}
		drawUnlockTower(gameRank, offX, 75, layer, Tools.ALPHA[alfId],
				null);
		if (!unLock) {
			Tools.addImage(7, 30, offX + 240, 140,
					Tools.ALPHA[alfId], 0f, 0f, (byte) 4,
					(byte) 0, layer, null);
		}
		drawWindowMask(offX, 0, scale, scale, null, skew, 5000);

	}
	/**
	 * Centres a row of tower icons 30 pixels apart: x = offX + (480 - n × 30) / 2 + 15. For
	 * example, 3 icons land at offX + 210, 240 and 270. Levels without an entry in
	 * Data.unlockTower draw nothing.
	 */
	static void drawUnlockTower(int gameRank, int offX, int y, int layer,
			int alf, int[] degrees) {
		if (gameRank < Data.unlockTower.length) {
			short[] unlockTower = Data.unlockTower[gameRank];
			float[] skew = null;
			float scale = 0;
			int setOffX = 30;
			int x = offX + (SCREEN_WIDTH - unlockTower.length * setOffX) / 2 + 15;
			int i = 0, index;
			for (; i < unlockTower.length; i++) {
				index = unlockTower[i];
				Tools.addGridImage(1, 5, i * setOffX + x, y,
						13, 1, Engine.soldier[index].icon, 0, alf, scale,
						scale, (byte) 4, (byte) 0,
						layer, degrees, skew, null);
			}

		}
	}

	/**
	 * One row per spark: x, y, clip index, rise speed, x drift and a 0..15 frame counter.
	 * initFireStarData makes 30 rows.
	 */
	short[][] fireStarData;
	Bitmap logo;

	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 320;

	private void initFireStarData() {
		int[] num = { 30, 6 };
		fireStarData = new short[num[0]][num[1]];
		for (int i = 0; i < fireStarData.length; i++) {
			initPerFireData(i);
		}
	}

	/**
	 * Respawns a spark below the bottom edge (y from 320 up) with a random clip, speed, drift and
	 * phase, so it rises into view.
	 */
	private void initPerFireData(int id) {
		fireStarData[id][0] = (short) Tools.nextInt(35, 800 - 35);// x
		fireStarData[id][1] = (short) Tools.nextInt(SCREEN_HEIGHT,
				SCREEN_HEIGHT + 100);// y
		fireStarData[id][2] = (short) Tools.nextInt(3);// clip
		fireStarData[id][3] = (short) Tools.nextInt(4, 8 + 1);// speed
		fireStarData[id][4] = (short) Tools.nextInt(0, 4);// x drift
		fireStarData[id][5] = (short) Tools.nextInt(0, 15 + 1);// frame
	}

	/**
	 * The table is built on first use. Each frame a spark drifts left during frames 0..7 of its
	 * 16-frame cycle and right during 8..15, rises by its speed, and respawns once y ≤ 0.
	 */
	public void drawFireStar(int layer) {
		if (fireStarData == null) {
			initFireStarData();
		}
		for (int i = 0; i < fireStarData.length; i++) {
			if (fireStarData[i][5] >= 8) {// 微调x的位置
				fireStarData[i][0] += fireStarData[i][4];
			} else {
				fireStarData[i][0] -= fireStarData[i][4];
			}
			if (++fireStarData[i][5] >= 16) {
				fireStarData[i][5] = 0;
			}
			fireStarData[i][1] -= fireStarData[i][3];
			if (fireStarData[i][1] <= 0) {
				initPerFireData(i);
			}
			Tools.addImage(10, 19, fireStarData[i][0],
					fireStarData[i][1], clipData[fireStarData[i][2]],
					(byte) 0, (byte) 0, layer);
		}
	}

	byte[][] clipData;

	private void drawLoad(int x, int y) {
		Tools.addImage(14, 0, 0, 0,
				(byte) 0, (byte) 0, 0);
		// t cycles 0..3, changing every 3 frames. It widens the clipped region of the loading
		// image by 11 pixels per step: 95, 106, 117, 128.
		int t = (gameTime / 3) % 4;
		Tools.addImage(14, 2, 347, 315, 0, 0, t * 11+95, 21, (byte) 2, (byte) 0,0);
		t++;
	}

	/**
	 * Keys outside the listed cases come back unchanged. For example, 53 ('5') and KEY_LS both
	 * return KEY_OK.
	 */
	public static int getKey(int key) {
		switch (key) {
		case KEY_UP:
		case KEY_2:
			key = KEY_UP;
			break;
		case KEY_DOWN:
		case KEY_8:
			key = KEY_DOWN;
			break;
		case KEY_LEFT:
		case KEY_4:
			key = KEY_LEFT;
			break;
		case KEY_RIGHT:
		case KEY_6:
			key = KEY_RIGHT;
			break;
		case KEY_OK:
		case KEY_LS:
		case KEY_5:
			key = KEY_OK;
			break;
		}
		return key;
	}

	static byte withStatus;

	/**
	 * Mode 0 switches immediately and cancels any fade in progress. Mode 1 switches now and fades
	 * in from black. Mode 2 keeps drawing the old status while fading to black, and paint switches
	 * at the end. Any other value only records withStatus and the resets below, leaving gameStatus
	 * and isSkip as they were.
	 */
	public static void setST(byte st, int with) {
		index = 0;
		lastStatus = gameStatus;
		withStatus = (byte) with;
		Effect.EffectV = new Vector<Effect>();
		Rank.gestureIndex = 0;
		switch (withStatus) {
		case 0:
			gameStatus = st;
			isSkip = false;
			break;
		case 1:
			gameStatus = st;
			nextStatus = st;
			alfIndex = 0;
			isSkip = true;
			break;
		case 2:
			nextStatus = st;
			alfIndex = 0;
			isSkip = true;
			break;
		}
		confirmKey = false;
		Tools.printImageGroup();

	}

	/**
	 * Fifteen shades of black, from alpha 0x11 to fully opaque, indexed by alfIndex during status
	 * fades.
	 */
	static int[] alfCol = { 0x11000000, 0x22000000, 0x33000000, 0x44000000,
			0x55000000, 0x66000000, 0x77000000, 0x88000000, 0x99000000,
			0xaa000000, 0xbb000000, 0xcc000000, 0xdd000000, 0xee000000,
			0xff000000 };

	/**
	 * Queues one full-screen overlay on layer 8000 and returns true on the 15th call, resetting
	 * alfIndex. In mode 1 the index runs backward, so the first frame is opaque.
	 */
	public static boolean drawChangeStatusEffect() {
		int i = withStatus == 1 ? alfCol.length - 1 - alfIndex : alfIndex;

		Tools.addRect(GameMap.setOffX, GameMap.setOffY, GameMap.screenWidth,
				GameMap.screenHeight, true, (byte) 13, alfCol[i], 8000);
		if (++alfIndex >= alfCol.length) {
			alfIndex = 0;
			return true;
		}
		return false;
	}

	static Context context;

	/**
	 * The first frame starts menu loading. The splash is decoded again on every frame and centred
	 * on a white fill. After at least 30 frames and a finished load, it sets up buttons 34 and 35
	 * and fades into ST_ISSOUND, recycling the bitmap on that frame only.
	 */
	private void drawSP(Canvas g, Paint p) {
		if (index ==0) {
			Engine.sourceManager(Engine.SM_INITMENU);
		}
		drawCleanScreen(g, Color.WHITE, p);
		Bitmap sp = BitmapFactory.decodeResource(res, R.drawable.sp);
		g.drawBitmap(sp, GameMap.setOffX+(SCREEN_WIDTH - sp.getWidth()) / 2,
				GameMap.setOffY+(SCREEN_HEIGHT - sp.getHeight()) / 2, null);
		if (++index >= 30 && Engine.loadCompleted == true) {
			UI.initButton(new short[] { 34, 35 });
			setST(ST_ISSOUND, 1);
			sp.recycle();
		}
	}

	private void drawSound() {
		Engine.drawColorScreenBG(Color.BLACK, 0);
		Tools.addImage(6, 6, 240, 160, (byte) 4, (byte) 0, 0);
		UI.drawButton(0);
	}

	static int faceID, iconID, iconPos;
	static String speaker;
	static char[][] talkInfo = new char[2][];
	static int startIndex, endIndex;
	static boolean talkkeyPressed;
	static byte openIndex;
	static byte side = 15;
	static byte COL_MAX = 12;
	static byte ROW_MAX = 2;

	private void drawOpen(int lev) {
		drawMenuBG();
		Tools.addImage(6, 0, 0, 0, (byte) 0, (byte) 0, lev);
		// Skips the prompt on frames where gameTime is a multiple of 5, so the text blinks off one
		// frame in five.
		if (gameTime % 5 == 0) return;

		Tools.addColorString("请点击屏幕继续", 
				240, 300, (byte) 4, 0xffeaa854,
				0xff9c3502, 0, 18);
	}

	private void menuDraw(int lev) {
		drawMenuBG();
		Tools.addImage(6, 0, GameMap.setOffX, GameMap.setOffY, (byte) 0, (byte) 0, lev, null);
		UI.drawButton(lev);
	}

	private void drawMenuStep(int lev) {

		Tools.addImage(6, 0, GameMap.setOffX, GameMap.setOffY, (byte) 0, (byte) 0, lev, null);
		drawStepButton(lev);
		UI.drawButton(lev);
	}

	/**
	 * menuWhether says whether the settings buttons are extending or retracting. menuIndex counts
	 * up while extending, and down to 0 while retracting.
	 */
	static boolean menuWhether = false;
	static int menuIndex;
	private static int menuIndexMax = 5;
	/**
	 * Toggles the direction. When retracting, menuIndex is capped at 5 so the buttons fold back
	 * from full length at once, without replaying the bounce frames.
	 */
	public static void initMenuStep() {
		menuWhether = !menuWhether;
		if (menuWhether == false) {
			if (menuIndex > menuIndexMax) {
				menuIndex = menuIndexMax;
			}
		}
		UI.initMenuStepButton();
		setST(ST_SETUP, 0);
	}

	private void drawStepButton(int layer) {
		float scaleX = 1, scaleY;
		// While extending, scaleY = menuIndex / 5, so menuIndex 2 gives 0.4. Past that, the bounce
		// table is indexed by (menuIndex - 5) / 2, capped at 5; for example, menuIndex 9 gives
		// 0.95.
		if (menuIndex < menuIndexMax) {
			scaleY = (menuIndex * 1f / menuIndexMax);
		} else {
			int bounce = Math.min((menuIndex - menuIndexMax) / 2,
					5);
			float[] bounceScales = {1.1f, 1f, 0.95f, 1f, 1.02f, 1f};
			scaleY = bounceScales[bounce];
		}
		int[] buttonId = {8, 9, 21, 22};
		// Grid columns 0/5 and 1/4 pick the on or off icon for music and sound.
		int buttonGridIndex[] = { Sound.openMusic ? 0:5,  Sound.openSound? 1:4, 2, 3};
		for (int i = 0; i < buttonId.length; i++) {
			int endY = i * 40 + 55;
			Button b = UI.getButtonById(buttonId[i]);
			int x = 452;
			int y = (int) (endY * scaleY) + 27;
			// Rotation is (endY - y + 27) × 5, which is zero when a button is fully out. For
			// example, the second button at scaleY 0.4 has endY 95 and y 65, so it turns 285
			// degrees.
			int[] degrees = new int[] { (endY - y + 27) * 5, x, y };
			Tools.addGridImage(6, 2, x, y, 6,  1, buttonGridIndex[i], 0,  scaleX * b.scaleX,scaleY * b.scaleY, (byte) 4, (byte) 0, layer, degrees);
		}
		if(menuWhether){
			menuIndex++;
		}else{
			if(menuIndex>0){
				menuIndex--;
			}
		}
	}

	private void drawPassGame() {
		GameMap.setOff(0, 0);
		drawMenuBG();
		String[] str = { "已通关", "敬请期待下一部", "感谢使用！" };
		for (int i = 0; i < str.length; i++) {
			Tools.addString(str[i], 240, 130 + i * 20, (byte) 4,
					0xffffffff, 20, 18);
		}
		index++;
	}

	private void drawOver(int x, int y) {

	}

	private void drawQuit(int x, int y) {

	}

	/**
	 * Opening curtain made of 33 black strips 15 pixels apart. Strip i starts shrinking once
	 * openIndex ≥ i: its width drops by 3 and its left edge moves right by 3 each step. It draws
	 * while openIndex ≤ 38, then the next call resets openIndex and returns true.
	 */
	static boolean drawOpenEft() {
		byte num = (byte) (SCREEN_WIDTH / side + 1);
		byte outPut = 3;
		if (openIndex <= side / outPut + num) {
			for (int i = 0; i < num; i++) {
				if (openIndex >= i)
					Tools.addRect(GameMap.setOffX + (openIndex - i) * outPut
							+ side * i, GameMap.setOffY, Math.max(12
							- (openIndex - i) * outPut, 0), SCREEN_HEIGHT, true,
							(byte) 0, 0xff000000, 9999);
				else {
					Tools.addRect(GameMap.setOffX + side * i, GameMap.setOffY, side,
							SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 9999);
				}
			}
			openIndex++;
		} else {
			openIndex = 0;
			return true;
		}
		return false;
	}

	private void drawStartEffect() {
		if (drawOpenEft()) {
			setST(ST_PLAY, 1);
		}

	}

	/**
	 * For frames 0..8, draws an 11-row by 17-column grid of black squares centred in 30-pixel
	 * cells, growing by 4 pixels a frame; at frame 8 they are 32 pixels and cover the cells. After
	 * that it fills the screen and moves on, to the end screen if the game is finished or to level
	 * choice otherwise.
	 */
	private void drawPassEffect(Canvas g) {
		if (index <= 8) {
			int si = side * 2;
			for (int i = 0; i < SCREEN_HEIGHT / si + 1; i++) {
				for (int j = 0; j < SCREEN_WIDTH / si + 1; j++) {
					Tools.addRect(GameMap.setOffX + j * si + (si / 2) - index * 2,
							GameMap.setOffY + i * si + (si / 2) - index * 2, index * 4,
							index * 4, true, (byte) 0, 0xff000000, 8000);
				}
			}
		} else {
			Tools.addRect(GameMap.setOffX, GameMap.setOffY, SCREEN_WIDTH,
					SCREEN_HEIGHT, true, (byte) 0, 0xff000000, 8000);
			if (Engine.gameFinish == true) {
				setST(ST_PASS_GAME, 1);
			} else {
				Engine.tonextST(Engine.SM_CHOOSERANK_RANK);
			}

		}
		index++;
	}

	/**
	 * Draws directly on the canvas, not through the Tools queue, and leaves the shared paint set
	 * to FILL and the given colour.
	 */
	public void drawCleanScreen(Canvas g, int color, Paint p) {
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		g.drawRect(0.0f, 0.0f, SCREEN_WIDTH, SCREEN_HEIGHT, p);
	}

	public void drawMenuBG() {
		Engine.drawColorScreenBG(Color.BLACK, 0);
	}

	/**
	 * Splits str into chunks of maxChar characters with a shorter last chunk; for example,
	 * "abcdefg" with 3 gives "abc", "def", "g". An empty string gives an empty array. maxChar 0
	 * throws on the division, and more than 127 chunks overflow the byte length.
	 */
	public static String[] changeString(String str, int maxChar) {
		byte len = (byte) ((str.length() + maxChar - 1) / maxChar);
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar,
					Math.min(i * maxChar + maxChar, str.length()));
		}
		return data;
	}

	byte drawOverIndex = 0;
	byte temp123;
	int temp;

	/**
	 * Status codes used as keys in paint. showNotify and hideNotify pause only when the status is
	 * above zero, so the negative splash and loading codes and ST_OPEN are never paused.
	 */
	protected static final byte ST_OPEN = 0;
	protected static final byte ST_LOADING = 1;
	protected static final byte ST_MENU = 2;
	protected static final byte ST_MIDMENU = 3;
	protected static final byte ST_SETUP = 4;
	protected static final byte ST_HELP = 5;
	protected static final byte ST_ABOUT = 6;
	protected static final byte ST_PLAY = 7;
	protected static final byte ST_OVER = 8;
	protected static final byte ST_PAUSE = 9;
	protected static final byte ST_SAVE = 12;
	protected static final byte ST_START_EFFECT = 13;
	protected static final byte ST_PASS_EFFECT = 14;
	protected static final byte ST_READY = 15;
	protected static final byte ST_PASS_GAME = 16;
	protected static final byte ST_QUIT = 17;
	protected static final byte ST_BACK = 18;
	protected static final byte ST_READ = 27;
	protected static final byte ST_SYSTEM = 29;
	protected static final byte ST_CP = -3;
	protected static final byte ST_SP = -4;
	protected static final byte ST_ISSOUND = -2;
	protected static final byte ST_LOADOPEN = -1;
	protected static final byte ST_SEASON = 37;
	protected static final byte ST_SELL = 52;
	protected static final byte ST_LOADNEXT = 61;
	/** 系统购买界面 */
	protected static final byte ST_BUY_TIP = 100;
	protected static final byte ST_RANK = 39;
	/** 选择boss界面 */
	protected static final byte ST_CHOOSEBOSS = 97;
	protected static final byte ST_CHOOSERANK = 98;
	protected static final byte ST_PP = 99;

	/**
	 * Values held by systemEvent; in this class, systemEventDraw draws only SYS_CHOOSE.
	 */
	static final byte SYS_NULL = 0;
	static final byte SYS_TALK = 2;
	static final byte SYS_TEXT = 3;
	static final byte SYS_CHOOSE = 4;
	static final byte SYS_LOADRES = 5;
	static final byte SYS_SHOW = 7;
	static final byte SYS_BUYMONEY = 8;
	static final byte SYS_BUYENEMY = 9;
	static final byte SYS_BUYHP = 10;
	static final byte SYS_MIDMENU = 11;
	static final byte SYS_BOSSREMIND = 12;
	static final byte SYS_SHOWRANK = 13;
	static final byte SYS_GO = 14;
	static final byte SYS_LASTWAVE = 15;
	static final byte SYS_ENEMYREMIND = 16;
	static final byte SYS_CLEARDECK = 17;
	static final byte SYS_WIN = 18;
	static final byte SYS_FAIL = 19;
	static final byte SYS_CHANGEWAVE = 20;
	static final byte SYS_TEACH = 21;
	static final byte SYS_TOUCHME = 22;
	static final byte SYS_SHOP = 23;
	static final byte SYS_SHOWTIMEBAR = 24;
	static final byte SYS_USETOWER = 25;
	static final byte SYS_PAYPOINT = 26;
	static final byte SYS_NORECORD = 32;
	static final byte SYS_NEWECORD = 33;
	final static byte SYS_BUYTIP = 50;

	private void systemEventDraw() {
		switch (systemEvent) {
		case SYS_CHOOSE:
			chooseDraw(GameMap.setOffX, GameMap.setOffY, 6000);
			break;
		}
	}

	static String title;

	public static void initTalk(int icon, int pos, int face, String accent,
			String txt, boolean isBattle, boolean isBI) {
	}

	public static void drawTalk(int x, int y, int lev) {

	}

	static void initChoose(String str, String[] s, boolean rs) {

	}

	private static void drawSpeaker(int x, int y, int lev) {
		
	}

	private static void drawHeadIcon(int x, int y, int lev) {
	
	}

	static void drawTalkBox(int x, int y, int lev) {

	}

	static byte remindEvent;
	static final byte RMD_NULL = 0;
	private static byte systemEvent;
	/**
	 * Last action from onTouchEvent, starting at -1. The help paging reads it to tell a drag in
	 * progress from a release.
	 */
	public static int touchEventAction = -1;

	public static boolean isSystemEvent() {
		return systemEvent != SYS_NULL;
	}

	public static byte getSystemEvent() {
		return systemEvent;
	}

	/**
	 * Also removes the buttons that were installed for the event.
	 */
	public static void clearSystemEvent() {
		System.out.println("clearSystemEvent");
		systemEvent = SYS_NULL;
		Button.removeSystemButton();
	}

	/**
	 * Only one system event can be active at a time. While one is set, this returns false and
	 * changes nothing, not even the pause. Otherwise it pauses the rank first, when asked, and
	 * records the event and whether other buttons stay usable.
	 */
	public static boolean setSystemEvent(byte event, boolean useButton,
			boolean pauseRank) {
		if (isSystemEvent()) {
			System.out.println("event = " + event + ", 系统事件设置失败！当前事件 >> "
					+ "systemEvent = " + systemEvent);
			return false;
		} else {
			if (pauseRank) {
				Rank.setPause();
			}
			systemEvent = event;
			useOtherButton = useButton;
			return true;
		}
	}

	void talkCtrl(int key) {
		switch (key) {
		case KEY_OK:
			talkkeyPressed = true;
			break;
		}
	}

	/**
	 * The box is 144 pixels wide and options × 20 + 4 high, centred on the screen. For example, 3
	 * options give h = 64, sy = y + 128 and a highlight bar 19 pixels high. The bar's colour
	 * cycles through four shades, one per frame. A title equal to the string "null" suppresses the
	 * talk box, so title and option must be non-null.
	 */
	public void chooseDraw(int x, int y, int lev) {
		int w = strHeight * chooseMax + 2 * 2;
		int h = option.length * strHeight + 2 * 2;
		int sx = x + (SCREEN_WIDTH - w) / 2;
		int sy = y + (SCREEN_HEIGHT - h) / 2;
		int[] cor = new int[] { 0xff533727, 0xff684531, 0xff7c523a, 0xff684531 };
		Tools.addRect(sx + 3, sy + 3 + choice * strHeight, w - 2 * 3,
				(h - 7) / option.length, true, (byte) 0,
				cor[gameTime % cor.length], lev);
		for (int i = 0; i < option.length; i++) {
			Tools.addString(option[i], w / 2 + sx, sy + 2 + strHeight / 2
					+ strHeight * i, (byte) 4,
					i == choice ? 0xffffffff : 0xff000000, lev,
					18);
		}
		if (!title.equals("null")) {
			drawTalkBox(x, y + SCREEN_HEIGHT, lev);
			UI.drawString(title, x + 10, y + SCREEN_HEIGHT - 42,
					20, 0xff000000, lev, COL_MAX, (byte) 0);
		}

	}

	public static boolean isRmdEvent() {
		return remindEvent != RMD_NULL;
	}

	public static void clearRmdEvent() {
		remindEvent = RMD_NULL;
	}

	static Button[] remindButton;

	/**
	 * Each row holds the six ints that Button.init receives, in order.
	 */
	public static void initRmdButton(int[][] buttonData) {
		remindButton = new Button[buttonData.length];
		for (int i = 0; i < remindButton.length; i++) {
			remindButton[i] = new Button();
			remindButton[i].init(buttonData[i][0], buttonData[i][1],
					buttonData[i][2], buttonData[i][3], buttonData[i][4],
					buttonData[i][5]);
		}
	}

	private void systemRemindDraw() {
		switch (remindEvent) {
		case RMD_INFO:
			drawInfo(GameMap.setOffX, GameMap.setOffY, 7000);
			break;
		}

	}

	private static byte infoTimeMax =  7;
	public static byte infoTime;

	/**
	 * Each string is converted into its own char rows through UI.changeString. The banner restarts
	 * at slide step 0 and gets a single full-screen button.
	 */
	public static void setInfo(String[] str) {
		infoTime = 0;
		infoStr = new char[str.length][2][];
		for (int i = 0; i < infoStr.length; i++) {
			UI.changeString(str[i], infoStr[i]);
		}
		remindEvent = RMD_INFO;
		setInfoButton();
	}
	private static void setInfoButton() {
		int[][] buttonData = new int[][] { {0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0} };
		initRmdButton(buttonData);
	}

	int[] addX;
	static final byte RMD_INFO = 1;
	static char[][][] infoStr;

	/**
	 * A single message is split into rows of INFO_MAX characters; for example, 30 characters give
	 * 3 rows. The banner is (strHeight + 4) × rows pixels high, centred at y + 160, and shifted by
	 * addX[infoTime]. Several messages use one row each.
	 */
	public void drawInfo(int x, int y, int layer) {
		if (infoStr == null)
			return ;
		int row = infoStr.length;
		if (row == 1) {
			int len = infoStr[0][0].length;
			row = (len + INFO_MAX - 1) / INFO_MAX; 
		}
		int offY = strHeight + 4;
		int h = offY * row;
		int startX = x;
		int startY = y + 160;
		Tools.addRect(addX[infoTime] + startX, startY - (h >> 1)-3, SCREEN_WIDTH, h+6, 0f, 0f,
				true, (byte) 0, 0x7f7f7f7f, layer);
		int strX = startX + 240 + addX[infoTime];
		int strY = startY - (h >> 1)+(strHeight>>1);
		for (int i = 0; i < infoStr.length; i++) {
			Tools.addChars(infoStr[i], strX, strY + offY * i, strHeight, offY, infoStr.length==1?INFO_MAX:99, strHeight,
					(byte) 3, layer
					);
		}
		if (infoTime != 3)
			infoTime++;
		if (infoTime == infoTimeMax) {
			clearRmdEvent();
		}
	}

	/** 暂停前的游戏状态 */
	static byte pauseSt;

	/**
	 * Saves the running status in pauseSt and switches to ST_PAUSE, unless the game is already
	 * paused, a payment is pending, or the status is not above zero. When no system event is
	 * active, it also lifts the rank's spare pause.
	 */
	public void showNotify() {
		if (gameStatus!= ST_PAUSE && !Message.sendpp && gameStatus>0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
		byte event = getSystemEvent();
		Log.v("keynum", ""+event);
		if(event == SYS_NULL){
		    Rank.relieveSparePause();
		}
	}

	/**
	 * Same pause rule as showNotify, without lifting the rank's spare pause.
	 */
	public void hideNotify() {
		if (gameStatus != ST_PAUSE && !Message.sendpp && gameStatus>0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
	}

	void pauseDraw(Canvas g, Paint p) {
		float[] scale = { 1f, 1.03f, 1f, 0.97f };
		int index = (gameTime / 3) % 4;
		Tools.addImage(14, 1, 240, 160, 0
				, scale[index], scale[index], (byte) 4
				, (byte) 0, 0, null);
	}

	/**
	 * Any key resumes the status saved before pausing and restarts the current music; the key
	 * value is not used.
	 */
	void pauseCtrl(int key) {
		gameStatus = pauseSt;
		Sound.playCurMusic();
	}

	public static int [] getXY = new int[2];
	/**
	 * Converts screen pixels to the 480x320 space; for example, on an 800x480 screen a touch at
	 * (400, 240) becomes (240, 160). Reflective exceptions from UI are printed and swallowed.
	 * getAction also carries pointer bits, so secondary-pointer actions match none of the cases.
	 * It always returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//处理后的GCanvas坐标
		getXY[0] = (int)(event.getX() / scaleWidthPercent);
		getXY[1] =(int)( event.getY() / scaleHeightPercent);


		touchEventAction = event.getAction();
		switch(touchEventAction){
		case MotionEvent.ACTION_DOWN:
			try {
				UI.ctrlGame_Pressed(getXY[0],getXY[1]);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				UI.ctrlGame_Released(getXY[0],getXY[1]);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			UI.ctrlGame_Dragged(getXY[0],getXY[1]);
			break;
		}
		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {

	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Forwards each touch to the GestureDetector, whose callbacks here all do nothing or return
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	/**
	 * Records the view size and starts a new DrawThread for each created surface, with isViewOn
	 * set before the thread starts.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ScreenW = this.getWidth();
		ScreenH = this.getHeight();
		dt = new DrawThread(this, this.getHolder());
		dt.isViewOn = true;
		if (!dt.isAlive()) {
			dt.start();
		}
	}
	/**
	 * Clears the isViewOn flag set in surfaceCreated and pauses music; the thread is not joined
	 * here.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		dt.isViewOn = false;
		Sound.pauseCurMusic();
	}
}
