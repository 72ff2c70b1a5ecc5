package cn.callevex.xc.td;

/**
 * One enemy of a kind (Data.enemyData[id] = {hp, speed, money, bite}). It waits hidden in its
 * queue behind the start until its group is released (refresh), shows itself at the first point
 * and walks its path point to point. Killed it pays; at the end it bites the home, or in a
 * challenge rank goes round again.
 */
public final class EnemyTD {
	/** Queue spacing behind the start, px. */
	static int GAP = 30;
	Sprite s;
	int base;
	int getMoney;
	boolean refresh, ready;
	/** Rounds walked (challenge), the point it walks to, and its progress (minus px left to it). */
	int curRing, curPoint, movePos;
	int index;

	private short id;
	private byte pathId;
	private int hp, hpMax, speed, bite, moveRest, showHpTime;
	private boolean dead, gone;
	private int[][] buff = new int[8][3]; // [0] value [1] time [2] interval
	private int deadIndex = -1;

	EnemyTD() {}

	void init(short id, short image, byte path, String name, int index, int group) {
		this.id = id;
		this.index = index;
		pathId = path;
		short[] dat = Data.enemyData[id];
		hp = dat[0];
		hpMax = hp;
		speed = dat[1];
		getMoney = dat[2];
		bite = dat[3];
		s = new Sprite(image);
		s.x = Rank.path[path][0][0];
		s.y = Rank.path[path][0][1];
		s.visible = false;
		curPoint = 0;
		s.dir = getDir(Rank.path[path][0], Rank.path[path][1], 2);
		s.setStatus((byte) 0);
	}

	/** 0 up, 1 right, 2 down, 3 left; a diagonal keeps dir. */
	private static int getDir(short[] from, short[] to, int dir) {
		if (from[0] == to[0] && from[1] != to[1]) {
			return to[1] > from[1] ? 2 : 0;
		}
		if (from[1] == to[1] && from[0] != to[0]) {
			return to[0] > from[0] ? 1 : 3;
		}
		return dir;
	}

	void run() {
		if (isDead()) {
			return;
		}
		if (ready && !refresh) {
			s.visible = true;
		}
		if (Rank.isPause() || !refresh) {
			return;
		}
		runBuff();
		if (hp <= 0) {
			die();
			return;
		}
		for (int i = 0; i < Rank.gameSpeed; i++) {
			s.run();
		}
		if (buff[3][1] > 0) {
			return;
		}
		// speed in hundredths, so a slowed walk keeps its fraction
		moveRest += speed * Rank.gameSpeed * (100 - (buff[1][1] > 0 ? buff[1][0] : 0));
		int step = moveRest / 100;
		moveRest %= 100;
		walk(step);
	}

	/** Moves step px along the path, x first, then y, point after point. */
	private void walk(int step) {
		short[][] line = Rank.path[pathId];
		while (true) {
			int dx = line[curPoint][0] - s.x;
			int dy = line[curPoint][1] - s.y;
			int dist = Math.abs(dx) + Math.abs(dy);
			if (step < dist) {
				int mx = Math.max(-step, Math.min(step, dx));
				s.x += mx;
				s.y += Integer.signum(dy) * (step - Math.abs(mx));
				movePos = -(dist - step);
				return;
			}
			step -= dist;
			s.x = line[curPoint][0];
			s.y = line[curPoint][1];
			if (curPoint == 0 && !s.visible) {
				s.visible = true;
				s.setStatus((byte) -2);
			}
			if (curPoint == line.length - 1) {
				movePos = 0;
				arrive();
				return;
			}
			s.dir = getDir(line[curPoint], line[curPoint + 1], s.dir);
			curPoint++;
		}
	}

	/** At the last point: a challenge rank sends it round again; a risk rank takes the bite. */
	private void arrive() {
		if (Engine.isChallengeMode()) {
			curRing++;
			curPoint = 0;
			s.x = Rank.path[pathId][0][0];
			s.y = Rank.path[pathId][0][1];
			return;
		}
		if (Rank.curHomeHp > 0) {
			Rank.curHomeHp -= bite;
			if (Rank.curHomeHp <= 0) {
				Rank.curHomeHp = 0;
				Rank.initFailPass();
			}
		}
		gone = true;
		leave();
	}

	/** Off the map and out of the wave count, dropping the focus it held. */
	private void leave() {
		s.visible = false;
		buff = null;
		if (Rank.focusType == Rank.FT_ENEMY && Rank.focus == index) {
			Rank.focus = -1;
			Rank.focusType = Rank.FT_NULL;
		}
		Rank.enemyNum--;
	}

	private void die() {
		dead = true;
		hp = 0;
		Rank.money += getMoney;
		deadIndex = 0;
		leave();
	}

	void paint() {
		drawDeadFlash(s.y + 2000);
		if (!s.visible || isDead()) {
			return;
		}
		s.paint(s.y + 1000);
		showHpTime--;
		if (showHpTime > 0 && hp < hpMax) {
			Tools.addRect(s.x - 20, Math.max(0, s.y - 28), 40, 8, true, (byte) 0, 0xff000000, s.y + 1000);
			Tools.addRect(s.x - 18, Math.max(2, s.y - 26), hp * 38 / hpMax, 4, true, (byte) 0, 0xff00ff00, s.y + 1000);
		}
		if (buff[4][1] > 0) {
			Tools.addGridImage(0, 15, s.x, s.y, 6, 1, GCanvas.gameTime % 6, 0, (byte) 4, (byte) 0, s.y + 1000);
		}
		if (buff[2][1] > 0) {
			Tools.addGridImage(0, 17, s.x, s.y, 1, 2, 0, GCanvas.gameTime / 3 % 2, (byte) 4, (byte) 0, s.y + 1000);
		}
		if (Rank.focusType == Rank.FT_ENEMY && Rank.focus == index) {
			int yy = Math.max(s.y - 20 - (showHpTime > 0 ? 27 : 17), GameMap.setOffY);
			Tools.addGridImage(0, 23, s.x, yy, 4, 1, GCanvas.gameTime / 3 % 4, 0, (byte) 3, (byte) 0, 3000);
		}
	}

	/** As Deck's: the burst, with the money it paid rising, fading out from frame 5 to 8. */
	private void drawDeadFlash(int lev) {
		if (deadIndex == -1) {
			return;
		}
		if (deadIndex > 8) {
			deadIndex = -1;
			return;
		}
		int alpha = deadIndex >= 5 ? Tools.ALPHA[(8 - deadIndex) * 20 / 3] : 0;
		int motion = Math.min(3, deadIndex);
		Tools.addImage(0, 50, s.x, s.y, 84 * motion, 0, 84, 84, alpha, (byte) 4, (byte) 0, lev);
		int y = Math.max(0, s.y - motion * 5 - 35);
		Tools.addImage(0, 51, s.x, y, alpha, (byte) 3, (byte) 0, lev);
		Tools.addNum(getMoney, 0, 2, s.x + 9, y + 7, 10, -1, alpha, (byte) 3, lev);
		deadIndex++;
	}

	boolean isDead() {
		return dead || gone;
	}

	boolean canAttack() {
		return refresh && s.visible && !isDead();
	}

	/** As Deck.hurt: hp, effect, sound, then the buff while alive, or death. */
	void hurt(int value, int eftType, int hitSound, int buffId) {
		if (isDead()) {
			return;
		}
		hp -= value;
		showHpTime = 96;
		if (eftType > -1) Effect.addEffect(s.x, s.y, eftType, 0, 2000);
		if (hitSound != -1) GCanvas.sound.playMusicFromSoundPool(hitSound);
		if (hp > 0) {
			if (buffId > 0) {
				short[] b = Engine.buffData[buffId];
				addBuff(b[3], b[0], b[1], b[2]);
			}
		} else {
			die();
		}
	}

	/** As Deck.addBuff: an equal or stronger value replaces a running buff of its type. */
	private void addBuff(short type, short value, short time, short interval) {
		if (buff[type][1] <= 0 || buff[type][0] <= value) {
			int cover = buff[type][1] > 0 && buff[type][2] > 0 ? buff[type][1] % buff[type][2] : 0;
			buff[type][0] = value;
			buff[type][1] = (short) (time * 24 + cover);
			buff[type][2] = interval;
		}
	}

	/** Counts the buffs down at game speed; poison (2) and burn (4) take value every interval. */
	private void runBuff() {
		for (int i = 0; i < buff.length; i++) {
			if (buff[i][1] > 0) {
				buff[i][1] -= Rank.gameSpeed;
				if ((i == 2 || i == 4) && buff[i][2] > 0 && buff[i][1] % buff[i][2] < Rank.gameSpeed) {
					hp -= buff[i][0];
					showHpTime = 96;
				}
			}
		}
	}
}
