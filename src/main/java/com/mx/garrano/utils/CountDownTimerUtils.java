/*
 * Turns a TextView into a resend-countdown button driven by Android's CountDownTimer. Each onTick
 * makes the view unclickable and shows the whole seconds left on the countdown background.
 * onFinish restores it as a clickable resend button. The setters change colors, backgrounds,
 * display mode and resend text; every callback reads these values again, so a change takes effect
 * on the next tick or at finish.
 */
package com.mx.garrano.utils;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.mx.garrano.R;

/**
 * 验证码倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView textView;
    private int reBg = R.drawable.btn_idcodex;//重新发送背景色
    private int downBg = R.drawable.btn_idcode_grayx;//倒计时背景色
    private int txtDownColor = 0xffff0000;//倒计时字体颜色
    private int reTxtColor = 0xffff0000;//重新发送字体颜色
    private boolean onlyShowTime = false;//是否只显示数字
    /**
     * When left empty or set to null, onFinish falls back to a fixed default text.
     */
    private String reTxt = "";//重发提示，不传则默认"重新发送"

    public void setReBg(int bg) {
        reBg = bg;
    }

    public void setDownBg(int downBg) {
        this.downBg = downBg;
    }

    public void setTxtDownColor(int txtDownColor) {
        this.txtDownColor = txtDownColor;
    }

    public void setReTxtColor(int reTxtColor) {
        this.reTxtColor = reTxtColor;
    }

    public void setOnlyShowTime(boolean onlyShowTime) {
        this.onlyShowTime = onlyShowTime;
    }

    public void setReTxt(String reTxt) {
        this.reTxt = reTxt;
    }

    /**
     * @param textView          按钮
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        // Call start() to begin; ticks arrive every countDownInterval ms until millisInFuture has
        // passed.
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override public void onFinish() {
        if (TextUtils.isEmpty(reTxt))
            textView.setText("\u91cd\u65b0\u53d1\u9001");
        else textView.setText(reTxt);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(reTxtColor);
        // This is the only place the view becomes clickable again, so no new request can be made
        // until the countdown ends.
        textView.setClickable(true);
        textView.setBackgroundResource(reBg);//设置重新发送背景色
    }

    @Override public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        if (onlyShowTime) {
            // Integer division truncates, so 59500 ms left shows 59s.
            textView.setText((millisUntilFinished / 1000) + "s");
            textView.setTextColor(txtDownColor);//设置倒计时字体显示颜色
        } else textView.setText(millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u53d1");//如："xx秒后重发"
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(downBg);//设置倒计时背景色
//前三位字符串颜色改变
        if (!onlyShowTime) {
            SpannableString changeCol = new SpannableString(textView.getText().toString());
            // Colors the first three characters; the fixed suffix after the seconds keeps the text
            // at least three long, so the span end stays in range. At 59 seconds it covers both
            // digits and the first suffix character; at 9 it covers the digit and two suffix
            // characters.
            changeCol.setSpan(new ForegroundColorSpan(txtDownColor), 0, 3,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //设置颜色
            textView.setText(changeCol);
        }
    }
}
