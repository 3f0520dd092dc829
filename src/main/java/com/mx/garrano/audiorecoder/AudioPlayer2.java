/*
 * Plays audio given as a local path, a resource id or an HTTP URL. Each request is prepared on its
 * own single-thread executor, and the position is reported in seconds to OnPlaySeekTime every 100
 * ms. startPlay(url, type) toggles: with a player or a pending prepare it stops, otherwise it
 * prepares. pendingTask marks the newest request. After preparing, a PlayTask installs its player
 * only if it is still pending under the object lock, so a stopPlayer that clears pendingTask makes
 * the task release its player instead.
 */
package com.mx.garrano.audiorecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.campus.conmon.GetInterFace;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AudioPlayer2 {
	private MediaPlayer mediaPlayer = null;
	private Context context;
	private OnPlaySeekTime seekListener;

	public enum URL_TYPE {
		LOCAL, RES, HTTP;
	}

	private URL_TYPE urlType = URL_TYPE.LOCAL;
	private PlayTask pendingTask;
	/** 资源来源，0 服务器直接获取资源，1 教室获取学生资源**/
	private int resFrom = 0;

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if(msg.what==1){
					int currentPosition = mediaPlayer.getCurrentPosition();
					seekListener.changeTime(currentPosition/1000);
					progressHandler.sendEmptyMessageDelayed(1, 100);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public AudioPlayer2(Context context) {
		this.context = context;
	}

	private void startPreparing(String url) {
		// A new executor per request; shutdown after execute lets the task finish, then its thread
		// ends.
		ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
		PlayTask task = new PlayTask(url);
		// Set before execute so the task's ownership check finds itself.
		pendingTask = task;
		executor.execute(task);
		executor.shutdown();
	}

	class PlayTask implements Runnable {
		String url;

		public PlayTask(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {
			MediaPlayer player = null;
			try {
				// LOCAL and HTTP pass the url unchanged to Uri.parse.
				if (urlType == URL_TYPE.LOCAL) {
					
				} else if (urlType == URL_TYPE.RES) {
					// resFrom 0 asks GetInterFace for the URL; any other value builds it from the
					// stored "device_udp_ip" preference.
					if (resFrom == 0) {
						GetInterFace getInterFace = new GetInterFace(context);
						url = getInterFace.getPlayUrl(url);
					} else {
						url = PreferencesUtils.getSharePreHttpStr(context,
								"device_udp_ip")
								+ ":" + "23021" + "/getmusic?resid=" + url;
					}
				} else if (urlType == URL_TYPE.HTTP) {

				}
				Uri uri = Uri.parse(url);

				// 建立MediaPlayer 设置数据
				player = new MediaPlayer();
				player.setDataSource(context, uri);

				player
						.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

							@Override
							public void onVideoSizeChanged(MediaPlayer mp,
									int width, int height) {

							}
						});

				// 播放结束
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayer();
					}

				});

				player.prepare();
				// Shares the lock with startPlay and stopPlayer, so checking and installing the
				// player can't interleave with them.
				synchronized (AudioPlayer2.this) {
					if (pendingTask != this) {
						player.release();
						return;
					}
					pendingTask = null;
					mediaPlayer = player;
					player.start();
					// The first progress report comes one second after start, then every 100 ms.
					progressHandler.sendEmptyMessageDelayed(1, 1000);
				}
			} catch (Exception e) {
				if (player != null) {
					player.release();
				}
				// Clears fields only while this task still owns them, so a newer request's state
				// survives.
				synchronized (AudioPlayer2.this) {
					if (pendingTask == this) {
						pendingTask = null;
					}
					if (mediaPlayer == player) {
						mediaPlayer = null;
					}
				}
			}

		}
	}

	public synchronized void startPlay(String url, URL_TYPE urlType) {
		// urlType changes even when the call only stops, which affects isNeedDeal.
		this.urlType = urlType;

		try {
			if (mediaPlayer != null || pendingTask != null) {
				this.stopPlayer();
			} else {
				startPreparing(url);
			}

		} catch (Exception e) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

	}

	public void setResFrom(int resFrom) {
		this.resFrom = resFrom;
	}

	/**
	 * True only for RES with resFrom 0, the one case routed through GetInterFace.
	 */
	public boolean isNeedDeal() {
		if (urlType == URL_TYPE.RES && resFrom == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resumes after pausePlayer; does nothing before a PlayTask has installed a player.
	 */
	public void startPlay() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.start();

			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public void pausePlayer(){
		try {
			if (mediaPlayer != null) {
				 mediaPlayer.pause();

			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopPlayer() {
		// Clearing this first cancels an in-flight prepare; playEnd is reported even when nothing
		// was playing.
		pendingTask = null;
		try {
			if (seekListener != null) {
				seekListener.playEnd();
			}
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			progressHandler.removeMessages(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setOnPlaySeekTime(OnPlaySeekTime seekListener){
		this.seekListener = seekListener;
	}
	public interface OnPlaySeekTime{
		public void changeTime(int time);
		public void playEnd();
	}
}
