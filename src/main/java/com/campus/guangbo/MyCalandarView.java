/*
 * Shows a month calendar grid that is rebuilt from scratch each time a date is set. The
 * constructor or setTime stores the selected date text, and initCalendar splits it into year,
 * month and day, inflates the layout into this view and hands those values to a new
 * CalendarAdapter bound to the grid. The reference "now" text goes to the adapter as well. The
 * grid's touch and item click listeners receive this view, so they can read and change its
 * package-visible fields. nowText and currentMonth are set by setNowTime or by the first
 * initCalendar, and later builds compare the shown month against them.
 */
package com.campus.guangbo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.broadcast.adapter.CalendarAdapter;
import com.campus.guangbo.model.MarkedDate;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 日历控件（可选择）
 *
 */
public class MyCalandarView extends LinearLayout {
	CalendarAdapter adapter = null;
	GridView gridView = null;
	private View rootView = null;
	private TextView titleView = null;
	int extraYear = 0;
	int extraMonth = 0;
	int year = 0;
	int month = 0;
	private int currentMonth=0;
	int day = 0;
	UpdateClickListener updateListener;
	private String dateText = "";
	int extraDay = 0;
	int monthDelta=0;
	private int selectedPosition=-1;
	/**
	 * Produces unpadded text, e.g. 5 March 2017 becomes "2017-3-5"; initCalendar only needs three
	 * '-'-separated fields.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	String nowText="";
	ArrayList<MarkedDate> markedDates=new ArrayList<MarkedDate>();
	@SuppressLint("NewApi")
	public MyCalandarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initCalendar();
	}

	public MyCalandarView(Context context) {
		this(context, null);
	}

	public MyCalandarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param time
	 */
	public void setTime(long time) {
		dateText = dateFormat.format(new Date(time));
		initCalendar();
	}
	
	/**
	 * @param text yyyy-MM-dd
	 */
	public void setTime(String text) {
		this.dateText = text;
		initCalendar();
	}
	
	/** 
	 * 填入默认天数
	 */
	private void fillDefaultDate() {
		// The field starts as "", so the first build falls back to today and initCalendar always
		// has fields to split.
		if(dateText.length() == 0)
			dateText = dateFormat.format(new Date());
	}
	public void setNowTime(long time){
		nowText=dateFormat.format(time);
		// The middle field is the month, e.g. "2017-3-5" gives currentMonth 3, which the rebuild
		// that follows compares against.
		currentMonth=Integer.valueOf(nowText.split("-")[1]);
		initCalendar();
	}
	/**
	 * 初始化日历
	 */
	private void initCalendar() {
	 
		fillDefaultDate();
		// dateText must hold at least three '-'-separated parts, otherwise reading date[2] throws.
		String[] date = dateText.split("-");
		year = StringUtils.convert2Int(date[0], 2017);
		month = StringUtils.convert2Int(date[1], 1);
		day = StringUtils.convert2Int(date[2], 1);
		// String copies kept for getSelectData and getSelectDataFormat, which pad these rather
		// than the int fields.
		year2 = year + "";
		month2 = month + "";
		day2 = day + "";
		// Inflating with this as parent attaches the layout, so old children go first; without
		// this each setTime would stack another calendar.
		removeAllViews();
		rootView = View.inflate(getContext(), R.layout.activity_calendar_view,
				this);
		// Only a build with no earlier "now" takes the selected date as "now"; after that nowText
		// and currentMonth stay as set.
		if(nowText.length()==0){
			nowText=dateText;
			currentMonth=Integer.valueOf(nowText.split("-")[1]);
		}
		//计算月数差
		this.updateMonthDelta();
		
		
		// extraYear and extraMonth are passed as they stand; nothing in this class changes them
		// from 0.
		adapter = new CalendarAdapter(getContext(), getResources(), nowText,
				extraYear, extraMonth, year, month, day);
		adapter.setSelectDate(getSelectData());
		bindGridView();
		gridView.setAdapter(adapter);
	}
	
	/**计算月数差*/
	private void updateMonthDelta(){
		 
			//回到上一个月
			if(month == currentMonth - 1)
				monthDelta = -1;
			else if(month== currentMonth + 1){
				// monthDelta becomes -1 when the shown month is one before currentMonth and 1 when
				// it is one after, e.g. currentMonth 5 with month 4 gives -1; any other month
				// keeps the previous value.
				monthDelta = 1;
			}
			
			
	}
	/**
	 * 加载控制年月的text
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(adapter.getShowYear()).append("年")
				.append(adapter.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}
	/** 
	 * 加载gridView
	 */
	final void bindGridView(){
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		gridView.setOnTouchListener(touchListener);
		// Both listeners get this view, and initCalendar calls this after every inflate so the new
		// grid is wired up.
		gridView.setOnItemClickListener(new CalendarItemClickListener(this));
	}
	/** 
	 * 手势处理事件
	 */
	private OnTouchListener touchListener = new CalendarTouchListener(this);

	public String getSelectData() {
		String month1;
		String day1;
		Integer month = Integer.valueOf(month2);
		Integer day = Integer.valueOf(day2);
		// Months and days 1 to 9 get a leading zero and other values are used as they are, e.g.
		// year2 "2017", month2 "3", day2 "12" gives "2017-03-12".
		if (month >= 1 && month <= 9) {
	
			month1 = "0" + month;
		} else {
			month1 = month2;

		}
		if (day >= 1 && day <= 9) {
			day1 = "0" + day;
		} else {
			day1 = day2;
		}
		return year2 + "-" + month1 + "-" + day1;
	}
	public String getSelectDataFormat() {
		String month1;
		String day1;
		Integer month = Integer.valueOf(month2);
		Integer day = Integer.valueOf(day2);
		if (month >= 1 && month <= 9) {
	
			month1 = "0" + month;
		} else {
			month1 = month2;

		}
		if (day >= 1 && day <= 9) {
			day1 = "0" + day;
		} else {
			day1 = day2;
		}
		return month1 + "月" + day1+"日";
	}
	public int firstPosition() {
		return adapter.getStartPositon();
	}

	String year2;
	String month2;
	String day2;

	public void setUpdateClickListener(UpdateClickListener l){
		this.updateListener=l;
	}
	/** 填充备注日期 */
	public void setMarkDates(ArrayList<MarkedDate> d){
		this.markedDates=d;
		// The constructor has already built an adapter, so this works at any time; a later
		// initCalendar creates a new adapter without passing markedDates.
		adapter.setMarkDates(d);
	}

	public interface UpdateClickListener {
		public void updateClickListener();
	}
}
