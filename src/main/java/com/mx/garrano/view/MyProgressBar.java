/*
 * Draws a progress bar whose inner text view shrinks from the full bar width toward zero as
 * progress approaches the maximum. Width updates go through a Handler. The bar's width is read
 * once, at its first pre-draw, and reused for every later update.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.MediaObject;

public class MyProgressBar extends LinearLayout {
	private Context context;
	private TextView progressText;
	private LinearLayout backgroundLayout;
	private int barWidth;
	/**
	 * Default maximum. A progress above it, or a maximum of zero, leaves the width unchanged.
	 */
	private int maxValue = 15000;
	private int progress;
	protected boolean hasMeasured;

	/**
	 * This constructor builds the child views through the XML constructor.
	 */
	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.my_progressbar, this, true);
		backgroundLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_backgrpund);
		progressText = (TextView) rootView.findViewById(R.id.tv_progressbar);
		backgroundLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							// Until this first pre-draw, barWidth is 0, so any earlier update sets
							// the width to 0.
							barWidth = backgroundLayout.getMeasuredWidth();
							hasMeasured = true;
						}
						return true;
					}
				});
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getProgress() {
		return progress;
	}

	public void setData(MediaObject mediaObject) {
		Message msg = progressHandler.obtainMessage();
		Bundle bundle = new Bundle();
		// Posts the media duration as the progress without storing it in the progress field.
		bundle.putInt("progress", mediaObject.getDuration());
		msg.setData(bundle);
		progressHandler.sendMessage(msg);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		Message msg = progressHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("progress", progress);
		msg.setData(bundle);
		progressHandler.sendMessage(msg);
	}

	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			int progress = msg.getData().getInt("progress", 0);
			if (maxValue == 0 || progress > maxValue) {
				return;
			}
			// Example: with barWidth 600, maxValue 15000 and progress 5000, this gives 600 -
			// 5000*600/15000 = 400 pixels. Multiplying before dividing keeps integer precision.
			int currentWidth = barWidth - (progress * barWidth / maxValue);
			LayoutParams param = (LayoutParams) progressText.getLayoutParams();
			param.width = currentWidth;
			progressText.setLayoutParams(param);
		}
	};

}
