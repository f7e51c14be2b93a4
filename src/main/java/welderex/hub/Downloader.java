package welderex.hub;

import android.content.Context;
import android.media.MediaPlayer;

import com.welderex.framework.api.WelderexAppRequestApi;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Plays one sound file at a time and reports its start, end or failure (static part). An instance
 * downloads one file through the framework and tracks its progress.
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

	private volatile int progress;
	private volatile boolean cancelled;

	/**
	 * Downloads url into dir/fileName and blocks until done. getProgress() reaches 100 only once
	 * the file is saved; a cancelled or failed download stays below 100, and a failed one tells
	 * the context when it is a {@link DownloadListener}.
	 */
	public void download(Context context, String url, String dir, String fileName) {
		progress = 0;
		final String path = new File(dir, fileName).getPath();
		String saved = WelderexAppRequestApi.Companion.downloadFileRequest(url, path,
				new Function2<Long, Long, Unit>() {
					@Override
					public Unit invoke(Long read, Long total) {
						if (cancelled) {
							// Caught by the framework request, which then saves nothing.
							throw new IllegalStateException("download cancelled");
						}
						if (total > 0) {
							progress = (int) Math.min(99, read * 100 / total);
						}
						return Unit.INSTANCE;
					}
				}, false);
		if (saved != null && !cancelled) {
			progress = 100;
		} else if (!cancelled && context instanceof DownloadListener) {
			((DownloadListener) context).stopDownload();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void cancel() {
		cancelled = true;
	}
}
