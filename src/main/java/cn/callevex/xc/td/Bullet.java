package cn.callevex.xc.td;

public final class Bullet {
	/** Prototype figures: first of three images in group 28, speed in px a frame. */
	int imgIndex, speed;

	Bullet() {}
	void move() {}
	boolean outScreen() { return true; }
	void paint() {}
}
