package cn.callevex.xc.td;

import android.content.Context;

public final class Sound {
	static boolean openMusic = true, openSound = true;

	Sound(Context context) {}
	void playMusicFromSoundPool(int id) {}
	static void playmusic(int id, boolean loop) {}
	static void pauseCurMusic() {}
	static void playCurMusic() {}
	static void reverseMusic() {}
	static void reverseSound() {}
}
