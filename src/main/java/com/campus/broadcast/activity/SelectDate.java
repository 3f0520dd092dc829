/*
 * A popup window that lets the user choose between broadcasting now and at a scheduled time,
 * picking the time on six wheels for year, month, day, hour, minute and second. The constructor
 * wraps the inflated layout in a ViewFlipper, parses an optional 14-digit yyyyMMddHHmmss start
 * time, positions the wheels and picks the mode. Wheel listeners keep the day range and the
 * preview text in step, and flag a chosen time earlier than the clock reading taken at the first
 * check. On confirm, the DateSelect callback receives either an empty string or the selected time
 * in the same 14-digit format.
 */
package com.campus.broadcast.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.campus.activity.DateUtil;
import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;
import com.mx.garrano.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("Instantiatable")
public class SelectDate extends PopupWindow implements android.view.View.OnClickListener {
	
	/**
	 * Receives the outcome: an empty string for cancel or broadcast-now, otherwise the selected
	 * yyyyMMddHHmmss string.
	 */
	public interface DateSelect{
		public void onDateFinish(String dateString);
	}
	
	private DateSelect callback;
	private Date currentDate = new Date();
	
	private View popupView;
	private TextView timeText;
	private WheelView monthWheel;
	private WheelView dayWheel;
	String[] weekNames;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView yearWheel;	
	private WheelView secondWheel;
	private TextView showTimeText;
	private TextView warningText;
	private ViewFlipper flipper;
	private RadioButton immediateRadio;
	private RadioButton timeRadio;
	private Activity activity;

	private int maxDayOfMonth;
	private int[] startTimeParts;
	/**
	 * These are static, so every instance shares them; the constructor reads mTitleString for the
	 * title, so it has to be set before construction.
	 */
	public static String mDateString;
	public static String mStartimeString;
	public static String mEndtimeString;
	public static String mTitleString;
	/**
	 * Clock reading as a yyyyMMddHHmmss number, where 0 means not yet taken. Once set it stays for
	 * the life of the window, so later checks compare against that first reading rather than the
	 * live clock.
	 */
	private long minTime = 0;
	/**
	 * Compared against 1 and 2 in updateDisplay and onClick; the value 0 takes the generic path in
	 * both.
	 */
	private int selectTarget = 0;
	/**
	 * Set by updateDisplay when the chosen time fails the check; onClick reads it to refuse the
	 * selection.
	 */
	private boolean timeInvalid = false;
	/**
	 * True while a wheel is being dragged, so changeListener skips its work and
	 * onScrollingFinished does it once when the drag ends.
	 */
	private boolean scrolling = false;
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			scrolling = true;
		}
		
		public void onScrollingFinished(WheelView wheel) {
			scrolling = false;
			// Year and month decide how many days exist, so the day wheel is rebuilt before the
			// preview reads it.
			if(wheel == monthWheel || wheel == yearWheel){
				updateDays();
			}
			updateDisplay(true);			

		}
	};
	
	private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes during a drag are ignored here; the scroll listener handles them when the
			// drag ends.
			if (!scrolling) {
				if(wheel == monthWheel || wheel == yearWheel){
					updateDays();
				}
				updateDisplay(true);				
			}
		}
	};
	
	/**设置开始时间的字符串*/
	public  void setStartTime(String startTime) {
		mStartimeString = startTime;
		// Input must hold at least 14 digits laid out as yyyyMMddHHmmss: characters 0-3 are the
		// year, then two each for month, day, hour, minute and second. Shorter or non-numeric text
		// makes substring or Integer.valueOf throw. Null or empty input leaves startTimeParts as
		// it was.
		if (null != mStartimeString && mStartimeString.length() > 0) {
			startTimeParts = new int[6];
			startTimeParts[0] = Integer.valueOf(mStartimeString.substring(0, 4));
			startTimeParts[1] = Integer.valueOf(mStartimeString.substring(4, 6));
			startTimeParts[2] = Integer.valueOf(mStartimeString.substring(6, 8));
			startTimeParts[3] = Integer.valueOf(mStartimeString.substring(8, 10));
			startTimeParts[4] = Integer.valueOf(mStartimeString.substring(10, 12));
			startTimeParts[5] = Integer.valueOf(mStartimeString.substring(12, 14));
		}
	}

	/**
	 * 显示弹出的对话框
	 * */
	@Override
	public void showAtLocation(View vparent, int gravitiy, int x, int y){
		// Flipping starts each time the window shows; the constructor sets the interval to
		// 6,000,000 ms, which is 100 minutes.
		super.showAtLocation(vparent, gravitiy, x, y);
		flipper.startFlipping();
	}
	
	@SuppressLint("Instantiatable")
	public SelectDate(Activity activity, String startTime) {
		super(activity);
		this.activity = activity;
		// weekNames is indexed by Calendar.DAY_OF_WEEK minus one, so index 0 must hold Sunday's
		// name.
		weekNames = activity.getResources().getStringArray(R.array.week_idx);
		
		// 初始化开始时间
		setStartTime(startTime);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Every view looked up below comes from this layout; the flipper holds it as the window's
		// only content.
		popupView = inflater.inflate(R.layout.campus_data_window_new,null);
		flipper = new ViewFlipper(activity);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		flipper.addView(popupView);
		flipper.setFlipInterval(6000000); //Flipper 循环的频率
		setContentView(flipper);
		
		// Full width with content height; setFocusable lets the window take touch and key input
		// while it is shown.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		
		//设置后可用此方法实现点击popupwindow之外的地方自动消失
		setBackgroundDrawable(new ColorDrawable(0x00));
		update();
		popupView.findViewById(R.id.cancel).setOnClickListener(this);
		popupView.findViewById(R.id.ok).setOnClickListener(this);
		
		monthWheel = (WheelView) popupView.findViewById(R.id.month);
		dayWheel = (WheelView) popupView.findViewById(R.id.day);
		hourWheel = (WheelView) popupView.findViewById(R.id.hour);
		minuteWheel = (WheelView) popupView.findViewById(R.id.minutes);
		yearWheel = (WheelView) popupView.findViewById(R.id.year);	
		secondWheel = (WheelView) popupView.findViewById(R.id.sencond);
		timeText = (TextView) popupView.findViewById(R.id.time);
		showTimeText = (TextView) popupView.findViewById(R.id.show_time_txt);
		warningText = (TextView) popupView.findViewById(R.id.show_warning_txt);
		
		TextView tv=(TextView)popupView.findViewById(R.id.title);
		tv.setText(mTitleString);
		immediateRadio = (RadioButton) popupView.findViewById(R.id.immediately_radioButton);
		timeRadio = (RadioButton) popupView.findViewById(R.id.time_radioButton);		
		
		immediateRadio.setOnClickListener(this);
		timeRadio.setOnClickListener(this);

		// The wheels must be set up before updateDisplay reads them. Passing false only fills the
		// preview text and skips the past-time check, so timeInvalid starts false.
		setupWheels();
		updateDisplay(false);
		// A supplied start time opens in scheduled mode with its fields on the wheels; otherwise
		// broadcast-now is selected.
		if(null != startTimeParts) {
			switchMode(1);
		}else {
			switchMode(0);
		}
	}

	/**通过年,月,日计算星期*/
	private String getWeekName(int year, int month, int day) {
		
		String week = "";
		try {
			Calendar c = Calendar.getInstance();
			// Calendar months are zero-based, so month 3 is passed as 2. DAY_OF_WEEK then gives 1
			// for Sunday through 7 for Saturday, which maps to weekNames index 0-6. Any exception
			// yields an empty string.
			c.set(year, month - 1, day);
			int weekIndex = c.get(Calendar.DAY_OF_WEEK);
			if (weekIndex < 1 || weekIndex > 7) {
				return null;
			}
			week = weekNames[weekIndex - 1];			
			
		} catch (Exception e) {
			week = "";
		}
		return week;
	}
	
	/**初始化滚动条*/
	private void setupWheels() {
		Date start = new Date(); // 开始时间
		Date current = new Date(); // 当前时间
		
		// 设置月份
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(DateUtil.getString(activity, R.string.month)); // 添加文字
		
		// 设置日期
		Calendar c=Calendar.getInstance();
		// The first day range uses the month of a supplied start time, or the month that is
		// current now; updateDays recomputes it after the year or month changes.
		if (null != startTimeParts) {
			c.set(startTimeParts[0], startTimeParts[1] - 1, 1);
		}
		this.maxDayOfMonth=c.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDayOfMonth));
		dayWheel.setLabel(DateUtil.getString(activity, R.string.day)); // 添加文字
		
		// 设置小时
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(DateUtil.getString(activity, R.string.hour)); // 添加文字
		
		// 设置分钟
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(DateUtil.getString(activity, R.string.minute)); // 添加文字
		
		// 设置年份信息
		Calendar now = Calendar.getInstance();
		int curYear = now.get(Calendar.YEAR);

		// Offers 21 years starting with the current one; a wheel index equals the year minus
		// curYear, so index 0 is this year.
		yearWheel.setAdapter(new NumericWheelAdapter(curYear, curYear+20));
		yearWheel.setLabel(DateUtil.getString(activity, R.string.year)); // 添加文字
		
		// 设置秒数
		secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
		secondWheel.setLabel(DateUtil.getString(activity, R.string.second)); // 添加文字
		
		// 设置当前时间
		if(null != startTimeParts) {
			// Indices are zero-based for month and day, so month 3 is index 2 and day 15 is index
			// 14; hour, minute and second map directly.
			yearWheel.setCurrentItem(startTimeParts[0] - curYear);
			monthWheel.setCurrentItem(startTimeParts[1] - 1);
			dayWheel.setCurrentItem(startTimeParts[2] - 1);
			hourWheel.setCurrentItem(startTimeParts[3]);
			minuteWheel.setCurrentItem(startTimeParts[4]);
			secondWheel.setCurrentItem(startTimeParts[5]);
		}else {
			// The difference is always zero, so the first item, the current year, is selected; the
			// other wheels take the current clock.
			yearWheel.setCurrentItem(start.getYear() - start.getYear());			
			monthWheel.setCurrentItem(current.getMonth());
			dayWheel.setCurrentItem(current.getDate() - 1);

			hourWheel.setCurrentItem(start.getHours());
			minuteWheel.setCurrentItem(start.getMinutes());
			secondWheel.setCurrentItem(start.getSeconds());
		}

		//改变开始时间和结束时间的原始时间时增加回调处理方法
		monthWheel.addChangingListener(changeListener);
		// Listeners are attached only after the initial positions are set, so the setCurrentItem
		// calls above trigger no updates.
		monthWheel.addScrollingListener(scrollListener);
		
		dayWheel.addChangingListener(changeListener);
		dayWheel.addScrollingListener(scrollListener);
		
		hourWheel.addChangingListener(changeListener);
		hourWheel.addScrollingListener(scrollListener);
		
		yearWheel.addChangingListener(changeListener);
		yearWheel.addScrollingListener(scrollListener);							
		
		secondWheel.addChangingListener(changeListener);
		secondWheel.addScrollingListener(scrollListener);	
		// Cyclic wheels wrap around, so scrolling past 59 returns to 0.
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
	 * 0.立即播报
	 * 1.定时播报 
	 * */
	private void switchMode(int mode) {
		// Values other than 0 and 1 change nothing.
		switch(mode) {
			case 0:
				popupView.findViewById(R.id.time_layout).setVisibility(View.GONE);
				immediateRadio.setChecked(true);
				break;
			case 1:
				popupView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
				timeRadio.setChecked(true);
				break;
		}		
	}
	
	/**
	 * Any exception from setText is printed and swallowed.
	 */
	private void showWarning(String txt){
		try {
			warningText.setText(txt);
		} catch (Exception e) {
			e.printStackTrace();			
		};
	}
	
	/**
	 * @param timecheck 添加时间判断
	 * 一直监听着年，月，日，时，分，秒的变化
	 * */
	private void updateDisplay(boolean timecheck) {
		//当前年
		String tYear = yearWheel.getTextItem(yearWheel.getCurrentItem());
		
		// 当前月
		String tMonth = String.format("%02d", monthWheel.getCurrentItem()+1);
		
		// 当前日
		String tDay = String.format("%02d", dayWheel.getCurrentItem()+1);
		
		// 当前小时
		String tHour = String.format("%02d", hourWheel.getCurrentItem()+0);
		
		// 当前分钟
		String tMinute = String.format("%02d", minuteWheel.getCurrentItem()+0);
		
		// 当前秒钟
		String tSecond = String.format("%02d", secondWheel.getCurrentItem()+0);
		
		//计算星期几
		String weekName = this.getWeekName( Integer.valueOf(tYear), Integer.valueOf(tMonth), Integer.valueOf(tDay));
		String showTime = tYear + DateUtil.getString(activity, R.string.year) + tMonth + DateUtil.getString(activity, R.string.month) + tDay + DateUtil.getString(activity, R.string.day) + 
				weekName + 
				" " + tHour + ":" +  tMinute + ":" + tSecond;
		//设置显示的时间值 
		showTimeText.setText(showTime);
		
		
		// The fields have fixed width, so reading them as one 14-digit number follows time order.
		// For example, within one hour a selection at minute 29 second 00 is 100 below a reading
		// at minute 30 second 00, so minTime is larger and the time is flagged.
		if (timecheck) {
			//比较定时的时间值是否小于当前系统时间
			String outTime = tYear + tMonth + tDay + tHour + tMinute + tSecond;
			if (minTime == 0) {
				minTime = getStringDate();
			}
			if (minTime > Long.valueOf(outTime)) {
				showWarning(DateUtil.getString(activity, R.string.show_tip_one));
				timeInvalid = true;
			} else if (selectTarget == 2 && minTime == Long.valueOf(outTime)) {				
				timeInvalid = true;
			} else {
				showWarning(DateUtil.getString(activity, R.string.show_tip_two));
				timeInvalid = false;
			}
		}
	}
	
	/**
	 * 根据当前的年、月，获取当月的天数，并更新日数显示
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// 获取选中的年份
		int curYear = Integer.valueOf(yearWheel.getTextItem(yearWheel.getCurrentItem()));

		// 先置为1号，避免切换到较短的月份时日期溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// For example, if today is the 31st and MONTH were set to February without the day reset,
		// the lenient calendar would roll into March and report 31 days.
		calendar.set(Calendar.YEAR, curYear);
		// 根据YEAR(年份)和月分计算最大天数.
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// 用于获取指定年份和月份的最大日期值
		int maxdays=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 获取天数的数字
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxdays));		
		// This reapplies the old index to the new adapter; an index beyond the new maximum
		// moves to the last day.
		dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), maxdays - 1));
	}
	
	/**
	 * Builds the same 14-digit yyyyMMddHHmmss form that setStartTime parses, taking the year text
	 * from the wheel; any exception yields an empty string.
	 */
	private String getSelectedDateTime() {
		String selectedTime = "";
		try {
			selectedTime = yearWheel.getTextItem(yearWheel.getCurrentItem()) + String.format("%02d", monthWheel.getCurrentItem()+1)
					+ String.format("%02d", dayWheel.getCurrentItem()+1) + String.format("%02d", hourWheel.getCurrentItem()) 
					+ String.format("%02d", minuteWheel.getCurrentItem()) + String.format("%02d", secondWheel.getCurrentItem());
		} catch(Exception e) {
			selectedTime="";
		}
		return selectedTime;
	}
	
	/**
	 * Parses the leading yyyyMMdd of the input; on a ParseException it logs the error and returns
	 * null.
	 */
	public Date formatDate(String time){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
		
		Date date=null;
		try {
			date=df.parse(time);
		} catch (ParseException e) {			
			System.out.println(time+"不能转为 Date");
			e.printStackTrace();
		}
		return date;
	}
	
	
	/**
	 * Returns the current clock as a yyyyMMddHHmmss number. Fourteen digits fit in a long, and HH
	 * uses the 24-hour clock, so afternoon times compare correctly.
	 */
	public long getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return Long.valueOf(dateString).longValue();
	}
	
	/**
	 * 设置回调数据
	 * */
	public void setInterface(DateSelect interfaceCallback) {
		callback = interfaceCallback;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Cancel reports an empty string, the same value broadcast-now sends, so the callback
			// cannot tell the two apart by the string alone.
			case R.id.cancel:
				if (null != this.callback) {
					this.callback.onDateFinish("");
				}
				this.dismiss();
				break;
			case R.id.ok:
				// Without a callback, confirm only dismisses the window.
				if(null != this.callback) {
					if(immediateRadio.isChecked()) {
						this.callback.onDateFinish("");//立即播报
					} else {
						if (timeInvalid) {
							// For targets 1 and 2, the break leaves the switch before dismiss, so
							// the window stays open for a new choice. For other targets, the toast
							// is shown and the window still closes without calling the callback.
							if (selectTarget == 1) {
								Toast.makeText(activity, DateUtil.getString(activity, R.string.start_date_select_error), Toast.LENGTH_SHORT).show();
								break;
							} else if (selectTarget == 2) {
								Toast.makeText(activity, DateUtil.getString(activity, R.string.end_date_select_error), Toast.LENGTH_SHORT).show();
								break;
							}
							Toast.makeText(activity, DateUtil.getString(activity, R.string.time_duan), Toast.LENGTH_SHORT).show();
						} else {
							this.callback.onDateFinish(getSelectedDateTime());
						}
					}
				}
				this.dismiss();
				break;
			// Radio clicks only switch the mode; the wheel values are kept.
			case R.id.time_radioButton:
				switchMode(1);
				break;
			case R.id.immediately_radioButton:
				switchMode(0);
				break;
		}
	}
}
