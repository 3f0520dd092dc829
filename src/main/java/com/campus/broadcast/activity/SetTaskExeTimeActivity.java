/*
 * A full-screen activity that picks a broadcast time on six wheels for year, month, day, hour,
 * minute and second, and reports it through EventBus. onCreate resets the static clock reading,
 * wires the title bar and builds the wheels. Wheel listeners keep the day range, the preview text
 * and the past-time flag in step. A time earlier than the first clock reading hides the confirm
 * button; confirming posts an IBroadTaskEvent with status tasksetexetime carrying the
 * yyyyMMddHHmmss string, then finishes.
 */
package com.campus.broadcast.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.wheel.widget.NumericWheelAdapter;
import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetTaskExeTimeActivity extends BaseActivity implements View.OnClickListener{

	private TextView showTimeText;
	private TextView showWarningText;
	/**
	 * Set by updateDisplay; updateWarning turns it into the visibility of the warning text and the
	 * confirm button.
	 */
	private boolean timeInvalid = false; //定时广播时间了判断
	private String[] weekNames;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;	
	private WheelView secondWheel;
	private WheelView yearWheel;
	
	/**
	 * Only ever empty in this class, so setStartTime leaves startTimeParts null and the wheels
	 * open at the current clock.
	 */
	private String initialStartTime = ""; //初始的开始时间
	private int[] startTimeParts;
	private String startTimeString = ""; //开始时间字符串
	
	private int maxDayOfMonth;
	
	/**
	 * True during a drag, so changeListener defers its work to onScrollingFinished.
	 */
	private boolean scrolling = false;
	/**
	 * This is static, so it is reset in onCreate; each screen takes its own first clock reading.
	 */
	public static long minTime = 0;
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			scrolling = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			scrolling = false;
			// Year and month set the number of days, so the day wheel is rebuilt before the
			// preview is refreshed.
			if(wheel == monthWheel || wheel == yearWheel){
				updateDays();
			}
			updateDisplay(true);	
		}
	};
	
	private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!scrolling) {
				if(wheel == monthWheel || wheel == yearWheel){
					updateDays();
				}
				updateDisplay(true);	
			}
		}
	};
	
	/**
	 * Returns the current clock as a 14-digit yyyyMMddHHmmss long; its fixed-width fields make
	 * numeric order equal time order.
	 */
	public long getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return Long.valueOf(dateString).longValue();
	}
	
	/**设置开始时间的字符串*/
	public  void setStartTime(String startTime) {
		startTimeString = startTime;
		// Expects at least 14 digits; shorter or non-numeric text makes substring or
		// Integer.valueOf throw. Null or empty input leaves startTimeParts unchanged.
		if (null != startTimeString && startTimeString.length() > 0) {
			startTimeParts = new int[6];
			startTimeParts[0] = Integer.valueOf(startTimeString.substring(0, 4));
			startTimeParts[1] = Integer.valueOf(startTimeString.substring(4, 6));
			startTimeParts[2] = Integer.valueOf(startTimeString.substring(6, 8));
			startTimeParts[3] = Integer.valueOf(startTimeString.substring(8, 10));
			startTimeParts[4] = Integer.valueOf(startTimeString.substring(10, 12));
			startTimeParts[5] = Integer.valueOf(startTimeString.substring(12, 14));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setexetime);
		minTime = 0;
		initTitleBar();
		initViews();
	}
	
	/**通过年,月,日计算星期*/
	private String getWeekName(int year, int month, int day) {
		
		String week = "";
		try {
			Calendar c = Calendar.getInstance();
			// Calendar months are zero-based and DAY_OF_WEEK runs from 1 for Sunday to 7, so
			// weekNames index 0 must be Sunday's name. Any exception yields an empty string.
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
	
	private void initViews() {

		// weekNames must be loaded before updateDisplay below calls getWeekName.
		weekNames = this.getResources().getStringArray(R.array.week_idx);
		setStartTime(initialStartTime);
		
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		hourWheel = (WheelView) findViewById(R.id.hour);
		minuteWheel = (WheelView) findViewById(R.id.minutes);
		yearWheel = (WheelView) findViewById(R.id.year);	
		secondWheel = (WheelView) findViewById(R.id.sencond);
		showTimeText = (TextView) findViewById(R.id.show_time_txt);
		showWarningText = (TextView) findViewById(R.id.show_warning_txt);
		
		setupWheels();
		// Passing false fills the preview without the past-time check, so the confirm button keeps
		// its layout visibility until the first wheel change.
		updateDisplay(false);
		
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}
	
	/**此方法是用来做滚轮滚动后跟据设置的值判断日月之类*/
	private void updateDisplay(boolean timecheck) {
		//当前年
		String tYear=yearWheel.getTextItem(yearWheel.getCurrentItem());
		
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
		String showTime = tYear + DateUtil.getString(this, R.string.year) + tMonth + DateUtil.getString(this, R.string.month) + tDay + DateUtil.getString(this, R.string.day) + 
				weekName + 
				" " + tHour + ":" +  tMinute + ":" + tSecond;
		//设置显示的时间值 
		showTimeText.setText(showTime);
		
		if (timecheck) {
			//比较定时的时间值是否小于当前系统时间
			String outTime = tYear + tMonth + tDay + tHour + tMinute + tSecond;
			// The first check records the clock, and later checks keep comparing against it, so
			// the limit does not move while the screen stays open.
			if (minTime == 0) {
				minTime = getStringDate();
			}
			// For example, a selection one second before the reading is 1 smaller as a number, so
			// it is flagged; an equal time passes.
			if (minTime > Long.valueOf(outTime)) {
				timeInvalid = true;
			} else {
				timeInvalid = false;
			}
			updateWarning();
		}
	}
	
	private void setupWheels() {
		Date start = new Date(); // 开始时间
		Date current = new Date(); // 当前时间
		
		// 设置月份
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(DateUtil.getString(this, R.string.month)); // 添加文字
		
		// 设置日期
		Calendar c=Calendar.getInstance();
		// The first day range follows the current month, since this screen has no start-time
		// branch here; updateDays recomputes it after the year or month changes.
		this.maxDayOfMonth=c.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDayOfMonth));
		dayWheel.setLabel(DateUtil.getString(this, R.string.day)); // 添加文字
		
		// 设置小时
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(DateUtil.getString(this, R.string.hour)); // 添加文字
		
		// 设置分钟
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(DateUtil.getString(this, R.string.minute)); // 添加文字
		
		// 设置年份信息
		Calendar now = Calendar.getInstance();
		int curYear = now.get(Calendar.YEAR);

		// Offers 21 years starting now; a wheel index is the year minus curYear.
		yearWheel.setAdapter(new NumericWheelAdapter(curYear, curYear+20));
		yearWheel.setLabel(DateUtil.getString(this, R.string.year)); // 添加文字
		
		// 设置秒数
		secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
		secondWheel.setLabel(DateUtil.getString(this, R.string.second)); // 添加文字
		
		
		// 设置当前时间
		if(null != startTimeParts) {
			yearWheel.setCurrentItem(startTimeParts[0] - curYear);
			monthWheel.setCurrentItem(startTimeParts[1] - 1);
			dayWheel.setCurrentItem(startTimeParts[2] - 1);
			hourWheel.setCurrentItem(startTimeParts[3]);
			minuteWheel.setCurrentItem(startTimeParts[4]);
			secondWheel.setCurrentItem(startTimeParts[5]);
		}else {
			// The difference is always zero, so the year wheel starts on the current year.
			yearWheel.setCurrentItem(start.getYear() - start.getYear());			
			monthWheel.setCurrentItem(current.getMonth());
			dayWheel.setCurrentItem(current.getDate() - 1);

			hourWheel.setCurrentItem(start.getHours());
			minuteWheel.setCurrentItem(start.getMinutes());
			secondWheel.setCurrentItem(start.getSeconds());
		}

		//改变开始时间和结束时间的原始时间时增加回调处理方法
		monthWheel.addChangingListener(changeListener);
		// Listeners are attached after the initial positions are set, so positioning fires no
		// update.
		monthWheel.addScrollingListener(scrollListener);
		
		dayWheel.addChangingListener(changeListener);
		dayWheel.addScrollingListener(scrollListener);
		
		hourWheel.addChangingListener(changeListener);
		hourWheel.addScrollingListener(scrollListener);
		
		yearWheel.addChangingListener(changeListener);
		yearWheel.addScrollingListener(scrollListener);							
		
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
	
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// 获取选中的年份
		int curYear = Integer.valueOf(yearWheel.getTextItem(yearWheel.getCurrentItem()));

		// 先置为1号，避免切换到较短的月份时日期溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// For example, if today is the 30th, moving to February without the earlier day reset
		// would roll into March and report 31 days. With the reset, a non-leap February gives 28
		// days, and a day index of 29 is clamped to 27.
		calendar.set(Calendar.YEAR, curYear);
		// 根据YEAR(年份)和月分计算最大天数.
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// 用于获取指定年份和月份的最大日期值
		int maxdays=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 获取天数的数字
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxdays));		
		dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), maxdays - 1));
	}
	
	private void updateWarning() {
		try { 
			if (timeInvalid) {
				// The confirm button is removed while the time is invalid, so a failed check
				// leaves nothing to post. When the time is valid, INVISIBLE keeps the warning's
				// layout space.
				showWarningText.setVisibility(View.VISIBLE);
				this.findViewById(R.id.btn_sure).setVisibility(View.GONE);
			} else {
				showWarningText.setVisibility(View.INVISIBLE);			
				this.findViewById(R.id.btn_sure).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		};
	}
	
	/**
	 * Same 14-digit yyyyMMddHHmmss form that setStartTime parses; any exception gives an empty
	 * string.
	 */
	private String getSelectedDateTime() {
		String selectedTime = "";
		try {
			selectedTime = yearWheel.getTextItem(yearWheel.getCurrentItem()) + String.format("%02d", monthWheel.getCurrentItem()+1)
					+ String.format("%02d", dayWheel.getCurrentItem()+1) 
					+ String.format("%02d", hourWheel.getCurrentItem()) 
					+ String.format("%02d", minuteWheel.getCurrentItem()) + String.format("%02d", secondWheel.getCurrentItem());
		} catch(Exception e) {
			selectedTime="";
		}
		return selectedTime;
	}
	
	/**标题*/
	private void initTitleBar(){
		findViewById(R.id.left_back_layout).setOnClickListener(this);//后退键
		((TextView)findViewById(R.id.content_info)).setText("设置播报时间");//标题
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three ids close the screen without posting an event.
		case R.id.left_back_layout://后退
		case R.id.back_btn://后退
		case R.id.content_info://后退
			finish();
			break;
		case R.id.btn_sure://确定
			// The event carries the current wheel values; the button is hidden whenever the last
			// check failed.
			EventBus.getDefault().post(new IBroadTaskEvent(IBroadTaskEvent.Status.tasksetexetime, getSelectedDateTime()));
			finish();
			break;
		}				
	}
}
