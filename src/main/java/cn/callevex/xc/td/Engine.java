/*
 * Holds the game's global state as static fields and moves the game between screens. sourceManager
 * schedules a one-shot Timer task that, for each transition code, releases the image groups and
 * windows of the screen being left, loads those of the screen being entered, and then switches the
 * canvas state with GCanvas.setST. Ranks are numbered globally from startRank, and rankLen gives
 * the number of ranks in each season; getGameRank, getRankIndex and getSeasonIndex convert between
 * a global rank and a (season, index) pair. initGame must run before those conversions, because it
 * fills rankLen and startRank. The file also has per-frame helpers for screen flash and shake, and
 * lookups for motion data and experience.
 */
package cn.callevex.xc.td;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class Engine {
	/**
	 * Number of ranks in each season, indexed by season. It is null until initGame reads it from
	 * the script array, and every season-to-rank conversion sums its entries.
	 */
	static short[] rankLen;
	// season mode
	static final byte MODE_RISK = 0;
	static final byte MODE_CHALLENGE = 1;

	// season

	static final byte GS_MAX = 4;

	static final byte GS_SPRING = 0;
	static final byte GS_SUMMER = 1;
	static final byte GS_AUTUMN = 2;
	static final byte GS_WINTER = 3;
	/**
	 * Global number of the rank being chosen or played; Script.loadScript receives it and the load
	 * methods use it.
	 */
	static int gameRank = 0;
	static int startRank = 0;
	
	public static short[] roleTeam;
	/**
	 * dat holds three script references: the start rank, the loader delay and the per-season rank
	 * lengths. Script.initScriptVar runs first so Variable can resolve them. initSeason must
	 * follow the read of rankLen, because it sizes seasonLock from it.
	 */
	static void initGame(short[] dat){
		gameFinish = false;		
		money = 0;
		Script.initScriptVar();
		// The byte cast keeps only the low 8 bits, so the start rank lands in -128..127.
		startRank = (byte) Variable.getInt(dat[0], Script.gExp, Script.gBInt);
		// This delay is what the loader Timer waits before each screen transition runs.
		GMIDlet.sleepTime = (short) Variable.getInt(dat[1], Script.gExp, Script.gBInt);
		rankLen = Variable.getArray(dat[2], Script.gArray);
		Rank.selectUnitIndex = -1;
		Tools.initOverallAlpha();
		initSeason();
		Rank.initRankData(startRank, rankLen);
	}
	
	/**
	 * Marks as usable the towers listed in Data.unlockTower[gameRank]; for example {0,2} gives
	 * status 1 at indices 0 and 2 and 0 elsewhere. Past the end of the table, the fresh
	 * one-element array holds 0, so only tower 0 is usable. A null entry leaves every tower at 0.
	 * soldier must already be set.
	 */
	static void initSoldierActivateStatus(){
		short[] temp;
		if(gameRank >= Data.unlockTower.length){
			temp = new short[1];
		}else{
			temp = Data.unlockTower[gameRank];
		}
		soldierActivateStatus = new short[soldier.length];
		if(temp!=null)
			for(int i = 0; i < temp.length; i ++){
				soldierActivateStatus[temp[i]] = 1;
			}
	}
	
	static void initSeason(){
		// One lock flag per season.
		seasonLock = new boolean[rankLen.length];
		// only the first season starts unlocked
		for(int i = 0; i < seasonLock.length; i ++){
			seasonLock[i] = i == 0;
		}
	}
	
	/**
	 * me is assigned before the Rank is built, because the Rank receives it. GCanvas.me must
	 * already exist, and the map is sized to the canvas screen.
	 */
	public Engine() {
		me = this;
		canvas = GCanvas.me;
		map = new GameMap(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
		rank = new Rank(me);
	}

	GCanvas canvas;
	public static Engine me;
	public static GameMap map;
	public static Rank rank;
	static Tower[] soldier;
	static Deck[] deck;
	static Bullet[] bullet;
	static short[] buffData[];
	static Button[] sysBn;

	static boolean[] layer = new boolean[10];

	static final byte F_MAP = 0;
	static final byte F_SPRITE = 1;
	static final byte F_BOMB = 2;
	static final byte F_EFF = 3;
	static final byte F_FG = 4;

	static int gameMode = 0;
	static int gameSeason = 0;
	static boolean[] seasonLock;
	/**
	 * Number of ranks in the current season, or 0 before initGame has loaded rankLen.
	 */
	static int rankLenght(){
		return rankLen==null?0:rankLen[gameSeason];
	}
	
	static boolean isRiskMode(){return gameMode == MODE_RISK;}
	static boolean isChallengeMode(){return  gameMode == MODE_CHALLENGE;}
	
	/**
	 * Turns gameRank into its position within the current season. In risk mode, the lengths of the
	 * seasons before gameSeason are subtracted: startRank 0, rankLen {5,5,5,5,3}, season 1 and
	 * rank 7 give 7-5=2. The result can be negative, which SM_INCHOOSERANK clamps.
	 */
	static int getRankIndex(){
		int index = gameRank-startRank;
		if(isRiskMode())
			for(int i = 0; i < gameSeason; i ++)
				index -= rankLen[i];
		
		// Challenge mode subtracts every season but the last, so the index is relative to the
		// final rankLen entry: rank 22 with the lengths above gives 22-20=2.
		if(isChallengeMode()){
			for(int i = 0; i < rankLen.length-1; i ++)
				index -= rankLen[i];
			return index;
		}else{
			return index;
		}
	}
	
	/**
	 * Subtracts season lengths until the remainder goes negative and returns that season. Rank 7
	 * with {5,5,...} gives 2, then -3 at i=1, so the result is season 1. A rank beyond all seasons
	 * returns rankLen.length.
	 */
	static int getSeasonIndex(int rank){
		int i, index = rank-startRank;
		for(i = 0;i < rankLen.length; i ++ ){
			index-= rankLen[i];
			if(index < 0)break;
		}
		return i;
	}
	
	/**
	 * One entry per tower; a value of 1 marks the tower usable in the current rank.
	 */
	static short[] soldierActivateStatus;

	/**
	 * Is false while a loader task is pending or running, and is set to true once the task has
	 * finished its transition.
	 */
	static boolean loadCompleted = false;

	public static boolean gameFinish = false;

	public static int money=9999;

	/**
	 * Puts the canvas into the loading state and stores the state to enter afterwards. Type 1
	 * (SM_MENU_MORE) is the case that then switches to nextState.
	 */
	public static void sourceManager(byte type, final byte state){
		GCanvas.setST(GCanvas.ST_LOADING, 1);
		nextState = state;
		sourceManager(type);
	}
	
	/**
	 * Schedules no loader here; it only switches to the load-next state and records the transition
	 * code in GCanvas.SM_TYPE.
	 */
	public static void tonextST(byte type){
		GCanvas.setST(GCanvas.ST_LOADNEXT, 0);
		GCanvas.SM_TYPE = type;
	}
	
	// |loading|
	public static void sourceManager(final byte type) {
		loadCompleted = false;
		// The local copy lets run() cancel its own Timer after the static field has been cleared.
		final Timer loader = timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {	
				// Runs on the Timer thread after GMIDlet.sleepTime milliseconds. Each case first
				// releases the old screen and then loads the new one, so both sets are never held
				// at once. Exceptions are printed and the state switch still follows.
				switch (type) {
				// loading
				case SM_INITMENU:
					try {
						SM_initMainMenu();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// from loading
				case 1:
					GCanvas.setST(nextState, 1);
					break;
				// Main Menu->Season
				case SM_MENU_SEASON:
					try {
						SM_OUTMENU();
						SM_INSEASON();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_SEASON, 1);
					break;
				// Main Menu -> Help
				case SM_MENU_HELP:
					try {
						SM_OUTMENU();
						SM_INHELP();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_HELP, 1);
					break;
				// Main Menu->About
				case SM_MENU_ABOUT:
					SM_OUTMENU();
					SM_INABOUT();
					GCanvas.setST(GCanvas.ST_ABOUT, 1);
					break;
				// Help->Main Menu
				case SM_HELP_MENU:
					try {
						SM_OUTHELP();
						SM_INMENU();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				// About->Main Menu
				case SM_ABOUT_MENU:
					try {
						SM_OUTABOUT();
						SM_INMENU();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				
				// Season->Main Menu
				case SM_SEASON_MENU:
					try {
						SM_OUTSEASON();
						SM_INMENU();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				// Season->Choose Rank
				case SM_SEASON_CHOOSERANK:
					try {
						SM_OUTSEASON();
						SM_INCHOOSERANK();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_CHOOSERANK, 1);
					break;
				// Season->help
				case SM_SEASON_HELP:
					try {
						SM_OUTSEASON();
						SM_INHELP();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_HELP, 1);
					break;
				// Choose Rank->season
				case SM_CHOOSERANK_SEASON:
					try {
						SM_OUTCHOOSERANK();
						SM_INSEASON();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_SEASON, 1);
					break;
				// Rank->Choose Rank
				case SM_RANK_CHOOSERANK:
					try {
						SM_OUTRANK();
						SM_INCHOOSERANK();
						GCanvas.setST(GCanvas.ST_CHOOSERANK, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Choose Rank -> Rank
				case SM_CHOOSERANK_RANK:
					try {
						SM_OUTCHOOSERANK();
						SM_Rank();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_RANK, 1);
					break;
				// menu->choose boss
				case SM_MENU_CHOOSEBOSS:
					try {
						SM_OUTMENU();
						SM_INCHOOSEBOSS();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_CHOOSEBOSS, 1);
					break;
				// choose boss->menu
				case SM_CHOOSEBOSS_MENU:
					try {
						SM_OUTCHOOSEBOSS();
						SM_INMENU();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				// rank->season
				case SM_RANK_SEASON:
					try {
						SM_OUTRANK();
						SM_INSEASON();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_SEASON, 1);
					break;
				case SM_RANK_CHOOSEBOSS:
					try {
						SM_OUTRANK();
						SM_INCHOOSEBOSS();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_CHOOSEBOSS, 1);
					break;
				// choose boss->rank
				case SM_CHOOSEBOSS_RANK:
					try {
						SM_OUTCHOOSEBOSS();
						SM_Rank();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_RANK, 1);
					break;
				case SM_CHOOSERANK_HELP:
					try {
						SM_OUTCHOOSERANK();
						SM_INHELP();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_HELP, 1);
					break;
				// Moves straight to the next rank. Only the rank-specific resources are freed and
				// reloaded, as described in SM_RankToRank.
				case SM_RANK_RANK:					
					try {
						SM_RankToRank();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_RANK, 1);
					break;
				// SM_Rank_Restart sets restart to true while the level is rebuilt; it is cleared
				// here before the rank state resumes.
				case SM_RESTART:
					try {
						SM_Rank_Restart();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					restart = false;
					GCanvas.setST(GCanvas.ST_RANK, 1);
					break;
				// Switches the state without loading anything.
				case SM_BUY_TIP:
					GCanvas.setST((byte) 100, 0);
					break;
				}
				// This is set after any code, including a code with no case, such as SM_MORE_MENU.
				loadCompleted = true;
				// The timer has no other task: its thread ends here.
				loader.cancel();
			}// end run .
		}, GMIDlet.sleepTime);
		// Clearing the static field does not stop the scheduled task, since the task holds its own
		// reference in loader.
		timer = null;
	}

	private static byte nextState;
	static Timer timer;
	/**
	 * Transition codes passed as type to sourceManager. Each name pairs the screen being left with
	 * the screen being entered.
	 */
	static final byte SM_INITMENU = 0;
	static final byte SM_MENU_MORE = 1;
	static final byte SM_MENU_SEASON = 3;
	static final byte SM_MENU_HELP = 4;
	static final byte SM_MENU_ABOUT = 5;
	static final byte SM_ABOUT_MENU = 7;
	static final byte SM_HELP_MENU = 6;
	static final byte SM_MORE_MENU = 2;
	static final byte SM_MENU_CHOOSEBOSS = 30;

	static final byte SM_SEASON_MENU = 10;
	static final byte SM_SEASON_CHOOSERANK = 11;
	static final byte SM_RANK_SEASON = 12;
	static final byte SM_SEASON_HELP = 13;

	static final byte SM_CHOOSERANK_RANK = 20;
	static final byte SM_RANK_CHOOSERANK = 21;
	static final byte SM_CHOOSERANK_SEASON = 22;
	static final byte SM_CHOOSERANK_HELP = 23;

	static final byte SM_CHOOSEBOSS_MENU = 33;
	static final byte SM_CHOOSEBOSS_RANK = 31;
	static final byte SM_RANK_CHOOSEBOSS = 32;
	
	static final byte SM_BUY_TIP = 50;

	static final byte SM_RANK_RANK=40;
	static final byte SM_RESTART=41;

	public static boolean restart=false;
	
	/**
	 * Resets the menu selection and loads image group 6, the group SM_OUTMENU removes, before
	 * building the menu buttons.
	 */
	private static void SM_INMENU() throws IOException {
		GCanvas.menuWhether = false;
		GCanvas.menuIndex = 0;
		Tools.loadImages(6);
		UI.initMenuButton();
	}

	private static void SM_OUTMENU() {
		Tools.removeImageGroup(6);
	}

	private static void SM_INHELP() throws IOException {
		Tools.loadImages(21);
		UI.initDragWindow(UI.WT_HELP, 0, 3, 0, 0, 0, 0, 480, 320, 80);
		UI.initHelpButton();
	}

	private static void SM_OUTHELP() {
		Tools.removeImageGroup(21);
		UI.removeDragWindow();
	}

	private static void SM_INSEASON() throws IOException {
		Tools.loadImages(10);
		UI.initDragWindow(UI.WT_SEASON, 0, 4, 0, 0, 0, 0, 90, 320, 20, 3);
		UI.initSeasonButton();
		// Entering the season screen always selects season 0 in risk mode, so gameRank becomes
		// startRank.
		gameSeason = 0;
		gameMode = MODE_RISK;
		gameRank = getGameRank(gameSeason, 0);
	}

	private static void SM_OUTSEASON() {
		Tools.removeImageGroup(10);
		UI.removeDragWindow();
	}

	private static void SM_INABOUT() {
		try {
			Tools.loadImages(16);
			UI.initAboutButton();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void SM_OUTABOUT() {
		Tools.removeImageGroup(16);
	}
	
	/**
	 * Frees the level, saves the record, then reloads group 7, which SM_Rank removes when a rank
	 * starts.
	 */
	private static void SM_OUTRANK() throws IOException {

		free();
		Record.writeDB();
		Tools.loadImages(7);
	}

	/**
	 * Differs from SM_Rank in that it keeps the drag window, mini map and map offset, and does not
	 * load group 11.
	 */
	private static void SM_INRANK() throws IOException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {

		Tools.removeImageGroup(7);
		gameFinish = false;
		GCanvas.gameTime = 0;

		for (int i = 0; i < layer.length; i++)
			layer[i] = true;
		try {
			Script.loadScript(gameRank);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Tools.loadImages(3);
		Tools.loadImages(0);
		Tools.loadImages(4);
		Tools.loadImages(15);
		rank.init();
		isChangMap = false;
		// Spins on the loader thread until the script reports that its init events are done. The
		// state switch in sourceManager therefore waits for them.
		while (Script.runInitEvent() != true)
			;
		Rank.adjustScreen();
		Rank.playRankMusic();

	}

	private static void SM_INCHOOSERANK() throws IOException {
		loadMiniMap(gameSeason);
		Tools.loadImages(1);
		// The start index is clamped at 0 because getRankIndex can be negative. Item width splits
		// 360 px over the season's ranks, e.g. 4 ranks give 90. rankLen[gameSeason] must be
		// non-zero, since the integer division would throw otherwise.
		UI.initDragWindow(UI.WT_RANK, Math.max(0, getRankIndex()), rankLen[gameSeason], 0, 0, 0, 0,
				360 / rankLen[gameSeason], 320, 10, 2);
		UI.initChooseRankButton();
		Sound.playmusic(R.raw.bgm_chooserank,true);
	}

	private static void SM_OUTCHOOSERANK() {
		Tools.removeImageGroup(1);
		removeMiniMap();
		Sound.playmusic(R.raw.bgm_open,true);
	}
	// boss
	private static void SM_INCHOOSEBOSS() throws IOException {

		Tools.loadImages(12);
		Tools.loadImages(1);
		Tools.loadImages(8);

		UI.initChooseBossButton();
		// Challenge mode uses season index GS_MAX, so rankLen needs at least GS_MAX+1 entries.
		// gameRank becomes the first rank after the four regular seasons: startRank plus
		// rankLen[0..3].
		gameMode = MODE_CHALLENGE;
		gameSeason = GS_MAX;
		gameRank = getGameRank(GS_MAX, 0);
		UI.initDragWindow(UI.WT_BOSS, 0, rankLenght(), 0, 0, 0, 0, 160, 106, 30);
	}

	private static void SM_OUTCHOOSEBOSS() {
		Tools.removeImageGroup(1);
		Tools.removeImageGroup(12);
		Tools.removeImageGroup(8);
		UI.removeDragWindow();
	}

	/**
	 * Starts a rank from the choose-rank or choose-boss screen. It clears that screen's leftovers,
	 * resets the map offset and time, enables all ten layers and loads the script for gameRank. It
	 * loads the level image groups, plus images 7 and 8 of group 12 in challenge mode, then runs
	 * rank.init before the script's init events.
	 */
	public static void SM_Rank() throws IOException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {

		UI.removeDragWindow();
		removeMiniMap();
		Tools.removeImageGroup(21);
		Tools.removeImageGroup(7);
		gameFinish = false;
		GameMap.setOff(0, 0);
		GCanvas.gameTime = 0;
		for (int i = 0; i < layer.length; i++)
			layer[i] = true;
		try {
			Script.loadScript(gameRank);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Tools.loadImages(3);
		Tools.loadImages(0);
		Tools.loadImages(4);
		Tools.loadImages(11);
		Tools.loadImages(15);
		if (isChallengeMode())
			Tools.loadImages(12, new String[] { "7", "8" });
		rank.init();
		isChangMap = false;
		while (Script.runInitEvent() != true)
			;
		Rank.adjustScreen();
		Rank.playRankMusic();
	}
	/**
	 * Keeps groups 3, 0, 4, 11 and 15 loaded, since freeToNextRank releases only 8, 28 and 2. The
	 * map offset is not reset, and progress is saved once the new rank is set up.
	 */
	public static void SM_RankToRank() throws IOException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {

		freeToNextRank();
		gameFinish = false;
		GCanvas.gameTime = 0;
		for (int i = 0; i < layer.length; i++)
			layer[i] = true;
		try {
			Script.loadScript(gameRank);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rank.init();
		isChangMap = false;
		while (Script.runInitEvent() != true)
			;
		Rank.adjustScreen();
		Record.writeDB();
		Rank.playRankMusic();
	}
	// mainmenu

	public static void SM_initMainMenu() throws IOException {
		Tools.loadImages(6);
		UI.init();
		Tools.loadImages(7);
		Tools.loadImages(14);
		GameMap.objData = Data.readArray("data/Def_Obj.dat");
		Data.loadDB();
		Data.loadEffData();
		sysBn = new Button[6];
		for (int i = 0; i < sysBn.length; i++) {
			sysBn[i] = new Button();
		}
		try {
			Script.loadGlobalScript();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Record.readDB();
		Data.loadSpriteData();
		Record.readSmsDB();
	}
	public static void SM_Rank_Restart() throws IOException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Set before Rank.free so the freeing and rebuilding run with restart true. Image groups
		// stay loaded, and the rank buttons are rebuilt instead of restarting the music.
		restart = true;
		Rank.free();
		gameFinish = false;
		GameMap.setOff(0, 0);
		GCanvas.gameTime = 0;
		for (int i = 0; i < layer.length; i++)
			layer[i] = true;
		try {
			Script.loadScript(gameRank);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rank.init();
		isChangMap = false;
		while (Script.runInitEvent() != true)
			;
		Rank.adjustScreen();
		Rank.initRankButton();
	}

	static void setScreenFlash(int time, int color) {
		// The count is doubled because drawScreenFlash draws only on odd counts: time 3 gives 6,
		// which draws at 5, 3 and 1, so 3 flashes alternate with blank frames. The byte cast wraps
		// any time above 63 to a negative count.
		screenFlashTime = (byte) (time * 2);
		int[] colors = new int[] { 0xffffffff, 0xffff0000, 0xff0000ff,
				0xffffff00, 0xff00ff00, 0xff000000 };
		// color picks one of six ARGB entries; any index outside 0..5 throws.
		screenFlashColor = colors[color];
	}

	static boolean isChangMap;

	/**
	 * Records the target rank and flags a map change, then enters the pass effect; the rank itself
	 * is loaded by a later transition.
	 */
	public static void setRankEnd(int id) {
		GCanvas.setST(GCanvas.ST_PASS_EFFECT, 1);
		isChangMap = true;
		gameRank = (byte) id;
		Event.isChangeMap = false;
	}

	static byte screenFlashTime = 0;
	static int screenFlashColor = 0xff000000;
	static int shakeTime;
	static int shakeWave = 2;

	public static void setGameFinish() {
		GCanvas.setST(GCanvas.ST_PASS_EFFECT, 1);
		gameFinish = true;
	}

	static void drawScreenFlash() {
		// A negative count is never decremented, so an odd negative count keeps drawing on every
		// frame.
		if (screenFlashTime != 0) {
			if (screenFlashTime > 0)
				screenFlashTime--;
			if (screenFlashTime % 2 != 0) {
				Tools.addRect(GameMap.setOffX, GameMap.setOffY,
						GameMap.screenWidth, GameMap.screenHeight, true, (byte) 0,
						screenFlashColor, 4000);
			}
		}
	}
	/**
	 * Mini-map images are named by global rank number: season 1 with rankLen {5,...} and startRank
	 * 0 loads "5" through "9".
	 */
	static void loadMiniMap(int season) throws IOException{
		String[] temp = new String[rankLen[season]];
		for(int i = 0; i < rankLen[season]; i ++){
			temp[i] = getGameRank(season, i)+"";
		}
		Tools.loadImages(13, temp);
	}
	static void removeMiniMap(){
		Tools.removeImageGroup(13);
	}
	
	/**
	 * Inverse of the risk-mode getRankIndex: season 2 and index 1 with rankLen {5,5,...} and
	 * startRank 0 give 0+1+10=11.
	 */
	static int getGameRank(int season, int gameIndex){
		int len = 0;
		for(int i= 0; i < season;i++)
			len += rankLen[i];
		return startRank+gameIndex+len;
	}
	
	static void screenShake() {
		if (shakeTime != 0) {
			if (shakeTime > 0)
				shakeTime--;

			// Moves the view by ±shakeWave each frame, then clamps it to [-shakeWave, map pixel
			// height + shakeWave - screen height]. A map of 10 tiles of 32 px on a 320 px screen
			// with a wave of 2 gives [-2, 2]. A negative shakeTime never counts down, so the shake
			// keeps going.
			GameMap.setOffY += getShakeY();

			GameMap.setOffY = Math.max(GameMap.setOffY, -shakeWave);
			GameMap.setOffY = Math.min(GameMap.setOffY,
					GameMap.mapSize_hight * GameMap.tileHight
							+ shakeWave - GameMap.screenHeight);
		}
	}

	public static int getShakeY() {
		// An even GMIDlet.gameIndex gives +shakeWave and an odd one gives -shakeWave.
		return GMIDlet.gameIndex % 2 == 0 ? shakeWave : -shakeWave;
	}

	/**
	 * Releases everything a rank loaded, including the shared groups that freeToNextRank keeps.
	 */
	static void free() {
		map.free();
		rank.free();
		Script.free();
		Effect.EffectV.removeAllElements();
		Tools.removeImageGroup(3);
		Tools.removeImageGroup(8);
		Tools.removeImageGroup(28);
		Tools.removeImageGroup(2);
		Tools.removeImageGroup(4);
		Tools.removeImageGroup(0);
		Tools.removeImageGroup(15);
		Tools.removeImageGroup(11);
	}
	
	static void freeToNextRank(){
		map.free();
		rank.free();
		Script.free();
		Effect.EffectV.removeAllElements();
		Tools.removeImageGroup(8);
		Tools.removeImageGroup(28);
		Tools.removeImageGroup(2);
	}
	
	static void drawShandow(int x, int y, int w, int h, int color,int drawLevel){
			// Draws a filled ellipse of w by h centred on (x, y).
			Tools.addARC(x - w / 2, y - h / 2, w, h, 0, 360, true,(byte)0,color, drawLevel);
	}
	
	static void drawColorScreenBG(int color,int drawLevel){
		// The rectangle reaches 20 px beyond the top and the bottom of the visible screen.
		Tools.addRect(GameMap.setOffX, GameMap.setOffY-20, GameMap.screenWidth, GameMap.screenHeight+40, true, (byte) 0,color, drawLevel);
	}

	// set the lock
	static void setButtonLock(short[] button, boolean isLock){
		// Sets isHold on every UI button whose id appears in button; other buttons are left
		// unchanged.
		for(int i = 0;i<UI.getButtonSize();i++){
			for(int  j = 0;j<button.length;j++){
				if(UI.getButton(i).id==button[j])
				UI.getButton(i).isHold=isLock;
			}
		}
	}

	// each level above 1 needs 1.9 times the experience of the previous one
	public static int getExpMax(int level){
		int e=100;
		int lev=level;
		// Integer math truncates each step: level 2 gives 190, 3 gives 361 and 4 gives 685. level
		// must be at least 1; for 0 or less, lev runs down through the whole int range before
		// lev-1 reaches 0.
		while(lev-1!=0){
			e=e*19/10;
			lev--;
		}
		if(level==1){
			e=100;
		}
		return e;
	}
	
	// falls back to motion state 0 when the requested state has no data
	public static byte getMotinVaule(short motionIndex, byte st, byte byteIndex, int index){
		// A null motion entry yields 0. The fallback calls itself with state 0, so state 0 must
		// have data, or the call recurses without end.
		return Data.spriteMotionData[motionIndex]!=null?Data.spriteMotionData[motionIndex][st]!=null?(byte)Tools.getMotionValue(Data.spriteMotionData[motionIndex][st][index], byteIndex):getMotinVaule(motionIndex, (byte)0, byteIndex, index):(byte)0;
	}
	
	/**
	 * Uses the same fallback to state 0 as getMotinVaule; a null state 0 here throws instead.
	 */
	public static int getMotionLength(short motionIndex,byte st){
		return Data.spriteMotionData[motionIndex]!=null?
									Data.spriteMotionData[motionIndex][st]!=null?Data.spriteMotionData[motionIndex][st].length:Data.spriteMotionData[motionIndex][0].length
									:0;
	}
	
	static void initTestData(){
		// Marks every third tower usable: a length of 7 enables indices 0, 3 and 6.
		soldierActivateStatus = new short[soldier.length];
		for(int i = 0;i<soldierActivateStatus.length;i+=3){
			soldierActivateStatus[i]=1;
		}
	}
	
	static void loadTeachRes()throws IOException{
		
	}
	
}
