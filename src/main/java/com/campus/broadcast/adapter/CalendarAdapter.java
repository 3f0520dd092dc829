/*
 * Builds a 42-cell month grid for a calendar view and supplies it to the grid through BaseAdapter.
 * A constructor sets "today" from the device clock or a given "year-month-day" string, picks the
 * month to show, and then calls getCalendar. getCalendar asks SpecialCalendar for the month's
 * counts, and fillDays turns them into "day.lunar" strings in cells and items. getView then draws
 * the solar day number for each cell. It adds a marker dot for dates in markedDates, and it styles
 * the selected cell and today's cell. Years and months are kept as unpadded strings and turned
 * into "yyyy-MM-dd" keys only when drawing.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.guangbo.model.MarkedDate;
import com.campus.broadcast.view.LunarCalendar;
import com.campus.broadcast.view.SpecialCalendar;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

	private boolean leapYear = false; // 是否为闰年
	private int daysInMonth = 0; // 某月的天数
	/**
	 * Serves both as the weekday of day 1 and as the count of previous-month cells placed before
	 * it, so day 1 always sits at index leadingBlanks.
	 */
	private int leadingBlanks = 0; // 某月第一天为星期几
	private int daysInPrevMonth = 0; // 上一个月的天数
	private int lastPosition; // 最近一次 getView 的位置

	/**
	 * Six rows of seven cells; every index holds a "day.lunar" string after fillDays, including
	 * the trailing next-month days.
	 */
	private String[] cells = new String[42]; // 日历中的数字(月末月初都算进去一共为42天)

	private Context context;

	private SpecialCalendar specialCalendar = null;
	private LunarCalendar lunarCalendar = null;

	private Resources resources = null;
	private Drawable skinImg = null;

	private String yearText = ""; // 年
	private String monthText = ""; // 月
	private String dayText = ""; // 日

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Stays -1 unless the displayed month contains today's date; getView compares it with the
	 * position.
	 */
	private int todayIndex = -1;// if current month ,assign day to it

	private String showYear = ""; // 当前日历上显示的年
	private String showMonth = ""; // 当前日历上显示的月
	private String animalsYear = ""; // 属相
	private String leapMonth = ""; // 闰哪一个月
	private String cyclical = ""; // 天干地支

	/**
	 * With the "yyyy-M-d" pattern, month and day have no leading zero, which is what the
	 * String.valueOf comparisons in fillDays need.
	 */
	private String currentDate = ""; // 手机日历当前的日期
	private String todayYear = "";// 手机日历当前的年
	private String todayMonth = "";
	private String todayDay = "";

	/**
	 * 日期文字控件
	 */
	private TextView dayView;

	private ArrayList<String> items;

	private ArrayList<MarkedDate> markedDates;

	private String selectDate = "";

	// 日历构造函数
	public CalendarAdapter() {
		this.items = new ArrayList<String>();
		this.markedDates = new ArrayList<MarkedDate>();
		currentDate = dateFormat.format(new Date()); // 当期日期
		todayYear = currentDate.split("-")[0];
		todayMonth = currentDate.split("-")[1];
		todayDay = currentDate.split("-")[2];
	}

	/**
	 * Expects at least three dash-separated parts, or the split indexing throws; the parts must be
	 * unpadded to match fillDays.
	 */
	public CalendarAdapter(String scheduleYears) {
		this.items = new ArrayList<String>();
		this.markedDates = new ArrayList<MarkedDate>();
		currentDate = scheduleYears;
		todayYear = currentDate.split("-")[0];
		todayMonth = currentDate.split("-")[1];
		todayDay = currentDate.split("-")[2];
	}

	public CalendarAdapter(Context context, Resources resources, String date,
			int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this(date);
		this.context = context;
		this.specialCalendar = new SpecialCalendar();
		this.lunarCalendar = new LunarCalendar();
		this.resources = resources;

		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		// Turns the jumped month into a 1..12 month and a year, so swiping past December or
		// January rolls the year.
		if (stepMonth > 0) {
			// 往下一个月滑动
			if (stepMonth % 12 == 0) {
				// A multiple of 12 maps to December of the year before: month 11 with jumpMonth 1
				// gives 12, so the year is year_c + 1 - 1 and the month is 12. A value of 13 takes
				// the else branch and gives January of year_c + 1.
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 往上一个月滑动
			stepYear = year_c - 1 + stepMonth / 12;
			// Java's remainder keeps the sign. So 0 gives December of year_c - 1, -1 gives
			// November of year_c - 1, and -12 gives December of year_c - 2.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}

		yearText = String.valueOf(stepYear);
		monthText = String.valueOf(stepMonth);

		this.dayText = String.valueOf(day_c);
		getCalendar(Integer.parseInt(yearText), Integer.parseInt(monthText));
	}

	public CalendarAdapter(Context context, Resources resources, int year_c,
			int month_c, int day_c) {
		// Takes today from the device clock, unlike the date-string constructor.
		this();
		this.context = context;
		this.resources = resources;
		this.specialCalendar = new SpecialCalendar();
		this.lunarCalendar = new LunarCalendar();

		yearText = String.valueOf(year_c); // 得到当前的年份
		monthText = String.valueOf(month_c); // 得到本月
		dayText = String.valueOf(day_c); // 得到当前日期是哪天
		getCalendar(Integer.parseInt(yearText), Integer.parseInt(monthText));
	}

	/**
	 * 刷新按钮布局数据
	 * 
	 * @param year
	 * @param month
	 */
	private void fillDays(int year, int month) {
		int frontFillDays = 0; // 前面补几天
		// After the next line this is the exclusive end index of the current month. With 3 blanks
		// and 31 days, indexes 3..33 hold days 1..31.
		int currentMonthDays = leadingBlanks; // 当前月最后一天之后的位置

		// 计算前面的空缺
		frontFillDays = currentMonthDays;
		currentMonthDays += daysInMonth;

		// First previous-month day to show: with 3 blanks and a 30-day previous month, cells 0..2
		// get 28, 29 and 30.
		int currentDayInDate = daysInPrevMonth - frontFillDays + 1;// 上一月开始补位置
		int repairStart = 1;// 下一月开始补位置
		// Each index falls in one of three bands: previous month, current month, then next month
		// starting again from 1.
		for (int i = 0; i < cells.length; i++) {
			// 补上个月
			if (i < frontFillDays) {
				String day = lunarCalendar.getLunarDate(year, month - 1,
						currentDayInDate + i, false);
				cells[i] = String.valueOf(currentDayInDate + i) + "." + day;
				// Only previous- and current-month cells go into items. getCount therefore returns
				// leadingBlanks + daysInMonth, and the trailing next-month cells are never drawn.
				items.add(cells[i]);
			}
			// 当前月
			else if (i < currentMonthDays) {
				String currentDay = String.valueOf(i - frontFillDays + 1);
				String day = lunarCalendar.getLunarDate(year, month, i
						- frontFillDays + 1, false);
				cells[i] = i - frontFillDays + 1 + "." + day;
				// String comparison, so it relies on the unpadded today fields from the
				// constructors.
				if (todayYear.equals(String.valueOf(year))
						&& todayMonth.equals(String.valueOf(month))
						&& todayDay.equals(currentDay)) {
					todayIndex = i;
				}
				// Runs once per current-month cell with the same values each time; showYear and
				// showMonth feed buildDateKey in getView.
				setShowYear(String.valueOf(year));
				setShowMonth(String.valueOf(month));
				setAnimalsYear(lunarCalendar.animalsYear(year));
				setLeapMonth(lunarCalendar.leapMonth == 0 ? ""
						: String.valueOf(lunarCalendar.leapMonth));
				setCyclical(lunarCalendar.cyclical(year));

				items.add(cells[i]);
			}// 补下个月
			else {
				// Kept only in cells, so getDateByClickItem can still return these days.
				String day = lunarCalendar.getLunarDate(year, month + 1,
						repairStart, false);
				cells[i] = repairStart + "." + day;
				repairStart++;
			}
		}

		String joinedCells = "";
		for (int i = 0; i < cells.length; i++) {
			joinedCells = joinedCells + cells[i] + ":";
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the whole "day.lunar" string, not a date key. Any index 0..41 is valid, even past
	 * getCount.
	 */
	public String getDateByClickItem(int position) {
		return cells[position];
	}

	/**
	 * 取得当月的天数
	 * */
	public void getCalendar(int year, int month) {
		// Must run before the adapter is displayed. It sets the four counts that fillDays, getView
		// and the position getters read, then fills cells and items.
		leapYear = specialCalendar.isLeapYear(year); // 是否为闰年
		daysInMonth = specialCalendar.getDaysOfMonth(leapYear, month); // 某月的总天数
		leadingBlanks = specialCalendar.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		daysInPrevMonth = specialCalendar.getDaysOfMonth(leapYear, month - 1); // 上一个月的总天数
		fillDays(year, month);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lastPosition = position;
		if (convertView == null) {
			if (position >= leadingBlanks && position < leadingBlanks
					+ daysInMonth) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.calendar_item, null);

			} else {

				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.calendar_item, null);

			}
		}

		dayView = (TextView) convertView.findViewById(R.id.tvtext);

		ImageView iv_tip = (ImageView) convertView.findViewById(R.id.iv_tip);

		// The text before the first dot is the solar day number; the lunar part is not displayed.
		String d = items.get(position).split("\\.")[0];
		SpannableString sp = new SpannableString(d);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0,
				d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体样式正常
		sp.setSpan(new RelativeSizeSpan(1.2f), 0, d.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小 12为默认大小即1.0f
		dayView.setText(sp);
		dayView.setTextColor(Color.GRAY);
		// Cells outside the current month keep their slot in the grid but show no number.
		if (position < daysInMonth + leadingBlanks && position >= leadingBlanks) {
			dayView.setTextColor(Color.BLACK);
		} else {
			dayView.setText("");

		}

		// For a blanked cell the text is empty, so the key ends in "-" with no day, for example
		// "2024-03-".
		String date = buildDateKey(dayView.getText().toString());
		if (hasMarkedDate(date)) {
			iv_tip.setVisibility(View.VISIBLE);
		} else {
			iv_tip.setVisibility(View.GONE);
		}

		// selectDate has to be in the padded "yyyy-MM-dd" form from buildDateKey to match; this
		// branch also resets the black text and clears any recycled background.
		if (selectDate.equals(date)) {
			dayView.setBackgroundResource(R.drawable.button_pressed);
			dayView.setTextColor(Color.WHITE);
		} else {
			dayView.setTextColor(Color.BLACK);
			dayView.setBackgroundDrawable(null);
		}
		// Today's cell always gets the unpressed background and black text, overriding the
		// selected styling above.
		if (todayIndex == position) {
			if (selectDate.equals(date)) {
				dayView.setBackgroundResource(R.drawable.button_unpressed);
				dayView.setTextColor(Color.BLACK);
			} else {
				dayView.setBackgroundResource(R.drawable.button_unpressed);
				dayView.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}

	/**
	 * Pads month and day to two digits: showYear "2024", showMonth "3" and day "5" give
	 * "2024-03-05".
	 */
	private String buildDateKey(String dateStr) {
		String date = showYear;
		if (showMonth.length() == 1) {
			date = date + "-0" + showMonth;
		} else {
			date = date + "-" + showMonth;
		}
		if (dateStr.length() == 1) {
			date = date + "-0" + dateStr;
		} else {
			date = date + "-" + dateStr;
		}
		return date;
	}

	/**
	 * A linear scan with exact string matching against each MarkedDate's date, so marked dates
	 * need the same padded format.
	 */
	private boolean hasMarkedDate(String date) {
		boolean result = false;
		if (date.length() == 0 || markedDates == null
				|| markedDates.size() == 0) {
			return result;
		}
		for (int i = 0; i < markedDates.size(); i++) {
			if (markedDates.get(i).getDate().equals(date)) {
				result = true;
			}
		}

		return result;
	}

	public void matchScheduleDate(int year, int month, int day) {
	}

	/**
	 * The first and last day are shifted by one row of seven cells. With 3 blanks and 31 days,
	 * this gives 10 here and 3 + 31 + 7 - 1 = 40 below.
	 */
	public int getStartPositon() {
		return leadingBlanks + 7;
	}

	public int getEndPosition() {
		return (leadingBlanks + daysInMonth + 7) - 1;
	}

	public String getShowYear() {
		return showYear;
	}

	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public String getAnimalsYear() {
		return animalsYear;
	}

	public void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	public String getLeapMonth() {
		return leapMonth;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}

	public void setMarkDates(ArrayList<MarkedDate> list) {
		// Keeps the caller's list itself, and refreshes so getView redraws the marker dots.
		markedDates = list;
		this.notifyDataSetChanged();
	}

	public String getSelectDate() {
		return selectDate;
	}

	public void setSelectDate(String selectDate) {
		// Does not refresh the grid; the caller has to call notifyDataSetChanged to show the new
		// selection.
		this.selectDate = selectDate;
	}

}
