/*
 * Integer codes for where a scan was started, passed in the FROM intent extra, plus intent key
 * names. Three helpers group the codes into inspection (1 to 4), guide (5 and 6) and meeting (7 to
 * 9) sources. The shortcut value 0 falls in none of the groups, so scans started from it are not
 * limited by code type.
 */
package com.campus.scan;

public class ScanConstant {

	public static final int FROM_SHORTCUT = 0;// 快速入口
	public static final int FROM_INSPECTION_HOME = 1;// 主页首次巡检扫码
	public static final int FROM_INSPECTION_START = 2;// 主页开始巡检或者主页重新巡检
	public static final int FROM_INSPECTION_OFFLINE = 3;// 离线巡检
	public static final int FROM_INSPECTION_SET = 4;// 用户中心页面设置巡检点
	public static final int FROM_GUIDE_SIGN = 5;
	public static final int FROM_GUIDE_SET = 6;
	public static final int FROM_MEETING_SIGN = 7;//会议签到
	public static final int FROM_MEETING_SET = 8;//设置会议室类型二维码在识别的时候
	public static final int FROM_MEETING_SET_NEEDSELECTROOM = 9;//设置会议室识别二维码的时候，需要选择会议室

	public static final String QRCODE = "qrcode";
	public static final String MAY_SHOWRESULT = "mayshowresult";
	public static final String FROM = "from";

	/**
	 * Any value outside 1 to 4, including negatives, gives false.
	 */
	public static boolean isFromInspection(int fromType) {
		return fromType == FROM_INSPECTION_HOME || fromType == FROM_INSPECTION_START || fromType == FROM_INSPECTION_OFFLINE || fromType == FROM_INSPECTION_SET;
	}

	public static boolean isFromGuide(int fromType) {
		return fromType == FROM_GUIDE_SIGN || fromType == FROM_GUIDE_SET;
	}
	
	public static boolean isFromMeeting(int fromType) {
		return fromType == FROM_MEETING_SIGN || fromType == FROM_MEETING_SET || fromType == FROM_MEETING_SET_NEEDSELECTROOM;
	}
}
