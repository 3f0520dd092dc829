package com.campus.guangbo;

import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.WheelView;

/**
 * 定时播报时间滚轮数值变化:年、月变化时重建日滚轮,并刷新时间和超时提示
 */
class SetTaskExeTimeChangedListener implements OnWheelChangedListener {

	private final SetTaskExeTimeActivity activity;

	SetTaskExeTimeChangedListener(SetTaskExeTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == activity.monthWheel || wheel == activity.yearWheel) {
			// Rebuilt before the text updates, so the day wheel matches the new month's length.
			activity.resetDayWheel();
		}
		activity.updateTimeText(true);
	}
}
