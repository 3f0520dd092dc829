package com.campus.hknet.live;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

/**
 * 视频实况控制:用系统 MediaPlayer 播放平台给出的 RTSP 实况地址。
 * 状态:0 已停止,1 正在开始,2 播放中;结果通过 LiveCallBack 以消息码告知。
 */
public class LiveControl {

	public static final int LIVE_STOP = 0;
	public static final int LIVE_INIT = 1;
	public static final int LIVE_PLAY = 2;

	/** 取流失败 */
	public static final int MSG_STREAM_FAILED = 10001;
	/** 开始显示画面 */
	public static final int MSG_PLAY_SUCCESS = 10002;
	/** 连接失败 */
	public static final int MSG_CONNECT_FAILED = 10006;

	/**
	 * Player work is posted here so it runs on the main thread whichever thread calls startLive.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LiveCallBack liveCallBack;
	private MediaPlayer mediaPlayer;
	private String url;
	private String userName;
	private String password;
	private SurfaceView surfaceView;
	/**
	 * Volatile because startLive may write it from a worker thread while the main thread reads it.
	 */
	private volatile int liveState = LIVE_STOP;

	public void setLiveCallBack(LiveCallBack callBack) {
		this.liveCallBack = callBack;
	}

	public void setLiveParams(String url, String userName, String password) {
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	public int getLiveState() {
		return liveState;
	}

	/**
	 * 开始实况(可在工作线程调用,播放器在主线程建立)
	 */
	public void startLive(SurfaceView view) {
		this.surfaceView = view;
		if (TextUtils.isEmpty(url)) {
			// An empty URL fails at once, without touching the state or the player.
			sendMessage(MSG_STREAM_FAILED);
			return;
		}
		liveState = LIVE_INIT;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				openPlayer();
			}
		});
	}

	private void openPlayer() {
		// A stop between posting and running leaves the state stopped, so the player is never
		// opened.
		if (liveState != LIVE_INIT) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(url);
			if (surfaceView != null) {
				mediaPlayer.setDisplay(surfaceView.getHolder());
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// If stop ran while preparing, the prepared player is not started.
					if (liveState != LIVE_INIT) {
						return;
					}
					mp.start();
					liveState = LIVE_PLAY;
					sendMessage(MSG_PLAY_SUCCESS);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error handled, so MediaPlayer does not also call a
					// completion listener.
					releasePlayer();
					sendMessage(MSG_CONNECT_FAILED);
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any exception while setting up releases the partly built player and reports a
			// connect failure.
			releasePlayer();
			sendMessage(MSG_CONNECT_FAILED);
		}
	}

	private void releasePlayer() {
		// State goes to stopped first so callbacks still pending see it and do nothing.
		liveState = LIVE_STOP;
		if (mediaPlayer != null) {
			try {
				// stop() throws IllegalStateException in some player states; release still runs.
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void stop() {
		releasePlayer();
	}

	/**
	 * 截图:MediaPlayer 画面无法读回,没有可保存的帧时返回false
	 */
	public boolean capture(String fileName, String path) {
		return false;
	}

	/**
	 * 横竖屏切换后重新绑定画面
	 */
	public void surfaceChanged() {
		// Does nothing when no player is open or no view was given.
		if (mediaPlayer != null && surfaceView != null) {
			try {
				mediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e) {
			}
		}
	}

	private void sendMessage(int msgCode) {
		// The callback runs on the calling thread, which is the main thread for player events.
		if (liveCallBack != null) {
			liveCallBack.onMessageCallback(msgCode);
		}
	}
}
