package com.mx.garrano.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.garrano.utils.Utils;

/**
 * 分钟广播：每分钟检查一次后台服务，被杀掉的服务重新启动
 */
public class TimeTickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_TIME_TICK comes once a minute and only to receivers registered in code.
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			Utils.startServices(context);
		}
	}
}
