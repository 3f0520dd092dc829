package com.mx.garrano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intentionally does nothing when it receives a broadcast.
 */
public class Receiver1 extends BroadcastReceiver {
	public Receiver1() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
