package cn.callevex.xc.td;

import java.util.Vector;

public final class Effect {
	static Vector<Effect> EffectV = new Vector<Effect>();

	static void drawEffect() {}
	static void addEffect(int x, int y, int type, int degrees, int layer) {}
	static void addEffect(int x, int y, int type, int degrees, int offX, int offY, int layer) {}
}
