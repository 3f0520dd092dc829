/*
 * Defines the intent extra key and the source codes that tell NFCUtil which screen asked for a tag
 * read; codes 1 to 4 form the inspection group and 5 and 6 the guide group.
 */
package com.campus.nfc;

public class NFCConstant {
	public static final String FROM = "FROM";
	public static final int FROM_INSPECTION_HOME = 1;
	public static final int FROM_INSPECTION_START = 2;
	public static final int FROM_INSPECTION_OFFLINE = 3;
	public static final int FROM_INSPECTION_SET = 4;
	public static final int FROM_GUIDE_SIGN = 5;
	public static final int FROM_GUIDE_SET = 6;
	
	public static boolean isFromInspection(int from) {
		return from == FROM_INSPECTION_HOME || from == FROM_INSPECTION_START
				|| from == FROM_INSPECTION_OFFLINE
				|| from == FROM_INSPECTION_SET;
	}
	
	public static boolean isFromGuide(int from) {
		return from == FROM_GUIDE_SIGN || from == FROM_GUIDE_SET;
	}
}
