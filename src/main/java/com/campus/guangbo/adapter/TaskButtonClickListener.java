package com.campus.guangbo.adapter;

import android.view.View;

import com.campus.conmon.TaskItem;
import com.mx.garrano.Interceptor.IBroadTaskEvent;

import de.greenrobot.event.EventBus;

/**
 * 常用广播:点击任务右侧按钮,弹出操作菜单
 */
class TaskButtonClickListener implements View.OnClickListener {

	private final CommonBroadAdapter adapter;
	private final TaskItem task;

	TaskButtonClickListener(CommonBroadAdapter adapter, TaskItem task) {
		this.adapter = adapter;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		// The menu is shown by whoever handles the showcontrol event, not here.
		EventBus.getDefault().post(new IBroadTaskEvent(task, IBroadTaskEvent.Status.showcontrol));
	}
}
