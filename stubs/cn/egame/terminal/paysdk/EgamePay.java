package cn.egame.terminal.paysdk;

import android.content.Context;
import java.util.HashMap;

public final class EgamePay {
	public static void pay(Context context, HashMap<String, String> params, EgamePayListener listener) {
		listener.payFailed(params, -1);
	}
}
