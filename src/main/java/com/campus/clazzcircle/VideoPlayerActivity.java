/*
 * Plays one video in a VideoView, square and as wide as the screen, under a title-less window with
 * a MediaController. The video's location comes from the "videoPath" intent extra, and a missing
 * extra gives an empty path. Playback pauses in onPause, resumes in onResume, and is stopped and
 * released in onDestroy. The back text view finishes the activity.
 */
package com.campus.clazzcircle;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener{
	private VideoView videoView;
	private TextView backButton;
	
	private void initPlayer(){
		backButton = (TextView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.vv_video_player);
		//将视频播放区域pad设置为宽度屏幕
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;
        // Height equals width, so a screen 1080 pixels wide gives a 1080 by 1080 player. The cast
        // needs the VideoView's parent to be a LinearLayout.
        int height = width;
        LinearLayout.LayoutParams thumbNailLayouytParams = (LinearLayout.LayoutParams)
        		videoView.getLayoutParams();
        thumbNailLayouytParams.width = width;
        thumbNailLayouytParams.height = height;
        videoView.setLayoutParams(thumbNailLayouytParams);
        
		videoView.setMediaController(new MediaController(this));
		Bundle bundle = getIntent().getExtras();
		String path = "";
		if (bundle != null && bundle.getString("videoPath") != null){
			path = bundle.getString("videoPath");
		}
		Uri uri = Uri.parse(path);
		videoView.setVideoURI(uri);
		videoView.start();
		videoView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set throws
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player_activity);
		initPlayer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null){
			videoView.stopPlayback();
			// Cleared after stopPlayback so the null checks in the other lifecycle methods skip a
			// released view.
			videoView = null;
		}
	}

	@Override
	protected void onPause() {
		if (videoView != null){
			videoView.pause();
		}
		super.onPause();
	}
	
	/**
	 * Suppresses the lint API-level check for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		if (videoView != null){
			videoView.resume();
		}
		super.onResume();
	}

}
