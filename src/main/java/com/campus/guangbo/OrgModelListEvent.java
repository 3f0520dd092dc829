package com.campus.guangbo;

import com.campus.guangbo.model.MarkedDate;
import com.mx.garrano.Interceptor.AsyEvent;

import java.util.ArrayList;

/**
 * 模式设置页:已设置过模式的日期,在日历上标记
 */
class OrgModelListEvent implements AsyEvent {

	private final ModeSetActivity activity;

	OrgModelListEvent(ModeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object) {
		// Kept on the activity so CalendarTouchListener can mark the same dates again after a
		// month change.
		activity.markedDates = (ArrayList<MarkedDate>) object;
		activity.calendarView.setMarkDates(activity.markedDates);
	}

	@Override
	public void onFailure(Object failureReason) {
	}
}
