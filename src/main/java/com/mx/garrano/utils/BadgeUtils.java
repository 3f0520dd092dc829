package com.mx.garrano.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标: 每条通知加一, 打开应用的界面时清零
 */
public class BadgeUtils {
	private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
	/**
	 * The count lives only in memory, so it starts again from 0 when the process restarts.
	 */
	private static int badgeCount = 0;

	/**
	 * 新通知: 角标数加一, 写入通知的number并通知桌面
	 */
	public static synchronized void setBadge(Context context, Notification notification) {
		badgeCount++;
		if (notification != null) {
			// The notification carries the same running total as the launcher badge.
			notification.number = badgeCount;
		}
		sendBadge(context, badgeCount);
	}

	/**
	 * 清除角标
	 */
	public static synchronized void clearBadge(Context context) {
		// Nothing is broadcast when the badge is already 0.
		if (badgeCount == 0) {
			return;
		}
		badgeCount = 0;
		sendBadge(context, 0);
	}

	private static void sendBadge(Context context, int count) {
		if (context == null) {
			return;
		}
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			ComponentName component = launch == null ? null : launch.getComponent();
			Intent intent = new Intent(ACTION_BADGE);
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			// The launcher activity's class name is added only when the package has a launch
			// intent.
			if (component != null) {
				intent.putExtra("badge_count_class_name", component.getClassName());
			}
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
