/*
 * Shows a screen with a six-wheel picker, year down to second, set up as in SelectTime and started
 * at the current time. onCreate resets minTime, stores two screen-scaled sizes in the "WhellView"
 * preferences and builds the title bar and wheels. When updateTimeText is called with show true,
 * the first such call fixes minTime to the current clock. Any selection earlier than that shows
 * the warning text and hides the confirm button. Confirming posts an IBroadTaskEvent with status
 * tasksetexetime and the selected 14-digit time to the default EventBus, then closes the screen.
 */
package com.campus.guangbo;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetTaskExeTimeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * This is separate from SelectTime.minTime. It is reset in onCreate, so each screen takes its
	 * own first clock reading.
	 */
	public static long minTime = 0;

	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	WheelView yearWheel;
	WheelView monthWheel;
	private WheelView secondWheel;
	private int daysInMonth;
	private TextView timeTextView;
	private TextView warningTextView;
	private int[] startTimeParts;

	private boolean outOfRange = false;// 是否于范围外判断

	private String initialTime = "";// 初始时间
	private String startTimeText = "";
	private String[] weekNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_setexetime);
		minTime = 0;
		// 获取屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 每个文字的大小
		int w_k = dm.widthPixels * 30 / 720;
		// Same scaling for height, 40 px per 1280 px, e.g. 1920 px high gives 60.
		int w_w_k = dm.heightPixels * 40 / 1280;
		// Mode 0 is private mode; each value is written in its own edit and commit writes it
		// synchronously.
		this.getSharedPreferences("WhellView", 0).edit()
				.putInt("W_K", w_k)
				.commit();
		this.getSharedPreferences("WhellView", 0).edit()
				.putInt("W_W_K", w_w_k)
				.commit();
		
		this.initTitleBar();
		this.initView();
	}

	boolean outRange = false;

	private void initView() {
		weekNames = getResources().getStringArray(R.array.week_idx);
		// initialTime is "" and nothing in this class reassigns it, so nothing is parsed,
		// startTimeParts stays null and the wheels open at the current time.
		this.setStartTime(this.initialTime);

		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		hourWheel = (WheelView) findViewById(R.id.hour);
		minuteWheel = (WheelView) findViewById(R.id.minutes);
		yearWheel = (WheelView) findViewById(R.id.year);
		secondWheel = (WheelView) findViewById(R.id.sencond);
		timeTextView = (TextView) this.findViewById(R.id.show_time_txt);
		warningTextView = (TextView) this.findViewById(R.id.show_warning_txt);

		initWheels();

		// With show false this only fills the display line; no range check runs and minTime stays
		// 0 until a later checked call.
		updateTimeText(false);
		findViewById(R.id.btn_sure).setOnClickListener(this);

	}

	/**
	 * 加载滚动条
	 */
	private void initWheels() {

		Date date = new Date();
		Date newDate = new Date();
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(DateUtil.getString(this, R.string.month));
		// Sized from the current month, e.g. 30 for April, until resetDayWheel resizes it for the
		// wheels' year and month.
		daysInMonth = Calendar.getInstance().getActualMaximum(
				Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth));
		dayWheel.setLabel(DateUtil.getString(this, R.string.day));
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(DateUtil.getString(this, R.string.hour));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(DateUtil.getString(this, R.string.minute));

		int year = Calendar.getInstance().get(Calendar.YEAR);

		// Item 0 is the current year; resetDayWheel and updateTimeText read the year back from the
		// wheel's text.
		yearWheel.setAdapter(new NumericWheelAdapter(year, year + 20));
		yearWheel.setLabel(DateUtil.getString(this, R.string.year));
		secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
		secondWheel.setLabel(DateUtil.getString(this, R.string.second));
		if (this.startTimeParts != null) {
			yearWheel.setCurrentItem(this.startTimeParts[0] - year);
			monthWheel.setCurrentItem(this.startTimeParts[1] - 1);
			dayWheel.setCurrentItem(this.startTimeParts[2] - 1);
			hourWheel.setCurrentItem(this.startTimeParts[3]);
			minuteWheel.setCurrentItem(this.startTimeParts[4]);
			secondWheel.setCurrentItem(this.startTimeParts[5]);
		} else {
			yearWheel.setCurrentItem(0);
			// getMonth is zero-based like the month wheel index, while getDate is one-based, hence
			// the minus one.
			monthWheel.setCurrentItem(newDate.getMonth());
			dayWheel.setCurrentItem(newDate.getDate() - 1);
			hourWheel.setCurrentItem(date.getHours());
			minuteWheel.setCurrentItem(date.getMinutes());
			secondWheel.setCurrentItem(date.getSeconds());
		}
		monthWheel.addChangingListener(changeListener);
		monthWheel.addScrollingListener(scrollListener);

		dayWheel.addChangingListener(changeListener);
		dayWheel.addScrollingListener(scrollListener);

		hourWheel.addChangingListener(changeListener);
		hourWheel.addScrollingListener(scrollListener);

		yearWheel.addChangingListener(changeListener);
		yearWheel.addScrollingListener(scrollListener);
		// 秒滚动
		secondWheel.addChangingListener(changeListener);
		secondWheel.addScrollingListener(scrollListener);
		secondWheel.setCyclic(true);
		secondWheel.setInterpolator(new AnticipateOvershootInterpolator());

		minuteWheel.addChangingListener(changeListener);
		minuteWheel.addScrollingListener(scrollListener);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * 通过时间，判断哪个月能到 重载Wheel
	 */
	final void resetDayWheel() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		// Parses the year from the wheel's text instead of adding the index to the current year.
		int year = Integer.valueOf(yearWheel.getTextItem(yearWheel.getCurrentItem()));
		calendar.set(Calendar.YEAR, year);
		// Setting day 1 before the month stops the lenient Calendar on the 31st from rolling on,
		// e.g. 31 January set to February would otherwise become March.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth));
		// Clamps the kept day to the new month's length, e.g. item 30 in a 30-day month becomes
		// item 29.
		dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), daysInMonth - 1));
	}

	/**
	 * 获得星期几
	 */
	private String getWeekDay(int year, int month, int day) {
		String wd = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month - 1, day);
			// 获取某天是星期几
			int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK 1 is Sunday, so weekNames index 0 must hold Sunday; exceptions are
			// swallowed and "" is returned.
			if (dayWeek >= 1 && dayWeek <= 7)
				wd = weekNames[dayWeek - 1];
			else
				wd = null;
		} catch (Exception e) {
		}
		return wd;
	}

	public long getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		// E.g. 14:30:00 on 5 March 2017 gives 20170305143000; fixed-width digits let the longs
		// compare in time order.
		return Long.valueOf(dateString);
	}

	private OnWheelChangedListener changeListener = new SetTaskExeTimeChangedListener(this);

	/**
	 * 根据当前的年月日时分秒来更新TextView上的显示
	 */
	final void updateTimeText(boolean show) {
		String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
		String month = String.format("%02d", (monthWheel.getCurrentItem() + 1));
		String day = String.format("%02d", (dayWheel.getCurrentItem() + 1));
		String hour = String.format("%02d", hourWheel.getCurrentItem());
		String minute = String.format("%02d", minuteWheel.getCurrentItem());
		String second = String.format("%02d", secondWheel.getCurrentItem());
		String wd = this.getWeekDay(Integer.valueOf(year),
				Integer.valueOf(month), Integer.valueOf(day));
		String str = year + DateUtil.getString(this, R.string.year) + month
				+ DateUtil.getString(this, R.string.month) + day
				+ DateUtil.getString(this, R.string.day) + wd + " " + hour
				+ ":" + minute + ":" + second;
		timeTextView.setText(str);
		// 14-digit yyyyMMddHHmmss, the same form as getStringDate, so the two compare as numbers.
		String dateTime = year + month + day + hour + minute + second;
		if (show) {
			// 获得最小时间
			if (minTime == 0) {
				// Taken only on the first checked call after onCreate, so the limit stays fixed at
				// that moment for the life of the screen instead of moving with the clock.
				minTime = getStringDate();
			}

			// yyyyMMddHHmmss

			if (minTime > Long.valueOf(dateTime)) {
				// E.g. minTime 20170305143000 against a selection of 20170305142959 is out of
				// range; an equal time is allowed.
				outOfRange = true;
			} else {
				outOfRange = false;
			}

		}
		if (show) {
			// Called only when show is true, so the warning and confirm button keep their layout
			// state until the first checked update.
			updateWarnning();
		}

	}

	OnWheelScrollListener scrollListener = new SetTaskExeTimeScrollListener(this);

	/**
	 * 根据是否超出范围显示警告或确认按钮
	 */
	private void updateWarnning() {
		try {
			if (outOfRange) {
				// INVISIBLE hides the warning but keeps its space, while the confirm button is
				// removed from the layout with GONE.
				warningTextView.setVisibility(View.VISIBLE);
				this.findViewById(R.id.btn_sure).setVisibility(View.GONE);
			} else {
				warningTextView.setVisibility(View.INVISIBLE);
				this.findViewById(R.id.btn_sure).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildResultTime() {
		String t = "";

		try {
			String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
			String month = String.format("%02d",
					(monthWheel.getCurrentItem() + 1));
			String day = String.format("%02d", (dayWheel.getCurrentItem() + 1));
			String hour = String.format("%02d", hourWheel.getCurrentItem());
			String minute = String.format("%02d", minuteWheel.getCurrentItem());
			String second = String.format("%02d", secondWheel.getCurrentItem());
			String dateTime = year + month + day + hour + minute + second;
			t = dateTime;
		} catch (Exception e) {
		}
		// "" if reading or formatting any wheel throws, otherwise the 14-digit time.
		return t;
	}

	private void initTitleBar() {
		this.findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView tv_commit = (TextView) findViewById(R.id.content_info);
		tv_commit.setText("设置播报时间");
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.left_back_layout:
		// These ids close the screen without posting a result.
		case R.id.content_info:
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_sure:
			IBroadTaskEvent ibe = new IBroadTaskEvent(
					IBroadTaskEvent.Status.tasksetexetime, buildResultTime());
			// The event carries buildResultTime, which is "" if reading the wheels failed.
			EventBus.getDefault().post(ibe);

			finish();
			break;
		}
	}

	/**
	 * Same 14-digit parsing as SelectTime.getStartTime; shorter text throws, and null or empty
	 * text leaves startTimeParts as it was.
	 */
	public void setStartTime(String startTime) {
		this.startTimeText = startTime;
		if (this.startTimeText != null && this.startTimeText.length() > 0) {
			startTimeParts = new int[6];
			startTimeParts[0] = Integer
					.valueOf(this.startTimeText.substring(0, 4));
			startTimeParts[1] = Integer.valueOf(this.startTimeText.substring(4,
					6));
			startTimeParts[2] = Integer.valueOf(this.startTimeText.substring(6,
					8));
			startTimeParts[3] = Integer.valueOf(this.startTimeText.substring(8,
					10));
			startTimeParts[4] = Integer.valueOf(this.startTimeText.substring(
					10, 12));
			startTimeParts[5] = Integer.valueOf(this.startTimeText.substring(
					12, 14));
		}
	}

}
