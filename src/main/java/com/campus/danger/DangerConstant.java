/*
 * Holds shared constants for the hazard screens: tab-title arrays for the home, list and student
 * views, the string status codes "1" to "7", and a method that builds the count tips.
 */
package com.campus.danger;

import com.campus.danger.bean.DangerTipBean;
import com.mx.garrano.R;

import java.util.ArrayList;

public class DangerConstant {
	//Toptitle:全部我上报的我处理的
	public static final String[] HOMETITLES = {"全部","我上报的","我处理的"};

	//Listtitle:全部待处理处理中已处理
	public static final String[] LISTTITLES = {"全部","待处理","处理中","已处理"};

	//Studenttitle:全部隐患我上报的
	public static final String[] STUDNENTTITLES = {"全部隐患","我上报的"};

	/**
	 * 重要隐患
	 */
	public static final String DANGER_IMPORTANT = "1";
	/**
	 * 延期处理
	 */
	public static final String DANGER_DEAL_LATER = "2";
	public static final String DANGER_LOW_REPORT = "3";
	/**
	 * 责令整改
	 */
	public static final String DANGER_WAIT_DEAL = "4";
	/**
	 * 整改中
	 */
	public static final String DANGER_DEALING = "5";
	/**
	 * 已整改
	 */
	public static final String DANGER_HANDLED = "6";
	public static final String DANGER_WAIT_REFORM = "7";
	/**
	 * Builds a new list on each call. The three tips carry indices 0, 1 and 2 and share one
	 * drawable. The method is not static, so it needs a DangerConstant instance.
	 */
	public ArrayList<DangerTipBean> getCountTips() {
		ArrayList<DangerTipBean> countTips = new ArrayList<DangerTipBean>();
		countTips.add(new DangerTipBean("重大隐患", 0, R.drawable.btn_title_add));
		countTips.add(new DangerTipBean("延期处理", 1, R.drawable.btn_title_add));
		countTips.add(new DangerTipBean("下级上报", 2, R.drawable.btn_title_add));
		return countTips;
	}
	
	
}
