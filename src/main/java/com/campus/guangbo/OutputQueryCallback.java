package com.campus.guangbo;

import android.widget.Toast;

import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;

/**
 * 分区查询结果:成功后打开分区选择
 */
class OutputQueryCallback implements GetInterFace.HttpInterface {

	private final BroadModifyActivity activity;

	OutputQueryCallback(BroadModifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String msg, String b) {
		if (state == GetNetData.GETDATA_STATE.OK) {
			activity.startZoneActivity();
		} else {
			// Uses a fixed message when the server's message is null or empty.
			Toast.makeText(activity, (msg == null || msg.length() == 0) ? "获取分区失败" : msg, Toast.LENGTH_SHORT).show();
		}
	}
}
