package com.mx.garrano.mediarecorder;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtils {

	/** 屏幕宽度(像素) */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height follow the current orientation, so they swap on rotation.
		return dm.widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 是否为中兴的手机 */
	public static boolean isZte() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Checks both maker and model, without regard to case.
		return (manufacturer != null && manufacturer.toLowerCase().contains("zte"))
				|| (model != null && model.toLowerCase().contains("zte"));
	}
}
