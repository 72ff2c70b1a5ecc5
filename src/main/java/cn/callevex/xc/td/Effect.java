package cn.callevex.xc.td;

import java.util.Vector;

/**
 * A short animation of the effect table: Data.effData[type] = {image in group 3, frames, ticks a
 * frame}; the image is a strip of `frames` cells of 40 px. It plays once and is dropped.
 */
public final class Effect {
	/** Touches add effects on the main thread while DrawThread draws them. */
	static Vector<Effect> EffectV = new Vector<Effect>();

	private int x, y, type, degrees, layer, tick;

	private Effect(int x, int y, int type, int degrees, int layer) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.degrees = degrees;
		this.layer = layer;
	}

	/** Queues a frame of every effect and drops those that have played out. */
	static void drawEffect() {
		Vector<Effect> v = EffectV;
		Object[] all = v.toArray();
		for (int i = 0; i < all.length; i++) {
			Effect e = (Effect) all[i];
			short[] dat = Data.effData[e.type];
			int frame = e.tick / Math.max(1, dat[2]);
			if (frame >= dat[1]) {
				v.remove(e);
				continue;
			}
			int[] deg = e.degrees == 0 ? null : new int[] {e.degrees, e.x, e.y};
			Tools.addGridImage(3, dat[0], e.x, e.y, dat[1], 1, frame, 0, 0f, 0f, (byte) 4, (byte) 0, e.layer, deg);
			e.tick++;
		}
	}

	/** An effect of kind type centred on (x, y), turned by degrees. */
	static void addEffect(int x, int y, int type, int degrees, int layer) {
		EffectV.addElement(new Effect(x, y, type, degrees, layer));
	}

	/** The same, shifted by (offX, offY). */
	static void addEffect(int x, int y, int type, int degrees, int offX, int offY, int layer) {
		addEffect(x + offX, y + offY, type, degrees, layer);
	}
}
