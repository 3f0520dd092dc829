package com.mx.garrano.view.videoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 视频播放控件: 视频, 底部控制条, 右上角关闭按钮
 * 关闭, 切换全屏, 播放完成和出错通过VideoPlayCallbackImpl回调
 */
public class SuperVideoPlayer extends RelativeLayout {

	/** 播放器的回调 */
	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();

		void onVideoPlayError();
	}

	private static final int UPDATE_INTERVAL = 500;

	private VideoView videoView;
	private MediaController mediaController;
	private TextView closeButton;
	private VideoPlayCallbackImpl videoPlayCallback;
	/**
	 * Main looper, so the progress loop runs on the UI thread and can touch the views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while playing. After a pause or the end of the video the
			// loop stops until it is posted again.
			if (videoView.isPlaying()) {
				mediaController.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public SuperVideoPlayer(Context context) {
		this(context, null);
	}

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);

		videoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(videoView, videoParams);

		mediaController = new MediaController(context);
		LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		controllerParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mediaController, controllerParams);

		closeButton = new TextView(context);
		closeButton.setText("✕");
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		closeButton.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		closeButton.setPadding(pad, pad, pad, pad);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		closeParams.addRule(ALIGN_PARENT_TOP);
		addView(closeButton, closeParams);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoPlayCallback != null) {
					videoPlayCallback.onCloseVideo();
				}
			}
		});

		mediaController.setMediaControl(new MediaController.MediaControlImpl() {
			@Override
			public void onPlayTurn() {
				if (videoView.isPlaying()) {
					pausePlay();
				} else {
					goOnPlay();
				}
			}

			@Override
			public void onPageTurn() {
				if (videoPlayCallback != null) {
					videoPlayCallback.onSwitchPageType();
				}
			}

			@Override
			public void onProgressTurn(MediaController.ProgressState state, int progress) {
				if (state == MediaController.ProgressState.STOP) {
					int duration = videoView.getDuration();
					if (duration > 0) {
						// Converts thousandths to milliseconds, in long against overflow. Example:
						// duration 600000 and progress 250 seek to 150000. Seeking happens only
						// when the drag stops. A duration of 0 or less, before preparing, is
						// ignored.
						videoView.seekTo((int) ((long) duration * progress / 1000));
					}
				}
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts on its own once prepared.
				videoView.start();
				mediaController.setPlayState(true);
				// Removing the callback first keeps a single loop running instead of two.
				handler.removeCallbacks(updateProgress);
				handler.post(updateProgress);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(updateProgress);
				mediaController.setPlayState(false);
				// Fills the bar and shows full time at the end.
				mediaController.setProgress(videoView.getDuration(), videoView.getDuration());
				if (videoPlayCallback != null) {
					videoPlayCallback.onPlayFinish();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(updateProgress);
				mediaController.setPlayState(false);
				if (videoPlayCallback != null) {
					videoPlayCallback.onVideoPlayError();
				}
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		this.videoPlayCallback = videoPlayCallback;
	}

	/** 是否显示全屏按钮 */
	public void setExpandShow(boolean show) {
		mediaController.setExpandShow(show);
	}

	/**
	 * 加载并播放视频
	 */
	public void loadVideo(Video video) {
		// A missing video or URL is reported as a playback error.
		if (video == null || video.getVideoUrl() == null) {
			if (videoPlayCallback != null) {
				videoPlayCallback.onVideoPlayError();
			}
			return;
		}
		// Resets the bar and the time to 00:00/00:00 before the new source loads. Playback then
		// starts from onPrepared.
		mediaController.setProgress(0, 0);
		videoView.setVideoURI(Uri.parse(video.getVideoUrl()));
		videoView.requestFocus();
	}

	public void goOnPlay() {
		videoView.start();
		mediaController.setPlayState(true);
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	public void pausePlay() {
		videoView.pause();
		mediaController.setPlayState(false);
		handler.removeCallbacks(updateProgress);
	}

	public void stopPlay() {
		// Stops the progress loop before the player is released.
		handler.removeCallbacks(updateProgress);
		videoView.stopPlayback();
		mediaController.setPlayState(false);
	}

	/** 全屏或小窗口(只改变控制条的按钮, 界面的方向由调用者设置) */
	public void setPageType(MediaController.PageType pageType) {
		mediaController.setPageType(pageType);
	}

	/** 视频区域的大小(像素) */
	public void setVideoViewSize(int width, int height) {
		// The cast needs RelativeLayout params, which the constructor gave the video view.
		LayoutParams params = (LayoutParams) videoView.getLayoutParams();
		params.width = width;
		params.height = height;
		videoView.setLayoutParams(params);
	}
}
