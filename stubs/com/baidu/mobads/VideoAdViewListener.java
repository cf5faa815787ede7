/*
 * Stand-in for the Baidu mobads ad service's SDK (not rebuilt): what a video ad view reports.
 */
package com.baidu.mobads;

public interface VideoAdViewListener {

	void onVideoPrepared();

	void onVideoError();

	void onVideoStart();

	void onVideoClickAd();

	void onVideoFinish();
}
