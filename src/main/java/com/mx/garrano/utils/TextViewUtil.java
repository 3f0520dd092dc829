/*
 * TextView helpers: one shrinks the text size until a string fits a pixel width, the other sets up
 * a looping single-line marquee.
 */
package com.mx.garrano.utils;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtil {

    //根据TextView的最大宽度，自动设置字体大小，避免因为文字太长时高度的改变
    public static void adjustTvTextSize(TextView tv, int maxTextLength, String text) {
        tv.setText(text);
        // Usable width drops both paddings and a further 10 px; e.g. 200 with 10 px padding each
        // side leaves 170. If not positive, only the text is set.
        int charWidth = maxTextLength - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
        if (charWidth > 0) {
            // Measuring on a copy leaves the view's own paint untouched until the final size is
            // chosen.
            TextPaint paintClone = new TextPaint(tv.getPaint());
            // 更新TextView的TextSize，使之与最大长度相匹配
            float originSize = paintClone.getTextSize();
            while (paintClone.measureText(text) > charWidth) {
                originSize = originSize - 1;
                paintClone.setTextSize(originSize);
            }
            // Size is in pixels, the same unit getTextSize returns.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originSize);
        }
    }

    //设置TextView的自动滚动
    public static void setTvMarquee(TextView tv) {
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);//设置成跑马灯效果
        tv.setSingleLine(true);//设置成单行显示
        tv.setMarqueeRepeatLimit(-1);//-1表示永远滚动
        tv.setFocusable(true);//获取焦点
        tv.setFocusableInTouchMode(true);
        tv.requestFocus();//设置请求获得焦点
        tv.setSelected(true);//设置控件被选中状态
    }

    public static void setTvMarquee(TextView tv, String text) {
        tv.setText(text);
        setTvMarquee(tv);
    }
}
