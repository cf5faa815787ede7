package com.elmetia.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a check now and then once a minute on the main thread, from start() until stop().
 */
abstract class Poller implements Runnable {

	/**
	 * One minute, in milliseconds.
	 */
	static final long PERIOD = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void start() {
		// Clears any pending run first, so a second start does not run two chains.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		check();
		// The next check is queued only after this one returns. stop removes the queued run.
		handler.postDelayed(this, PERIOD);
	}

	protected abstract void check();
}
