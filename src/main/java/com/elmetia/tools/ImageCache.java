/*
 * Loads bitmaps by URL through three tiers: an in-memory LruCache, the shared disk cache, then the
 * network. load answers a memory hit at once on the caller's thread. Otherwise a pool thread tries
 * the disk, then a download, stores what it got in both caches, and posts onLoaded or onFailed to
 * the main thread. setConfig rebuilds the memory cache and the thread pool after shutting down the
 * old ones.
 */
package com.elmetia.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapCacheConfig;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image engine: downloads a url on a background thread, decodes it within the maximum size, keeps
 * it in a memory cache and in the disk cache (com.lanvotec.imagecache.ImageCache), and hands it to
 * the listener on the main thread.
 */
public class ImageCache {

	/**
	 * With the default sizeOf of 1 per entry, config.memoryCount limits the number of bitmaps, not
	 * their bytes.
	 */
	private LruCache<String, Bitmap> memoryCache;

	private ExecutorService executor;

	/**
	 * The maximum size bounds both the disk decode and the download decode. A setMaxSize call
	 * affects only loads that have not read these fields yet.
	 */
	private int maxWidth = 1280;

	private int maxHeight = 1280;

	public ImageCache() {
		setConfig(new BitmapCacheConfig(10, 3));
	}

	public void setConfig(BitmapCacheConfig config) {
		// shutdownNow interrupts the old pool's running loads and drops its queued ones before the
		// new pool replaces it.
		release();
		memoryCache = new LruCache<String, Bitmap>(config.memoryCount);
		executor = Executors.newFixedThreadPool(config.threadCount);
	}

	public void setMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public Bitmap getFromCache(String url) {
		return memoryCache.get(url);
	}

	public void load(final String url, final BitmapLoadListener listener) {
		// onLoadStarted always comes first, on the caller's thread, even for a memory hit.
		listener.onLoadStarted();
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			listener.onLoaded(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap;
				// The disk tier keeps its index in a plain list, so one thread at a time uses it.
				synchronized (com.lanvotec.imagecache.ImageCache.class) {
					bitmap = com.lanvotec.imagecache.ImageCache.loadCachedImage(url, maxWidth, maxHeight);
				}
				// Only a disk miss leads to a download, and a downloaded bitmap is written to disk
				// under the same class lock.
				if (bitmap == null) {
					bitmap = download(url);
					if (bitmap != null) {
						synchronized (com.lanvotec.imagecache.ImageCache.class) {
							com.lanvotec.imagecache.ImageCache.cacheImage(url, bitmap, false);
						}
					}
				}
				if (bitmap != null) {
					// Disk hits and downloads both go into memory, so the next load of this URL is
					// answered synchronously.
					memoryCache.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				// Both outcomes are posted to the main looper, so the listener can touch views
				// directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onLoaded(result);
						} else {
							listener.onFailed();
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return BitmapUtil.optimizeBitmap(out.toByteArray(), maxWidth, maxHeight);
		} catch (Exception e) {
			// Any exception, such as a failed connection or an unreadable image, is logged and
			// gives null, and load then reports onFailed.
			KTLog.e("KTImageCache", "download failed: " + url, e);
			return null;
		}
	}

	public void release() {
		if (executor != null) {
			executor.shutdownNow();
			// Both the executor and the memory cache are set together in setConfig, so a non-null
			// executor means a memory cache exists to evict.
			memoryCache.evictAll();
		}
	}
}
