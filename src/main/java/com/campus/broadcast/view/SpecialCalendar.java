/*
 * Supplies month lengths, the weekday of a month's first day and the Gregorian leap-year test for
 * building a calendar grid.
 */
package com.campus.broadcast.view;

import java.util.Calendar;

/**
 * 特殊日历的 创建日期和星期几
 */
public class SpecialCalendar {

	private int daysInMonth = 0;

	private int firstWeekday = 0;

	public SpecialCalendar() {

	}

	/**
	 * Months outside 1 to 12 match no case and return the value left from the previous call, 0 at
	 * first.
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			daysInMonth = isLeapyear ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonth = 30;
			break;
		}
		return daysInMonth;
	}

	/**
	 * Returns 0 for Sunday up to 6 for Saturday; March 2024 starts on a Friday, giving 5.
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		firstWeekday = cal.get(Calendar.DAY_OF_WEEK);

		firstWeekday = firstWeekday - 1;

		return firstWeekday;
	}

	/**
	 * Follows the Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
	 */
	public boolean isLeapYear(int year) {
		return (year % 100 == 0 && year % 400 == 0)
				|| (year % 100 != 0 && year % 4 == 0);
	}
}
