package com.campus.guangbo;

import com.campus.wheel.widget.OnWheelChangedListener;
import com.campus.wheel.widget.WheelView;

/**
 * 时间滚轮数值变化:年、月变化时重建日滚轮,并刷新显示的时间(不回滚)
 */
class SelectTimeChangedListener implements OnWheelChangedListener {

	private final SelectTime selectTime;

	SelectTimeChangedListener(SelectTime selectTime) {
		this.selectTime = selectTime;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == selectTime.monthWheel || wheel == selectTime.yearWheel) {
			// The number of days depends on year and month, so the day wheel is rebuilt before the
			// text updates.
			selectTime.resetDayWheel();
		}
		// false means no roll back while the wheel is still moving; SelectTimeScrollListener does
		// that once it stops.
		selectTime.updateTimeText(true, false);
	}
}
