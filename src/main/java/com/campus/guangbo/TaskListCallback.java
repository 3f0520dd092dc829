package com.campus.guangbo;

import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.mx.garrano.R;

/**
 * 常用广播列表加载结果:只显示第一组的任务
 */
class TaskListCallback implements GetInterFace.HttpInterface {

	private final CommonBroadcastActivity activity;

	TaskListCallback(CommonBroadcastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.loading.showTitle("加载中...");
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String msg, String b) {
		activity.loading.close(null);
		activity.refreshView.finishRefresh();
		try {
			if (state == GetNetData.GETDATA_STATE.OK) {
				if (activity.taskDatas.size() > 0) {
					activity.taskItems = activity.taskDatas.get(0).mCTList;
				} else {
					activity.taskItems.clear();
					Toast.makeText(activity, "暂无相关任务", Toast.LENGTH_SHORT).show();
				}
				activity.adapter.setData(activity.taskItems);
				activity.adapter.notifyDataSetChanged();
			} else if (msg != null && msg.length() > 0) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, DateUtil.getString(activity, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
