package cn.callevex.xc.td;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

/**
 * The rank's ground: a grid of 40 px tiles (group 3 images) read from map/<name>, and the
 * decorations of map/<name> handed to Rank.initDeck. The camera offset is shared by every draw.
 */
public final class GameMap {
	static int screenWidth = GCanvas.SCREEN_WIDTH, screenHeight = GCanvas.SCREEN_HEIGHT;
	static int tileWidth = 40, tileHight = 40;
	static int setOffX, setOffY;
	static int mapW, mapH, mapSize_hight;
	/** Def_Obj.dat rows: type, image (group 2), level base, addX, addY, w, h. */
	static short[][] objData;
	static int weatherId;

	/** Tile numbers by row and column; null once freed. */
	private short[][] tiles;

	GameMap(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	/**
	 * The map file starts with a "cols,rows" line, then one line of tile numbers a row. The
	 * decoration file holds one deck a line: type, x, y (bottom edge), trans.
	 */
	void createMap(String mapDat, String decDat) throws IOException {
		short[][] dat = Data.readArray("map/" + mapDat);
		int cols = dat[0][0];
		int rows = dat[0][1];
		tiles = new short[rows][];
		for (int i = 0; i < rows; i++) {
			tiles[i] = dat[i + 1];
		}
		mapW = cols * tileWidth;
		mapH = rows * tileHight;
		mapSize_hight = rows;
		short[][] decData = decDat == null ? new short[0][] : Data.readArray("map/" + decDat);
		Tools.loadImages(2);
		Rank.initDeck(decData, objData);
	}

	/**
	 * Queues every tile on the given layer. No weather draws anything: weatherId is only kept for
	 * the rank.
	 */
	void panit(Canvas g, Paint p, int layer) {
		if (tiles == null) {
			return;
		}
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				Tools.addImage(3, tiles[i][j], j * tileWidth, i * tileHight, (byte) 0, (byte) 0, layer);
			}
		}
	}

	void free() {
		tiles = null;
	}

	static void setOff(int x, int y) {
		setOffX = x;
		setOffY = y;
	}

	/** The centre of the tile holding x: 45 gives 60. */
	static int getFullTileX(int x) {
		return x / tileWidth * tileWidth + tileWidth / 2;
	}

	static int getFullTileY(int y) {
		return y / tileHight * tileHight + tileHight / 2;
	}

	/** The objData row of an object type, or -1 when none lists it. */
	static int getObjIndex(int type) {
		for (int i = 0; i < objData.length; i++) {
			if (objData[i][0] == type) {
				return i;
			}
		}
		return -1;
	}

	/** Decks sort with the sprites, which draw at their y + 1000; base lifts an object above. */
	static int getDeckDrawLevel(int base, int y) {
		return base + y + 1000;
	}
}
