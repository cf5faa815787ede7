package com.lanvotec.util.bitmap;

/**
 * Sizes of an image engine: how many bitmaps its memory cache keeps, and how many downloads run at
 * once.
 */
public class BitmapCacheConfig {

	/**
	 * Both values are stored as given. Nothing here checks that they are positive.
	 */
	public final int memoryCount;

	public final int threadCount;

	public BitmapCacheConfig(int memoryCount, int threadCount) {
		this.memoryCount = memoryCount;
		this.threadCount = threadCount;
	}
}
