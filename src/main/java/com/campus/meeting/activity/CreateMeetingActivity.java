/*
 * Runs the form for creating, editing or copying a meeting; the mode comes from the "type" extra,
 * and a meeting to prefill comes from the optional "meet" extra. initView binds the rows and calls
 * fillFormFromDetail when a meeting was passed, and getData then loads that room's sign methods
 * and the meeting's member lists. Each row tap goes through onClick, which opens a sub-screen, a
 * picker or a dialog, and the results come back through onActivityResult or the dialog listeners.
 * These write shared fields such as groups, members, hostRouster, roomUuid, signMethods, roomTimes
 * and the selected indexes. The placeholder texts "请选择" and "请填写" in the TextViews also mark a
 * field as not yet set. On submit, checkInput validates the form and checks the room's booked
 * times, then submitMeeting2 builds a MeetingBean for MeetingOperator, and success posts refresh
 * events and closes the screen.
 */
package com.campus.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.bean.MeetRoomBean;
import com.campus.meeting.bean.MeetRoomTimeBean;
import com.campus.meeting.bean.MeetSignData;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.bean.MeetingMethodBean;
import com.campus.meeting.bean.RefreshEvent;
import com.campus.meeting.bean.UserBean;
import com.campus.specialexamination.view.SelectTypeDialog;
import com.campus.view.CustomDatePicker;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChangeTextViewContents;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every tap goes through onClick, including the throwaway Views that the network callbacks build
 * with a row's id to replay a tap that was made before data arrived.
 */
public class CreateMeetingActivity extends ABaseActivity implements View.OnClickListener {
    private TextView hostText;//主持人string
    private LinearLayout hostLayout;//主持人布局
    private LinearLayout signTypeLayout;//签到方式布局
    private TextView signTypeText;     //签到方式TextView
    private ImageView privateIcon;  //是否为保密会议：icon
    private LinearLayout privateLayout; //是否为保密会议：布局
    private EditText contentEdit; //会议摘要
    private ImageView needSignIcon; //是否需要手动签到：icon
    /**
     * Both time pickers assign this field, so it always holds whichever picker was opened last.
     */
    private CustomDatePicker dateTimePicker;

    /**
     * The sign-start dialog and the sign-method dialog share this field, and each one replaces the
     * previous dialog when it opens.
     */
    private SelectTypeDialog selectDialog;
    // 参会人员 jid，以逗号分隔
    private String participantJidList;
    // 参会人员名称，以逗号分隔
    private String participantNameList;
    /**
     * Only submitCallback sets and clears this flag; while it is true, a tap on the room row shows
     * a wait toast and does not open the room list.
     */
    private boolean loadingRooms;
    private TextView locationText;
    private LinearLayout locationLayout;
    private TextView nameText;//会议名
    private LinearLayout nameLayout;
    private TextView startText;//开始时间
    private LinearLayout startLayout;
    private TextView endText;//结束时间
    private LinearLayout endLayout;
    private TextView participantText; //参会人员
    private LinearLayout participantLayout;
    /**
     * Both dates are parsed from the picker's "yyyy-MM-dd HH:mm" strings, so they hold minutes
     * only. They stay null until the user picks a time or fillFormFromDetail fills them, and copy
     * mode skips that filling. checkInput compares them with the room's bookings, and
     * submitMeeting2 sends their epoch milliseconds.
     */
    private Date startDate, endDate;


    /**
     * Set just before submitMeeting2 runs and cleared in success and fail, so a second tap on
     * submit during a request only shows a toast.
     */
    private boolean isSubmitting = false;

    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss"); // 年 月 日 时 分 秒

    /**
     * Starts as an empty string and is set from the room-list result or from the meeting detail;
     * showPopupWindow and onActivityResult compare it against each room's uuid.
     */
    private String roomUuid = ""; //选中的会议室的id
    /**
     * Null means no host is chosen. It is cleared whenever the participant list empties or no
     * longer contains this jid.
     */
    private StudyRouster hostRouster;
    /**
     * Holds either the individual people returned by the member screen or, in edit mode, the
     * people rebuilt from the meeting's sign data; code only reads it when groups is empty.
     */
    private List<StudyRouster> members = new ArrayList<StudyRouster>();
    /**
     * Wherever both lists are read, a non-empty groups list wins over members.
     */
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();
    /**
     * Filled from the room-list result and sent back when the list is opened again, so that screen
     * can show the rooms and the earlier choice without another load.
     */
    private List<MeetRoomBean> roomList = new ArrayList<MeetRoomBean>();
    /**
     * After a room is chosen or loaded, index 0 is the prepended "无需签到" entry with value "0", and
     * selectedSignIndex points into this list.
     */
    private List<MeetingMethodBean> signMethods = new ArrayList<MeetingMethodBean>(); //签到方式信息
    /**
     * The meetings already booked in the chosen room; checkInput tests the new time range against
     * each of them.
     */
    private  List<MeetRoomTimeBean> roomTimes = new ArrayList<>(); //所选会议室已有的会议列表

    /**
     * A value of -1 means no method is chosen; submitMeeting2 then falls back to the stored method
     * of the meeting being edited.
     */
    private int selectedSignIndex = -1; //签到方式
    /**
     * These labels and advanceMinuteValues are parallel arrays: label i is shown and value i is
     * sent, for example index 2 shows "会前1小时" and sends "60".
     */
    private String[] signStartLabels = {"会前15分钟", "会前30分钟", "会前1小时", "会前2小时"}; //开始签到时间
    private String[] advanceMinuteValues = {"15","30","60","120"}; //开始签到时间单位为分钟

    /**
     * The default index 1 means 30 minutes; initView shows this label before any meeting is
     * prefilled.
     */
    private int signStartIndex = 1; //开始签到时间

    private TextView signStartText;

    private int pageType; //0-新建；1-编辑；2-复制
    /**
     * True whenever a "meet" extra is present, which includes copy mode (pageType 2) as well as
     * edit mode.
     */
    private boolean isEditMode = false;

    /**
     * Set only from the "meet" extra in initView and null in plain create mode.
     */
    private DetailBean meetingDetail = null; //编辑的会议信息
    /**
     * Set in onStart and cleared on success, failure and network error, so loadMemberInfo starts
     * no second request while one is running.
     */
    private boolean loadingSignData = false;
    /**
     * Works the same way for updateOnScreenState's room request.
     */
    private boolean loadingSignMethods = false;
    /**
     * Holds the signed people followed by the unsigned ones, as returned for the edited meeting.
     */
    private List<UserBean> signedUsers = new ArrayList<>();

    private boolean pendingParticipantClick = false; //编辑模式下，等待获取人员数据后再响应点击
    private boolean pendingSignTypeClick = false; //编辑模式下，等待获取签到方式数据后再响应点击


    /**
     * 将分组成员拍平，并按 jid 去重。
     */
    private List<StudyRouster> collectRousters(List<StudyGroup> sourceGroups) {
        // Keeps the first rouster seen for each jid, in group order; a rouster in several groups
        // appears once.
        List<StudyRouster> unique = new ArrayList<StudyRouster>();
        // A null or empty input returns a new empty list, never null.
        if (sourceGroups == null || sourceGroups.size() <= 0) {
            return unique;
        }
        for (StudyGroup group : sourceGroups) {
            for (StudyRouster rouster : group.getRousterList()) {
                // containsRouster scans the list built so far, so this is a linear search per
                // rouster.
                if (!containsRouster(unique, rouster)) {
                    unique.add(rouster);
                }
            }
        }
        return unique;
    }

    /**
     * 编辑模式下获取当前会议室的签到方式列表。
     */
    private void updateOnScreenState() {
        // Does nothing while a load is running, so repeated taps on the sign-type row start no
        // second request.
        if (!loadingSignMethods) {
            // This list is handed to getMeetRoom and read again in onSuccess, so it must stay the
            // same instance for both.
            final List<MeetRoomBean> meetRoomList = new ArrayList<>();
            new MeetingOperator(this, new OKGoEvent() {
                @Override
                public void onStart(Object obj) {
                    loadingSignMethods = true;
                    showLoadingDialog("获取会议签到类型中");

                }

                @Override
                public void onSuccess(Object obj) {
                    closeLoadingDialog();
                    loadingSignMethods = false;
                    // With no room in the result nothing changes, and a pending sign-type tap
                    // stays pending until a later load succeeds.
                    if (meetRoomList.size() > 0) {
                        signMethods.clear();
                        // The loaded room's own method list replaces the field. The prepend on the
                        // next line then makes index 0 "无需签到" with value "0", matching
                        // fillFormFromDetail's index 0.
                        signMethods = meetRoomList.get(0).getMeeting_method_list();
                        signMethods.add(0, new MeetingMethodBean("无需签到", "0"));
                        // The stored sign method is looked up in the loaded list, so the index
                        // matches this room's methods.
                        if (TextUtils.equals(roomUuid, meetingDetail.getMeeting_room_uuid())) {
                            // A missing stored method counts as "0", so it matches the prepended
                            // no-sign entry.
                            String method = TextUtils.isEmpty(meetingDetail.getSign_method()) ? "0" : meetingDetail.getSign_method();
                            // Starts at -1 so a method code absent from the list leaves nothing
                            // selected; the loop has no break, so if two entries share a code the
                            // later one wins.
                            selectedSignIndex = -1;
                            for (int i = 0; i < signMethods.size(); i++) {
                                if (TextUtils.equals(method, signMethods.get(i).getMethod_value())) {
                                    selectedSignIndex = i;
                                }
                            }
                        }
                        // Replays the tap the user made before the list arrived: a bare View
                        // carrying the sign-type row id sends onClick into the ll_meeting_type
                        // branch, and signMethods is now non-empty, so that branch opens the
                        // dialog instead of reloading.
                        if (pendingSignTypeClick) {
                            View view = new View(CreateMeetingActivity.this);
                            view.setId(R.id.ll_meeting_type);
                            onClick(view);
                            pendingSignTypeClick = false;
                        }
                    }
                }

                @Override
                public void onFailure(Object obj) {
                    // Failure and network error only release the flag and the dialog, so a pending
                    // tap stays set and is replayed after a later successful load.
                    loadingSignMethods = false;
                    closeLoadingDialog();
                }

                @Override
                public void onNetError(Object obj) {
                    loadingSignMethods = false;
                    closeLoadingDialog();
                }
            }).getMeetRoom(meetRoomList,meetingDetail.getMeeting_room_uuid());
        }
    }

    /**
     * 判断用户是否已存在于列表中，避免合并分组成员时产生重复记录。
     */
    private boolean containsRouster(List<StudyRouster> rousters, StudyRouster rouster) {
        // A null or empty list never contains anything, so the first rouster is always added.
        if (rousters == null || rousters.size() == 0) {
            return false;
        }
        for (int i = 0; i < rousters.size(); i++) {
            // Two rousters count as the same only when their jids are equal strings; other fields
            // are ignored.
            if (rousters.get(i).getJid().equals(rouster.getJid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑模式下加载当前会议已签到人员和未签到人员，用作默认参会人员和主持人候选。
     */
    private void loadMemberInfo() {
        // Skipped while a sign-data request is running; the flag is set in onStart and cleared on
        // every outcome.
        if (!loadingSignData) {
            MeetingOperator meetingOperator = new MeetingOperator(this, new OKGoEvent() {
                @Override
                public void onStart(Object obj) {
                    loadingSignData = true;
                    showLoadingDialog("获取人员信息中");
                }

                @Override
                public void onSuccess(Object obj) {
                    closeLoadingDialog();
                    loadingSignData = false;
                    // The success payload is cast to MeetSignData.
                    MeetSignData data = (MeetSignData) obj;

                    // Both lists are cleared before the rebuild, so a repeated load replaces the
                    // earlier data instead of adding to it.
                    signedUsers.clear();
                    members.clear();

                    if (data.getSignedpersonlist() != null) {
                        signedUsers.addAll(data.getSignedpersonlist());
                    }
                    if (data.getUnsignpersonlist() != null) {
                        signedUsers.addAll(data.getUnsignpersonlist());
                    }

                    // Converts each UserBean to a StudyRouster: usercode becomes the jid, username
                    // the nick name and headphoto the head URL. No duplicate check is made here;
                    // refreshParticipantText skips repeated jids when it joins them.
                    for (UserBean bean : signedUsers) {
                        StudyRouster rouster = new StudyRouster();
                        rouster.setJid(bean.getUsercode());
                        rouster.setNickName(bean.getUsername());
                        rouster.setHeadUrl(bean.getHeadphoto());
                        members.add(rouster);
                    }

                    // If the participant row was tapped before the data arrived, the tap is
                    // replayed through onClick with a bare View carrying that row's id, instead of
                    // refreshing the text.
                    if (pendingParticipantClick) {
                        View view = new View(CreateMeetingActivity.this);
                        view.setId(R.id.ll_meeting_participant);
                        onClick(view);
                        pendingParticipantClick = false;
                    } else {
                        // clearParticipants empties both joined strings and rebuilds them from
                        // members, which refreshes the participant row text.
                        clearParticipants();
                        // With no participants left, the host is cleared too, because a host must
                        // be one of the participants.
                        if (TextUtils.isEmpty(participantJidList)) {
                            participantText.setText("请选择");
                            participantText.setTextColor(getResources().getColor(R.color.color_message));
                            hostRouster = null;
                            hostText.setText("请选择");
                            hostText.setTextColor(getResources().getColor(R.color.color_message));
                        } else if (hostRouster != null && !participantJidList.contains(hostRouster.getJid())) {
                            hostRouster = null;
                            hostText.setText("请选择");
                            hostText.setTextColor(getResources().getColor(R.color.color_message));
                        }
                    }
                }

                @Override
                public void onFailure(Object obj) {
                    loadingSignData = false;
                    closeLoadingDialog();
                }

                @Override
                public void onNetError(Object obj) {
                    loadingSignData = false;
                    closeLoadingDialog();
                }
            });
            // The request is keyed by the edited meeting's uuid.
            meetingOperator.getSignData(meetingDetail.getMeeting_uuid());
        }
    }


    /**
     * Sends the cached rooms and the current room uuid so the list screen can show the earlier
     * choice; the reply comes back to onActivityResult under request code 10002.
     */
    private void openRoomList() {
        Intent intent = new Intent();
        intent.setClass(CreateMeetingActivity.this, RoomListActivity.class);
        intent.putExtra("meetRoomList", (Serializable) roomList);
        intent.putExtra("roomId", (Serializable) roomUuid);
        startActivityForResult(intent, 10002);
    }

    /**
     * 将当前页面收集到的会议名称、地点、时间、签到、参会人员等字段组装为 MeetingBean，
     * 交给 MeetingOperator 完成新建或编辑请求。
     */
    private void submitMeeting2() {
        // Called only after checkInput has passed, so startDate and endDate are set when it runs.
        MeetingBean meetingBean = new MeetingBean();

        meetingBean.setMeeting_name(nameText.getText().toString());
        meetingBean.setMeeting_place(locationText.getText().toString());
        // If no method list is loaded or none is selected, the stored method of the edited meeting
        // is sent unchanged.
        if(ListUtils.isEmpty( signMethods) || selectedSignIndex == -1){
            meetingBean.setSign_method(meetingDetail.getSign_method());
        }else{
            meetingBean.setSign_method(signMethods.get(selectedSignIndex).getMethod_value());
        }

        // The secret flag is sent as "1" when the private icon is selected and "0" otherwise.
        if (privateIcon.isSelected()) {
            meetingBean.setMeeting_secret("1");
        } else {
            meetingBean.setMeeting_secret("0");
        }
        meetingBean.setStart_timelong(startDate.getTime());
        meetingBean.setEnd_timelong(endDate.getTime());

        List<StudyRouster> rousters = new ArrayList<StudyRouster>();
        StringBuilder sb = new StringBuilder();

        // Group members take precedence, and every rouster of every group is appended in order;
        // members is used only when there are no groups.
        if (groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                rousters.addAll(groups.get(i).getRousterList());
            }
        }else{
            rousters.addAll(members);
        }

        // Joins the jids with commas and no trailing comma, for example jids a, b and c become
        // "a,b,c"; an empty list gives an empty string.
        for (int i = 0; i < rousters.size(); i++) {
            if (i != rousters.size() - 1) {
                sb.append(rousters.get(i).getJid()).append(",");
            } else {
                sb.append(rousters.get(i).getJid());
            }
        }
        meetingBean.setMeeting_content(contentEdit.getText().toString());
        meetingBean.setMeeting_room_uuid(roomUuid);

        // With no host chosen, an empty string is sent as the host.
        String host = "";
        if (hostRouster != null) {
            host = hostRouster.getJid();
        }
        // Only edit mode (pageType 1) sends the existing meeting uuid; create and copy modes leave
        // it unset.
        if (meetingDetail != null && pageType==1) {
            meetingBean.setMeeting_uuid(meetingDetail.getMeeting_uuid());
        }
        // Sends the minutes for the chosen sign-start label, for example index 1 sends "30".
        meetingBean.setAdvance_time(advanceMinuteValues[signStartIndex]);

        // The outcome of the request is handled by submitEvent, which generateEvent builds with a
        // loading text and a failure text.
        MeetingOperator meetingOperator = new MeetingOperator(CreateMeetingActivity.this, submitEvent);
        meetingOperator.submitMeeting(meetingBean, sb.toString(), host);
    }

    /**
     * 校验新建/编辑会议时提交的必填字段，并检查所选会议室在该时段内是否已被占用。
     */
    private boolean checkInput() {
        // The checks run in a fixed order (room, name, start, end, participants, sign type, sign
        // start), and only the first failing field gets a toast. A field counts as empty when its
        // text is empty or still shows the placeholder.
        if (TextUtils.isEmpty(locationText.getText().toString()) || "请选择".equals(locationText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请选择会议室", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(nameText.getText().toString()) || "请填写".equals(nameText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请输入会议名称", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(startText.getText().toString()) || "请选择".equals(startText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请选择会议开始时间", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(endText.getText().toString()) || "请选择".equals(endText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请选择会议结束时间", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(participantText.getText().toString()) || "请选择".equals(participantText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请选择参会人员", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(signTypeText.getText().toString()) || "请选择".equals(signTypeText.getText().toString())) {
            Tools.toast(CreateMeetingActivity.this, null, "请选择签到方式", Toast.LENGTH_SHORT);
            return false;
        }else if(selectedSignIndex >= 0 && selectedSignIndex < signMethods.size()
                && !"无需签到".equals(signMethods.get(selectedSignIndex).getMethod_name())
                && TextUtils.isEmpty(signStartText.getText().toString())
                || "请选择".equals(signTypeText.getText().toString())){
            Tools.toast(CreateMeetingActivity.this, null, "请选择开始签到时间", Toast.LENGTH_SHORT);
            return false;
        } else {
            if(roomTimes != null && roomTimes.size() > 0){  //判断时间冲突

                // Two ranges overlap when the booking starts before the new end and ends after the
                // new start. For example, a booking from 9:00 to 10:00 blocks a new meeting from
                // 9:30 to 11:00, since 9:00 < 11:00 and 10:00 > 9:30, but allows one from 10:00 to
                // 11:00, since 10:00 > 10:00 is false, so meetings that only touch are accepted.
                for (int i = 0; i < roomTimes.size(); i++) {
                    // Times are compared as epoch milliseconds from startDate and endDate against
                    // each booked meeting's start and end; an edited meeting's own booking is skipped.
                    if( roomTimes.get(i).getStart_timelong() < endDate.getTime()
                            && roomTimes.get(i).getEnd_timelong() > startDate.getTime()
                            && !(pageType == 1 && meetingDetail != null && TextUtils.equals(roomTimes.get(i).getMeeting_uuid(), meetingDetail.getMeeting_uuid()))
                            ){
                        Tools.toast(CreateMeetingActivity.this, null, "当前会议时间下会议室被占用，请重新选择", Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
            // With no bookings loaded for the room, no conflict check is made.
            return true;
        }
    }

    /**
     * The picker opens on the current start time, or on the present moment when no start is set
     * yet.
     */
    private void showStartTimePicker(){
        try {
            Date date = new Date(System.currentTimeMillis());
            if(startDate != null){
                date.setTime(startDate.getTime());
            }
            // Uses minute precision with the CHINA locale; this is the same pattern the row text
            // and startDate use, so strings and dates stay consistent.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String date1 = dateFormat.format(date);
            // The range is built on one mutable Date: adding 5 years gives the upper bound date2,
            // then taking away 10 gives the lower bound date3. Starting from year Y, the picker
            // allows Y-5 to Y+5.
            int year = 5;
            date.setYear(date.getYear() + year);
            String date2 = dateFormat.format(date);
            date.setYear(date.getYear() - 10);
            String date3 = dateFormat.format(date);
            dateTimePicker = new CustomDatePicker(CreateMeetingActivity.this,
                    new CustomDatePicker.ResultHandler() {
                        @Override
                        public boolean handle(String s) {
                            try {
                                // Rejects a start later than a chosen end; the handler returns
                                // false to refuse the value and leaves the row and startDate
                                // unchanged.
                                if (!TextUtils.isEmpty(endText.getText().toString())
                                        && !"请选择".equals(endText.getText().toString())
                                        && endDate != null &&endDate.before(dateFormat.parse(s))) {
                                    Toast.makeText(CreateMeetingActivity.this, "开始时间不能比结束时间晚", 0).show();
                                    return false;
                                } else if (!TextUtils.isEmpty(endText.getText().toString())
                                        && !"请选择".equals(endText.getText().toString())
                                        &&endText.getText().toString().equals(s)) {
                                    Toast.makeText(CreateMeetingActivity.this, "开始时间不能跟结束时间相同", 0).show();
                                    return false;
                                } else {
                                    // On acceptance the row text and startDate are set from the
                                    // same string, so they always match.
                                    startText.setText(s);
                                    startText.setTextColor(getResources().getColor(R.color.color_content));
                                    startDate = dateFormat.parse(s);
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If parsing throws, the exception is logged and true is still
                            // returned, leaving the row unchanged.
                            return true;
                        }

                    }, date3, date2);
            dateTimePicker.showSpecificTime(true);
            dateTimePicker.setIsLoop(true);
            dateTimePicker.show(date1);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The lower bound of the end picker is the start time (or now), and the upper bound is 5 years
     * later, so the wheels cannot go before the start's moment.
     */
    private void showEndTimePicker(){
        try {
            Date date = new Date(System.currentTimeMillis());
            if(startDate != null){
                date.setTime(startDate.getTime());
            }
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String date1 = dateFormat.format(date);
            int year = 5;
            date.setYear(date.getYear() + year);
            String date2 = dateFormat.format(date);
            dateTimePicker = new CustomDatePicker(CreateMeetingActivity.this,
                    new CustomDatePicker.ResultHandler() {
                        @Override
                        public boolean handle(String s) {
                            try {
                                // Rejects an end earlier than the chosen start, using the same
                                // message as the start picker.
                                if (!TextUtils.isEmpty(startText.getText().toString())
                                        && !"请选择".equals(startText.getText().toString())
                                        && startDate != null && startDate.after(dateFormat.parse(s))) {
                                    Toast.makeText(CreateMeetingActivity.this, "开始时间不能比结束时间晚", 0).show();
                                    return false;
                                }else if (!TextUtils.isEmpty(startText.getText().toString())
                                        && !"请选择".equals(startText.getText().toString())
                                        && startText.getText().toString().equals(s)) {
                                    Toast.makeText(CreateMeetingActivity.this, "开始时间不能跟结束时间相同", 0).show();
                                    return false;

                                } else {
                                    // The row text and endDate are set from the same accepted
                                    // string.
                                    endText.setText(s);
                                    endText.setTextColor(getResources().getColor(R.color.color_content));
                                    endDate = dateFormat.parse(s);
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                    }, date1, date2);
            dateTimePicker.showSpecificTime(true);
            dateTimePicker.setIsLoop(true);
            dateTimePicker.show(date1);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties both joined strings and then rebuilds them from groups or members, so the row always
     * shows the current selection; with both lists empty the strings stay empty and the row falls
     * back to the placeholder.
     */
    private void clearParticipants() {
        participantJidList = "";
        participantNameList = "";
        refreshParticipantText();
    }

    /**
     * 根据当前已选择的参会人员或分组刷新“参会人员”文本展示。
     */
    private void refreshParticipantText() {
        // Groups win over members, which matches the choice made in submitMeeting2 and onClick.
        if (groups != null && groups.size() > 0) {
            buildParticipantsFromGroups();
        } else if (members != null && members.size() > 0) {
            // Names are joined in the same order as the jids, so position i in each string belongs
            // to the same person.
            participantNameList = "";
            StringBuilder jidBuilder = new StringBuilder();
            StringBuilder nameBuilder = new StringBuilder();
            for (int i = 0; i < members.size(); i++) {
                if (i == 0) {
                    jidBuilder.append(members.get(0).getJid());
                    nameBuilder.append(members.get(0).getNickName());
                } else {
                    // Duplicates are skipped by a whole-jid test on the jids joined so far.
                    if(!("," + jidBuilder + ",").contains("," + members.get(i).getJid() + ",")){
                        jidBuilder.append(",").append(members.get(i).getJid());
                        nameBuilder.append(",").append(members.get(i).getNickName());
                    }
                }
            }
            participantJidList = jidBuilder.toString();
            participantNameList = nameBuilder.toString();
        }

        // Shows the first name plus the jid count, for example names "A,B,C" with three jids
        // become "A等3个".
        if (participantNameList != null && !"".equals(participantNameList)) {
            participantText.setText(participantNameList.split(",")[0] + "等" + participantJidList.split(",").length + "个");
            participantText.setTextColor(getResources().getColor(R.color.color_content));
        } else {
            // With nothing selected the row goes back to the placeholder text in the message
            // colour, which checkInput and handleBackPress read as "not set".
            participantText.setText("请选择");
            participantText.setTextColor(getResources().getColor(R.color.color_message));
        }
    }

    /**
     * Writes both joined strings directly, so refreshParticipantText's display step sees the group
     * result.
     */
    private void buildParticipantsFromGroups() {
        StringBuilder jidBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        for (int g = 0; g < groups.size(); g++) {
            StudyGroup group = groups.get(g);
            for (int r = 0; r < group.getRousterList().size(); r++) {
                StudyRouster rouster = group.getRousterList().get(r);
                // The very first rouster is written without a leading comma; each later one is
                // checked against the jids already joined, with the same whole-jid rule as for
                // members.
                if (g == 0 && r == 0) {
                    jidBuilder.append(rouster.getJid());
                    nameBuilder.append(rouster.getNickName());
                } else if (!("," + jidBuilder + ",").contains("," + rouster.getJid() + ",")) {
                    jidBuilder.append(",").append(rouster.getJid());
                    nameBuilder.append(",").append(rouster.getNickName());
                }
            }
        }
        // Jids and names stay position-aligned because each kept rouster appends to both builders
        // together.
        participantJidList = jidBuilder.toString();
        participantNameList = nameBuilder.toString();
    }

    /**
     * Keeps the order of signMethods, so the index the dialog returns can be used directly on
     * signMethods.
     */
    private ArrayList<String> getSignMethodNames() {
        ArrayList<String> methodNames = new ArrayList<String>();
        for (int i = 0; i < signMethods.size(); i++) {
            methodNames.add(signMethods.get(i).getMethod_name());
        }
        return methodNames;
    }


    /**
     * This field initializer runs when the activity is constructed; the second argument is null.
     */
    private OKGoEvent submitEvent = generateEvent("提交中", "提交失败", null);
    /**
     * 加载会议室列表的回调：成功后打开会议室列表页面，结束时释放加载状态。
     */
    private OKGoEvent submitCallback = new OKGoEvent() {
        @Override
        public void onStart(Object obj) {
            showLoadingDialog("");
            loadingRooms = true;
        }

        @Override
        public void onSuccess(Object obj) {
            closeLoadingDialog();
            loadingRooms = false;
            openRoomList();
        }

        @Override
        public void onFailure(Object obj) {
            closeLoadingDialog();
            loadingRooms = false;
        }

        @Override
        public void onNetError(Object obj) {
            closeLoadingDialog();
            loadingRooms = false;
        }
    };
    /**
     * For the back key the method returns without calling super, so the framework's default back
     * handling on key-up does not also close the screen; handleBackPress decides instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 处理返回动作：只要任一字段填写过内容就先弹确认，避免误退丢失正在编辑的会议信息。
     */
    private boolean handleBackPress() {
        // Checks the fields one by one and opens the confirm dialog at the first one that holds
        // real content; it returns true and finishes only when every field is empty or a
        // placeholder.
        if (!TextUtils.isEmpty(locationText.getText().toString()) && !"请选择".equals(locationText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if(!TextUtils.isEmpty(contentEdit.getText().toString())){
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(nameText.getText().toString()) && !"请填写".equals(nameText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(startText.getText().toString()) && !"请选择".equals(startText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(endText.getText().toString()) && !"请选择".equals(endText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(participantText.getText().toString()) && !"请选择".equals(participantText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(hostText.getText().toString()) && !"请选择".equals(hostText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(signTypeText.getText().toString()) && !"请选择".equals(signTypeText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        if (!TextUtils.isEmpty(signStartText.getText().toString()) && !"请选择".equals(signTypeText.getText().toString())) {
            showDiscardDialog();
            return false;
        }
        finish();
        return true;
    }

    /**
     * 弹出确认对话框，提示用户当前内容尚未提交并询问是否放弃。
     */
    private void showDiscardDialog() {
        // The dialog cannot be cancelled from outside; only "确定放弃" finishes the activity, and the
        // negative button does nothing more.
        new AlertDialog(this).builder().setCancelable(false).setMsg("当前有内容未提交\n确定要放弃吗？")
                .setPositiveButton("确定放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 将已有的会议详情回显到编辑表单，支持编辑和复制流程；复制时不回显起止时间。
     */
    private void fillFormFromDetail() {
        // Does nothing in plain create mode, where meetingDetail is null.
        if (meetingDetail != null) {
            nameText.setText(meetingDetail.getMeeting_name());
            nameText.setTextColor(getResources().getColor(R.color.color_content));

            // Copy mode (pageType 2) leaves both time rows and both dates empty, so a copied
            // meeting needs new times before checkInput passes.
            if(pageType != 2){
                startText.setText(Utils.formatDate(meetingDetail.getStart_timelong(), "yyyy-MM-dd HH:mm"));
                startText.setTextColor(getResources().getColor(R.color.color_content));
                startDate = new Date(meetingDetail.getStart_timelong());

                endText.setText(Utils.formatDate(meetingDetail.getEnd_timelong(), "yyyy-MM-dd HH:mm"));
                endText.setTextColor(getResources().getColor(R.color.color_content));
                endDate = new Date(meetingDetail.getEnd_timelong());
            }

            locationText.setText(meetingDetail.getMeeting_room_name());
            locationText.setTextColor(getResources().getColor(R.color.color_content));
            // roomUuid must match the detail's room for updateOnScreenState to look up the stored
            // sign method in the loaded list.
            roomUuid = meetingDetail.getMeeting_room_uuid();

            contentEdit.setText(meetingDetail.getMeeting_content());

            // The host is rebuilt only from its user code and name; no head photo is set on it.
            if(!TextUtils.isEmpty(meetingDetail.getHost_usercode())){
                hostRouster = new StudyRouster();
                hostRouster.setNickName(meetingDetail.getHost_username());
                hostRouster.setJid(meetingDetail.getHost_usercode());
                hostText.setText(meetingDetail.getHost_username());
                hostText.setTextColor(getResources().getColor(R.color.color_content));
            }

            // The method codes here are mapped to provisional indexes; updateOnScreenState sets the
            // real index once the room's method list is loaded.
            if("0".equals(meetingDetail.getSign_method()) || TextUtils.isEmpty(meetingDetail.getSign_method())){
                // The method codes map to provisional indexes 0 to 3; the sign-start row is hidden
                // only for no-sign and shown for the others.
                signTypeText.setText("无需签到");
                selectedSignIndex = 0;
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                findViewById(R.id.ll_meeting_sign_start).setVisibility(View.GONE);
            }else if("1".equals(meetingDetail.getSign_method())){
                signTypeText.setText("扫码签到");
                selectedSignIndex = 1;
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                findViewById(R.id.ll_meeting_sign_start).setVisibility(View.VISIBLE);
            }else if("2".equals(meetingDetail.getSign_method())){
                signTypeText.setText("蓝牙签到");
                selectedSignIndex = 2;
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                findViewById(R.id.ll_meeting_sign_start).setVisibility(View.VISIBLE);
            }else if("3".equals(meetingDetail.getSign_method())){
                signTypeText.setText("蓝牙加人脸识别签到");
                selectedSignIndex = 3;
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                findViewById(R.id.ll_meeting_sign_start).setVisibility(View.VISIBLE);
            }

            // Any value other than "0" marks the meeting as secret.
            if("0".equals(meetingDetail.getMeeting_secret())){
                 privateIcon.setSelected(false);
            }else{
                privateIcon.setSelected(true);
            }

            // Finds the stored advance time among the minute values, for example "60" gives index
            // 2 and the label "会前1小时"; if none matches, the default index 1 and its label stay.
            for (int i = 0; i < advanceMinuteValues.length; i++) {
                if (meetingDetail.getAdvance_time().equals(advanceMinuteValues[i])) {
                    signStartIndex = i;
                    signStartText.setText(signStartLabels[signStartIndex]);
                    signStartText.setTextColor(getResources().getColor(R.color.color_content));
                }
            }
        }

    }
    /**
     * Without a "type" extra, initView reads pageType as 0, so this overload opens the create
     * title even when a meeting is passed.
     */
    public static void startActivity(Context context,DetailBean meetingDetail){
        Intent intent = new Intent(context, CreateMeetingActivity.class);
        if( meetingDetail != null){
            intent.putExtra("meet", meetingDetail);
        }
        context.startActivity(intent);
    }

    /**
     * The type becomes pageType: 0 is new, 1 is edit, 2 is copy.
     */
    public static void startActivity(Context context, DetailBean meetingDetail,int type){
        Intent intent = new Intent(context, CreateMeetingActivity.class);
        if( meetingDetail != null){
            intent.putExtra("meet", meetingDetail);
        }
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

    /**
     * Clears the submit guard and the loading dialog so the user can submit again after a failure.
     */
    @Override
    public void fail(int what, Object object) {
        closeLoadingDialog();
        isSubmitting = false;
    }

    @Override
    public void getData() {
        // Both loads run only when a meeting was passed; they read meetingDetail, which initView
        // sets from the same extra.
        if(getIntent().getSerializableExtra("meet") != null){
            updateOnScreenState();
            loadMemberInfo();
        }
    }

    @Override
    public void initView() {
        // Defaults to 0 (create) when no type extra is present.
        pageType = getIntent().getIntExtra("type",0);
        TextView tvTitle = ((TextView) findView(R.id.content_info));
        // Copy mode keeps the create title; only edit mode changes it.
        tvTitle.setText("创建会议");
        if(pageType == 1){
            tvTitle.setText("编辑会议");
        }else if(pageType == 2){
        }

        findView(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.rl_meeting_right).setVisibility(View.VISIBLE);
        findView(R.id.tv_meeting_confirm).setVisibility(View.VISIBLE);
        findView(R.id.tv_meeting_confirm).setOnClickListener(this);
        findView(R.id.tv_titledivider).getLayoutParams().height= 2;
        ((TextView) findView(R.id.tv_meeting_confirm)).setText("提交");
        ((TextView) findView(R.id.tv_meeting_confirm)).setTextColor(getResources().getColor(R.color.color_blue));
        ((TextView) findView(R.id.tv_title_left_cancel)).setTextColor(getResources().getColor(R.color.color_blue));

        locationText = ((TextView) findViewById(R.id.tv_meeting_point));//会议地点TextView
        locationLayout = ((LinearLayout) findViewById(R.id.ll_meeting_point));//会议地点layout
        locationLayout.setOnClickListener(this);
        nameText = ((TextView) findViewById(R.id.tv_meeting_name));//会议名TextView
        nameLayout = ((LinearLayout) findViewById(R.id.ll_meeting_name));//会议名layout
        nameLayout.setOnClickListener(this);
        startText = ((TextView) findViewById(R.id.tv_meeting_start));//会议开始时间TextView
        startLayout = ((LinearLayout) findViewById(R.id.ll_meeting_start));//会议开始时间layout
        startLayout.setOnClickListener(this);
        endText = ((TextView) findViewById(R.id.tv_meeting_end));//会议结束时间TextView
        endLayout = ((LinearLayout) findViewById(R.id.ll_meeting_end));//会议结束时间layout
        endLayout.setOnClickListener(this);
        participantText = ((TextView) findViewById(R.id.tv_meeting_participant));//参会人员TextView
        participantLayout = ((LinearLayout) findViewById(R.id.ll_meeting_participant));//参会人员layout
        participantLayout.setOnClickListener(this);
        hostLayout = ((LinearLayout) findViewById(R.id.ll_meeting_compere));//会议主持人layout
        hostText = ((TextView) findViewById(R.id.tv_meeting_compere));//会议主持人TextView
        hostLayout.setOnClickListener(this);
        signTypeText = ((TextView) findViewById(R.id.tv_meeting_type));//签到方式TextView
        signTypeLayout = ((LinearLayout) findViewById(R.id.ll_meeting_type));//签到方式layout
        signTypeLayout.setOnClickListener(this);
        privateLayout = ((LinearLayout) findViewById(R.id.ll_meeting_private));//是否保密会议layout
        privateIcon = ((ImageView) findViewById(R.id.iv_private));//是否开办保密会议icon
        privateIcon.setOnClickListener(this);
        contentEdit = ((EditText) findViewById(R.id.et_meeting_content));//摘要
        needSignIcon = ((ImageView) findViewById(R.id.iv_need_sign));//是否需要手动签到
        needSignIcon.setOnClickListener(this);
        signStartText = ((TextView) findViewById(R.id.tv_meeting_sign_start));//开始签到
        findViewById(R.id.ll_meeting_sign_start).setOnClickListener(this);
        // The default sign-start label is shown before any prefill, so this row is never blank.
        signStartText.setText(signStartLabels[signStartIndex]);
        signStartText.setTextColor(getResources().getColor(R.color.color_content));

        // Any "meet" extra turns on edit mode and prefills the form, whatever the page type.
        if(getIntent().getSerializableExtra("meet") != null){
            isEditMode = true; //编辑模式
            meetingDetail = (DetailBean)getIntent().getSerializableExtra("meet");
            fillFormFromDetail();
        }
    }

    /**
     * 响应会议室列表、成员选择等子页面的返回值：
     * requestCode=10 返回参会人员；requestCode=11 返回主持人；
     * requestCode=106 返回会议名称；requestCode=10002 返回会议室。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces groups and members wholesale with the returned selection; missing extras become
        // empty lists so later size() checks see empty lists rather than null.
        if (requestCode == 10 && resultCode == 99) {

            groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
            members = (List<StudyRouster>) data.getSerializableExtra("addMembers");
            if (groups == null) {
                groups = new ArrayList<StudyGroup>();
            }
            if (members == null) {
                members = new ArrayList<StudyRouster>();
            }

            // Rebuilds the participant text from the new lists, then clears the host if no
            // participants remain or its jid is no longer among them.
            clearParticipants();
            if (TextUtils.isEmpty(participantJidList)) {
                participantText.setText("请选择");
                participantText.setTextColor(getResources().getColor(R.color.color_message));
                hostRouster = null;
                hostText.setText("请选择");
                hostText.setTextColor(getResources().getColor(R.color.color_message));
            } else if (hostRouster != null && !participantJidList.contains(hostRouster.getJid())) {
                hostRouster = null;
                hostText.setText("请选择");
                hostText.setTextColor(getResources().getColor(R.color.color_message));
            }
        } else if (requestCode == 11 && resultCode == -1) {
            hostRouster = (StudyRouster) data.getSerializableExtra("addMembers");
            if (hostRouster == null) {
                hostText.setText("请选择");
                hostText.setTextColor(getResources().getColor(R.color.color_message));
            } else {
                hostText.setText(hostRouster.getNickName());
                hostText.setTextColor(getResources().getColor(R.color.color_content));
            }
        } else if (requestCode == 106 && resultCode == 106) {
            String startStr = data.getStringExtra("content");
            // An empty returned name puts the placeholder back, which checkInput treats as
            // missing.
            if (startStr.length() == 0) {
                nameText.setText("请填写");
                nameText.setTextColor(getResources().getColor(R.color.color_message));
            } else {
                nameText.setText(startStr);
                nameText.setTextColor(getResources().getColor(R.color.color_content));
            }
        } else if (requestCode == 10002 && resultCode == -1) {
            String startStr = data.getStringExtra("RoomName");
            String uuId = data.getStringExtra("RoomUUid");
            List<MeetRoomBean> newRoomList = (List<MeetRoomBean>)data.getSerializableExtra("RoomList");

            // The cached room list is replaced by the returned one, so the next opening of the
            // room list starts from it.
            roomList.clear();
            if(newRoomList != null && newRoomList.size() > 0){
                roomList.addAll(newRoomList);
            }

            // An empty room name clears the selection and the room uuid.
            if (startStr.length() == 0) {
                locationText.setText("请选择");
                locationText.setTextColor(getResources().getColor(R.color.color_message));
                roomUuid = "";
            } else {
                locationText.setText(startStr);
                locationText.setTextColor(getResources().getColor(R.color.color_content));
                // Choosing a different room resets the sign method to index 0 and its text to the
                // placeholder, because each room has its own method list and checkInput then
                // forces a new choice.
                if(!TextUtils.equals(roomUuid, uuId)){
                    selectedSignIndex = 0;
                    signTypeText.setText("请选择");
                    signTypeText.setTextColor(getResources().getColor(R.color.color_message));
                }
                roomUuid = uuId;
                // For the matching room, its methods and existing bookings become the current
                // ones, and only that room keeps its select flag so the list screen can show it as
                // chosen.
                for (int i = 0;i < roomList.size();i ++) {
                    if(uuId.equals(roomList.get(i).getMeeting_room_uuid())){
                        signMethods = roomList.get(i).getMeeting_method_list();
                        roomTimes = roomList.get(i).getMeeting_list();
                        roomList.get(i).setSelect(true);
                    }else{
                        roomList.get(i).setSelect(false);
                    }
                }
                // Prepends the no-sign entry so index 0 is always "无需签到" with value "0", as
                // fillFormFromDetail assumes.
                signMethods.add(0,new MeetingMethodBean("无需签到","0"));
            }



        }
    }

    @Override
    public int setLayoutId() {

        return R.layout.meeting_activity_create;
    }


    @Override
    public void onClick(View v) {
        // Each case matches one row or button id; the bare Views made in the load callbacks carry
        // these ids too, to replay a tap.
        switch (v.getId()) {
            case R.id.left_back_layout:
                handleBackPress();
                break;
            case R.id.tv_save_modify:
                // Writes the name of the currently selected method into the sign-type row.
                signTypeText.setText(signMethods.get(selectedSignIndex).getMethod_name());
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                break;
            case R.id.ll_meeting_point:
                // While the room list is loading, the tap only shows a toast; otherwise the list
                // screen opens with the cached rooms.
                if(loadingRooms){
                    Toast.makeText(this,"正在获取会议室列表,请稍等",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    openRoomList();
                }
                break;
            case R.id.ll_meeting_name:
                // The placeholder is swapped for an empty string so the editor does not start with
                // "请填写" as its content.
                String text = "请填写".equals(nameText.getText().toString()) ? "" : nameText.getText().toString();
                Intent namInten = new Intent(this, ChangeTextViewContents.class);
                namInten.putExtra("type", 6);
                namInten.putExtra("contents", text);
                startActivityForResult(namInten, 106);
                break;
            case R.id.ll_meeting_start:
                // Both time pickers require a chosen room first, because the times are later
                // checked against that room's bookings.
                if(TextUtils.isEmpty(locationText.getText().toString()) || "请选择".equals(locationText.getText().toString())){
                    Tools.toast(CreateMeetingActivity.this, null, "请先选择会议室", Toast.LENGTH_SHORT);
                    return;
                }

                showStartTimePicker();
                break;
            case R.id.ll_meeting_end:
                if(TextUtils.isEmpty(locationText.getText().toString()) || "请选择".equals(locationText.getText().toString())){
                    Tools.toast(CreateMeetingActivity.this, null, "请先选择会议室", Toast.LENGTH_SHORT);
                    return;
                }
                showEndTimePicker();
                break;
            case R.id.ll_meeting_participant:
                // In edit mode with no member data yet, the tap starts loadMemberInfo and is
                // marked pending; that load replays the tap once the members arrive.
                if(isEditMode && ListUtils.isEmpty(groups) && ListUtils.isEmpty(members)){
                    Tools.toast(CreateMeetingActivity.this,null,"会议人员信息尚未获取到，请稍等",
                            Toast.LENGTH_SHORT);
                    loadMemberInfo();
                    pendingParticipantClick=true;
                    return;
                }

                Intent intent = new Intent();
                // An existing selection opens the edit screen with the people de-duplicated by jid
                // when they come from groups; with nothing selected the picker opens from scratch.
                if(groups != null && groups.size() > 0 || members != null && members.size() > 0){
                    intent.setClass(CreateMeetingActivity.this, EditMemberActivity.class);
                    if(groups != null && groups.size() > 0 ){
                        intent.putExtra("addRousters", (Serializable)collectRousters(groups));
                    }else if(members != null && members.size() > 0){
                        intent.putExtra("addRousters", (Serializable)members);
                    }

                }else{
                    intent.setClass(CreateMeetingActivity.this, SelectMeetMembersActivity.class);
                }

                if (hostRouster != null) {
                    intent.putExtra("hostRouster", hostRouster);
                }
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_meeting_compere:
                // A host can be picked only after participants are chosen; the chooser gets every
                // group member, or the individual members when there are no groups.
                if(members.size() <= 0 && groups.size() <= 0){
                    Tools.toast(CreateMeetingActivity.this,null,"请先选择参会人员",Toast.LENGTH_SHORT);
                }else{
                    Intent intent2 = new Intent();
                    intent2.setClass(CreateMeetingActivity.this, SelectMeetMemberActivity.class);
                    intent2.putExtra("type", 1);
                    intent2.putExtra("from", 1);
                    if(groups != null && groups.size() >0 ){
                        List<StudyRouster> rousters = new ArrayList<StudyRouster>();
                        for (int i = 0; i < groups.size(); i++) {
                            rousters.addAll(groups.get(i).getRousterList());
                        }
                        intent2.putExtra("addRousters", (Serializable)rousters);
                    }else{
                        intent2.putExtra("addRousters", (Serializable)members);
                    }

                    intent2.putExtra("hostRouster", hostRouster);
                    startActivityForResult(intent2, 11);
                }

                break;
            case R.id.iv_need_sign:
                // The manual-sign toggle also requires a room; it shows or hides the sign-type row
                // along with the icon state.
                if (TextUtils.isEmpty(locationText.getText().toString()) || "请选择".equals(locationText.getText().toString())) {
                    Tools.toast(CreateMeetingActivity.this, null, "请先选择会议室", Toast.LENGTH_SHORT);
                    return;
                }
                if (needSignIcon.isSelected()) {
                    needSignIcon.setSelected(false);
                    signTypeLayout.setVisibility(View.GONE);
                } else {
                    needSignIcon.setSelected(true);
                    signTypeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_meeting_type:
                // In edit mode with no methods loaded, the tap starts updateOnScreenState and is
                // marked pending, and the load replays it; the room check below runs only after
                // this.
                if(isEditMode && ListUtils.isEmpty(signMethods)){
                    Tools.toast(CreateMeetingActivity.this,null,"签到方式信息尚未获取到，请稍等",
                            Toast.LENGTH_SHORT);
                    updateOnScreenState();
                    pendingSignTypeClick=true;
                    return;
                }

                if (TextUtils.isEmpty(locationText.getText().toString()) || "请选择".equals(locationText.getText().toString())) {
                    Tools.toast(CreateMeetingActivity.this, null, "请先选择会议室", Toast.LENGTH_SHORT);
                    return;
                }
                showPopupWindow();

                break;
            case  R.id.ll_meeting_sign_start:
                showPWSignStart();
                break;
            case R.id.iv_private:
                // Toggles the secret flag that submitMeeting2 reads as "1" or "0".
                if (privateIcon.isSelected()) {
                    privateIcon.setSelected(false);
                } else {
                    privateIcon.setSelected(true);
                }
                break;
            case R.id.tv_meeting_confirm:
                // Validation runs before the duplicate check, and the flag is set before the
                // request starts, so a second tap during a request gets only the "正在提交中" toast.
                if (checkInput()) {
                    if(isSubmitting){
                        Tools.toast(CreateMeetingActivity.this, null, "正在提交中...", Toast.LENGTH_SHORT);
                        return;
                    }

                    isSubmitting = true;
                    submitMeeting2();
                }

                break;
        }
    }

    /**
     * 显示开始签到时间选择对话框
     */
    public void showPWSignStart() {
        // Hides the keyboard first; any exception while getting the service or hiding is ignored
        // so the dialog still opens.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signTypeLayout.getWindowToken(), 0); //强制隐藏键盘
        } catch (Exception e) {
        }

        // The dialog opens preselected on the current index and lists the fixed labels; onEnter
        // stores the chosen index and shows its label.
        selectDialog = new SelectTypeDialog(this).setFirstAndData(signStartIndex, new ArrayList<String>(Arrays.asList(signStartLabels)));
        selectDialog.setTitle("选择开始签到时间");
        selectDialog.setOnSelectListener(new SelectTypeDialog.OnSelectListener() {

            @Override
            public void onEnter(int type) {
                signStartIndex = type;
                signStartText.setText(signStartLabels[signStartIndex]);
                signStartText.setTextColor(getResources().getColor(R.color.color_content));
            }

        });
        selectDialog.setCancelBtn();
        selectDialog.show();
    }

    /**
     * 显示签到方式选择对话框
     */
    public void showPopupWindow() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signTypeLayout.getWindowToken(), 0); //强制隐藏键盘
        } catch (Exception e) {
        }

        // Takes the method list of the current room from the cached rooms when that room is there;
        // in edit mode without a room-list result the list loaded by updateOnScreenState is kept.
        for(int i = 0 ;i < roomList.size();i++){
            if(roomUuid.equals(roomList.get(i).getMeeting_room_uuid())){
                signMethods = roomList.get(i).getMeeting_method_list();
            }
        }

        // The dialog is preselected with selectedSignIndex and shows the names in signMethods
        // order, so the returned index maps straight back.
        selectDialog = new SelectTypeDialog(this).setFirstAndData(selectedSignIndex, getSignMethodNames());
        selectDialog.setTitle("选择签到方式");
        selectDialog.setOnSelectListener(new SelectTypeDialog.OnSelectListener() {

            @Override
            public void onEnter(int type) {
                selectedSignIndex = type;
                signTypeText.setText(signMethods.get(type).getMethod_name());
                signTypeText.setTextColor(getResources().getColor(R.color.color_content));
                // The sign-start row is hidden for "无需签到" and shown for every other method.
                if("无需签到".equals(signMethods.get(type).getMethod_name())){
                    findViewById(R.id.ll_meeting_sign_start).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.ll_meeting_sign_start).setVisibility(View.VISIBLE);
                }
            }

        });
        selectDialog.setCancelBtn();
        selectDialog.show();
    }

    /**
     * 提交成功回调：提示用户、发送刷新事件并关闭页面。
     */
    @Override
    public void success(Object object) {
        // Clears the submit guard and shows a toast that depends on pageType. Copy mode also posts
        // a copysucc event, every mode posts a creat refresh event, and then the screen closes.
        isSubmitting = false;
        if(pageType == 0){
            Tools.toast(CreateMeetingActivity.this, null, "会议创建成功", Toast.LENGTH_SHORT);
        }else if(pageType == 1){
            Tools.toast(CreateMeetingActivity.this, null, "会议编辑成功", Toast.LENGTH_SHORT);
        }else if(pageType == 2){
            Tools.toast(CreateMeetingActivity.this, null, "会议复制成功", Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.copysucc));
        }
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.creat));
        finish();
    }
}
