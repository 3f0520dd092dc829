package com.mx.garrano.mediarecorder.full;

/**
 * 可设置视频码率的分段录制(其余与com.mx.garrano.mediarecorder.MediaRecorderBase相同)
 */
public abstract class MediaRecorderBase extends com.mx.garrano.mediarecorder.MediaRecorderBase {

	/**
	 * 视频码率(kbps)
	 */
	public void setVideoBitRate(int bitRate) {
		// Stored as given, in kbps, with no range check.
		this.videoBitRate = bitRate;
	}
}
