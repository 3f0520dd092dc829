/*
 * Holds the integer and string codes shared by the inspection screens, plus two lookups built on
 * them. getInspectionWebUrl turns an arrangement or view type into a business page address that
 * carries the stored user code. getTabs turns a view type into a fresh list of filter tabs, each a
 * label with a string parameter. Several groups reuse the same numbers, so a code has meaning only
 * together with the method or extra that receives it. LOCATION_UNKNOWN, at -190, lies outside both
 * the latitude and longitude ranges and marks a missing coordinate.
 */
package com.campus.inspection;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.inspection.bean.TabSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constant is public static, and CHECK_USERCODE alone is non-final, so any code can reassign
 * it and all readers see the change.
 */
public class InspectionConstant {
    /**
     * 弹窗选择开始
     */
    public static final int POPUP_SELECT_FIRST = 0;

    /**
     * Popup selection indexes count up from POPUP_SELECT_FIRST at 0.
     */
    public static final int POPUP_SELECT_SECOND = 1;

    public static final int POPUP_SELECT_THIRD = 2;

    /**
     * 弹窗选择结束
     */


    /**
     * 扫描结果标记开始
     */
    public static String CHECK_USERCODE = "";

    /**
     * Equals INTENT2SCAN_START and POPUP_SELECT_THIRD, so the value is told apart only by where it
     * is used.
     */
    public static final int SCAN_BACK_INTENTCODE = 2;

    /**
     * 扫描结果标记结束
     */


    /**
     * 巡查跳转类型开始
     */
    public static final String CURRENT_DAY = "currentDay";

    // 查看类型
    public static final String TYPE = "type";
    // 单个成员数据
    public static final String MEMBER_DATA = "memberData";

    // 组织跳转个人，地点查看（要区分今日查看和历史查看）
    // 今日个人查看
    public static final int TODAY_ORG_MEMBER = 4;
    // 今日地点查看
    public static final int TODAY_ORG_PLACE = 1;
    // 今日人员地点
    public static final int TODAY_PLACE = 0;
    // 历史地点查看
    public static final int HISTORY_ORG_PLACE = 3;
    // 历史人员查看
    public static final int HISTORY_ORG_MEMBER = 5;
    // 历史人员地点过期
    public static final int HISTORY_ORG_PLACE_OUTDATE = 6;
    // 历史人员地点
    public static final int HISTORY_PLACE = 2;

    // 巡查全部跳转
    public static final int INSPECTION_COUNT = 3;
    // 问题数量跳转
    public static final int INSPECTION_QUESTION_COUNT = 4;

    /**
     * 巡查跳转类型结束
     */


    /**
     * 扫描页面跳转开始
     */

    // 扫描
    public static final int INTENT2SCAN_SET = 1;
    /**
     * 跳转到扫描界面
     */
    public static final int INTENT2SCAN_START = 2;

    /**
     * 扫描跳转结束
     */


    /**
     * 工作统计详情开始
     */
    public static final int CONTENT_CLICK_STATE = 0;
    /**
     * Statistics detail click codes run from 0 to 3 and overlap the record click codes below.
     */
    public static final int CONTENT_CLICK_OPERATE = 1;
    public static final int CONTENT_CLICK_PROBLEM = 2;
    public static final int CONTENT_CLICK_LOCATION = 3;

    /**
     * 巡查安排
     */
    // 全部
    public static final int ARRANGE_SCHOOL = 0;
    // 个人
    public static final int ARRANGE_PERSON = 1;
    // 地点
    public static final int ARRANGE_POINT = 2;

    /**
     * 记录点击事件
     */
    // 定位
    public static final int RECORD_CLICK_LOCATION = 0;
    public static final int RECORD_CLICK_DETAIL = 1;

    /**
     * 默认坐标
     */
    public static final double LOCATION_UNKNOWN = -190;

    /**
     * 工作统计详情结束
     */

    // 获取巡查web地址
    public static String getInspectionWebUrl(int type, String content) {
        // 获取当前用户code
        String usercode = PreferencesUtils.getSharePreStr(MyApplication
                .getInstance(), "USER_CODE");
        // The arrangement types pick a patrol arrangement page, and only ARRANGE_POINT adds
        // content as pointid. For example, type 2 with content "p7" gives BUSINESS_URL +
        // "/patrol/getArrangeOfPoint.action?pointid=p7&usercode=" followed by the stored code. The
        // user code is read from preferences on every call.
        if (type == InspectionConstant.ARRANGE_SCHOOL) {
            // 全部
            return Constants.BUSINESS_URL + "/patrol/getArrangeOfSchool.action?usercode=" + usercode;
        } else if (type == InspectionConstant.ARRANGE_PERSON) {
            // 个人
            return Constants.BUSINESS_URL + "/patrol/getArrangeOfPerson.action?usercode=" + usercode;
        } else if (type == InspectionConstant.ARRANGE_POINT) {
            // 地点
            return Constants.BUSINESS_URL + "/patrol/getArrangeOfPoint.action?pointid=" + content
                    + "&usercode=" + usercode;
        } else if (type == InspectionConstant.TODAY_ORG_MEMBER) {
            //今日巡查按个人点击
            return Constants.BUSINESS_URL + "web/getPatrolFormPage.action?usercode=" + usercode;
        } else {
            // Every other type, including INSPECTION_COUNT, lands on the statistic page.
            // INSPECTION_QUESTION_COUNT shares the value 4 with TODAY_ORG_MEMBER, so it gets the
            // form page above instead.
            return Constants.BUSINESS_URL + "/patrolStatisticPage.action?usercode=" + usercode;
        }
    }


    /**
     * 获取巡查标签
     */
    public static List<TabSelectBean> getTabs(int type) {
        // The today and history place views share tab sets. For example, TODAY_PLACE 0 and
        // TODAY_ORG_PLACE 1 both get the pending, completed and abnormal-point tabs, with params 1
        // to 3.
        switch (type) {
            case TODAY_PLACE:
            case TODAY_ORG_PLACE:
                return getTodayTabs();
            case InspectionConstant.TODAY_ORG_MEMBER:
                return getOrgTabs();
            case HISTORY_PLACE:
            case HISTORY_ORG_PLACE:
                return getHistoryTabs();
            case HISTORY_ORG_MEMBER:
                return getOrgHistoryTabs();
            case HISTORY_ORG_PLACE_OUTDATE:
                return getHistoryOutdateTabs();
            default:
                // Any type outside 0 to 6 falls back to the same single tab as HISTORY_ORG_MEMBER.
                return getOrgHistoryTabs();
        }
    }

    // 今日个人地点查看
    public static List<TabSelectBean> getTodayTabs() {
        // Each getter builds a new list per call, so a caller can change its result without
        // affecting other screens.
        List<TabSelectBean> tabList = new ArrayList<>();
        tabList.add(new TabSelectBean("待完成").setParam("1"));
        tabList.add(new TabSelectBean("已完成").setParam("2"));
        tabList.add(new TabSelectBean("异常点").setParam("3"));
        return tabList;
    }

    // 今日组织查看
    public static List<TabSelectBean> getOrgTabs() {
        List<TabSelectBean> tabList = new ArrayList<>();
        tabList.add(new TabSelectBean("按完成率排序").setParam("0"));
        return tabList;
    }

    // 历史地点查看
    public static List<TabSelectBean> getHistoryTabs() {
        // This tab and the today organisation tab both send param 0, but they are separate lists
        // with different labels.
        List<TabSelectBean> tabList = new ArrayList<>();
        tabList.add(new TabSelectBean("全部").setParam("0"));
        return tabList;
    }

    // 历史个人查看
    public static List<TabSelectBean> getOrgHistoryTabs() {
        List<TabSelectBean> tabList = new ArrayList<>();
        tabList.add(new TabSelectBean("按过期未检排序").setParam("1"));
        return tabList;
    }

    // 过期
    public static List<TabSelectBean> getHistoryOutdateTabs() {
        List<TabSelectBean> tabList = new ArrayList<>();
        // Param 4 follows the today tabs' 1 to 3, and getTabs returns this list only for
        // HISTORY_ORG_PLACE_OUTDATE.
        tabList.add(new TabSelectBean("过期").setParam("4"));
        return tabList;
    }


}
