/*
 * Starts GuideActivity once per preference key, handing it the id of a typed-array resource, and
 * records in preferences that the guide was shown.
 */
package com.mx.garrano.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.campus.activity.GuideActivity;

/**
 * 引导页实现工具类
 *
 */
public class GuideTool {

    /**
     * The flag is set only after the activity starts, and only when the typed array has entries;
     * an empty array leaves it unset, so the check repeats on later calls. The array is read just
     * to test its size. It is recycled on every path, including when the flag is already set.
     */
    public static void startGuide(Context context,
                                  String sharePreStatement,
                                  int obtainTypedArrayId) {
        boolean flag = PreferencesUtils.getSharePreBoolean(context, sharePreStatement);
        TypedArray ta = context.getResources()
                .obtainTypedArray(obtainTypedArrayId);
        if (!flag) {
            try {
                if (ta.length() > 0) {
                    Intent intent = new Intent(context, GuideActivity.class);
                    intent.putExtra("arrayId", obtainTypedArrayId);
                    context.startActivity(intent);
                    PreferencesUtils.putSharePre(context, sharePreStatement, true);
                }
            } catch (Exception e) {
            }
        }
        ta.recycle();
    }
}
