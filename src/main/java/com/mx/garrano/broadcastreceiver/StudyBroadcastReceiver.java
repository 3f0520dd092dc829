package com.mx.garrano.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mx.garrano.utils.Utils;

/**
 * 屏幕亮灭、解锁广播：有屏幕事件时检查xmpp服务是否还在运行
 */
public class StudyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Keeps register and unregister paired; unregisterReceiver throws IllegalArgumentException for
	 * a receiver that is not registered.
	 */
	private boolean isRegistered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)) {
			Utils.startMyService(context);
		}
	}

	/**
	 * Screen on and off broadcasts reach only receivers registered in code, so this receiver
	 * registers itself at runtime.
	 */
	public void registerScreenActionReceiver(Context context) {
		if (!isRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(this, filter);
			isRegistered = true;
		}
	}

	public void unRegisterScreenActionReceiver(Context context) {
		if (isRegistered) {
			context.unregisterReceiver(this);
			isRegistered = false;
		}
	}
}
