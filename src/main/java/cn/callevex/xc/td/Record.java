package cn.callevex.xc.td;

public final class Record {
	static void readDB() {}
	static void writeDB() {}
	static void readSmsDB() {}
	static void deleteFile() {}
}
