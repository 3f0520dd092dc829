package com.campus.guangbo;

import android.view.View;
import android.widget.AdapterView;

/**
 * 日历点击某天:记录选中的日期,刷新显示并通知外部
 */
class CalendarItemClickListener implements AdapterView.OnItemClickListener {

	private final MyCalandarView calandarView;

	CalendarItemClickListener(MyCalandarView calandarView) {
		this.calandarView = calandarView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 开始/结束位置都多算了一行(7),只响应本月的日期
		int startPosition = calandarView.adapter.getStartPositon();
		int endPosition = calandarView.adapter.getEndPosition();
		if (startPosition <= position + 7 && position <= endPosition - 7) {
			// Keeps only the part of the item text before the first dot as the day.
			String day = calandarView.adapter.getDateByClickItem(position).split("\\.")[0];
			// Year and month come from the month on screen, so a click after swiping selects a day
			// in that month.
			calandarView.year2 = calandarView.adapter.getShowYear();
			calandarView.month2 = calandarView.adapter.getShowMonth();
			calandarView.day2 = day;
			// The selected date is rebuilt from year2/month2/day2 before the grid redraws.
			calandarView.adapter.setSelectDate(calandarView.getSelectData());
			calandarView.adapter.notifyDataSetChanged();
			if (calandarView.updateListener != null) {
				calandarView.updateListener.updateClickListener();
			}
		}
	}
}
