package com.campus.guangbo;

import android.view.View;
import android.widget.AdapterView;

/**
 * 常用广播列表:点击任务查看详情(第0行为下拉刷新头)
 */
class BroadItemClickListener implements AdapterView.OnItemClickListener {

	private final CommonBroadcastActivity activity;

	BroadItemClickListener(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 1 && position - 1 < activity.taskItems.size()) {
			activity.showTaskInfoActivity(activity.taskItems.get(position - 1));
		}
	}
}
