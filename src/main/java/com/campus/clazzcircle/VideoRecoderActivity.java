package com.campus.clazzcircle;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import com.campus.video.VideoEvent;
import com.campus.video.VideoRecordAndPlayActivity;

import de.greenrobot.event.EventBus;

/**
 * 录制视频并返回给调用界面（请求码 200）：录制完成后以结果码 200 返回
 * videoPath（本地视频路径）、videoLong（时长，秒）和 videoImgUrl（缩略图的保存路径，由调用方截图保存）。
 */
public class VideoRecoderActivity extends VideoRecordAndPlayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 录制界面点“完成”时发出录好的视频路径，随后关闭界面；在关闭前设置返回结果
	 */
	public void onEventMainThread(VideoEvent event) {
		String videoPath = event.getPath();
		// An empty path sets no result.
		if (TextUtils.isEmpty(videoPath)) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("videoPath", videoPath);
		data.putExtra("videoLong", getVideoLong(videoPath));
		int dot = videoPath.lastIndexOf('.');
		// The extension is swapped for .jpg, e.g. /a/b.mp4 becomes /a/b.jpg. A name with no dot
		// after its first character gets .jpg appended.
		String imgPath = (dot > 0 ? videoPath.substring(0, dot) : videoPath) + ".jpg";
		data.putExtra("videoImgUrl", imgPath);
		setResult(200, data);
	}

	/** 视频时长（秒），读不出时为 "0" */
	private String getVideoLong(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				// Duration metadata is in milliseconds, and integer division truncates, e.g. 4999
				// becomes "4".
				return String.valueOf(Long.parseLong(duration) / 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Errors from release are ignored so the duration already read is still returned.
				retriever.release();
			} catch (Exception e) {
			}
		}
		return "0";
	}
}
