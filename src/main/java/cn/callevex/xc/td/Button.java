/*
 * Provides the clickable buttons of the game's menus and play screen. Each button holds a
 * rectangle, an id and a press status. Each frame, drawButton counts down the release delay and
 * queues the image for its id. A touch sequence runs pressedEvent, which marks the button pressed,
 * then releasedEvent, which runs the id's action once the delay has run out. getButtonId does the
 * hit test that decides which button gets those events. The static releasedIndex and
 * UI.buttonIsReleased carry the result of the last release to the rest of the UI.
 */
package cn.callevex.xc.td;

import android.media.AudioManager;
import cn.callevex.dserv.CheckTool;

public final class Button {
	/**
	 * Status values: a pressed button is drawn at 0.8 scale; normal and frozen buttons are drawn
	 * at full size.
	 */
	public static final byte BST_N0RMAL		=	0;
	public static final byte BST_PRESSED	=	1;
	public static final byte BST_FREEZE		=	2;
	
	/**
	 * Shared by all buttons: the id of the last visible, non-held button whose release was
	 * handled, or -1 before any.
	 */
	static short releasedIndex = -1;
	short id;
	short x;
	short y;
	short w;
	short h;
	byte status;
	/**
	 * Number of drawn frames left before another release is acted on; releasedEvent sets it to
	 * delayMax and drawButton lowers it by one per frame.
	 */
	int delay;
	int delayMax;
	boolean visible=true;
	/**
	 * Rotation passed to Tools.addImage for ids 14, 28, 29 and 30; init clears it to null.
	 */
	int[] degrees;
	float scaleX;
	float scaleY;
	/**
	 * While true, press, drag and release do nothing except that a release still rearms the delay.
	 */
	boolean isHold=false;
	/**
	 * Values are narrowed to short, and status, scale and degrees are reset; delay itself is left
	 * as it was.
	 */
	void init(int id, int x, int y, int w, int h, int delayMax) {
		this.id = (short) id;
		this.x = (short)x;
		this.y = (short)y;
		this.w = (short)w;
		this.h = (short)h;
		status = BST_N0RMAL;
		this.delayMax = delayMax;
		scaleX=scaleY=1;
		degrees=null;
	}

	/**
	 * Row i of sysBnData gives x, y, w and h for Engine.sysBn[i], whose id becomes i and which
	 * gets no release delay; sysBn must have at least as many entries as sysBnData has rows.
	 */
	void initSystemButton(short[][] sysBnData) {
		for(int i = 0; i < sysBnData.length; i ++) {
			Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1], sysBnData[i][2], sysBnData[i][3], 0);
		}
	}
	
	/**
	 * Each slot gets a fresh Button whose rectangle and id are all zero, so any earlier init is
	 * dropped.
	 */
	static void removeSystemButton(){
		for(int i=0; i<Engine.sysBn.length; i++)
			Engine.sysBn[i] = new Button();
	}

	private float getScale() {
		float scale = 1;
		switch(status) {
		case BST_PRESSED:
			scale = 0.8F;
			break;
		case BST_FREEZE:
			scale = 1.0F;
		case BST_N0RMAL:
			scale = 1.0F;
			break;
		}
		return scale;
	}

	void drawButton(int lev) {
		// Counting down here ties delayMax to the number of drawn frames, not to time.
		if (delay > 0) {
			delay--;
		}
		if(visible){
			if(status == BST_PRESSED){
				scaleY=scaleX = getScale();
			}
			switch(id) {
			case 36:
				Tools.addImage(6, 3, 20, 20, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
			case 33:
				Tools.addImage(6, 1, 452, 27, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
			
			case 0:
			case 23:
			case 20:
			case 12:
			case 32:
				Tools.addImage(7, 10, 10, 0, (byte) 0, (byte) 0, lev);
				break;
			case 1:
				Tools.addImage(6, 4, 118, 295, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
				
			case 14:
				Tools.addImage(1, 1, 240, 283, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, degrees);
				Tools.addImage(1, 2, 240, 283, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, degrees);
				break;
			case 34://mid_back
				// Ids 34 and 35 draw a 51x29 cell from image 7 of set 6; pressing shifts the
				// source y down by 29 to the second row, and id 35 takes the column at x 51.
				Tools.addImage(6, 7, 20, 280, 0, (status== BST_PRESSED)?29: 0, 51, 29, (byte) 0, (byte) 0, lev);
				break;
			case 35:
				Tools.addImage(6, 7, 409, 280, 51, (status== BST_PRESSED)?29: 0, 51, 29, (byte) 0, (byte) 0, lev);
				break;
				
			case 7:
				Tools.addImage(6, 9, 447, 290, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
				
			case 15:
				Tools.addImage(6, 5, 311, 295, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
			case 30://game_pause
				// The play-screen buttons are placed relative to GameMap.setOffX/Y. For the speed
				// button the frame is gameSpeed + 28, so speed 1 shows frame 29 and speed 2 shows
				// frame 30.
				Tools.addImage(0, Rank.isPause() ? 28 : 27, GameMap.setOffX + 415,GameMap.setOffY + 295, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, degrees);
				break;
			case 29://game_speed
				Tools.addImage(0, Rank.gameSpeed + 28, GameMap.setOffX + 375,GameMap.setOffY + 295, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, degrees);
				break;
			case 28://game_menu
				Tools.addImage(0, 26, GameMap.setOffX + 455,GameMap.setOffY + 295, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, degrees);
				break;
				
			case 2:
			case 13:
			case 18:
				Tools.addImage(7, 11, 470, 0, (byte) 6, (byte) 0, lev);
				break;
				
			case 3://select_left
			case 10://select_left
				Tools.addImage(7, 16, 33, 176, 0, scaleX, scaleY, (byte) 4, (byte) 1, lev, null);
				break;
				
			case 4://select_right
			case 11://select_right
				Tools.addImage(7, 16, 447, 176, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				break;
			case 16:
			case 24:
				// The left page arrow shows only when the window is past the first page.
				if (UI.windowIndex > 0) {
					Tools.addImage(7, 16, 33, 176, 0, scaleX, scaleY, (byte) 4, (byte) 1, lev, null);
				}
				break;
			case 17:
			case 25:
				// dragWindow[DW_LEN] is the page count, so the right arrow is hidden on the
				// last page.
				if (UI.windowIndex < UI.dragWindow[UI.DW_LEN] - 1) {
					Tools.addImage(7, 16, 447, 176, 0, scaleX, scaleY, (byte) 4, (byte) 0, lev, null);
				}
				break;
			}
		}
		
	}
	
	void pressedEvent() {
		if(visible && !isHold){
			switch(id) {
			default:
				status = BST_PRESSED;
				break;
			}
		}
	}

	void draggedEvent() {
		if(visible && !isHold){
			switch(id) {
			default:
				break;
			}
		}
	}
	void releasedEvent() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		// While the delay runs, a release is only logged. Otherwise the delay is rearmed before
		// any action, so repeated releases within delayMax frames are ignored.
		if(delay > 0) {
			System.out.println(id + " is delay");
		} else {
			System.out.println(id + " set delay = " + delayMax);
			delay = delayMax;
			if(visible && !isHold){
				status = BST_N0RMAL;
				// The flag is set to true for every handled release, and the default branch turns
				// it back to false for ids that have no action.
				UI.buttonIsReleased = true;
				switch(id) {
				case 0:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_SEASON_MENU);
					break;
				case 12:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_CHOOSERANK_SEASON);
					break;
				case 20:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_CHOOSEBOSS_MENU);
					break;
				case 23:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_HELP_MENU);
					break;
				case 32:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_ABOUT_MENU);
					break;
				case 31:
				case 37:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Rank.initShop();
					break;
				case 28://game_menu
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Rank.initMidMenu();
					break;
				case 38://shop_key1
				case 39://shop_key2
				case 40://shop_key3
				case 41://shop_key4
					// Ids 38 to 41 map to shop slots 0 to 3. A slot with stock is focused and
					// used, and an empty slot opens the buy prompt. Id 42 is slot 4 and always
					// opens the buy prompt.
					Rank.buyIndex = id-38;
					if(Rank.shopNum[Rank.buyIndex]>0){
						Rank.shopFocus=Rank.buyIndex;
						Rank.useShop();
					}else{
						Rank.initBuyTip();
					}
					break;
				case 42://key5
					Rank.buyIndex = 4;
					Rank.initBuyTip();
					break;
				case 33:
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					GCanvas.initMenuStep();
					break;
				case 1:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					if(Rank.openAll){
						Rank.openAllRank();
					}else{
						Rank.lockAllRank();
					}
					Engine.tonextST(Engine.SM_MENU_SEASON);
					break;
					
				case 13:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_CHOOSERANK_HELP);
					break;
					
				case 18:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_CHOOSERANK_HELP);
					break;
				case 9://sound
					Sound.reverseSound();
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					break;
					
				case 8://music
					Sound.reverseMusic();
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					break;
					
				case 36:
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					GMIDlet.me.dialog();
					break;
					
				case 17:
				case 25:
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					// The page buttons clamp instead of wrapping: 17/25 stop at the last page and
					// 16/24 stop at 0.
					UI.nextIndex = Math.min(UI.dragWindow[UI.DW_LEN] - 1, UI.nextIndex + 1);
					break;
				case 16:
				case 24:
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					UI.nextIndex = Math.max(0, UI.nextIndex - 1);
					break;
					
				case 3://select_left
				case 10://select_left
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					// The select arrows wrap around. Adding the page count first keeps the operand
					// non-negative, since Java's % keeps the sign. With 3 pages, left from 0 gives
					// (0-1+3)%3 = 2, and right from 2 gives 3%3 = 0.
					UI.nextIndex = (UI.nextIndex - 1 + UI.dragWindow[UI.DW_LEN]) % UI.dragWindow[UI.DW_LEN];
					break;
					
				case 4://select_right
				case 11://select_right
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					UI.nextIndex = (UI.nextIndex + 1) % UI.dragWindow[UI.DW_LEN];
					break;
				case 15:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_MENU_CHOOSEBOSS);
					break;
				case 30://game_pause
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					if(!Rank.isPause()) Rank.setPause();
					else Rank.relievePause();
					break;
				case 29://game_speed
					// The delay was just set to delayMax above, so this branch runs only when
					// delayMax is 0. The speed then goes 1 to 2 and 2 back to 1, and a 4-frame
					// delay is set.
					if(delay == 0){
						GCanvas.sound.playMusicFromSoundPool(R.raw.button);
						Rank.gameSpeed = (byte) (Rank.gameSpeed == 2 ? 1 : Rank.gameSpeed+1);
						delay = 4;
					}
					break;
				case 2:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_SEASON_HELP);
					break;
					
				case 5:
					// Ids 5, 6, 14 and 19 ignore a release that ends a drag. They also act only
					// when the chosen season or rank is unlocked.
					if(!UI.isDraggedEvent && Engine.seasonLock[Engine.gameSeason]){
						GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
						Engine.tonextST(Engine.SM_SEASON_CHOOSERANK);
					}
					break;
				case 7:
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					break;
				case 14:
				case 6:
					if(!UI.isDraggedEvent){
						// The rank number is worked out from the season and the current page and
						// stored before its lock flag is checked, so it changes even when the rank
						// is locked.
						Engine.gameRank = Engine.getGameRank(Engine.gameSeason, UI.windowIndex);
						if(Rank.rankLock[Engine.gameRank]){
							GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
							Engine.tonextST(Engine.SM_CHOOSERANK_RANK);
						}
					}
					break;
				case 19:
					if(!UI.isDraggedEvent){
						Engine.gameRank = Engine.getGameRank(Engine.gameSeason, UI.windowIndex);
						if(Rank.rankLock[Engine.gameRank]){
							GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
							Engine.tonextST(Engine.SM_CHOOSEBOSS_RANK);
						}
					}
					break;
				case 34:// mid_back
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					// Both 34 and 35 restart the opening music, restore the stored music volume,
					// rebuild the menu buttons and return to ST_MENU. Id 35 first turns both the
					// music and sound flags off, and only 34 plays the click sound.
					Sound.playmusic(R.raw.bgm_open, true);
					GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
							GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
					UI.initMenuButton();
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				case 35:
					Sound.openMusic = Sound.openSound = false;
					Sound.playmusic(R.raw.bgm_open, true);
					GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
							GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
					UI.initMenuButton();
					GCanvas.setST(GCanvas.ST_MENU, 1);
					break;
				case 22://main_more
					CheckTool.more(GCanvas.context);
					break;
				case 21:
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_MENU_HELP);
					break;
				default:
					UI.buttonIsReleased = false;
					break;
				}
				// This is recorded for every handled release, including ids whose only branch is
				// the default one.
				releasedIndex = id;
			}
		}
	}
	
	/**
	 * The rectangle is passed as {x, y, w, h}; the method returns the id if the button is visible
	 * and the point is inside, and -1 otherwise.
	 */
	int getButtonId(int x,int y) {
		int[] rect={this.x, this.y, this.w, this.h};
		return (visible && Tools.inArea(rect, new int[]{x, y})) ? id : -1;
	}
}
