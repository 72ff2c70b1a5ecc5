// Stand-in for the billing service's EgamePay (the game calls pay only). It charges nothing and
// answers unpaid through payFailed; only a test's own call (setting paidForTest) makes it answer
// paid. Nothing in the game or the runner sets that flag.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class EgamePay {
	/** Set by a test alone: true makes the next answers paySuccess. */
	public static boolean paidForTest;

	public static void pay(Context context, HashMap<String, String> params, EgamePayListener listener) {
		Log.i("EgamePay", "pay " + params + (paidForTest ? ": paid (test)" : ": unpaid"));
		if (paidForTest) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, -1);
		}
	}
}
