/*
 * Represents a destructible object on the map that has hit points, timed buffs, a death animation
 * with a money label, and tower drops. Each game tick calls run, which fades the tint, advances
 * the buffs and checks for death. paint queues the hp bar, buff effects, selection ring, death
 * flash and sprite at their draw levels. Death can come from hurt or checkDead, and the visible
 * flag lets it happen once. Dying adds getMoney to Rank.money, starts the flash and clears the
 * deck's state and focus. It then starts the clear step if every deck is dead and rolls tower
 * drops over the deck's tile footprint.
 */
package cn.callevex.xc.td;

import java.util.ArrayList;

public class Deck {
	int index;
	int type;
	short imgIndex;
	short x;
	short y;
	short w;
	short h;
	short addX;
	short addY;
	int alf;
	int alfTime;
	int showHpTime;
	byte trans;
	int drawLevel;
	short defense;
	int hp;
	int hpMax;
	boolean visible;
	int offRange;
	int hitX, hitY;
	/**
	 * Rows are indexed by buff type. Column 1 is the remaining time in ticks and column 2 the
	 * interval between effects. The array is set to null on death.
	 */
	int[][] buff =new int[8][3]; // [0] vaule  [1] time add time [2] interval
	int getMoney;
	byte [] dropLevel;
	byte dropOdds;
	int objIndex;

	/**
	 * deadIndex -1 means no flash is playing; the flash uses animation frames 0 to 3 over steps 0
	 * to 8.
	 */
	Deck() {
		deadIndex = -1;
		deadMottion = 3;
		deadIndexMax = 8;
	}

	void init(int index) {
		this.index = index;
		// y is the bottom edge (getDropPos takes y - h as the top), so the hit point is the centre
		// of the rectangle.
		hitX = x + w / 2;
		hitY = y - h / 2;
		offRange = w/2;
		visible = true;
		initDeckProperty(type);
	}

	void initDeckProperty(int type) {
		if (type >= Engine.deck.length) {
			System.out.println("Deck[initDeckProperty]:no info ! type = " + type);
			return;
		}
		// Rank.deckHp is a percentage, and a value of 0 or less counts as 100. For example, base
		// hp 500 with deckHp 150 gives 750.
		short rankDeckHp = Rank.deckHp <= 0 ? 100 : Rank.deckHp;
		hp = Engine.deck[type].hp * rankDeckHp/100;
		hpMax = hp;
		getMoney = Engine.deck[type].getMoney;
		dropLevel = Engine.deck[type].dropLevel;
		dropOdds = Engine.deck[type].dropOdds;
	}

	void run() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		runARGB();
		runBuff();
		checkDead();
	}

	void paint() {
		// Draw levels: the hp bar and buffs use y+1000, the death flash y+2000 and the selection
		// ring a fixed 3000.
		drawHpLine(y + 1000);
		drawBuff();
		drawSelected(3000);
		drawDeadFlash(y + 2000);
		if (visible)
			Tools.addImage(2, imgIndex, x + addX, y + addY, alf, (byte) 2, trans, drawLevel);
	}

	private int deadIndex;
	private int deadMottion;
	private int deadIndexMax;
	private boolean isGetMoney;

	void initDeadFlash(boolean isGetMoney) {
		deadIndex = 0;
		this.isGetMoney = isGetMoney;
	}

	void drawDeadFlash(int lev) {
		if (deadIndex == -1) {
			return;
		}
		if (deadIndex > deadIndexMax) {
			deadIndex = -1;
			return;
		}
		int alpha = 0;
		if (deadIndex >= 5) {
			// Steps 0 to 4 are drawn at alpha 0. From step 5 the ALPHA index is (8 - step)*20/3,
			// so steps 5 to 8 use indexes 20, 13, 6 and 0. At step 9 the flash resets to -1.
			alpha = Tools.ALPHA[(deadIndexMax - deadIndex) * 20 / (deadIndexMax - 5)];
		}
		int motion = Math.min(deadMottion, deadIndex);
		// The frame column is min(3, step) in an 84-pixel-wide strip, and the money label rises 5
		// pixels per frame.
		Tools.addImage(0, 50, hitX, hitY, 84 * motion, 0, 84, 84, alpha, (byte) 4, (byte) 0, lev);
		if (isGetMoney) {
			drawGetMoney(getMoney, hitX, hitY - motion * 5-15, alpha, lev);
		}
		deadIndex += 1;

	}

	void drawGetMoney(int getMoney, int x, int y, int alf, int lev) {
		y = Math.max(0, y - 20);
		Tools.addImage(0, 51, x, y, alf, (byte) 3, (byte) 0, lev);
		Tools.addNum(getMoney, 0, 2, x + 9, y + 7, 10, -1, alf, (byte) 3, lev);
	}

	boolean isDead() {
		return hp <= 0;
	}

	void checkDead() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		// The visible check lets the reward, drop and clear check happen only once.
		if (hp <= 0 && visible) {
			Rank.money+=getMoney;
			initDeadFlash(true);
			setDead();
			checkClearDeck();
			dropTower();
		}
	}

	void setDead() {
		Rank.curDeck++;
		hp = 0;
		visible = false;
		buff = null;
		clearSelected(index);
		
	}
	void clearSelected(int index){
		if(isFocus()) {
			Rank.focus = -1;
			Rank.focusType = Rank.FT_NULL;
		}
	}
	
	boolean isFocus(){
		return Rank.focusType == Rank.FT_DECK && Rank.focus == index;
	}

	// select circle
	void drawSelected(int lev) {
		if(visible&& isFocus()){
			int offY =  showHpTime > 0 ? 27 : 17;
			int yy = Math.max(y - h - offY, GameMap.setOffY);
			Tools.addGridImage(0, 23, x + w / 2, yy, 4, 1, GCanvas.gameTime / 3 % 4, 0, (byte) 3, (byte) 0, lev);
		}
	}

	void addBuff(short buffType, short buffVaule, short buffTime, short interval) {
		if (canAddBuff(buffType, buffVaule)) {
			buff[buffType][0] = buffVaule;
			// Seconds become ticks at 24 per second, and the current remaining time modulo the
			// interval is added so the damage phase carries over. For example, remaining 50 with
			// interval 24 gives 2, so a 3-second buff becomes 72+2 = 74.
			buff[buffType][1] = (short) (buffTime * 24 + getCoverBuffTime(buffType));
			buff[buffType][2] = interval;
			setARGB(buffType);
		}
	}

	int getCoverBuffTime(int buffType) {
		return (buff[buffType][1] > 0 && buff[buffType][2] > 0) ? (buff[buffType][1] % buff[buffType][2]) : 0;
	}

	boolean canAddBuff(int buffType, int buffVaule) {
		// A new buff replaces the old one only when none is running or the new value is at least
		// the current one.
		return visible && buff != null && (buff[buffType][1] <= 0 || buff[buffType][0] <= buffVaule);
	}

	void runBuff() {
		if(Rank.isPause()||isDead()||buff == null) return;
		for (int i = 0; i < buff.length; i++) {
			if(buff[i][1] > 0) {
				buff[i][1] -= Rank.gameSpeed;
				int interval = buff[i][2];
				switch(i) {
				case 2:
					// Type 2 deals damage when the remaining time modulo the interval is below
					// gameSpeed, so it hits once per interval at either speed. Its interval must
					// not be 0.
					if(buff[i][1] % interval < Rank.gameSpeed) {
						hp -= buff[i][0];
					}
					break;
				}
				
			}
		}
	}

	void drawBuff() {
		if(!isDead() && buff != null) {
			if(buff[4][1] > 0) {
				Tools.addGridImage(0, 15, hitX, hitY, 6, 1, GCanvas.gameTime % 6, 0, (byte) 4, (byte) 0, y + 1000);
			}
			for (int i = 0; i < buff.length; i++) {
				if (buff[i][1] > 0) {
					switch (i) {
					case 4:
						Tools.addGridImage(0, 15, hitX, hitY, 6, 1, GCanvas.gameTime % 6, 0, (byte) 4, (byte) 0, y + 1000);
						break;
					case 2:
						Tools.addGridImage(0, 17, hitX, hitY, 1, 2, 0, GCanvas.gameTime / 3 % 2, (byte) 4, (byte) 0,  y + 1000);
						break;
					}
				}
			}
		}

	}

	void drawHpLine(int lev) {
		showHpTime--;
		// showHpTime counts down on every paint. The bar shows only while hp is strictly between 0
		// and hpMax, and its fill is hp*38/hpMax pixels, so 50 of 100 gives 19.
		if (showHpTime > 0 && visible && hp > 0 && hp < hpMax) {
			Tools.addRect(x + w / 2 - 20, Math.max(0, y - h - 8), 40, 8, true, (byte) 0, 0xff000000, lev);
			Tools.addRect(x + w / 2 - 18, Math.max(2, y - h - 6), hp * 38 / hpMax, 4, true, (byte) 0, 0xff00ff00,lev);
		}
		
	}

	void setARGB(int buffType) {
		switch (buffType) {
		
		}
	}

	void runARGB() {
		// alfTime counts down by gameSpeed each tick, and the tint alf is cleared once it runs
		// out.
		if (alfTime > 0) {
			alfTime -= Rank.gameSpeed;
			return;
		}
		if (alf != 0) {
			alf = 0;
		}
	}

	void hurt(int vaule, int eftType,int hitSound, int buffId)  throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		if(!visible) return;
		hp -= vaule;
		// A hit shows the hp bar for 96 paints. A negative eftType skips the effect and -1 skips
		// the sound.
		showHpTime = 96;
		if(eftType > -1)Effect.addEffect(hitX, hitY, eftType, 0,2000);
		if(hitSound!=-1) GCanvas.sound.playMusicFromSoundPool(hitSound);
		if (hp > 0) {
			// A buff applies only if the deck survives and buffId is above 0. The buffData row
			// holds the type in [3], the value in [0], the time in [1] and the interval in [2].
			if(buffId > 0)
				addBuff(Engine.buffData[buffId][3], Engine.buffData[buffId][0],
						Engine.buffData[buffId][1], Engine.buffData[buffId][2]);
		} else {
			if (!visible)
				return;
			Rank.money+=getMoney;
			initDeadFlash(true);
			setDead();
			checkClearDeck();
			dropTower();
		}
	}
	
	void checkClearDeck(){
		for(int i=0;i<Rank.deck.length;i++){
			// The method returns at the first living deck, so initClearDeck runs only when all
			// decks are dead.
			if(!Rank.deck[i].isDead()) return;
		}
		Rank.initClearDeck();
	}
	void dropTower() {
		ArrayList<Integer> list = getDropList();
		int [][] drop = getDropPos();
		for(int i = 0; i < drop.length; i ++) {
			// Each footprint tile rolls on its own against dropOdds and, on success, creates a
			// tower at that tile's centre from a randomly chosen entry of the list.
			boolean isDrop = Tools.nextInt(99) < dropOdds;
			if(isDrop) {
				GCanvas.sound.playMusicFromSoundPool(R.raw.droptower);
				int dropIndex =  list.get(Tools.nextInt(list.size()-1));
				Rank.createTowerIndex = Rank.getEmptyTowerIndex();
				Rank.createTower(Rank.createTowerIndex, dropIndex, (byte) -1, drop[i][0], drop[i][1]);
			}
		}
	}
	private int [][] getDropPos() {
		// Integer division means a deck narrower or shorter than one tile yields no drop points. A
		// deck two tiles wide and one tile high yields two tile centres.
		int col = w / GameMap.tileWidth;
		int row = h / GameMap.tileHight;
		int drop[][] = new int[col * row][2];
		for(int i = 0; i < drop.length; i ++) {
			drop[i][0] = x + GameMap.tileWidth / 2 + (i % col) * GameMap.tileWidth;
			drop[i][1] = (y - h + GameMap.tileHight / 2) + ((i / col) * GameMap.tileHight);
		}
		return drop;
	}
	public ArrayList<Integer> getDropList() {
		ArrayList<Integer> list = new ArrayList<Integer> ();
		// A soldier is added once for each matching entry, so a repeated level in dropLevel makes
		// its soldiers more likely to be chosen.
		for(int i = 0; i < dropLevel.length; i ++) {
			final  byte dl = dropLevel[i];
			for(int j = 0; j < Engine.soldier.length; j ++) {
				if(Engine.soldier[j].dropLevel == dl)
					list.add(j);
			}
		}
		return list;
	}
}
