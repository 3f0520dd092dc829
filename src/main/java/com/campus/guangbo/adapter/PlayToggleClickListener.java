package com.campus.guangbo.adapter;

import android.view.View;

import com.campus.conmon.TaskItem;
import com.campus.guangbo.ITaskControlEvent;

import de.greenrobot.event.EventBus;

/**
 * 最近任务:立即播报(S)/暂停(H)/恢复(P),交给广播中心确认后执行
 */
class PlayToggleClickListener implements View.OnClickListener {

	private final HomeSoonTaskAdapter adapter;
	private final String exeType;
	private final TaskItem task;

	PlayToggleClickListener(HomeSoonTaskAdapter adapter, String exeType, TaskItem task) {
		this.adapter = adapter;
		this.exeType = exeType;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		// exeType is passed on unchanged as the command code: S, H or P.
		EventBus.getDefault().post(new ITaskControlEvent(exeType, task));
	}
}
