package com.campus.guangbo;

import android.view.View;

/**
 * 点击操作弹框空白处关闭弹框
 */
class PopupDismissListener implements View.OnClickListener {

	private final CommonBroadcastActivity activity;

	PopupDismissListener(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
		}
	}
}
