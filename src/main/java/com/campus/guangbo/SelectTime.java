/*
 * Provides a six-wheel date and time picker, year down to second, inside a LinearLayout. The
 * constructor inflates the layout, gives each wheel its number range and starts the wheels at the
 * current time or at a parsed 14-digit yyyyMMddHHmmss start text. It then registers change and
 * scroll listeners built with this view. updateTimeText turns the wheel positions into a display
 * line with the weekday and a 14-digit value. When asked to check, it compares that value against
 * minTime or the current time, notifies a TimeSelectWarningListener and can schedule a rollback
 * through delayHandler. minTime and the start, end, date and title strings are static, so every
 * instance shares them.
 */
package com.campus.guangbo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.DateUtil;
import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectTime extends LinearLayout {

	private View rootView;
	/**
	 * Shared by every instance; while it is 0, each range check compares against the current
	 * time.
	 */
	public static long minTime=0;
	
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	WheelView yearWheel;
	WheelView monthWheel;
	private WheelView secondWheel;
	private int daysInMonth;
	private TextView timeTextView;
	private int[] startTimeParts;
	public static String mStartimeString;
	public static String mEndtimeString;
	private String startTimeText="";
	private int textSize=16;
	
	public void setViewScroll(ViewGroup viewGroup){
		this.yearWheel.setViewScroll(viewGroup);
		this.monthWheel.setViewScroll(viewGroup);
		this.dayWheel.setViewScroll(viewGroup);
		this.hourWheel.setViewScroll(viewGroup);
		this.minuteWheel.setViewScroll(viewGroup);
		this.secondWheel.setViewScroll(viewGroup);
	}
	
	public SelectTime(Context context) {

		this(context, null);
	}

	public SelectTime(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public SelectTime(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		initView();
	}

	String [] weekNames;
	private Date currentDate=new Date();
	//是否早于最小时间
	private boolean outOfRange=false;
	private boolean rollBack=false;
	public void setShowTimeSize(){
		this.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}
	/**
	 * Needs the same 14-digit text as getStartTime, and the year index is the offset from the
	 * current year, e.g. "20190305143000" read in 2017 selects year item 2, month item 2, day item
	 * 4, hour 14, minute 30, second 0. Null or empty text keeps any earlier startTimeParts, so the
	 * wheels move to that earlier time if one exists.
	 */
	public void setStartTime(String startTimeText){
		
		this.startTimeText=startTimeText;
		getStartTime(startTimeText);
		int year=Calendar.getInstance().get(Calendar.YEAR);
		if(this.startTimeParts!=null){
			yearWheel.setCurrentItem(this.startTimeParts[0]-year);
			monthWheel.setCurrentItem(this.startTimeParts[1]-1);
			dayWheel.setCurrentItem(this.startTimeParts[2]-1);
			hourWheel.setCurrentItem(this.startTimeParts[3]);
			minuteWheel.setCurrentItem(this.startTimeParts[4]);
			secondWheel.setCurrentItem(this.startTimeParts[5]);
	
		}
		// selectTimeText takes the raw input rather than a value rebuilt from the wheels, so
		// getSelectTime returns exactly what was passed.
		this.selectTimeText=startTimeText;
	}
	/**
	 * 滚动回去
	 * @param rollBack
	 */public void setRollBack(boolean rollBack){
		// Read only in updateTimeText, where it decides whether an out-of-range warning also
		// schedules the delayed rollback.
		this.rollBack=rollBack;
	}
	/**
	 * 是否显示时间文字
	 */
	public void isTimeTextShow(boolean s){
		if(s){
			timeTextView.setVisibility(View.VISIBLE);
		}else{
			timeTextView.setVisibility(View.GONE);
		}
		
	}
	private void initView() {
		
		rootView = View.inflate(getContext(), R.layout.select_time_view, this);
		weekNames = getResources().getStringArray(R.array.week_idx);
		// startTimeText still holds its initializer "" here, so this parses nothing,
		// startTimeParts stays null and the wheels start at the current time.
		getStartTime(startTimeText);
		
		 monthWheel = (WheelView) rootView.findViewById(R.id.month);
		 dayWheel = (WheelView) rootView.findViewById(R.id.day);
		 hourWheel = (WheelView) rootView.findViewById(R.id.hour);
		 minuteWheel = (WheelView) rootView.findViewById(R.id.minutes);
		 yearWheel = (WheelView) rootView.findViewById(R.id.year);
		 secondWheel = (WheelView) rootView.findViewById(R.id.sencond);
		 timeTextView = (TextView) rootView.findViewById(R.id.show_time_txt);
		 timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		
		// Field initializers such as changeListener and scrollListener run before the constructor
		// body, so the listeners registered here are already set.
		initWheels();
		// Seeds the selection with the current time as 14 digits, e.g. 20170305143000, before any
		// wheel moves.
		this.selectTimeText=""+getStringDate();
		// With show false no range check runs and selectTimeText keeps the seeded value.
		updateTimeText(false,false);
		
	}

	/**
	 * 加载滚动条
	 */
	private void initWheels(){
		Date date = new Date();
		final Date newDate = new Date();
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(DateUtil.getString(getContext(), R.string.month));
		// Sized from the current month, e.g. 30 days in April, until resetDayWheel resizes it for
		// the wheels' year and month.
		daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth));
		dayWheel.setLabel(DateUtil.getString(getContext(), R.string.day));
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(DateUtil.getString(getContext(), R.string.hour));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(DateUtil.getString(getContext(), R.string.minute));
		
		int year = Calendar.getInstance().get(Calendar.YEAR);

		// Item 0 is the current year and item 20 is twenty years on, so a year's index is its
		// offset from now.
		yearWheel.setAdapter(new NumericWheelAdapter(year, year + 20));
		yearWheel.setLabel(DateUtil.getString(getContext(), R.string.year));
		secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
		secondWheel.setLabel(DateUtil.getString(getContext(), R.string.second));
		if(this.startTimeParts!=null){
			yearWheel.setCurrentItem(this.startTimeParts[0]-year);
			monthWheel.setCurrentItem(this.startTimeParts[1]-1);
			dayWheel.setCurrentItem(this.startTimeParts[2]-1);
			hourWheel.setCurrentItem(this.startTimeParts[3]);
			minuteWheel.setCurrentItem(this.startTimeParts[4]);
			secondWheel.setCurrentItem(this.startTimeParts[5]);
		}else{
			yearWheel.setCurrentItem(0);
			// Date.getMonth is zero-based like the month wheel index, while getDate is one-based
			// and needs the minus one.
			monthWheel.setCurrentItem(newDate.getMonth());
			dayWheel.setCurrentItem(newDate.getDate()-1);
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
	//秒滚动
	 
	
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
	final void resetDayWheel(){
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Day 1 is set before the month so the lenient Calendar cannot roll into the next month,
		// e.g. 31 January moved to February would otherwise land in March.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth));
		// Keeps the same day where it fits and clamps it otherwise, e.g. item 30 (the 31st) in a
		// 28-day February becomes item 27.
		dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), daysInMonth - 1));
	}
	/**
	 * 获得星期几
	 */
	private String getWeekDay(int year,int month,int day){
		String wd="";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month-1, day);
			// 获取某天是星期几
			int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekNames index 0 must hold
			// Sunday; any exception is swallowed and "" is returned.
			if (dayWeek >= 1 && dayWeek <= 7)
				wd = weekNames[dayWeek-1];
			else
				wd = null;
		} catch (Exception e) {
		}
		return  wd;
	}
	
	public long getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		// Fixed-width digits make the number grow with time, e.g. 14:30:00 on 5 March 2017 gives
		// 20170305143000, so a plain long comparison orders times.
		return Long.valueOf(dateString);
	}
	 private OnWheelChangedListener changeListener = new SelectTimeChangedListener(
			this);
	
	private String selectTimeText = "";

	/**
	 * 根据当前的年月日时分秒来更新TextView上的显示
	 */
	final void updateTimeText(boolean show,boolean rollBack) {
		String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
		String month = String.format("%02d",( monthWheel.getCurrentItem()+1));
		String day = String.format("%02d",(dayWheel.getCurrentItem()+1));
		String hour = String.format("%02d",hourWheel.getCurrentItem());
		String minute = String.format("%02d",minuteWheel.getCurrentItem());
		String second = String.format("%02d",secondWheel.getCurrentItem());
		String wd=getWeekDay(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
		String str = year +DateUtil.getString(getContext(), R.string.year) + month +DateUtil.getString(getContext(), R.string.month)
				+ day +DateUtil.getString(getContext(), R.string.day)+wd+" "+hour + ":" + minute + ":" + second;
		timeTextView.setText(str);
		// Same 14-digit yyyyMMddHHmmss form as getStringDate, so the two compare as numbers.
		String dateTime=year+month+day+hour+minute+second;
		// Saves the last stored selection before this call replaces it, so the warning and the
		// rollback can return to it.
		previousSelectTime=selectTimeText;
		if(show){
			//获得最小时间
			long min=minTime==0?getStringDate():minTime;
			//yyyyMMddHHmmss
			 
			if(min>Long.valueOf(dateTime)){
				// A time earlier than minTime, or earlier than now while minTime is 0, is out of
				// range, e.g. 20170305142959 against 20170305143000.
				outOfRange=true;
				
				// The warning needs a listener, warningSent false and a true rollBack argument;
				// the argument shadows the field, so this.rollBack separately decides whether the
				// wheels move back.
				if(listen!=null&&!warningSent&&rollBack){
					listen.TimeSelectWarning(previousSelectTime);
					
					if(this.rollBack){
						//延时回滚到之前的时间
						delayHandler.sendEmptyMessageDelayed(0, 200);
					}
				}
				
			}else{
				outOfRange=false;
			}
			// Stored even when out of range, so getSelectTime reports it until a rollback restores
			// the earlier text through setStartTime.
			setSelectTime(dateTime);
			
		}
	}
	String previousSelectTime="";
	boolean warningSent=false;
	/**
	 * 控制跳转
	 */
	Handler delayHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(previousSelectTime.length()>0){
				setStartTime(previousSelectTime);
			}
			warningSent=false;
		}
	};
	OnWheelScrollListener scrollListener = new SelectTimeScrollListener(this);
	
	/**
	 * Expects at least 14 digits in yyyyMMddHHmmss order; shorter text throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException. Null or empty
	 * text leaves startTimeParts unchanged, while the static mStartimeString is overwritten either
	 * way.
	 */
	public void getStartTime(String startTime) {
		this.mStartimeString=startTime;
		if (this.mStartimeString != null && this.mStartimeString.length() > 0) {
			startTimeParts = new int[6];
			startTimeParts[0] = Integer
					.valueOf(this.mStartimeString.substring(0, 4));
			startTimeParts[1] = Integer.valueOf(this.mStartimeString.substring(4,
					6));
			startTimeParts[2] = Integer.valueOf(this.mStartimeString.substring(6,
					8));
			startTimeParts[3] = Integer.valueOf(this.mStartimeString.substring(8,
					10));
			startTimeParts[4] = Integer.valueOf(this.mStartimeString.substring(
					10, 12));
			startTimeParts[5] = Integer.valueOf(this.mStartimeString.substring(12,
					14));
		}
	}
	
	public static String mDateString;
	public static String mTitleString;

	/**
	 * Returns the raw text from setStartTime, the seeded current time or the last 14-digit value
	 * from a checked updateTimeText, whichever was stored last.
	 */
	public String getSelectTime() {
		return this.selectTimeText;
	}
	public void setSelectTime(String time){
		this.selectTimeText=time;
	}
	private TimeSelectWarningListener listen;
	public interface TimeSelectWarningListener{
		public void TimeSelectWarning(String previousSelectTime);
	}
	
	public void setTimeSelectWarningListener(TimeSelectWarningListener listen) {
		this.listen=listen;
	}
	
}
