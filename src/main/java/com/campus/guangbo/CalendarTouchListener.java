package com.campus.guangbo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 日历左右滑动切换月份(向左滑下一月,向右滑上一月)
 */
class CalendarTouchListener implements View.OnTouchListener {

	private static final int FLING_MIN_DISTANCE = 80;

	private final MyCalandarView calandarView;
	private GestureDetector gestureDetector;

	CalendarTouchListener(MyCalandarView calandarView) {
		this.calandarView = calandarView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Created on the first touch, because the Context comes from the touched view.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e1.getX() - e2.getX();
					// A fling needs at least 80 raw pixels of horizontal travel, and more
					// horizontal than vertical. Otherwise it returns false and the grid keeps the
					// event.
					if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(e1.getY() - e2.getY())) {
						return false;
					}
					// dx > 0 means the finger moved left, which shows the next month.
					changeMonth(dx > 0 ? 1 : -1);
					return true;
				}
			});
		}
		// 点击仍交给GridView处理
		return gestureDetector.onTouchEvent(event);
	}

	private void changeMonth(int step) {
		int year = calandarView.year;
		int month = calandarView.month + step;
		// Wraps the year: December plus 1 is January of the next year, and January minus 1 is
		// December of the previous year.
		if (month > 12) {
			month = 1;
			year++;
		} else if (month < 1) {
			month = 12;
			year--;
		}
		// Always the 1st of the month, written year-month-1 with no zero padding.
		calandarView.setTime(year + "-" + month + "-1");
		// 新建的日历需要重新标记已设置模式的日期
		calandarView.setMarkDates(calandarView.markedDates);
		if (calandarView.updateListener != null) {
			calandarView.updateListener.updateClickListener();
		}
	}
}
