/*
 * Builds the game's GCanvas as the Activity's view, keeping the Activity, screen size and audio
 * service in statics, and passes pause and resume on to the canvas.
 */
package cn.callevex.xc.td;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * The start: a full-screen landscape Activity that shows the game's GCanvas.
 */
public class GMIDlet extends Activity {
	static GMIDlet me;
	static int screenWidth, screenHeight;
	static AudioManager audiomanage;
	static int gameIndex;
	static short sleepTime;
	static boolean isEventDate;
	GCanvas canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
		try {
			canvas = new GCanvas(this);
		} catch (IOException e) {
			// Wraps the load failure unchecked, so onCreate ends there instead of going on with a
			// null canvas.
			throw new RuntimeException(e);
		}
		setContentView(canvas);
	}

	@Override
	protected void onPause() {
		super.onPause();
		canvas.hideNotify();
	}

	@Override
	protected void onResume() {
		super.onResume();
		canvas.showNotify();
	}

	/**
	 * The positive button saves the record through Record.writeDB before finish closes the
	 * Activity; the negative button has no listener, so it only dismisses the dialog.
	 */
	void dialog() {
		new AlertDialog.Builder(this).setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Record.writeDB();
						finish();
					}
				}).setNegativeButton("\u53d6\u6d88", null).show();
	}
}
