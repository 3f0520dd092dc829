/*
 * Turns a tapped menu entry or a pushed JSON message into the Android screen it stands for.
 * menuItemOnClick and parse2Business both end in intent2Business or in a direct web page.
 * intent2Business saves the item in a field and may gate it behind a CheckUtils face check.
 * dispatchItem then switches on the item's sort string to build an Intent with extras and start
 * it. The public start* helpers read the saved businessItem for their itemData extra and other
 * choices, so they expect intent2Business, or the two-argument startDevicesControl, to have run
 * first; several branches also read the stored usertype, ORGID, account and token preferences.
 */
package com.mx.garrano.menupower;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.SafePwdActivtiy;
import com.campus.activity.WebviewActivity;
import com.campus.attendance.Attendance;
import com.campus.attendance.LeaveArticleActivity;
import com.campus.attendance.LeaveManngerActivity;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.activity.BroadcastTaskActivity;
import com.campus.broadcast.activity.CommonBroadcastActivity;
import com.campus.broadcast.activity.DevicesContolActivity;
import com.campus.broadcast.activity.MainActivity;
import com.campus.broadcast.activity.ResDirActivity;
import com.campus.camera.CameraActivity;
import com.campus.camera.SchoolActivity;
import com.campus.clazzcircle.ClazzCircleActivity;
import com.campus.clazzcircle.EventsActivity;
import com.campus.clazzcircle.EventsReplyActivity;
import com.campus.conmon.Constants;
import com.campus.danger.DangerEditActivity;
import com.campus.danger.DangerHomeActivity;
import com.campus.danger.DangerListActivity;
import com.campus.face.CheckUtils;
import com.campus.homework.HomeworkSendActivity;
import com.campus.homework.ViewHomeworkActivity;
import com.campus.inspection.activity.HomeActivity;
import com.campus.live.activity.LiveActivity;
import com.campus.myinfo.ShareOperator;
import com.campus.res.activity.ResourceActivity;
import com.campus.res.activity.ResourceClassifyActivity;
import com.campus.res.activity.ResourceSubjectActivity;
import com.campus.safetrain.SafefyTrainActivity;
import com.campus.safetrain.lan.LANSafeTrainActivity;
import com.campus.scan.ScanActivity;
import com.campus.specialexamination.activity.SchoolSpecialExaminationActivity;
import com.campus.specialexamination.activity.SpecialExaminationActivity;
import com.campus.teacherattendance.activity.LeaveCreatActivity;
import com.campus.teacherattendance.activity.SignActivity;
import com.mx.garrano.R;
import com.mx.garrano.activity.EarlyWarnHistoryListActivity;
import com.mx.garrano.activity.MenuItemLevel2Activity;
import com.mx.garrano.books.Books;
import com.mx.garrano.books.ChineseActivity;
import com.mx.garrano.books.Cultures;
import com.mx.garrano.books.EnglishActivity;
import com.mx.garrano.books.MathActivity;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.news.News;
import com.mx.garrano.notify.adjust.SendNotifyActivity;
import com.mx.garrano.notify.adjust.ViewNotificationActivity;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class MenuItemControl {

    /**
     * Context that intents are built against and started from, except in startBroad,
     * startDevicesControl(Context) and one branch of startSafetrain, which use the context they
     * are passed.
     */
    private Context context;
    /**
     * Item currently being handled. It is written by intent2Business and by
     * startDevicesControl(Context, BusinessItem), then read by the face-check callback and by the
     * start* and openDangerHome helpers, which take their itemData extra and other choices from
     * it.
     */
    private BusinessItem businessItem;

    public MenuItemControl(Context context) {
        this.context = context;
    }

    /**
     * Only an entry with nosub equal to 1 and sort "group" goes straight to the second-level menu
     * through checkAndOpen. Every other entry, including a "group" with another nosub value, goes
     * through intent2Business and reaches the "group" case of dispatchItem, which also passes
     * itemData.
     */
    public void menuItemOnClick(final BusinessItem item) {
        if (item.nosub == 1 && "group".equals(item.sort)) {
            checkAndOpen(item);
        } else {
            intent2Business(item);
        }
    }

    /**
     * Reads the type, name, data, url and sharetype keys through PreferencesUtils.isNull. Any
     * exception, such as malformed JSON, is caught and nothing opens.
     */
    public void parse2Business(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String type = PreferencesUtils.isNull(json, "type");
            BusinessItem item = new BusinessItem();
            item.name = PreferencesUtils.isNull(json, "name");
            item.data = PreferencesUtils.isNull(json, "data");
            // With type "1" the url key holds a menu sort, not an address:
            // {"type":"1","url":"homework"} becomes an item with sort "homework" that opens
            // ViewHomeworkActivity through the normal dispatch. check is left unset, so no face
            // check runs.
            if ("1".equals(type)) {
                item.sort = PreferencesUtils.isNull(json, "url");
                intent2Business(item);
            } else {
                // Any other type opens a web page directly through openWebPage rather than
                // dispatchItem; the sort value set here is not read on this path.
                item.sort = "url";
                String url = PreferencesUtils.isNull(json, "url");
                // An empty url value stops here with a short toast and opens nothing.
                if ("".equals(url)) {
                    Toast.makeText(context, "地址有误", Toast.LENGTH_SHORT).show();
                } else {
                    // The data value is merged into the url by Tools.addData2Url, and the icon
                    // field is reused to carry the share JSON built from the whole message, which
                    // openWebPage sends as dataJson.
                    item.data = Tools.addData2Url(url, item.data);
                    item.icon = ShareOperator.forwardUrl2ShareJson(data);
                    // Sharing is allowed only when sharetype is exactly "1"; complaint is always
                    // enabled on this path.
                    boolean canShare = "1"
                            .equals(PreferencesUtils.isNull(json, "sharetype"));
                    openWebPage(item, canShare, true);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the item first so the face-check callback and the helpers that dispatchItem calls can
     * read it. Only check equal to "face" triggers CheckUtils; when that check fails, onFail does
     * nothing and no screen opens.
     */
    public void intent2Business(final BusinessItem item) {
        this.businessItem = item;
        if ("face".equals(businessItem.check)) {
            new CheckUtils(context, new CheckUtils.CheckListener() {

                @Override
                public void onSuccess() {
                    // Reads the field when the check succeeds, so it dispatches whatever item the
                    // field holds at that moment.
                    dispatchItem(businessItem);
                }

                @Override
                public void onFail() {
                }
            }).toCheck();
        } else {
            dispatchItem(businessItem);
        }
    }

    /**
     * Same face gate as intent2Business, but the item is captured directly and the businessItem
     * field is not updated.
     */
    private void checkAndOpen(final BusinessItem item) {
        if ("face".equals(item.check)) {
            new CheckUtils(context, new CheckUtils.CheckListener() {

                @Override
                public void onSuccess() {
                    openLevel2Menu(item);
                }

                @Override
                public void onFail() {
                }
            }).toCheck();
        } else {
            openLevel2Menu(item);
        }
    }

    /**
     * Title falls back to the fixed default when the name is empty. url comes from data and
     * dataJson from icon, so callers fill those fields with a page address and share JSON.
     */
    private void openWebPage(BusinessItem businessItem, boolean canShare, boolean canComplaint) {
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("title", StringUtils.isEmpty(businessItem.name) ? "详情" : businessItem.name);
        intent.putExtra("url", businessItem.data);
        intent.putExtra("dataJson", businessItem.icon);
        intent.putExtra("canShare", canShare);
        intent.putExtra("canComplaint", canComplaint);
        context.startActivity(intent);
    }

    //<editor-fold desc="Danger">
    private int openDangerByState(String objectCode) {
        // Maps the state code to a list tab position: "4" gives 1, "5" gives 2, "6" gives 3. Any
        // other code, including null, leaves -1 and opens nothing, which lets startDanger fall
        // back to openDangerLevel.
        int index = -1;
        if ("4".equals(objectCode)) {
            index = 1;
        } else if ("5".equals(objectCode)) {
            index = 2;
        } else if ("6".equals(objectCode)) {
            index = 3;
        } else {
            index = -1;
        }

        if (index != -1) {
            Intent intent = new Intent();
            intent.setClass(context, DangerListActivity.class);
            intent.putExtra("from", "dangerState");
            intent.putExtra("position", index);
            String ORGID = "";
            // schoolCode stays empty when the stored usertype is "30"; for every other usertype it
            // carries the stored ORGID.
            if (!"30".equals(PreferencesUtils.getSharePreStr(context, "usertype"))) {
                ORGID = PreferencesUtils.getSharePreStr(context, "ORGID");
            }
            intent.putExtra("schoolCode", ORGID);
            context.startActivity(intent);
        }
        return index;
    }

    /**
     * Opens the danger home screen with itemData from the saved businessItem. It is the fallback
     * for each path in startDanger that does not open one of the lists.
     */
    private void openDangerHome() {
        Intent intent = new Intent();
        intent.setClass(context, DangerHomeActivity.class);
        addItemData2Intent(intent, businessItem);
        context.startActivity(intent);
    }

    /**
     * risktype receives the raw code from the item data: {"code":"2","name":"X"} opens the level
     * list with risktype "2" and title "X". schoolCode follows the same usertype "30" rule as
     * openDangerByState.
     */
    private void openDangerLevel(String risktype, String title) {
        String ORGID = "";
        if (!"30".equals(PreferencesUtils.getSharePreStr(context, "usertype"))) {
            ORGID = PreferencesUtils.getSharePreStr(context, "ORGID");
        }
        Intent intent = new Intent();
        intent.setClass(context, DangerListActivity.class);
        intent.putExtra("schoolCode", ORGID);
        intent.putExtra("from", "dangerLevel");
        intent.putExtra("title", title);
        intent.putExtra("risktype", risktype);
        context.startActivity(intent);
    }
    //</editor-fold>

    /* 内存 */
    private long getTotalMemoryMb() {
        long totalMemory = 0l;
        String file = "/proc/meminfo";// 系统内存信息文件
        String memInfo;// 读出的每行信息
        String[] strs;// 分割每行信息的数组
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo is the MemTotal entry in kilobytes, e.g. "MemTotal:
            // 3906424 kB", which splits on whitespace into MemTotal:, 3906424 and kB.
            memInfo = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            strs = memInfo.split("\\s+");
            totalMemory = Integer.valueOf(strs[1]).intValue();
            bufferedReader.close();
        } catch (IOException e) {
        }
        // Converts kilobytes to megabytes by integer division: 3906424 / 1024 gives 3814. If the
        // file cannot be read the result is 0, which makes the memory test in startCamera show the
        // low-configuration toast.
        return totalMemory / 1024;
    }

    /**
     * 开启二级菜单
     *
     * @param item
     */
    private void openLevel2Menu(BusinessItem item) {
        // Passes only the parent code and name; unlike the "group" case in dispatchItem it adds no
        // itemData extra.
        Intent intent = new Intent(context, MenuItemLevel2Activity.class);
        intent.putExtra("pbusicode", item.code);
        intent.putExtra("pbusiname", item.name);
        context.startActivity(intent);
    }

    private void openCloudEyes() {
        try {
            // Reads preferences through the com.campus.conmon PreferencesUtils, not the
            // com.mx.garrano one used elsewhere in this class.
            String usertype = com.campus.conmon.PreferencesUtils.getSharePreStr(context, "usertype");
            Intent intent;
            // Usertype "30" opens SchoolActivity with no extras. Any other usertype opens
            // CameraActivity for the stored ORGID, with the cloud_eyes string under the key
            // shoolname. Any exception is swallowed and nothing further happens.
            if ("30".equals(usertype)) {
                intent = new Intent(context, SchoolActivity.class);
                context.startActivity(intent);
            } else {
                intent = new Intent(context, CameraActivity.class);
                intent.putExtra("schoolid", com.campus.conmon.PreferencesUtils.getSharePreStr(context, "ORGID"));
                intent.putExtra("shoolname", context.getResources().getString(R.string.cloud_eyes));
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches on sort, so a null sort throws NullPointerException from the switch itself, and an
     * unknown sort only shows a toast. Most cases start one activity with title from name and
     * itemData from data. The rest hand off to the start* helpers, which read the businessItem
     * field rather than this parameter.
     */
    private void dispatchItem(BusinessItem businessItem) {
        Intent intent = null;
        switch (businessItem.sort) {
            // Task type 1 opens BroadcastTaskActivity with TASK_DESC 1; bc_commtask below passes
            // 0, which opens CommonBroadcastActivity instead.
            case "bc_task":
                this.startBroad(context, 1);
                break;
            case "bc_call":
                // from 1 matches startCallBreaod and oper_broadcast_send, but this case also
                // passes the item name as title.
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            case "plan"://应急
                this.startSafetrain(context);
                break;
            case "alarm"://应急
                intent = new Intent();
                intent.setClass(context, EarlyWarnHistoryListActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            // These business web pages build their address as Constants.BUSINESS_URL plus a path
            // appended as written, then the stored account_username as usercode and the stored
            // TOKEN as token, all concatenated directly.
            case "29": //分组告警
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                intent.putExtra("url", Constants.BUSINESS_URL + "/groupAlarmPage.action?usercode="
                        + PreferencesUtils.getSharePreStr(context, "account_username")
                        + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN"));
                context.startActivity(intent);
                break;
            case "visitor": //访客查看
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                intent.putExtra("url", Constants.BUSINESS_URL + "web/getVisitorList.action?usercode="
                        + PreferencesUtils.getSharePreStr(context, "account_username")
                        + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN"));
                context.startActivity(intent);
                break;
            case "homework": //作业
                intent = new Intent();
                intent.setClass(context, ViewHomeworkActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                intent.putExtra("roletype", PreferencesUtils.getSharePreStr(context, "usertype"));
                context.startActivity(intent);
                break;
            case "resource":
                intent = new Intent();
                intent.setClass(context, ResourceExplorerActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            case "resource_classify":
                ResourceClassifyActivity.startActivity(context, businessItem.name, businessItem.data);
                break;
            case "resource_list":
                ResourceActivity.startActivity(context, businessItem.name, businessItem.data);
                break;
            case "resource_subject":
                ResourceSubjectActivity.startActivity(context, businessItem.name);
                break;
            case "report": //统计分析
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                intent.putExtra("url", Constants.BUSINESS_URL + "/web/todaySafety.action?usercode="
                        + PreferencesUtils.getSharePreStr(context, "account_username")
                        + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN"));
                context.startActivity(intent);
                break;
            // showResList is a static flag set before launch, so the false value stays in place
            // for later ResDirActivity starts until something changes it.
            case "bc_resource":
                intent = new Intent(context, ResDirActivity.class);
                addItemData2Intent(intent, businessItem);
                ResDirActivity.showResList = false;
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            case "bc_commtask":
                this.startBroad(context, 0);
                break;
            case "bc_control":
                this.startDevicesControl(context);
                break;
            case "monitor":
                this.startCamera();
                break;
            // Same launch as the "25" case below and as openLevel2Menu, plus itemData.
            case "group": //更多
                intent = new Intent(context, MenuItemLevel2Activity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("pbusicode", businessItem.code);
                intent.putExtra("pbusiname", businessItem.name);
                context.startActivity(intent);
                break;
            case "25": //二级菜单
                intent = new Intent(context, MenuItemLevel2Activity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("pbusicode", businessItem.code);
                intent.putExtra("pbusiname", businessItem.name);
                context.startActivity(intent);
                break;
            case "activity": //班级圈活动
                intent = new Intent(context, EventsActivity.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
                break;
            // data must be JSON holding activity_id. A parse failure or a missing key throws, is
            // caught, and leaves the screen unopened.
            case "activity_detail": //活动详情
                try {
                    intent = new Intent(context, EventsReplyActivity.class);
                    JSONObject jsonObject = new JSONObject(businessItem.data);
                    intent.putExtra("activityId", jsonObject.getString("activity_id"));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            // url treats data as a full address, while url_action below prefixes it with
            // Constants.BUSINESS_URL. Both use the default title when name is empty.
            case "url":
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", StringUtils.isEmpty(businessItem.name) ? "详情" : businessItem.name);
                intent.putExtra("url", businessItem.data);
                context.startActivity(intent);
                break;
            case "url_action":
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", StringUtils.isEmpty(businessItem.name) ? "详情" : businessItem.name);
                intent.putExtra("url", Constants.BUSINESS_URL + businessItem.data);
                context.startActivity(intent);
                break;
            case "safeleak":
                this.startDanger();
                break;
            case "news": //学校新闻
                intent = new Intent();
                intent.setClass(context, News.class);
                intent.putExtra("title", businessItem.name);
                addItemData2Intent(intent, businessItem);
                // schoolcode is always sent empty from this menu.
                intent.putExtra("schoolcode", "");
                context.startActivity(intent);
                break;
            case "notice": //班级通知/学校通知
                intent = new Intent();
                intent.setClass(context, ViewNotificationActivity.class);
                intent.putExtra("title", businessItem.name);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
                break;
            // Unlike the other business pages, this address carries only userCode, with no token.
            case "statistics": //安全统计
                intent = new Intent();
                intent.setClass(context, WebviewActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                String url = Constants.BUSINESS_URL
                        + "safety/safetyPhoneLogin.action?userCode="
                        + PreferencesUtils.getSharePreStr(context, "account_username");
                intent.putExtra("url", url);
                context.startActivity(intent);
                break;
            //<editor-fold desc="live">
            case "live_campus":
                intent = new Intent();
                intent.setClass(context, LiveActivity.class);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="infant">
            case "31":
                intent = new Intent();
                intent.setClass(context, ChineseActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("subject", businessItem.data);
                context.startActivity(intent);
                break;
            case "32":
                intent = new Intent(context, MathActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("subject", businessItem.data);
                context.startActivity(intent);
                break;
            case "33":
                intent = new Intent();
                intent.setClass(context, EnglishActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("subject", businessItem.data);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="attendance">
            case "attendance_class":
                intent = new Intent();
                intent.setClass(context, Attendance.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                // Class and school attendance share one screen and differ only in role: 14 for
                // class, 15 for school.
                intent.putExtra("role", 14);
                context.startActivity(intent);
                break;
            case "attendance_school":
                intent = new Intent();
                intent.setClass(context, Attendance.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                intent.putExtra("role", 15);
                context.startActivity(intent);
                break;
            case "attendance_mine":
                // Usertype "30", "40" or "60" opens the sign screen with a fixed title. "70" or
                // "80" opens leave management with roletype 0. Any other value, including an unset
                // one, only shows a toast.
                String usertype = PreferencesUtils.getSharePreStr(context, "usertype");
                if ("30".equals(usertype) || "40".equals(usertype) || "60".equals(usertype)) {
                    intent = new Intent();
                    intent.setClass(context, SignActivity.class);
                    intent.putExtra("title", "教师考勤");
                    context.startActivity(intent);
                } else if ("70".equals(usertype) || "80".equals(usertype)) {
                    intent = new Intent();
                    intent.setClass(context, LeaveManngerActivity.class);
                    intent.putExtra("title", businessItem.name);
                    addItemData2Intent(intent, businessItem);
                    intent.putExtra("roletype", 0);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "开发中，暂不支持该模块", Toast.LENGTH_SHORT).show();
                }
                break;
            //</editor-fold>
            //<editor-fold desc="examination">
            case "exam_special":
                intent = new Intent();
                intent.setClass(context, SpecialExaminationActivity.class);
                intent.putExtra("title", businessItem.name);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="exam_task">
            case "exam_task":
                intent = new Intent();
                intent.setClass(context, SchoolSpecialExaminationActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="inspection">
            case "inspect_daily":
                // Daily and status inspection build the same intent, differing only by the item
                // name passed as title.
                intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            case "inspect_status":
                intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="meeting">
            case "meeting":
                intent = new Intent();
                intent.setClass(context, com.campus.meeting.activity.HomeActivity.class);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="guide">
            case "guide":
                intent = new Intent();
                intent.setClass(context, com.campus.guide.activity.HomeActivity.class);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="class_safety">
            case "class_safety":
                intent = new Intent();
                intent.setClass(context, Books.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="class_culture">
            case "class_culture":
                intent = new Intent();
                intent.setClass(context, Cultures.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("classifyId", "");
                intent.putExtra("section", "");
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="circle">
            case "circle":
                intent = new Intent(context, ClazzCircleActivity.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
                break;
            //</editor-fold>
            //<editor-fold desc="broadcast">
            case "broadcast":
                intent = new Intent();
                intent.setClass(context, MainActivity.class);
                addItemData2Intent(intent, businessItem);
                intent.putExtra("title", businessItem.name);
                context.startActivity(intent);
                break;
            //</editor-fold>
            case "oper_scan":
                // The oper_ cases open their screens without itemData or title. The exception is
                // attendance, which passes the name to addMyLeaveArticle.
                intent = new Intent(context, ScanActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("mayshowresult", true);
                context.startActivity(intent);
                break;
            case "oper_notice_send":
                intent = new Intent(context, SendNotifyActivity.class);
                context.startActivity(intent);
                break;
            case "oper_homework_send":
                intent = new Intent(context, HomeworkSendActivity.class);
                context.startActivity(intent);
                break;
            case "oper_safeleak_send":
                intent = new Intent(context, DangerEditActivity.class);
                context.startActivity(intent);
                break;
            case "oper_attendance_send":
                addMyLeaveArticle(businessItem.name);
                break;
            case "oper_broadcast_send":
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("from", 1);
                context.startActivity(intent);
                break;
            case "oper_circle_send":
                intent = new Intent(context, ClazzCircleActivity.class);
                context.startActivity(intent);
                break;
            default:
                Toast.makeText(context, "正在开发...", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A null item or empty data gives "" and anything else passes data unchanged, so the itemData
     * key is present on every intent passed through here.
     */
    public void addItemData2Intent(Intent intent, BusinessItem businessItem) {
        if (businessItem == null || StringUtils.isEmpty(businessItem.data)) {
            intent.putExtra("itemData", "");
        } else {
            intent.putExtra("itemData", businessItem.data);
        }
    }

    //<editor-fold desc="MyLeaveArticle">

    /**
     * 用户填写请假单
     */
    public void addMyLeaveArticle(String title) {
        // Default 60 applies when the stored usertype is missing or not a number, which routes to
        // the LeaveCreatActivity branch.
        int userType = 60;
        try {
            userType = Integer.valueOf(PreferencesUtils.getSharePreStr(context, "usertype"));
        } catch (Exception e) {
        }
        Intent intent;
        // 80 opens LeaveArticleActivity with from 5, and 70 opens it with usertype 0 and from 3.
        // Every other value opens LeaveCreatActivity with usertype 1 and from 3.
        if (userType == 80) {
            intent = new Intent(context, LeaveArticleActivity.class);
            intent.putExtra("from", 5);
        } else if (userType == 70) {
            intent = new Intent(context, LeaveArticleActivity.class);
            intent.putExtra("usertype", 0);
            intent.putExtra("from", 3);
        } else {
            intent = new Intent(context, LeaveCreatActivity.class);
            intent.putExtra("usertype", 1);
            intent.putExtra("from", 3);
        }
        intent.putExtra("roletype", 0);
        intent.putExtra("title", title);
        intent.putExtra("searchdate", "");
        // All three times use yyyy-MM-dd HH:mm:ss in the device zone. The period defaults to one
        // hour from now: a start of 09:15:00 gives an end of 10:15:00, and Calendar.add carries
        // into the next day after 23:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        intent.putExtra("limitstarttime", sdf.format(System.currentTimeMillis()));
        intent.putExtra("periodstarttime", sdf.format(calendar.getTime()));
        calendar.add(Calendar.HOUR, 1);
        intent.putExtra("periodendtime", sdf.format(calendar.getTime()));
        context.startActivity(intent);
    }
    //</editor-fold>

    //<editor-fold desc="Broadcast Task">
    public void startBroad(Context context, int taskType) {
        // Uses the passed context both to build and to start the intent, but itemData comes from
        // the saved businessItem, and a null field gives an empty itemData. Exceptions are printed
        // and swallowed.
        try {
            if (taskType == 0) {
                Intent intent = new Intent(context, CommonBroadcastActivity.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
            } else
            {
                Intent intent = new Intent(context, BroadcastTaskActivity.class);
                intent.putExtra(BroadcastTaskActivity.TASK_DESC, taskType);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 呼叫广播
     *
     * @param context
     */
    public void startCallBreaod(Context context) {
        try {
            // Builds the intent against the stored context but starts it from the one passed in,
            // with from 1 and no title or itemData.
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("from", 1);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 智慧眼
     */
    public void startCamera() {
        try {
            // Both checks only show a warning toast; the method goes on to open the camera screen
            // whatever they return. The release check compares the platform API level against
            // Android 4.0.0 (ICE_CREAM_SANDWICH).
            if (getTotalMemoryMb() - 900 < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Toast.makeText(context, R.string.configuration_low_toast, Toast.LENGTH_LONG)
                        .show();
            }
            // An item whose check is "face" has already passed CheckUtils in intent2Business, so
            // it goes straight to openCloudEyes. Every other item is first routed through
            // SafePwdActivtiy with itemData. A null businessItem throws here and is caught.
            if (!"face".equals(businessItem.check)) {
                Intent intent = new Intent(context, SafePwdActivtiy.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
            } else {
                openCloudEyes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全风险
     */
    public void startDanger() {
        // Usertypes "70" and "80" always get the danger home screen. For other usertypes, empty
        // data also opens home; otherwise data must be JSON with a code key.
        if (!"70".equals(PreferencesUtils.getSharePreStr(context, "usertype"))
                && !"80".equals(PreferencesUtils.getSharePreStr(context, "usertype"))) {
            String data = businessItem.data;
            if (TextUtils.isEmpty(data)) {
                openDangerHome();
            } else {
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws when code is absent, and that exception, like malformed
                    // JSON, falls to the catch and opens home.
                    String code = json.getString("code");
                    if (code == null) {
                        openDangerHome();
                    } else {
                        // Codes "4" to "6" open the state list, e.g. {"code":"5"} gives position
                        // 2. Any other code returns -1 and opens the level list with that code as
                        // risktype and the name value as title.
                        int index = openDangerByState(code);
                        if (index == -1) {
                            openDangerLevel(code, PreferencesUtils.isNull(json, "name"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openDangerHome();
                }
            }
        } else {
            openDangerHome();
        }
    }
    //</editor-fold>

    //<editor-fold desc="DevicesControl">

    /**
     * 设备控制
     */
    public void startDevicesControl(Context context) {
        try {
            Intent intent = new Intent(context, DevicesContolActivity.class);
            addItemData2Intent(intent, businessItem);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure is shown to the user as a toast carrying the exception message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设备控制
     *
     * @param context
     * @param item
     */
    public void startDevicesControl(Context context, BusinessItem item) {
        // Lets callers outside dispatchItem set the item first, since the one-argument version
        // reads itemData from the field.
        this.businessItem = item;
        startDevicesControl(context);
    }
    //</editor-fold>

    /**
     * 安全培训
     */
    public void startSafetrain(Context context) {
        // The LAN list is chosen only when BroadUtil.isNetOK is false, the device is on Wi-Fi and
        // BroadUtil.is8200 is true. That branch uses the stored context and a fixed title, while
        // the other uses the passed context and no title.
        if (!BroadUtil.isNetOK() && NetworkControl.isWifi(context) && BroadUtil.is8200()) {
            Intent intent = new Intent();
            intent.setClass(this.context, LANSafeTrainActivity.class);
            intent.putExtra("title", "预案列表");
            addItemData2Intent(intent, businessItem);
            this.context.startActivity(intent);
        } else {
            Intent intent;
            try {
                intent = new Intent(context, SafefyTrainActivity.class);
                addItemData2Intent(intent, businessItem);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
