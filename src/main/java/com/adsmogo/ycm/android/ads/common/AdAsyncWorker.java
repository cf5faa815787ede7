/*
 * Runs an AsyncJob on a new AsyncThread, passing that thread a Handler whose callback holds the
 * listener.
 */
package com.adsmogo.ycm.android.ads.common;

import android.os.Handler;

public class AdAsyncWorker {

	// Define the callback while worker finished.
	public interface AsyncJobListener {
		void notify(AdAsyncWorker.AsyncJob result);
	}

	// Define the Job.
	public interface AsyncJob {
		public void doAsyncJob();
	}

	public static void doAsyncJob(AsyncJob asyncJob, AsyncJobListener asyncJobListener) {
		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, such as the main thread.
		Handler asyncHandler = new Handler(new AsyncJobHandlerCallback(
				asyncJobListener));

		new AsyncThread(asyncJob, asyncHandler).start();
	}
}
