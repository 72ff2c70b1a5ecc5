package cn.callevex.xc.td;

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

	Tower() {}
	Tower(int index) { this.index = index; }
	void initFromSoldier(Tower t) {}
	void init(byte st, int x, int y) {}
	void run() {}
	void paint() {}
	void initSelect() { isSelect = true; }
}
