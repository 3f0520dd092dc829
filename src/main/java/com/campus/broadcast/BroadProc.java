/*
 * Forwards every broadcast it receives to one BroadInterFace; for the action "proc_broadcast" it
 * calls proc() first and then proc(action, intent), so that action triggers both.
 */
package com.campus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadProc extends BroadcastReceiver {
	public static String ACT_BROADR_PROC = "proc_broadcast";
	private BroadInterFace procListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACT_BROADR_PROC)) {
			if (procListener != null)
				procListener.proc();
		}
		if (procListener != null)
			procListener.proc(intent.getAction(), intent);
	}

	public void setOnProc(BroadInterFace listener) {
		this.procListener = listener;
	}
}
