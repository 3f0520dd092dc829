package com.campus.guangbo;

import android.widget.Toast;

import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IBroadTaskEvent;

import de.greenrobot.event.EventBus;

/**
 * 模式设置页:保存某天模式的结果,成功后通知广播中心刷新并关闭
 */
class SetDayModeEvent implements AsyEvent {

	private final ModeSetActivity activity;

	SetDayModeEvent(ModeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// loading may be null, so each callback checks it first.
		if (activity.loading != null)
			activity.loading.showTitle("正在提交...");
	}

	@Override
	public void onSuccess(Object object) {
		if (activity.loading != null)
			activity.loading.close(null);
		// Posted before finish(), carrying the date just saved, so the broadcast center can
		// refresh it.
		EventBus.getDefault().post(new IBroadTaskEvent(IBroadTaskEvent.Status.setmode, activity.selectedDate));
		activity.finish();
	}

	@Override
	public void onFailure(Object failureReason) {
		if (activity.loading != null)
			activity.loading.close(null);
		Toast.makeText(activity.getBaseContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
