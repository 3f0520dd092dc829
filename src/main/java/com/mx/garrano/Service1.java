package com.mx.garrano;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.marswin89.marsdaemon.PackageUtils;
import com.mx.garrano.broadcastreceiver.TimeTickReceiver;
import com.mx.garrano.utils.Utils;

public class Service1 extends Service {
	//动态注册的分钟广播
	private TimeTickReceiver timeTickReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		PackageUtils.setComponentDefault(this, "com.mx.garrano.BootReceiver");

		//开启后台服务
		Utils.startMyService(this);

		// ACTION_TIME_TICK can only be received by a receiver registered in code, not in the
		// manifest.
		IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeTickReceiver = new TimeTickReceiver();
		registerReceiver(timeTickReceiver, intentFilter2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must pair with the registration in onCreate, or the receiver leaks.
		unregisterReceiver(timeTickReceiver);
	}
}
