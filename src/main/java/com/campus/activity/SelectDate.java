/*
 * Shows a popup for picking a date and time on year, month, day, hour, minute and second wheels,
 * or for picking an immediate option, and reports the choice through the DateSelect callback. The
 * constructor parses an optional start time into startTimeParts and inflates the layout.
 * initWheels then selects the start time or the current time, and setTimeMode picks the mode.
 * While the wheels move, the listeners rebuild the shown text and compare the selected 14-digit
 * value with minTime, which sets timeValid. onClick then delivers the 14-digit string, delivers an
 * empty string, or refuses the choice with a toast.
 */
package com.campus.activity;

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

import com.campus.attendance.LeaveArticleActivity;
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
public class SelectDate extends PopupWindow implements View.OnClickListener{
	private Activity context;
	private View contentView;
	
	private Date currentDate = new Date();
	
	private TextView timeText, showTimeText, warningText;
	private RadioButton immediatelyRadio, timeRadio;
	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel,secondWheel;
	private DateSelect dateSelectListener;
	
	private int maxDayOfMonth;
	/**
	 * Weekday names indexed by Calendar.DAY_OF_WEEK minus one, so the resource array is read with
	 * Sunday at index 0.
	 */
	String[] weekNames;
	public static String mStartimeString;
	public static String mEndtimeString;
	public static String mDateString;
	/**
	 * Read once by the constructor for the title view, so it has to be assigned before the popup
	 * is built; being static, it is shared by every instance.
	 */
	public static String mTitleString;
	/**
	 * Year, 1-based month, day, hour, minute and second parsed from the start string; null when no
	 * start time was given, which makes the wheels open on the current time in the immediate mode.
	 */
	private int[] startTimeParts;
	
	private ViewFlipper viewFlipper;
	
	/**
	 * Lower bound as a yyyyMMddHHmmss number; 0 means unset, and the first checked wheel change
	 * replaces it with the current time.
	 */
	private long minTime = 0;
	
	/**
	 * Set through setMark: 1 and 2 choose which error toast onClick shows, and 2 also refuses a
	 * selection equal to minTime.
	 */
	private int mark = 0 ;
	
	/**
	 * True when the last wheel check found the selection earlier than minTime, or equal to it
	 * under mark 2; onClick refuses to deliver the time while it is true. It stays false until a
	 * wheel moves, because the constructor skips the check.
	 */
	private boolean timeValid = false;
	
	/**
	 * curtime is an optional yyyyMMddHHmmss start time; it is parsed first because initWheels and
	 * the mode choice below read startTimeParts.
	 */
	@SuppressLint("Instantiatable")
	public SelectDate(Activity ctx, String curtime) {
		super(ctx);
		this.context = ctx;
		weekNames= context.getResources().getStringArray(R.array.week_idx);
		// 设定用户的选择时间
		setStartTime(curtime);
		
		DisplayMetrics dpMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.campus_data_window, null);

		// The inflated layout is wrapped in a ViewFlipper that becomes the popup's content;
		// flipping starts in showAtLocation.
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		viewFlipper.addView(contentView);
		viewFlipper.setFlipInterval(6000000);
		setContentView(viewFlipper);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Fully transparent background, so only the layout's own drawing shows.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		update();
		contentView.findViewById(R.id.cancel).setOnClickListener(this);
		contentView.findViewById(R.id.ok).setOnClickListener(this);
		monthWheel = (WheelView)contentView.findViewById(R.id.month);
		dayWheel = (WheelView)contentView.findViewById(R.id.day);
		hourWheel = (WheelView)contentView.findViewById(R.id.hour);
		minuteWheel = (WheelView)contentView.findViewById(R.id.minutes);
		yearWheel = (WheelView)contentView.findViewById(R.id.year);
		secondWheel = (WheelView)contentView.findViewById(R.id.sencond);
		
		timeText = (TextView)contentView.findViewById(R.id.time);
		showTimeText = (TextView)contentView.findViewById(R.id.show_time_txt);
		warningText = (TextView)contentView.findViewById(R.id.show_warning_txt);
		((TextView)contentView.findViewById(R.id.title)).setText(mTitleString);
		
		immediatelyRadio = (RadioButton)contentView.findViewById(R.id.immediately_radioButton);
		timeRadio = (RadioButton)contentView.findViewById(R.id.time_radioButton);
		immediatelyRadio.setOnClickListener(this);
		timeRadio.setOnClickListener(this);
		
		// The wheels must be built before updateTimeText, which reads their current items; passing
		// false only fills the text and skips the minTime comparison.
		initWheels();
		updateTimeText(false);
		
		// A given start time opens the wheel mode; otherwise the immediate mode is preselected.
		if (startTimeParts != null) {
			setTimeMode(1);
		} else {
			setTimeMode(0);
		}

	}
	
	/**
	 * Returns the localized weekday for a 1-based month; any exception leaves the empty string,
	 * which then simply drops out of the shown text.
	 */
	private String getWeekdayName(int year, int month, int day){
		String week = "";
		try {
			Calendar cal = Calendar.getInstance();
			// Calendar months are 0-based, hence month - 1.
			cal.set(year, month - 1, day);
			int idx = cal.get(Calendar.DAY_OF_WEEK);
			if(idx >=1 && idx <= 7){
				week = weekNames[idx-1];
			}else{
				week = null;
			}
		} catch (Exception e) {
		}
		return week;
	}
	
	private void initWheels() {
		Date nowTime = new Date();
		Date nowDate = new Date();

		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(DateUtil.getString(context,R.string.month));

		Calendar c = Calendar.getInstance();
		// Day 1 of the start month is used only to find that month's length, e.g. 29 for February
		// in a leap year.
		if (startTimeParts != null) {
			c.set(startTimeParts[0], startTimeParts[1] - 1, 1);
		}
		// The day range comes from the start month, or the current month when none is given;
		// updateDayWheel corrects it once the month or year wheel moves.
		maxDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDayOfMonth));
		dayWheel.setLabel(DateUtil.getString(context,R.string.day));

		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(DateUtil.getString(context,R.string.hour));
		
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(DateUtil.getString(context,R.string.minute));
		
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);//当前年份
		// The check compares the exact class: the leave screen gets five years starting from the
		// current year, and any other caller gets twenty-one years.
		if(context.getClass().equals(LeaveArticleActivity.class)){
			yearWheel.setAdapter(new NumericWheelAdapter(currentYear, currentYear+4));//设置年份范围
		}else{
			yearWheel.setAdapter(new NumericWheelAdapter(currentYear, currentYear+20));//设置年份范围
		}		
		yearWheel.setLabel(DateUtil.getString(context,R.string.year));
		
		secondWheel.setAdapter(new NumericWheelAdapter(0, 59));//设置秒范围
		secondWheel.setLabel(DateUtil.getString(context,R.string.second));
		if (startTimeParts != null) {
			// Indexes are offsets from each adapter's first value: the year minus the current
			// year, the month and day minus 1, and the time parts as they are.
			yearWheel.setCurrentItem(startTimeParts[0] - currentYear);
			monthWheel.setCurrentItem(startTimeParts[1] - 1);
			dayWheel.setCurrentItem(startTimeParts[2] - 1);
			hourWheel.setCurrentItem(startTimeParts[3]);
			minuteWheel.setCurrentItem(startTimeParts[4]);
			secondWheel.setCurrentItem(startTimeParts[5]);
		} else {
			// Without a start time the wheels show the current time; Date.getMonth is already
			// 0-based, which matches the wheel index.
			yearWheel.setCurrentItem(0);
			monthWheel.setCurrentItem(nowDate.getMonth());
			dayWheel.setCurrentItem(nowDate.getDate() - 1);
			hourWheel.setCurrentItem(nowTime.getHours());
			minuteWheel.setCurrentItem(nowTime.getMinutes());
			secondWheel.setCurrentItem(nowTime.getSeconds());
		}

		monthWheel.addChangingListener(wheelChangeListener);
		monthWheel.addScrollingListener(wheelScrollListener);

		dayWheel.addChangingListener(wheelChangeListener);
		dayWheel.addScrollingListener(wheelScrollListener);

		hourWheel.addChangingListener(wheelChangeListener);
		hourWheel.addScrollingListener(wheelScrollListener);
		
		yearWheel.addChangingListener(wheelChangeListener);
		yearWheel.addScrollingListener(wheelScrollListener);
		
		// The leave screen hides the mode switch, the warning and the seconds wheel, and gives the
		// seconds wheel no listeners; its hidden value still goes into the built time string.
		if(context.getClass().equals(LeaveArticleActivity.class)){
			contentView.findViewById(R.id.layout_btn_change).setVisibility(View.GONE);
			((TextView)contentView.findViewById(R.id.tv_popupwindow_title)).setText("选择时间");
			warningText.setVisibility(View.INVISIBLE);
			secondWheel.setVisibility(View.GONE);
		}else{
			secondWheel.addChangingListener(wheelChangeListener);
			secondWheel.addScrollingListener(wheelScrollListener);
			secondWheel.setCyclic(true);
			secondWheel.setInterpolator(new AnticipateOvershootInterpolator());
		}
		
		minuteWheel.addChangingListener(wheelChangeListener);
		minuteWheel.addScrollingListener(wheelScrollListener);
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
	 * Mode 0 is the immediate option and 1 the wheel option. INVISIBLE keeps the space of the
	 * wheel area, so the popup size does not jump. Other values change nothing.
	 */
	private void setTimeMode(int mode) {
		switch (mode) {
		case 0:
			contentView.findViewById(R.id.time_layout).setVisibility(View.INVISIBLE);
			immediatelyRadio.setChecked(true);

			immediatelyRadio
					.setTextColor(context.getResources().getColor(R.color.white));
			timeRadio
					.setTextColor(context.getResources().getColor(R.color.orangetxt));
			break;
		case 1:
			contentView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
			timeRadio.setChecked(true);
			immediatelyRadio
					.setTextColor(context.getResources().getColor(R.color.orangetxt));
			timeRadio.setTextColor(context.getResources().getColor(R.color.white));
			break;
		}
	}

	private void showWarning(String message) {
		try {
			warningText.setText(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the wheels into the shown text and, when showTip is true, checks them against
	 * minTime. Zero-padding each part gives a fixed 14-digit number whose numeric order matches
	 * time order: hour 9 pads to 09, so 0905 stays below 1000.
	 */
	private void updateTimeText(boolean showTip) {
		String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
		String month = String.format("%02d",monthWheel.getCurrentItem() + 1);
		String day = String.format("%02d",dayWheel.getCurrentItem() + 1);
		String hour = String.format("%02d",hourWheel.getCurrentItem());
		String minute = String.format("%02d",minuteWheel.getCurrentItem());
		String second = String.format("%02d",secondWheel.getCurrentItem());
		String week = getWeekdayName(Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day));
		String timeString=null;
		timeString = year
				+DateUtil.getString(context,R.string.year) + month 
				+DateUtil.getString(context,R.string.month) 
				+ day +DateUtil.getString(context,R.string.day)
				+week+" " 
				+ hour + ":" + minute + ":"+ second;
		
		
		showTimeText.setText(timeString);
					   
		String s = year + month + day + hour + minute + second;
		if (showTip) {
			// An unset bound becomes the current time on the first check and then stays fixed.
			if(minTime == 0){
				minTime = getStringDate();
			}
			// A selection strictly earlier than the bound is refused for every mark. An equal one
			// is refused only for mark 2, and in that case the warning text is left unchanged.
			if (minTime > Long.valueOf(s)) {
				showWarning(DateUtil.getString(context,R.string.show_tip_one));
				timeValid = true;
			} else if(mark == 2 && minTime == Long.valueOf(s)){
				timeValid = true; 
			}else{
				showWarning(DateUtil.getString(context,R.string.show_tip_two));
				timeValid = false;
			}
		}
	}

	OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes during a drag are ignored. onScrollingFinished does the same work when the
			// wheel stops, so the day range and the text are updated once per gesture and not once
			// per step.
			if (!wheelScrolling) {
				if (wheel == monthWheel || wheel == yearWheel) {
					updateDayWheel();
				}
				updateTimeText(true);
			}
		}
	};

	/**
	 * Set between the start and the end of a scroll, and read by wheelChangeListener.
	 */
	private boolean wheelScrolling = false;

	OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolling = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolling = false;
			// Month and year changes can alter the length of the month, so the day wheel is
			// rebuilt before the text is recomputed.
			if (wheel == monthWheel || wheel == yearWheel) {
				updateDayWheel();
			}
			updateTimeText(true);
		}
	};

	/**
	 * Rebuilds the day adapter with the length of the month on the month wheel, then reapplies the
	 * current index so the new adapter shows the same day position.
	 */
	private void updateDayWheel() {
		Date begin = new Date();
		Calendar cal = Calendar.getInstance();
		int curyear = cal.get(Calendar.YEAR);
		cal.set(Calendar.YEAR, begin.getYear() + curyear);
		cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDayOfMs = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDayOfMs));
		dayWheel.setCurrentItem(dayWheel.getCurrentItem());
	}

	/**
	 * Builds the same 14-digit yyyyMMddHHmmss string that updateTimeText compares, and it is
	 * handed to the listener; any exception gives an empty string.
	 */
	private String buildTimeString() {
		String codes = "";
		try {
			String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
			String month = String.format("%02d", monthWheel.getCurrentItem() + 1);
			String day = String.format("%02d", dayWheel.getCurrentItem() + 1);
			String hour = String.format("%02d", hourWheel.getCurrentItem());
			String minute = String.format("%02d", minuteWheel.getCurrentItem());
			String second = String.format("%02d", secondWheel.getCurrentItem());

			codes = year + month + day + hour + minute + second;
		} catch (Exception e) {
		}
		return codes;
	}

	/**
	 * onDateFinish receives an empty string for cancel or the immediate option, and the 14-digit
	 * time otherwise.
	 */
	public interface DateSelect {
		void onDateFinish(String startTime);
	}

	public void setInterface(DateSelect dateSelect) {
		this.dateSelectListener = dateSelect;
	}

	/*
	 * 时间转换
	 */
	public Date formatDate(String str) {
		// Parses text that starts with yyyyMMdd; it returns null after logging when the text
		// cannot be parsed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			System.out.println(str + "不能转为 Date");
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Current local time as a yyyyMMddHHmmss number, the same shape as the wheel string, so the
	 * two compare directly; 14 digits fit easily in a long.
	 */
	public long getStringDate() {  
        Date currentTime = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
        String dateString = formatter.format(currentTime);  
        return Long.valueOf(dateString);  
    } 

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			// Without a listener, ok only dismisses the popup.
			if (dateSelectListener != null) {
				if (immediatelyRadio.isChecked()) {
					dateSelectListener.onDateFinish("");
				} else {
					if(timeValid){
						// Under mark 1 or 2 the break leaves the switch before dismiss, which
						// keeps the popup open for another choice. Any other mark shows its toast
						// and then falls through to dismiss without calling the listener.
						if(mark == 1){
							Toast.makeText(context, DateUtil.getString(context,R.string.start_date_select_error), Toast.LENGTH_SHORT).show();
							break;
						}else if(mark == 2){
							Toast.makeText(context, DateUtil.getString(context,R.string.end_date_select_error), Toast.LENGTH_SHORT).show();
							break;
						}else {
							Toast.makeText(context, DateUtil.getString(context,R.string.time_duan), Toast.LENGTH_SHORT).show();
						}
						
					}else {
						dateSelectListener.onDateFinish(buildTimeString());
					}
				}

			}
			dismiss();
			break;
		case R.id.immediately_radioButton:
			setTimeMode(0);
			break;
		case R.id.time_radioButton:
			setTimeMode(1);
			break;
		// Cancel reports an empty string, the same value as the immediate option.
		case R.id.cancel:
			if (dateSelectListener != null) {
				dateSelectListener.onDateFinish("");
			}
			dismiss();
			break;
		}
	}
	
	public void setMark(int tag){
		this.mark = tag;
	}
	
	/**
	 * Expects a yyyyMMddHHmmss number; passing 0 restores the current-time default.
	 */
	public void setMinTime(long minTime){
		this.minTime = minTime;
	}

	/**
	 * Expects at least 14 digits as yyyyMMddHHmmss: shorter text throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. Null or empty
	 * text leaves startTimeParts unchanged. The wheels read startTimeParts only during
	 * construction, so a later call does not move them.
	 */
	public void setStartTime(String start) {
		mStartimeString = start;
		// 设定用户的选择时间
		if (mStartimeString != null && mStartimeString.length() > 0) {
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
	 * Flipping starts only after the popup is shown; the interval set in the constructor is
	 * 6,000,000 ms.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewFlipper.startFlipping();
	}
}
