package com.campus.guangbo.adapter;

import android.view.View;

import com.campus.conmon.TaskItem;
import com.campus.guangbo.ITaskControlEvent;

import de.greenrobot.event.EventBus;

/**
 * 最近任务:取消(C),交给广播中心确认后执行
 */
class CancelClickListener implements View.OnClickListener {

	private final HomeSoonTaskAdapter adapter;
	private final TaskItem task;

	CancelClickListener(HomeSoonTaskAdapter adapter, TaskItem task) {
		this.adapter = adapter;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		// Only posts the request; nothing is cancelled until the broadcast center confirms.
		EventBus.getDefault().post(new ITaskControlEvent("C", task));
	}
}
