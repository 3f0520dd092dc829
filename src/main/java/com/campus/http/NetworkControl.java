package com.campus.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetworkControl {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean getNetworkState(Context context) {
		// Any exception is printed and reported as no network.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 当前是否为wifi连接
	 */
	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			// The network must be connected as well as of wifi type.
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 当前网络类型(wap接入还是net接入),没有网络时返回null
	 */
	public static HttpBase.NetType getNetType(Context context) {
		// Creates a new HttpBase on every call.
		return new HttpBase().GetNetType(context);
	}
}
