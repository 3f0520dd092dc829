package com.campus.guangbo;

import android.widget.PopupWindow;

/**
 * 右上角弹出菜单关闭时通知页面(消息99:恢复窗口透明度)
 */
class PopupDismissListener2 implements PopupWindow.OnDismissListener {

	private final BroadPopupWindow popupWindow;

	PopupDismissListener2(BroadPopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public void onDismiss() {
		if (popupWindow.handler != null) {
			popupWindow.handler.sendEmptyMessage(99);
		}
	}
}
