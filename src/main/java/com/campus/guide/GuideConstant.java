/*
 * Holds shared keys, option codes and mutable static state for the guide feature, and builds web
 * page URLs for it. getGuideWebUrl reads the stored user code from preferences each call and picks
 * one of three endpoints from the type code. getCurrentTime adds the stored TIME_GAP offset to the
 * device clock.
 */
package com.campus.guide;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.ProtectListBean;
import com.mx.garrano.utils.PreferencesUtils;

public class GuideConstant {
	/**
	 * 打开web中详情集合展示界面的入口
	 */
	public static final String GUIDE_POINT_ID = "GUIDE_POINT_ID";
	/**
	 * Further string keys alongside GUIDE_POINT_ID.
	 */
	public static final String GUIDE_PROTECT_ID = "GUIDE_PROTECT_ID";
	public static final String GUIDE_SINGN_ID = "GUIDE_SINGN_ID";
	public static final String GUIDE_INFO = "GUIDE_INFO";

	/**
	 * 添加日报标记
	 */
	public static final int REPORT_ADD = 1;
	/**
	 * 查看报告
	 */
	public static final int REPORT_LOOK = 0;

	/**
	 * 安排
	 */
	public static final int ARRANGE_SCHOOL = 0;
	/**
	 * These match the type codes of getGuideWebUrl: 0 school page, 1 my guide page, 2 point
	 * arrangement page.
	 */
	public static final int ARRANGE_PERSON = 1;
	public static final int ARRANGE_COUNT = 2;

	public static final String FROM = "FROM";
	/**
	 * H5页面通过bridge获取的签到信息，变为保存签到的行为标记
	 */
	public static final String GUIDE_CODE = "GUIDE_CODE";

	/**
	 * 当天的报告按钮
	 */
	public static final int ADD_SOME_REPORT = 2;
	public static final int ADD_TODAY_REPORT = 1;
	/**
	 * 弹窗选项序号
	 */
	public static final int POPUP_SELECT_FIRST = 0;
	public static final int POPUP_SELECT_SECOND = 1;
	public static final int POPUP_SELECT_THIRD = 2;
	public static final int POPUP_SELECT_FOURTH = 3;
	public static final int POPUP_SELECT_FIFIH = 4;

	public static final String SEARCHDATE = "SEARCHDATE"; // 当前的时间
	/**
	 * Static and mutable, so every part of the process sees the same selection; both stay null
	 * until assigned.
	 */
	public static GuideBean guideBean = null; // 当前选择的老师对象
	public static ProtectListBean protectBean = null; // 当前选择的人对象
	public static final String POINT_ID = "pointId"; // 当前的pointId
	public static final String PROTECT_ID = "protectId"; // 当前的protectId
	public static final String CURRENT_DAY = "currentDay";
	/**
	 * Offset in milliseconds added to the device clock; with a gap of 5000, getCurrentTime returns
	 * five seconds ahead of System.currentTimeMillis().
	 */
	public static long TIME_GAP = 0; // 时间差

	public static long getCurrentTime() {//获取加上时间差的时间
		return System.currentTimeMillis() + TIME_GAP;
	}

	/**
	 * 获取web的网页信息
	 * 
	 * @param type 0学校 1我的护导 2护导点安排
	 * @param pointId 护导点id（type为2时使用）
	 */
	public static String getGuideWebUrl(int type, String pointId) {
		String url = "";
		// Read on every call, so a change to the stored user code is reflected in the next URL.
		String usercode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
		// A type other than 0, 1 or 2 leaves the URL as the empty string.
		if (type == 0) {
			url = Constants.BUSINESS_URL + "/phoneprotectguide/showSchoolProtect.action?usercode=" + usercode;
		} else if (type == 1) {
			url = Constants.BUSINESS_URL + "/phoneprotectguide/showMyProtect.action?usercode=" + usercode;
		} else if (type == 2) {
			// pointId is used only for type 2.
			url = Constants.BUSINESS_URL + "/patrol/getArrangeOfPoint.action?pointid=" + pointId + "&usercode=" + usercode;
		}

		return url;
	}

}
