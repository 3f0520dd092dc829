/*
 * Plays one homework audio at a time, keyed by a caller-supplied string, and animates a View's
 * background through three icon levels in the drawable set chosen by iconStyle. playUrl hands the
 * URL to a PrepareTask on a new executor. The task sets state PRAPARED, starts the ticker,
 * prepares, and starts only if mediaPlayer still holds its player. The ticker sends what 1 to 3 to
 * uiHandler each second. While preparing, the handler shows the f_f, f_s and f_t drawables; while
 * playing, it shows the style's level icons. stopPlayer detaches the player, posts what 4 and
 * notifies PlayEndListener; a failed prepare posts what 100.
 */
package com.mx.garrano.audiorecoder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.http.NetworkControl;
import com.mx.garrano.R;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class HomeworkAudioPlayer {
	private View view;
	private Context context;
	/**
	 * Set on every start call, even one that only stops; with checkTag on, ticks redraw the view
	 * only when its tag equals this URL.
	 */
	private String playingUrl;
	/**
	 * Cleared to "" by stopPlayer and by a failed prepare, so a later call with the same key
	 * starts playback instead of stopping.
	 */
	private String playingKey;
	
	public enum PLAYER_STATE {
		IDLE,PLAYING,STOPING,PRAPARED;
	}
	/**
	 * Moves IDLE to PRAPARED when PrepareTask runs, PRAPARED to PLAYING after start, and back to
	 * IDLE on stop or failure.
	 */
	private PLAYER_STATE playState = PLAYER_STATE.IDLE;
	
	MediaPlayer mediaPlayer = null;
	private final HomeworkStrengthTicker ticker = new HomeworkStrengthTicker();

	/**
	 * 0, 2 and 3 select their own drawable sets; any other value uses the andr_rtxt_btnsound
	 * drawables.
	 */
	private int iconStyle;
	// 是否需要判断url
	private boolean checkTag = false;

	/**
	 * Each prepare starts the ticker, which self-reposts every second through uiHandler while
	 * preparing or playing. The latest instance becomes the static mAudioPlayer.
	 */
	public HomeworkAudioPlayer(Context context, View stengthView, int iconStyle, boolean checkTag) {
		this.view = stengthView;
		this.context = context;

		this.iconStyle = iconStyle;
		this.checkTag = checkTag;

		mAudioPlayer = this;	
	}

	public static HomeworkAudioPlayer mAudioPlayer = null;

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 100 reports a failed prepare: the toast depends on network state, then the icon
			// returns to level 3.
			if (msg.what == 100) {
				if (!NetworkControl.getNetworkState(MyApplication.getInstance())) {
					Toast.makeText(context,
							context.getString(R.string.net_connect_failed), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context,
							context.getString(R.string.play_link_error), Toast.LENGTH_SHORT)
							.show();
				}
				if (view != null) {
					if (iconStyle == 0) {
						view.setBackgroundResource(R.drawable.sf_task_audio_strength3);
					} else if (iconStyle == 2) {
						view.setBackgroundResource(R.drawable.voice_gray_sound3);
					} else if (iconStyle == 3) {
						view.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
					} else {
						view.setBackgroundResource(R.drawable.andr_rtxt_btnsound3);
					}
				}
				super.handleMessage(msg);
			}
			// what 4 resets the icon regardless of state or tag.
			if (msg.what == 4) {

				if (view != null) {
					if (iconStyle == 0) {
						view.setBackgroundResource(R.drawable.sf_task_audio_strength3);
					} else if (iconStyle == 2) {
						view.setBackgroundResource(R.drawable.voice_gray_sound3);
					} else if (iconStyle == 3) {
						view.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
					} else {
						view.setBackgroundResource(R.drawable.andr_rtxt_btnsound3);
					}
				}
			} else if (view != null && (!checkTag || (checkTag && playingUrl.equals(view.getTag())))) {
				if (playState == PLAYER_STATE.PLAYING && view != null) {
					switch (msg.what) {
						case 1:
							if (iconStyle == 0) {
								view.setBackgroundResource(R.drawable.sf_task_audio_strength1);
							} else if (iconStyle == 2) {
								view.setBackgroundResource(R.drawable.voice_gray_sound1);
							} else if (iconStyle == 3) {
								view.setBackgroundResource(R.drawable.ic_taskdetail_voice_1);
							} else {
								view.setBackgroundResource(R.drawable.andr_rtxt_btnsound1);
							}
							break;
						case 2:
							if (iconStyle == 0) {
								view.setBackgroundResource(R.drawable.sf_task_audio_strength2);
							} else if (iconStyle == 2) {
								view.setBackgroundResource(R.drawable.voice_gray_sound2);
							} else if (iconStyle == 3) {
								view.setBackgroundResource(R.drawable.ic_taskdetail_voice_2);
							} else {
								view.setBackgroundResource(R.drawable.andr_rtxt_btnsound2);
							}
							break;
						case 3:
							if (iconStyle == 0) {
								view.setBackgroundResource(R.drawable.sf_task_audio_strength3);
							} else if (iconStyle == 2) {
								view.setBackgroundResource(R.drawable.voice_gray_sound3);
							} else if (iconStyle == 3) {
								view.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
							} else {
								view.setBackgroundResource(R.drawable.andr_rtxt_btnsound3);
							}
							break;
					}
				}

				// While preparing, the separate f_f, f_s and f_t set is shown instead of the
				// style's icons.
				if (playState == PLAYER_STATE.PRAPARED){
					showStrengthIcon(msg.what);
				}
			}
			super.handleMessage(msg);
		}
	};

	// Cycles the icon level 1..3 once per second while preparing or playing
	class HomeworkStrengthTicker implements Runnable {
		int level = 1;

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// One chain spans PRAPARED and PLAYING and stops reposting once the state is IDLE.
				if (playState == PLAYER_STATE.PLAYING || playState == PLAYER_STATE.PRAPARED) {
					msg.what = level;
					uiHandler.sendMessage(msg);
					level++;
					if (level >= 4) {
						level = 1;
					}
					uiHandler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public PLAYER_STATE getPlayState(){
		return playState;
	}

	/**
	 * The icon reset goes through uiHandler, but the listener runs immediately on the calling
	 * thread.
	 */
	private void notifyPlayEnd() {
		Message msg = new Message();
		msg.what = 4;
		uiHandler.sendMessage(msg);
		if (playEndListener != null) {
			playEndListener.onPlayEndListener();
		}
	}

	private void showStrengthIcon(int which) {
		if (view != null) {
			switch (which) {
				case 1:
					view.setBackgroundResource(R.drawable.f_f);
					break;
				case 2:
					view.setBackgroundResource(R.drawable.f_s);
					break;
				case 3:
					view.setBackgroundResource(R.drawable.f_t);
					break;
			}
		}
	}

	private void startPreparing(String url) {
		// A new executor per request; shutdown after execute lets the task finish, then its thread
		// exits.
		ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
		executor.execute(new PrepareTask(url));
		executor.shutdown();
	}

	class PrepareTask implements Runnable {
		String url;

		public PrepareTask(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {
			MediaPlayer player = null;
			try {
				// Runs on the executor thread; posting to uiHandler hands the ticks to the
				// handler's thread.
				playState = PLAYER_STATE.PRAPARED;
				uiHandler.removeCallbacks(ticker);
				uiHandler.post(ticker);
				Uri uri = Uri.parse(url);
				// 建立MediaPlayer 设置数据
				player = mediaPlayer = new MediaPlayer();
				player.setDataSource(context, uri);
				// 播放结束
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayer();
					}
				});
				player.prepare();
				synchronized (HomeworkAudioPlayer.this) {
					// stopPlayer (or a newer PrepareTask) took the field while this one prepared
					if (mediaPlayer != player) {
						player.release();
						return;
					}
					player.start();
					playState = PLAYER_STATE.PLAYING;
				}
			} catch (Exception e) {
				if (player != null) {
					player.release();
				}
				synchronized (HomeworkAudioPlayer.this) {
					// State is reset only if this player still owns the field;
					// IllegalStateException failures skip the error message.
					if (mediaPlayer == player) {
						mediaPlayer = null;
						playState = PLAYER_STATE.IDLE;
						playingKey = "";
						if(e!=null && !e.getClass().equals(IllegalStateException.class)){
							Message msg = new Message();
							msg.what = 100;
							uiHandler.sendMessage(msg);
						}
					}
				}
			}

		}
	}

	public static HomeworkAudioPlayer getInstance() {
		if (mAudioPlayer != null) {
			return mAudioPlayer;
		}
		return null;
	}

	public void setView(View strengthView) {
		this.view = strengthView;
	}

	/**
	 * Example: key "a" idle plays; "a" again while PRAPARED is ignored; "a" while PLAYING stops;
	 * "b" stops "a", resets the old view and plays on the new one.
	 */
	public void startPlayTaskAduio(String uri, View stengthView, String key) {
		try {
			this.playingUrl = uri;
			if(playState == PLAYER_STATE.PRAPARED && key.equals(playingKey)){
				return;
			}
			if (!key.equals(playingKey)) {
				this.stopPlayer();
				// The old view is reset directly because stopPlayer's queued what 4 is handled
				// only after view points at the new one.
				if (this.view != null) {
					if (iconStyle == 0) {
						this.view.setBackgroundResource(R.drawable.sf_task_audio_strength3);
					} else if (iconStyle == 2) {
						view.setBackgroundResource(R.drawable.voice_gray_sound3);
					} else if (iconStyle == 3) {
						this.view.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
					} else {
						this.view.setBackgroundResource(R.drawable.andr_rtxt_btnsound3);
					}
				}
				playingKey = key;
				this.view = stengthView;
				playUrl(uri);
			} else {
				this.stopPlayer();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Toggles without a key and leaves playingKey unchanged.
	 */
	public void startPlaytFile(String fileUri) {
		try {
			this.playingUrl = fileUri;
			if (mediaPlayer != null) {
				this.stopPlayer();
			} else {
				playUrl(fileUri);
			}

		} catch (Exception e) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void playUrl(String fileUri) {
		startPreparing(fileUri);
	}

	public void stop() {
		try {
			this.stopPlayer();
		} catch (Exception e) {

		}
	}

	public synchronized void stopPlayer() {
		try {
			if (mediaPlayer != null) {
				MediaPlayer player = mediaPlayer;
				// Clearing the field before stopping makes a running PrepareTask's ownership check
				// fail.
				mediaPlayer = null;
				notifyPlayEnd();
				// A player still preparing throws here; its PrepareTask then releases it.
				player.stop();
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Runs even when nothing was playing or stop threw, so every call leaves the state
			// IDLE with an empty key.
			playState = PLAYER_STATE.IDLE;
			playingKey = "";	
		}
	}
	
	private PlayEndListener playEndListener;
	
	public interface PlayEndListener{
		void onPlayEndListener();
	}
	
	public void setPlayEndListener(PlayEndListener listener){
		playEndListener = listener;
	}
	
	/**
	 * Keeps the last requested URL even after playback stops.
	 */
	public String getPlayingUrl(){
		return playingUrl;
	}
	
}
