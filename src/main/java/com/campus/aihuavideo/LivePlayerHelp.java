/*
 * Wraps the PLVideoTextureView inside a given parent layout and adds a loading overlay, view
 * sizing, retry on failure and frame snapshots to it. initPlayerView must run before playback: it
 * works out the portrait height from a "W*H" string, sets the player options and installs the
 * error and info listeners. setPath records the URL, shows the overlay and starts playback. The
 * info listener then hides the overlay through handler message 2. The error listener calls setPath
 * again for up to maxRetryCount errors of code -2 and then posts message 1, which stops playback
 * and offers a retry dialog.
 */
package com.campus.aihuavideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LivePlayerHelp {
	private PLVideoTextureView videoView;
	private LinearLayout loadingLayout;
	private ProgressBar loadingBar;
	private TextView desText;
	private Context context;
	private int portraitHeight;
	private int screenWidth;
	private int screenHeight;
	private boolean preparing = false;
	private String videoPath = "";
	private AlertDialog dialog;
	private int maxRetryCount = 3;
	private int retryCount = 0;
	private RetryListener retryListener;
	/**
	 * Listener callbacks post here instead of touching views directly. Message 1 means playback
	 * finally failed, so it stops playback and shows the dialog. Message 2 means startup finished,
	 * so it hides the overlay and clears preparing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				stopPlay("播放失败");
				showRetryDialog();
				break;
			case 2:
				try {
					loadingLayout.setVisibility(View.GONE);
					preparing = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};

	// 横屏时按旧尺寸将视图居中
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			int oldWidth = oldRight - oldLeft;
			int oldHeight = oldBottom - oldTop;
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				params.height = -1;
				params.width = -1;
				if (oldHeight == screenHeight || oldWidth == screenWidth) {
					params.setMargins((screenWidth - oldWidth) / 2,
							(screenHeight - oldHeight) / 2, 0, 0);
					videoView.setLayoutParams(params);
				}
			} else {
				params.setMargins(0, 0, 0, 0);
				videoView.setLayoutParams(params);
			}
		}
	};

	public LivePlayerHelp(Context context, RelativeLayout parentLayout) {
		super();
		this.context = context;
		videoView = (PLVideoTextureView) parentLayout
				.findViewById(R.id.PLVideoView);
		loadingLayout = (LinearLayout) parentLayout.findViewById(R.id.ll_loading);
		loadingBar = (ProgressBar) parentLayout.findViewById(R.id.pb_loading);
		desText = (TextView) parentLayout.findViewById(R.id.tv_des);
	}

	private void showRetryDialog() {
		// A new dialog is built only when none is on screen, so repeated failures do not stack
		// dialogs.
		if(dialog==null||!dialog.isShowing()){
			dialog = new AlertDialog(context).builder()
					.setTitle("提示").setMsg("播放失败，请重试")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Confirming hands the retry to the registered listener if there is
							// one; otherwise it replays the last stored videoPath.
							if (retryListener != null) {
								retryListener.retry();
							} else {
								setPath(videoPath);
							}
						}
					}).setCancelable(false);
		
				// Any exception from show is ignored, so the failure path in the handler always
				// finishes.
				try {
					dialog.show();
				} catch (Exception e) {
				}
			
		}
		
	}

	/**
	 * State 0 shows the loading text, 1 the buffering text, and any other value the
	 * sending-command text. preparing stays true until message 2 or stopPlay clears it.
	 */
	public void Loading(int state) {
		preparing = true;
		loadingLayout.setVisibility(View.VISIBLE);
		String describes = "";
		switch (state) {
		case 0:
			describes = "加载中...";
			break;
		case 1:
			describes = "缓冲中...";
			break;
		default:
			describes = "发送指令中...";
			break;
		}
		desText.setText(describes);
		loadingBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the overlay but leaves preparing unchanged.
	 */
	public void LoadingHiden() {
		loadingLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Grabs the frame currently on the texture view and overwrites any existing file with it as a
	 * quality-90 JPEG. It returns true only when the write finishes; any exception, for example a
	 * null bitmap, gives false.
	 */
	@SuppressLint("NewApi")
	public boolean capture(String path, String name) {
		boolean ret = false;
		try {
			Bitmap bitmap = videoView.getTextureView().getBitmap();
			File f = new File(path, name);
			if (f.exists())
				f.delete();
			try {
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				ret = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Same write as capture, but it saves the bitmap passed in instead of grabbing a frame.
	 */
	@SuppressLint("NewApi")
	public boolean captureMedia(String path, String name,Bitmap bitmap) {
		boolean ret = false;
		try {
			File f = new File(path, name);
			if (f.exists())
				f.delete();
			try {
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				ret = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public PLVideoTextureView getVideoView() {
		return this.videoView;
	}

	/**
	 * portraitHeight = (screenWidth - 20) * H / W. For example, "640*480" on a 1080-pixel-wide
	 * screen gives 1060*480/640 = 795. A missing "*" or a non-numeric part falls back to 352x288:
	 * 1060*288/352 = 867.
	 */
	public void initPlayerView(String screenSize) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int recommendWidth = screenWidth - 20;
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		if (screenSize.trim().length() > 0 && screenSize.split("\\*").length > 1) {
			String[] tmp = screenSize.split("\\*");
			try {
				portraitHeight = recommendWidth * Integer.valueOf(tmp[1])
						/ Integer.valueOf(tmp[0]);
				params.height = portraitHeight;
			} catch (NumberFormatException e) {
				portraitHeight = recommendWidth * 288 / 352;
				params.height = portraitHeight;
			}
		} else {
			portraitHeight = recommendWidth * 288 / 352;
			params.height = portraitHeight;
		}
		videoView.setLayoutParams(params);
		videoView.setBackgroundColor(Color.BLACK);
		AVOptions options = new AVOptions();
		options.setInteger("live-streaming", 1);
		options.setInteger("fast-open", 1);
		// The player's own open retries are capped at the same maxRetryCount that the error
		// listener uses for its reopen attempts.
		options.setInteger("open-retry-times", maxRetryCount);
		options.setInteger("timeout", 12000);
		options.setInteger("cache-buffer-duration", 100);
		options.setInteger("max-cache-buffer-duration", 500);
		videoView.setAVOptions(options);
		// 预览尺寸控制
		videoView.setDisplayAspectRatio(1);
		// 播放报错
		videoView.setOnErrorListener(new PLOnErrorListener() {
			@Override
			public boolean onError(int errorCode) {
				// Error -2 with retries left reopens the same path and counts the attempt. With
				// maxRetryCount 3, the fourth -2 in a row resets the count and posts the failure
				// message. Any other error code fails at once.
				if (errorCode == -2
						&& retryCount < maxRetryCount) {
					retryCount += 1;
					setPath(videoPath);
				} else {
					retryCount = 0;
					handler.sendEmptyMessage(1);
				}
				return false;
			}
		});
		// 播放信息 监听
		videoView.setOnInfoListener(new PLOnInfoListener() {
			@Override
			public void onInfo(int code, int time) {
				switch (code) {
				// Code 3 ends startup: it logs the time since setClickTime, clears retryCount so
				// later errors get fresh retries, and hides the overlay.
				case 3:
					CameraUtil.logDuration();
					retryCount = 0;
					handler.sendEmptyMessage(2);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * True from Loading until message 2 or stopPlay clears it.
	 */
	public boolean isPreparing() {
		return preparing;
	}

	public void pause() {
		videoView.pause();
	}

	/**
	 * Starts the player only if it is not already playing. Exceptions from start are printed and
	 * ignored.
	 */
	public void resume() {
		if (!videoView.isPlaying()) {
			try {
				videoView.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * In landscape the view fills the freshly read display size. In portrait it reuses the last
	 * stored screen values instead of reading them again.
	 */
	public void setLandscape() {

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView
				.getLayoutParams();

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全屏设置
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			params.height = screenHeight;
			params.width = screenWidth;
			videoView.setLayoutParams(params);
		} else {
			int width = 0;
			int height = 0;
			// Example: with screenWidth 1080, screenHeight 1920 and portraitHeight 867, 1166400 is
			// not greater than 1664640. So height becomes 1080 and width becomes 1080*1080 divided
			// by the current params.height.
			if (screenWidth * screenWidth > screenHeight * portraitHeight) {
				// 以高为标准
				width = screenHeight;
				height = screenHeight * portraitHeight / screenWidth;
			} else {
				// 以宽为标准
				height = screenWidth;
				width = screenWidth * screenWidth / params.height;
			}
			params.height = height;
			params.width = width;
			videoView.setLayoutParams(params);
		}
	}

	/**
	 * The URL is stored first so that the error listener and the retry dialog can replay it. A
	 * non-empty URL shows the buffering text and an empty or null one the loading text. Current
	 * playback is always stopped, but only a non-null URL is opened and started. Exceptions are
	 * swallowed.
	 */
	public void setPath(String url) {
		try {
			this.videoPath = url;
			if (url != null && !"".equals(url)) {
				Loading(1);
			} else {
				Loading(0);
			}
			videoView.stopPlayback();
			if (url != null) {
				videoView.setVideoPath(videoPath);
				videoView.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Restores the height computed in initPlayerView and the last stored screen width.
	 */
	public void setPortrait() {
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		params.height = portraitHeight;
		params.width = screenWidth;
		videoView.setLayoutParams(params);
	}

	public void setRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	/**
	 * The finally block makes sure the overlay shows the reason without a spinner, and preparing
	 * is cleared even if stopPlayback throws.
	 */
	public void stopPlay(String reason) {
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			preparing = false;
			loadingLayout.setVisibility(View.VISIBLE);
			desText.setText(reason);
			loadingBar.setVisibility(View.GONE);
		}
	}

	public interface CaptureListener {
		public void captureFinish(int err);
	}

	/**
	 * When set, this replaces the default replay of videoPath when the user confirms the retry
	 * dialog.
	 */
	public interface RetryListener {
		public void retry();
	}
}
