package com.mx.garrano.mediarecorder;

import android.os.Environment;

/**
 * 视频录制的配置: 录制过程中的临时文件放在视频缓存目录中
 */
public class VCamera {

	/**
	 * 视频缓存目录, 以/结尾
	 */
	public static String getVideoCachePath() {
		// Built from the external storage root and ending in '/', so callers can append a file
		// name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/study/videocache/";
	}
}
