package com.mx.garrano.utils.base64;

import java.nio.charset.Charset;

/**
 * Base64编码(标准字母表, 不换行)
 */
public class Base64 {

	/**
	 * 把字符串按charsetName取字节后做Base64编码
	 */
	public static String encode(String str, String charsetName) {
		if (str == null) {
			return null;
		}
		// An unknown charsetName makes Charset.forName throw. A null str returns null.
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(Charset.forName(charsetName)));
	}
}
