package com.campus.guangbo;

import com.campus.guangbo.model.TaskEntity;
import com.mx.garrano.Interceptor.AsyEvent;

/**
 * 模式设置页:查询到某天的模式后,滚轮选中对应的模式
 */
class ModeSetEvent implements AsyEvent {

	private final ModeSetActivity activity;

	ModeSetEvent(ModeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Object object) {
		// Any exception, including a result that is not a TaskEntity, is dropped and the wheels
		// stay where they are.
		try {
			TaskEntity taskEntity = (TaskEntity) object;
			activity.lessonModeId = taskEntity.getLessonmodelid();
			activity.weatherModeId = taskEntity.getWeathermodelid();
			activity.lessonRollingView.setSelected(activity.indexOfModeId(activity.lessonModes, activity.lessonModeId));
			activity.weatherRollingView.setSelected(activity.indexOfModeId(activity.weatherModes, activity.weatherModeId));
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(Object failureReason) {
	}
}
