package com.mx.garrano.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能:查询当前网络状态
 */
public class NetworkControl {

	/**
	 * 当前活动网络, 没有网络时返回null; getTypeName()为"WIFI"或"MOBILE"
	 */
	public static NetworkInfo getNetType(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		// getActiveNetworkInfo returns null when no network is active.
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用(已连接)的网络
	 */
	public static boolean getNetworkState(Context context) {
		NetworkInfo info = getNetType(context);
		// Requires a connected network; a network that is still connecting counts as none.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的是否为WIFI
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getNetType(context);
		// A connected mobile network returns false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
