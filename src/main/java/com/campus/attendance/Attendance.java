/*
 * Shows attendance for one class or for the whole school, depending on roleType: a pie chart of
 * the four status counts, plus a list of classes or of people. onCreate reads the intent extras
 * and builds the views, the popup handler and the list listeners. Each onResume then either
 * fetches the class and period lists (parsePeriodsAndClasses, initPageIndicators, loadAttendance)
 * or calls loadAttendance directly. loadAttendance chooses one of three requests; its result is
 * drawn by showIndexData or showDetailList through the shared statusCounts, personMessages and
 * selection fields. The class popup, EventBus events, indicator taps and swipes change the
 * selection and reload, and needsRefresh, notReported and lastPeriodCode decide whether the report
 * screen opens by itself.
 */
package com.campus.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.github.mikephil.charting.charts.PieChart;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.PieChartView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 考勤界面
 */
public class Attendance extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * @Fields role：传入的身份标识，默认14
     */
    private int role = 0;
    /**
     * @Fields roleType：身份类型，role不为14时为2，按全校统计
     */
    private int roleType = 1;
    /**
     * @Fields account：登录用户账号
     */
    private String account = "";
    /**
     * @Fields token：和后台联系参数
     */
    private String token = "";
    /**
     * @Fields title：界面标题
     */
    private String title = "考勤";

    /**
     * @Description 初始化控件
     */
    @SuppressLint("NewApi")
    private void initViews() {
        // Every lookup here sits in one try block, so an exception from any call stops the rest of
        // the setup, including creation of audioPlayer at the end.
        try {
            typeCheckedLayout = (LinearLayout) findViewById(R.id.layout_type_checked);
            pieViewLayout = (RelativeLayout) findViewById(R.id.attendance_pieview);
            personList = (ListView) findViewById(R.id.absence_person_list);
            rateChangeLayout = (LinearLayout) findViewById(R.id.patrol_rate_change);
            rateText = (TextView) rateChangeLayout
                    .findViewById(R.id.tv_patrol_ratetext);
            final TextView contentInfo = (TextView) findViewById(R.id.content_info);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so getMeasuredWidth
            // returns the natural width of the title text even though no layout pass has run yet.
            contentInfo.measure(0, 0);
            final int contentInfoWidth = contentInfo.getMeasuredWidth();
            // Caps the class-name label at half of the width the title leaves free, minus
            // PreferencesUtils.dip2px(this, 40). Example: a 1080px screen, a 300px title and a
            // 120px result from dip2px give (1080 - 300) / 2 - 120 = 270px.
            rateText.setMaxWidth((ScreenUtils.getScreenWidth(this) - contentInfoWidth)
                    / 2 - PreferencesUtils.dip2px(this, 40));
            classTitle = (TextView) findViewById(R.id.tv_class_title);
            // The container and the label both lead to the same onClick case, which opens the
            // class-selection popup.
            rateChangeLayout.setOnClickListener(this);
            rateText.setOnClickListener(this);
            classList = (ListView) findViewById(R.id.attendance_class_list);
            pieChart = (PieChart) findViewById(R.id.chart1);
            // A role of 15 swaps the headmaster view for the leadership view; every other role
            // keeps the layout's default visibility.
            if (15 == role) {
                findViewById(R.id.headmaster_view).setVisibility(View.GONE);
                findViewById(R.id.leadership_view).setVisibility(View.VISIBLE);
            }
            countTexts[0] = (TextView) findViewById(R.id.at_school_num);
            countTexts[1] = (TextView) findViewById(R.id.sick_leave_num);
            countTexts[2] = (TextView) findViewById(R.id.affair_leave_num);
            // 考勤设置按钮
            menuIcons[0] = (ImageView) findViewById(R.id.btn_attendance_setting);
            // 考勤统计按钮
            menuIcons[1] = (ImageView) findViewById(R.id.btn_attendance_count);
            // 请假管理按钮
            menuIcons[2] = (ImageView) findViewById(R.id.btn_leave_mannger);
            // All three bottom-menu icons are handled by this activity's onClick, which dispatches
            // on the view id.
            for (ImageView imageView : menuIcons) {
                imageView.setOnClickListener(this);
            }
            lineView = (TextView) findViewById(R.id.tv_line);
            recordButton = (ImageView) findViewById(R.id.btn_attendance_record);
            recordButton.setOnClickListener(this);
            // The same "NUMBER" preference is read again in openSettingActivity. When it is empty,
            // the record button and its divider are hidden here, and the report screen opens
            // AttendanceSetActivity rather than AttendanceTestActivity.
            if ("".equals(PreferencesUtils.getSharePreStr(this,
                    "NUMBER"))) {
                lineView.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
            }
            // With school-wide statistics the bottom menu is hidden and tv_save_modify is
            // relabelled. showIndexData makes that view visible later and routes its click to the
            // statistics screen.
            if (roleType == 2) {
                findViewById(R.id.attendance_bottom).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_save_modify)).setText("历史");
            }
            // from == 0 is the value set when this screen is opened from a class row. The bottom
            // bar stays hidden, and parsePeriodsAndClasses only shows it again when roleType != 2
            // and from != 0.
            if (from == 0) {
                findViewById(R.id.attendance_bottom).setVisibility(View.GONE);
            }
            // The player is shared by every row of LeaveListAdapter and is stopped in onClick
            // before another screen opens or the activity finishes.
            audioPlayer = new HomeworkAudioPlayer(this, null, 0, true);
        } catch (Exception e) {
        }
    }

    /**
     * @Description 加载考勤数据
     */
    private void loadAttendance() {
        // Chooses the request by mode. A stateIndex other than -1 asks for the per-person count
        // list filtered by searchDate, countType and stateIndex. Otherwise roleType 2 asks for the
        // school index with its class list, and any other roleType asks for the detail of the
        // selected class and period. All three read the token and selection fields, so those must
        // be set before this is called.
        try {
            // 缺勤状态人员列表
            if (stateIndex != -1) {
                ((MyApplication) getApplication()).getNetInterFace()
                        .getClassUserList(token, selectedClassId, searchDate,
                                countType, stateIndex,
                                new HttpGetNetData.HttpGetInterFace() {

                                    // Nothing is shown while the request is pending; only onResult
                                    // updates the screen.
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onResult(String result) {
                                        // In count mode showDetailList takes its stateIndex != -1
                                        // branches: no pie chart and an AbsenceCountAdapter.
                                        showDetailList(result);
                                    }
                                });
            } else {
                if (roleType == 2) {
                    // 全校考勤
                    ((MyApplication) getApplication()).getNetInterFace()
                            .getAttendIndex(token, account, roleType,
                                    selectedPeriodCode,
                                    new HttpGetNetData.HttpGetInterFace() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onResult(String result) {
                                            // The school response carries both the summary and the
                                            // class list, so one callback redraws the chart and
                                            // the class ListView.
                                            showIndexData(result);
                                        }
                                    });
                } else {
                    // 显示班级界面
                    ((MyApplication) getApplication())
                            .getNetInterFace()
                            .getAttendDetailByClass(token, selectedClassId, 2,
                                    selectedPeriodCode,
                                    new HttpGetNetData.HttpGetInterFace() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onResult(String result) {
                                            // The per-class response is parsed by the same method
                                            // as count mode, but with stateIndex == -1 it fills
                                            // the pie chart and the leave list.
                                            showDetailList(result);
                                        }
                                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 初始化该班级第几节课点位图片，以及刷新
     */
    private void initPageIndicators(int totalpage) {
        // The array is allocated even when there are 0 or 1 periods. In that case no indicator
        // views are created and data loads right away. With more periods, one ImageView per period
        // is appended to typeCheckedLayout and the one at periodIndex gets the highlighted
        // drawable. Example: three periods with periodIndex 1 give dots slide1, slide2, slide1.
        pageIndicators = new ImageView[totalpage];
        if (totalpage <= 1) {
            loadAttendance();
        } else {
            // Each new indicator is appended after the children the container already holds, in
            // period order, so indicator i matches periodCodes.get(i).
            for (int i = 0; i <= pageIndicators.length - 1; i++) {
                pageIndicators[i] = new ImageView(this);
                pageIndicators[i].setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pageIndicators[i].setPadding(8, 0, 8, 0);
                if (i == periodIndex) {
                    pageIndicators[i]
                            .setImageResource(R.drawable.icon_page_slide2);
                } else {
                    pageIndicators[i]
                            .setImageResource(R.drawable.icon_page_slide1);
                }
                typeCheckedLayout.addView(pageIndicators[i],
                        typeCheckedLayout.getChildCount());
            }
            for (int i = 0; i <= pageIndicators.length - 1; i++) {
                // The loop index is copied into a final local so that each anonymous listener
                // captures its own period position.
                final int position = i;
                pageIndicators[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A tap moves the selection to that period, redraws the dots and reloads.
                        // needsRefresh is not changed here, so auto-opening the report still
                        // depends on the checks in showDetailList.
                        periodIndex = position;
                        selectedPeriodCode = periodCodes.get(periodIndex);
                        highlightPage(periodIndex);
                        loadAttendance();
                    }
                });
            }
            // 加载考勤
            loadAttendance();
        }
    }

    /**
     * @Description 显示全校考勤饼图及班级列表
     * @param result 考勤数据
     */
    private void showIndexData(String result) {
        // Handles the school-wide response. An empty string shows the network-error toast, and a
        // failed reply shows the server's msg. A reply that lacks a key read with
        // get/getInt/getJSONArray throws into the empty catch, which leaves the screen as it was.
        try {
            if (result.length() <= 0) {
                Toast.makeText(this,
                        DateUtil.getString(this, R.string.net_work_erro),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONObject object = new JSONObject(result);
                // Only a JSON boolean false in "ret" equals Boolean false here; a string "false"
                // would pass as success. A missing "ret" key throws and falls to the outer catch.
                if (object.get("ret").equals(false)) {
                    Toast.makeText(this, object.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // All four lists are cleared before refilling, so a reload replaces the
                    // previous data rather than adding to it. The four labels are added in the
                    // same order as the counts added below.
                    statusCounts.clear();
                    statusNames.clear();
                    personMessages.clear();
                    classDataList.clear();
                    statusNames.add("到校");
                    statusNames.add("病假");
                    statusNames.add("事假");
                    statusNames.add("旷课");
                    // Only the first entry of "peroidcount" (the key spelled as the server sends
                    // it) is read; its four counts go into both the fields and statusCounts.
                    JSONArray dataArray = object.getJSONArray("peroidcount");
                    String tvTitle = dataArray.getJSONObject(0).getString(
                            "name");
                    comeNum = dataArray.getJSONObject(0).getInt(
                            "comenum");
                    sickLeaveNum = dataArray.getJSONObject(0).getInt(
                            "sickleavenum");
                    affairLeaveNum = dataArray.getJSONObject(0).getInt(
                            "leavenum");
                    absenceNum = dataArray.getJSONObject(0).getInt(
                            "absentnum");
                    comeRate = dataArray.getJSONObject(0).getString(
                            "comerate");
                    // updatePieChart reads statusCounts at indexes 0 to 3, so these four adds must
                    // come before it runs, in this order: present, sick leave, personal leave,
                    // absent.
                    statusCounts.add(comeNum);
                    statusCounts.add(sickLeaveNum);
                    statusCounts.add(affairLeaveNum);
                    statusCounts.add(absenceNum);
                    // isReport starts at 1, and a missing or non-numeric "isattend" keeps it
                    // there, so the title then shows the red "not reported" marker. Only a parsed
                    // value other than 1 gives the plain black title.
                    int isReport = 1;
                    try {
                        isReport = Integer.valueOf(Utils.isNull(dataArray.getJSONObject(0), "isattend"));
                    } catch (Exception e) {
                    }
                    if (isReport == 1) {
                        String gray = "<html><body><p>" +tvTitle+ "(<font color=\"red\">未上报</font>)</p></body></html>";
                        ((TextView) findViewById(R.id.student_attendance_title))
                                .setText(Html.fromHtml(gray));
                    } else {
                        ((TextView) findViewById(R.id.student_attendance_title))
                                .setText(tvTitle+"考勤");
                        ((TextView) findViewById(R.id.student_attendance_title))
                                .setTextColor(Color.BLACK);
                    }

                    // In the normal view the list title depends on the counts. Example: counts 0,
                    // 0, 0, 0 give the "请假人员列表" title, while 40, 2, 1, 1 give the "缺勤人员列表" title.
                    if (stateIndex == -1) {
                        rateText.setText(selectedClassName);
                        if(comeNum == 0 && sickLeaveNum == 0 && affairLeaveNum == 0 && absenceNum == 0){
                            classTitle.setText(selectedClassName + "请假人员列表");
                        }else{
                            classTitle.setText(selectedClassName + "缺勤人员列表");
                        }
                    } else {
                        classTitle.setText(listTitle);
                    }
                    ((TextView) findViewById(R.id.at_school_num)).setText("到校"
                            + comeNum + "人");
                    ((TextView) findViewById(R.id.sick_leave_num)).setText("病假"
                            + sickLeaveNum + "人");
                    ((TextView) findViewById(R.id.affair_leave_num))
                            .setText("事假" + affairLeaveNum + "人");
                    ((TextView) findViewById(R.id.absence_num)).setText("旷课"
                            + absenceNum + "人");
                    // If "studenttotalnum" is missing or not numeric, the total falls back to the
                    // sum of the four counts. Example: 40 + 2 + 1 + 1 = 44, which the chart centre
                    // then shows.
                    try {
                        studentTotal = Integer.valueOf(Utils.isNull(dataArray.getJSONObject(0), "studenttotalnum"));
                    } catch (Exception e) {
                        studentTotal = comeNum + sickLeaveNum + affairLeaveNum + absenceNum;
                    }
                    updatePieChart();
                    findViewById(R.id.layout_attendance).setVisibility(
                            View.VISIBLE);
                    // 保存班级数据
                    JSONArray dataArray2 = object.getJSONArray("classlist");
                    for (int i = 0; i < dataArray2.length(); i++) {
                        JSONObject tempObj = dataArray2.getJSONObject(i);
                        AttendanceClassData attendanceClassData = new AttendanceClassData();
                        attendanceClassData.setName(tempObj.getString("name"));
                        attendanceClassData.setId(tempObj.getString("code"));
                        attendanceClassData.setAbsenceNum(StringUtils.convert2Int(
                                tempObj.getString("nocomenum"), 0));
                        attendanceClassData.setTotalNum(StringUtils.convert2Int(
                                tempObj.getString("total"), 0));
                        attendanceClassData.setComeNum(StringUtils.convert2Int(
                                tempObj.getString("comenum"), 0));
                        attendanceClassData.setComerate(tempObj
                                .getString("comerate"));
                        classDataList.add(attendanceClassData);
                    }
                    // A fresh adapter is set on every reload. The classList item listener reads
                    // classDataList by position, so the list and the adapter have to stay in step.
                    classAdapter = new ClassAdapter(this, classDataList, 0);
                    classList.setAdapter(classAdapter);
                    findViewById(R.id.tv_save_modify).setVisibility(
                            View.VISIBLE);
                    // Swipe switching is wired only when there is more than one period. Otherwise
                    // onTouch is never attached, and clearToLeft/clearToRight cannot index an
                    // empty or one-entry list.
                    if (periodCodes.size() > 1) {
                        findViewById(R.id.layout_type_checked).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.attendance_summary).setOnTouchListener(this);
                    }
                    findViewById(R.id.tv_save_modify).setOnClickListener(this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @Description 饼图设置状态
     */
    private void updatePieChart() {
        // When all four counts are zero, the chart is replaced by a placeholder image. Any earlier
        // placeholder is removed first, so repeated empty results leave only one. The first time
        // round noDataImage is still null, and the try block absorbs whatever removeView does with
        // that.
        if ((statusCounts.get(0) == 0 && statusCounts.get(1) == 0
                && statusCounts.get(2) == 0 && statusCounts.get(3) == 0)) {
            try {
                pieViewLayout.removeView(noDataImage);
            } catch (Exception e) {
            }
            noDataImage = new ImageView(this);
            noDataImage.setImageResource(R.drawable.attendance_no_percent_image);
            pieChart.setVisibility(View.GONE);
            pieViewLayout.addView(noDataImage);
        } else {
            // A child count of 2 is taken to mean that the chart and a placeholder are both
            // present, so the placeholder is removed before the chart is shown again.
            if (pieViewLayout.getChildCount() == 2) {
                pieViewLayout.removeView(noDataImage);
            }
            pieChart.setVisibility(View.VISIBLE);
            PieChartView pieChartView = new PieChartView();
            PieChart tempChart;
            // Only the centre text differs by role. Example: studentTotal 44 gives "共44人" on one
            // line and "全校" (school) or "全班" (class) on the next.
            if (roleType == 2) {
                tempChart = pieChartView.excute(pieChart, statusCounts, "共"
                        + studentTotal + "人\n全校");
            } else {
                tempChart = pieChartView.excute(pieChart, statusCounts, "共"
                        + studentTotal + "人\n全班");
            }
            tempChart.setDrawingCacheEnabled(true);
        }
    }

    /**
     * @Description 节数滑动标签设置，高亮当前页面标签位图片
     */
    private void highlightPage(int pageIndex) {
        // Every indicator is reset before the chosen one is highlighted, so exactly one dot shows
        // slide2. All entries must be non-null, which holds only after initPageIndicators has
        // built more than one indicator.
        for (ImageView imageView : pageIndicators) {
            imageView.setImageResource(R.drawable.icon_page_slide1);
        }
        pageIndicators[pageIndex]
                .setImageResource(R.drawable.icon_page_slide2);
    }

    /**
     * @param result 考勤人员数据
     * @Description 显示班级考勤及人员列表
     */
    @SuppressWarnings("deprecation")
    private void showDetailList(String result) {
        // Parses both the class-detail reply (stateIndex == -1) and the per-person count reply.
        // The empty-result and ret == false handling is the same as in showIndexData, and any
        // parse exception is caught silently.
        try {
            if (result.length() <= 0) {
                Toast.makeText(this,
                        DateUtil.getString(this, R.string.net_work_erro),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONObject object = new JSONObject(result);
                if (object.get("ret").equals(false)) {
                    Toast.makeText(this, object.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // classDataList is not cleared here, so the school-level class list keeps its
                    // data while the person list is rebuilt.
                    statusCounts.clear();
                    statusNames.clear();
                    personMessages.clear();
                    statusNames.add("到校");
                    statusNames.add("病假");
                    statusNames.add("事假");
                    statusNames.add("旷课");
                    if (stateIndex == -1) {
                        JSONArray dataArray = object
                                .getJSONArray("peroidcount");
                        String tvTitle = dataArray.getJSONObject(0).getString(
                                "name");
                        comeNum = dataArray.getJSONObject(0).getInt(
                                "comenum");
                        // These three counts are declared as locals, so the matching fields keep
                        // whatever showIndexData last stored; only comeNum and comeRate update
                        // fields.
                        int sickLeaveNum = dataArray.getJSONObject(0).getInt(
                                "sickleavenum");
                        int affairLeaveNum = dataArray.getJSONObject(0).getInt(
                                "leavenum");
                        int absenceNum = dataArray.getJSONObject(0).getInt(
                                "absentnum");
                        comeRate = dataArray.getJSONObject(0).getString(
                                "comerate");

                        statusCounts.add(comeNum);
                        statusCounts.add(sickLeaveNum);
                        statusCounts.add(affairLeaveNum);
                        statusCounts.add(absenceNum);
                        int isReport = 1;
                        try {
                            isReport = Integer.valueOf(Utils.isNull(dataArray.getJSONObject(0), "isattend"));
                        } catch (Exception e) {
                        }
                        if (isReport == 1) {
                            String gray = "<html><body><p>" +tvTitle+ "(<font color=\"red\">未上报</font>)</p></body></html>";
                            ((TextView) findViewById(R.id.student_attendance_title))
                                    .setText(Html.fromHtml(gray));
                            // notReported is read at the end of this method, to decide on
                            // auto-opening the report screen, and in onClick, where it sets
                            // needsDimReset.
                            notReported = true;
                        } else {
                            ((TextView) findViewById(R.id.student_attendance_title))
                                    .setText(tvTitle+"考勤");
                            ((TextView) findViewById(R.id.student_attendance_title))
                                    .setTextColor(Color.BLACK);
                            notReported = false;
                        }
                        rateText.setText(selectedClassName);
                        if(comeNum == 0 && sickLeaveNum == 0 && affairLeaveNum == 0 && absenceNum == 0){
                            classTitle.setText(selectedClassName + "请假人员列表");
                        }else{
                            classTitle.setText(selectedClassName + "缺勤人员列表");
                        }
                        ((TextView) findViewById(R.id.at_school_num)).setText("到校"
                                + comeNum + "人");
                        ((TextView) findViewById(R.id.sick_leave_num)).setText("病假"
                                + sickLeaveNum + "人");
                        ((TextView) findViewById(R.id.affair_leave_num))
                                .setText("事假" + affairLeaveNum + "人");
                        ((TextView) findViewById(R.id.absence_num)).setText("旷课"
                                + absenceNum + "人");
                        try {
                            studentTotal = Integer.valueOf(Utils.isNull(dataArray.getJSONObject(0), "studenttotalnum"));
                        } catch (Exception e) {
                            studentTotal = comeNum + sickLeaveNum + affairLeaveNum + absenceNum;
                        }
                        updatePieChart();
                    } else {
                        // Count mode shows only the centred list title and hides the summary and
                        // pie area.
                        classTitle.setText(listTitle);
                        classTitle.setGravity(Gravity.CENTER);
                        findViewById(R.id.attendance_summary).setVisibility(View.GONE);
                    }
                    findViewById(R.id.layout_attendance)
                            .setVisibility(View.VISIBLE);
                    // 遍历详情数据
                    JSONArray dataArray2 = object.getJSONArray("userlist");
                    // The expanded row is reset on every reload, so that a stale index cannot
                    // expand a different person in the new list.
                    expandedPosition = -1;
                    for (int i = 0; i < dataArray2.length(); i++) {
                        JSONObject tempObj = dataArray2.getJSONObject(i);
                        AbsencePersonMessage apm = new AbsencePersonMessage();
                        if (stateIndex == -1) {
                            apm.setAbsenceId(tempObj.getString("askleaveid"));
                            // An empty duration string becomes 0 seconds; getView then hides the
                            // player and shows the placeholder text.
                            if ("".equals(tempObj.getString("datalength"))) {
                                apm.setAudioLong(0);
                            } else {
                                apm.setAudioLong(StringUtils.convert2Int(
                                        tempObj.getString("datalength"), 0));
                            }
                            apm.setEndTime(tempObj.getString("endtime"));
                            if ("".equals(tempObj
                                    .getString("feedbackdatalength"))) {
                                apm.setFeedbackAudioLong(0);
                            } else {
                                apm.setFeedbackAudioLong(StringUtils.convert2Int(
                                        tempObj.getString("feedbackdatalength"),
                                        0));
                            }
                            apm.setFeedbackAudioContent(tempObj
                                    .getString("feedbackfilepath"));
                            apm.setFeedbackTextContent(tempObj
                                    .getString("feedbackreason"));
                            apm.setAudioContent(tempObj
                                    .getString("filepath"));
                            apm.setImageUrl(tempObj.getString("headphoto"));
                            apm.setCanEdit(tempObj.getBoolean("isedit"));
                            apm.setPhone(tempObj.getString("phone"));
                            apm.setTextContent(tempObj.getString("reason"));
                            apm.setAuditorCode(tempObj
                                    .getString("shusercode"));
                            apm.setAuditorName(tempObj
                                    .getString("shusername"));
                            apm.setStartTime(tempObj.getString("starttime"));
                            apm.setEndTime(tempObj.getString("endtime"));
                            apm.setAttendanceStatus(StringUtils
                                    .convert2Int(tempObj.getString("statuid"),
                                            0));
                            apm.setSureTime(tempObj.getString("suretime"));
                            // An empty "suretype" becomes 0. In getView, both 0 and 1 hide the
                            // feedback section.
                            if (!"".equals(tempObj.getString("suretype")))
                                apm.setSureType(StringUtils.convert2Int(
                                        tempObj.getString("suretype"), 0));
                            else
                                apm.setSureType(0);
                            apm.setId(tempObj.getString("usercode"));
                            apm.setName(tempObj.getString("username"));
                        } else {
                            // Count mode reads only the identity fields and the three per-person
                            // totals. getInt throws if any of them is missing, and that ends the
                            // whole parse in the catch.
                            apm.setId(tempObj.getString("usercode"));
                            apm.setName(tempObj.getString("username"));
                            apm.setImageUrl(tempObj.getString("headphoto"));
                            apm.setPhone(tempObj.getString("phone"));
                            apm.setAffairLeaveNum(tempObj.getInt("leavenum"));
                            apm.setSickLeaveNum(tempObj.getInt("sickleavenum"));
                            apm.setAbsenceNum(tempObj.getInt("absentnum"));
                        }
                        personMessages.add(apm);
                    }
                    if (stateIndex == -1) {
                        leaveAdapter = new LeaveListAdapter();
                        personList.setAdapter(leaveAdapter);
                        // Period swiping is enabled only when type is 0 and there is more than one
                        // period. Rows opened from the class list pass type 1, so there the
                        // indicator row stays hidden.
                        if (type == 0 && periodCodes.size() > 1) {
                            findViewById(R.id.layout_type_checked)
                                    .setVisibility(View.VISIBLE);
                            findViewById(R.id.attendance_summary).setOnTouchListener(this);
                        } else {
                            findViewById(R.id.layout_type_checked)
                                    .setVisibility(View.GONE);
                        }
                    } else {
                        countAdapter = new AbsenceCountAdapter();
                        personList.setAdapter(countAdapter);
                    }
                    // Screens opened from a class row (from == 0) mark needsRefresh at once, so
                    // they never auto-open the report screen.
                    if (from == 0) {
                        needsRefresh = true;
                    }
                    // The report screen opens by itself at most once per refresh cycle: only when
                    // needsRefresh is false, the period is unreported, and the selected period is
                    // still the one the server marked current (lastPeriodCode). Example: first
                    // launch on the current unreported period opens it. On return, onResume
                    // reloads, needsRefresh is now true, and it does not open again.
                    if (!needsRefresh && notReported) {
                        if (lastPeriodCode.equals(selectedPeriodCode)) {
                            openSettingActivity();
                            needsRefresh = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param result 考勤课表信息
     * @Description 解析并初始化节课数据，以及班级数据
     */
    private void parsePeriodsAndClasses(String result) {
        // Parses the class and period catalogue. Failure is shown as a dialog rather than a toast,
        // and any exception stops the parse before initPageIndicators runs, so no attendance data
        // loads.
        try {
            if (result.length() <= 0) {
                Toast.makeText(this,
                        DateUtil.getString(this, R.string.net_work_erro),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONObject object = new JSONObject(result);
                if (object.get("ret").equals(false)) {
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage(object.getString("msg"))
                            .setPositiveButton("确定", null).show();
                } else {
                    if (roleType != 2 && from != 0) {
                        findViewById(R.id.attendance_bottom).setVisibility(
                                View.VISIBLE);
                    }
                    // All six lists are cleared so that a repeated call replaces the catalogue.
                    // classNames and classCodes stay parallel by index, which the popup, the
                    // handler and findSelectedClassIndex rely on.
                    periodCodes.clear();
                    periodNames.clear();
                    periodList.clear();
                    classDataAll.clear();
                    classNames.clear();
                    classCodes.clear();
                    curDate = object.getString("curdate");
                    JSONArray dataArray = object.getJSONArray("classlist");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject tempObj = dataArray.getJSONObject(i);
                        AttendanceClassData periodInfo = new AttendanceClassData();
                        periodInfo.setId(tempObj.getString("code"));
                        periodInfo.setName(tempObj.getString("name"));
                        periodInfo.setType(tempObj.getInt("searchType"));
                        // A searchType of 1 marks the default class; if several entries carry it,
                        // the last one wins. If none does, selectedClassId keeps its previous
                        // value.
                        if (tempObj.getInt("searchType") == 1) {
                            selectedClassId = tempObj.getString("code");
                            selectedClassName = tempObj.getString("name");
                            classIndex = i;
                        }
                        classDataAll.add(periodInfo);
                        classNames.add(tempObj.getString("name"));
                        classCodes.add(tempObj.getString("code"));
                    }
                    JSONArray dataArray2 = object.getJSONArray("periodlist");
                    for (int i = 0; i < dataArray2.length(); i++) {
                        JSONObject tempObj = dataArray2.getJSONObject(i);
                        PeriodInfo periodInfo = new PeriodInfo();
                        periodInfo.periodCode = tempObj.getString("code");
                        periodInfo.periodName = tempObj.getString("name");
                        periodInfo.periodType = tempObj.getInt("searchType");
                        // The server's current period also becomes lastPeriodCode, the reference
                        // showDetailList compares against before auto-opening the report screen.
                        if (tempObj.getInt("searchType") == 1) {
                            selectedPeriodCode = tempObj.getString("code");
                            lastPeriodCode = selectedPeriodCode;
                            selectedPeriodName = tempObj.getString("name");
                            periodIndex = i;
                        }
                        periodNames.add(periodInfo.periodName);
                        periodCodes.add(periodInfo.periodCode);
                        periodList.add(periodInfo);
                    }
                    // The class switcher appears only when there is more than one class to choose
                    // from.
                    if (roleType == 1) {
                        rateText.setText(selectedClassName);
                        classTitle.setText(selectedClassName + "缺勤人员列表");
                        if (classDataAll.size() > 1) {
                            rateChangeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Building the indicators also triggers the first loadAttendance, so the
                    // catalogue must be parsed before any attendance request uses selectedClassId
                    // or selectedPeriodCode.
                    initPageIndicators(periodCodes.size());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @Description 请求班级与节课信息
     */
    private void requestClassList() {
        ((MyApplication) getApplication()).getNetInterFace().getAttendClass(
                token, account, 0, 2, roleType, new HttpGetNetData.HttpGetInterFace() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(String result) {
                        // Runs when onResume finds no selected class id, either on a first launch
                        // without the extra or after the extra came back null.
                        parsePeriodsAndClasses(result);
                    }
                });
    }

    /**
     * @Fields type：界面类型，0时可滑动切换节课
     */
    private int type = 0;
    /**
     * @Fields from：来源，0表示从班级列表进入
     */
    private int from = 1;

    /**
     * @Description 初始化标题栏
     */
    private void initTitleBar(String title) {
        // The back layout goes through onClick, which stops audio and finishes the activity.
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView contentInfo = (TextView) findViewById(R.id.content_info);
        contentInfo.setText(title);
    }

    /**
     * @Fields expandedPosition: 展开条目位置
     */
    private int expandedPosition = -1;
    /**
     * @Fields refreshFlag：刷新数据标记
     */
    private int refreshFlag = 0;
    /**
     * @Fields stateIndex：指向第几个缺勤状态，默认在第一界面为-1
     */
    private int stateIndex = -1;
    /**
     * @Fields countType：统计类型，1按日期，否则按月
     */
    private int countType = 0;
    /**
     * @Fields searchDate：人员列表查询缺勤人数传递参数
     */
    private String searchDate = "";
    /**
     * @Fields listTitle:人员列表标题
     */
    private String listTitle = "";

    /**
     * @Description 节课信息
     */
    class PeriodInfo {
        /**
         * @Fields periodCode：节课编号
         */
        private String periodCode = "";
        /**
         * @Fields periodName：节课名字
         */
        private String periodName = "";
        /**
         * @Fields periodType：searchType，1表示当前选中
         */
        private int periodType = 0;
    }

    /**
     * @Description 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras into the mode fields, then builds the title, the views and the
        // listeners. No data is requested here; onResume does that.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.activity_attendance);
            // Registration is paired with the unregister in onDestroy. Class-selection events
            // arrive in onEventMainThread.
            EventBus.getDefault().register(this);
            try {
                // Absent extras take the defaults given here. getStringExtra returns null for an
                // absent key, which is why onResume checks selectedClassId for both null and
                // empty.
                role = getIntent().getIntExtra("role", 14);
                type = getIntent().getIntExtra("type", 0);
                from = getIntent().getIntExtra("from", 1);
                account = PreferencesUtils.getSharePreStr(this,
                        "account_username");
                token = PreferencesUtils.getSharePreStr(this,
                        "TOKEN");
                title = getIntent().getStringExtra("title");
                stateIndex = getIntent().getIntExtra("stateindex", -1);
                // 判断是不是教师身份
                if (role != 14) {
                    roleType = 2;
                }
                selectedClassId = getIntent().getStringExtra("selectedClassId");
                selectedClassName = getIntent().getStringExtra(
                        "selectedClassName");
                selectedPeriodCode = getIntent().getStringExtra(
                        "selectedPeriodCode");
                selectedPeriodName = getIntent().getStringExtra(
                        "selectedPeriodName");
                // In count mode the list title is built from the date or month label plus
                // stateNames[stateIndex]. Example: countType 1 and stateIndex 2 give searchDate +
                // "事假人员列表". An index outside 0 to 3 throws into the catch, which skips the
                // remaining extras.
                if (stateIndex != -1) {
                    countType = getIntent().getIntExtra("counttype", 1);
                    searchDate = getIntent().getStringExtra("searchdate");
                    if (countType == 1) {
                        listTitle = searchDate + stateNames[stateIndex]
                                + "人员列表";
                    } else {
                        listTitle = getIntent().getStringExtra("monthname")
                                + stateNames[stateIndex] + "人员列表";
                    }
                }
            } catch (Exception e) {
            }
            // The title must be set before initViews measures content_info, so that the class
            // label's width cap accounts for the real title width.
            initTitleBar(title);
            initViews();
            // The handler takes messages from AttendancePopupWindow. What 1 carries the chosen
            // class index as an Integer in obj and reloads only when that index differs from
            // classIndex. needsRefresh is set to false so a newly chosen unreported class can
            // auto-open the report screen. Any other what restores full window alpha, undoing the
            // 0.5 dim set when the popup opens.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            if ((Integer) msg.obj != classIndex) {
                                classIndex = (Integer) msg.obj;
                                selectedClassId = classCodes.get(classIndex);
                                selectedClassName = classNames.get(classIndex);
                                rateText.setText(selectedClassName);
                                classTitle.setText(selectedClassName + "缺勤人员列表");
                                refreshFlag = 1;
                                needsRefresh = false;
                                loadAttendance();
                            }
                            break;
                        default:
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            getWindow().setAttributes(lp);
                            break;
                    }
                }
            };
            // Opens another instance of this activity for the tapped class, with type 1 (no
            // swiping) and from 0 (no bottom bar, no auto-open). No role extra is passed, so the
            // new screen defaults to 14, keeps roleType 1 and loads the class detail directly,
            // because selectedClassId arrives non-empty.
            classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Intent intent = new Intent();
                    intent.setClass(Attendance.this, Attendance.class);
                    intent.putExtra("title", classDataList.get(position)
                            .getName());
                    intent.putExtra("type", 1);
                    intent.putExtra("from", 0);
                    intent.putExtra("selectedClassId", classDataList.get(
                            position).getId());
                    intent.putExtra("selectedClassName", classDataList.get(
                            position).getName());
                    intent.putExtra("selectedPeriodCode", selectedPeriodCode);
                    intent.putExtra("selectedPeriodName", selectedPeriodName);
                    startActivity(intent);
                }
            });
            // 考勤人员列表可展开
            if (stateIndex == -1) {
                // Tapping the row that is already expanded collapses it, and tapping any other row
                // expands that one instead, so at most one row is open. The listener exists only
                // in list mode, where leaveAdapter is the adapter set on personList.
                personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long arg3) {
                        if (expandedPosition == position
                                && view.findViewById(R.id.layout_more)
                                .getVisibility() == View.VISIBLE) {
                            expandedPosition = -1;
                        } else {
                            expandedPosition = position;
                        }
                        leaveAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus's onEventMainThread convention. It only updates the
     * selection and labels; the actual reload happens in the next onResume, because
     * selectedClassId is then non-empty.
     */
    public void onEventMainThread(IAttendanceSelectEvent event) {
        if (event.getType() == IAttendanceSelectEvent.eSelectType.select_class) {
            selectedClassId = event.getSelectedId();
            // findSelectedClassIndex returns 0 both for the first class and for an id that is not
            // found. In the 0 case the id is replaced with the first class code, so an unknown id
            // falls back to the first class.
            classIndex = findSelectedClassIndex();
            if (classIndex == 0) {
                selectedClassId = classCodes.get(classIndex);
            }
            selectedClassName = classNames.get(classIndex);
            rateText.setText(selectedClassName);
            classTitle.setText(selectedClassName + "缺勤人员列表");
            refreshFlag = 1;
            // Setting needsRefresh here stops the reload that follows from auto-opening the report
            // screen.
            needsRefresh = true;
        }
    }

    /**
     * @Description 无选中班级时先请求班级列表，否则刷新考勤
     */
    @Override
    protected void onResume() {
        // onResume runs on first start and on every return from a screen this activity launched,
        // so attendance reloads after a report is submitted or after a class change.
        if (selectedClassId == null || "".equals(selectedClassId)) {
            requestClassList();
        } else {
            loadAttendance();
        }
        super.onResume();
    }

    /**
     * @Fields needsRefresh 为true时不再自动打开上报考勤
     */
    private boolean needsRefresh = false;
    /**
     * Set only by showDetailList in list mode from the "isattend" flag, and left false by
     * showIndexData.
     */
    private boolean notReported = false;
    private boolean needsDimReset = false;
    /**
     * The period the server marked current in the last catalogue parse; auto-opening the report
     * screen only happens while selectedPeriodCode still equals it.
     */
    private String lastPeriodCode = "";
    /**
     * @Description 各个条目状态
     */
    private String[] stateNames = {"缺勤", "旷课", "事假", "病假"};
    /**
     * @Fields rateChangeLayout：班级切换控件容器
     */
    private LinearLayout rateChangeLayout;
    /**
     * @Fields rateText：显示当前班级名字
     */
    private TextView rateText;
    /**
     * @Fields classTitle：班级名字TextView
     */
    private TextView classTitle;
    /**
     * @Fields leaveAdapter：人员请假列表适配器
     */
    private LeaveListAdapter leaveAdapter;
    /**
     * @Fields countAdapter：人员统计列表适配器
     */
    private AbsenceCountAdapter countAdapter;
    /**
     * @Fields lineView：打卡统计按钮前的分隔线
     */
    private TextView lineView;
    /**
     * @Fields recordButton：打卡统计按钮
     */
    private ImageView recordButton;
    /**
     * @Fields handler：班级选择弹窗回调
     */
    private Handler handler;
    /**
     * @Fields popupWindow：班级选择弹窗
     */
    private AttendancePopupWindow popupWindow;
    /**
     * @Fields audioPlayer：声音对象
     */
    private HomeworkAudioPlayer audioPlayer;
    /**
     * @Fields comeRate：到校率
     */
    private String comeRate = "";

    /**
     * @Description 人员请假item对象
     */
    class ItemViewHolder {
        /**
         * getView hides the call button when roleType is 0.
         */
        ImageView phoneButton;

        ImageView messageButton;

        ImageView photo;

        ImageView arrowRight;

        ImageView arrowDown;

        ImageView leaveAudioBg;

        ImageView feedbackAudioBg;

        TextView nameText;

        TextView statusText;

        TextView noteText;

        TextView feedbackNoteText;

        TextView leaveVoiceTime;

        TextView feedbackVoiceTime;

        TextView feedbackVoiceDes;

        TextView phoneText;

        TextView voiceText;

        LinearLayout moreLayout;

        LinearLayout leaveVoiceLayout;

        LinearLayout feedbackVoiceLayout;
    }

    /**
     * @Description 人员请假列表适配器
     */
    class LeaveListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Both adapters read personMessages directly. showDetailList sets a fresh adapter
            // after refilling the list instead of notifying the old one.
            return personMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return personMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Uses the view-holder pattern: a new row is inflated and its children cached only
            // when no recycled view is offered. Otherwise the tagged holder is reused, so every
            // field below must be set on each call to overwrite the previous person's state.
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = View.inflate(Attendance.this,
                        R.layout.student_leavedetail_item, null);
                viewHolder.photo = (ImageView) convertView
                        .findViewById(R.id.leave_head_photo);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.leave_name);
                viewHolder.phoneText = (TextView) convertView
                        .findViewById(R.id.tv_phone);
                viewHolder.statusText = (TextView) convertView
                        .findViewById(R.id.tv_leave_status);
                viewHolder.noteText = (TextView) convertView
                        .findViewById(R.id.tv_leave_note);
                viewHolder.moreLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout_more);
                viewHolder.feedbackNoteText = (TextView) convertView
                        .findViewById(R.id.tv_feedback_note);
                viewHolder.leaveVoiceLayout = (LinearLayout) convertView
                        .findViewById(R.id.leave_play_voice);
                viewHolder.feedbackVoiceLayout = (LinearLayout) convertView
                        .findViewById(R.id.feedback_play_voice);
                viewHolder.voiceText = (TextView) convertView
                        .findViewById(R.id.tv_voice);
                viewHolder.feedbackVoiceDes = (TextView) convertView
                        .findViewById(R.id.tv_feedbackvoice_des);
                viewHolder.arrowRight = (ImageView) convertView
                        .findViewById(R.id.iv_arrowr);
                viewHolder.arrowDown = (ImageView) convertView
                        .findViewById(R.id.iv_arrowd);
                viewHolder.phoneButton = (ImageView) convertView
                        .findViewById(R.id.iv_phone);
                viewHolder.messageButton = (ImageView) convertView
                        .findViewById(R.id.iv_message);
                viewHolder.leaveVoiceTime = (TextView) convertView
                        .findViewById(R.id.leave_voicetime);
                viewHolder.feedbackVoiceTime = (TextView) convertView
                        .findViewById(R.id.feedback_voicetime);
                viewHolder.leaveAudioBg = (ImageView) convertView
                        .findViewById(R.id.leave_audio_bg_imge);
                viewHolder.feedbackAudioBg = (ImageView) convertView
                        .findViewById(R.id.feedback_audio_bg_imge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            if (roleType == 0) {
                viewHolder.phoneButton.setVisibility(View.GONE);
            } else {
                viewHolder.phoneButton.setVisibility(View.VISIBLE);
            }
            final AbsencePersonMessage apm = (AbsencePersonMessage) this
                    .getItem(position);
            viewHolder.nameText.setText(apm.getName());
            // Avatars use a round displayer with radius 90, and the same default head drawable
            // covers loading, an empty URL and failure. Memory and disk caching are on.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.head_boy_circle)
                    .showImageForEmptyUri(R.drawable.head_boy_circle)
                    .showImageOnFail(R.drawable.head_boy_circle)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(
                            new RoundedBitmapDisplayer(90))
                    .build();
            ImageLoader.getInstance().displayImage(apm.getImageUrl(),
                    viewHolder.photo, options);
            // Status 2 maps to personal leave and 3 to sick leave. Every other value, including
            // the 0 that a failed conversion gives, is shown as absent and has no expand arrow.
            String state = "";
            if (apm.getAttendanceStatus() == 2) {
                state = "事假";
                viewHolder.arrowRight.setVisibility(View.VISIBLE);
            } else if (apm.getAttendanceStatus() == 3) {
                state = "病假";
                viewHolder.arrowRight.setVisibility(View.VISIBLE);
            } else {
                state = "旷课";
                viewHolder.arrowRight.setVisibility(View.INVISIBLE);
            }
            apm.getStartTime();
            apm.getEndTime();

            viewHolder.phoneText.setText(apm.getPhone());
            // sureType 1 adds a red "待确认" (pending) suffix to the status text.
            String confirmed = "";
            if (apm.getSureType() == 1) {
                confirmed = "待确认";
            }
            // The feedback section appears only when sureType is neither 0 nor 1 and at least one
            // of feedback audio or feedback text is non-empty. Example: sureType 2 with a feedback
            // reason shows it, and sureType 2 with both empty hides it.
            if (apm.getSureType() == 1
                    || ("".equals(apm.getFeedbackAudioContent())
                    && "".equals(apm.getFeedbackTextContent()))
                    || apm.getSureType() == 0) {
                convertView.findViewById(R.id.more_line).setVisibility(View.GONE);
                convertView.findViewById(R.id.layout_feedback_note).setVisibility(
                        View.GONE);
            } else {
                convertView.findViewById(R.id.more_line).setVisibility(
                        View.VISIBLE);
                convertView.findViewById(R.id.layout_feedback_note).setVisibility(
                        View.VISIBLE);
            }
            // Without a pending marker, absent is drawn in red and leave statuses in plain text.
            // With one, the status is followed by the red marker in parentheses.
            if ("".equals(confirmed)) {
                if ("旷课".equals(state)) {
                    String gray = "<html><body><p>" + "<font color=\"red\">"
                            + state + "</font></p></body></html>";
                    viewHolder.statusText.setText(Html.fromHtml(gray));
                } else {
                    viewHolder.statusText.setText(state);
                }
            } else {
                String gray = "<html><body><p>" + state + "(<font color=\"red\">"
                        + confirmed + "</font>)</p></body></html>";
                viewHolder.statusText.setText(Html.fromHtml(gray));
            }
            if (apm.getTextContent() != null && apm.getTextContent().length() > 0) {
                viewHolder.noteText.setText(apm.getTextContent());
            } else {
                viewHolder.noteText.setText("无");
            }
            if (apm.getFeedbackTextContent() != null && apm.getFeedbackTextContent().length() > 0) {
                viewHolder.feedbackNoteText.setText(apm.getFeedbackTextContent());
            } else {
                viewHolder.feedbackNoteText.setText("无");
            }
            // A zero duration hides the play control and shows the placeholder text in its place;
            // the same rule applies to feedback audio below.
            if (apm.getAudioLong() == 0) {
                viewHolder.leaveVoiceLayout.setVisibility(View.GONE);
                viewHolder.voiceText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leaveVoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.voiceText.setVisibility(View.GONE);
            }
            if (apm.getFeedbackAudioLong() == 0) {
                viewHolder.feedbackVoiceLayout.setVisibility(View.GONE);
                viewHolder.feedbackVoiceDes.setVisibility(View.VISIBLE);
            } else {
                viewHolder.feedbackVoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.feedbackVoiceDes.setVisibility(View.GONE);
            }
            viewHolder.leaveVoiceTime.setText(apm.getAudioLong() + "秒  点击播放");
            viewHolder.feedbackVoiceTime.setText(apm.getFeedbackAudioLong()
                    + "秒  点击播放");
            // The tags hold the audio paths for the current person so that a recycled row carries
            // the right source.
            viewHolder.leaveAudioBg.setTag(apm.getAudioContent());
            viewHolder.feedbackAudioBg.setTag(apm.getFeedbackAudioContent());
            // Both audio icons are reset to the same static drawable on every bind, so a recycled
            // row starts from that image whatever the player last set on it.
            viewHolder.leaveAudioBg
                    .setBackgroundResource(R.drawable.sf_task_audio_strength3);
            viewHolder.feedbackAudioBg
                    .setBackgroundResource(R.drawable.sf_task_audio_strength3);
            // Only leave rows can expand. An absent row stays collapsed with its arrow invisible
            // even when expandedPosition points at it.
            if (!"旷课".equals(state)) {
                if (expandedPosition == position) {
                    viewHolder.moreLayout.setVisibility(View.VISIBLE);
                    viewHolder.arrowDown.setVisibility(View.VISIBLE);
                    viewHolder.arrowRight.setVisibility(View.GONE);
                } else {
                    viewHolder.moreLayout.setVisibility(View.GONE);
                    viewHolder.arrowDown.setVisibility(View.GONE);
                    viewHolder.arrowRight.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.moreLayout.setVisibility(View.GONE);
                viewHolder.arrowDown.setVisibility(View.GONE);
                viewHolder.arrowRight.setVisibility(View.INVISIBLE);
            }
            // Listeners are attached again on every bind and capture the final apm, so a recycled
            // row always acts on the person now shown in it.
            viewHolder.phoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(Attendance.this).setTitle("提示")
                            .setMessage("确认要给" + "  " + apm.getName() + "  打电话吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // ACTION_CALL dials without showing the dialer, which is why a
                                    // confirmation dialog comes first. Android also requires the
                                    // CALL_PHONE permission for this intent.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                            .parse("tel:" + apm.getPhone()));
                                    startActivity(intent);
                                }

                            }).setNegativeButton("取消", null).show();
                }
            });
            viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chat screen receives the person's usercode under the "ID" extra.
                    Intent intent = new Intent();
                    intent.putExtra("ID", apm.getId());
                    intent.setClass(Attendance.this, ChatActivity.class);
                    startActivity(intent);
                }
            });

            // The views are copied into final locals because the anonymous listeners cannot
            // capture the holder's fields directly.
            final ImageView leaveAudioBg = viewHolder.leaveAudioBg;
            viewHolder.leaveVoiceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    audioPlayer.startPlayTaskAduio(apm.getAudioContent(),
                            leaveAudioBg, apm.getAudioContent());
                }
            });
            final ImageView feedbackAudioBg = viewHolder.feedbackAudioBg;
            viewHolder.feedbackVoiceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    audioPlayer.startPlayTaskAduio(apm.getFeedbackAudioContent(),
                            feedbackAudioBg, apm.getFeedbackAudioContent());
                }
            });
            return convertView;
        }
    }

    /**
     * @Description 人员统计适配器
     */
    class AbsenceCountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return personMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return personMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is ignored, so rows are never
            // recycled in this list.
            convertView = View.inflate(Attendance.this,
                    R.layout.attendance_count_item, null);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.count_head_photo);
            TextView nameText = (TextView) convertView
                    .findViewById(R.id.count_name);
            TextView phoneText = (TextView) convertView
                    .findViewById(R.id.count_phone);
            TextView reasonText = (TextView) convertView
                    .findViewById(R.id.tv_affair);
            TextView sickText = (TextView) convertView.findViewById(R.id.tv_sick);
            // 只显示一项次数，隐藏病假、旷课两项
            TextView absenceText = (TextView) convertView
                    .findViewById(R.id.tv_absence);
            sickText.setVisibility(View.GONE);
            absenceText.setVisibility(View.GONE);
            AbsencePersonMessage apm = (AbsencePersonMessage) this
                    .getItem(position);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.head_boy_circle)
                    .showImageForEmptyUri(R.drawable.head_boy_circle)
                    .showImageOnFail(R.drawable.head_boy_circle)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(
                            new RoundedBitmapDisplayer(90))
                    .build();
            ImageLoader.getInstance().displayImage(apm.getImageUrl(), imageView,
                    options);
            nameText.setText(apm.getName());
            phoneText.setText(apm.getPhone());
            // stateIndex 1 shows the absence total and 2 the personal-leave total; any other
            // value, including 0 and 3, shows the sick-leave total. Example: stateIndex 2 and an
            // affair count of 3 give "事假:3次".
            String type = "";
            int times = 1;
            if (stateIndex == 1) {
                type = "旷课:";
                times = apm.getAbsenceNum();
            } else if (stateIndex == 2) {
                type = "事假:";
                times = apm.getAffairLeaveNum();
            } else {
                type = "病假:";
                times = apm.getSickLeaveNum();
            }
            reasonText.setText(type + times + "次");
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch that leaves the screen stops audioPlayer first, so a voice note playing in
        // the list does not keep running behind another activity.
        switch (v.getId()) {
            // needsDimReset becomes false only when the current server period is selected and
            // still unreported; in every other case it is true.
            case R.id.btn_attendance_setting:
                // 上报考勤
                if (lastPeriodCode.equals(selectedPeriodCode) && notReported) {
                    needsDimReset = false;
                } else {
                    needsDimReset = true;
                }
                audioPlayer.stopPlayer();
                openSettingActivity();
                break;
            // Opens the statistics screen with type 1; the tv_save_modify case below launches the
            // same target with the same extras.
            case R.id.btn_attendance_count:
                // 考勤统计
                audioPlayer.stopPlayer();
                statIntent = new Intent();
                statIntent.setClass(Attendance.this, AttendanceSetActivity.class);
                statIntent.putExtra("title", "考勤统计");
                statIntent.putExtra("type", 1);
                statIntent.putExtra("roletype", roleType);
                statIntent.putExtra("classId", selectedClassId);
                startActivity(statIntent);
                break;
            case R.id.btn_leave_mannger:
                // 请假管理
                audioPlayer.stopPlayer();
                Intent intent = new Intent();
                intent.setClass(Attendance.this, LeaveManngerActivity.class);
                intent.putExtra("title", "请假管理");
                intent.putExtra("roletype", roleType);
                intent.putExtra("classId", selectedClassId);
                startActivity(intent);
                break;
            // The record page needs a class code in its URL, so the button does nothing but show a
            // toast until the catalogue has supplied one. The URL is Constants.BUSINESS_URL plus
            // the action path and the classcode query parameter.
            case R.id.btn_attendance_record:
                if ("".equals(selectedClassId)) {
                    Toast.makeText(this, "还未获取到班级信息，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent recordIntent = new Intent();
                recordIntent.setClass(this, WebviewActivity.class);
                recordIntent.putExtra("title", "打卡统计");
                recordIntent.putExtra("url", Constants.BUSINESS_URL
                        + "getClassSafecardrecord.action?classcode="
                        + selectedClassId);
                startActivity(recordIntent);
                break;
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                audioPlayer.stopPlayer();
                finish();
                break;
            case R.id.tv_save_modify:
                audioPlayer.stopPlayer();
                Intent intent2 = new Intent();
                intent2.setClass(Attendance.this, AttendanceSetActivity.class);
                intent2.putExtra("title", "考勤统计");
                intent2.putExtra("type", 1);
                intent2.putExtra("roletype", roleType);
                intent2.putExtra("classId", selectedClassId);
                startActivity(intent2);
                break;
            // A new popup is built on every tap from the current name and code lists, with the
            // handler as its callback. The window is dimmed to alpha 0.5, and the handler's
            // default case restores it.
            case R.id.patrol_rate_change:
            case R.id.tv_patrol_ratetext:
                popupWindow = new AttendancePopupWindow(Attendance.this, classNames,
                        classCodes, handler, 1, selectedClassId);
                popupWindow.showAsDropDown(findViewById(R.id.patrol_rate_change));
                WindowManager.LayoutParams layoutParams = getWindow()
                        .getAttributes();
                layoutParams.alpha = 0.5f;
                getWindow().setAttributes(layoutParams);
                break;
        }
    }

    /**
     * @param index:第几个点位对应的图片
     * @Description 向左滑动离开触屏事件
     */
    private void clearToLeft(int index) {
        // Moves to the next period and wraps from the last back to the first. Example: with three
        // periods, index 2 becomes 0. needsRefresh is set here, so a swipe left never auto-opens
        // the report screen.
        if (periodIndex == periodCodes.size() - 1) {
            periodIndex = 0;
        } else {
            periodIndex++;
        }
        selectedPeriodCode = periodCodes.get(periodIndex);
        highlightPage(periodIndex);
        needsRefresh = true;
        loadAttendance();
    }

    /**
     * @param index:第几个点位对应的图片
     * @Description 向右滑动离开触屏事件
     */
    private void clearToRight(int index) {
        // Moves to the previous period and wraps from the first to the last. Example: with three
        // periods, index 0 becomes 2. needsRefresh is left unchanged here.
        if (periodIndex >= 1) {
            periodIndex--;
        } else {
            periodIndex = periodCodes.size() - 1;
        }
        selectedPeriodCode = periodCodes.get(periodIndex);
        highlightPage(periodIndex);
        loadAttendance();
    }

    /**
     * Holds the most recent statistics intent built by the btn_attendance_count case.
     */
    private Intent statIntent;

    /**
     * The target screen depends on the "NUMBER" preference, as in initViews. Either screen gets
     * type 0, the role type and the selected class and period, so the report is made for the
     * current selection.
     */
    private void openSettingActivity() {
        Intent intent = new Intent();
        if ("".equals(PreferencesUtils.getSharePreStr(Attendance.this,
                "NUMBER"))) {
            intent.setClass(Attendance.this, AttendanceSetActivity.class);
        } else {
            intent.setClass(Attendance.this, AttendanceTestActivity.class);
        }
        intent.putExtra("title", "上报考勤");
        intent.putExtra("type", 0);
        intent.putExtra("roletype", roleType);
        intent.putExtra("classId", selectedClassId);
        intent.putExtra("selectedPeriodCode", selectedPeriodCode);
        startActivity(intent);
    }

    /**
     * @return 选中班级在班级list中的位置
     * @Description 获取选中班级的位置信息.
     */
    private int findSelectedClassIndex() {
        // Scans every code and keeps the last match, returning 0 when the id is null, empty or
        // absent. Example: codes [a, b, c] with id c return 2, while id x returns 0, the same as a
        // real first-position match.
        int result = 0;
        if (selectedClassId == null || selectedClassId.length() == 0) {
            return result;
        }
        for (int i = 0; i < classCodes.size(); i++) {
            if (selectedClassId.equals(classCodes.get(i))) {
                result = i;
            }
        }
        return result;
    }

    /**
     * @Fields personMessages：考勤人员列表
     */
    private ArrayList<AbsencePersonMessage> personMessages = new ArrayList<AbsencePersonMessage>();
    /**
     * @Fields classDataAll：全部班级数据
     */
    private ArrayList<AttendanceClassData> classDataAll = new ArrayList<AttendanceClassData>();
    /**
     * @Fields classDataList：班级考勤列表数据
     */
    private ArrayList<AttendanceClassData> classDataList = new ArrayList<AttendanceClassData>();
    /**
     * @Fields periodList：节课列表
     */
    private ArrayList<PeriodInfo> periodList = new ArrayList<PeriodInfo>();
    /**
     * @Fields periodNames：节课名字列表
     */
    private ArrayList<String> periodNames = new ArrayList<String>();
    /**
     * @Fields periodCodes：节课编号列表
     */
    private ArrayList<String> periodCodes = new ArrayList<String>();
    /**
     * @Fields classNames：班级名字列表
     */
    private ArrayList<String> classNames = new ArrayList<String>();
    /**
     * @Fields classCodes：班级编号列表
     */
    private ArrayList<String> classCodes = new ArrayList<String>();
    /**
     * 选择班级的ClassId
     */
    private String selectedClassId = "";
    /**
     * 选择班级的className
     */
    private String selectedClassName = "";
    /**
     * 选择班级所在班级list中的位置，下标
     */
    private int classIndex = 0;
    /**
     * 选择班级节课Id
     */
    private String selectedPeriodCode = "";
    /**
     * 选择班级节课名字
     */
    private String selectedPeriodName = "";
    /**
     * 选中节课在节课list中的位置，下标
     */
    private int periodIndex = 0;
    /**
     * @Fields curDate：服务器返回的当前日期
     */
    private String curDate = "";

    /**
     * @Description 考勤饼图
     */
    private PieChart pieChart;
    /**
     * @Description 节课切换点位容器
     */
    private LinearLayout typeCheckedLayout;
    /**
     * @Description 班级列表的适配器
     */
    private ClassAdapter classAdapter;
    /**
     * @Description 班级listview
     */
    private ListView classList;
    /**
     * @Description 考勤人员listview
     */
    private ListView personList;
    /**
     * @Description 饼图父类布局，如果没有数据，显示无数据提示图片
     */
    private RelativeLayout pieViewLayout;
    /**
     * Placeholder shown in pieViewLayout when all four counts are zero. It stays null until the
     * first empty result, and updatePieChart replaces it each time.
     */
    private ImageView noDataImage;
    /**
     * @Fields comeNum：到校人数
     */
    private int comeNum;
    /**
     * @Fields sickLeaveNum：病假人数
     */
    private int sickLeaveNum;
    /**
     * @Fields affairLeaveNum：事假人数
     */
    private int affairLeaveNum;
    /**
     * @Fields absenceNum：旷课人数
     */
    private int absenceNum;

    /**
     * @Fields pageIndicators:节课点位图片
     */
    private ImageView[] pageIndicators;
    /**
     * @Fields menuIcons:底部菜单按钮
     */
    private ImageView[] menuIcons = new ImageView[3];
    /**
     * @Fields countTexts:人数文本
     */
    private TextView[] countTexts = new TextView[3];

    /**
     * 触屏按下位置
     */
    private int touchDownX = 0;
    /**
     * 触屏离开位置
     */
    private int touchUpX = 0;
    /**
     * @Description 饼图状态名字
     */
    private ArrayList<String> statusNames = new ArrayList<String>();
    /**
     * @Description 饼图各部分人数
     */
    private ArrayList<Integer> statusCounts = new ArrayList<Integer>();

    /**
     * Swiping works only in type 0 screens. Returning true consumes ACTION_DOWN, which is needed
     * for ACTION_UP to reach this listener; other types return false and let the view handle
     * touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (type == 0) {
            switch (event.getAction()) {
                // 记录手指按下时的横坐标
                case MotionEvent.ACTION_DOWN:
                    // Only the horizontal position is recorded; vertical movement plays no part in
                    // the swipe check.
                    touchDownX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpX = (int) event.getX();
                    // 横向滑动超过80px才算滑动
                    if (touchUpX - touchDownX > 80) {
                        // A right swipe selects the previous period and a left swipe the next one,
                        // with a threshold of more than 80px. Example: down at 300 and up at 420
                        // gives +120, which selects the previous period; a move of -50 does
                        // nothing.
                        clearToRight(periodIndex);
                    } else {
                        if (touchUpX - touchDownX < -80) {
                            clearToLeft(periodIndex);
                        }
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Shown in the pie chart centre. It comes from "studenttotalnum" when that parses, otherwise
     * from the sum of the four status counts.
     */
    private int studentTotal = 0;
}
