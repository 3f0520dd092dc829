package com.campus.guangbo;

import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;

/**
 * 定时播报时间滚轮停止滚动:刷新时间和超时提示
 */
class SetTaskExeTimeScrollListener implements OnWheelScrollListener {

	private final SetTaskExeTimeActivity activity;

	SetTaskExeTimeScrollListener(SetTaskExeTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == activity.monthWheel || wheel == activity.yearWheel) {
			activity.resetDayWheel();
		}
		// Same update as onChanged, run again on stop so the final wheel values show.
		activity.updateTimeText(true);
	}
}
