package com.mx.garrano.view.videoPlayer;

/**
 * 要播放的视频
 */
public class Video {
	/**
	 * Holds the address exactly as set; it is null until setVideoUrl is called.
	 */
	private String videoUrl;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
