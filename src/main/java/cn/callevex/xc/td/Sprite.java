package cn.callevex.xc.td;

public final class Sprite {
	short mode;
	int x, y;
	int dir;
	boolean visible = true;
	byte curStatus;

	Sprite(short mode) { this.mode = mode; }
	void setStatus(byte st) { curStatus = st; }
	boolean endThisState(byte st, byte frame) { return false; }
	void run() {}
	void paint(int layer) {}
}
