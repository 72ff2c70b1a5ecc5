package cn.callevex.xc.td;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The game's tables, read from plain text files under assets/data: one row a line, numbers
 * separated by commas, lines starting with // are comments.
 */
public final class Data {
	static short[][] buttonData;
	static short[][] unlockTower;
	static short[] rankTime;
	static short[][][] spriteMotionData;
	/** Enemy kinds by id: hp, speed (px a frame at game speed 1), money, bite (home hp taken). */
	static short[][] enemyData;
	/** Effect kinds by type: image (group 3), frames (cells of a horizontal strip), ticks a frame. */
	static short[][] effData;

	/** Sprite models run 0..50 (towers 0..11, enemies 20..29, the start marker 50). */
	private static final int MODEL_MAX = 51;
	/** States run 0..17 (14 a tower being built, 17 the start marker's show). */
	private static final int STATE_MAX = 18;

	static short[][] readArray(String path) throws IOException {
		Vector<String> lines = readLines(path);
		short[][] data = new short[lines.size()][];
		for (int i = 0; i < data.length; i++) {
			String[] cell = lines.elementAt(i).split(",");
			data[i] = new short[cell.length];
			for (int j = 0; j < cell.length; j++) {
				data[i][j] = Short.parseShort(cell[j].trim());
			}
		}
		return data;
	}

	/** The file's lines, without blank lines and // comments. */
	private static Vector<String> readLines(String path) throws IOException {
		Vector<String> v = new Vector<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				GCanvas.context.getAssets().open(path), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("//")) {
					v.addElement(line);
				}
			}
		} finally {
			in.close();
		}
		return v;
	}

	static void loadDB() throws IOException {
		loadSoldier();
		// deck rows: hp, getMoney, dropOdds, then the tower levels it may drop
		short[][] dat = readArray("data/deck.dat");
		Engine.deck = new Deck[dat.length];
		for (int i = 0; i < dat.length; i++) {
			Deck d = new Deck();
			d.type = i;
			d.hp = dat[i][0];
			d.getMoney = dat[i][1];
			d.dropOdds = (byte) dat[i][2];
			d.dropLevel = new byte[dat[i].length - 3];
			for (int j = 0; j < d.dropLevel.length; j++) {
				d.dropLevel[j] = (byte) dat[i][3 + j];
			}
			Engine.deck[i] = d;
		}
		// bullet rows: imgIndex, speed
		dat = readArray("data/bullet.dat");
		Engine.bullet = new Bullet[dat.length];
		for (int i = 0; i < dat.length; i++) {
			Engine.bullet[i] = new Bullet();
			Engine.bullet[i].imgIndex = dat[i][0];
			Engine.bullet[i].speed = dat[i][1];
		}
		Engine.buffData = readArray("data/buff.dat");
		buttonData = readArray("data/button.dat");
		unlockTower = readArray("data/unlock.dat");
		rankTime = readArray("data/rankTime.dat")[0];
		enemyData = readArray("data/enemy.dat");
	}

	/**
	 * soldier.dat rows: icon, mode, priceCreate, priceSell, upgrade, dropLevel, biuIndex, buffId,
	 * atkPow, rangePow, speedPow, atk, range, rate, eftType; soldier.txt rows: name,info.
	 */
	private static void loadSoldier() throws IOException {
		short[][] dat = readArray("data/soldier.dat");
		Vector<String> text = readLines("data/soldier.txt");
		Engine.soldier = new Tower[dat.length];
		for (int i = 0; i < dat.length; i++) {
			short[] d = dat[i];
			Tower t = new Tower(i);
			String[] str = text.elementAt(i).split(",", 2);
			t.name = str[0];
			t.info = str[1];
			t.icon = d[0];
			t.mode = d[1];
			t.priceCreate = d[2];
			t.priceSell = d[3];
			t.upgrade = d[4];
			t.dropLevel = (byte) d[5];
			t.biuIndex = d[6];
			t.buffId = d[7];
			t.atkPow = d[8];
			t.rangePow = d[9];
			t.speedPow = d[10];
			t.atk = d[11];
			t.range = d[12];
			t.rate = d[13];
			t.eftType = d[14];
			Engine.soldier[i] = t;
		}
	}

	static void loadEffData() throws IOException {
		effData = readArray("data/effect.dat");
	}

	/**
	 * motion.dat rows: mode, state, then each frame as a cell, y offset pair, packed into one
	 * short (low byte cell, high byte y offset). Models and states without a row stay null.
	 */
	static void loadSpriteData() throws IOException {
		short[][] dat = readArray("data/motion.dat");
		spriteMotionData = new short[MODEL_MAX][][];
		for (int i = 0; i < dat.length; i++) {
			int mode = dat[i][0];
			if (spriteMotionData[mode] == null) {
				spriteMotionData[mode] = new short[STATE_MAX][];
			}
			short[] frame = new short[(dat[i].length - 2) / 2];
			for (int j = 0; j < frame.length; j++) {
				frame[j] = (short) ((dat[i][2 + j * 2] & 0xff) | (dat[i][3 + j * 2] << 8));
			}
			spriteMotionData[mode][dat[i][1]] = frame;
		}
	}
}
