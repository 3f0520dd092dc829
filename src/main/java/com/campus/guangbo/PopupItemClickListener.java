package com.campus.guangbo;

import android.view.View;
import android.widget.AdapterView;

/**
 * 右上角弹出菜单的条目点击
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {

	private final BroadPopupWindow popupWindow;

	PopupItemClickListener(BroadPopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popupWindow.onItemSelected(position);
	}
}
