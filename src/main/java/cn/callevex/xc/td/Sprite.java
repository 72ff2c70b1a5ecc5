package cn.callevex.xc.td;

/**
 * An animated model: image `mode` of group 8, a strip of 4 cells of 40 px. Each state is a list of
 * frames in Data.spriteMotionData[mode][state]; a frame packs the cell (low byte) and a y offset
 * (high byte). Negative states use state 0's frames: -1 a stopped tower, -2 an enemy that has
 * shown itself, -3 the start marker coming up.
 */
public final class Sprite {
	short mode;
	int x, y;
	int dir;
	boolean visible = true;
	byte curStatus;
	/** Frame of the current state, and ticks since setStatus. */
	private int frame, tick;

	Sprite(short mode) { this.mode = mode; }

	void setStatus(byte st) {
		curStatus = st;
		frame = 0;
		tick = 0;
	}

	/** True once state st has run n ticks since it was set. */
	boolean endThisState(byte st, byte ticks) {
		return curStatus == st && tick >= ticks;
	}

	/**
	 * One tick. A state loops, except the build state 14, which ends in -1, and the start
	 * marker's states -3 and 17, which hold their last frame.
	 */
	void run() {
		tick++;
		frame++;
		if (frame >= getLength()) {
			if (curStatus == 14) {
				setStatus((byte) -1);
			} else if (curStatus == -3 || curStatus == 17) {
				frame = Math.max(0, getLength() - 1);
			} else {
				frame = 0;
			}
		}
	}

	/** Draws the current cell centred on (x, y); facing left (dir 3) mirrors it. */
	void paint(int layer) {
		if (!visible) {
			return;
		}
		int cell = 0;
		int offY = 0;
		if (frame < getLength()) {
			cell = Engine.getMotinVaule(mode, getState(), (byte) 0, frame);
			offY = Engine.getMotinVaule(mode, getState(), (byte) 1, frame);
		}
		Tools.addGridImage(8, mode, x, y + offY, 4, 1, cell, 0, (byte) 4, (byte) (dir == 3 ? 1 : 0), layer);
	}

	/** The state whose frames play: negative states and states the model lacks use state 0. */
	private byte getState() {
		short[][] states = Data.spriteMotionData[mode];
		return curStatus < 0 || curStatus >= states.length ? 0 : curStatus;
	}

	private int getLength() {
		if (Data.spriteMotionData == null || mode >= Data.spriteMotionData.length
				|| Data.spriteMotionData[mode] == null) {
			return 0;
		}
		return Engine.getMotionLength(mode, getState());
	}
}
