package com.mx.garrano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.marswin89.marsdaemon.PackageUtils;
import com.mx.garrano.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Re-enable this receiver to its manifest default state before starting services, in case
		// it was switched off earlier.
		PackageUtils.setComponentDefault(context, "com.mx.garrano.BootReceiver");
		
		Utils.startGuardService(context);
		
		Utils.startServices(context);
	}
}
