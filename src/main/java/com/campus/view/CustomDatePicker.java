package com.campus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期(时间)选择器:年月日,showSpecificTime(true)时再加时分。
 * 可选范围为构造时给出的开始、结束时间(格式yyyy-MM-dd HH:mm),选中结果以同样格式交给ResultHandler,
 * handle返回true时关闭选择器
 */
public class CustomDatePicker {

	/**
	 * 选择结果回调,返回true关闭选择器,false保持打开
	 */
	public interface ResultHandler {
		boolean handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private Context context;
	private ResultHandler handler;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private Dialog dialog;
	private TextView titleView;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private boolean specificTime = false;

	/**
	 * Start and end are parsed as yyyy-MM-dd HH:mm or yyyy-MM-dd. If end is earlier than start
	 * they are swapped, so startCalendar is never after endCalendar.
	 */
	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		startCalendar = parse(startDate);
		endCalendar = parse(endDate);
		if (endCalendar.before(startCalendar)) {
			Calendar tmp = startCalendar;
			startCalendar = endCalendar;
			endCalendar = tmp;
		}
		initDialog();
	}

	/**
	 * Tries the full format first, then date only, which gives 00:00. If both fail, the calendar
	 * keeps the current time.
	 */
	private static Calendar parse(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
		} catch (Exception e) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Seconds and milliseconds are zeroed so that a bound compares equal to a time built from
		// the wheels, which carry neither.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	private WheelView addWheel(LinearLayout parent, String label) {
		WheelView wheel = new WheelView(context);
		wheel.setLabel(label);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, dp(200), 1));
		return wheel;
	}

	private void initDialog() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancel.setPadding(dp(15), dp(12), dp(15), dp(12));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(Color.BLACK);
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ok.setTextColor(Color.parseColor("#3BA2FF"));
		ok.setPadding(dp(15), dp(12), dp(15), dp(12));
		top.addView(cancel);
		top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		top.addView(ok);
		root.addView(top);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		yearWheel = addWheel(wheels, "年");
		monthWheel = addWheel(wheels, "月");
		dayWheel = addWheel(wheels, "日");
		hourWheel = addWheel(wheels, "时");
		minuteWheel = addWheel(wheels, "分");
		root.addView(wheels);

		// Year wheel index 0 is the start year. Every read of this wheel adds startCalendar's year
		// back.
		yearWheel.setAdapter(new NumericWheelAdapter(startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR)));
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Changing the year or month rebuilds the day wheel, so February 2024 gets 29 days.
		yearWheel.addChangingListener(dayUpdater);
		monthWheel.addChangingListener(dayUpdater);
		updateDays();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler == null || handler.handle(getSelectedTime())) {
					dialog.dismiss();
				}
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		// The picker stays date-only until showSpecificTime(true) is called.
		showSpecificTime(false);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set before year and month. Otherwise a current day such as the 31st would roll
		// the calendar into the next month when a shorter month is set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDay));
		// Keeps the day index inside the new month, so the 31st becomes the 30th when switching to
		// April.
		if (dayWheel.getCurrentItem() > maxDay - 1) {
			dayWheel.setCurrentItem(maxDay - 1);
		}
	}

	/**
	 * 选中的时间,超出可选范围时取范围的边界
	 */
	private String getSelectedTime() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds. The month index is already 0-based like
		// Calendar.MONTH, but the day index needs +1.
		calendar.clear();
		calendar.set(startCalendar.get(Calendar.YEAR) + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
				dayWheel.getCurrentItem() + 1,
				specificTime ? hourWheel.getCurrentItem() : 0,
				specificTime ? minuteWheel.getCurrentItem() : 0);
		if (!specificTime) {
			// 只选日期时按天比较范围
			Calendar startDay = (Calendar) startCalendar.clone();
			startDay.set(Calendar.HOUR_OF_DAY, 0);
			startDay.set(Calendar.MINUTE, 0);
			// A start of 2024-03-05 14:30 still allows picking 2024-03-05, which is returned as
			// 00:00.
			if (calendar.before(startDay)) {
				calendar = startDay;
			}
		} else if (calendar.before(startCalendar)) {
			calendar = (Calendar) startCalendar.clone();
		}
		// The end bound keeps its time only in time mode. In date-only mode the result is the end
		// day at 00:00.
		if (calendar.after(endCalendar)) {
			calendar = (Calendar) endCalendar.clone();
			if (!specificTime) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
			}
		}
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 是否显示时、分
	 */
	public void showSpecificTime(boolean show) {
		specificTime = show;
		hourWheel.setVisibility(show ? View.VISIBLE : View.GONE);
		minuteWheel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 滚轮是否循环滚动
	 */
	public void setIsLoop(boolean isLoop) {
		// The year wheel stays non-cyclic whatever isLoop is.
		yearWheel.setCyclic(false);
		monthWheel.setCyclic(isLoop);
		dayWheel.setCyclic(isLoop);
		hourWheel.setCyclic(isLoop);
		minuteWheel.setCyclic(isLoop);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 以time(yyyy-MM-dd HH:mm)为当前选中项弹出选择器
	 */
	public void show(String time) {
		// Empty time selects now. The result is clamped to the range before the wheels are
		// positioned.
		Calendar selected = TextUtils.isEmpty(time) ? Calendar.getInstance() : parse(time);
		if (selected.before(startCalendar)) {
			selected = (Calendar) startCalendar.clone();
		} else if (selected.after(endCalendar)) {
			selected = (Calendar) endCalendar.clone();
		}
		yearWheel.setCurrentItem(selected.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR));
		monthWheel.setCurrentItem(selected.get(Calendar.MONTH));
		// The day wheel is rebuilt for the selected month before the day is set, or the index
		// could exceed the previous month's length.
		updateDays();
		dayWheel.setCurrentItem(selected.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel.setCurrentItem(selected.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(selected.get(Calendar.MINUTE));
		dialog.show();
	}
}
