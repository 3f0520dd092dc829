package com.campus.guangbo;

import com.mx.garrano.view.RTPullListView;

/**
 * 常用广播列表下拉刷新:清空后重新加载
 */
class BroadRefreshListener implements RTPullListView.RefreshListener {

	private final CommonBroadcastActivity activity;

	BroadRefreshListener(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(RTPullListView view) {
		activity.taskDatas.clear();
		activity.loadTaskList();
	}
}
