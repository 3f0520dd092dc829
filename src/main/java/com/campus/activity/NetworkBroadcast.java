/*
 * Reacts to connectivity broadcasts by reading Wi-Fi and mobile states and starting StudyService
 * with a code in extra "N_S": "0" for mobile only, "-1" for neither, "1" when Wi-Fi is connected.
 * The first two branches both require Wi-Fi not connected and the third requires it connected, so
 * exactly one branch runs and each broadcast starts the service once.
 */
package com.campus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mx.garrano.service.StudyService;

/**
 * 网络状态改变广播
 */
public class NetworkBroadcast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null for a type the device lacks, e.g. no mobile radio;
		// such a type is treated as disconnected in the checks below.
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState()
				: NetworkInfo.State.DISCONNECTED;

		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState()
				: NetworkInfo.State.DISCONNECTED;
		if (wifi != null && mobile != null
				&& NetworkInfo.State.CONNECTED != wifi
				&& NetworkInfo.State.CONNECTED == mobile)
		{
			System.out.println("NetworkBroadcast+++"+"手机网络连接成功");
			// 手机网络连接成功执行
			Intent stopService = new Intent(context, StudyService.class);
			// Any state other than CONNECTED counts as down, so Wi-Fi still CONNECTING with mobile
			// CONNECTED sends "0".
			stopService.putExtra("N_S", "0");
			context.startService(stopService);
		} else if (wifi != null && mobile != null
				&& NetworkInfo.State.CONNECTED != wifi
				&& NetworkInfo.State.CONNECTED != mobile)
		{
			System.out.println("NetworkBroadcast+++"+"手机没有任何的网络");
			// 手机没有任何的网络
			Intent stopService = new Intent(context, StudyService.class);
			// Also reached when both networks are in a transitional state such as CONNECTING.
			stopService.putExtra("N_S", "-1");
			context.startService(stopService);
		} else if (wifi != null && NetworkInfo.State.CONNECTED == wifi)
		{
			System.out.println("NetworkBroadcast+++"+"无线网络连接成功 ");
			System.out.println("NetworkBroadcast+++"+"手机网络连接成功");
			// 无线网络连接成功
			Intent stopService = new Intent(context, StudyService.class);
			stopService.putExtra("N_S", "1");
			context.startService(stopService);
		}
	}
}
