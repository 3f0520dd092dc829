package com.mx.garrano.utils;

/**
 * 字符串工具: 判空和数字转换
 */
public class StringUtils {

	private StringUtils() {
		throw new AssertionError();
	}

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null或长度为0 (同isEmpty)
	 */
	public static boolean isNullOrEmpty(CharSequence str) {
		return isEmpty(str);
	}

	/**
	 * 转为int, 不能转换时返回defaultValue
	 */
	public static int convert2Int(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Input is trimmed first, so " 42 " gives 42. Out-of-range input such as "2147483648"
			// returns defaultValue.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 转为long, 不能转换时返回defaultValue
	 */
	public static long convert2Long(String str, long defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Out-of-range values beyond the long range also return defaultValue.
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 转为double, 不能转换时返回defaultValue
	 */
	public static double convert2Double(String str, double defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// parseDouble also accepts "NaN", "Infinity" and a trailing "d" or "f". These are
			// returned as values, not as defaultValue.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
