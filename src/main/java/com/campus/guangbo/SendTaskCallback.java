package com.campus.guangbo;

import android.widget.Toast;

import com.campus.conmon.AddTaskInterface;

/**
 * 定时播报发送结果
 */
class SendTaskCallback implements AddTaskInterface {

	private final CommonBroadcastActivity activity;

	SendTaskCallback(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void sendRelut(int result) {
		if (result == 0) {
			if (activity.popupWindow != null) {
				activity.popupWindow.dismiss();
			}
			Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
		}
	}
}
