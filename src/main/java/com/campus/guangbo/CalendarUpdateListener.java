package com.campus.guangbo;

import android.view.View;

/**
 * 模式设置页:日历选中某天后,保存当前滚轮选择,刷新日期和天气并查询该天的模式
 */
class CalendarUpdateListener implements MyCalandarView.UpdateClickListener {

	private final ModeSetActivity activity;

	CalendarUpdateListener(ModeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void updateClickListener() {
		activity.selectedDate = activity.calendarView.getSelectData();
		activity.saveSelectedModes();
		// Every '/' becomes 月, and every space becomes 日 followed by a space.
		activity.weekTextView.setText(activity.dateOfWeek(activity.selectedDate).replace("/", "月").replace(" ", "日 "));
		String weather = activity.dateOfWeather(activity.selectedDate);
		// An empty weather string hides the view instead of leaving a blank line.
		if (weather.length() == 0) {
			activity.weatherTextView.setVisibility(View.GONE);
		} else {
			activity.weatherTextView.setText(weather);
			activity.weatherTextView.setVisibility(View.VISIBLE);
		}
		// The query key is the selected date with its dashes removed.
		activity.dateString = activity.selectedDate.replace("-", "");
		// The result goes to modeSetEvent, which moves both wheels.
		new BroadUtil(activity.getBaseContext(), activity.modeSetEvent).getDayMode(activity.dateString);
	}
}
