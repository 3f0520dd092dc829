package com.mx.garrano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intentionally does nothing when it receives a broadcast.
 */
public class Receiver2 extends BroadcastReceiver {

	public Receiver2() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
