/*
 * Gathers shared intent keys, request and status codes, endpoint URLs built from
 * Constants.BUSINESS_URL and the Bluetooth state codes that BluetoothHelp posts. It also holds two
 * date-formatting helpers and the fixed list of top menu entries. Codes are unique only within
 * their own group: ASK_LEAVE_APPROVAL, ARTICLE_WAIT_EXAMINE, AUSER_WAIT_EXAMINE, REFRESH_RECORD
 * and BLUETOOTH_STATE_NO all equal 1. A receiver must therefore know which group a value belongs
 * to.
 */
package com.campus.teacherattendance;

import com.campus.conmon.Constants;
import com.campus.teacherattendance.bean.SignTopBean;
import com.mx.garrano.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Constant {

    public static final int ASK_LEAVE_SELF = 0;
    public static final int ASK_LEAVE_APPROVAL = 1;

    public static final String ASK_LEAVE = "ASK_LEAVE";
    public static final String ASK_LEAVE_ID = "ASK_LEAVE_ID";
    public static final String ASK_LEAVE_INFO = "ASK_LEAVE_INFO";

    public static final String MACHINE_LIST = "MACHINE_LIST";

    // 查询统计接口
    public static final String MINE_COUNT = Constants.BUSINESS_URL + "teacherAttendDailyOverview.action";
    public static final String ALL_COUNT = Constants.BUSINESS_URL + "teacherAttendDailyStatistic.action";

    public static final int ARTICLE_ISNOT_EXIST = -1;
    public static final int ARTICLE_WAIT_EXAMINE = 1;
    public static final int ARTICLE_REJECTED = 2;
    public static final int ARTICLE_AGREE = 3;
    public static final int ARTICLE_EXAMINING = 4;
    public static final int ARTICLE_CANCEL = 5;
    public static final int ARTICLE_MODIFIY = -2;
    public static final int ARTICLE_RESUMPTION = 6;

    public static final int AUSER_REVOKE = -1;
    public static final int AUSER_GONE = 0;
    public static final int AUSER_WAIT_EXAMINE = 1;
    public static final int AUSER_REJECTED = 2;
    public static final int AUSER_AGREE = 3;
    public static final int AUSER_NO = 4;
    // 跳转详情页面时的TYPE
    public static final String AUSER_SURETYPE = "AUSER_SURETYPE";

    // 选择审批人请求码

    public static final int MODFIY_APPROVER = 1000;
    public static final int SELECT_APPROVER_ADD = 1001;
    public static final int SELECT_APPROVER_CHANGE = 1002;

    public static final int REFRESH_RECORD = 1;
    public static final int REFRESH_APPROVAL = 2;
    public static final int REFRESH_DETAIL = 3;

    /**
     * Passed by BluetoothHelp.postState as the payload of message 3, then handed to
     * BluetoothListener.state.
     */
    public static final int BLUETOOTH_STATE_LOW = 0;
    public static final int BLUETOOTH_STATE_NO = 1;
    public static final int BLUETOOTH_STATE_CLOSE = 2;
    public static final int BLUETOOTH_STATE_NOFIND = 3;
    public static final int BLUETOOTH_STATE_OK = 4;


    /**
     * Formats as month-day hour:minute in the default locale and time zone, for example "03-07
     * 14:05". A new formatter is made on each call, so no SimpleDateFormat is shared between
     * callers.
     */
    public static String getFormateDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Returns HH:mm for an earlier time within one day of the reference, 昨天 or 前天 for one or two
     * days back, and otherwise the time formatted with format. The reference is now, truncated to
     * the precision of format by a format-then-parse round trip. If format has no hour, minute or
     * second field, the reference is first moved one day ahead.
     */
    public static String getFormateDate(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = simpleDateFormat.format(date);
        Date curdate = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(curdate);
        if (!format.contains("HH") && !format.contains("mm") && !format.contains("ss")) {
            cal.add(GregorianCalendar.DATE, 1);//把日期往后增加一天
        }
        Date tomo = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(tomo);
        Date today = new Date();
        try {
            // If parsing fails, today stays the current moment and the comparison uses it
            // untruncated.
            today = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example with format "yyyy-MM-dd": the reference is tomorrow at 00:00. Today at 10:00 is
        // 14 hours before it, so the quotient is 0 and "10:00" comes from characters 11 to 16 of
        // the full timestamp. Yesterday at 10:00 is 38 hours before it, giving quotient 1 and 昨天.
        // A later time gives a non-positive difference and falls through to the formatted date.
        if ((today.getTime() - date.getTime()) > 0
                && (today.getTime() - date.getTime()) / 86400000 == 0) {
            // 今天
            str = str.substring(11, 16);
        } else if ((today.getTime() - date.getTime()) / 86400000 == 1) {
            // 昨天
            str = "昨天";
        } else if ((today.getTime() - date.getTime()) / 86400000 == 2) {
            // 前天
            str = "前天";
        } else {
            try {
                str = formatter.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Entries are always in this order: 请假 at index 0, 审批 at 1 and 统计 at 2, each with its
     * drawable.
     */
    public static List<SignTopBean> getSignTopList() {
        List<SignTopBean> list = new ArrayList<SignTopBean>();
        int leavewd = R.drawable.ic_kaoqin_leave;
        int djwd = R.drawable.ic_kaoqin_approve;
        int tongjiwd = R.drawable.ic_kaoqin_statistics;
        SignTopBean qingjiaBean = new SignTopBean("请假", leavewd);
        list.add(qingjiaBean);
        SignTopBean jiabanBean = new SignTopBean("审批", djwd);
        list.add(jiabanBean);
        SignTopBean tongjiBean = new SignTopBean("统计", tongjiwd);
        list.add(tongjiBean);

        return list;
    }
}
