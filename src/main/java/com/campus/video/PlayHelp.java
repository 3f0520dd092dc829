/*
 * Plays a clip in the layout's VideoView: setPath loads a URI and makes it loop, play shows and
 * starts it, and gone hides it, stops playback and clears the path. pause and resume act only
 * while a path is set.
 */
package com.campus.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.mx.garrano.R;

/**
 * 视频播放助手
 * */
public class PlayHelp extends BaseHelp {

	private VideoView videoView;
	private String path;

	/** 隐藏播放界面 */
	public void gone() {
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
			try {
				videoView.stopPlayback();
			} catch (Exception e) {
			}
		}
		// With the path cleared, later pause and resume calls do nothing until setPath is called
		// again.
		path = "";
	}

	@Override
	public void initView() {
		videoView = get(R.id.vv_video_player);
	}
	
	/**视频暂停*/
	public void pause(){
		if (!TextUtils.isEmpty(path)) {
			if (videoView != null) {
				videoView.pause();
			}
		}
	}

	/**视频播放*/
	public void play() {
		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
			videoView.start();
		}
	}

	@Override
	protected void recycle() {
		super.recycle();
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
	}
	
	/**视频继续播放*/
	public void resume() {
		if (!TextUtils.isEmpty(path)) {
			if (videoView != null) {
				videoView.resume();
				videoView.start();
			}
		}
	}

	/**设置视频播放路径*/
	public void setPath(String path) {
		this.path = path;
		Uri url = Uri.parse(path);
		// Requires initView to have run, since videoView is used here without a null check.
		videoView.setVideoURI(url);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Restarting on completion makes the clip loop until playback is stopped.
				videoView.start();
			}
		});
	}
	
	/**视频播放停止*/
	public void stop(){
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
