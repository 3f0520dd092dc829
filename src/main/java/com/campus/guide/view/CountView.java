/*
 * Shows a 95dp check-in badge: a "签到" label over a clock. While start() runs, the clock shows
 * device time plus GuideConstant.TIME_GAP, refreshed every second. The same one-second task
 * reports each boundary the adjusted time crosses to a DateUpDateListener, once each: 1 for
 * startLong, 2 for endLong and 3 for lastLong. Codes 2 and 3 drop the listener after firing, so
 * nothing more is reported until a new listener is set.
 */
package com.campus.guide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.guide.GuideConstant;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountView extends LinearLayout {

	/**
	 * Used when badges are built in code: fixes the size at 95x95dp and stores the list position,
	 * while the XML constructors leave position at -1.
	 */
	public CountView(Context context, int position) {
		super(context);
		this.position = position;
		this.setLayoutParams(new LayoutParams(Utils.dip2px(getContext(), 95), Utils.dip2px(getContext(), 95)));
		this.setOrientation(LinearLayout.VERTICAL);
		initViews();
	}

	public CountView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * The timestamps below are epoch milliseconds compared against now plus TIME_GAP, and a value
	 * of 0 turns its check off.
	 */
	private long endLong;
	private long startLong;
	private TextView timeView;
	private TextView signView;
	private DateUpDateListener dateUpDateListener; // 计时更新监听器
	private ScheduledExecutorService scheduler; // 定时更新计时器
	private boolean startNotified; // 签到开始状态监听已通知
	private boolean endNotified; // 签到到期状态监听已通知
	private boolean lastNotified; // 最后签到状态监听已通知
	private long lastLong;
	private int position = -1;

	private void initViews() {
		timeView = new TextView(getContext());
		signView = new TextView(getContext());
		signView.setText("签到");
		timeView.setTextColor(getResources().getColor(R.color.white));
		signView.setTextColor(getResources().getColor(R.color.white));
		timeView.setTextSize(12);
		signView.setTextSize(17);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, Utils.dip2px(getContext(), 8), 0, 0);
		timeView.setLayoutParams(params);
		this.signView.setGravity(Gravity.CENTER);
		this.addView(signView);
		this.addView(timeView);
		this.setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.bg_leave_blue);
	}

	public DateUpDateListener getDateUpDateListener() {
		return dateUpDateListener;
	}

	public long getEndLong() {
		return endLong;
	}

	public int getPosition() {
		return position;
	}

	public long getStartLong() {
		return startLong;
	}

	@Override
	public void removeOnAttachStateChangeListener(View.OnAttachStateChangeListener listener) {
		super.removeOnAttachStateChangeListener(listener);
	}

	@Override
	public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
		super.removeOnLayoutChangeListener(listener);
	}

	public void setDateUpDateListener(DateUpDateListener dateUpDateListener) {
		this.dateUpDateListener = dateUpDateListener;
		// Once the end has passed, no listener is kept, so a finished badge never calls back.
		if (endNotified && this.dateUpDateListener != null) {
			this.dateUpDateListener = null;
		}
	}

	public CountView setEndLong(long endLong) {
		this.endLong = endLong;
		// An end already behind the adjusted clock counts as reported and drops the listener,
		// while a future end re-arms the code 2 callback.
		if (System.currentTimeMillis() + GuideConstant.TIME_GAP > endLong) {
			endNotified = true;
			if (dateUpDateListener != null) {
				dateUpDateListener = null;
			}
		} else {
			endNotified = false;
		}
		return this;
	}

	public CountView setLastLong(long lastLong) {
		this.lastLong = lastLong;
		return this;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public CountView setStartLong(long startLong) {
		this.startLong = startLong;
		// A start still ahead leaves code 1 pending, and one already reached is marked done so it
		// is not reported late.
		if (System.currentTimeMillis() + GuideConstant.TIME_GAP < startLong) {
			this.startNotified = false;
		} else {
			this.startNotified = true;
		}
		return this;

	}

	public void start() {
		// Each call makes a new single-thread executor, and listener callbacks run on that
		// executor thread, not the UI thread.
		scheduler = new ScheduledThreadPoolExecutor(1);
		scheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Text changes are posted to the view because this task runs on the executor.
				timeView.post(new Runnable() {

					@Override
					public void run() {
						timeView.setText(Utils.formatDate(System.currentTimeMillis() + GuideConstant.TIME_GAP,
								"HH:mm:ss"));
					}
				});
				// Checks run end, then last, then start, and codes 2 and 3 null the listener, so a
				// later check in the same tick finds no one to call.
				if (System.currentTimeMillis() + GuideConstant.TIME_GAP > endLong && !endNotified && endLong != 0) {
					endNotified = true;
					if (dateUpDateListener != null) {
						dateUpDateListener.onUpDate(2);
						dateUpDateListener = null;
					}
				}
				if (System.currentTimeMillis() + GuideConstant.TIME_GAP > lastLong && !lastNotified && lastLong != 0) {
					lastNotified = true;
					if (dateUpDateListener != null) {
						dateUpDateListener.onUpDate(3);
						dateUpDateListener = null;
					}
				}
				if (System.currentTimeMillis() + GuideConstant.TIME_GAP > startLong && !startNotified && startLong != 0) {
					startNotified = true;
					if (dateUpDateListener != null) {
						dateUpDateListener.onUpDate(1);
					}
				}

			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		if (scheduler != null) {
			// shutdownNow cancels the repeating task, and start() builds a new executor to resume.
			scheduler.shutdownNow();
		}
	}

	/** 状态更新监听 **/
	public interface DateUpDateListener {
		/**
		 * updateState is 1 when startLong is reached, 2 when endLong passes and 3 when lastLong
		 * passes.
		 */
		void onUpDate(int updateState);
	}
}
