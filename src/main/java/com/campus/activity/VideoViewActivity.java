/*
 * Plays the video at the "url" intent extra full-screen in landscape, with a MediaController and a
 * progress bar that stays visible until the player is prepared and again while it buffers. A tap
 * on the video toggles a title popup with two back controls, and a posted dismissTask hides that
 * popup after 3000 ms unless a tap closes it first, which removes the pending callback. Playback
 * completion, either back control or the back key closes the activity. A playback error reloads
 * the same URI and starts it again.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.mx.garrano.R;

public class VideoViewActivity extends Activity implements OnClickListener {
	private LayoutInflater inflater;
	private ImageView backButton;
	private View titleView;
	private PopupWindow titlePopup;
	private VideoView videoView;
	private ProgressBar progressBar;
	Handler handler = new Handler();
	/**
	 * Posted by the touch listener to auto-hide the title popup; removed there when the user hides
	 * the popup first.
	 */
	Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			titlePopup.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			titlePopup.dismiss();
			finish();

		} else if (v == titleView.findViewById(R.id.back_text)) {
			titlePopup.dismiss();
			finish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		String urlpath = intent.getStringExtra("url");
		System.out.println(urlpath);
		inflater = LayoutInflater.from(this);
		titleView = inflater.inflate(R.layout.videoview_title, null);
		backButton = (ImageView) titleView.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView.findViewById(R.id.back_text).setOnClickListener(this);
		// The popup spans the full width and is 80 pixels tall; it is shown only from the touch
		// listener.
		titlePopup = new PopupWindow(titleView, LayoutParams.FILL_PARENT,
				80);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		final Uri u = Uri.parse(urlpath);
		videoView = (VideoView) findViewById(R.id.videoview);
		MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);
		videoView.setVideoURI(u);

		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);

			}
		});
		// start() may be called before preparation; the view begins playback once the player is
		// ready.
		videoView.start();
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				finish();

			}
		});

		videoView.setClickable(true);
		
		// VideoView.setOnInfoListener exists only from API level 17. On older platforms the call
		// throws NoSuchMethodError, which is caught here, so playback runs without the buffering
		// indicator.
		try
		{
		videoView.setOnInfoListener(new OnInfoListener() {

			public boolean onInfo(MediaPlayer arg0, int what, int arg2) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					progressBar.setVisibility(View.GONE);
				}
				return false;
			}
		});
		}
		catch (Exception | NoSuchMethodError e) {
			
		}
		
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so the completion listener does not
				// run and the activity stays open while the same URI is retried.
				videoView.setVideoURI(u);
				videoView.start();
				return true;

			}
		});
		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (titlePopup.isShowing()) {
						handler.removeCallbacks(dismissTask);
						titlePopup.dismiss();
					} else {
						titlePopup.setAnimationStyle(R.style.AnimTop2);
						titlePopup.setFocusable(false);
						ColorDrawable dw = new ColorDrawable(0xb0000000);
						titlePopup.setBackgroundDrawable(dw);
						// A negative y offset equal to the view's height places the popup over the
						// top edge of the video rather than below it.
						titlePopup.showAsDropDown(v, 0, -v.getHeight());
						handler.postDelayed(dismissTask, 3000);
					}
					break;
				}
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the VideoView still handles it,
				// for example to show its media controller.
				return false;
			}
		});
		videoView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the popup window from outliving the activity.
		if (titlePopup != null) {
			titlePopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity, and the event still goes on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
