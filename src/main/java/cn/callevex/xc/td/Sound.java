package cn.callevex.xc.td;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashSet;

/**
 * Effects through a SoundPool (loaded on first use, played once loaded) and one piece of music at
 * a time through a MediaPlayer. openSound and openMusic are the player's switches; the music id is
 * remembered even while music is off, so switching it on plays it.
 */
public final class Sound {
	static boolean openMusic = true, openSound = true;
	/** Raw id of the current music, -1 for none. */
	static int curMusic = -1;
	private static boolean loop;
	private static MediaPlayer player;
	private static Context context;

	SoundPool pool;
	/** Sample ids by raw id. */
	private final SparseIntArray samples = new SparseIntArray();
	private final HashSet<Integer> loaded = new HashSet<Integer>();
	private final HashSet<Integer> waiting = new HashSet<Integer>();

	Sound(Context context) {
		Sound.context = context;
		pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.build();
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				synchronized (Sound.this) {
					if (status == 0) {
						loaded.add(sampleId);
						if (waiting.remove(sampleId) && openSound) {
							soundPool.play(sampleId, 1, 1, 1, 0, 1);
						}
					}
				}
			}
		});
	}

	synchronized void playMusicFromSoundPool(int id) {
		if (!openSound || id == -1) {
			return;
		}
		int sample = samples.get(id);
		if (sample == 0) {
			sample = pool.load(context, id, 1);
			samples.put(id, sample);
		}
		if (loaded.contains(sample)) {
			pool.play(sample, 1, 1, 1, 0, 1);
		} else {
			waiting.add(sample);
		}
	}

	static synchronized void playmusic(int id, boolean loop) {
		if (id == curMusic && player != null) {
			if (openMusic) {
				playCurMusic();
			}
			return;
		}
		stopMusic();
		curMusic = id;
		Sound.loop = loop;
		if (openMusic) {
			playCurMusic();
		}
	}

	private static void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	static synchronized void pauseCurMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Goes on with the current music, starting it if none plays; nothing while music is off. */
	static synchronized void playCurMusic() {
		if (!openMusic || curMusic == -1 || context == null) {
			return;
		}
		if (player == null) {
			try {
				player = MediaPlayer.create(context, curMusic);
			} catch (RuntimeException e) {
				// a player the platform refuses (e.g. asked from the loader's thread) leaves no music
				e.printStackTrace();
			}
			if (player == null) {
				return;
			}
			player.setLooping(loop);
		}
		if (!player.isPlaying()) {
			player.start();
		}
	}

	static synchronized void reverseMusic() {
		openMusic = !openMusic;
		if (openMusic) {
			playCurMusic();
		} else {
			pauseCurMusic();
		}
	}

	static void reverseSound() {
		openSound = !openSound;
	}
}
