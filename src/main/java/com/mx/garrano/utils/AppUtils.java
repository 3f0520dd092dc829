/*
 * Static helpers for screen UI: shifting content above the soft keyboard, reading the title-bar
 * colour and app version, sizing the underline under a title tab, and hiding or showing the
 * keyboard now or after a delay. The helpers are independent of each other. The keyboard show and
 * hide helpers catch and log exceptions rather than throwing.
 */
package com.mx.garrano.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.Timer;
import java.util.TimerTask;

public class AppUtils {

    /**
     * 根据软键盘高度滚动内容布局
     * @param activity        显示软键盘的Activity
     * @param relativeLayout  Activity中的根布局
     * @param contentView     需要滚动的布局
     */
    public static void controlKeyboardLayout(final Activity activity, View relativeLayout, final View contentView) {
        // Each call adds a new listener and none is removed, so call it once per layout. On every
        // layout pass the content scrolls by the part of the screen below the visible frame. With
        // a 1920 px root view and a visible bottom of 1200, it scrolls up 720; when the keyboard
        // closes, the difference falls back and the content scrolls back.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused for every layout pass instead of being allocated on each one.
                    private Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        //获取当前界面可视部分
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
                        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                        int heightDifference = screenHeight - r.bottom;
                        contentView.scrollTo(0, heightDifference);
                    }
                });
    }

    /**
     * 获取顶部标题栏背景颜色
     *
     * @param context 上下文
     */
    public static int getTopSectionColor(Context context) {
        // Falls back to a fixed blue when the resource cannot be read.
        int color = 0;
        try {
            color = context.getResources().getColor(R.color.color_top_section);
        } catch (Exception e) {
            color = Color.parseColor("#3BA2FF");
        }
        return color;
    }

    /**
     * 获取APP的版本号
     *
     * @param context 上下文
     */
    public static String getVersion(Context context) {
        PackageInfo packInfo = null;
        String version = "";
        // Returns an empty string if the package info cannot be read.
        try {
            PackageManager manager = context.getPackageManager();
            packInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 隐藏软键盘
     *
     * @param view 主要布局
     */
    public static void hideInputMethod(View view) {
        try {
            InputMethodManager im = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param view    下划线控件宽度是根据字宽的
     */
    public static void setTopSectionLineWidth(Context context, TextView view) {
        // The view must already have LayoutParams, or this line throws. Width is five times the
        // pixel size of 16sp text, about five characters; for example, if sp2px gives 48, the line
        // is 240 px wide.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        //根据字体大小适配下划线宽度
        layoutParams.width = PreferencesUtils.sp2px(context, 16) * 5;
        //下划线高度2dp
        layoutParams.height = PreferencesUtils.dip2px(context, 2);
        view.setLayoutParams(layoutParams);

    }

    /**
     * @param view    下划线控件
     * @param width   下划线宽度
     */
    public static void setTopSectionLineWidth(Context context, TextView view, int width) {
        // Same as the two-argument form, but the caller supplies the width in pixels.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        //使用传入的宽度
        layoutParams.width = width;
        //下划线高度2dp
        layoutParams.height = PreferencesUtils.dip2px(context, 2);
        view.setLayoutParams(layoutParams);

    }

    /**
     * 延迟打开键盘
     */
    public static void showInputDelay(final View view, final long delay) {
        try {
            // Each call creates a new Timer, whose own background thread runs showInputMethod
            // after delay milliseconds.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    showInputMethod(view);
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开软键盘
     *
     * @param view 主要布局
     */
    public static void showInputMethod(View view) {
        try {
            InputMethodManager im = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                // SHOW_FORCED asks for the keyboard even when the user did not explicitly request
                // it.
                im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
