/*
 * Holds three lazily built image caches for small, medium and large images in static fields, so
 * all callers share them; they differ in their BitmapCacheConfig arguments and their square
 * maximum size of 180, 480 or 1280 pixels. destroy releases and drops each built cache and the
 * singleton, so the next getter call builds a new one.
 */
package com.elmetia.manager;

import android.content.Context;

import com.lanvotec.util.bitmap.BitmapCacheConfig;
import com.elmetia.core.AppContext;
import com.elmetia.net.Manageable;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageCache;

public class ImageLoaderPool implements Manageable { // 图片管理

	private static ImageLoaderPool instance;
	private static ImageCache smallLoader;
	private static ImageCache mediumLoader;

	private static ImageCache largeLoader;

	private ImageLoaderPool() {
	}

	public static ImageLoaderPool getInstance() {
		if (instance == null) {
			instance = new ImageLoaderPool();
		}
		return instance;
	}

	public static ImageCache getSmallLoader() {
		if (smallLoader == null) {
			smallLoader = new ImageCache();
			smallLoader.setConfig(new BitmapCacheConfig(20, 10));
			smallLoader.setMaxSize(180, 180);

		}
		return smallLoader;
	}

	public static ImageCache getMediumLoader() {
		if (mediumLoader == null) {
			mediumLoader = new ImageCache();
			mediumLoader.setConfig(new BitmapCacheConfig(3, 6));
			Context context = AppContext.getContext();
			int w = context.getResources().getDimensionPixelSize(
					AppResources.DimenIds.mediumImageSize);
			mediumLoader.setMaxSize(480, 480);
		}
		return mediumLoader;
	}

	public static ImageCache getLargeLoader() {
		if (largeLoader == null) {
			largeLoader = new ImageCache();
			largeLoader.setConfig(new BitmapCacheConfig(1, 2));
			Context context = AppContext.getContext();
			int w = context.getResources().getDimensionPixelSize(
					AppResources.DimenIds.largeImageSize);
			largeLoader.setMaxSize(1280, 1280);
		}
		return largeLoader;
	}

	@Override
	public void destroy() {
		// A cache never requested is still null and is skipped.
		if (smallLoader != null) {
			smallLoader.release();
			smallLoader = null;
		}
		if (mediumLoader != null) {
			mediumLoader.release();
			mediumLoader = null;
		}
		if (largeLoader != null) {
			largeLoader.release();
			largeLoader = null;
		}
		instance = null;
	}

	/**
	 * Static shortcut; if no instance exists, one is created first and then destroyed along with
	 * the caches.
	 */
	public static void release() {
		getInstance().destroy();
	}
}
