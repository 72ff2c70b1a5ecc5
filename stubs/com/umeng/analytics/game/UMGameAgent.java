package com.umeng.analytics.game;

public final class UMGameAgent {
	public static void pay(double money, int amount, int source) {}
	public static void use(String item, int amount, double price) {}
}
