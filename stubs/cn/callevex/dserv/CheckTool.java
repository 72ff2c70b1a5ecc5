package cn.callevex.dserv;

import android.content.Context;

public final class CheckTool {
	public static void more(Context context) {}
}
