package com.mx.garrano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.mode.PingTimeOutEvent;

import de.greenrobot.event.EventBus;

/**
 * ping超时的广播
 */
public class PongTimeoutAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Posts a stop event so the listener treats the missing pong as a timeout.
		EventBus.getDefault().post(
				new PingTimeOutEvent(PingTimeOutEvent.PingEnum.stop_ping_event));
	}
}
