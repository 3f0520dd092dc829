/*
 * Static helpers: both overloads of isChannelIdString accept only a fixed set of channel values,
 * one overload for an int and one for a String, and setClickTime with logDuration measure elapsed
 * milliseconds between two points.
 */
package com.campus.aihuavideo;

import android.util.Log;

public class CameraUtil {

	private static long clickTime;

	// 判断是否为有效通道号
	public static boolean isChannelIdString(int channelId) {
		switch (channelId) {
		case 0:
			return true;
		case 100:
			return true;
		case 200:
			return true;
		case 300:
			return true;
		case 500:
			return true;

		default:
			break;
		}
		return false;
	}

	public static boolean isChannelIdString(String channelId) {
		if ("".equals(channelId) || "100".equals(channelId)
				|| "200".equals(channelId) || "300".equals(channelId)
				|| "500".equals(channelId)) {
			return true;
		}
		return false;
	}

	public static void logDuration() {
		// Logs the milliseconds since the last setClickTime call; if that was never called,
		// clickTime is 0, so the whole epoch time is logged.
		Log.e("play9300", (System.currentTimeMillis() - clickTime) + "");
	}

	public static void setClickTime() {
		clickTime = System.currentTimeMillis();
	}
}
