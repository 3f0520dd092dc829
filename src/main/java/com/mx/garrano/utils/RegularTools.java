package com.mx.garrano.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularTools {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern IP_ADDR = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 是否含有表情符号(emoji)
	 */
	public static boolean isEmoji(String source) {
		if (source == null) {
			return false;
		}
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (isEmojiCodePoint(codePoint)) {
				return true;
			}
			// Step by the code point's char count, so a surrogate pair is tested once as a whole
			// and not as two halves.
			i += Character.charCount(codePoint);
		}
		return false;
	}

	private static boolean isEmojiCodePoint(int c) {
		return (c >= 0x1F000 && c <= 0x1FAFF) // 表情, 符号和图形
				|| (c >= 0x2600 && c <= 0x27BF) // 杂项符号, 装饰符号
				|| (c >= 0x2B00 && c <= 0x2BFF)
				|| (c >= 0xFE00 && c <= 0xFE0F) // 变体选择符
				|| c == 0x200D || c == 0x20E3
				|| (c >= 0xE0020 && c <= 0xE007F);
	}

	/**
	 * 是否为手机号码(11位, 1开头)
	 */
	public static boolean isMobile(String mobile) {
		// Surrounding whitespace is trimmed first. The number must be 11 digits, starting with 1
		// and then 3-9.
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * 是否为IPv4地址
	 */
	public static boolean isIPAddr(String addr) {
		return addr != null && IP_ADDR.matcher(addr.trim()).matches();
	}
}
