package cn.callevex.xc.td;

import android.app.Activity;
import android.media.AudioManager;

public class GMIDlet extends Activity {
	static GMIDlet me;
	static int screenWidth, screenHeight;
	static AudioManager audiomanage;
	static int gameIndex;
	static short sleepTime;
	static boolean isEventDate;

	void dialog() {
	}
}
