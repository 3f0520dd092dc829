/*
 * Background service that registers the screen-action receiver when it is created, but only if a
 * non-empty account username and password are stored after trimming. It unregisters the receiver
 * when destroyed.
 */
package com.mx.garrano.broadcastreceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mx.garrano.utils.PreferencesUtils;

public class GetScreenOnMessage extends Service {

	private StudyBroadcastReceiver screenReceiver = new StudyBroadcastReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		boolean isSetAccount = false;
		String username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		String password = PreferencesUtils.getSharePreStr(this, "account_password").trim();
		if (password != null && password.length() > 0 && username != null && username.length() > 0) {
			isSetAccount = true;
		}
		if (isSetAccount) {
			screenReceiver.registerScreenActionReceiver(this);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		screenReceiver.unRegisterScreenActionReceiver(this);
		super.onDestroy();
	}

}
