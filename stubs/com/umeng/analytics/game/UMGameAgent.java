// Stand-in for the analytics service's game agent: it sends nothing and logs what it is told.
package com.umeng.analytics.game;

import android.util.Log;

public final class UMGameAgent {
	public static void pay(double money, int amount, int source) {
		Log.i("UMGameAgent", "pay " + money + " x" + amount + " source " + source);
	}

	public static void use(String item, int amount, double price) {
		Log.i("UMGameAgent", "use " + item + " x" + amount + " price " + price);
	}
}
