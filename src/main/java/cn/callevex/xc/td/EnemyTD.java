package cn.callevex.xc.td;

public final class EnemyTD {
	static int GAP = 30;
	Sprite s;
	int base;
	int getMoney;
	boolean refresh, ready;
	int curRing, curPoint, movePos;
	int index;

	EnemyTD() {}
	void init(short id, short image, byte path, String name, int index, int group) { s = new Sprite(image); }
	void run() {}
	void paint() {}
	boolean isDead() { return true; }
	boolean canAttack() { return false; }
	void hurt(int value, int eftType, int hitSound, int buffId) {}
}
