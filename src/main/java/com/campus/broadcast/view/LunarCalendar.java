package com.campus.broadcast.view;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * 农历:由公历日期求农历日期、属相和天干地支(农历换算用系统的 ChineseCalendar)
 */
public class LunarCalendar {

	private static final String[] CHINESE_NUMBER = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_PREFIX = { "初", "十", "廿", "三" };
	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	/** 最近一次换算的农历年所闰的月份,0为无闰月 */
	public int leapMonth = 0;

	/**
	 * 公历日期对应的农历
	 *
	 * @param year  公历年
	 * @param month 公历月(1-12,超出时顺延到前后年份)
	 * @param day   公历日
	 * @param isday false:初一显示月份名,其余显示日;true:月份名加日
	 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		// GregorianCalendar months are 0-based and lenient, so month 13 rolls into January of the
		// next year. Noon keeps the instant well away from either midnight.
		GregorianCalendar solar = new GregorianCalendar(year, month - 1, day, 12, 0, 0);
		ChineseCalendar lunar = new ChineseCalendar();
		// Both calendars use the default zone, so the same instant falls on the same day in each.
		lunar.setTimeZone(android.icu.util.TimeZone.getDefault());
		lunar.setTimeInMillis(solar.getTimeInMillis());
		// MONTH is 0-based, so adding 1 gives 1-12. A leap month keeps the number of the month it
		// repeats.
		int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		// This also updates the public leapMonth field, so that field always reflects the last
		// date converted.
		leapMonth = findLeapMonth(lunar.get(ChineseCalendar.EXTENDED_YEAR));
		String monthText = (leap ? "闰" : "") + MONTH_NAME[lunarMonth - 1] + "月";
		if (isday) {
			return monthText + getChinaDayString(lunarDay);
		}
		if (lunarDay == 1) {
			return monthText;
		}
		return getChinaDayString(lunarDay);
	}

	/** 农历年中的闰月,0为无闰月 */
	private int findLeapMonth(int extendedYear) {
		ChineseCalendar cal = new ChineseCalendar();
		cal.setTimeZone(android.icu.util.TimeZone.getDefault());
		cal.clear();
		cal.set(ChineseCalendar.EXTENDED_YEAR, extendedYear);
		cal.set(ChineseCalendar.MONTH, 0);
		cal.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		cal.set(ChineseCalendar.DAY_OF_MONTH, 1);
		// A lunar year has at most 13 months, 12 plus one leap month, so 13 steps cover it.
		// Leaving the year ends the loop early.
		for (int i = 0; i < 13; i++) {
			if (cal.get(ChineseCalendar.EXTENDED_YEAR) != extendedYear) {
				break;
			}
			if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				// This returns the number of the month that is repeated. A leap month after the
				// fourth month gives 4.
				return cal.get(ChineseCalendar.MONTH) + 1;
			}
			cal.add(ChineseCalendar.MONTH, 1);
		}
		return 0;
	}

	/** 农历日的中文写法:初一……三十 */
	public String getChinaDayString(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// day must be 1-30. For day 23, 23 % 10 = 3 picks 三 and 23 / 10 = 2 picks 廿, giving 廿三.
		// Day 9 gives 初九.
		int n = day % 10 == 0 ? 9 : day % 10 - 1;
		return DAY_PREFIX[day / 10] + CHINESE_NUMBER[n];
	}

	/** 公历年对应的属相 */
	public String animalsYear(int year) {
		// Year 4 maps to index 0. For 2020, (2020 - 4) % 12 = 0 gives 鼠. The double modulo keeps
		// years below 4 in range.
		return ANIMALS[((year - 4) % 12 + 12) % 12];
	}

	/** 公历年对应的天干地支,如 甲子 */
	public String cyclical(int year) {
		int num = year - 4;
		// The stems repeat every 10 years and the branches every 12. For 1984, 1980 % 10 = 0 and
		// 1980 % 12 = 0 give 甲子.
		return GAN[(num % 10 + 10) % 10] + ZHI[(num % 12 + 12) % 12];
	}
}
