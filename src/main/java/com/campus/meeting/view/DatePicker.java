package com.campus.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 嵌入式日期选择器: the wheels sit in a view (getDatePicker) that the caller places, e.g. as a
 * drop-down menu page. showYearMonthTime(true) shows year, month, day, hour and minute; false only
 * year and month. Times are "yyyy-MM-dd HH:mm", limited to the range given at construction.
 * "确定" hands the choice to the ResultHandler; both buttons then tell the PickerListener to close.
 */
public class DatePicker {

	/**
	 * 选择结果回调, true 表示处理完成可以关闭
	 */
	public interface ResultHandler {
		boolean handle(String time);
	}

	/**
	 * 选择器显示、关闭的通知
	 */
	public interface PickerListener {
		void show();

		void dismiss();
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private Context context;
	private ResultHandler handler;
	private PickerListener pickerListener;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private LinearLayout rootView;
	private TextView okView;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private boolean showDayTime = true;

	public DatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate,
			PickerListener pickerListener) {
		this.context = context;
		this.handler = resultHandler;
		this.pickerListener = pickerListener;
		startCalendar = parse(startDate);
		endCalendar = parse(endDate);
		// Swapped so the year wheel's range runs upward even when the dates are given in reverse.
		if (endCalendar.before(startCalendar)) {
			Calendar tmp = startCalendar;
			startCalendar = endCalendar;
			endCalendar = tmp;
		}
		initView();
	}

	/**
	 * Tries "yyyy-MM-dd HH:mm" first, then a date alone at 00:00. If both fail, the calendar stays
	 * at the current time.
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
		// Seconds and milliseconds are dropped so a bound equals the same minute picked on the
		// wheels.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private WheelView addWheel(LinearLayout parent, String label) {
		WheelView wheel = new WheelView(context);
		wheel.setLabel(label);
		// Width 0 with weight 1 gives every visible wheel an equal share. Each wheel is 200dp
		// tall.
		parent.addView(wheel, new LinearLayout.LayoutParams(0, dp(200), 1));
		return wheel;
	}

	private void initView() {
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancel.setPadding(dp(15), dp(12), dp(15), dp(12));
		okView = new TextView(context);
		okView.setText("确定");
		okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		okView.setTextColor(Color.parseColor("#3BA2FF"));
		okView.setPadding(dp(15), dp(12), dp(15), dp(12));
		top.addView(cancel);
		// Spacer that pushes "确定" to the right edge.
		top.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
		top.addView(okView);
		rootView.addView(top);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		yearWheel = addWheel(wheels, "年");
		monthWheel = addWheel(wheels, "月");
		dayWheel = addWheel(wheels, "日");
		hourWheel = addWheel(wheels, "时");
		minuteWheel = addWheel(wheels, "分");
		rootView.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The year item index is the offset from the start year. The month index 0..11 matches
		// Calendar.MONTH.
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
		// Only year and month change the number of days.
		yearWheel.addChangingListener(dayUpdater);
		monthWheel.addChangingListener(dayUpdater);
		updateDays();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickerListener != null) {
					pickerListener.dismiss();
				}
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only when there is no handler or the handler returns true. A false result
				// keeps the picker open.
				if ((handler == null || handler.handle(getSelectedTime())) && pickerListener != null) {
					pickerListener.dismiss();
				}
			}
		});
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set first so switching to a shorter month cannot roll over, such as from a 31st
		// into a 30-day month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDay));
		// Keeps the day inside the new month. For example, index 30 (the 31st) becomes 29 in a
		// 30-day month.
		if (dayWheel.getCurrentItem() > maxDay - 1) {
			dayWheel.setCurrentItem(maxDay - 1);
		}
	}

	/**
	 * 选中的时间; 只选年月时为该月1日0点。超出范围时取范围的边界
	 */
	private String getSelectedTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() zeroes seconds and milliseconds so the result compares cleanly with the bounds.
		calendar.set(startCalendar.get(Calendar.YEAR) + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
				showDayTime ? dayWheel.getCurrentItem() + 1 : 1,
				showDayTime ? hourWheel.getCurrentItem() : 0,
				showDayTime ? minuteWheel.getCurrentItem() : 0);
		// The start bound applies only while day and time are shown. In year-month mode, the first
		// of the start month is kept even if it lies before the start. The end bound applies in
		// both modes.
		if (calendar.before(startCalendar) && showDayTime) {
			calendar = (Calendar) startCalendar.clone();
		} else if (calendar.after(endCalendar)) {
			calendar = (Calendar) endCalendar.clone();
		}
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 选择器的视图, 由调用者放入界面
	 */
	public View getDatePicker() {
		return rootView;
	}

	/**
	 * true 显示年月日时分, false 只显示年月
	 */
	public void showYearMonthTime(boolean show) {
		showDayTime = show;
		int visibility = show ? View.VISIBLE : View.GONE;
		dayWheel.setVisibility(visibility);
		hourWheel.setVisibility(visibility);
		minuteWheel.setVisibility(visibility);
	}

	/**
	 * 是否循环滚动(年份不循环)
	 */
	public void setIsLoop(boolean isLoop) {
		// The year wheel never loops, whatever isLoop is.
		yearWheel.setCyclic(false);
		monthWheel.setCyclic(isLoop);
		dayWheel.setCyclic(isLoop);
		hourWheel.setCyclic(isLoop);
		minuteWheel.setCyclic(isLoop);
	}

	/**
	 * 确定按钮的颜色(颜色资源)
	 */
	public void setSelectColor(int colorRes) {
		okView.setTextColor(context.getResources().getColor(colorRes));
	}

	/**
	 * 以 time 为当前选中项
	 */
	public void show(String time) {
		// An empty time selects now. The choice is clamped into range so the year index is never
		// negative or past the last year.
		Calendar selected = TextUtils.isEmpty(time) ? Calendar.getInstance() : parse(time);
		if (selected.before(startCalendar)) {
			selected = (Calendar) startCalendar.clone();
		} else if (selected.after(endCalendar)) {
			selected = (Calendar) endCalendar.clone();
		}
		yearWheel.setCurrentItem(selected.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR));
		monthWheel.setCurrentItem(selected.get(Calendar.MONTH));
		// The day list must match the chosen month before the day is set.
		updateDays();
		dayWheel.setCurrentItem(selected.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel.setCurrentItem(selected.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(selected.get(Calendar.MINUTE));
		if (pickerListener != null) {
			pickerListener.show();
		}
	}
}
