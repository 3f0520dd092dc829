package com.mx.garrano.utils;

/**
 * URL编码判断
 */
public class UrlEncoderUtils {

	/**
	 * 字符串中是否含有URL编码的字符(%XX)
	 */
	public static boolean hasUrlEncoded(String str) {
		if (str == null) {
			return false;
		}
		// The scan stops two chars before the end, so a trailing "%4" does not count but "%4a"
		// does.
		for (int i = 0; i + 2 < str.length(); i++) {
			if (str.charAt(i) == '%' && isHex(str.charAt(i + 1)) && isHex(str.charAt(i + 2))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
