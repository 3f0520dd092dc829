package com.campus.guangbo;

import android.content.DialogInterface;

/**
 * 确认后发送控制指令
 */
class ControlConfirmListener implements DialogInterface.OnClickListener {

	private final CommonBroadcastActivity activity;
	private final String control;
	private final String command;

	ControlConfirmListener(CommonBroadcastActivity activity, String control, String command) {
		this.activity = activity;
		this.control = control;
		this.command = command;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.controlTask2(control, command);
	}
}
