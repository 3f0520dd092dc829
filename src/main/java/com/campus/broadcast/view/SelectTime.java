/*
 * Lets the user pick a date and time on six wheels, from year down to second. The choice is kept
 * as a 14-digit yyyyMMddHHmmss string in `selectTime`, and a readable form with the weekday is
 * shown in a text view. Wheel listeners call `updateTime`, which rebuilds both forms and compares
 * the number against `minTime`, or against the current time while `minTime` is 0. A choice that is
 * too early is still stored; when a scroll ends the warning listener is told, and with `rollBack`
 * set a handler message 200 ms later moves the wheels back to the previous choice through
 * `setStartTime`. The year wheel's index is an offset from the current year.
 */
package com.campus.broadcast.view;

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

/**
 * 自定义时间选择界面
 */
public class SelectTime extends LinearLayout {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minutesWheel;
    private WheelView secondWheel;
    private TextView timeTextView;
    private int maxDayOfMonth;
    private int[] startTimeParts;
    private View rootView;
    private String startTime = "";
    private int textSize = 16;
    private Date lastDate = new Date();
    /**
     * Set by `updateTime` to whether the last checked time is earlier than the minimum.
     */
    private boolean timeInvalid = false;// 所选时间是否早于minTime
    private boolean rollBack = false;//是否自动回滚到正确时间
    private TimeSelectWarningListener warningListener;
    public static String mTitleString;
    public static String mDateString;
    public static String mStartimeString;
    public static String mEndtimeString;
    /**
     * Indexed by `Calendar.DAY_OF_WEEK` minus 1, so entry 0 is the name used for Sunday.
     */
    String[] weekNames;
    private String selectTime = "";// 存放已经选择了的时间
    /**
     * Filled with the previous `selectTime` just before `updateTime` stores the new one, which
     * makes it the time a rollback returns to.
     */
    private String pendingStartTime = "";// 存放待确定的开始时间
    /**
     * While true, per-step change events are ignored and the scroll listener does the update once
     * the scroll ends.
     */
    private boolean scrolling = false;// 是否在滚动中
    /**
     * Shared by every instance. While it is 0, each check compares against the current time.
     */
    public static long minTime = 0;
    /**
     * Only this path passes `needWarning` true, so warnings and rollbacks happen once per finished
     * scroll, not on every step. The day wheel is rebuilt first when year or month moved, so
     * `updateTime` reads a day that exists in the new month.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {//滚动监听
        @Override
        public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            if (wheel == monthWheel || wheel == yearWheel) {
                refreshDayWheel();
            }
            updateTime(true, true);
        }
    };

    /**
     * Handles changes reported outside a scroll: it keeps the day wheel and the stored time
     * current but never warns.
     */
    private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (scrolling) {
            } else {
                if (wheel == monthWheel || wheel == yearWheel) {
                    refreshDayWheel();
                }
                updateTime(true, false);
            }
        }
    };
    /**
     * Message 0 is the delayed rollback; removing any further 0 messages makes several queued
     * rollbacks act once.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setStartTime(pendingStartTime);
                handler.removeMessages(0);
            }
        }

        ;
    };

    public SelectTime(Context context) {
        this(context, null);
    }

    public SelectTime(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public SelectTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * `month` is 1-based and is turned into Calendar's 0-based month. Example: 2024, 3, 1 sets
     * March 1, 2024, a Friday, so `DAY_OF_WEEK` is 6 and `weekNames[5]` is returned. An exception
     * leaves the empty string.
     */
    private String getWeekday(int year, int month, int day) {
        String result = "";
        try {//根据日期获取星期
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, day);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w >= 1 && w <= 7) {
                result = weekNames[w - 1];
            } else {
                result = null;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * `startTime` is still empty here, so `startTimeParts` stays null and `initWheels` places the
     * wheels at the current time. `selectTime` is then seeded with the current time, and
     * `updateTime(false, false)` only fills the text view without checking or storing anything.
     */
    private void initView() {//初始化界面元素
        rootView = View.inflate(getContext(), R.layout.select_time_view, this);

        weekNames = getResources().getStringArray(R.array.week_idx);
        getStartTime(startTime);

        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        minutesWheel = (WheelView) rootView.findViewById(R.id.minutes);
        yearWheel = (WheelView) rootView.findViewById(R.id.year);
        secondWheel = (WheelView) rootView.findViewById(R.id.sencond);

        timeTextView = (TextView) rootView.findViewById(R.id.show_time_txt);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        initWheels();
        selectTime = "" + getStringDate();
        updateTime(false, false);
    }

    private void updateTime(boolean calendarTime, boolean needWarning) {//刷新显示的时间

        // The year comes from the wheel's text rather than its index, so it is the real year; the
        // other fields are indexes, with month and day shifted by 1.
        String year = yearWheel.getTextItem(yearWheel.getCurrentItem());
        String month = String.format("%02d", monthWheel.getCurrentItem() + 1);
        String date = String.format("%02d", dayWheel.getCurrentItem() + 1);
        String hour = String.format("%02d", hourWheel.getCurrentItem());
        String minutes = String.format("%02d", minutesWheel.getCurrentItem());
        String second = String.format("%02d", secondWheel.getCurrentItem());
        String weekDay;

        weekDay = getWeekday(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(date));

        String datetime = year + DateUtil.getString(getContext(), R.string.year) + month + DateUtil.getString(getContext(), R.string.month) + date + DateUtil.getString(getContext(), R.string.day) + weekDay + " "
                + hour + ":" + minutes + ":" + second;
        timeTextView.setText(datetime);

        // Example: year 2025, month index 2, day index 4, hour 9, minute 5 and second 0 give
        // "20250305090500". Fixed-width fields with the largest unit first let this number be
        // compared with another time in the same form.
        String stringTime = year + month + date + hour + minutes + second;
        pendingStartTime = selectTime;
        if (calendarTime) {// 判断选择的时间是否早于minTime，早于则提示，并可回滚。
            // With `minTime` at 0 the limit is now, taken fresh on each call.
            long min = minTime == 0 ? getStringDate() : minTime;
            if (min > Long.valueOf(stringTime)) {
                timeInvalid = true;
                // There is no warning while scrolling or when `needWarning` is false, though
                // `timeInvalid` is still updated.
                if (warningListener != null && !scrolling && needWarning) {//提示警告
                    warningListener.TimeSelectWarning(pendingStartTime);
                    if (rollBack)
                        handler.sendEmptyMessageDelayed(0, 200);
                }
            } else {
                timeInvalid = false;
            }
            // The new time is stored even when it is too early; a rollback later replaces it.
            setSelectTime(stringTime);
        }

    }

    /**
     * Sizes each wheel and places it on `startTimeParts` if parsed, otherwise on the current time,
     * then attaches the listeners. Because the wheels are positioned before the listeners are
     * added, this placement triggers no `updateTime`. The day wheel starts with the current
     * month's length, and `refreshDayWheel` later fits it to the chosen month.
     */
    private void initWheels() {
        Date lastdata = new Date();
        Date date = new Date();
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setLabel(DateUtil.getString(getContext(), R.string.month));
        // `Date.getMonth` is 0-based and matches the month wheel index directly; `getDate` is
        // 1-based, hence `curDay` subtracts 1.
        int curMonth = lastdata.getMonth();
        maxDayOfMonth = Calendar.getInstance().getActualMaximum(
                Calendar.DATE);
        dayWheel.setAdapter(new NumericWheelAdapter(1, maxDayOfMonth));
        dayWheel.setLabel(DateUtil.getString(getContext(), R.string.day));
        int curDay = date.getDate() - 1;

        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setLabel(DateUtil.getString(getContext(), R.string.hour));
        int curHour = lastdata.getHours();

        minutesWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minutesWheel.setLabel(DateUtil.getString(getContext(), R.string.minute));
        int curMin = lastdata.getMinutes();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Covers 21 years starting at the current one; with a current year of 2025, index 2 means
        // 2027.
        yearWheel.setAdapter(new NumericWheelAdapter(year, year + 20));
        yearWheel.setLabel(DateUtil.getString(getContext(), R.string.year));
        secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
        secondWheel.setLabel(DateUtil.getString(getContext(), R.string.second));
        int curSecond = lastdata.getSeconds();

        if (startTimeParts != null) {
            // The index is the parsed year minus the current year, e.g. 2027 - 2025 = 2.
            yearWheel.setCurrentItem(startTimeParts[0] - year);
            monthWheel.setCurrentItem(startTimeParts[1] - 1);
            dayWheel.setCurrentItem(startTimeParts[2] - 1);
            hourWheel.setCurrentItem(startTimeParts[3]);
            minutesWheel.setCurrentItem(startTimeParts[4]);
            secondWheel.setCurrentItem(startTimeParts[5]);
        } else {
            yearWheel.setCurrentItem(0);
            monthWheel.setCurrentItem(curMonth);
            dayWheel.setCurrentItem(curDay);
            hourWheel.setCurrentItem(curHour);
            minutesWheel.setCurrentItem(curMin);
            secondWheel.setCurrentItem(curSecond);
        }

        monthWheel.addChangingListener(changeListener);
        monthWheel.addScrollingListener(scrollListener);
        dayWheel.addChangingListener(changeListener);
        dayWheel.addScrollingListener(scrollListener);
        hourWheel.addChangingListener(changeListener);
        hourWheel.addScrollingListener(scrollListener);
        yearWheel.addChangingListener(changeListener);
        yearWheel.addScrollingListener(scrollListener);
        secondWheel.addChangingListener(changeListener);
        secondWheel.addScrollingListener(scrollListener);
        // Each of the six wheels is made cyclic and given the same overshoot interpolator.
        secondWheel.setCyclic(true);
        secondWheel.setInterpolator(new AnticipateOvershootInterpolator());
        minutesWheel.addChangingListener(changeListener);
        minutesWheel.addScrollingListener(scrollListener);
        minutesWheel.setCyclic(true);
        minutesWheel.setInterpolator(new AnticipateOvershootInterpolator());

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
     * Recounts the days of the selected year and month and rebuilds the day wheel to match.
     */
    private void refreshDayWheel() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // 年份转轮从当前年份开始
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Because the day is already 1, setting year and month cannot overflow into the following
        // month, as the 31st would when February is chosen.
        c.set(Calendar.YEAR, year + yearWheel.getCurrentItem());
        c.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // Example: with current year 2025, year index 1 and month index 1 give February 2026, so
        // `count` is 28 and a day index of 30 drops to 27, which is day 28.
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setAdapter(new NumericWheelAdapter(1, count));
        // The index is kept. If it is past the new month's last day, it moves to the last day.
        int curItem = dayWheel.getCurrentItem();
        dayWheel.setCurrentItem(Math.min(curItem, count - 1));
    }

    /**
     * Holds the current time from construction, the string last passed to `setStartTime`, or the
     * 14-digit string from the last checked update.
     */
    public String getSelectTime() {// 获取选择的时间
        return selectTime;
    }

    /**
     * Expects at least 14 digits in yyyyMMddHHmmss order; "20250305090500" gives 2025, 3, 5, 9, 5,
     * 0. A shorter string throws from `substring`, and a non-digit throws from `Integer.valueOf`.
     * Null or empty input leaves `startTimeParts` as it was.
     */
    @SuppressWarnings("deprecation")
    public void getStartTime(String startTime) {// 由string获取时间转化为int[]
        mStartimeString = startTime;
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
     * 获取当前系统时间
     */
    public long getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);
        return Long.valueOf(dateString);
    }

    public void isTimeTextShow(boolean isShow) {
        if (isShow) {
            timeTextView.setVisibility(VISIBLE);
        } else {
            timeTextView.setVisibility(GONE);
        }
    }

    /**
     * Only takes effect together with a warning, that is when a finished scroll lands before the
     * minimum and a warning listener is set.
     */
    public void setRollBack(boolean rollBack) {
        this.rollBack = rollBack;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    /**
     * Reapplies `textSize`, which stays 16 sp in this class.
     */
    public void setShowTimeSize() {
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Moves the wheels to the parsed time and makes the string the selection exactly as given.
     * With null or empty input the wheels go back to whatever was parsed before, if anything,
     * while `selectTime` still takes the new value. The rollback handler calls this with the
     * previous selection.
     */
    public void setStartTime(String startTime) {// 设置时间选择器的时间 使当前小转轮回滚到startTime时间
        this.startTime = startTime;
        getStartTime(startTime);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if (startTimeParts != null) {
            yearWheel.setCurrentItem(startTimeParts[0] - year);
            monthWheel.setCurrentItem(startTimeParts[1] - 1);
            dayWheel.setCurrentItem(startTimeParts[2] - 1);
            hourWheel.setCurrentItem(startTimeParts[3]);
            minutesWheel.setCurrentItem(startTimeParts[4]);
            secondWheel.setCurrentItem(startTimeParts[5]);
        }
        selectTime = startTime;
    }

    public void setTimeSelectWarningListener(
            TimeSelectWarningListener warningListener) {
        this.warningListener = warningListener;
    }

    public void setViewScroll(ViewGroup viewGroup) {
        yearWheel.setViewScroll(viewGroup);
        monthWheel.setViewScroll(viewGroup);
        dayWheel.setViewScroll(viewGroup);
        hourWheel.setViewScroll(viewGroup);
        minutesWheel.setViewScroll(viewGroup);
        secondWheel.setViewScroll(viewGroup);
    }

    /**
     * `TimeSelectWarning` receives `pendingStartTime`, the selection held before the rejected
     * time, which is also where a rollback goes.
     */
    public interface TimeSelectWarningListener {//选择的时间早于最小时间时警告
        void TimeSelectWarning(String newTime);
    }
}
