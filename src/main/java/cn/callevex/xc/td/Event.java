package cn.callevex.xc.td;

public final class Event {
	static boolean isChangeMap;

	void setEnd(short path) {}
}
