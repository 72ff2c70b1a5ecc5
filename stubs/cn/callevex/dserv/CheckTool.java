// Stand-in for the maker's "more games" service: it shows that it was asked (a log line and a
// Toast) and opens nothing.
package cn.callevex.dserv;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class CheckTool {
	public static void more(Context context) {
		Log.i("CheckTool", "more games asked");
		Toast.makeText(context, "更多游戏", Toast.LENGTH_SHORT).show();
	}
}
