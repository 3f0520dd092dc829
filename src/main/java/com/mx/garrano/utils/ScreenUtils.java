package com.mx.garrano.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(像素)
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		// Reads the context's resource display metrics, so context must not be null.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
