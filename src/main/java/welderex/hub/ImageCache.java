/*
 * Keeps decoded images in one shared memory cache keyed by URL, with misses downloaded on a pool
 * of three threads. getInstance creates the instance on first call. loadBitmap answers from the
 * cache, or marks the view as loading and queues a download. The view's loading flag stops that
 * view from queuing the same load twice. A finished bitmap goes into the cache before the view
 * hears of it.
 */
package welderex.hub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import cn.telleto.android.digitize.imagecache.AsyncImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Memory cache of images by URL. loadBitmap returns a cached bitmap at once; otherwise it loads the
 * image in the background, hands it to the view's onBitmapLoaded and returns null.
 */
public class ImageCache {

	private static ImageCache instance;

	/**
	 * Capacity and sizeOf both count bytes: with a 256 MB heap limit the cache holds up to 32 MB
	 * of bitmaps, evicting least recently used entries beyond that.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap loadBitmap(final AsyncImageView view) {
		final String url = view.url;
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null || view.loading) {
			return bitmap;
		}
		view.loading = true;
		final int sampleSize = view.sampleSize;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = Math.max(1, sampleSize);
					loaded = BitmapFactory.decodeStream(in, null, options);
					in.close();
				} catch (Exception e) {
					// loading is cleared below even after a failure, so a later loadBitmap call
					// starts a new attempt.
					view.retryCount++;
					Logger2.error("ImageCache", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				view.loading = false;
				if (loaded != null) {
					cache.put(url, loaded);
					view.onBitmapLoaded(url, loaded);
				}
			}
		});
		return null;
	}
}
