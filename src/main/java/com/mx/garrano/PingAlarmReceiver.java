package com.mx.garrano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.mode.PingTimeOutEvent;

import de.greenrobot.event.EventBus;

/**
 * 发起ping的广播
 */
public class PingAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only posts an event; the listener on the EventBus sends the actual ping.
		EventBus.getDefault().post(new PingTimeOutEvent(PingTimeOutEvent.PingEnum.start_ping_event));
	}
}
