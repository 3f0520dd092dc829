/*
 * Calendar helpers for month grids: a leap-year test, the day count of a month numbered 1 to 12,
 * and the weekday of a month's first day, counted from 0 for Sunday.
 */
package com.campus.guangbo.calendar;

import java.util.Calendar;

public class SpecialCalendar {

	/**
	 * Example: 2000 and 2024 are leap years; 1900 and 2023 are not.
	 */
	public boolean isLeapYear(int year) {

		// 判断是否是闰年
		if (year % 100 == 0 && year % 400 == 0) {
			return true;
		} else if ((year % 100 != 0) && (year % 4 == 0)) {
			return true;
		} else {
			return false;
		}
	}

	private int daysInMonth = 0; // 某月的天数
	private int firstWeekday = 0; // 某月第一天为星期几

	/**
	 * The result is also kept in daysInMonth; a month outside 1 to 12 returns whatever that field
	 * last held.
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
			// 闰年2月共29天
			if (isLeapyear) {
				daysInMonth = 29;
			} else {
				daysInMonth = 28;
			}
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

	// Calendar的month取值范围为0~11，而参数month为1~12，故减1
	public int getWeekdayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);

		// Example: if the first of the month is a Monday, DAY_OF_WEEK is 2 and the method returns
		// 1.
		int weekday = c.get(Calendar.DAY_OF_WEEK) - 1; // DAY_OF_WEEK: 1 = SUNDAY, 7 = SATURDAY
		firstWeekday = weekday;

		return firstWeekday;

	}

}
