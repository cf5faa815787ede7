/*
 * Stand-in for the Baidu mobads ad service's SDK (not rebuilt): a video ad request, its duration
 * (15 s unless set).
 */
package com.baidu.mobads;

public class VideoAdRequest {

	final VideoAdView.VideoDuration duration;

	private VideoAdRequest(VideoAdView.VideoDuration duration) {
		this.duration = duration;
	}

	public static class Builder {

		private VideoAdView.VideoDuration duration = VideoAdView.VideoDuration.DURATION_15_SECONDS;

		public Builder setVideoDuration(VideoAdView.VideoDuration duration) {
			this.duration = duration;
			return this;
		}

		/** The view's placeholder has one shape. */
		public Builder setVideoSize(VideoAdView.VideoSize size) {
			return this;
		}

		/** The placeholder shows the video's length. */
		public Builder isShowCountdown(boolean show) {
			return this;
		}

		public VideoAdRequest build() {
			return new VideoAdRequest(duration);
		}
	}
}
