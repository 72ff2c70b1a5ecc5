package cn.callevex.xc.td;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

public final class GameMap {
	static int screenWidth = 480, screenHeight = 320;
	static int tileWidth = 40, tileHight = 40;
	static int setOffX, setOffY;
	static int mapW, mapH, mapSize_hight;
	static short[][] objData;
	static int weatherId;

	GameMap(int w, int h) {}
	void createMap(String mapDat, String decDat) throws IOException {}
	void panit(Canvas g, Paint p, int layer) {}
	void free() {}
	static void setOff(int x, int y) {}
	static int getFullTileX(int x) { return x; }
	static int getFullTileY(int y) { return y; }
	static int getObjIndex(int type) { return 0; }
	static int getDeckDrawLevel(int base, int y) { return base + y; }
}
