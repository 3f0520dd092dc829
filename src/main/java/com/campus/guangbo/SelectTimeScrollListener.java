package com.campus.guangbo;

import com.campus.wheel.widget.OnWheelScrollListener;
import com.campus.wheel.widget.WheelView;

/**
 * 时间滚轮停止滚动:刷新显示的时间,早于最小时间时提示并回滚
 */
class SelectTimeScrollListener implements OnWheelScrollListener {

	private final SelectTime selectTime;

	SelectTimeScrollListener(SelectTime selectTime) {
		this.selectTime = selectTime;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == selectTime.monthWheel || wheel == selectTime.yearWheel) {
			selectTime.resetDayWheel();
		}
		// true here allows rolling back a time earlier than the minimum, now that scrolling has
		// finished.
		selectTime.updateTimeText(true, true);
	}
}
