/*
 * Builds a meeting sign-in control: a button area with a live clock and a label, and below it a
 * description row with optional icons and texts. Chainable setters record three instants (sign-in
 * start, a begin time and sign-in end). Each setter also marks whether its instant has already
 * passed, using the shifted clock System.currentTimeMillis() + MeetingConstant.TIME_GAP. start()
 * ticks once a second on one background thread, refreshes the clock on the UI thread, and fires
 * DateUpDateListener as each instant passes. An instant set before start() and already past is
 * marked reached, so it is never reported.
 */
package com.campus.meeting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.meeting.MeetingConstant;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignView extends LinearLayout {
    private View contentView;
    private TextView timeText;
    private TextView desText;
    private LinearLayout btnLayout;
    private LinearLayout desLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView rightText;
    /**
     * Times in epoch milliseconds, compared with the shifted clock; a value of 0 disables that
     * check in start().
     */
    private long endLong;
    private long startLong;
    private long beginLong;
    /**
     * Null until start() creates it; stop() shuts it down.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The setters write these flags on the caller's thread and the tick writes them on the
     * scheduler thread. Once a flag is true, the tick no longer fires that callback.
     */
    private boolean endReached;
    private boolean startReached;
    private boolean beginReached;
    /**
     * Cleared once the end is reached, so no callbacks come after the end.
     */
    private DateUpDateListener dateListener;

    public SignView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SignView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    /**
     * The inflated layout becomes the only child of this vertical LinearLayout, and the width
     * limit is applied before it is added.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        contentView = View.inflate(getContext(), R.layout.meeting_layout_sign_view, null);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        desText = (TextView) contentView.findViewById(R.id.tv_des);
        btnLayout = (LinearLayout) contentView.findViewById(R.id.ll_btn);
        desLayout = (LinearLayout) contentView.findViewById(R.id.ll_des);
        leftIcon = (ImageView) contentView.findViewById(R.id.iv_left);
        rightIcon = (ImageView) contentView.findViewById(R.id.iv_right);
        leftText = (TextView) contentView.findViewById(R.id.tv_leftdes);
        rightText = (TextView) contentView.findViewById(R.id.tv_rightdes);
        limitLeftTextWidth();
        addView(contentView);
    }

    /**
     * 限制左边文字的长度，保证右边图标始终显示
     */
    private void limitLeftTextWidth() {
        // For example, on a 1080px-wide screen where 46dp is 138px and each icon measures 60px,
        // the limit is 1080 - 138 - 60 - 60 = 822px.
        int maxWidth = ScreenUtils.getScreenWidth(getContext());
        if (maxWidth < 1) return;
        // A 0 spec is MeasureSpec.UNSPECIFIED, so the icons report their natural size before any
        // layout pass.
        leftIcon.measure(0, 0);
        rightIcon.measure(0, 0);

        maxWidth = maxWidth - PreferencesUtils.dip2px(getContext(), 46) - leftIcon.getMeasuredWidth() - rightIcon.getMeasuredWidth();
        // A width left at zero or below leaves the text without a limit.
        if (maxWidth < 1) return;
        leftText.setMaxWidth(maxWidth);
    }


    /**
     * Blue button with the clock and 签到. The description row is made INVISIBLE, so it still
     * reserves its space.
     */
    public void canSign() {
        desText.setText("签到");
        timeText.setVisibility(VISIBLE);
        btnLayout.setBackgroundResource(R.drawable.bg_leave_blue);
        setDesVisible(false);
    }

    public DateUpDateListener getDateUpDateListener() {
        return dateListener;
    }

    public long getEndLong() {
        return this.endLong;
    }

    public LinearLayout getLlDes() {
        return desLayout;
    }

    public long getStartLong() {
        return this.startLong;
    }

    public TextView getTvLeft() {
        return leftText;
    }

    /**
     * 设置开始时间
     *
     * @param beginLong
     */
    public SignView setBeginLong(long beginLong) {
        this.beginLong = beginLong;
        // For example, with the shifted clock at 10:00 and beginLong at 10:05, beginReached is
        // false, and the tick will send type 3 once the clock passes 10:05.
        if (System.currentTimeMillis() + MeetingConstant.TIME_GAP < beginLong) {
            this.beginReached = false;
        } else {
            this.beginReached = true;
        }
        return this;
    }

    /**
     * 设置按钮样式
     *
     * @param enabled
     */
    public void setBtn(boolean enabled) {
        if (enabled) {
            btnLayout.setBackgroundResource(R.drawable.bg_leave_blue);
        } else {
            btnLayout.setBackgroundResource(R.drawable.bg_meeting_sign_gray);
        }
    }

    /**
     * 设置按钮文案
     */
    public void setBtnDes(String des) {
        // Shows a custom label on a red background and hides the clock.
        desText.setText(des);
        timeText.setVisibility(GONE);
        btnLayout.setBackgroundResource(R.drawable.bg_meeting_sign_red);
    }


    /**
     * 事件监听
     *
     * @param listener
     */
    public void setBtnListener(View.OnClickListener listener) {
        btnLayout.setOnClickListener(listener);
    }

    /**
     * 更新监听
     *
     * @param listener
     */
    public void setDateUpDateListener(DateUpDateListener listener) {
        this.dateListener = listener;
        // A listener set after the end has been reached is discarded, leaving dateListener null.
        if (this.endReached && null != listener) {
            this.dateListener = null;
        }
    }

    /**
     * 设置签到文案
     */
    public void setDes(String sign, String right, OnClickListener listener) {
        // Text-only description: both icons are hidden and an empty argument hides its text. The
        // right text is colored blue and takes the click listener.
        desText.setText("签到");
        timeText.setVisibility(VISIBLE);
        leftIcon.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        if (TextUtils.isEmpty(sign)) {
            leftText.setVisibility(GONE);
        } else {
            leftText.setText(sign);
            setLeftTextColor(com.mx.garrano.R.color.color_message);
            leftText.setVisibility(VISIBLE);
        }
        if (TextUtils.isEmpty(right)) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setVisibility(VISIBLE);
            rightText.setText(right);
            setRightTextColor(com.mx.garrano.R.color.color_blue);
            rightText.setOnClickListener(listener);
        }
        setDesVisible(true);
    }

    /**
     * 设置文案布局显隐
     *
     * @param visible
     */
    public void setDesVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the row still reserves its space.
        if (visible) {
            desLayout.setVisibility(View.VISIBLE);
        } else {
            desLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置签到结束时间
     *
     * @param endLong
     */
    public SignView setEndLong(long endLong) {
        this.endLong = endLong;
        // An end that has already passed marks endReached and drops any listener, so no type 2
        // callback will arrive.
        if (System.currentTimeMillis() + MeetingConstant.TIME_GAP > endLong) {
            this.endReached = true;
            if (dateListener != null) {
                dateListener = null;
            }
        } else {
            this.endReached = false;
        }

        return this;
    }


    public void setLeftTextColor(int color) {
        this.leftText.setTextColor(getContext().getResources().getColor(color));
    }

    /**
     * 设置定位
     *
     * @param sign
     * @param listener
     */
    public void setLocation(String sign, OnClickListener listener) {
        // Location mode shows the left icon and text, and swaps the right text for the right icon,
        // which takes the listener. An empty sign keeps the previous left text.
        leftIcon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sign))
            leftText.setText(sign);
        leftText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(listener);

        desLayout.setVisibility(VISIBLE);
    }

    public void setLocationDes(String des) {
        if (!TextUtils.isEmpty(des))
            leftText.setText(des);
    }

    public void setRightTextColor(int color) {
        this.rightText.setTextColor(getContext().getResources().getColor(color));
    }

    /**
     * 签到开始时间
     *
     * @param startLong
     */
    public SignView setStartLong(long startLong) {
        this.startLong = startLong;
        if (System.currentTimeMillis() + MeetingConstant.TIME_GAP < startLong) {
            this.startReached = false;
        } else {
            this.startReached = true;
        }

        return this;
    }

    /**
     * 启动计时
     */
    public void start() {
        this.scheduler = new ScheduledThreadPoolExecutor(1);
        // Runs immediately and then every 1000 ms.
        this.scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Clock text is posted to the UI thread. The threshold checks below, and the
                // listener calls they make, run on the scheduler thread.
                timeText.post(new Runnable() {
                    public void run() {
                        timeText.setText(Utils.formatDate(System.currentTimeMillis() + MeetingConstant.TIME_GAP, "HH:mm:ss"));
                    }
                });
                //判断签到是否结束
                if (System.currentTimeMillis() + MeetingConstant.TIME_GAP > endLong && !endReached && endLong != 0) {
                    endReached = true;
                    if (dateListener != null) {
                        dateListener.onUpDate(2);
                        dateListener = null;
                    }
                }
                //判断计时是否开始
                if (System.currentTimeMillis() + MeetingConstant.TIME_GAP > beginLong && !beginReached && beginLong != 0) {
                    beginReached = true;
                    if (dateListener != null) {
                        dateListener.onUpDate(3);
                    }
                }

                //判断签到是否开始
                if (System.currentTimeMillis() + MeetingConstant.TIME_GAP > startLong && !startReached && startLong != 0) {
                    startReached = true;
                    if (dateListener != null) {
                        dateListener.onUpDate(1);
                    }
                }

            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止计时
     */
    public void stop() {
        // Does nothing before start(), because the scheduler is still null.
        if (null != this.scheduler)
            this.scheduler.shutdownNow();
    }

    /**
     * The type argument is 1 for sign-in start, 2 for sign-in end and 3 for the begin time, and
     * the call arrives off the UI thread.
     */
    public interface DateUpDateListener {
        void onUpDate(int type);
    }
}
