package com.mx.garrano.view.videoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 播放控制条: 播放/暂停, 进度条, 时间, 全屏/退出全屏
 */
public class MediaController extends LinearLayout {

	/** 页面类型: 全屏或小窗口 */
	public enum PageType {
		EXPAND, SHRINK
	}

	/** 控制条的操作 */
	public interface MediaControlImpl {
		void onPlayTurn();

		void onPageTurn();

		void onProgressTurn(ProgressState state, int progress);
	}

	public enum ProgressState {
		START, DOING, STOP
	}

	private TextView playButton;
	private SeekBar progressBar;
	private TextView timeText;
	private TextView expandButton;
	private MediaControlImpl mediaControl;
	private PageType pageType = PageType.SHRINK;

	public MediaController(Context context) {
		this(context, null);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99000000);
		int pad = dp(6);
		setPadding(pad, pad, pad, pad);

		playButton = newButton("▶");
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaControl != null) {
					mediaControl.onPlayTurn();
				}
			}
		});
		addView(playButton);

		progressBar = new SeekBar(context);
		// Progress is in thousandths of the duration.
		progressBar.setMax(1000);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are reported, so setProgress during playback does not echo back
				// as a seek.
				if (fromUser && mediaControl != null) {
					mediaControl.onProgressTurn(ProgressState.DOING, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mediaControl != null) {
					mediaControl.onProgressTurn(ProgressState.START, seekBar.getProgress());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaControl != null) {
					mediaControl.onProgressTurn(ProgressState.STOP, seekBar.getProgress());
				}
			}
		});
		addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeText.setText("00:00/00:00");
		addView(timeText);

		expandButton = newButton("⛶");
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaControl != null) {
					mediaControl.onPageTurn();
				}
			}
		});
		addView(expandButton);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private TextView newButton(String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(dp(8), 0, dp(8), 0);
		return button;
	}

	public void setMediaControl(MediaControlImpl mediaControl) {
		this.mediaControl = mediaControl;
	}

	public void setPlayState(boolean playing) {
		playButton.setText(playing ? "❚❚" : "▶");
	}

	public void setPageType(PageType pageType) {
		this.pageType = pageType;
		// EXPAND shows the button that leaves full screen.
		expandButton.setText(pageType == PageType.EXPAND ? "↙" : "⛶");
	}

	public PageType getPageType() {
		return pageType;
	}

	/** 是否显示全屏按钮 */
	public void setExpandShow(boolean show) {
		expandButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 更新进度和时间(毫秒)
	 */
	public void setProgress(int position, int duration) {
		if (duration > 0) {
			// Computed in long because position * 1000 overflows int after about 35 minutes.
			// Example: 90000 ms of 360000 gives 250.
			progressBar.setProgress((int) (position * 1000L / duration));
		} else {
			// A duration of 0 or less (unknown) keeps the bar at the start.
			progressBar.setProgress(0);
		}
		timeText.setText(formatTime(position) + "/" + formatTime(duration));
	}

	private static String formatTime(int millis) {
		// Negative times show as 00:00. Minutes are not wrapped into hours: 3723000 ms shows as
		// 62:03.
		int totalSeconds = Math.max(0, millis) / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
	}
}
