package welderex.hub;

import android.media.MediaPlayer;

/**
 * Plays one sound file at a time and reports its start, end or failure.
 */
public class Downloader {

	public interface AudioListener {
		void onAudioStart(String filePath, boolean networkRequest, Object[] userData);

		void onAudioEnd(String filePath, boolean networkRequest, Object[] userData);

		void onAudioError(String filePath, boolean networkRequest, Object[] userData);
	}

	private static MediaPlayer player;

	public static synchronized boolean isRunning() {
		return player != null;
	}

	/**
	 * Plays a local file; networkRequest is always false since only files on the device play.
	 * userData is handed back to the listener.
	 */
	public static synchronized void start(final String filePath, final AudioListener listener,
			final Object[] userData) {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				finish(mp);
				if (listener != null) listener.onAudioEnd(filePath, false, userData);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer m, int what, int extra) {
				finish(mp);
				if (listener != null) listener.onAudioError(filePath, false, userData);
				return true;
			}
		});
		try {
			mp.setDataSource(filePath);
			mp.prepare();
			mp.start();
			if (listener != null) listener.onAudioStart(filePath, false, userData);
		} catch (Exception e) {
			Logger2.error("Downloader", e);
			finish(mp);
			if (listener != null) listener.onAudioError(filePath, false, userData);
		}
	}

	private static synchronized void stop() {
		if (player != null) {
			finish(player);
		}
	}

	private static synchronized void finish(MediaPlayer mp) {
		mp.release();
		if (player == mp) {
			player = null;
		}
	}
}
