/*
 * Shows one broadcast task passed in through the intent extras, lets the user send control
 * commands for it to the server after a confirm dialog, and lets them change its type, output area
 * and play count and save those changes. loadIntentData fills the fields from the bundle.
 * refreshTaskView then builds the display from taskItem, and updateControlButtons decides which
 * control images are enabled and which command the pause button sends. Picker screens report back
 * through onActivityResult into the working fields outputId, taskType and execTimes, which
 * saveModify compares with taskItem before sending. EventBus events, registered in onCreate and
 * unregistered in onDestroy, either replace the shown task or push a new start time to the server.
 */
package com.campus.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.AppData;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.conmon.Utils;
import com.campus.guangbo.BroadModifyActivity;
import com.campus.guangbo.BroadUtil;
import com.campus.guangbo.IBroadBack2HomeEvent;
import com.campus.guangbo.SetTaskExeTimeActivity;
import com.campus.player.AudioPlayer;
import com.campus.progress.CashProgress;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Keeps the task being shown in taskItem, plus separate working copies of the editable values, so
 * that saving can tell what changed.
 */
public class TaskInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView exeNowView;
    private ImageView cancelNowView;
    private ImageView deleteNowView;
    private TextView broadcastNumsText;
    private TextView taskAreaText;
    private TextView taskTypeText;
    private AudioPlayer audioPlayer;
    /**
     * Gates the content edit dialog in onClick; it starts false.
     */
    private boolean contentEditable = false;
    boolean dirty = false;
    /**
     * updateControlButtons sets this to RESTART_ADD_TASK when a scheduled task is not in status 0.
     */
    private TaskState taskState = TaskState.TASK_NULL;
    /**
     * Command letter sent by the pause/resume image. updateControlButtons picks "C", "H", "P" or
     * "R" from the resource type and status; any other case keeps the previous letter.
     */
    private String controlCommand = "C";
    /**
     * Set by controlTask to the letter of the most recent command sent.
     */
    String lastCommand = "";
    /**
     * Working output selection. loadIntentData seeds it from taskItem.mOutputid and the area
     * picker replaces it; saveModify compares it against taskItem.
     */
    String outputId = "";
    /**
     * Date part that is joined with the time to form startTimeKey and also sent with control
     * commands. splitStartTime overwrites it with the first eight characters of a long start time.
     */
    private String dataString = "";
    private String fromActivity = "";
    /**
     * The date string followed by HHmmss; isStartTimeInFuture compares it numerically with the
     * current time.
     */
    private String startTimeKey = "";
    /**
     * Status code from the intent. It selects the status text in refreshTaskView and the button
     * states in updateControlButtons; 0 enables all three scheduled controls.
     */
    int taskStatus = 0;
    TaskItem taskItem;
    EditText contentInput;
    /**
     * Read from the "Type" extra with a default of 0, then forwarded to the network calls, the
     * audio player and the modify screen.
     */
    private int sourceType = 0;
    /**
     * 1 while the exec image shows the restart icon, otherwise 0. It is passed to
     * BroadUtil.getTipMsgByCommand to choose the confirm dialog text.
     */
    private int restartState = 0;
    /**
     * A value of 0 shows the modify link and the common-task control bar. It is also sent as the
     * info type on save and as the "from" extra to the modify screen.
     */
    private int broadDesc; // 广播功能类型

    TextView broadcastModifyText;
    TextView saveModifyText;

    CashProgress cashProgress;
    ImageView taskTypeBtn;
    ImageView areaBtn;
    ImageView execTimeBtn;

    /**
     * Only TASK_NULL (the initial value) and RESTART_ADD_TASK are assigned in this class.
     */
    private enum TaskState {
        TASK_NULL, RESTART_ADD_TASK, COMMON_TASK,
    }

    /**
     * Parses both values as longs, so the comparison assumes Utils.getTimeNow uses the same digit
     * layout as startTimeKey. Any parse failure returns false, for example when the key is still
     * empty because computeStartTimeKey could not parse the start time.
     */
    private boolean isStartTimeInFuture() {
        try {
            long startTime = Long.valueOf(startTimeKey);
            String sysTime = Utils.getTimeNow();

            long nowTime = Long.valueOf(sysTime);

            if (startTime > nowTime) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the extras into fields. If mTasktype is not numeric, taskType becomes 5 and the item
     * itself is rewritten to "5", so the later Integer.valueOf calls on mTasktype in
     * refreshTaskView, onTaskType and saveModify succeed.
     */
    private void loadIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                taskItem = (TaskItem) bundle.getSerializable("task");
                dataString = bundle.getString(AppData.TASK_DATA);
                // The task id. It is used as the id in control commands and when saving
                // modifications.
                TAG = bundle.getString("TTT_ID");
                broadDesc = bundle.getInt("broad_desc");
                try {
                    taskType = Integer.valueOf(taskItem.mTasktype);
                } catch (Exception e) {
                    taskType = 5;
                    taskItem.mTasktype = "5";
                }
                // outputId and execTimes copy the item's current values so saveModify can detect
                // whether the user changed anything.
                outputId = taskItem.mOutputid;
                // Throws on a non-numeric mExectimes. The outer catch then logs it, and
                // fromActivity, taskStatus and sourceType keep their defaults, so the screen is
                // treated as not coming from "ADD".
                execTimes = Integer.valueOf(taskItem.mExectimes);
                fromActivity = bundle.getString(AppData.TASK_ACTIVITY_FROM);
                taskStatus = bundle.getInt(AppData.TASK_SATUS);
                sourceType = bundle.getInt("Type", 0);
            }
        } catch (Exception e) {
            Log.i("getData", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which follows inside the try.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.campus_taskinfo_activity);
            // onActivityResult indexes this array with the one-based task type.
            taskTypeNames = getResources().getStringArray(R.array.task_info_add);
            exeNowView = (ImageView) findViewById(R.id.exe_now);
            cancelNowView = (ImageView) findViewById(R.id.chanel_now);
            deleteNowView = (ImageView) findViewById(R.id.delete_now);
            broadcastNumsText = (TextView) findViewById(R.id.task_bobao_nums);
            taskAreaText = (TextView) findViewById(R.id.task_area);
            taskTypeText = (TextView) findViewById(R.id.task_type_text);
            broadcastModifyText = (TextView) findViewById(R.id.tv_broadcast_modify);
            middleLayout = (LinearLayout) findViewById(R.id.middle_layout);
            broadcastModifyText.setOnClickListener(this);
            taskTypeBtn = (ImageView) findViewById(R.id.iv_btn_t);
            taskTypeBtn.setOnClickListener(this);
            areaBtn = (ImageView) findViewById(R.id.iv_btn_t3);
            areaBtn.setOnClickListener(this);
            execTimeBtn = (ImageView) findViewById(R.id.iv_btn_t4);
            execTimeBtn.setOnClickListener(this);
            saveModifyText = (TextView) findViewById(R.id.tv_save_modify);
            saveModifyText.setOnClickListener(this);

            // Must run before anything reads taskItem or sourceType, including the equipment query
            // just below.
            loadIntentData();
            // If the shared output list is empty, it is queried asynchronously with sourceType and
            // filled through EquipmentQueryCallback. Otherwise every entry's mIsCheck flag is
            // cleared.
            if (Constants.mListHanHuaDatas.size() <= 0) {
                ((MyApplication) getApplication()).getNetInterFace()
                        .equipmentOutPutQuery(sourceType, Constants.mListHanHuaDatas,
                                new EquipmentQueryCallback(this));
            } else {
                for (HanHuaData ti : Constants.mListHanHuaDatas) {
                    ti.mIsCheck = false;
                }
            }
            setTitleText(DateUtil.getString(this, R.string.task_info));

            // With broadDesc 0 the common-task bar appears. Its exec and delete buttons reach the
            // same onClick cases as the image buttons, but btn_chanel_now opens
            // SetTaskExeTimeActivity instead of pausing.
            if (broadDesc == 0) {
                broadcastModifyText.setVisibility(View.VISIBLE);
                findViewById(R.id.middle_layout).setVisibility(View.GONE);
                findViewById(R.id.ll_control_commontask).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_exe_now).setOnClickListener(this);
                findViewById(R.id.btn_chanel_now).setOnClickListener(this);
                findViewById(R.id.btn_delete_now).setOnClickListener(this);
            }
            // initAudioAndButtons also calls refreshTaskView, so the whole task display is built
            // here.
            initAudioAndButtons();
            // Paired with the unregister in onDestroy. If an earlier line throws, the catch skips
            // this registration.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i("onCreate", e.getMessage());
        }
    }

    LinearLayout middleLayout;

    /**
     * Also makes the back layout clickable, so calling this is what wires up the back handler in
     * onClick.
     */
    private
    void setTitleText(String text) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText(text);
    }

    /**
     * TASK_DESC 0 means temporary broadcast mode, where only the pause image and its command
     * change. Otherwise, status 0 enables all controls. Any other status shows the restart icon
     * and disables delete, and pause stays enabled only for status 20. For example, status 8 with
     * startTimeKey later than now re-enables pause with the recovery image and command "R", and
     * sets restartState back to 0. Any exception, such as a non-numeric mExectype, stops the
     * remaining updates silently.
     */
    final
    void updateControlButtons(int taskStatus, String publicerid, int restype) {
        try {
            // This local shadows the taskType field and holds the display mode, not the task
            // category.
            final int taskType = getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1);
            if (taskType == 0) { // 临时播发
                TextView t2 = (TextView) findViewById(R.id.t2);
                t2.setText(DateUtil.getString(this, R.string.broad_time_len));
                // Resource types 0 and 2 always pause with "C". Other types use "H" at status 0 or
                // "P" at status 8, and any other status keeps the previous command.
                if (restype == 0
                        || restype == 2) {
                    cancelNowView.setImageResource(R.drawable.sf_task_control_pause);
                    controlCommand = "C";
                } else {
                    if (taskStatus == 0) {
                        cancelNowView.setImageResource(R.drawable.sf_task_control_cpause);
                        controlCommand = "H";
                    }
                    if (taskStatus == 8) {
                        cancelNowView.setImageResource(R.drawable.recovery);
                        controlCommand = "P";
                    }
                }
            } else {
                // The stored USER_NAME is compared with the publisher id to decide whether delete
                // is allowed.
                String userName = PreferencesUtils.getSharePreStr(this, "USER_NAME");
                if (taskStatus == 0) {
                    exeNowView.setEnabled(true);
                    cancelNowView.setEnabled(true);
                    deleteNowView.setEnabled(true);
                    restartState = 0;
                    exeNowView.setImageResource(R.drawable.sf_task_control_run);
                    cancelNowView.setImageResource(R.drawable.sf_task_control_pause);
                    deleteNowView.setImageResource(R.drawable.sf_task_control_cancel);
                    // Delete stays disabled when someone else published the task or when the exec
                    // type is 3.
                    if (!publicerid.equals(userName) || Integer.valueOf(taskItem.mExectype) == 3) {
                        deleteNowView.setEnabled(false);
                        deleteNowView.setImageResource(R.drawable.deltask);
                    }
                    controlCommand = "C";
                } else {
                    exeNowView.setEnabled(true);
                    restartState = 1;
                    exeNowView.setImageResource(R.drawable.sf_task_restart);

                    taskState = TaskState.RESTART_ADD_TASK;

                    // Status 20 is the only nonzero status that leaves pause enabled before the
                    // status 8 check below.
                    if (taskStatus == 20) {
                        cancelNowView.setEnabled(true);
                        cancelNowView.setImageResource(R.drawable.sf_task_control_pause);
                    } else {
                        cancelNowView.setEnabled(false);
                        cancelNowView.setImageResource(R.drawable.pausetask);
                    }
                    deleteNowView.setEnabled(false);
                    deleteNowView.setImageResource(R.drawable.deltask);
                    // isStartTimeInFuture depends on startTimeKey, which refreshTaskView computes
                    // before calling this method.
                    if (taskStatus == 8
                            && isStartTimeInFuture()) {
                        cancelNowView.setEnabled(true);
                        cancelNowView.setImageResource(R.drawable.recovery);
                        restartState = 0;
                        exeNowView.setImageResource(R.drawable.sf_task_control_run);
                        controlCommand = "R";
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    private
    void resetLayout() {
    }

    /**
     * Shows the raw mExectimes string. After a picker change, onActivityResult writes execTimes
     * into the same view directly.
     */
    private
    void refreshBroadcastNums() {
        broadcastNumsText.setText(taskItem.mExectimes);
    }

    /**
     * Working copies compared by saveModify. taskType is one-based, matching mTasktype.
     */
    int execTimes;
    int taskType;

    /**
     * 处理点击和填充值的变化
     */
    @SuppressWarnings("deprecation")
    private
    void initAudioAndButtons() {
        // The modify button is shown only in scheduled mode (TASK_DESC 1), when the exec type is
        // not 3, the status is 0, and the publisher name equals the stored TRUENAME.
        // updateControlButtons compares the publisher id against USER_NAME instead.
        try {
            audioPlayer = new AudioPlayer(this, findViewById(R.id.audio_dong_bg), 1);
            audioPlayer.setResFrom(sourceType);
            final Button button = (Button) findViewById(R.id.stop_pre_now);
            // This deprecated call is why the method carries @SuppressWarnings("deprecation").
            button.setBackgroundDrawable(null);
            button.setOnClickListener(this);
            if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1) == 1
                    && Integer.valueOf(taskItem.mExectype) != 3 && taskStatus == 0
                    && taskItem.mPublicername.equals(PreferencesUtils.getSharePreStr(this, "TRUENAME"))) {
                button.setText(DateUtil.getString(this, R.string.modify));
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            findViewById(R.id.chanel_now).setOnClickListener(this);
            findViewById(R.id.exe_now).setOnClickListener(this);
            findViewById(R.id.delete_now).setOnClickListener(this);

            // Runs after the click listeners above are set and before the detail fields are made
            // clickable.
            refreshTaskView();

            bindClickListener(R.id.tast_content_info);
            bindClickListener(R.id.task_area);
            bindClickListener(R.id.task_start_time);
            bindClickListener(R.id.task_type_text);

            // The scrolling movement method lets a long area list scroll inside the text view,
            // with DescriptionTouchListener handling the touches.
            taskAreaText.setMovementMethod(ScrollingMovementMethod.getInstance());
            taskAreaText.setOnTouchListener(new DescriptionTouchListener(this));

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Skipped when fromActivity is "ADD". A null, empty or "all" output id shows the all-area
     * text; otherwise names are looked up through getOutputNames.
     */
    private
    void refreshAreaText() {
        try {
            TextView areaText = (TextView) findViewById(R.id.task_area);
            if (!fromActivity.equals("ADD")) {
                if (taskItem.mOutputid != null && taskItem.mOutputid.length() > 0
                        && !"all".equals(taskItem.mOutputid)) {
                    areaText.setText(getOutputNames(taskItem.mOutputid));
                } else {
                    areaText.setText(DateUtil.getString(this, R.string.all_area));
                }
            }
        } catch (Exception e) {

        }
    }

    private
    void bindClickListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    /**
     * computeStartTimeKey must run before updateControlButtons, because the status 8 branch there
     * reads startTimeKey. Each helper has its own try, so one bad field does not stop the others.
     */
    final
    void refreshTaskView() {
        try {
            if (fromActivity.equals("ADD")) {
                findViewById(R.id.control_task).setVisibility(View.GONE);
            } else {
                computeStartTimeKey();
            }

            ((TextView) findViewById(R.id.task_name)).setText(taskItem.mTaskname);

            final TextView st = (TextView) findViewById(R.id.task_start_time);

            if (fromActivity.equals("ADD")) {
                // A start time of five characters or fewer is replaced by the exe_now text. One of
                // 14 or more is split, so characters 8 to 11 of "…0930…" become the display
                // "09:30:00".
                if (taskItem.mPstarttime.length() <= 5) {
                    taskItem.mPstarttime = DateUtil.getString(this, R.string.exe_now);
                } else if (taskItem.mPstarttime.length() >= 14) {
                    splitStartTime(taskItem.mPstarttime);

                }
                // Shows the start time followed by the duration in seconds in parentheses.
                st.setText(taskItem.mPstarttime + "   (" + taskItem.mTimelong + DateUtil.getString(this, R.string.second) + ")");
            }
            st.setText(taskItem.mPstarttime + "   (" + taskItem.mTimelong + DateUtil.getString(this, R.string.second) + ")");
            // The start time, the publisher name, then text for the status code. For example, 403
            // appends error_403. A code with no string of its own, such as 5, appends
            // mExeErrorMsgString when it is non-null, and otherwise error_n.
            String showString = taskItem.mPstarttime + " " + taskItem.mPublicername + "   ";
            if (taskStatus == 0) {
                showString += DateUtil.getString(this, R.string.error_0);
            } else if (taskStatus == 1) {
                showString += DateUtil.getString(this, R.string.error_1);
            } else if (taskStatus == 2) {
                showString += DateUtil.getString(this, R.string.error_2);
            } else if (taskStatus == 7) {
                showString += DateUtil.getString(this, R.string.error_7);
            } else if (taskStatus == 8) {
                showString += DateUtil.getString(this, R.string.error_8);
            } else if (taskStatus == 9) {
                showString += DateUtil.getString(this, R.string.error_9);
            } else if (taskStatus == 10) {
                showString += DateUtil.getString(this, R.string.error_10);
            } else if (taskStatus == 20) {
                showString += DateUtil.getString(this, R.string.error_20);
            } else if (taskStatus == 21) {
                showString += DateUtil.getString(this, R.string.error_21);
            } else if (taskStatus == 22) {
                showString += DateUtil.getString(this, R.string.error_22);
            } else if (taskStatus == 400) {
                showString += DateUtil.getString(this, R.string.error_400);
            } else if (taskStatus == 401) {
                showString += DateUtil.getString(this, R.string.error_401);
            } else if (taskStatus == 402) {
                showString += DateUtil.getString(this, R.string.error_402);
            } else if (taskStatus == 403) {
                showString += DateUtil.getString(this, R.string.error_403);
            } else if (taskStatus == 404) {
                showString += DateUtil.getString(this, R.string.error_404);
            } else if (taskItem.mExeErrorMsgString != null) {
                showString += taskItem.mExeErrorMsgString;
            } else {
                showString += DateUtil.getString(this, R.string.error_n);
            }
            TextView addName = (TextView) findViewById(R.id.task_add_name);
            addName.setText(showString);
            // 如果是临时广播模式
            if (getIntent().getIntExtra(BroadcastTaskActivity.TASK_DESC, 1) == 0) {
                if (taskItem.mExeErrorMsgString != null) {
                    addName.setText(taskItem.mExeErrorMsgString);
                }
            }

            refreshAreaText();

            ((EditText) findViewById(R.id.tast_content_info)).setText(taskItem.mTaskcontent);
            // Falls back to type 5 when mTasktype is not numeric, the same default loadIntentData
            // uses.
            try {
                refreshTaskTypeView(Integer.valueOf(taskItem.mTasktype), taskStatus);
            } catch (Exception e) {
                refreshTaskTypeView(5, taskStatus);
            }
            refreshContentLayout();
            // A non-numeric mRestype is treated as resource type 0.
            try {
                updateControlButtons(taskStatus, taskItem.mPublicerid, Integer.valueOf(taskItem.mRestype));
            } catch (Exception e) {
                updateControlButtons(taskStatus, taskItem.mPublicerid, 0);
            }
            resetLayout();
            refreshBroadcastNums();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas and requires an exact element match. So "1,12" contains "12" but not "2". A
     * null list throws inside the try and gives false.
     */
    private
    boolean containsItem(String string, String text) {
        boolean flag = false;
        try {
            String[] str = string.split(",");
            for (int i = 0; i < str.length; i++) {
                if (str[i].equals(text)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Names follow the order of the shared list, not the order of the ids. With ids "3,1" and a
     * list holding code 1 "A" before code 3 "B", the result is "A,B". Null, empty or no matches
     * give normal_output, and "all" gives the all-area text.
     */
    private
    String getOutputNames(String outputid) {
        String names = "";
        if (outputid != null && outputid.length() > 0) {
            if ("all".equals(outputid)) {
                names = DateUtil.getString(this, R.string.all_area);
            } else {
                for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
                    HanHuaData hd = Constants.mListHanHuaDatas.get(i);
                    if (containsItem(outputid, hd.outputcode)) {
                        if (names.length() > 0) {
                            names += "," + hd.outputname;
                        } else {
                            names = hd.outputname;
                        }
                    }
                }
                if (names.length() <= 0) {
                    names = DateUtil.getString(this, R.string.normal_output);
                }
            }
        } else {
            names = DateUtil.getString(this, R.string.normal_output);
        }
        return names;
    }

    /**
     * Parses mPstarttime as HH:mm:ss and appends each part as two digits: "08:05:09" with
     * dataString D gives D + "080509". An unparseable value, such as the exe_now text, leaves the
     * previous key unchanged.
     */
    private
    void computeStartTimeKey() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date starttime = sdf.parse(taskItem.mPstarttime);
            startTimeKey = dataString //
                    + String.format("%02d", Integer.valueOf(starttime.getHours()))//
                    + String.format("%02d", Integer.valueOf(starttime.getMinutes()))//
                    + String.format("%02d", Integer.valueOf(starttime.getSeconds()));

        } catch (Exception e) {

        }
    }

    /**
     * Resource type 0 shows the text content, 2 shows mTaskcontent as an FM frequency with a "MHZ"
     * suffix, and any other type shows the audio block with its duration. A non-numeric mRestype
     * throws before any visibility changes.
     */
    private
    void refreshContentLayout() {
        try {
            RelativeLayout audioLayout = (RelativeLayout) findViewById(R.id.audio_bg);
            EditText contentLayout = (EditText) findViewById(R.id.tast_content_info);
            RelativeLayout fmLayout = (RelativeLayout) findViewById(R.id.rl_fm_container);
            // Tapping the audio block plays the resource through playResource.
            audioLayout.setOnClickListener(this);
            if (Integer.valueOf(taskItem.mRestype) == 0) {

                findViewById(R.id.b_c).setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);
                fmLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

            } else if (Integer.valueOf(taskItem.mRestype) == 2) {

                audioLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                findViewById(R.id.b_c).setVisibility(View.GONE);
                fmLayout.setVisibility(View.VISIBLE);
                TextView fmTxt = (TextView) findViewById(R.id.task_fm_turn);
                fmTxt.setText(taskItem.mTaskcontent + "MHZ");
            } else {
                findViewById(R.id.b_c).setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                fmLayout.setVisibility(View.GONE);

                TextView timeLen = (TextView) findViewById(R.id.time_len_audio);
                TextView tv = (TextView) findViewById(R.id.b_c);
                tv.setVisibility(View.GONE);
                timeLen.setText(DateUtil.getString(this, R.string.broad_time_len) + taskItem.mTimelong + " " + DateUtil.getString(this, R.string.second));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String[] taskTypeNames;

    /**
     * Types 1 to 5 have their own image and label, and any other value is shown like type 5.
     */
    private
    void refreshTaskTypeView(int type, int status) {
        try {
            ImageView imageView = (ImageView) findViewById(R.id.task_type_img);
            TextView textView = (TextView) findViewById(R.id.task_type_text);
            switch (type) {
                case 1:
                    imageView.setImageResource(R.drawable.campus_task_type_11);
                    textView.setText(DateUtil.getString(this, R.string.tzgg));
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.campus_task_type_22);
                    textView.setText(DateUtil.getString(this, R.string.aqjy));
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.campus_task_type_33);
                    textView.setText(DateUtil.getString(this, R.string.xywh));
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.campus_task_type_44);
                    textView.setText(DateUtil.getString(this, R.string.zxls));
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.campus_task_type_55);
                    textView.setText(DateUtil.getString(this, R.string.qtgg));
                    break;
                default:
                    imageView.setImageResource(R.drawable.campus_task_type_55);
                    textView.setText(DateUtil.getString(this, R.string.qtgg));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    void onClick(View v) {
        // The back, title and content_info cases all stop playback before finishing.
        switch (v.getId()) {
            case R.id.left_back_layout: // 返回
            case R.id.back_btn:
            case R.id.content_info:
                audioPlayer.stop();
                finish();
                break;
            case R.id.task_type_text: // 选择任务类型
                if (contentEditable) {

                }
                break;
            case R.id.tast_content_info: // 编辑文本
                if (contentEditable) {
                    showContentEditDialog();
                }
                break;
            case R.id.audio_bg: // 播放音频
                playResource();
                break;
            case R.id.exe_now: // 插播
            case R.id.btn_exe_now:
                // A device status of "2" shows the offline dialog instead of sending the command;
                // each control case checks this first.
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    // Both branches send "S". Only the dialog text differs, through restartState.
                    if (taskState == TaskState.RESTART_ADD_TASK) {
                        controlTaskDialog("S", "taskControl", TAG);
                    } else {
                        controlTaskDialog("S", "taskControl", TAG);
                    }
                }
                break;
            case R.id.chanel_now: // 暂停
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    // Sends whichever letter updateControlButtons last chose.
                    controlTaskDialog(controlCommand, "taskControl", TAG);
                }
                break;
            case R.id.delete_now: // 删除
            case R.id.btn_delete_now:
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    controlTaskDialog("D",
                            "taskControl", TAG);
                }
                break;
            case R.id.btn_chanel_now: // 重新设定播放时间
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    Intent intent = new Intent(TaskInfoActivity.this, SetTaskExeTimeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_btn_t: // 任务类型设置
                onTaskType();
                break;
            case R.id.iv_btn_t3: // 区域以及设备选择
                onAreaSel();
                break;
            case R.id.iv_btn_t4: // 设置播放次数
                openExecTimeSetting();
                break;
            case R.id.stop_pre_now: // 修改广播
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                // The offline check blocks modifying only when broadDesc is nonzero, so with
                // broadDesc 0 the modify screen opens even offline.
                if ("2".equals(CampusApplication.DEVICE_STATUS) && (broadDesc != 0)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    Intent modifyIntent = new Intent(TaskInfoActivity.this, BroadModifyActivity.class);
                    modifyIntent.putExtra("task", taskItem);
                    modifyIntent.putExtra("from", broadDesc);
                    modifyIntent.putExtra("Type", sourceType);
                    modifyIntent.putExtra("mDataString", dataString);
                    startActivity(modifyIntent);
                }
                break;
            case R.id.tv_broadcast_modify: // 修改广播
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                if ("2".equals(CampusApplication.DEVICE_STATUS) && (broadDesc != 0)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    Intent modifyIntent = new Intent(TaskInfoActivity.this, BroadModifyActivity.class);
                    modifyIntent.putExtra("task", taskItem);
                    modifyIntent.putExtra("from", broadDesc);
                    modifyIntent.putExtra("mDataString", dataString);
                    modifyIntent.putExtra("Type", sourceType);
                    startActivity(modifyIntent);
                }
                break;
            // Saving happens inside the audioPlayer null check.
            case R.id.tv_save_modify:
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    saveModify();
                }
                break;
        }
    }

    /**
     * Compares the working copies with taskItem. If nothing differs, the wzxg toast is shown and
     * nothing is sent. For example, changing the play count from 1 to 3 makes execTimes differ,
     * and the task is sent under its id TAG with execTimes "3", the working outputId and taskType,
     * and the other fields from taskItem.
     */
    private
    void saveModify() {
        if (outputId.equals(taskItem.mOutputid)//
                && execTimes == Integer.valueOf(taskItem.mExectimes)//
                && taskType == Integer.valueOf(taskItem.mTasktype)) {
            Toast.makeText(this, R.string.wzxg, Toast.LENGTH_SHORT).show();
        } else {
            final UpdataTaskToServer changeTaskToServer = new UpdataTaskToServer(this, new TaskUpdateCallback(this));
            changeTaskToServer.setInfoType(broadDesc);
            changeTaskToServer.setType(sourceType);
            changeTaskToServer.sendTaskToServer(TAG,//
                    taskItem.mTaskname,//
                    taskItem.mTaskcontent, //
                    outputId,//
                    taskType+"", //
                    Integer.valueOf(taskItem.mTimelong), //
                    taskItem.mPstarttime,//
                    Integer.valueOf(taskItem.mRestype), //
                    taskItem.mResid,//
                    execTimes + "", false, true);
        }
    }

    /**
     * Requires the shared output list to be loaded. It passes the item's mOutputid, not the
     * working outputId, as the preselection, with request code 2.
     */
    public
    void onAreaSel() {
        if (Constants.mListHanHuaDatas.size() <= 0) {
            Toast.makeText(this, R.string.myhqdtdxx, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, TaskInfoSetingActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("pos", taskItem.mOutputid);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * The picker works with zero-based positions, so task type 3 is passed as position 2.
     */
    public
    void onTaskType() {
        Intent intent = new Intent();
        intent.setClass(this, TaskInfoSetingActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("pos", Integer.valueOf(taskItem.mTasktype) - 1);
        startActivityForResult(intent, 0);
    }

    /**
     * A play count of 2 is passed as position 1.
     */
    private
    void openExecTimeSetting() {
        Intent intent = new Intent();
        intent.setClass(this, TaskInfoSetingActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("pos", Integer.valueOf(taskItem.mExectimes) - 1);
        startActivityForResult(intent, 3);
    }

    @Override
    public
    boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops playback before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //判断用户是否点击了返回键  
            audioPlayer.stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * contentInput is kept in a field rather than a local, so code outside this method can read
     * the edited text.
     */
    private
    void showContentEditDialog() {
        contentInput = new EditText(this);
        contentInput.setText(taskItem.mTaskcontent);
        AlertDialog dialog = new AlertDialog.Builder(TaskInfoActivity.this)
                .setView(contentInput).setTitle(DateUtil.getString(this, R.string.modify_content))
                .setPositiveButton(DateUtil.getString(this, R.string.modify), new ModifyConfirmListener(this))
                .setNegativeButton(DateUtil.getString(this, R.string.chanel), new ModifyCancelListener(this)).show();
    }

    /**
     * Needs at least 12 characters; refreshTaskView calls it only at 14 or more. The three date
     * substrings rejoin into the first eight characters unchanged, and the seconds are always set
     * to "00".
     */
    private
    void splitStartTime(String startTime) {
        String dateString = startTime.substring(0, 4) + startTime.substring(4, 6)//
                + startTime.substring(6, 8);
        dataString = dateString;
        String timeString = startTime.substring(8, 10) + ":" + startTime.substring(10, 12) + ":00"
                ;
        taskItem.mPstarttime = timeString;
    }

    /**
     * The literal text "null" counts as having no resource, just like an empty id.
     */
    private
    void playResource() {
        String resid = taskItem.mResid;
        if (!resid.equals("null") && resid.length() > 0) {
            audioPlayer.startPlaytFile(resid, AudioPlayer.URL_TYPE.RES);
        } else {
            new AlertDialog.Builder(this).setTitle(DateUtil.getString(this, R.string.connect_tip))//
                    .setMessage(DateUtil.getString(this, R.string.res_no))//
                    .setPositiveButton(DateUtil.getString(this, R.string.enter), null)//
                    .show();
        }
    }

    /**
     * Detects the restart state by comparing the exec image's drawable constant state with the
     * restart drawable, then resets taskStatus to 0.
     */
    final
    void resetStatusIfRestart() {
        try {
            if (exeNowView.isEnabled() && exeNowView.getDrawable()//
                    .getConstantState().equals(//
                            getResources().getDrawable(R.drawable.sf_task_restart)
                                    .getConstantState())) {
                taskStatus = 0;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removing the dashes from a random UUID leaves 32 hex characters. sendTimeUpdate uses this as
     * the id of the task it sends.
     */
    private
    String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    String TAG;

    /**
     * The message depends on both the command and restartState. The confirm listener receives the
     * command, tag and id, and cancel only dismisses the dialog.
     */
    public
    void controlTaskDialog(final String type, final String tag, final String taskId) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("\u63d0\u793a")//
                .setMessage(BroadUtil.getTipMsgByCommand(type, restartState))//
                .setPositiveButton("\u786e\u5b9a",//
                        new ControlConfirmListener(this, type, tag, taskId))//
                .setNegativeButton("\u53d6\u6d88", null)//
                .show();
    }

    /**
     * Records the command first, then sends it with sourceType and dataString;
     * ControlResultCallback receives the outcome.
     */
    public
    void controlTask(String type, String tag, String taskId) {
        lastCommand = type;
        MyApplication myApp = (MyApplication) getApplication();
        myApp.getNetInterFace().controlTask(sourceType, type, tag, taskId, dataString, new ControlResultCallback(this));
    }

    /**
     * Branches on resultCode, which the picker sets to the request type, and reads the zero-based
     * "data". For example, a type index of 1 makes taskType 2 and shows taskTypeNames[2], and a
     * count position of 2 makes execTimes 3. A null intent or an out-of-range index throws and is
     * ignored.
     */
    @Override
    protected
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == 0) {
                taskType = data.getIntExtra("data", 1);
                taskType += 1;
                taskTypeText.setText(taskTypeNames[taskType]);
                refreshTaskTypeView(taskType, 0);
            }
            if (resultCode == 2) {
                outputId = data.getStringExtra("data");
                taskAreaText.setText(getOutputNames(outputId));
            }
            if (resultCode == 3) {
                int broadPos = data.getIntExtra("data", 1);
                broadPos += 1;
                execTimes = StringUtils.convert2Int(String.valueOf(broadPos), 1);
                broadcastNumsText.setText(String.valueOf(execTimes));
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * tasksetexetime stores the new start time and sends the whole task. update replaces taskItem
     * and rebuilds the view only when the event's item has the same mId.
     */
    public
    void onEventMainThread(IBroadTaskEvent event) {
        if (event.getStatus() == IBroadTaskEvent.Status.tasksetexetime) {
            taskItem.mPstarttime = event.getDate();
            sendTimeUpdate();
        } else if (event.getStatus() == IBroadTaskEvent.Status.update) {
            try {
                TaskItem item = event.getItem();
                if (taskItem.mId.equals(item.mId)) {
                    taskItem = item;
                    refreshTaskView();
                }
            } catch (Exception e) {

            }
        }
    }

    public
    void onEventMainThread(IBroadBack2HomeEvent event) {
        // Closes this screen when a back-to-home event says so.
        if (event.isBroadBackHome()) {
            this.finish();
        }
    }

    /**
     * Unlike saveModify, this sends every field from taskItem, not the working copies, with info
     * type 1 and a freshly generated id.
     */
    private
    void sendTimeUpdate() {
        if ("2".equals(CampusApplication.DEVICE_STATUS)) {
            Tools.showDeviceOfflineDialog(this);
        } else {
            UpdataTaskToServer changeTaskToServer = new UpdataTaskToServer(this, new TimeUpdateCallback(this));
            changeTaskToServer.setInfoType(1);
            changeTaskToServer.setType(sourceType);
            changeTaskToServer.sendTaskToServer(generateUuid(),//
                    taskItem.mTaskname,//
                    taskItem.mTaskcontent,//
                    taskItem.mOutputid,//
                    taskItem.mTasktype,//
                    Integer.valueOf(taskItem.mTimelong),//
                    taskItem.mPstarttime,//
                    Integer.valueOf(taskItem.mRestype),//
                    taskItem.mResid,//
                    taskItem.mExectimes,//
                    false, true);
        }
    }

    @Override
    protected
    void onPause() {
        super.onPause();
        // Stops playback whenever the screen loses the foreground.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
