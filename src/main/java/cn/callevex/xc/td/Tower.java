package cn.callevex.xc.td;

/**
 * A tower on a tile centre. Prototypes in Engine.soldier hold the figures; a placed tower copies
 * them, plays its build state 14, then aims and fires Bullets of kind biuIndex at its rate.
 */
public final class Tower {
	int index;
	Sprite s;
	boolean isSelect;
	String name, info;
	int icon;
	short mode;
	int priceCreate, priceSell;
	int upgrade = -1;
	byte dropLevel;
	int biuIndex, buffId;
	int atkPow, rangePow, speedPow;
	int leftOffX, leftOffY, rightOffX, rightOffY;
	int aimType, aimIndex = -1;
	/** Real figures: damage a hit, range in px, frames between shots, hit effect kind (-1 none), hit sound raw id (-1 none). */
	int atk, range, rate, eftType = -1, hitSound = -1;
	/** Ticks until the next shot. */
	private int wait;

	Tower(int index) { this.index = index; }

	void initFromSoldier(Tower t) {
		name = t.name;
		info = t.info;
		icon = t.icon;
		mode = t.mode;
		priceCreate = t.priceCreate;
		priceSell = t.priceSell;
		upgrade = t.upgrade;
		dropLevel = t.dropLevel;
		biuIndex = t.biuIndex;
		buffId = t.buffId;
		atkPow = t.atkPow;
		rangePow = t.rangePow;
		speedPow = t.speedPow;
		atk = t.atk;
		range = t.range;
		rate = t.rate;
		eftType = t.eftType;
		hitSound = t.hitSound;
		leftOffX = -40;
		leftOffY = 0;
		rightOffX = 40;
		rightOffY = 0;
		s = new Sprite(mode);
	}

	/** Every caller passes st -1: the state the tower rests in once built (Sprite ends 14 in -1). */
	void init(byte st, int x, int y) {
		s.x = x;
		s.y = y;
		s.dir = 2;
		s.setStatus((byte) 14);
	}

	void run() {
		if (Rank.isPause()) {
			return;
		}
		for (int i = 0; i < Rank.gameSpeed; i++) {
			s.run();
		}
		if (s.curStatus == 14) {
			return;
		}
		wait -= Rank.gameSpeed;
		if (!aim()) {
			aimIndex = -1;
			if (s.curStatus == 1) {
				s.setStatus((byte) -1);
			}
			return;
		}
		int tx = aimType == 0 ? Rank.enemy[aimIndex].s.x : Rank.deck[aimIndex].hitX;
		int ty = aimType == 0 ? Rank.enemy[aimIndex].s.y : Rank.deck[aimIndex].hitY;
		int dx = tx - s.x;
		int dy = ty - s.y;
		if (Math.abs(dx) > Math.abs(dy)) {
			s.dir = dx > 0 ? 1 : 3;
		} else {
			s.dir = dy < 0 ? 0 : 2;
		}
		if (wait <= 0) {
			wait = rate;
			if (s.curStatus != 1) {
				s.setStatus((byte) 1);
			}
			if (aimType == 0) {
				Rank.bullet.add(new Bullet(this, Rank.enemy[aimIndex]));
			} else {
				Rank.bullet.add(new Bullet(this, Rank.deck[aimIndex]));
			}
		}
	}

	/**
	 * Picks the target: the focused enemy or deck when in range, else the foremost enemy in
	 * Rank.enemySort in range. Sets aimType (0 enemy, 1 deck) and aimIndex.
	 */
	private boolean aim() {
		if (Rank.isEnemyFocus() && Rank.enemy != null && Rank.focus < Rank.enemy.length) {
			EnemyTD e = Rank.enemy[Rank.focus];
			if (e.canAttack() && inRange(e.s.x, e.s.y, 0)) {
				aimType = 0;
				aimIndex = Rank.focus;
				return true;
			}
		}
		if (Rank.isDeckFocus() && Rank.deck != null && Rank.focus < Rank.deck.length) {
			Deck d = Rank.deck[Rank.focus];
			if (d.visible && inRange(d.hitX, d.hitY, d.offRange)) {
				aimType = 1;
				aimIndex = Rank.focus;
				return true;
			}
		}
		if (Rank.enemy != null && Rank.enemySort != null) {
			for (int i = 0; i < Rank.enemySort.length; i++) {
				EnemyTD e = Rank.enemy[Rank.enemySort[i]];
				if (e.canAttack() && inRange(e.s.x, e.s.y, 0)) {
					aimType = 0;
					aimIndex = Rank.enemySort[i];
					return true;
				}
			}
		}
		return false;
	}

	/** Within range of the tower's centre, plus the target's own reach (a deck's offRange). */
	private boolean inRange(int x, int y, int off) {
		long dx = x - s.x;
		long dy = y - s.y;
		long r = range + off;
		return dx * dx + dy * dy <= r * r;
	}

	/**
	 * The sprite; when selected, the range (translucent), the sell icon at leftOffX/leftOffY and
	 * the upgrade icon (cell 0 affordable, 1 not; none at the last level) at
	 * rightOffX/rightOffY, as 40 px boxes beside the tile.
	 */
	void paint() {
		s.paint(s.y + 1000);
		if (isSelect) {
			Tools.addARC(s.x - range, s.y - range, range * 2, range * 2, 0, 360, true, (byte) 0, 0x40ffffff, 999);
			Tools.addImage(0, 6, s.x - 20 + leftOffX, s.y - 20 + leftOffY, (byte) 0, (byte) 0, 3000);
			if (upgrade != -1) {
				int cell = Rank.money >= Engine.soldier[upgrade].priceCreate ? 0 : 1;
				Tools.addGridImage(0, 7, s.x - 20 + rightOffX, s.y - 20 + rightOffY, 2, 1, cell, 0, (byte) 0, (byte) 0, 3000);
			}
		}
	}

	void initSelect() { isSelect = true; }
}
