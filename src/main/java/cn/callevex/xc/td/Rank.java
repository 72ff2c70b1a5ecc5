/*
 * Runs one tower-defense level: most of its state is static, so only one level is live at a time.
 * Each frame run() advances the script, camera, towers, enemies, enemy order, decks, wave end,
 * bullets and challenge timer, and then tests the script's wait conditions. paint() queues draw
 * calls through Tools, each at a numeric layer. Overlays such as banners, the shop, lessons, the
 * win and fail screens and item effects are opened as GCanvas system events, drawn by
 * drawSystemEvent and given buttons on Engine.sysBn. The script waits through sender(), and
 * finish() answers it once a wait condition holds. initRank, initEnemyData, initDeck and setPath
 * must fill the level data before init(), which reads deck and image.
 */
package cn.callevex.xc.td;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static fields are shared by every instance, so a new Rank replaces the previous Engine reference
 * and empties the item counts. Instance fields only hold the home animation and the shop texts
 * used by the draw methods.
 */
public final class Rank {
	// indexes into an enemy group record: id, count, path
	private static final byte EMT_ID = 0;
	private static final byte EMT_NUM = 1;
	private static final byte EMT_PATH = 2;
	public static final byte EVENT_NULL = -1;//事件空
	static final byte FT_DECK = 2;//焦点类型-防守区域
	static final byte FT_ENEMY = 1;//焦点类型-敌军
	static final byte FT_NULL = 0;//焦点类型-空
	static final byte MOVESTEP = 24;
	static final byte NEEDSTAR = 9;
	static final byte PROP_ALL = 4;
	static final byte PROP_DECK = 3;
	static final byte SHOPING = 3;
	/**
	 * shopState passes through SHOP_DOWN, SHOP_STRETCH, SHOP_SHOWMENU and SHOP_SHOWOTHER in that
	 * order, driven by checkShopIndex. SHOP_TOWER, SHOP_MONEY and SHOP_SKILL reuse the same
	 * numbers but name slots, not stages.
	 */
	static final byte SHOP_DOWN = 0;
	static final byte SHOP_MAX = 5;
	static final byte SHOP_MONEY = 1;
	static final byte SHOP_SHOWMENU = 2;
	static final byte SHOP_SHOWOTHER = 3;
	static final byte SHOP_SKILL = 2;
	static final byte SHOP_STRETCH = 1;
	static final byte SHOP_TOWER = 0;
	static final byte STARTMODE = 50;//起点动画图片索引
	static final byte T_BUILDTOWER = 0;//建造防御塔
	static final byte T_OPENSHOP = 3;//打开商店
	static final byte T_TOUCHGIFT = 6;//触摸奖励
	static short UsedGerId;
	static final byte WAVE_MAX = 2;
	static int allScore;
	static short awardEquip_perfect;
	static int awardExp;
	static int awardMoney;
	static short award_perfect;
	static int baseMoney;
	static int buyIndex;
	static int buyMoneyIndex;
	static boolean checkReleased;//检查松手
	static boolean checkSelected;//检查选择
	/**
	 * One flag per rank. addAward sets it once the level ends with curDeck at or above deckMax,
	 * and never clears it.
	 */
	static boolean[] clearDeck;
	static byte createDragSkillIndex;
	static byte createTowerIndex;
	static int createTowerType;
	static int curDeck;
	/**
	 * In challenge mode this holds the remaining time instead: runTime lowers it by one per
	 * countdown of timeIndex, and reaching 0 opens the fail screen.
	 */
	static int curHomeHp;//基地当前血量
	static int curScore;
	private static int deadX;
	private static int deadY;
	static String decDat;
	static Deck[] deck;
	static short deckHp;//防守区域HP
	static int deckMax;
	static byte dialogueIndex;
	static EnemyTD[] enemy;
	/**
	 * Group records copied from vEnemyData by createEnemy, each {type slot, count, path}. Group g
	 * owns enemy indexes getStart(g) up to getStart(g) + count.
	 */
	private static byte[][] enemyArray;
	static short[] enemyID;
	/**
	 * Count of the most recently released group, or 0 when the level has fewer than two groups;
	 * checkRefreshEnemy compares enemyNum against it.
	 */
	static int enemyMin;
	static String[] enemyNames;
	static int enemyNum;
	private static boolean enemyPause;
	/**
	 * Permutation of enemy indexes that runEnemySort reorders each unpaused frame.
	 */
	static int[] enemySort;
	static int enemyWave;
	static int energy;
	static Engine engine;
	static Event event;
	static int failIndex;
	/**
	 * Index into enemy or deck, depending on focusType; clearFocus and a repeated tap set it to -1
	 * with FT_NULL.
	 */
	static short focus;
	static byte focusType;
	static int gestureIndex;
	static byte gestureType;
	static int[] highScore;
	static int homeHpMax;//基地血量上限
	private static float iconScale;
	static String[] image;
	public static boolean isChangeRank;
	static boolean isCheckCreated;//是否检查创建
	static boolean isCheckRes;//是否检查资源
	static boolean isCreateing;
	static boolean isDraggingSkill;
	static boolean isDrawLabel;
	static boolean isDrawMask;//是否绘制教学蒙板
	static boolean isGesture;
	static boolean isMoveScreen;
	static boolean isSelected;
	static boolean isSelectedFloor;
	static boolean isSelectedTower;
	static byte labelIndex;
	static int lastWaveIndex;
	static String mapDat;
	static int maskColor;//教学蒙板颜色
	static int maskLevel;//教学蒙板层级
	/**
	 * Banner state shared by initMenuEffect and drawMenuEffect: menuEvent is the banner to chain
	 * next, menuIndex counts frames, menuSkew runs from -menuSkewMax up to menuSkewMax, and
	 * menuSpeed is its step per frame.
	 */
	private static byte menuEvent;
	private static int menuIndex;
	private static int menuSkew;
	private static int menuSpeed;
	static int money;
	/**
	 * One row per moving path: [0] path id, [1] current point, [2] direction (0 up, 1 right, 2
	 * down, 3 left, -1 at the last point), [3] and [4] the path's first x and y.
	 */
	static short[][] moveData;
	static short[][][] moveShandowData;
	private static int notPutIndex;
	/**
	 * path[id][point] holds {x, y} after setPath shifts each point by +20 on x and -20 on y.
	 */
	static short[][][] path;//路径数据
	static short resumeAt;
	private static boolean pause;
	static int posX;
	static int posY;
	/**
	 * {x, y, w, h} of the tower-choice grid, computed by getPutTowerArea around the selected tile.
	 */
	static int[] putTowerArea;
	/**
	 * Grid cells of soldier types shown in the build menu, row-major with towerIconColMax columns;
	 * -1 marks an empty cell.
	 */
	static short[] putTowerIndex;
	static boolean rankEnd;
	static byte rankID;//关卡ID
	static boolean[] rankLock;
	static byte rankMusic;
	static String rankName;//关卡名字
	static short releasedButtonId;//释放的按钮Id
	static boolean running;
	static int scoreIndex;
	static int shopFocus;
	static int shopIndex;
	static int[] shopNum;//商城内道具数量
	private static float shopOtherScale;
	static int shopState;
	static boolean showHead;
	static int showIndex;
	static int showTimeBarIndex;
	/**
	 * Animation state for drawSkewImg: skewRatio climbs from -skewMax to skewMax in steps of
	 * skewSpeed, pausing at 0 for skewWait frames.
	 */
	private static int skewMax;
	private static int skewRatio;
	private static int skewSpeed;
	private static int skewWait;
	static int slcFloorIndex;
	static int slcFloorX;
	static int slcFloorY;
	static Sprite start;
	static int tcIndex;//教学文字索引
	static int teachId;//教学任务Id
	static int teachIndex;//教学任务进度
	static int teachPlace;
	static boolean teachRule;
	static int teachTime;
	static int titbitsDegrees;
	static int[] titbitsSpeedX;
	static int[] titbitsSpeedY;
	static int[] titbitsX;
	static int[] titbitsY;
	static Tower[] tower;
	static String towerName;
	static int twIndex;//教学次索引
	static short[] unlocked_rank;
	static int useTowerIndex;
	static int waveMax;
	static byte weather;//天气类型
	static int winIndex;
	static float winScale;
	static boolean energyChanged = false;
	static int curWave = 0;
	static boolean showEnemy = false;
	static byte gameSpeed = 1;//游戏流程速度
	public static boolean noEnoughMoney = false;
	static boolean openAll = false;
	/**
	 * -1 means no sell animation; otherwise drawTowerSell counts frames 0 to 8 and then resets it.
	 */
	private static int deadIndex = -1;
	private static int menuSkewMax = 10;
	private static boolean finishEvent = false;
	/**
	 * -1 means the touch hint is idle; drawTouchMe counts it from 0 to 40.
	 */
	static int tmIndex = -1;
	static int shopIndexDownMax = 5;
	static int shopIndexStretchMax = 10;
	static int shopIndexMenuMax = 8;
	static int shopIndexOtherMax = 3;
	static short[][] teachPos = {{120, 160}, {0, 160}, {360, 160}};//新手教学位置
	static int twIndexMax = 5;
	static int tcIndexMax = 5;
	/**
	 * Soldier index used for the shop tower. Its bullet images are always preloaded by
	 * initBulletRes, even when that soldier is not active.
	 */
	static byte USETOWER_TYPE = 33;
	static byte USETOWER_MODE = 11;
	static int soldierTypeNum = -1;
	static int generalNum = -1;
	/**
	 * Active soldier types followed by a trailing -1 that initSoldierType always appends, so the
	 * length is the number of types plus one.
	 */
	static short[] soldierType = {-1};
	static byte towerIconOff = 40;
	static byte towerIconColMax = 3;
	/**
	 * Enemy groups queued by addEnemy and addEndLessEnemyData, each {type slot, count, path}.
	 * createEnemy consumes and empties the queue.
	 */
	private static Vector<byte[]> vEnemyData = new Vector<byte[]>();
	static byte show_noEnoughMoney = 0;
	static byte SCEEN_MOVE = 32;
	/**
	 * Screen-centre offsets: adjustScreen and moveSrceen place posX, posY at this point of the
	 * view.
	 */
	static int adjustX = GameMap.screenWidth / 2;
	static int adjustY = GameMap.screenHeight / 2;
	//阻止在关键位置放置防御塔
	private static short[][] notPutPoint = {{20, 300}, {60, 300}, {100, 300}, {460, 300}, {420, 300}, {380, 300}, {20, 260}, {60, 260}, {460, 260}, {420, 260},};
	static byte selectUnitIndex = -1;
	/**
	 * When set to {x, y}, selectTower only accepts the tower on that tile, and selecting it raises
	 * isSelected for checkSelected.
	 */
	static short[] appoint = null;
	static boolean runStart = false;
	public static int changeRankIndex = -1;
	public static int changeRankMax = 10;
	/**
	 * Frames left before runTime takes the next point of challenge time.
	 */
	static int timeIndex = 24;
	static short[] dialoguePos = new short[2];
	static short[] gesturePos = new short[4];
	static short[] createPos = new short[2];
	static short[] res = new short[3];//塔或技能花费的资源
	public static ArrayList<Bullet> bullet = new ArrayList<Bullet>();

	/**
	 * Current frame column into the homeMottion row chosen by the home's damage state.
	 */
	private int homeIndex;
	String[] buyStr = {"激光火龙果", "阳光灿烂卷", "强力大扫除", "清除装饰品", "精美大礼包"};
	String[] shopInfo = {"本关可使用植物中的高富帅【激光火龙果】！|一次购买即可获得5次使用机会，现在购买额外赠送300阳光！",
	                     "立刻增加1000阳光，造塔升级全靠它！|一次购买即可获得5次使用机会，现在购买额外赠送200阳光！",
	                     "清扫画面中所有怪物，除了BOSS基本都挡不住。|一次购买即可获得5次使用机会，现在购买额外赠送300阳光！",
	                     "开启全部关卡只需6元。| "};
	int homeDegrees = 0;
	int homeDegreesReverse = 180;
	/**
	 * Frame sequences for the three home states: full health, damaged, and below half.
	 */
	private int[][] homeMottion = {{0, 1, 0, 2}, {0, 1, 0, 2}, {0, 1, 2}};

	/**
	 * Also resets every shop item count to zero.
	 */
	public Rank(Engine eg) {
		engine = eg;
		initShopNum();
	}

	/**
	 * Array size is startRank plus the sum of rankLen: startRank 0 with rankLen {10, 10, 5} gives
	 * 25 entries. Only rankLock[startRank] starts unlocked; all scores start at 0.
	 */
	static void initRankData(int startRank, short[] rankLen) {
		int len = startRank;
		for (int i = 0; i < rankLen.length; i++) {
			len = len + rankLen[i];
		}
		highScore = new int[len];
		rankLock = new boolean[len];
		clearDeck = new boolean[len];
		rankLock[startRank] = true;
	}

	static void openAllRank() {
		for (int i = 0; i < Engine.seasonLock.length; i++) {
			Engine.seasonLock[i] = true;
		}
		for (int i = 0; i < rankLock.length; i++) {
			rankLock[i] = true;
		}
	}

	/**
	 * Reverses openAllRank: only season 0 and Engine.startRank stay unlocked.
	 */
	static void lockAllRank() {
		for (int i = 0; i < Engine.seasonLock.length; i++) {
			Engine.seasonLock[i] = i == 0;
		}
		for (int i = 0; i < rankLock.length; i++) {
			rankLock[i] = i == Engine.startRank;
		}
	}

	static void free() {
		enemyID = null;
		enemyNames = null;
		image = null;
		path = null;
		tower = null;
		enemy = null;
		deck = null;
		freeBullet();
		Effect.EffectV = new Vector<Effect>();
	}

	/**
	 * Any of the three flags pauses the level. Message.sendpp is raised by payShop and
	 * DirectPayShop, and while it stays set neither relieve method can lift the pause.
	 */
	public static boolean isPause() {
		return enemyPause || pause || Message.sendpp;
	}

	public static void setPause() {
		pause = true;
	}

	public static void setSparePause() {
		enemyPause = true;
	}

	/**
	 * Returns false and leaves enemyPause set while Message.sendpp is raised.
	 */
	public static boolean relieveSparePause() {
		boolean result = false;
		if (!Message.sendpp) {
			enemyPause = false;
			result = true;
		}
		return result;
	}

	/**
	 * Lifts both the main and the spare pause together, with the same Message.sendpp guard as
	 * relieveSparePause.
	 */
	public static boolean relievePause() {
		boolean result = false;
		if (!Message.sendpp) {
			pause = false;
			enemyPause = false;
			result = true;
		}
		return result;
	}

	/**
	 * The order matters: the script acts first, then the camera, units and waves move, and the
	 * wait checks at the end see this frame's state before they answer the script.
	 */
	public void run() throws IllegalArgumentException, SecurityException,
							IllegalAccessException, NoSuchFieldException
	{
		// The script only advances when nothing pauses the enemies, the home still has health, no
		// overlay event is open, and the player is not placing a tower or dragging a skill.
		if (!enemyPause && !Message.sendpp && curHomeHp > 0
				&& !GCanvas.isSystemEvent() && isCreateing == false
				&& isDraggingSkill == false) {
			Script.runScript();
		}
		moveSrceen();
		runTower();
		runEnemy();
		runEnemySort();
		runDeck();
		Engine.screenShake();
		checkWaveOver();
		runBullet();
		runTime();
		checkCreated();
		checkReleasedButton();
		checkSelected();
		checkRes();
	}

	public void paint(Canvas g, Paint p) throws IllegalArgumentException,
			SecurityException, IllegalAccessException,
			NoSuchFieldException {
		// Draws only on the level screen.
		if (GCanvas.gameStatus == GCanvas.ST_RANK) {
			Engine.map.panit(g, p, 0);
			drawTower();
			drawEnemy();
			drawPutTower();
			drawDeck();
			drawRankUI();
			drawStartAndHome();
			drawGradualMask();
			drawBuy();
			drawNotPut();
			drawBullet();
			drawTimeBar();
			drawTowerSell();
			drawTouchMe(4000);
			drawSystemEvent();
		}
	}

	static void initTowerSell(int x, int y) {
		deadIndex = 0;
		deadX = x;
		deadY = y;
	}

	/**
	 * Frames 0 to 3 show sprite column min(3, deadIndex) at full opacity. Frames 4 to 8 fade by
	 * indexing Tools.ALPHA with (8 - deadIndex) * 4, from 16 down to 0. The next call after frame
	 * 8 ends the animation.
	 */
	void drawTowerSell() {
		if (deadIndex == -1) {
			return;
		}
		int lev = 2000;
		int alf = 0;
		if (deadIndex > 8) {
			deadIndex = -1;
			return;
		}
		if (deadIndex > 3) {
			// Example: deadIndex 6 gives ALPHA[(8 - 6) * 20 / 5] = ALPHA[8].
			alf = Tools.ALPHA[(8 - deadIndex) * 20 / 5];
		}
		int index = Math.min(3, deadIndex);
		Tools.addImage(0, 50, deadX, deadY, index * 84, 0, 84, 84,
				alf, (byte) 4, (byte) 0, lev);
		deadIndex++;
	}

	private static void initBuyTipButton() {
		short[][] sysBnData =
				{
						{180, 220, 150, 46},
						{320, 90, 50, 50},
				};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	private static void initMidMenuButton() {
		short[][] sysBnData =
				{
						{170, 150, 140, 50},
						{170, 200, 140, 50},
						{170, 100, 140, 50},
						{170, 250, 55, 55},
						{255, 250, 55, 55},
				};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	private static void initPassButton() {
		short[][] sysBnData =
				{
						{240, 202, 115, 46},
						{120, 202, 115, 46},
				};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	/**
	 * For each event, buttonIndex lists the sysBn slots to draw, and strImg and bgImg give image
	 * indexes aligned with it; a bgImg entry of -1 skips that background. Example for SYS_MIDMENU:
	 * bgImg has 10 entries for 5 buttons, so a pressed sysBn[2] (i = 0) draws bgImg[5] = 68
	 * instead of bgImg[0] = 18. strImg only has 5 entries here, so the labels never swap. A
	 * pressed button shrinks to 0.95 of allScale.
	 */
	private void drawMidButton(int systemEvent, int layer) {
		byte[] buttonIndex = null;
		byte[] strImg = null;
		byte[] bgImg = null;
		byte[][] strClip = new byte[Engine.sysBn.length][];
		byte[][] bgClip = new byte[Engine.sysBn.length][];
		float allScale = 1.0f;
		int alf = 0;
		switch (systemEvent) {
			case GCanvas.SYS_SHOW:
				buttonIndex = new byte[] {0};
				bgImg = new byte[] {20, 70};
				break;
			case GCanvas.SYS_MIDMENU:
				buttonIndex = new byte[] {2, 0, 1, 3, 4};
				strImg = new byte[] {11, 17, 16, 25, 25};
				bgImg = new byte[] {18, 19, 19, -1, -1, 68, 69, 69, -1, -1};
				strClip = new byte[5][];
				// sound / music switches show the on or off half of the icon
				strClip[3] = new byte[] {
						0, (byte) (Sound.openSound ? 0 : 56), 56, 56
				};
				strClip[4] = new byte[] {
						56, (byte) (Sound.openMusic ? 0 : 56), 56, 56
				};
				break;
			case GCanvas.SYS_WIN:
				buttonIndex = new byte[] {0, 1};
				strImg = new byte[] {11, 5};
				bgImg = new byte[] {1, 0, 51, 50};
				allScale = winScale;
				break;
			case GCanvas.SYS_FAIL:
				buttonIndex = new byte[] {0, 1};
				strImg = new byte[] {6, 5};
				bgImg = new byte[] {1, 0, 51, 50};
				alf = Tools.ALPHA[failIndex * 20 / 10];
				break;
			case GCanvas.SYS_SHOP:
				buttonIndex = new byte[] {3, 4, 5};
				strImg = new byte[] {52, 53, 54};
				bgImg = new byte[] {0, 1, 0, 50, 51, 50};
				allScale = shopOtherScale;
				break;
			// The local timeIndex shadows the static countdown. It cycles 0 to 3 every two ticks,
			// so the second label's clip moves down 0, 28, 56, 84 pixels for a four-frame
			// animation.
			case 26: {
				buttonIndex = new byte[] {0, 1};
				strImg = new byte[] {52, 55};
				bgImg = new byte[] {0, 1, 50, 51};
				int timeIndex = GCanvas.gameTime / 2 % 4;
				strClip = new byte[2][];
				strClip[1] = new byte[] {
						0, (byte) (timeIndex * 28), 121, 28
				};
				break;
			}
			default:
				break;
		}
		// Unknown events leave buttonIndex null, so nothing is drawn.
		if (buttonIndex != null) {
			// a second half of the image arrays holds the pressed state
			boolean isChangeStr = strImg != null &&
					strImg.length == buttonIndex.length * 2;
			boolean isChangeBg = bgImg != null && bgImg.length == buttonIndex.length * 2;
			for (int i = 0; i < buttonIndex.length; i++) {
				int index = buttonIndex[i];
				boolean isPressed = Engine.sysBn[index].status == Button.BST_PRESSED;
				float scale = isPressed ? 0.95f : 1.0f;
				scale = scale * allScale;
				int bw = Engine.sysBn[index].w;
				int bh = Engine.sysBn[index].h;
				int bx = Engine.sysBn[index].x + bw / 2;
				int by = Engine.sysBn[index].y + bh / 2;
				if (bgImg != null && bgImg[i] != -1) {
					if (isPressed && isChangeBg) {
						Tools.addImage(4, bgImg[buttonIndex.length + i], bx, by,
								alf, scale, scale, bgClip[i], (byte) 4,
								(byte) 0, layer, null);
					} else {
						Tools.addImage(4, bgImg[i], bx, by,
								alf, scale, scale, bgClip[i], (byte) 4,
								(byte) 0, layer, null);
					}
				}
				if (strImg != null) {
					if (isPressed && isChangeStr) {
						Tools.addImage(4, strImg[buttonIndex.length + i], bx, by - 5,
								alf, scale, scale, strClip[i], (byte) 4,
								(byte) 0, layer, null);
					} else {
						Tools.addImage(4, strImg[i], bx, by - 5,
								alf, scale, scale, strClip[i], (byte) 4,
								(byte) 0, layer, null);
					}
				}
			}
		}
	}

	/**
	 * Unknown events return before drawMidButton, so they get no buttons. The banner events
	 * (SYS_SHOWRANK, SYS_GO, SYS_LASTWAVE, SYS_CLEARDECK, SYS_SHOWTIMEBAR) share drawMenuEffect,
	 * which dispatches again in drawSkewMenu.
	 */
	public void drawSystemEvent() {
		int systemEvent = GCanvas.getSystemEvent();
		switch (systemEvent) {
			case GCanvas.SYS_SHOW:
				drawShowTower(1, null, 5000);
				break;
			case GCanvas.SYS_BUYMONEY:
				drawBuyMoney(3000);
				break;
			case GCanvas.SYS_MIDMENU:
				drawMidMenu(5000);
				break;
			case GCanvas.SYS_BOSSREMIND:
				drawBossRemind(5000);
				break;
			case GCanvas.SYS_SHOWRANK:
			case GCanvas.SYS_GO:
			case GCanvas.SYS_LASTWAVE:
			case GCanvas.SYS_CLEARDECK:
			case GCanvas.SYS_SHOWTIMEBAR:
				drawMenuEffect(5000);
				break;
			case GCanvas.SYS_ENEMYREMIND:
				drawEnemyRemind(5000);
				break;
			case GCanvas.SYS_WIN:
				showWinPass(5000);
				break;
			case GCanvas.SYS_FAIL:
				showFailPass(5000);
				break;
			case GCanvas.SYS_TEACH:
				drawTeach();
				break;
			case GCanvas.SYS_SHOP:
				drawShop(5000);
				break;
			case GCanvas.SYS_USETOWER:
				drawUseTower(3000);
				break;
			case 26:
				drawPayPoint(5000);
				break;
			case 50:
				drawBuyTip(5000);
				break;
			default:
				return;
		}
		drawMidButton(systemEvent, 6999);
	}

	/**
	 * Opens event 50 with its two buttons; drawBuyTip reads buyIndex, which must be set first.
	 */
	static void initBuyTip() {
		initBuyTipButton();
		GCanvas.setSystemEvent((byte) 50, false, true);
	}

	private void drawBuyTip(int lev) {
		Tools.addImage(4, 9, 90, 30, (byte) 0, (byte) 0, lev);
		Tools.addImage(4, 69, 180, 220, (byte) 0, (byte) 0, lev);
		Tools.addImage(4, 54, 200, 230, (byte) 0, (byte) 0, lev);
		Tools.addImage(4, 75, 320, 90, (byte) 0, (byte) 0, lev);
		// The price table is one row ahead of buyStr: buyIndex 0 reads payprice[1].
		String result = "花费" + GCanvas.payprice[buyIndex + 1] + "元购买" +
				buyStr[buyIndex] + "?";
		Tools.addColorString(result, 142, 165, (byte) 0, -1, -9622784, lev, 12);
	}

	static void initMidMenu() {
		initMidMenuButton();
		GCanvas.setSystemEvent(GCanvas.SYS_MIDMENU, false, true);
	}

	private void drawMidMenu(int lev) {
		int sx = GameMap.setOffX + GameMap.screenWidth / 2;
		int sy = GameMap.setOffY + 64;
		Tools.addMask(GameMap.setOffX, GameMap.setOffY, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x33000000, lev);//黑色黑影
		Tools.addImage(4, 15, sx + 7, sy + 11, (byte) 3, (byte) 0, lev);
	}

	/**
	 * Every titbit starts at (240, 100) with a random velocity.
	 */
	static void initTitbits(int num) {
		titbitsX = new int[num];
		titbitsY = new int[num];
		titbitsSpeedX = new int[num];
		titbitsSpeedY = new int[num];
		titbitsDegrees = 0;
		for (int i = 0; i < num; i++) {
			initTitbit(i);
		}
	}

	static void initTitbit(int i) {
		titbitsX[i] = 240;
		titbitsY[i] = 100;
		titbitsSpeedX[i] = Tools.nextInt(-5, 5);
		titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		// a titbit must not stand still
		while (titbitsSpeedX[i] == 0 && titbitsSpeedY[i] == 0) {
			titbitsSpeedX[i] = Tools.nextInt(-5, 5);
			titbitsSpeedY[i] = Tools.nextInt(-5, 5);
		}
	}

	/**
	 * Each frame moves every titbit by its velocity and picks a random anchor. Titbits that
	 * Tools.isDraw rejects respawn at the centre. All titbits share one rotation about (240, 160),
	 * which turns 2 degrees per frame.
	 */
	static void drawTitbits(int layer) {
		final int[] degrees = {
				titbitsDegrees, 240, 160
		};
		for (int i = 0; i < titbitsX.length; i++) {
			titbitsX[i] += titbitsSpeedX[i];
			titbitsY[i] += titbitsSpeedY[i];
			byte anchor = (byte) Tools.nextInt(3);
			if (!Tools.isDraw(titbitsX[i], titbitsY[i], 8, 8, anchor)) {
				initTitbit(i);
			} else {
				Tools.addGridImage(4, 45, titbitsX[i], titbitsY[i], 7, 1,
						Tools.nextInt(6), 0, 0.0F, 0.0F, (byte) 4, anchor, layer, degrees);
			}
		}
		titbitsDegrees -= 2;
	}

	/**
	 * winScale starts small and showWinPass grows it. winIndex and scoreIndex time the stars in
	 * drawResult.
	 */
	static void initWinPass() {
		initPassButton();
		GCanvas.setSystemEvent(GCanvas.SYS_WIN, false, true);
		winScale = 0.1f;
		winIndex = 0;
		scoreIndex = 0;
		initTitbits(120);
	}

	private void showWinPass(int layer) {
		winIndex++;
		Tools.addMask(GameMap.setOffX, GameMap.setOffY, GameMap.screenWidth,
				GameMap.screenHeight, 0x33000000, layer);
		drawWinPassUI(winScale, layer);
		drawResult(curScore, 12, 9, layer);
		drawTitbits(layer);
		// The scale runs 0.1, 0.3, 0.5, 0.7, 0.9, then about 1.1 for one frame before it is set to
		// 1.0, which gives a small overshoot.
		if (winScale < 1.0F) {
			winScale = (float) (winScale + 0.2);
		} else {
			winScale = 1.0f;
		}
	}

	private void drawWinPassUI(float scale, int lev) {
		Tools.addImage(4, 9, 240, 24, 0, scale, scale, (byte) 3, (byte) 0, lev, null);
		Tools.addImage(4, 8, 240, 140, 0, scale, scale, (byte) 3, (byte) 0, lev, null);
	}

	/**
	 * Draws three empty star frames, then after winIndex passes 10 brings in one star per earned
	 * point, offTime frames apart. Each star flies in for offTime - stopTime frames and then
	 * stays.
	 */
	private void drawResult(int result, int offTime, int stopTime,
							int layer) {
		final int[][] starPos =
				{
						{180, 100}, {240, 90}, {300, 100}
				};
		for (int i = 0; i < starPos.length; i++) {
			Tools.addImage(4, 13, starPos[i][0], starPos[i][1], 0, winScale, winScale,
					(byte) 4, (byte) 0, layer + 2, null, null);
		}
		if (winIndex > 10) {
			for (int i = 0; i < result; i++) {
				if (scoreIndex > offTime * i) {
					float scale;
					int alfId;
					float[] skew = null;
					// With offTime 12 and stopTime 9, star 0 is in flight while scoreIndex is 1 or
					// 2. At 1, temp = 12 - 1 - 9 = 2, giving scale 2 * 3 / 3 + 1 = 3 and alfId (12
					// - 2) * 20 / 12 = 16. At 2, scale is 2 and alfId 18.
					if (scoreIndex < i * offTime + offTime - stopTime) {
						// star flies in, shrinking and fading in
						int temp = offTime - scoreIndex % offTime - stopTime;
						scale = temp * 3f / (offTime - stopTime) + 1;
						alfId = (offTime - temp) * 20 / offTime;
						skew = new float[] {temp * 0.1f, -temp * 0.1f, 2};
					} else {
						// The landing frame (scoreIndex 3 for star 0, 15 for star 1) adds a burst
						// effect and shakes the screen once.
						if (scoreIndex == i * offTime + offTime - stopTime) {
							Effect.addEffect(starPos[i][0],
									starPos[i][1], 10, 0, layer + 1);
							Engine.shakeTime = 4;
						}
						scale = 0;
						alfId = 20;
					}
					Tools.addImage(4, i + 1 <= result ? 14 : 13,
							starPos[i][0], starPos[i][1], Tools.ALPHA[alfId], scale, scale,
							(byte) 4, (byte) 0, layer + 2, null, skew);
				}
			}
			scoreIndex++;
		}
	}

	/**
	 * failIndex drives the fade-in in drawFailPassUI.
	 */
	static void initFailPass() {
		failIndex = 0;
		initPassButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.fail);
		GCanvas.setSystemEvent(GCanvas.SYS_FAIL, false, true);
	}

	private void showFailPass(int layer) {
		drawFailPassUI(layer);
	}

	/**
	 * failIndex stops at 10, so the alpha index runs from 0 to 20 and then holds.
	 */
	private void drawFailPassUI(int lev) {
		int alf = Tools.ALPHA[failIndex * 20 / 10];
		Tools.addImage(4, 10, 240, 87, alf, (byte) 3, (byte) 0, lev);
		Tools.addImage(4, 3, 240, 160, alf, (byte) 4, (byte) 0, lev);
		Tools.addImage(4, GCanvas.gameTime / 3 % 2 == 0 ? 28 : 29, 240, 87, alf,
				(byte) 3, (byte) 0, lev);
		Tools.addImage(4, 47, 240, 10, alf, (byte) 3, (byte) 0, lev);
		if (failIndex < 10) {
			failIndex++;
		}
	}

	/**
	 * finishEvent makes drawMenuEffect answer the waiting script once this banner closes.
	 */
	static void initLastWave() {
		initMenuEffect(GCanvas.SYS_LASTWAVE, GCanvas.SYS_NULL, 2, true);
		lastWaveIndex = 0;
		finishEvent = true;
	}

	/**
	 * While menuSkew is negative, the marker flies from the screen centre to just above the path
	 * start. Once the banner leaves, it climbs 3 pixels per frame, clamped to the screen.
	 */
	private void drawLastWave(int alf, int layer) {
		int aimX = GameMap.getFullTileX(path[0][0][0]);
		int aimY = GameMap.getFullTileY(path[0][0][1]) - 20;
		int x = Tools.atArea(aimX, 49, 431);
		int y = Tools.atArea(Math.max(aimY - lastWaveIndex * 3, 0), 21, 299);
		float scale = 0;
		int[] degrees = null;
		// Example with menuSkewMax 10 and menuSkew -6: index 4, so x has moved 4/10 of the way
		// from 240 toward aimX, scale is 1.5, and the spin is 180 degrees.
		if (menuSkew < 0) {
			// fly from the screen center to the start point
			int index = menuSkewMax - Math.abs(menuSkew);
			x = 240 - (240 - aimX) * index / menuSkewMax;
			y = 160 - (160 - aimY) * index / menuSkewMax;
			scale = Math.abs(menuSkew) * 0.25f;
			degrees = new int[] {
					Math.abs(menuSkew) * 30, x, y
			};
		}
		if (menuSkew > 0) {
			lastWaveIndex++;
		}
		Tools.addImage(4, 44, x, y, alf, scale, scale, (byte) 4, (byte) 0, layer, degrees);
	}

	static void initShowTower(int towerIndex) {
		showIndex = towerIndex;
		initShowTowerButton();
		GCanvas.sound.playMusicFromSoundPool(R.raw.win);
		GCanvas.setSystemEvent(GCanvas.SYS_SHOW, false, true);
	}

	private static void initShowTowerButton() {
		short[] buttonData =
				{
						187, 274, 106, 44, 0
				};
		Engine.sysBn[0].init(0, buttonData[0],
				buttonData[1], buttonData[2], buttonData[3], 0);
	}

	/**
	 * Fills the unlocked-soldier card from Engine.soldier[showIndex]: icon, name, description
	 * wrapped by GCanvas.changeString, three stat rows, and an effect label.
	 */
	private void drawShowTower(int scale, int[] degrees, int layer) {
		int x = 240;
		int y = 6;
		Tools.addMask(GameMap.setOffX, GameMap.setOffY, GameMap.screenWidth,
				GameMap.screenHeight, 587201024, layer);
		Tools.addImage(4, 21, x, y, 0, scale, scale, (byte) 3, (byte) 0, layer, degrees);
		int icon = Engine.soldier[showIndex].icon;
		Tools.addGridImage(4, 26, x, 84, 13, 1, icon, 0, 0.0F, 0.0F,
				(byte) 4, (byte) 0, layer, null);
		String name = Engine.soldier[showIndex].name;
		Tools.addColorString(name, x, 18, (byte) 3, -1, -9622784, layer, 16);
		String[] info = GCanvas.changeString(Engine.soldier[showIndex].info, 10);
		for (int i = 0; i < info.length; i++) {
			Tools.addString(info[i], x, 130 + i * 16, (byte) 3, -9622784, layer, 14);
		}
		int[] towerValue = new int[3];
		towerValue[0] = Engine.soldier[showIndex].atkPow;
		towerValue[1] = Engine.soldier[showIndex].rangePow;
		towerValue[2] = Engine.soldier[showIndex].speedPow;
		for (int i = 0; i < towerValue.length; i++) {
			// Each stat is clamped to 1 to 5 and drawn as that many pips, 17 pixels apart.
			int value = Tools.atArea(towerValue[i], 1, 5);
			drawTowerValue(value, 236, 174 + i * 22, 17, layer);
		}
		// Column 3 of the soldier's buff row picks a label: 0 gives an empty string, 1 to 4 give
		// the four effect names.
		int effect = Engine.buffData[Engine.soldier[showIndex].buffId][3];
		String[] str1 = {
				"", "减速", "中毒", "冰冻", "灼烧"
		};
		Tools.addColorString(str1[effect], 261, 245, (byte) 0, 0xffff0000, 0xffffffff, layer, 15);
	}

	private void drawTowerValue(int value, int x, int y, int offX, int layer) {
		for (int i = 0; i < value; i++) {
			Tools.addImage(4, 74, offX * i + x, y, (byte) 0, (byte) 0, layer);
		}
	}

	static void initEnemyRemind() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent(GCanvas.SYS_ENEMYREMIND, false, true);
		initSkewImg(10, 30, 2);
	}

	/**
	 * Alpha follows the skew: ALPHA[(10 - |skewRatio|) * 2] is 0 at either end and 20 when the
	 * banner is centred. The highlight flashes on 3 of every 5 ticks while it is centred. Reaching
	 * skewMax unpauses and closes the event.
	 */
	private void drawEnemyRemind(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		if (skewRatio == 0 && GCanvas.gameTime % 5 < 3) {
			Tools.addImage(4, 43, 240, 160, (byte) 4, (byte) 0, layer);
		}
		drawSkewImg(4, 42, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			Rank.relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	static void initBossRemind() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
		GCanvas.setSystemEvent(GCanvas.SYS_BOSSREMIND, false, true);
		initSkewImg(10, 30, 2);
	}

	private void drawBossRemind(int layer) {
		int alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
		if (skewRatio == 0 && GCanvas.gameTime % 5 < 3) {
			Tools.addImage(4, 41, 240, 160, (byte) 4, (byte) 0, layer);
		}
		drawSkewImg(4, 40, 240, 160, alf, (byte) 4, layer);
		if (skewRatio == skewMax) {
			Rank.relievePause();
			GCanvas.clearSystemEvent();
		}
	}

	static void initSkewImg(int skewMax_, int skewWait_, int skewSpeed_) {
		skewMax = skewMax_;
		skewWait = skewWait_;
		skewSpeed = skewSpeed_;
		skewRatio = -skewMax;
	}

	/**
	 * With initSkewImg(10, 30, 2), skewRatio climbs -10, -8, ..., 0 over five frames, then holds
	 * at 0 for 30 frames while skewWait counts down, then climbs 2, 4, ..., 10. The checks run
	 * after drawing, so the frame that drains skewWait still shows 0.
	 */
	static void drawSkewImg(int group, int imgIndex, int x, int y, int alf,
						   byte anchor, int layer) {
		float[] skew = new float[] {
				skewRatio, 0, 4
		};
		Tools.addImage(group, imgIndex, x, y, alf, 0f, 0f, anchor, (byte) 0, layer,
				null, skew);
		if (skewWait == 0 && skewRatio < skewMax) {
			skewRatio += skewSpeed;
		}
		if (skewRatio == 0 && skewWait > 0) {
			skewWait--;
		}
		if (skewRatio < 0) {
			skewRatio += skewSpeed;
		}
	}

	//边框弹出动画
	static void initMenuEffect(byte systemEvent, byte nextEvent, int speed, boolean pause) {
		GCanvas.setSystemEvent(systemEvent, false, pause);
		menuEvent = nextEvent;
		menuIndex = 0;
		menuSpeed = speed;
		menuSkew = -menuSkewMax;
	}

	/**
	 * Frames 0 to 5 draw nothing. From frame 6, the banner draws and its skew climbs by menuSpeed
	 * to 0. After frame 30, the skew climbs on to menuSkewMax. Then the event closes and either
	 * the chained banner opens, or the game unpauses and, for the last-wave banner, the script is
	 * answered.
	 */
	private void drawMenuEffect(int layer) {
		int alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		float[] skew = new float[] {
				menuSkew, 0, 4
		};
		// With speed 2 the skew goes -10 at frame 6 to 0 at frame 11; with speed 1 it reaches 0 at
		// frame 16.
		if (menuIndex > 5) {
			drawSkewMenu(alf, skew, layer);
			if (menuSkew < 0) {
				menuSkew += menuSpeed;
			}
		}
		menuIndex++;
		if (menuIndex > 30) {
			if (menuSkew < menuSkewMax) {
				menuSkew += menuSpeed;
			} else {
				GCanvas.clearSystemEvent();
				if (menuEvent != GCanvas.SYS_NULL) {
					// The chained banner has no further chain and is opened with the pause flag
					// false.
					initMenuEffect(menuEvent, GCanvas.SYS_NULL, menuSpeed, false);
				} else {
					relievePause();
					if (finishEvent) {
						finish();
						finishEvent = false;
					}
				}
			}
		}
	}

	private void drawSkewMenu(int alf, float[] skew, int layer) {
		switch (GCanvas.getSystemEvent()) {
			case GCanvas.SYS_SHOWRANK:
				drawShowRank(alf, skew, layer);
				break;
			case GCanvas.SYS_GO:
				drawShowGo(alf, skew, layer);
				break;
			case GCanvas.SYS_LASTWAVE:
				drawLastWave(alf, layer);
				break;
			case GCanvas.SYS_CLEARDECK:
				drawClearDeck(alf, skew, layer);
				break;
			case GCanvas.SYS_SHOWTIMEBAR:
				drawShowTimeBar(skew, layer);
				break;
			default:
				break;
		}
	}

	/**
	 * The rank banner chains into the GO banner.
	 */
	static void initShowRank() {
		initMenuEffect(GCanvas.SYS_SHOWRANK, GCanvas.SYS_GO, 2, true);
	}

	private void drawShowRank(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;
		Tools.addNum(Engine.gameSeason + 1, 4, 36, 210, y, 10, 0,
				alf, 0f, 0f, (byte) 7, layer, null, skew);
		Tools.addImage(4, 37, x, y, alf, 0f, 0f, (byte) 4,
				(byte) 0, layer, null, skew);
		Tools.addNum(Engine.getRankIndex() + 1, 4, 36, 270, y, 10, 0,
				alf, 0f, 0f, (byte) 1, layer, null, skew);
	}

	static void initShowGo() {
		initMenuEffect(GCanvas.SYS_GO, GCanvas.SYS_NULL, 2, true);
	}

	private void drawShowGo(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 160;
		float scale = Math.abs(menuSkew) * 0.25f;
		int[] degrees = null;
		if (menuSkew < 0) {
			degrees = new int[] {
					Math.abs(menuSkew * 15), x, y
			};
		}
		// With speed 2, menuSkew lands at 0 exactly on frame 11, so the shake marks the landing.
		// Scale goes from 2.5 down to 0 while the image spins in.
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		Tools.addImage(4, 39, x, y, alf, scale, scale, (byte) 4, (byte) 0, layer,
				degrees, null);
	}

	static void initClearDeck() {
		initMenuEffect(GCanvas.SYS_CLEARDECK, GCanvas.SYS_NULL, 2, false);
		GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
	}

	private void drawClearDeck(int alf, float[] skew, int layer) {
		int x = 240;
		int y = 280;
		float scale = Math.abs(menuSkew) * 0.25f;
		int[] degrees = null;
		if (menuSkew < 0) {
			degrees = new int[] {
					Math.abs(menuSkew * 15), x, y
			};
		}
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		Tools.addImage(4, 27, x, y, alf, scale, scale, (byte) 4, (byte) 0, layer,
				degrees, null);
	}

	/**
	 * Starts only when idle (-1) or not yet past its first frame, so a running hint is not
	 * restarted.
	 */
	static void initTouchMe() {
		if (tmIndex <= 0) {
			tmIndex = 0;
		}
	}

	/**
	 * The hint sits 40 pixels above the home, the last point of path 0. Frames 0 to 9: the first
	 * image pops out up-left. Frames 10 to 14: it wobbles 3, 0, -3, 0 degrees. Frames 15 to 24:
	 * nothing is drawn. Frames 25 to 34: the second image pops out up-right. Frames 35 to 39: it
	 * wobbles. Frame 40 returns to idle.
	 */
	static void drawTouchMe(int layer) {
		if (tmIndex != -1) {
			short[][] pathLine = path[0];
			int aimX = GameMap.getFullTileX(pathLine[pathLine.length - 1][0]);
			int aimY = GameMap.getFullTileX(pathLine[pathLine.length - 1][1]) - 40;
			int alf = 0;
			float scale = 0.0F;
			int[] degrees = null;
			int x = aimX;
			int y = aimY;
			int imgId = 0;
			if (tmIndex < 10) {
				// first hint pops out to the upper left
				alf = Tools.ALPHA[tmIndex * 20 / 10];
				scale = tmIndex * 0.1F + 0.01F;
				x += tmIndex * -20 / 10;
				y += tmIndex * -20 / 10;
			} else if (tmIndex < 15) {
				int[] offDegrees = {1, 0, -1, 0};
				degrees = new int[] {offDegrees[GCanvas.gameTime % 4] * 3, aimX, aimY};
				x -= 20;
				y -= 20;
			} else {
				// The hidden gap must still advance tmIndex, because the increment at the end is
				// skipped by the return.
				if (tmIndex < 25) {
					tmIndex++;
					return;
				}
				if (tmIndex < 35) {
					// second hint pops out to the upper right
					imgId = 1;
					int index = tmIndex - 25;
					alf = Tools.ALPHA[index * 20 / 10];
					scale = index * 0.1F + 0.01F;
					x += index * 20 / 10;
					y += index * -20 / 10;
				} else {
					if (tmIndex >= 40) {
						tmIndex = -1;
						return;
					}
					imgId = 1;
					int[] offDegrees = {1, 0, -1, 0};
					degrees = new int[] {offDegrees[GCanvas.gameTime % 4] * 3, aimX, aimY};
					x += 20;
					y -= 20;
				}
			}
			x = Tools.atArea(x, 36, 444);
			y = Tools.atArea(y, 24, 296);
			Tools.addGridImage(4, 46, x, y, 2, 1, imgId, 0, alf, scale, scale, (byte) 4, (byte) 0, layer, degrees, null, null);
			tmIndex++;
		}
	}

	/**
	 * Uses the spare pause only, so lifting it in freeShop leaves the main pause untouched. Focus
	 * starts on slot 0, and the board replays its drop animation from SHOP_DOWN.
	 */
	static void initShop() {
		setSparePause();
		shopFocus = 0;
		shopIndex = 0;
		shopState = SHOP_DOWN;
		shopOtherScale = 0.0001F;
		GCanvas.setSystemEvent(GCanvas.SYS_SHOP, false, false);
		initShopButton();
	}

	static void initShopButton() {
		short[][] sysBnData =
				{
						{37, 68, 127, 130},
						{177, 68, 127, 130},
						{317, 68, 127, 130},
						{47, 274, 115, 46},
						{189, 274, 115, 46},
						{326, 274, 115, 46},
				};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	static void initShopNum() {
		shopNum = new int[5];
		for (int i = 0; i < shopNum.length; i++) {
			shopNum[i] = 0;
		}
	}

	/**
	 * Needs at least one of the focused item. freeShop closes the shop and lifts the spare pause
	 * before the item opens its own event. Slot 0 starts shop-tower placement, 1 the money shower,
	 * 2 kills enemies, 3 destroys decks. Each also records an analytics use.
	 */
	static boolean useShop() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		boolean result = false;
		if (shopFocus >= 0 && shopFocus < shopNum.length) {
			if (shopNum[shopFocus] < 1) {
				GCanvas.setInfo(new String[] {"数量不足，请先购买再使用"});
			} else {
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				freeShop();
				switch (shopFocus) {
					case 0:
						if (canUseTower()) {
							initUseTower();
						} else {
							GCanvas.setInfo(new String[] {"没有空余的位置了！"});
						}
						UMGameAgent.use("use_tower", 1, 4.0);
						break;
					case 1:
						// At 5000 money or more, the method returns false before the count drops,
						// so the item is kept, but the shop is already closed.
						if (money >= 5000) {
							GCanvas.setInfo(new String[] {"阳光充足,快种植植物防守吧！"});
							return result;
						}
						initBuyMoney();
						UMGameAgent.use("get_menoy", 1, 3.0);
						break;
					case 2:
						killAllEnemy();
						UMGameAgent.use("del_Enemy", 1, 2.0);
						break;
					case 3:
						setDeckHp();
						UMGameAgent.use("del_deck", 1, 1.0);
						break;
					default:
						break;
				}
				// Apart from the early return above, the count drops by one after the switch.
				shopNum[shopFocus]--;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Caps owned items at 90. Raising Message.sendpp pauses the level through isPause, and only
	 * code outside this class can clear it. Payment rows are one ahead of shop slots: slot 0 buys
	 * row 1.
	 */
	static boolean payShop() {
		boolean result = false;
		if (shopFocus >= 0) {
			if (shopNum[shopFocus] >= 90) {
				GCanvas.setInfo(new String[] {"道具数量足够多了哟！亲~"});
			} else {
				Message.sendpp = true;
				shopBuy(shopFocus + 1);
				result = true;
			}
		}
		return result;
	}

	static boolean DirectPayShop(int num) {
		boolean result = false;
		if (num >= 0) {
			if (shopNum[num] >= 90) {
				GCanvas.setInfo(new String[] {"道具数量足够多了哟！亲~"});
			} else {
				Message.sendpp = true;
				shopBuy(num + 1);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sends the alias and description from the chosen payInfo row to GCanvas.gamePay along with
	 * the row number.
	 */
	public static void shopBuy(int index) {
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", Message.payInfo[index][0]);
		payParams.put("toolsDesc", Message.payInfo[index][1]);
		GCanvas.gamePay(payParams, index);
	}

	static void freeShop() {
		GCanvas.clearSystemEvent();
		relieveSparePause();
	}

	static void setShopSate(byte state) {
		shopState = state;
		shopIndex = 0;
	}

	/**
	 * Each stage lasts until shopIndex passes its limit: SHOP_DOWN 6 frames, SHOP_STRETCH 11,
	 * SHOP_SHOWMENU 9. SHOP_SHOWOTHER has no limit. setShopSate restarts the counter for every
	 * stage, and the last change plays a sound.
	 */
	static void checkShopIndex() {
		switch (shopState) {
			case SHOP_DOWN:
				if (shopIndex > shopIndexDownMax) {
					setShopSate(SHOP_STRETCH);
				}
				break;
			case SHOP_STRETCH:
				if (shopIndex > shopIndexStretchMax) {
					setShopSate(SHOP_SHOWMENU);
				}
				break;
			case SHOP_SHOWMENU:
				if (shopIndex > shopIndexMenuMax) {
					setShopSate(SHOP_SHOWOTHER);
					GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
				}
				break;
			default:
				break;
		}
	}

	private void drawShop(int layer) {
		drawShopBg(layer);
		drawShopMenu(layer);
		drawShopOther(layer);
		shopIndex++;
		checkShopIndex();
	}

	/**
	 * The board is drawn as mirrored halves: each image appears twice with flips 0 and 1 and
	 * anchors 6 and 0. The lower piece sits 199 pixels times scaleY below the upper one.
	 */
	public static void drawShopBg(int layer) {
		int offY = 295;
		int alf = 0;
		int[] degrees = null;
		float scaleX = 1.0F;
		float scaleY = 1.0F;
		// During the drop, y = shopIndex * 295 / 5 - 295: frame 0 gives -295 (off-screen), frame 5
		// gives 0.
		if (shopState == SHOP_DOWN) {
			offY = shopIndex * 295 / shopIndexDownMax;
		}
		int x = 240;
		int y = offY - 295;
		// The bounce table is read every two frames: frames 0 and 1 give 1.1, frames 2 and 3 give
		// 1.0, then 0.95, 1.0 and 1.05, and frame 10 onward gives 1.0.
		if (shopState == SHOP_STRETCH) {
			// small bounce when the board stretches
			float[] scale = {1.1F, 1.0F, 0.95F, 1.0F, 1.05F, 1.0F};
			scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
		}
		Tools.addImage(11, 0, 241, y, alf, scaleX, scaleY, (byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 0, x, y, alf, scaleX, scaleY, (byte) 0, (byte) 1, layer, degrees);
		int off = (int) (199.0F * scaleY);
		Tools.addImage(11, 1, 241, y + off, alf, scaleX, scaleY, (byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 1, x, y + off, alf, scaleX, scaleY, (byte) 0, (byte) 1, layer, degrees);
	}

	/**
	 * Cards sit at x 100, 240 and 380. Card i unfolds one frame after card i - 1, using scaleY =
	 * clamp(shopIndex - i, 0, 3) / 3 + 0.001. The focused card blinks between two images every two
	 * ticks.
	 */
	private void drawShopMenu(int layer) {
		if (shopState >= SHOP_SHOWMENU) {
			int[] startIndex = {0, 1, 2};
			for (int i = 0; i < startIndex.length; i++) {
				int index = Tools.atArea(shopIndex - startIndex[i], 0, 3);
				int x = i * 140 + 100;
				int y = 199;
				float scaleY;
				if (shopState == SHOP_SHOWMENU) {
					scaleY = index / 3.0F + 0.001F;
				} else {
					scaleY = 1.0F;
				}
				int img;
				if (i == shopFocus) {
					img = GCanvas.gameTime / 2 % 2 == 0 ? 2 : 4;
				} else {
					img = 3;
				}
				Tools.addImage(11, img, x, y, 0, 1.0F, scaleY, (byte) 5, (byte) 0, layer, null);
			}
		}
	}

	/**
	 * shopOtherScale = clamp(shopIndex / 3, 0.1, 1.1): frame 1 gives 0.33, frame 3 gives 1.0,
	 * frame 4 gives 1.1, and from frame 5 the width is fixed at 1.0. drawMidButton reuses this
	 * scale for the shop buttons.
	 */
	private void drawShopOther(int layer) {
		if (shopState >= SHOP_SHOWOTHER) {
			// Only the first three item counts appear on the cards; slots 3 and 4 show only in the
			// bottom bar.
			shopOtherScale = Tools.atArea(shopIndex * 1.0F / shopIndexOtherMax, 0.1F, 1.1F);
			float scaleX = shopOtherScale;
			if (shopIndex > shopIndexOtherMax + 1) {
				scaleX = 1.0F;
			}
			Tools.addImage(11, 12, 240, 4, 0, scaleX, 1.0F, (byte) 3, (byte) 0, layer, null);
			for (int i = 0; i < 3; i++) {
				int x = i * 140 + 100;
				Tools.addImage(11, i + 6, x, 65, 0, scaleX, 1.0F, (byte) 3, (byte) 0, layer, null);
				Tools.addImage(11, i + 14, x, 134, 0, scaleX, scaleX, (byte) 4, (byte) 0, layer, null);
				Tools.addImage(11, 5, x, 181, 0, scaleX, 1.0F, (byte) 4, (byte) 0, layer, null);
				Tools.addNum(shopNum[i], 11, 13, x + 21, 181, 10, 0, scaleX, 1.0F, (byte) 4, layer, null);
			}
			drawShopInfo(shopFocus, layer);
		}
	}

	private void drawShopInfo(int index, int layer) {
		if (index >= 0 && index < this.shopInfo.length) {
			String[] shopInfo = Variable.splitString(this.shopInfo[index], "|");
			for (int i = 0; i < shopInfo.length; i++) {
				int size = 15;
				Tools.addString(shopInfo[i], 40, i * 25 + 215, (byte) 0, -1, layer, size);
			}
		}
	}

	/**
	 * Reuses the shop's shopIndex and shopState counters, so it cannot run alongside the shop.
	 */
	static void initPayPoint() {
		shopIndex = 0;
		shopState = 0;
		GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
		GCanvas.setSystemEvent((byte) 26, false, true);
		initPayPointButton();
	}

	static void initPayPointButton() {
		short[][] sysBnData =
				{
						{47, 274, 115, 46},
						{326, 274, 115, 46},
				};
		for (int i = 0; i < sysBnData.length; i++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
					sysBnData[i][2], sysBnData[i][3], 0);
		}
	}

	static void freePayPoint() {
		GCanvas.clearSystemEvent();
		relievePause();
	}

	private void drawPayPoint(int layer) {
		drawPayPointBg(layer);
		drawPayPointInfo(layer);
		shopIndex++;
		checkSMSIndex();
	}

	/**
	 * Same drop and bounce as drawShopBg, except both halves of each piece share x 240.
	 */
	private void drawPayPointBg(int layer) {
		int offY = 295;
		int alf = 0;
		int[] degrees = null;
		float scaleX = 1.0F;
		float scaleY = 1.0F;
		if (shopState == 0) {
			offY = shopIndex * 295 / shopIndexDownMax;
		}
		int x = 240;
		int y = offY - 295;
		if (shopState == 1) {
			float[] scale = {1.1F, 1.0F, 0.95F, 1.0F, 1.05F, 1.0F};
			scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
		}
		Tools.addImage(11, 0, x, y, alf, scaleX, scaleY, (byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 0, x, y, alf, scaleX, scaleY, (byte) 0, (byte) 1, layer, degrees);
		int off = (int) (199.0F * scaleY);
		Tools.addImage(11, 1, x, y + off, alf, scaleX, scaleY, (byte) 6, (byte) 0, layer, degrees);
		Tools.addImage(11, 1, x, y + off, alf, scaleX, scaleY, (byte) 0, (byte) 1, layer, degrees);
	}

	/**
	 * One card at (240, 210) unfolds over three frames in stage 2, with the fourth shop text below
	 * it.
	 */
	private void drawPayPointInfo(int layer) {
		if (shopState >= 2) {
			int[] startIndex = new int[1];
			for (int i = 0; i < startIndex.length; i++) {
				int index = Tools.atArea(shopIndex - startIndex[i], 0, 3);
				int x = 240;
				int y = 210;
				Tools.addImage(11, 18, x, y, 0, 1.0F, shopState == 2 ? index / 3.0F + 0.001F : 1.0F,
						(byte) 5, (byte) 0, layer, null);
			}
			drawShopInfo(3, layer);
		}
	}

	/**
	 * Only stages 0 to 2 exist here: after 6 and 11 frames the state settles on 2.
	 */
	private void checkSMSIndex() {
		switch (shopState) {
			case 0:
				if (shopIndex > shopIndexDownMax) {
					setShopSate((byte) 1);
				}
				break;
			case 1:
				if (shopIndex > shopIndexStretchMax) {
					setShopSate((byte) 2);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * teachId and teachPlace must be set before initTeachButton, which chooses and places the
	 * buttons by them. pos indexes teachPos, so only 0 to 2 are valid.
	 */
	public static void initTeach(int id, int pos) {
		teachRule = true;
		teachId = id;
		teachPlace = pos;
		teachIndex = 0;
		twIndex = 0;
		tcIndex = 0;
		teachTime = 0;
		initTeachButton(teachPos[pos]);
		GCanvas.setSystemEvent(GCanvas.SYS_TEACH, false, true);
		GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
	}

	/**
	 * Only clears teachRule. runTeachRule then slides the window out and calls freeTeach once both
	 * indexes reach 0.
	 */
	private static void closeTeach() {
		teachRule = false;
	}

	/**
	 * Closes the lesson event, answers the waiting script, and lifts the pause.
	 */
	public static void freeTeach() {
		GCanvas.clearSystemEvent();
		finish();
		relievePause();
	}

	private void drawTeach() {
		drawTeachWindow();
		drawTeachButton();
		runTeachRule();
	}

	private void drawTeachWindow() {
		// The window starts 240 pixels off to its side: x = place x ± (5 - twIndex) * 240 / 5, so
		// twIndex 0 gives a 240-pixel offset and twIndex 5 places it exactly.
		int y = teachPos[teachPlace][1] - 125;
		int x;
		// the window slides in from the side it is placed on
		if (teachPlace == 2) {
			x = teachPos[teachPlace][0] + (twIndexMax - twIndex) * 240 / twIndexMax;
		} else {
			x = teachPos[teachPlace][0] - (twIndexMax - twIndex) * 240 / twIndexMax;
		}
		byte trans = (byte) (teachPlace == 2 ? 0 : 1);
		int alf = 0;
		int tcAlf = Tools.ALPHA[tcIndex * 20 / tcIndexMax];
		int scale = 0;
		int layer = 5000;
		int[] degrees = null;
		float[] skew = null;
		switch (teachId) {
			case T_BUILDTOWER: {
				Tools.addImage(15, 10, x, y, alf, scale, scale, (byte) 3, trans, layer, degrees, skew);
				// Caption image by step: steps 0 and 1 share image 0, step 2 uses image 1, steps 3
				// and 4 use image 2. Step 2 advances to 3 by itself after 20 frames and restarts
				// the caption fade.
				int[] tcImg = {0, 0, 1, 2, 2};
				Tools.addImage(15, tcImg[teachIndex], x, y + 35, tcAlf, scale, scale, (byte) 3, (byte) 0, layer,
						degrees, skew);
				if (teachIndex == 2 && teachTime > 20) {
					teachIndex = 3;
					tcIndex = 0;
				}
				break;
			}
			case T_OPENSHOP:
				drawTeachShop(x, y, tcAlf, scale, trans, layer);
				break;
			default:
				Tools.addImage(15, 10, x, y, alf, scale, scale, (byte) 3, trans, layer, degrees, skew);
				Tools.addImage(15, teachId, x, y + 35, alf, scale, scale, (byte) 3, (byte) 0, layer, degrees, skew);
				break;
		}
	}

	/**
	 * Lesson steps: 0 shows the intro window; 1 runs the shop animation; 2 dims the screen as
	 * teachTime grows up to ALPHA[10]; 3 shows only the shop; 4 shows the tile highlight of the
	 * shop tower.
	 */
	private void drawTeachShop(int x, int y, int alf, float scale, byte trans, int layer) {
		int[] degrees = null;
		float[] skew = null;
		switch (teachIndex) {
			case 0:
				Tools.addImage(15, 10, x, y, alf, scale, scale, (byte) 3, trans, layer, degrees, skew);
				Tools.addImage(15, teachId, x, y + 35, alf, scale, scale, (byte) 3, (byte) 0, layer, degrees, skew);
				break;
			case 1:
				drawShop(layer);
				drawMidButton(GCanvas.SYS_SHOP, layer);
				// Once the shop's item row has fully appeared, the lesson moves the window to
				// place 2, binds button 0 next to it and button 1 over card 0, and moves to step 2
				// by itself.
				if (shopState == SHOP_SHOWOTHER && shopIndex > shopIndexOtherMax) {
					twIndex = 0;
					tcIndex = 0;
					teachPlace = 2;
					teachTime = 0;
					short[] pos = Rank.teachPos[teachPlace];
					int[] buttonData = {pos[0] + 46, pos[1] + 252, 44, 32, 0};
					Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], 0);
					Engine.sysBn[1].init(1, 37, 68, 127, 130, 0);
					teachIndex++;
				}
				break;
			case 2:
				drawShop(layer);
				drawMidButton(GCanvas.SYS_SHOP, layer);
				// The mask deepens with teachTime and stops at ALPHA[10].
				Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, Tools.ALPHA[Math.min(10, teachTime)], layer);
				Tools.addImage(15, 10, x, y, alf, scale, scale, (byte) 3, trans, layer, degrees, skew);
				Tools.addImage(15, 7, x, y + 35, alf, scale, scale, (byte) 3, (byte) 0, layer, degrees, skew);
				break;
			case 3:
				drawShop(layer);
				drawMidButton(GCanvas.SYS_SHOP, layer);
				break;
			case 4:
				drawUseTower(layer);
				break;
			default:
				break;
		}
	}

	/**
	 * Tools.nearToNum pulls both slide indexes toward their maxima while the lesson is open and
	 * toward 0 after closeTeach. teachTime counts frames in either case.
	 */
	private void runTeachRule() {
		if (teachRule) {
			twIndex = Tools.nearToNum(twIndex, twIndexMax, 1);
			tcIndex = Tools.nearToNum(tcIndex, tcIndexMax, 1);
		} else {
			twIndex = Tools.nearToNum(twIndex, 0, 1);
			tcIndex = Tools.nearToNum(tcIndex, 0, 1);
			if (twIndex == 0 && tcIndex == 0) {
				freeTeach();
			}
		}
		teachTime++;
	}

	/**
	 * Clears the old system buttons. Button 0 sits 80 pixels below the lesson point and button 1
	 * marks the target. The shop lesson adds one free shop-tower item here, which step 3 of
	 * teachShopButtonReleased takes back.
	 */
	private static void initTeachButton(short[] teachPos) {
		int windowX = Rank.teachPos[teachPlace][0] + (teachPlace == 2 ? 240 : -240);
		int windowY = Rank.teachPos[teachPlace][1] - 125;
		Button.removeSystemButton();
		int[] buttonData = {teachPos[0], teachPos[1] + 80, 85, 40, 0};
		switch (teachId) {
			case T_BUILDTOWER:
				Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], 0);
				Engine.sysBn[1].init(1, 80, 80, 40, 40, 0);
				break;
			case T_OPENSHOP:
				shopNum[0]++;
				Engine.sysBn[1].init(1, 400, 120, 40, 40, 0);
				break;
			case T_TOUCHGIFT:
				Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], 0);
				Engine.sysBn[1].init(1, 280, 160, 80, 80, 0);
				break;
			default:
				Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2], buttonData[3], 0);
				break;
		}
	}

	/**
	 * Buttons only show after the caption has fully faded in. Button 0 pulses through scales 0.96,
	 * 0.98, 1.0, 0.98, two ticks each. The marker goes over button 1, centred by tile for the
	 * build and gift lessons and by button size for the shop lesson.
	 */
	private void drawTeachButton() {
		if (Engine.sysBn != null && tcIndex >= tcIndexMax) {
			Button sysBn = Engine.sysBn[0];
			if (sysBn.w > 0 && sysBn.h > 0) {
				int index = GCanvas.gameTime / 2 % 4;
				float scale = (new float[] {0.96F, 0.98F, 1.0F, 0.98F})[index];
				Tools.addImage(15, 11, sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2, 0, scale, scale, (byte) 4,
						(byte) 0, 5001, null);
			}
			sysBn = Engine.sysBn[1];
			switch (teachId) {
				case T_BUILDTOWER:
					drawSelectMark(sysBn.x + GameMap.tileWidth / 2, sysBn.y + GameMap.tileHight / 2, 1000);
					break;
				case T_OPENSHOP:
					switch (teachIndex) {
						case 0:
						case 2:
						case 3:
							drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2, 5000);
							break;
						case 4:
							if (teachTime > 20) {
								drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2, 5000);
							}
							break;
						default:
							break;
					}
					break;
				case T_TOUCHGIFT:
					drawSelectMark(sysBn.x + GameMap.tileWidth, sysBn.y + GameMap.tileHight, 1000);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Routes a lesson button release to the handler for the current lesson type; other types do
	 * nothing.
	 */
	public static void teachButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		switch (teachId) {
			case T_BUILDTOWER:
				buildTowerButtonReleased();
				break;
			case T_OPENSHOP:
				teachShopButtonReleased();
				break;
			case T_TOUCHGIFT:
				touchGiftButtonReleased();
				break;
			default:
				break;
		}
	}

	/**
	 * Button 1 is 40 pixels wide, so +20 aims at its centre. Step 0 selects the floor tile,
	 * opening the build menu, and moves the target one icon left. Step 1 builds there, moves the
	 * target back, and falls into default, which restarts the caption and advances to step 2.
	 */
	private static void buildTowerButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		switch (teachIndex) {
			case 0:
				selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				Engine.sysBn[1].init(1, Engine.sysBn[1].x - 40, Engine.sysBn[1].y, 40, 40, 0);
				teachIndex++;
				break;
			case 1:
				createAndPutNewTower(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
				// falls through to advance the step
			default:
				tcIndex = 0;
				teachTime = 0;
				teachIndex++;
				break;
			// Step 2 selects the new tower, sets 3 and increments, so it ends on step 4, skipping
			// step 3. Step 3 is only reached when drawTeachWindow's 20-frame timer moved the
			// lesson there first.
			case 2:
				teachIndex = 3;
				selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
				teachIndex++;
				break;
			case 3:
				selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y, 40, 40, 0);
				teachIndex++;
				break;
			// The final step upgrades the selected tower and starts the window's slide-out.
			case 4:
				UI.updateTower(selectUnitIndex);
				closeTeach();
				break;
		}
	}

	/**
	 * Every release advances teachIndex, including steps with no case here; step 1 also advances
	 * on its own in drawTeachShop.
	 */
	private static void teachShopButtonReleased() {
		switch (teachIndex) {
			case 0: {
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				setPause();
				shopIndex = 0;
				// Focus -1 keeps every card unhighlighted and the info text empty until step 2
				// picks card 0.
				shopFocus = -1;
				shopState = SHOP_DOWN;
				shopOtherScale = 0.0001F;
				short[][] sysBnData =
						{
								{47, 274, 115, 46},
								{189, 274, 115, 46},
								{326, 274, 115, 46},
						};
				for (int i = 0; i < sysBnData.length; i++) {
					Engine.sysBn[i + 3].init(i + 3, sysBnData[i][0], sysBnData[i][1],
							sysBnData[i][2], sysBnData[i][3], 0);
				}
				break;
			}
			case 2:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				shopFocus = 0;
				Engine.sysBn[1].init(1, 189, 274, 115, 46, 0);
				break;
			// Takes back the free item granted in initTeachButton, starts the tile highlight from
			// frame 0, and moves the target to the tile at (240, 240).
			case 3:
				shopNum[0]--;
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				teachTime = 0;
				useTowerIndex = 0;
				Engine.sysBn[1].init(1, 240, 240, 40, 40, 0);
				break;
			// Any tower already on the target tile is sold first, so the shop tower can take that
			// tile; then the lesson ends.
			case 4: {
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				int putTowerIndex = getTower(Engine.sysBn[1].x, Engine.sysBn[1].y);
				if (putTowerIndex != -1) {
					sellTower(putTowerIndex);
				}
				useTowerButtonReleased(Engine.sysBn[1].x, Engine.sysBn[1].y);
				freeTeach();
				break;
			}
			default:
				break;
		}
		teachIndex++;
	}

	/**
	 * Step 0 focuses whatever enemy or deck is under the target's centre, then starts the window's
	 * slide-out. Later releases only advance the step.
	 */
	private static void touchGiftButtonReleased() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		switch (teachIndex) {
			case 0:
				selectFocus(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
				closeTeach();
				break;
			default:
				tcIndex = 0;
				teachTime = 0;
				teachIndex++;
				System.out.println("teachIndex = " + teachIndex);
				break;
		}
	}

	/**
	 * Frame column gameIndex % 12 / 3 cycles 0 to 3, selecting a 50-pixel strip, and the two calls
	 * draw it mirrored. The pointer bobs diagonally by |gameTime % 40 - 20|, between 0 and 20
	 * pixels, and is drawn at layer 5000 whatever lay is.
	 */
	public static void drawSelectMark(int x, int y, int lay) {
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 7, (byte) 0, lay);
		Tools.addImage(15, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50, 0, 50, 100, (byte) 1, (byte) 1, lay);
		int offXY = Math.abs(GCanvas.gameTime % 40 - 20);
		Tools.addImage(15, 46, x + offXY, y - 17 + offXY, (byte) 0, (byte) 0, 5000);
	}

	/**
	 * Scans a 480 by 320 area in tile steps, using screen coordinates without the camera offset,
	 * and stops at the first tile the shop tower may use.
	 */
	static boolean canUseTower() {
		for (int i = 0; i < 480; i += GameMap.tileWidth) {
			for (int j = 0; j < 320; j += GameMap.tileHight) {
				int x = GameMap.getFullTileX(i);
				int y = GameMap.getFullTileY(j);
				if (canPutTowerOfShop(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Button 0 covers the whole screen, so any tap reaches useTowerButtonReleased.
	 */
	static void initUseTower() {
		useTowerIndex = 0;
		GCanvas.setSystemEvent(GCanvas.SYS_USETOWER, false, true);
		initUseTowerButton();
	}

	static void initUseTowerButton() {
		Engine.sysBn[0].init(0, 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0);
	}

	/**
	 * A refused tile leaves the event open for another touch.
	 */
	static void useTowerButtonReleased(int x, int y) {
		int fullTileX = GameMap.getFullTileX(x);
		int fullTileY = GameMap.getFullTileY(y);
		if (canPutTowerOfShop(fullTileX, fullTileY)) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.update);
			createTowerIndex = getEmptyTowerIndex();
			// The shop tower is built from USETOWER_TYPE on the tapped tile and costs no money.
			tower[createTowerIndex] = new Tower(createTowerIndex);
			tower[createTowerIndex].initFromSoldier(Engine.soldier[USETOWER_TYPE]);
			tower[createTowerIndex].init((byte) -1, fullTileX, fullTileY);
			GCanvas.clearSystemEvent();
			relievePause();
		}
	}

	/**
	 * For the first 20 frames a banner grows in over 5 frames. After that, every legal tile gets a
	 * marker that grows over 5 frames and blinks between two clips every three ticks.
	 */
	private void drawUseTower(int layer) {
		if (useTowerIndex < 20) {
			int index = Math.min(useTowerIndex, 5);
			int alf = Tools.ALPHA[index * 20 / 5];
			float scale = index / 5.0F;
			Tools.addImage(4, 71, 240, 160, alf, scale, scale, (byte) 4, (byte) 0, layer, null);
		} else {
			// highlight every free tile
			int index = Math.min(useTowerIndex - 20, 5);
			int alf = Tools.ALPHA[index * 20 / 5];
			float scale = index / 5.0F + 0.01F;
			for (int i = 0; i < 480; i += GameMap.tileWidth) {
				for (int j = 0; j < 320; j += GameMap.tileHight) {
					int x = GameMap.getFullTileX(i);
					int y = GameMap.getFullTileY(j);
					if (canPutTowerOfShop(x, y)) {
						Tools.addImage(0, 8, x, y, GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, scale, scale,
								(byte) 4, (byte) 0, 999);
					}
				}
			}
		}
		useTowerIndex++;
	}

	static void initBuyMoney() {
		buyMoneyIndex = 0;
		GCanvas.setSystemEvent((byte) 8, false, true);
	}

	/**
	 * Ten coins start 4 frames apart and each travels for 10 frames from (240, 160) to (40, 280).
	 * For coin index k, x = 40 + (10 - k) * 20 and y = 280 - (10 - k) * 12. Each arrival adds 100,
	 * so 1000 in total.
	 */
	static void drawBuyMoney(int layer) {
		int mottion = 10;
		int endX = 40;
		int endY = 280;
		int offX = 240 - endX;
		int offY = 160 - endY;
		for (int step = 0; step < 10; step++) {
			int index = buyMoneyIndex - step * 4;
			// The last coin starts at buyMoneyIndex 36 and lands at 46, so the effect closes at
			// buyMoneyIndex 47.
			if (step == 9 && index > mottion) {
				freeBuyMoney();
				return;
			}
			if (index <= mottion && index >= 0) {
				if (index == mottion) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
					money += 100;
				}
				int x = endX + (mottion - index) * 200 / mottion;
				int y = endY + (mottion - index) * -120 / mottion;
				int alf = Tools.ALPHA[(mottion - index) * 20 / mottion];
				drawGetMoney(100, x, y, alf, layer);
			}
		}
		buyMoneyIndex++;
	}

	static void drawGetMoney(int money, int x, int y, int alf, int lev) {
		Tools.addImage(0, 51, x, y, alf, (byte) 3, (byte) 0, lev);
		Tools.addNum(money, 0, 2, x + 9, y + 7, 10, -1, alf, (byte) 3, lev);
	}

	static void freeBuyMoney() {
		GCanvas.clearSystemEvent();
		relievePause();
	}

	/**
	 * Applies 4000 damage to every visible living enemy, passing -1 for the other three hurt
	 * arguments.
	 */
	static void killAllEnemy() throws IllegalArgumentException, SecurityException, IllegalAccessException,
			NoSuchFieldException {
		if (enemy != null) {
			for (int i = 0; i < enemy.length; i++) {
				if (enemy[i].s.visible && !enemy[i].isDead()) {
					enemy[i].hurt(4000, -1, -1, -1);
				}
			}
		}
	}

	private void drawBuy() {
	}

	/**
	 * Each entry of dat is evaluated through Variable with the script's expressions. Entry 10 is
	 * not read. The results are cast to byte or short, so larger values are truncated.
	 */
	public static void initRank(short[] dat) {
		rankID = (byte) Variable.getInt(dat[0], Script.exp, Script.bInt);
		rankName = Variable.getString(dat[1], Script.exp);
		mapDat = Variable.getString(dat[2], Script.exp);
		decDat = Variable.getString(dat[3], Script.exp);
		weather = (byte) Variable.getInt(dat[4], Script.exp, Script.bInt);
		rankMusic = (byte) Variable.getInt(dat[5], Script.exp, Script.bInt);
		money = (short) Variable.getInt(dat[6], Script.exp, Script.bInt);
		energy = (short) Variable.getInt(dat[7], Script.exp, Script.bInt);
		waveMax = (short) Variable.getInt(dat[8], Script.exp, Script.bInt);
		// In challenge mode the home health is the rank's time budget from Data.rankTime.
		if (!Engine.isChallengeMode()) {
			homeHpMax = (short) Variable.getInt(dat[9], Script.exp, Script.bInt);
		} else {
			homeHpMax = Data.rankTime[Engine.gameRank];
		}
		awardMoney = (short) Variable.getInt(dat[11], Script.exp, Script.bInt);
		deckHp = (short) Variable.getInt(dat[12], Script.exp, Script.bInt);
		awardEquip_perfect = (short) Variable.getInt(dat[13], Script.exp, Script.bInt);
		// Risk mode queues the next rank for unlocking when this level is won.
		if (Engine.isRiskMode()) {
			unlocked_rank = new short[] {(short) (Engine.gameRank + 1)};
		} else {
			unlocked_rank = new short[0];
		}
		Engine.initSoldierActivateStatus();
		curHomeHp = homeHpMax;
		timeIndex = 24;
		curWave = 0;
	}

	/**
	 * rankMusic indexes six looping tracks; a negative value plays nothing.
	 */
	public static void playRankMusic() {
		if (Rank.rankMusic >= 0) {
			Sound.playmusic((new int[] {R.raw.bgm_open, R.raw.bgm_01, R.raw.bgm_02, R.raw.bgm_03, R.raw.bgm_04,
					R.raw.bgm_chooserank})[rankMusic], true);
		}
	}

	/**
	 * Three parallel arrays indexed by enemy type slot, the first field of each enemy group.
	 */
	public static void initEnemyData(short[][] dat) {
		int len = dat.length;
		enemyID = new short[len];
		enemyNames = new String[len];
		image = new String[len];
		for (int i = 0; i < len; i++) {
			enemyID[i] = (short) Variable.getInt(dat[i][0], Script.exp, Script.bInt);
			enemyNames[i] = Variable.getString(dat[i][1], Script.exp);
			image[i] = Variable.getString(dat[i][2], Script.exp);
		}
	}

	private static void printEnemyInfo() {
		System.out.print("enenmyID : ");
		for (int i = 0; i < enemyID.length; i++) {
			System.out.print(enemyID[i] + ",");
		}
		System.out.println();
		System.out.print("enemyNames : ");
		for (int i = 0; i < enemyNames.length; i++) {
			System.out.print(enemyNames[i] + ",");
		}
		System.out.println();
		System.out.print("image : ");
		for (int i = 0; i < image.length; i++) {
			System.out.print(image[i] + ",");
		}
		System.out.println();
	}

	/**
	 * The map is built first. Sprite and bullet images load only on a fresh start, because a
	 * restart keeps them. Those loaders read deck and image, which must already be set.
	 */
	public void init() throws IOException {
		Engine.map.createMap(mapDat, decDat);
		if (!Engine.restart) {
			initRankEXRes();
			initSpriteRes();
			initBulletRes();
		}
		// A fixed 96 slots; getEmptyTowerIndex returns a byte, and 95 still fits.
		tower = new Tower[96];
		soldierTypeNum = getSoldierNum();
		GameMap.weatherId = weather;
		rankEnd = false;
		relievePause();
		GCanvas.clearSystemEvent();
		// Rank buttons are set only when at least one soldier type is active.
		if (soldierTypeNum > 0) {
			initRankButton();
		}
		gameSpeed = 1;
		baseMoney = money;
		running = false;
		rankEnd = false;
		pause = false;
		isCheckCreated = false;
		showEnemy = false;
		isMoveScreen = false;
		isCreateing = false;
		isDraggingSkill = false;
		isGesture = false;
		isCheckCreated = false;
		isDrawLabel = false;
		isSelected = false;
		isSelectedFloor = false;
		appoint = null;
		focus = 0;
		focusType = FT_NULL;
		initDeckNum(deck.length);
		// Both opening banners chain into the GO banner.
		if (Engine.isChallengeMode()) {
			initShowTimeBar();
		} else {
			initShowRank();
		}
		playRankMusic();
	}

	private void initTestSystem() throws IOException {
	}

	private void initRankEXRes() throws IOException {
	}

	/**
	 * Flattens the id groups into one short array for UI.initButton. Challenge mode leaves out
	 * button 31.
	 */
	public static void initRankButton() {
		Vector<int[]> buttonVector = new Vector<int[]>();
		buttonVector.addElement(new int[] {28, 29, 30, 37, 38, 39, 40, 41, 42});
		if (!Engine.isChallengeMode()) {
			buttonVector.addElement(new int[] {31});
		}
		int buttonlength = 0;
		for (int i = 0; i < buttonVector.size(); i++) {
			int[] dat = buttonVector.elementAt(i);
			buttonlength += dat.length;
		}
		int temp = 0;
		short[] buttonarray = new short[buttonlength];
		for (int i = 0; i < buttonVector.size(); i++) {
			int[] dat = buttonVector.elementAt(i);
			for (int j = 0; j < dat.length; j++) {
				buttonarray[temp] = (short) dat[j];
				temp++;
			}
		}
		UI.initButton(buttonarray);
	}

	/**
	 * Moves button 31 to just above the home, 20 pixels left and 60 up of the last point of path
	 * 0.
	 */
	public static void resetRankButton() {
		if (!Engine.isChallengeMode()) {
			short[][] pathLine = path[0];
			int x = GameMap.getFullTileX(pathLine[pathLine.length - 1][0]);
			int y = GameMap.getFullTileX(pathLine[pathLine.length - 1][1]);
			Data.buttonData[31][0] = (short) (x - 20);
			Data.buttonData[31][1] = (short) (y - 60);
			UI.initButton(new short[] {28, 29, 30, 31, 37, 38, 39, 40, 41, 42});
		}
	}

	/**
	 * The trailing -1 is not counted: status entries 0 and 6 active give soldierType {0, 6, -1}
	 * and a result of 2.
	 */
	private int getSoldierNum() {
		int num = 0;
		initSoldierType();
		for (int i = 0; i < soldierType.length; i++) {
			if (soldierType[i] != -1) {
				num++;
			}
		}
		Log.v("getSoldierNum", "num = " + num);
		return num;
	}

	/**
	 * The status array is read in steps of 3, and the position itself is stored as the soldier
	 * index.
	 */
	private void initSoldierType() {
		ArrayList<Short> v = new ArrayList<Short>();
		for (short i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
			if (Engine.soldierActivateStatus[i] == 1) {
				v.add(Short.valueOf(i));
			}
		}
		v.add(Short.valueOf((short) -1));
		soldierType = new short[v.size()];
		for (int i = 0; i < soldierType.length; i++) {
			soldierType[i] = v.get(i).shortValue();
		}
	}

	/**
	 * Gathers model ids as strings, keeping each once: the shop tower, the start gate, active
	 * soldiers, soldiers in deck drop lists, and enemy images. They load into image group 8.
	 */
	private void initSpriteRes() throws IOException {
		Vector<String> v = new Vector<String>();
		v.addElement("" + USETOWER_MODE);
		v.addElement("" + STARTMODE);
		for (int i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
			if (Engine.soldierActivateStatus[i] != 0) {
				String modle = "" + Engine.soldier[i].mode;
				if (!v.contains(modle)) {
					v.addElement(modle);
				}
			}
		}
		for (int i = 0; i < deck.length; i++) {
			ArrayList<Integer> dropList = deck[i].getDropList();
			for (int j = 0; j < dropList.size(); j++) {
				String modle = "" + Engine.soldier[dropList.get(j).intValue()].mode;
				if (!v.contains(modle)) {
					v.addElement(modle);
				}
			}
		}
		for (int i = 0; i < image.length; i++) {
			String modle = "" + image[i];
			if (!v.contains(modle)) {
				v.addElement(modle);
			}
		}
		String[] str = new String[v.size()];
		v.copyInto(str);
		Tools.loadImages(8, str);
	}

	/**
	 * Each bullet uses three consecutive image indexes, collected once each for the shop tower,
	 * active soldiers and deck drops, and loaded into group 28.
	 */
	static void initBulletRes() throws IOException {
		Vector<String> v = new Vector<String>();
		int biuIndex = Engine.soldier[USETOWER_TYPE].biuIndex;
		int img = Engine.bullet[biuIndex].imgIndex;
		// each bullet uses three consecutive images
		for (int i = img; i < img + 3; i++) {
			if (!v.contains(String.valueOf(i))) {
				v.addElement(String.valueOf(i));
			}
		}
		for (int i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
			if (Engine.soldierActivateStatus[i] != 0) {
				biuIndex = Engine.soldier[i].biuIndex;
				for (int j = 0; j < 3; j++) {
					String modle = "" + (Engine.bullet[biuIndex].imgIndex + j);
					if (!v.contains(modle)) {
						v.addElement(modle);
					}
				}
			}
		}
		for (int i = 0; i < deck.length; i++) {
			ArrayList<Integer> dropList = deck[i].getDropList();
			for (int j = 0; j < dropList.size(); j++) {
				biuIndex = Engine.soldier[dropList.get(j).intValue()].biuIndex;
				img = Engine.bullet[biuIndex].imgIndex;
				for (int k = img; k < img + 3; k++) {
					if (!v.contains(String.valueOf(k))) {
						v.addElement(String.valueOf(k));
					}
				}
			}
		}
		String[] str = new String[v.size()];
		v.copyInto(str);
		Tools.loadImages(28, str);
	}

	private void runTower() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null) {
				tower[i].run();
			}
		}
	}

	private static void initNotPut() {
		notPutIndex = 9;
	}

	private static void removeNotPut() {
		notPutIndex = 0;
	}

	/**
	 * Blinks for 9 frames: the marker shows when gameTime / 3 % 3 is not 0, so two of every three
	 * 3-tick spans.
	 */
	private void drawNotPut() {
		if (notPutIndex > 0 && GCanvas.gameTime / 3 % 3 != 0) {
			Tools.addImage(0, 22, slcFloorX, slcFloorY, (byte) 4, (byte) 0, 2000);
		}
		if (notPutIndex > 0) {
			notPutIndex--;
		}
	}

	/**
	 * Cell of the selected tile inside the icon grid: with the area at (100, 80) and the tile at
	 * (180, 120), the cell is 80 / 40 + 40 / 40 * 3 = 5.
	 */
	private static void initPutTower() {
		putTowerArea = getPutTowerArea();
		slcFloorIndex = (slcFloorX - putTowerArea[0]) / towerIconOff
				+ (slcFloorY - putTowerArea[1]) / towerIconOff * towerIconColMax;
		putTowerIndex = getPutTowerIndex(slcFloorIndex, soldierType, putTowerArea[0], putTowerArea[1]);
		iconScale = 0.1F;
	}

	/**
	 * The length includes the trailing -1. For example, 4 entries give w = 3 * 40 = 120, 2 rows, h
	 * = 80 and offH = 60; the grid's corner is clamped so the grid stays inside 480 by 320.
	 */
	public static int[] getPutTowerArea() {
		int len = soldierType.length;
		int w = Math.min(len, towerIconColMax) * towerIconOff;
		int row = (len - 1) / towerIconColMax + 1;
		int h = row * towerIconOff;
		int offH = row / 2 * towerIconOff + towerIconOff / 2;
		int x = Tools.atArea(slcFloorX - towerIconColMax * towerIconOff / 2, 0, 480 - w);
		int y = Tools.atArea(slcFloorY - offH, 0, 320 - h);
		return new int[] {x, y, w, h};
	}

	/**
	 * soldierType always ends with -1, so a length of 1 means no tower types to offer.
	 */
	private void drawPutTower() {
		if (isSelectedFloor) {
			if (soldierType.length <= 1) {
				System.out.println("drawPutTower soldierType error: len = " + soldierType.length);
			} else {
				drawPutTowerArea(slcFloorIndex, putTowerIndex, putTowerArea[0], putTowerArea[1], 5000);
			}
		}
	}

	/**
	 * Cells are rounded up to whole rows plus one: 4 entries give 6 cells. With soldierType {0, 6,
	 * 9, -1} and the selected cell 1, the result is {0, -1, 6, 9, -1, -1}; the trailing -1 is
	 * never copied.
	 */
	private static short[] getPutTowerIndex(int slcIndex, short[] soldierIndex, int x, int y) {
		int len = soldierIndex.length / towerIconColMax * towerIconColMax + towerIconColMax;
		short[] putTowerIndex = new short[len];
		int index = 0;
		// the selected tile's own cell stays empty
		for (int i = 0; i < putTowerIndex.length; i++) {
			if (i != slcIndex && index < soldierIndex.length - 1) {
				putTowerIndex[i] = soldierIndex[index];
				index++;
			} else {
				putTowerIndex[i] = -1;
			}
		}
		return putTowerIndex;
	}

	/**
	 * Every -1 cell draws the blinking floor marker at the selected tile itself. Icons use row 1
	 * of the grid when money is below the soldier's build price.
	 */
	private void drawPutTowerArea(int index, short[] putTowerIndex, int x, int y, int lev) {
		for (int i = 0; i < putTowerIndex.length; i++) {
			int offX = i % towerIconColMax * towerIconOff + towerIconOff / 2;
			int offY = i / towerIconColMax * towerIconOff + towerIconOff / 2;
			if (putTowerIndex[i] == -1) {
				Tools.addImage(0, 8, slcFloorX, slcFloorY, GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, iconScale,
						iconScale, (byte) 4, (byte) 0, 999);
			} else {
				drawTowerIcon(money >= Engine.soldier[putTowerIndex[i]].priceCreate,
						Engine.soldier[putTowerIndex[i]].icon, x + offX, y + offY, iconScale, lev);
			}
		}
		// The icons pop from 0.1 to about 1.1, then settle at 1.0.
		if (iconScale < 1.0F) {
			iconScale = (float) (iconScale + 0.2);
		} else {
			iconScale = 1.0F;
		}
	}

	private void drawTowerIcon(boolean fullMoney, int icon, int x, int y, float scale, int layer) {
		Tools.addGridImage(0, 25, x, y, 13, 2, icon, fullMoney ? 0 : 1, scale, scale, (byte) 4, (byte) 0, layer, null);
	}

	private void drawTower() {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null) {
				tower[i].paint();
			}
		}
	}

	/**
	 * The refresh check runs before the loop, so a newly released group moves in the same frame.
	 */
	private void runEnemy() throws IllegalArgumentException, SecurityException, IllegalAccessException,
			NoSuchFieldException {
		checkRefreshEnemy();
		if (enemy != null) {
			for (int i = 0; i < enemy.length; i++) {
				enemy[i].run();
			}
			showEnemy();
		}
	}

	/**
	 * showEnemy clears once every enemy's sprite reports status -2.
	 */
	private void showEnemy() {
		if (showEnemy && showEnemyOver()) {
			showEnemy = false;
		}
	}

	private boolean showEnemyOver() {
		for (int i = 0; i < enemy.length; i++) {
			if (enemy[i].s.curStatus != -2) {
				return false;
			}
		}
		return true;
	}

	private void drawEnemy() {
		if (enemy != null) {
			for (int i = 0; i < enemy.length; i++) {
				enemy[i].paint();
			}
		}
	}

	/**
	 * pos holds flat x, y pairs: {0, 40, 80, 40} becomes {{20, 20}, {100, 20}}. The path array
	 * must already be allocated.
	 */
	static void setPath(int id, short[] pos) {
		path[id] = new short[pos.length / 2][2];
		for (int i = 0; i < path[id].length; i++) {
			path[id][i][0] = (short) (pos[i * 2] + 20);
			path[id][i][1] = (short) (pos[i * 2 + 1] - 20);
		}
	}

	public static void addEndLessEnemyData() {
		byte[][] team;
		int temp = Tools.nextInt(1);
		// The last type slot is left out of the random pick. The two-group form halves the count,
		// so 11 gives two groups of 5.
		int len = enemyID.length - 1;
		int num = getEndLessNum();
		if (temp == 0) {
			team =
					new byte[][] {
							{
									(byte) Tools.nextInt(len), (byte) (num / 2)
							},
							{
									(byte) Tools.nextInt(len), (byte) (num / 2)
							},
					};
		} else {
			team =
					new byte[][] {
							{
									(byte) Tools.nextInt(len), (byte) num
							}
					};
		}
		// even waves use path 0, odd waves path 1
		for (int i = 0; i < team.length; i++) {
			vEnemyData.addElement(new byte[] {
					team[i][EMT_ID], team[i][EMT_NUM], (byte) (curWave % 2 == 0 ? 0 : 1)
			});
		}
	}

	/**
	 * Grows by 2 every 5 waves from 10: waves 0 to 4 give 10, waves 5 to 9 give 12, and wave 225
	 * onward is capped at 100.
	 */
	public static int getEndLessNum() {
		return Math.min(100, curWave / 5 * 2 + 10);
	}

	//id,num,path
	public static void addEnemy(int id, int num, int pathID) {
		vEnemyData.addElement(new byte[] {
				(byte) id, (byte) num, (byte) pathID
		});
	}

	/**
	 * With counts {5, 8, 6}, groups 0 and 1 start together: enemyWave 1, enemyNum 13, enemyMin 8.
	 * With a single group, only group 0 starts and enemyMin is 0.
	 */
	static void initEnemyWave() {
		if (enemyArray.length < 2) {
			enemyWave = enemyArray.length - 1;
		} else {
			enemyWave = 1;
		}
		enemyMin = getEnemyMin(enemyWave);
		enemyNum = getEnemyNum(enemyWave);
		for (int i = 0; i <= enemyWave; i++) {
			refreshEnemy(i);
		}
		System.out.println("enemyWave = " + enemyWave + ", enemyMin = " +
				enemyMin);
	}

	static int getEnemyNum(int wave) {
		int num = 0;
		for (int i = 0; i <= wave; i++) {
			num += enemyArray[i][EMT_NUM];
		}
		return num;
	}

	/**
	 * Continuing {5, 8, 6}: once enemyNum is 8 or less, group 2 is released, enemyNum rises by 6
	 * and enemyMin becomes 6.
	 */
	static void checkRefreshEnemy() {
		if (enemyArray != null && enemyWave < enemyArray.length - 1 &&
				enemyNum <= enemyMin) {
			enemyWave++;
			enemyNum += enemyArray[enemyWave][EMT_NUM];
			enemyMin = getEnemyMin(enemyWave);
			refreshEnemy(enemyWave);
		}
	}

	/**
	 * Marks the enemies of one group for refresh: for group 2 of {5, 8, 6} that is indexes 13 to
	 * 18.
	 */
	static void refreshEnemy(int wave) {
		System.out.println("refresh wave = " + wave);
		int start = 0;
		for (int i = 0; i < wave; i++) {
			start = start + enemyArray[i][EMT_NUM];
		}
		int end = start + enemyArray[wave][EMT_NUM];
		for (int i = start; i < end; i++) {
			enemy[i].refresh = true;
		}
	}

	/**
	 * Returns 0 when there are fewer than two groups, so the refresh check never fires.
	 */
	static int getEnemyMin(int wave) {
		int len = 0;
		if (enemyArray.length < 2) {
			return len;
		}
		len = enemyArray[wave][EMT_NUM];
		System.out.println("getEnemyMin = " + len);
		return len;
	}

	/**
	 * Marks the enemies of one group as ready, using the same index range as refreshEnemy.
	 */
	static void setAtStart(int wave) {
		int start = getStart(wave);
		int end = start + enemyArray[wave][EMT_NUM];
		for (int i = start; i < end; i++) {
			enemy[i].ready = true;
		}
	}

	static int getStart(int wave) {
		int start = 0;
		for (int i = 0; i < wave; i++) {
			start = start + enemyArray[i][EMT_NUM];
		}
		return start;
	}

	/**
	 * The enemy array is sized by the sum of all group counts, and each group fills the next run
	 * of indexes. Afterwards the queue is copied into enemyArray and emptied, so the next call
	 * only sees newly queued groups.
	 */
	static void createEnemy() {
		Tools.freeTranImage();
		if (vEnemyData.size() == 0) {
			System.out.println("没有敌人数据");
			return;
		} else {
			int len = 0;
			for (int i = 0; i < vEnemyData.size(); i++) {
				len = len + vEnemyData.elementAt(i)[EMT_NUM];
			}
			enemy = new EnemyTD[len];
			int start = 0;
			int end = 0;
			for (int i = 0; i < vEnemyData.size(); i++) {
				byte[] dat = vEnemyData.elementAt(i);
				byte emy_id = dat[EMT_ID];
				byte emy_num = dat[EMT_NUM];
				byte emy_path = dat[EMT_PATH];
				end += emy_num;
				if (i > 0) {
					start += vEnemyData.elementAt(i - 1)[EMT_NUM];
				}
				for (int j = start; j < end; j++) {
					enemy[j] = new EnemyTD();
					short id = enemyID[emy_id];
					short imageIndex = (short) Integer.parseInt(image[emy_id]);
					String name = enemyNames[emy_id];
					System.out.println("init id = " + id +
							", imageIndex = " + imageIndex);
					// Directions follow getNextDir: 0 up, 1 right, 2 down, 3 left. j is the global
					// index, so each group queues further back than the one before: with GAP g,
					// enemy 3 stands 3g + 8 pixels behind the start.
					enemy[j].init(id, imageIndex, emy_path, name, j, i);
					// queue enemies behind the start point against their walking direction
					switch (enemy[j].s.dir) {
						case 0:
							enemy[j].s.y = enemy[j].s.y + (EnemyTD.GAP * j + 8);
							enemy[j].base = enemy[j].s.y;
							break;
						case 1:
							enemy[j].s.x = enemy[j].s.x - (EnemyTD.GAP * j + 8);
							enemy[j].base = enemy[j].s.x;
							break;
						case 2:
							enemy[j].s.y = enemy[j].s.y - (EnemyTD.GAP * j + 8);
							enemy[j].base = enemy[j].s.y;
							break;
						case 3:
							enemy[j].s.x = enemy[j].s.x + (EnemyTD.GAP * j + 8);
							enemy[j].base = enemy[j].s.x;
							break;
						default:
							break;
					}
					// baseMoney starts at the level's money in init, and each created enemy adds
					// its reward.
					baseMoney = baseMoney + enemy[j].getMoney;
				}
			}
			// enemyArray is only replaced once enemies exist; an empty queue returns earlier and
			// keeps the old groups.
			enemyArray = new byte[vEnemyData.size()][3];
			vEnemyData.copyInto(enemyArray);
			initEnemyWave();
			vEnemyData.removeAllElements();
			initEnemySort();
		}
	}

	/**
	 * Money sits at the bottom left. The five item slots are 48 pixels apart, each with its count.
	 */
	private void drawRankUI() {
		int drawLevel = 3000;
		Tools.addImage(0, 11, 5, 315, (byte) 2, (byte) 0, drawLevel);
		Tools.addNum(money, 0, 0, 43, 315 - 25, 10, -3, (byte) 1, drawLevel);
		UI.drawButton(drawLevel);
		for (int i = 0; i < 5; i++) {
			Tools.addImage(0, i + 80, 120 + i * 48, 322, (byte) 2, (byte) 0, drawLevel);
			Tools.addNum(shopNum[i], 0, 2, 158 + i * 48, 310, 10, 0, (byte) 4, drawLevel);
		}
	}

	/**
	 * Centres posX, posY and clamps to the map edges. A map narrower than the screen is centred by
	 * a negative offset: mapW 400 on a 480 screen gives setOffX -40.
	 */
	public static void adjustScreen() {
		GameMap.setOffX = posX - adjustX;
		GameMap.setOffX = Math.max(GameMap.setOffX, 0);
		if (GameMap.mapW >= GameMap.screenWidth) {
			GameMap.setOffX =
					Math.min(GameMap.setOffX, GameMap.mapW -
													 GameMap.screenWidth);
		} else {
			GameMap.setOffX = (GameMap.mapW - GameMap.screenWidth) / 2;
		}
		GameMap.setOffY = posY - adjustY;
		GameMap.setOffY = Math.max(GameMap.setOffY, 0);
		if (GameMap.mapH >= GameMap.screenHeight) {
			GameMap.setOffY =
					Math.min(GameMap.setOffY, GameMap.mapH -
													 GameMap.screenHeight);
		} else {
			GameMap.setOffY = (GameMap.mapH - GameMap.screenHeight) / 2;
		}
	}

	/**
	 * Pans at most 32 pixels per axis per frame, then snaps: moving from 0 toward 200 gives 32,
	 * 64, ..., 192, then 200. It then applies the same clamping as adjustScreen.
	 */
	public void moveSrceen() {
		if (isMoveScreen) {
			if (Math.abs(posX - GameMap.setOffX - adjustX) > SCEEN_MOVE) {
				if (posX - GameMap.setOffX - adjustX >= SCEEN_MOVE) {
					GameMap.setOffX += SCEEN_MOVE;
				} else {
					GameMap.setOffX -= SCEEN_MOVE;
				}
			} else {
				GameMap.setOffX = posX - adjustX;
			}
			GameMap.setOffX = Math.max(GameMap.setOffX, 0);
			if (GameMap.mapW >= GameMap.screenWidth) {
				GameMap.setOffX =
						Math.min(GameMap.setOffX, GameMap.mapW -
														 GameMap.screenWidth);
			} else {
				GameMap.setOffX = (GameMap.mapW - GameMap.screenWidth) / 2;
			}
			if (Math.abs(posY - GameMap.setOffY - adjustY) > SCEEN_MOVE) {
				if (posY - GameMap.setOffY - adjustY >= SCEEN_MOVE) {
					GameMap.setOffY += SCEEN_MOVE;
				} else {
					GameMap.setOffY -= SCEEN_MOVE;
				}
			} else {
				GameMap.setOffY = posY - adjustY;
			}
			GameMap.setOffY = Math.max(GameMap.setOffY, 0);
			if (GameMap.mapH >= GameMap.screenHeight) {
				GameMap.setOffY =
						Math.min(GameMap.setOffY, GameMap.mapH -
														 GameMap.screenHeight);
			} else {
				GameMap.setOffY = (GameMap.mapH - GameMap.screenHeight) / 2;
			}
			// Once the view reaches its target, panning stops and the waiting script is answered.
			if (isMoveScreen == true && checkMoveScreen() == true) {
				isMoveScreen = false;
				finish();
			}
		}
	}

	/**
	 * Recomputes the clamped target from posX, posY and compares it with the current offsets.
	 */
	public boolean checkMoveScreen() {
		boolean result = false;
		int tempx = posX - adjustX;
		tempx = Math.max(tempx, 0);
		if (GameMap.mapW >= GameMap.screenWidth) {
			tempx = Math.min(tempx, GameMap.mapW -
										   GameMap.screenWidth);
		} else {
			tempx = (GameMap.mapW - GameMap.screenWidth) / 2;
		}
		int tempy = posY - adjustY;
		tempy = Math.max(tempy, 0);
		if (GameMap.mapH > GameMap.screenHeight) {
			tempy = Math.min(tempy, GameMap.mapH -
										   GameMap.screenHeight);
		} else {
			tempy = (GameMap.mapH - GameMap.screenHeight) / 2;
		}
		if (GameMap.setOffX == tempx && GameMap.setOffY == tempy) {
			result = true;
		}
		return result;
	}

	/**
	 * The UI test gets map coordinates (camera offset added). The tower goes on slcFloorX,
	 * slcFloorY from selectFloor, and putTower charges its price.
	 */
	static void createAndPutNewTower(int x, int y)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		if (UI.decideCreateTowerRealsed(GameMap.setOffX + x,
				GameMap.setOffY + y)) {
			createTowerIndex = getEmptyTowerIndex();
			createTower(createTowerIndex, createTowerType, (byte) -1,
					slcFloorX, slcFloorY);
			putTower();
		}
	}

	/**
	 * pos holds flat x, y pairs shifted by half a tile to tile centres. No money is charged.
	 */
	static void createSomeTower(int type, short[] pos) {
		int num = pos.length / 2;
		for (int i = 0; i < num; i++) {
			createTowerIndex = getEmptyTowerIndex();
			int x = pos[i * 2] + GameMap.tileWidth / 2;
			int y = pos[i * 2 + 1] - GameMap.tileHight / 2;
			createTower(createTowerIndex, type, (byte) -1, x, y);
		}
	}

	static void createTower(int towerIndex, int type, byte st, int x, int y) {
		tower[towerIndex] = new Tower(towerIndex);
		tower[towerIndex].initFromSoldier(Engine.soldier[type]);
		tower[towerIndex].init(st, x, y);
	}

	/**
	 * Snaps the point to a tile centre and returns the first tower standing exactly there, or -1.
	 */
	static int getTower(int x, int y) {
		int fullTileX = GameMap.getFullTileX(x);
		int fullTileY = GameMap.getFullTileY(y);
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.x ==
					fullTileX && tower[i].s.y == fullTileY) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Refunds priceSell, starts the sell animation at the tower's spot, and frees the slot.
	 */
	static void sellTower(int index) {
		GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
		money += tower[index].priceSell;
		initTowerSell(tower[index].s.x, tower[index].s.y);
		tower[index] = null;
	}

	/**
	 * Returns -1 when all 96 slots hold towers.
	 */
	static byte getEmptyTowerIndex() {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null) {
				return (byte) i;
			}
		}
		return -1;
	}

	static void removeTower(int index) {
		tower[index] = null;
	}

	/**
	 * Charges the new tower's build price, stops money at 0, and closes the build menu state.
	 */
	static void putTower() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		Log.v("putTower", "tower = " + tower[createTowerIndex]);
		money -= tower[createTowerIndex].priceCreate;
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		if (money < 0) {
			money = 0;
		}
		isCreateing = false;
		isSelectedFloor = false;
		Log.v("putTower", "isSelectedFloor = " + isSelectedFloor);
	}

	/**
	 * A tile must be free of towers, off every enemy path, not in notPutPoint, and, outside
	 * challenge mode, not the tile above the home.
	 */
	static boolean canPutDownTower(int x, int y) {
		return isNullTile(x, y) && isNotEnemyPath(x, y)
				&& isCanPutPoint(x, y)
				&& (Engine.isChallengeMode() || isNotStart(x, y));
	}

	// the tile just above the home is kept free
	private static boolean isNotStart(int x, int y) {
		// The blocked box is 40 by 40 with its corner at (aimX - 20, aimY - 60).
		short[][] pathLine = path[0];
		int aimX = GameMap.getFullTileX(
				pathLine[pathLine.length - 1][0]);
		int aimY = GameMap.getFullTileX(
				pathLine[pathLine.length - 1][1]);
		return !Tools.inArea(new int[] {aimX - 20, aimY - 60, 40, 40},
				new int[] {x, y});
	}

	private static boolean isCanPutPoint(int x, int y) {
		for (int i = 0; i < notPutPoint.length; i++) {
			if (x == notPutPoint[i][0] && y == notPutPoint[i][1]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each path segment's box is widened by 1 pixel on every side, so tile centres on the segment
	 * fall inside. Example: (60, 100) to (180, 100) gives {59, 99, 122, 2}, which blocks centres
	 * along that row. A null path blocks nothing.
	 */
	private static boolean isNotEnemyPath(int x, int y) {
		if (path != null) {
			for (int i = 0; i < path.length; i++) {
				for (int j = 1; j < path[i].length; j++) {
					// bounding box of one path segment
					int x1 = GameMap.getFullTileX(path[i][j - 1][0]);
					int y1 = GameMap.getFullTileY(path[i][j - 1][1]);
					int x2 = GameMap.getFullTileX(path[i][j][0]);
					int y2 = GameMap.getFullTileY(path[i][j][1]);
					// The path points are snapped with getFullTileX and getFullTileY first, so the
					// boxes match tile centres.
					int px = Math.min(x1, x2) - 1;
					int py = Math.min(y1, y2) - 1;
					int pw = Math.abs(x1 - x2) + 2;
					int ph = Math.abs(y1 - y2) + 2;
					if (Tools.inArea(new int[] {px, py, pw, ph}, new int[] {x, y})) {
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Skips the createTowerIndex slot, so a tower being placed does not block its own tile.
	 */
	private static boolean isNullTile(int x, int y) {
		for (int i = 0; i < tower.length; i++) {
			if (i == createTowerIndex || tower[i] == null) {
				continue;
			}
			if (tower[i].s.x == x && tower[i].s.y == y) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds the deck-overlap test and a tower test that does not skip createTowerIndex.
	 */
	private static boolean canPutTowerOfShop(int x, int y) {
		return canPutDownTower(x, y) && isNotDeck(x, y) && isNotTower(x, y);
	}

	/**
	 * Compares a one-tile box centred on x, y with each deck's box; a deck's y is its bottom edge,
	 * so the box starts at y - h.
	 */
	private static boolean isNotDeck(int x, int y) {
		boolean bool = true;
		for (int i = 0; i < deck.length; i++) {
			if (Tools.hit(x - GameMap.tileWidth / 2,
					y - GameMap.tileHight / 2, GameMap.tileWidth,
					GameMap.tileHight, deck[i].x,
					deck[i].y - deck[i].h, deck[i].w,
					deck[i].h)) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	private static boolean isNotTower(int x, int y) {
		boolean bool = true;
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.x == x &&
					tower[i].s.y == y) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	static void clearFocus() {
		focus = -1;
		focusType = FT_NULL;
	}

	/**
	 * Enemies are tried before decks. On a hit, towers aimed at the previous focus are reset. With
	 * no hit, the focus is left unchanged and false is returned.
	 */
	static boolean selectFocus(int x, int y) {
		byte tmpFocusType = focusType;
		int tmpFocus = Rank.focus;
		boolean flag = false;
		if (selectEnemy(x, y) || selectDeck(x, y)) {
			flag = true;
		}
		if (flag) {
			// towers aiming at the old focus stop
			if (tmpFocusType == FT_ENEMY) {
				stopEnemyFocusTower(tmpFocus);
			}
			if (tmpFocusType == FT_DECK) {
				stopDeckFocusTower(tmpFocus);
			}
			return true;
		}
		return false;
	}

	static boolean isEnemyFocus() {
		return focusType == FT_ENEMY && focus > -1;
	}

	static boolean isDeckFocus() {
		return focusType == FT_DECK && focus > -1;
	}

	/**
	 * Only enemies that can be attacked are tested, each with a one-tile hit box centred on the
	 * enemy.
	 */
	static boolean selectEnemy(int x, int y) {
		int ew = GameMap.tileWidth;
		int eh = GameMap.tileHight;
		if (enemy != null) {
			for (short i = 0; i < enemy.length; i++) {
				if (enemy[i].canAttack()) {
					if (Tools.hit(x, y, 1, 1, enemy[i].s.x - ew / 2,
							enemy[i].s.y - eh / 2, ew, eh)) {
						// touching the focused enemy again clears the focus
						if (focusType == FT_ENEMY && focus == i) {
							focusType = FT_NULL;
							focus = -1;
							return true;
						} else {
							focusType = FT_ENEMY;
							focus = i;
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	static boolean selectDeck(int x, int y) {
		if (deck != null) {
			for (byte i = 0; i < deck.length; i++) {
				if (deck[i].visible) {
					if (Tools.hit(x, y, 1, 1, deck[i].x, deck[i].y - deck[i].h,
							deck[i].w, deck[i].h)) {
						if (focusType == FT_DECK && focus == i) {
							focusType = FT_NULL;
							focus = -1;
							return true;
						} else {
							focusType = FT_DECK;
							focus = i;
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * aimType 0 means the tower aims at an enemy, 1 at a deck; setting status -1 resets each
	 * matching tower.
	 */
	private static void stopEnemyFocusTower(int tmpFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].aimType == 0 &&
					tower[i].aimIndex == tmpFocus) {
				tower[i].s.setStatus((byte) -1);
			}
		}
	}

	private static void stopDeckFocusTower(int tmpFocus) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].aimType == 1 &&
					tower[i].aimIndex == tmpFocus) {
				tower[i].s.setStatus((byte) -1);
			}
		}
	}

	/**
	 * The tap is shifted by the camera and snapped to a tile. A tap while the build menu is open
	 * only closes it. Otherwise a tower on the tile is selected, or else the empty tile opens the
	 * build menu.
	 */
	static void selectUnit(int x, int y)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		if (!isSelected) { //==========防止同时选两个塔
			if (isSelectedFloor) { //=========再次选择不立即产生UI
				isSelectedFloor = false;
				Log.v("selectUnit", "isSelectedFloor = " + isSelectedFloor);
			} else {
				int dx = GameMap.getFullTileX(GameMap.setOffX + x);
				int dy = GameMap.getFullTileY(GameMap.setOffY + y);
				isSelectedTower = selectTower(dx, dy);
				if (!isSelectedTower) {
					isSelectedFloor = selectFloor(dx, dy);
				}
			}
		}
	}

	static boolean selectFloor(int dx, int dy) {
		slcFloorX = dx;
		slcFloorY = dy;
		if (canPutDownTower(dx, dy)) {
			GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
			removeNotPut();
			initPutTower();
			return true;
		} else {
			initNotPut();
			return false;
		}
	}

	static boolean selectTower(int dx, int dy) {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] == null || tower[i].s.x != dx || tower[i].s.y != dy) {
				continue;
			}
			// with an appointed tile only that tower can be selected
			if (appoint != null && (tower[i].s.x !=
					appoint[0] ||
					tower[i].s.y != appoint[1])) {
				continue;
			} else {
				// Only selections under an appoint set isSelected, which checkSelected waits for.
				selectUnitIndex = (byte) i;
				tower[i].initSelect();
				if (appoint != null) {
					isSelected = true;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the selection mark of the selected tower, if it still exists.
	 */
	static void selectUnitReleased() {
		if (selectUnitIndex != -1 && tower[selectUnitIndex] != null) {
			tower[selectUnitIndex].isSelect = false;
			selectUnitIndex = -1;
		}
	}

	/**
	 * Stores the script event to answer. finish() reports resumeAt once and clears the event, so
	 * further finish calls do nothing.
	 */
	static void sender(Event e, short pc) {
		event = e;
		resumeAt = pc;
	}

	static void finish() {
		if (event != null) {
			event.setEnd(resumeAt);
			event = null;
		}
	}

	/**
	 * Only while a wave is running: once every enemy is dead, towers turn to face down, the script
	 * is answered, and running ends.
	 */
	void checkWaveOver() {
		if (running && enemy != null) {
			for (int i = 0; i < enemy.length; i++) {
				if (!enemy[i].isDead()) {
					return;
				}
			}
			resetTowerDir();
			finish();
			running = false;
		}
	}

	/**
	 * Awards are computed before the win screen opens, so curScore is ready for drawResult.
	 */
	static void rankEnd()
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		selectUnitIndex = -1;
		Sound.playmusic(R.raw.win, false);
		addAward();
		initWinPass();
	}

	private static int getHighScore(int gamerank) {
		if (curScore > highScore[gamerank]) {
			return curScore;
		} else {
			return highScore[gamerank];
		}
	}

	/**
	 * Returns one past the first rank with no score. If indexes 0 to 23 all have scores, reaching
	 * index 23 returns 21 instead. Example: scores {3, 2, 0, ...} give 3.
	 */
	public static byte getOpenRank() {
		for (int i = 0; i < highScore.length; i++) {
			if (highScore[i] == 0) {
				return (byte) (i + 1);
			} else if (i == 23 || i == 24) {
				return 21;
			}
		}
		return 0;
	}

	/**
	 * Order matters: the star score first, then the best score for this rank, then the total over
	 * unlocked ranks, which decides boss unlocks; last, everything is saved with Record.writeDB.
	 */
	private static void addAward() {
		award_perfect = -1;
		curScore = getScore();
		highScore[Engine.gameRank] = getHighScore(Engine.gameRank);
		allScore = getAllScore();
		// Once set for a rank, the flag is not recomputed.
		if (clearDeck[Engine.gameRank] == false) {
			clearDeck[Engine.gameRank] = curDeck >= deckMax;
		}
		openRank();
		openBossRank(allScore);
		Record.writeDB();
	}

	/**
	 * Only unlocked ranks count toward the total.
	 */
	private static int getAllScore() {
		int score = 0;
		for (int i = 0; i < rankLock.length; i++) {
			if (rankLock[i]) {
				score = score + highScore[i];
			}
		}
		return score;
	}

	/**
	 * Risk mode unlocks the ranks listed in unlocked_rank by initRank, together with their
	 * seasons.
	 */
	private static void openRank() {
		if (Engine.isRiskMode()) {
			for (int i = 0; i < unlocked_rank.length; i++) {
				rankLock[unlocked_rank[i]] = true;
				openSeason(unlocked_rank[i]);
				System.out.println("关卡解锁 >> rank = " + unlocked_rank[i]);
			}
		}
	}

	private static void openSeason(int gameRank) {
		int season = Engine.getSeasonIndex(gameRank);
		Engine.seasonLock[season] = true;
		System.out.println("季节解锁 >> season = " + season);
	}

	// every 9 points of total score unlock one boss rank
	private static void openBossRank(int allScore) {
		// A total of 20 gives i = 9 and 18, unlocking boss slots 0 and 1 of season GS_MAX. The
		// loop stops at the first rank index past rankLock.
		for (int i = NEEDSTAR; i <= allScore; i += NEEDSTAR) {
			int rank = Engine.getGameRank(Engine.GS_MAX, i / NEEDSTAR - 1);
			if (rank >= rankLock.length) {
				System.out.println("openBossRank error! rank = " + rank +
						", rank len = " + rankLock.length);
				return;
			}
			if (!rankLock[rank]) {
				rankLock[rank] = true;
				System.out.println("BOSS关解锁 >> rank = " + rank);
			}
		}
	}

	/**
	 * Every shadow row starts as three copies of the path's direction and start point.
	 */
	static void initMoveData(short[] pathID) {
		moveData = new short[pathID.length][5];
		moveShandowData = new short[pathID.length][3][3];
		for (int i = 0; i < moveData.length; i++) {
			moveData[i][0] = pathID[i];
			resetMoveData(i);
		}
		for (int i = 0; i < moveShandowData.length; i++) {
			for (int j = 0; j < moveShandowData[i].length; j++) {
				moveShandowData[i][j][0] = moveData[i][2];
				moveShandowData[i][j][1] = moveData[i][3];
				moveShandowData[i][j][2] = moveData[i][4];
			}
		}
	}

	/**
	 * Puts the row back on point 0 of its path and recomputes its direction.
	 */
	static void resetMoveData(int i) {
		moveData[i][1] = 0;
		moveData[i][3] = path[moveData[i][0]][0][0];
		moveData[i][4] = path[moveData[i][0]][0][1];
		getNextDir(i);
	}

	/**
	 * Vertical segments give 2 when y grows and 0 otherwise; horizontal ones give 1 when x grows
	 * and 3 otherwise. A diagonal segment leaves the old direction in place.
	 */
	private static void getNextDir(int i) {
		int curPoint = moveData[i][1];
		int pathID = moveData[i][0];
		if (curPoint >= path[pathID].length - 1) {
			moveData[i][2] = -1;
		} else {
			int ox = path[pathID][curPoint][0];
			int oy = path[pathID][curPoint][1];
			int ox1 = path[pathID][curPoint + 1][0];
			int oy1 = path[pathID][curPoint + 1][1];
			if (ox == ox1) {
				moveData[i][2] = oy1 > oy ? (short) 2 : (short) 0;
			} else if (oy == oy1) {
				moveData[i][2] = ox1 > ox ? (short) 1 : (short) 3;
			}
		}
	}

	public static void showStart() {
		int aimX = GameMap.getFullTileX(path[0][0][0]);
		int aimY = GameMap.getFullTileY(path[0][0][1]);
		int ox = path[0][0][0];
		int oy = path[0][0][1];
		int ox1 = path[0][1][0];
		int oy1 = path[0][1][1];
		byte dir = 0;
		if (ox == ox1) {
			dir = (byte) (oy1 > oy ? 2 : 0);
		} else if (oy == oy1) {
			dir = (byte) (ox1 > ox ? 1 : 3);
		}
		// The effect is turned to face the walking direction: dir 1 (right) gives (90 + 180) % 360
		// = 270 degrees.
		Effect.addEffect(aimX, aimY, 23, (dir * 90 + 180) % 360, 0, 0, 1000);
	}

	/**
	 * Speed 1 makes the skew take 10 frames, and the time bar banner chains into GO.
	 */
	public void initShowTimeBar() throws IOException {
		showTimeBarIndex = 0;
		initMenuEffect(GCanvas.SYS_SHOWTIMEBAR, GCanvas.SYS_GO, 1, true);
	}

	/**
	 * Scale and alpha ease in until frame 10. From frame 16 the fill grows by a tenth per frame: 5
	 * steps give 5 * 213 / 10 = 106 pixels.
	 */
	private void drawShowTimeBar(float[] skew, int layer) {
		int y = 25;
		int alf = 0;
		float scale = 0f;
		if (menuIndex <= 10) {
			scale = Math.abs(menuSkew) * 0.25f;
			alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
		}
		int[] degrees = null;
		if (menuIndex == 11) {
			Engine.shakeTime = 4;
		}
		int bx = 133;
		int w = showTimeBarIndex * 213 / 10;
		Tools.addImage(0, 12, bx, y, 0, 0, 213, 20, (byte) 1, (byte) 0, layer);
		Tools.addImage(0, 12, bx, y, 0, 20, w, 20, (byte) 1, (byte) 0, layer);
		Tools.addImage(12, 7, 208, y, alf, scale, scale, (byte) 4, (byte) 0, layer, degrees, null);
		Tools.addNum(curHomeHp, 12, 8, 272, y, 11, 0, alf, scale, scale, (byte) 4, layer, degrees, null);
		if (menuIndex > 15 && showTimeBarIndex < 10) {
			showTimeBarIndex++;
		}
	}

	// 时间条位置
	public void drawTimeBar() {
		if (Engine.isChallengeMode() && GCanvas.getSystemEvent() != GCanvas.SYS_SHOWTIMEBAR) {
			int x = 133;
			int y = 25;
			int layer = 5000;
			int alf = 0;
			Tools.addImage(0, 12, x, y, 0, 0, 213, 20, alf, (byte) 1, (byte) 0, layer);
			// Fill width is curHomeHp * 213 / homeHpMax: 30 of 60 gives 106 pixels. It is skipped
			// while the time bar banner draws its own bar.
			Tools.addImage(0, 12, x, y, 0, 20, curHomeHp * 213 / homeHpMax, 20, alf, (byte) 1, (byte) 0, layer);
			int scale = 0;
			int[] degrees = null;
			Tools.addImage(12, 7, 208, y, alf, scale, scale, (byte) 4, (byte) 0, layer, degrees, null);
			Tools.addNum(curHomeHp, 12, 8, 272, y, 11, 0, alf, scale, scale, (byte) 4, layer, degrees, null);
		}
	}

	/**
	 * Places the start gate on the first point of path 0, hidden until startBeginRun shows it.
	 */
	static void initStartSprite() {
		System.out.println("Rank.initStartSprite");
		short[][] pathLine = path[0];
		int x = GameMap.getFullTileX(pathLine[0][0]);
		int y = GameMap.getFullTileX(pathLine[0][1]);
		start = new Sprite(STARTMODE);
		start.x = x;
		start.y = y;
		start.visible = false;
	}

	/**
	 * Either the appear animation (state -3) or the repeat animation (state 17) ending answers the
	 * script.
	 */
	static void runStart() {
		if (runStart) {
			if (start.endThisState((byte) -3, (byte) 8) ||
					start.endThisState((byte) 17, (byte) 9)) {
				runStart = false;
				finish();
			}
		}
	}

	/**
	 * Challenge mode has no gate and answers at once. The first call shows the gate with its
	 * appear animation; later calls play state 17.
	 */
	static void startBeginRun() {
		if (Engine.isChallengeMode()) {
			finish();
		} else {
			runStart = true;
			if (start.visible) {
				start.setStatus((byte) 17);
			} else {
				start.setStatus((byte) -3);
				start.visible = true;
			}
		}
	}

	/**
	 * Per moving path: the gate sprite and the remaining wave count at the path start, then the
	 * home at its end. The layers use y + 1000, so things lower on the screen are drawn over
	 * higher ones.
	 */
	private void drawStartAndHome() {
		if (!Engine.isChallengeMode() && moveData != null) {
			for (int i = 0; i < moveData.length; i++) {
				short[][] pathLine = path[moveData[i][0]];
				int aimX = GameMap.getFullTileX(pathLine[0][0]);
				int aimY = GameMap.getFullTileY(pathLine[0][1]);
				drawStart(aimX, aimY, aimX > 240, aimY + 1000);
				aimX = GameMap.getFullTileX(pathLine[pathLine.length - 1][0]);
				aimY = GameMap.getFullTileX(pathLine[pathLine.length - 1][1]);
				drawHome(aimX, aimY);
			}
		}
	}

	private void drawStart(int x, int y, boolean trans, int layer) {
		if (start != null) {
			runStart();
			start.run();
			start.paint(0);
		}
		drawChangeRank(waveMax - curWave, x, y - 8, layer);
	}

	public static void initChangeRank() {
		if (Engine.isChallengeMode()) {
			curWave++;
		} else {
			changeRankIndex = 0;
			isChangeRank = true;
		}
	}

	// the remaining wave count grows, changes its value, then shrinks back
	private void drawChangeRank(int wave, int x, int y, int layer) {
		// During the change, index 0 to 10 scales the number from 1.0 to 3.0 and raises the alpha
		// index to 20. At 10, curWave increments, so the shown count drops at the peak; then the
		// index counts back down and returns to -1.
		if (changeRankIndex == -1) {
			Tools.addNum(wave, 0, 5, x, y, 10, 0, 0, 0.0F, 0.0F, (byte) 4, layer, null, null);
		} else {
			float scale = 0f;
			int alf = 0;
			if (changeRankIndex > 0) {
				scale = 1.0f + changeRankIndex * 0.2f;
				alf = Tools.ALPHA[changeRankIndex * 20 / changeRankMax];
			}
			Tools.addNum(wave, 0, 5, x, y, 10, 0, alf, scale, scale, (byte) 4, layer, null, null);
			if (isChangeRank) {
				if (changeRankIndex < changeRankMax) {
					changeRankIndex++;
				} else {
					isChangeRank = false;
					curWave++;
				}
			}
			if (!isChangeRank) {
				if (changeRankIndex > 0) {
					changeRankIndex--;
				} else {
					System.out.println("drawChangeRank finish");
					changeRankIndex = -1;
				}
			}
		}
	}

	/**
	 * Two copies spin in opposite directions, 3 degrees per frame each.
	 */
	private void drawHomeBg(int x, int y, int layer) {
		homeDegrees += 3;
		int[] degrees = {homeDegrees, x, y};
		Tools.addImage(0, 4, degrees[1], degrees[2], 0, 0.0F, 0.0F,
				(byte) 4, (byte) 0, layer, degrees);
		homeDegreesReverse -= 3;
		int[] degrees1 = {homeDegreesReverse, x, y};
		Tools.addImage(0, 4, degrees1[1], degrees1[2], 0, 0.0F, 0.0F,
				(byte) 4, (byte) 0, layer, degrees1);
	}

	/**
	 * State 0 is full health, 1 damaged, 2 below half, and state 2 steps every 2 ticks instead of
	 * 4.
	 */
	private void drawHome(int x, int y) {
		int state = 0;
		int speed = 4;
		if (curHomeHp < homeHpMax) {
			state++;
		}
		if (curHomeHp < homeHpMax / 2) {
			state++;
			speed = 2;
		}
		// State 2's loop is one frame shorter, so an index kept from states 0 and 1 wraps into it.
		homeIndex %= homeMottion[state].length;
		// Outside state 2, the loop parks on frame 0 during ticks 48 to 79 of every 80, so the
		// home idles between bursts.
		if ((GCanvas.gameTime % 80 < 48 || homeMottion[state][homeIndex] != 0 ||
				state == 2)
				&& GCanvas.gameTime % speed == 0) {
			homeIndex++;
			if (homeIndex >= homeMottion[state].length) {
				homeIndex = 0;
			}
		}
		drawHomeBg(x, y - 15, y + 1000);
		Tools.addGridImage(0, 10, x, GameMap.tileHight / 2 + y - 4, 3, 3,
				homeMottion[state][homeIndex],
				state, (byte) 5, (byte) 0, y + 1000);
		drawHomeHp(x, GameMap.tileHight / 2 + y - 60 - 22, y + 1000);
	}

	/**
	 * The y position is kept at 2 or more, and the number bobs 3 pixels every four ticks.
	 */
	private void drawHomeHp(int x, int y, int layer) {
		int max = Math.max(2, y);
		Tools.addGridImage(0, 18, x, max, 1, 2, 0, GCanvas.gameTime / 4 % 2, 0.0F, 0.0F, (byte) 3,
				(byte) 0, layer, null);
		Tools.addNum(curHomeHp, 0, 20, x, max + 10 +
				(GCanvas.gameTime / 4 % 2 == 1 ? 3 : 0), 10, 1, (byte) 3, layer);
	}

	// in challenge mode the home hp counts down as time
	void runTime() {
		// At gameSpeed 1, timeIndex goes from 24 to 0 in 24 frames and the 25th frame takes a
		// point. At gameSpeed 2 the 13th frame does. A paused game keeps its time.
		if (Engine.isChallengeMode()) {
			if (!isPause()) {
				if (timeIndex > 0) {
					timeIndex -= gameSpeed;
				} else {
					curHomeHp--;
					timeIndex = 24;
					if (curHomeHp <= 0) {
						curHomeHp = 0;
						initFailPass();
					}
				}
			}
		}
	}

	private void drawGradualMask() {
		if (isDrawMask) {
			Tools.addMask(GameMap.setOffX, GameMap.setOffY, GameMap.screenWidth, GameMap.screenHeight, maskColor, maskLevel);
		}
	}

	/**
	 * Waits for a finished tower (status not 14) named towerName at createPos; when found, it
	 * answers the script and ends the gesture hint.
	 */
	private void checkCreated() {
		if (isCheckCreated && !isCreateing) {
			for (int i = 0; i < tower.length; i++) {
				if (tower[i] == null || tower[i].s.curStatus == 14 ||
						tower[i].s.x != createPos[0] ||
						tower[i].s.y != createPos[1] ||
						!tower[i].name.equals(towerName)) {
					continue;
				} else {
					finish();
					isCheckCreated = false;
					isGesture = false;
					gestureIndex = 0;
					break;
				}
			}
		}
	}

	/**
	 * Waits for the button named by releasedButtonId, then drops every selection and answers the
	 * script.
	 */
	private void checkReleasedButton() {
		if (checkReleased && Button.releasedIndex == releasedButtonId) {
			checkReleased = false;
			isGesture = false;
			isSelected = false;
			isSelectedFloor = false;
			for (int i = 0; i < tower.length; i++) {
				if (tower[i] != null) {
					tower[i].isSelect = false;
				}
			}
			selectUnitIndex = -1;
			finish();
		}
	}

	/**
	 * Waits until the appointed tower has been selected.
	 */
	private void checkSelected() {
		if (checkSelected && appoint != null && isSelected) {
			checkSelected = false;
			isGesture = false;
			finish();
		}
	}

	/**
	 * Answers only when money, energy and home health are all below the thresholds in res.
	 */
	private void checkRes() {
		if (isCheckRes && money < res[0] && energy < res[1] &&
				curHomeHp < res[2]) {
			isCheckRes = false;
			finish();
		}
	}

	/**
	 * Turns every tower not already facing down to direction 2 and resets its status.
	 */
	private void resetTowerDir() {
		for (int i = 0; i < tower.length; i++) {
			if (tower[i] != null && tower[i].s.dir != 2) {
				tower[i].s.setStatus((byte) -1);
				tower[i].s.dir = 2;
			}
		}
	}

	// stars earned from the home hp left
	private static int getScore() {
		// Normal mode with homeHpMax 10 gives {0, 1, 5, 10}: health 10 scores 3, 7 scores 2, 3
		// scores 1. Challenge mode with 60 gives {0, 1, 6, 12}, so 20 seconds left scores 3.
		int[] value;
		if (Engine.isChallengeMode()) {
			value = new int[] {
					0, 1, homeHpMax / 10, homeHpMax / 5
			};
		} else {
			value = new int[] {
					0, 1, homeHpMax / 2, homeHpMax
			};
		}
		for (int i = value.length - 1; i >= 0; i--) {
			if (curHomeHp >= value[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Starts from each enemy's own index field.
	 */
	static void initEnemySort() {
		if (enemy != null) {
			enemySort = new int[enemy.length];
			for (int i = 0; i < enemy.length; i++) {
				enemySort[i] = enemy[i].index;
			}
		}
	}

	// enemies further along the path come first
	static void runEnemySort() {
		// Swaps whenever the later enemy is further along by curRing, then curPoint, then movePos.
		// The result is a descending order by that triple, and equal triples keep their places.
		// Skipped while paused.
		if (!isPause() && enemy != null) {
			int temp = 0;
			for (int i = 0; i < enemySort.length - 1; i++) {
				for (int j = i + 1; j < enemySort.length; j++) {
					if (enemy[enemySort[i]].curRing <= enemy[enemySort[j]].curRing
							&& (enemy[enemySort[i]].curRing != enemy[enemySort[j]].curRing
							|| enemy[enemySort[i]].curPoint <= enemy[enemySort[j]].curPoint)
							&& (enemy[enemySort[i]].curRing != enemy[enemySort[j]].curRing
							|| enemy[enemySort[i]].curPoint != enemy[enemySort[j]].curPoint
							|| enemy[enemySort[i]].movePos < enemy[enemySort[j]].movePos)) {
						temp = enemySort[i];
						enemySort[i] = enemySort[j];
						enemySort[j] = temp;
					}
				}
			}
		}
	}

	static void freeBullet() {
		bullet = new ArrayList<Bullet>();
	}

	/**
	 * Removing a bullet steps i back one, so the next bullet is not skipped.
	 */
	static void runBullet() {
		if (!isPause()) {
			for (int i = 0; i < bullet.size(); i++) {
				if (bullet.get(i).outScreen()) {
					bullet.remove(i);
					i--;
				} else {
					bullet.get(i).move();
				}
			}
		}
	}

	static void drawBullet() {
		for (int i = 0; i < bullet.size(); i++) {
			bullet.get(i).paint();
		}
	}

	/**
	 * curDeck restarts at 0; addAward compares it with deckMax.
	 */
	static void initDeckNum(int num) {
		curDeck = 0;
		deckMax = num;
	}

	/**
	 * decData rows are {type, x, y, flip}. The object row chosen by type supplies the image, the
	 * base draw level, addX, addY, w and h.
	 */
	static void initDeck(short[][] decData, short[][] objData) {
		if (decData != null) {
			deck = new Deck[decData.length];
			for (int i = 0; i < deck.length; i++) {
				deck[i] = new Deck();
				deck[i].type = decData[i][0];
				deck[i].x = decData[i][1];
				deck[i].y = decData[i][2];
				deck[i].trans = (byte) decData[i][3];
				int objIndex = GameMap.getObjIndex(deck[i].type);
				deck[i].objIndex = objIndex;
				deck[i].imgIndex = objData[objIndex][1];
				deck[i].drawLevel = GameMap.getDeckDrawLevel(objData[objIndex][2], deck[i].y);
				deck[i].addX = objData[objIndex][3];
				deck[i].addY = objData[objIndex][4];
				deck[i].w = objData[objIndex][5];
				deck[i].h = objData[objIndex][6];
				deck[i].init(i);
			}
		}
	}

	static void runDeck() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].run();
			}
		}
	}

	static void drawDeck() {
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				deck[i].paint();
			}
		}
	}

	/**
	 * Destroys every deck still standing and adds each one's getMoney.
	 */
	static void setDeckHp() {
		// Standing decks are marked dead and pay their getMoney immediately.
		if (deck != null) {
			for (int i = 0; i < deck.length; i++) {
				// A deck already down has been paid for and counted.
				if (deck[i].visible) {
					deck[i].setDead();
					money += deck[i].getMoney;
				}
			}
		}
	}
}
