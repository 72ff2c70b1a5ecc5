package cn.callevex.xc.td;

import java.io.IOException;

public final class Data {
	static short[][] buttonData;
	static short[][] unlockTower;
	static short[] rankTime;
	static short[][][] spriteMotionData;
	/** Enemy kinds by id: hp, speed (px a frame at game speed 1), money, bite (home hp taken). */
	static short[][] enemyData;
	/** Effect kinds by type: image (group 3), frames (cells of a horizontal strip), ticks a frame. */
	static short[][] effData;

	static short[][] readArray(String path) throws IOException { return new short[0][]; }
	static void loadDB() throws IOException {}
	static void loadEffData() throws IOException {}
	static void loadSpriteData() throws IOException {}
}
