/*
 * Hosts recording and playback in one screen: the record helper binds the whole root layout and
 * the play helper binds the video view. The record listener swaps between them: on stop it hides
 * the preview and plays the encoded clip, on start or cancel it hides playback. Lifecycle
 * callbacks go to both helpers, recorder first.
 */
package com.campus.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

/**
 * 视频录制播放界面
 * */
public class VideoRecordAndPlayActivity extends BaseActivity {

	private PlayHelp playHelp;
	private RecordHelp recordHelp;
	private int maxLength = 0;
	/**
	 * In seconds; setupHelpers converts the chosen length to milliseconds for RecordHelp.
	 */
	private int defaultLength = 10 * 60;

	/** 启动 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, VideoRecordAndPlayActivity.class));
	}

	/** 启动 */
	public static void startActivity(Context context, int maxDuration) {
		Intent intent = new Intent(context, VideoRecordAndPlayActivity.class);
		// Read back in onCreate as seconds under the same key.
		intent.putExtra("length", maxDuration);
		context.startActivity(intent);
	}

	private void setupHelpers() {
		recordHelp = new RecordHelp();
		recordHelp.setRootView(this, findView(R.id.rl_root));
		recordHelp.setMaxLength(maxLength * 1000);
		playHelp = new PlayHelp();
		// The video view itself is the root here, so PlayHelp's lookup of vv_video_player finds
		// that view.
		playHelp.setRootView(this, findView(R.id.vv_video_player));
		// 监听录制事件
		recordHelp.setRecordListener(new RecordHelp.ReocrdListener() {

			@Override
			public void stop(String path) {// 停止
				recordHelp.gone();
				playHelp.setPath(path);
				playHelp.play();
			}

			@Override
			public void start() {// 开始
				playHelp.gone();
			}

			@Override
			public void cancel() {// 取消
				playHelp.gone();
			}
		});
	}

	@Override
	public void onBackPressed() {
		recordHelp.backPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_activity_record_play);
		// 保持屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		maxLength = getIntent().getIntExtra("length", defaultLength);
		// A missing extra or a value below 1 falls back to 600 seconds, so a requested 0 becomes
		// 10 minutes.
		if (maxLength < 1) {
			maxLength = defaultLength;
		}
		setupHelpers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordHelp.recycle();
		playHelp.recycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordHelp.pause();
		playHelp.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		recordHelp.resume();
		playHelp.resume();
	}

}
