/*
 * Screen for adding or editing a broadcast task whose content is text, recorded audio, a library
 * resource or an FM channel. onCreate reads the launching intent's extras into the shared taskInfo
 * model, preloads the zone list, builds the views and registers a receiver for picks made on
 * resource screens. Clicks open picker screens whose results come back through onActivityResult,
 * or switch the content mode in place. Each change that affects duration calls recalcStartTime,
 * which in auto mode moves the start time earlier from the original. sendTask validates taskInfo
 * and uploads it through UpdataTaskToServer, closing the screen once the server reports success.
 */
package com.campus.broadcast.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.bean.ZoneGroup;
import com.campus.broadcast.bean.ZoneItem;
import com.campus.broadcast.interceptor.FMTaskItem;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.interceptor.TaskAudioAddHelp;
import com.campus.broadcast.view.BroadVolumeDialog;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.AppData;
import com.campus.conmon.Constants;
import com.campus.conmon.TaskInfoString;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.http.okgo.OKGoEvent;
import com.campus.player.AudioPlayer;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Every handler reads and writes the single taskInfo instance, which sendTask finally uploads, so
 * each view change must also be mirrored into that object.
 */
public class TaskInfoAddActivity extends BaseActivity implements View.OnClickListener {
    private String taskId;
    private LinearLayout audioBg;
    private TextView tipText;
    private TextView audioLenText;
    private AudioPlayer audioPlayer;
    /**
     * Created with the activity and filled by readExtras; the same instance is handed to
     * TaskAudioAddHelp at the end of onCreate, so the recorder writes into it directly.
     */
    private TaskInfoString taskInfo = new TaskInfoString();
    /**
     * Task-type labels from a string array resource, indexed directly by taskInfo.mTaskTypeInt in
     * switchToAudio.
     */
    String[] taskTypeNames;

    private EditText contentEdit;
    private RelativeLayout audioPlayerLayout, fmContainer;
    private TextView fmTurnName, fmTime, fmTurn;
    private EditText fmTimeEdit;
    private BroadProc broadProc;
    /**
     * When true, recalcStartTime moves the start time earlier so that playback ends at
     * originalStartTime instead of starting there.
     */
    private boolean autoMode = false;
    /**
     * Start time as received in the extras, kept as the fixed baseline so repeated recalculations
     * never pile up and reset can restore it.
     */
    private String originalStartTime;
    /**
     * Set when the content comes from a resource or FM pick; while set, showTaskName only updates
     * the label and leaves the stored task name alone.
     */
    private boolean resMode = false;
    /**
     * Comes from the launching intent with a default of 1; the value 0 hides the time rows and
     * uses the save wording in initViews, and it is also passed on to the uploader.
     */
    private int infoType;
    private TaskAudioAddHelp audioAddHelp;
    private LinearLayout bottomLayout;
    private ScrollView scrollView;
    private BroadVolumeDialog volumeDialog;
    private String deviceType = "";
    private int sourceType = 0;
    /**
     * Updated off the main thread in onResume; openResList uses it to choose between the flat list
     * and the directory browser.
     */
    private boolean netOk = true;
    /**
     * Name taken from the last title edit, resource broadcast or FM pick; sendTask falls back to
     * it when the task name is still empty.
     */
    private String title = "";
    /**
     * True only during the silent zone preload started in onCreate, so areaCallback just refreshes
     * the label and stays quiet on failure; onAreaSel clears it so that a user-driven load opens
     * the selector instead.
     */
    private boolean loadingAreas = false;

    /**
     * Measures a view before layout by calling its own onMeasure reflectively, with the width
     * capped at the screen width and the height unconstrained.
     */
    private int measureHeight(View view) {
        try {
            // getDeclaredMethod looks only at the runtime class itself, so a view whose exact
            // class does not declare onMeasure throws here; the empty catch then returns whatever
            // height was measured before, possibly 0.
            Method method = view.getClass().getDeclaredMethod("onMeasure",
                    int.class, int.class);
            method.setAccessible(true);
            method.invoke(view,
                    View.MeasureSpec.makeMeasureSpec(
                            getResources().getDisplayMetrics().widthPixels,
                            View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {}
        return view.getMeasuredHeight();
    }

    /**
     * Gives the upper selection block whatever screen height is left after a fixed 110 dp and the
     * measured input row; for example a 1920 px screen at density 3 with a 200 px input row gives
     * 1920 - 330 - 200 = 1390 px.
     */
    private void adjustContentHeight() {
        try {
            // 计算输入行高度
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.txt_content_line_content);
            int defaultControlHeight = measureHeight(linearLayout);
            // 计算上面选择行高度
            LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.relative_content);

            int screenHeight = getScreenHeight();
            int totalHeight = screenHeight - dip2px(TaskInfoAddActivity.this,110) - defaultControlHeight;

            // The cast assumes the block's parent is a RelativeLayout; any other parent throws a
            // ClassCastException, which is printed and leaves the height unchanged.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout1
                    .getLayoutParams();
            layoutParams.height = totalHeight;
            linearLayout1.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindClick(int id){
        findViewById(id).setOnClickListener(this);
    }

    /**
     * Both this watcher and addFmTimeWatcher recalculate the start time after every edit, so
     * typing in the text box or the FM minutes field updates the displayed start time live.
     */
    private void addContentWatcher(EditText editText) {
        try {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    recalcStartTime();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitle(String title){
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.content_info);
        textView.setText(title);
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // 拆出日期部分，返回时:分:秒
    private String parseStartTime(String startTime) {
        String sub1 = startTime.substring(0, 4);
        String sub2 = startTime.substring(4, 6);
        String sub3 = startTime.substring(6, 8);
        taskInfo.mDataString = sub1 + sub2 + sub3;
        String sub_1 = startTime.substring(8, 10);
        String sub_2 = startTime.substring(10, 12);
        String sub_3 = startTime.substring(12, 14);
        return sub_1 + ":" + sub_2 + ":" + sub_3;
    }

    /**
     * The dialog type doubles as the request code, and the current start time is passed so the
     * picker can open on it; the picked time comes back with result code 1.
     */
    private void openDlg(int type) {
        Intent intent = new Intent();
        intent.setClass(TaskInfoAddActivity.this, DlgActivity.class);
        // open start time
        intent.putExtra("type", type);
        intent.putExtra("start", taskInfo.mTaskStartTimeString);
        startActivityForResult(intent, type);
    }

    private void addFmTimeWatcher(EditText editText) {
        try {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    recalcStartTime();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every task field from the launching intent; a missing bundle leaves the defaults in
     * place, and any exception stops reading at the field that failed.
     */
    private void readExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                taskInfo.mTaskNameString = bundle.getString(AppData.TASK_NAME);
                taskInfo.mOutputIdString = bundle.getString(AppData.TASK_AREA);
                taskInfo.mTaskContentString = bundle.getString(AppData.TASK_CONTENT);
                taskInfo.mTaskExetorString = bundle.getString(AppData.TASK_EXECUTOR);
                taskInfo.mTaskLenInt = bundle.getInt(AppData.TASK_EXE_LEN);
                taskInfo.mTaskLevelInt = bundle.getInt(AppData.TASK_LEVEL);
                originalStartTime = bundle.getString(AppData.TASK_START_TIMER);
                taskInfo.mTaskStartTimeString = originalStartTime;
                taskInfo.mTaskStatusInt = bundle.getInt(AppData.TASK_SATUS);
                taskInfo.mTaskTypeInt = bundle.getInt(AppData.TASK_TYPE);
                taskInfo.mContenTypInt = bundle.getInt(AppData.TASK_CONTENT_TYPE);
                taskInfo.mActivityString = bundle.getString(AppData.TASK_ACTIVITY_FROM);
                taskInfo.mDataString = bundle.getString(AppData.TASK_DATA);
                taskId = bundle.getString("TTT_ID");
                // The communication type defaults to 1 when the extra is absent; the fields
                // without defaults fall back to Bundle's 0, false or null.
                taskInfo.mTask_com_type = bundle.getInt(AppData.TASK_EXE_COMON_TYPE, 1);
                taskInfo.mExe_Error_MsgString = bundle.getString(AppData.TASK_EXE_ERROR_MSG);
                taskInfo.mExeTimes = bundle.getInt(AppData.TASK_EXE_TIMES);
                // The same key is read twice, once as an int and once as a String; only the String
                // form mExcueCount feeds the repeat count display, the start-time maths and the
                // upload.
                taskInfo.mExcueCount = bundle.getString(AppData.TASK_EXE_TIMES);
                taskInfo.mResid = bundle.getString(AppData.TASK_RES_ID);
                autoMode = bundle.getBoolean("ISAUTO", false);
                infoType = bundle.getInt(BroadcastTaskActivity.TASK_DESC, 1);
                sourceType = bundle.getInt("Type", 0);
                // Content type 2 (FM) counts as a resource-based task from the start, so later
                // title updates leave taskInfo.mTaskNameString alone.
                if (2 == taskInfo.mContenTypInt) {
                    resMode = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty title shows the fixed placeholder text, which sendTask later recognises and ignores
     * when it reads the label back.
     */
    private void showTaskName(String title) {
        TextView text = (TextView) findViewById(R.id.task_type_text);
        if (title.length() == 0) {
            text.setText("点击填写标题");
        } else {
            text.setText(title);
        }
        if (!resMode) {
            setTaskName(title);
        }
    }

    /**
     * Needs infoType and taskInfo.mContenTypInt already read from the extras, because they choose
     * the header text and the commit button wording.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        try {
            scrollView = (ScrollView) findViewById(R.id.sv);
            // Lets the ScrollView take focus before its children, so the edit text is not focused
            // and the keyboard does not pop up when the screen opens.
            scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);

            // text
            bindClick(R.id.tast_content_info);

            bindClick(R.id.tv_task_type);
            bindClick(R.id.iv_task_type);
            bindClick(R.id.task_area);
            bindClick(R.id.task_start_time);
            bindClick(R.id.task_type_text);
            bindClick(R.id.task_bobao_nums);
            bindClick(R.id.img_btn_txt);
            bindClick(R.id.img_btn_audio);
            bindClick(R.id.img_btn_res);
            bindClick(R.id.img_btn_fm);
            bindClick(R.id.iv_fm_time_icon);
            bindClick(R.id.iv_fm_turn_icon);
            bindClick(R.id.tv_fm_turn);
            bindClick(R.id.img_btn_reset);
            bindClick(R.id.layout_audio_player);
            // ccontrl bar
            bindClick(R.id.new_btn_t);
            bindClick(R.id.new_btn_t3);
            bindClick(R.id.new_btn_t4);
            bindClick(R.id.new_btn_t2);
            bindClick(R.id.tv_volume);
            bindClick(R.id.new_btn_tv);

            bindAudioViews();
            audioPlayer = new AudioPlayer(this, findViewById(R.id.audio_dong_bg), 1);

            // This single button both stops any preview playback and submits the task; see the
            // stop_pre_now case in onClick.
            Button stop_pre_now = (Button) findViewById(R.id.stop_pre_now);
            stop_pre_now.setOnClickListener(this);
            stop_pre_now.setVisibility(View.VISIBLE);
            stop_pre_now.setBackgroundDrawable(null);
            stop_pre_now.setTextColor(getResources().getColor(R.color.color_blue));

            if (infoType == 0) {
                findViewById(R.id.time_line).setVisibility(View.GONE);
                findViewById(R.id.time_layout).setVisibility(View.GONE);
                initTitle("添加常用任务");
                stop_pre_now.setText(R.string.save);
            } else {
                if (taskInfo.mContenTypInt == -1) {
                    initTitle("添加任务");
                    stop_pre_now.setText(R.string.info_commit);
                } else {
                    initTitle("修改任务播报");
                    stop_pre_now.setText(R.string.save);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTaskName(String title) {
        try {
            taskInfo.mTaskNameString = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; 110 dp at density 2.75 gives 302.5
     * + 0.5 = 303 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void bindAudioViews() {
        audioPlayerLayout = (RelativeLayout) findViewById(R.id.layout_audio_player);
        tipText = (TextView) findViewById(R.id.contrl_txt_showtip);
        audioLenText = (TextView) findViewById(R.id.time_len_audio);
    }

    /**
     * A null, empty or "all" output id always shows the all-zones label, whatever name is passed
     * in.
     */
    private void showAreaName(String areaName) {
        TextView text = (TextView) findViewById(R.id.task_area);
        if (taskInfo.mOutputIdString == null
                || taskInfo.mOutputIdString.length() <= 0) {
            areaName = "全部分区";
        }
        if ("all".equals(taskInfo.mOutputIdString)) {
            areaName = "全部分区";
        }
        text.setText(areaName);
    }

    private void disableTypeButtons() {
        try {
            findViewById(R.id.img_btn_txt).setEnabled(false);
            findViewById(R.id.img_btn_audio).setEnabled(false);
            findViewById(R.id.img_btn_res).setEnabled(false);
            findViewById(R.id.img_btn_fm).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRepeatCount(String count) {
        TextView text = (TextView) findViewById(R.id.task_bobao_nums);
        text.setText(count + "次");
    }

    /**
     * Works only in auto mode, and always subtracts the estimated play time from originalStartTime
     * rather than from the current value. Text: characters × repeats × 3 × 1000 / 10 ms, so 20
     * characters played 2 times move the start back 20 × 6 × 1000 / 10 = 12000 ms. Audio: seconds
     * × repeats × 1000. FM: minutes × 60 × repeats × 1000.
     */
    private void recalcStartTime() {
        try {
            if (autoMode) {
                if (taskInfo.mContenTypInt == 0) {
                    long startTime = DateUtil.getTime(originalStartTime);
                    // An empty text box leaves the start time as it was, because the change is
                    // only applied when the length is positive.
                    int wordLen = contentEdit.getEditableText().length();
                    if (wordLen > 0) {
                        long diff = wordLen
                                * (Integer.valueOf(taskInfo.mExcueCount) * 3)
                                * 1000 / 10;
                        startTime = startTime - diff;
                        taskInfo.mTaskStartTimeString = DateUtil
                                .getFormate(startTime);
                        refreshStartTime();
                    }
                }
                if (taskInfo.mContenTypInt == 1) {
                    long startTime = DateUtil.getTime(originalStartTime);
                    int recordLen = taskInfo.mTaskLenInt;
                    if (recordLen > 0) {
                        // mExcueCount has to parse as an integer; if it is null or not numeric, an
                        // exception is thrown, caught below, and the start time stays unchanged.
                        long diff = recordLen
                                * Integer.valueOf(taskInfo.mExcueCount) * 1000;
                        startTime = startTime - diff;
                        taskInfo.mTaskStartTimeString = DateUtil
                                .getFormate(startTime);
                        refreshStartTime();
                    }
                }

                if (taskInfo.mContenTypInt == 2) {
                    long startTime = DateUtil.getTime(originalStartTime);
                    String str = fmTimeEdit.getText().toString().trim();
                    // An empty or non-numeric FM minutes field throws NumberFormatException here,
                    // which the catch below swallows, so the start time keeps its previous value
                    // until valid digits are entered.
                    int recordLen = Integer.parseInt(str);
                    recordLen = recordLen * 60;
                    if (recordLen > 0) {
                        long diff = recordLen
                                * Integer.valueOf(taskInfo.mExcueCount) * 1000;
                        startTime = startTime - diff;
                        taskInfo.mTaskStartTimeString = DateUtil
                                .getFormate(startTime);
                        refreshStartTime();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the visible content panel from the content type read in the extras: -1 is a new
     * editable text box, 0 is read-only text, 2 is the FM panel and anything else is the audio
     * panel; for every type except -1 the type buttons are locked.
     */
    private void setupModeViews() {
        try {
            audioBg = (LinearLayout) findViewById(R.id.audio_bg);
            contentEdit = (EditText) findViewById(R.id.tast_content_info);
            fmContainer = (RelativeLayout) findViewById(R.id.fm_container);
            fmTurnName = (TextView) findViewById(R.id.tv_fm_turn_name);
            fmTime = (TextView) findViewById(R.id.tv_fm_time);
            fmTimeEdit = (EditText) findViewById(R.id.et_fm_time);
            fmTurn = (TextView) findViewById(R.id.tv_fm_turn);
            if (taskInfo.mContenTypInt == -1) {
                audioBg.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                fmContainer.setVisibility(View.GONE);
            } else if (taskInfo.mContenTypInt == 0) {
                audioBg.setVisibility(View.GONE);
                fmContainer.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                contentEdit.setEnabled(false);
                disableTypeButtons();
            } else if (taskInfo.mContenTypInt == 2) {
                audioBg.setVisibility(View.GONE);
                contentEdit.setVisibility(View.GONE);
                fmContainer.setVisibility(View.VISIBLE);
                disableTypeButtons();
                fmTurnName.setText("FM  " + taskInfo.mTaskNameString);
                // The task length is stored in seconds and shown in whole minutes, so 330 s is
                // shown as 5 minutes because integer division drops the remainder.
                fmTime.setText((taskInfo.mTaskLenInt / 60) + "  分钟");
                fmTimeEdit.setText("" + (taskInfo.mTaskLenInt / 60));
                fmTurn.setText("FM  " + taskInfo.mTaskContentString);
                findViewById(R.id.iv_fm_time_icon).setVisibility(View.GONE);
                findViewById(R.id.iv_fm_turn_icon).setVisibility(View.GONE);
            }else {
                audioBg.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                fmContainer.setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.time_len_audio);
                textView.setText(String.valueOf(taskInfo.mTaskLenInt)+getString(R.string.second));
                // The existing audio task's content is replaced with a fixed non-empty prefix, so
                // the empty-content check in sendTask passes without a local file path.
                taskInfo.mTaskContentString = "http://";
                disableTypeButtons();
                audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_recoder);
                tipText.setVisibility(View.GONE);
            }
            // The watchers are attached after the fields are pre-filled, so the setText calls
            // above do not trigger a start-time recalculation.
            addContentWatcher(contentEdit);
            addFmTimeWatcher(fmTimeEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start times of up to 5 characters show the play-now label, 12 or more are formatted as full
     * date and time, and lengths 6 to 11 leave the label empty. A null start time throws a
     * NullPointerException here.
     */
    private void refreshStartTime() {
        TextView view = (TextView) findViewById(R.id.task_start_time);
        String startTime = "";
        if (taskInfo.mTaskStartTimeString.length() <= 5) {
            startTime = "立即播报";
        } else if (taskInfo.mTaskStartTimeString.length() >= 12) {
            try {
                SimpleDateFormat sd = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String ts = sd.format(DateUtil
                        .getTime(taskInfo.mTaskStartTimeString));
                startTime = ts;
            } catch (Exception e) {
                // If DateUtil cannot parse the string, the raw digit layout is cut apart instead,
                // which also overwrites taskInfo.mDataString.
                startTime = parseStartTime(taskInfo.mTaskStartTimeString);
            }
        }
        view.setText(startTime);
    }

    /**
     * A volume of -1 means the device's own default volume; any other value is shown as a number.
     */
    private void refreshVolume(){
        TextView textView = (TextView) findViewById(R.id.tv_volume);
        int volume = taskInfo.volume;
        if (volume==-1){
            textView.setText("默认设备音量");
        }else{
            textView.setText(volume+"");
        }
    }

    /**
     * Copies the content into the text box before setupModeViews attaches the watchers, so this
     * fill does not move the start time.
     */
    private void loadTaskContent() {
        try {
            EditText contentView = (EditText) findViewById(R.id.tast_content_info);
            String content = taskInfo.mTaskContentString;
            contentView.setText(content);
            setupModeViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty content, or the literal text "null", shows an alert instead of playing anything.
     */
    private void playAudio() {
        String path = taskInfo.mTaskContentString;
        if (path == null || "null".equals(path) || path.length() <= 0) {
            AlertDialog dlg = new AlertDialog(this).builder()
                    .setTitle("提示").setMsg(getString(R.string.res_no))
                    .setPositiveButton("确定", null);
            dlg.show();
            return;
        }
        // Tasks opened with activity tag "ADD" play the content path directly; all others are
        // played by resource id in RES mode.
        if ("ADD".equals(taskInfo.mActivityString)) {
            audioPlayer.startPlaytFile(taskInfo.mTaskContentString);
        } else {
            audioPlayer.setURLTYPE(AudioPlayer.URL_TYPE.RES);
            audioPlayer.startPlaytFile(taskInfo.mResid, AudioPlayer.URL_TYPE.RES);
        }
    }

    private void showFmTimeInput() {
        fmTime.setVisibility(View.GONE);
        fmTimeEdit.setVisibility(View.VISIBLE);
        fmTimeEdit.setText("");
        fmTimeEdit.requestFocus();

        AppUtils.showInputMethod(fmTimeEdit);
    }

    private void openFmList() {
        Intent intent = new Intent(getApplicationContext(), FMTaskActivity.class);
        // Request code 201 is matched in onActivityResult together with FMTaskActivity.RESULT_OK
        // to apply the chosen channel.
        startActivityForResult(intent, 201);
    }

    private void resetAll() {
        try {
            resetToText();
            resMode = false;
        } catch (Exception e) {
        }
    }

    /**
     * Restores the blank text state: clears the content, restores the original start time, sets
     * the type back to 0, resets the recorder panel and stops playback. bottomLayout and
     * audioAddHelp are only created at the end of onCreate.
     */
    private void resetToText() {
        try {
            contentEdit.setVisibility(View.VISIBLE);
            audioBg.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.img_btn_reset).setVisibility(View.GONE);
            taskInfo.mTaskContentString = "";
            taskInfo.mTaskStartTimeString = originalStartTime;
            taskInfo.mContenTypInt = 0;
            EditText editText = (EditText) findViewById(R.id.tast_content_info);
            editText.setText("");
            audioAddHelp.resetView();
            refreshStartTime();
            resMode = false;
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike resetToText, this leaves the start time and the recorder panel untouched and only
     * clears the text box.
     */
    private void switchToText() {
        try {
            contentEdit.setVisibility(View.VISIBLE);
            contentEdit.setText("");
            audioBg.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchToAudio() {
        try {
            contentEdit.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            audioBg.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 1;
            // set Task name
            setTaskName(taskTypeNames[taskInfo.mTaskTypeInt]);
            audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_normal);
            audioLenText.setText(R.string.recoder_first);
            tipText.setText(R.string.enter_start_recoder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchToFm() {
        try {
            contentEdit.setVisibility(View.GONE);
            audioBg.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            fmContainer.setVisibility(View.VISIBLE);
            fmTime.setVisibility(View.VISIBLE);
            fmTimeEdit.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the network check failing and the device matching BroadUtil.is8200(), the flat resource
     * list is opened with from = 1, and that value comes back in the res_broadcast intent to
     * trigger the device URL fallback. Otherwise the directory browser opens with its static
     * showResList flag set.
     */
    private void openResList() {
        if (!netOk && BroadUtil.is8200()) {
            Intent intent = new Intent(this, ResListActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(this, ResDirActivity.class);
                ResDirActivity.showResList = true;
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void openRepeatSetting() {
        Intent intent = new Intent();
        intent.setClass(this, TaskInfoSetingActivity.class);
        intent.putExtra("type", 3);
        // The picker works with zero-based positions, so a count of "3" is sent as position 2, and
        // onActivityResult adds 1 back.
        intent.putExtra("pos",
                Integer.valueOf(taskInfo.mExcueCount) - 1);
        startActivityForResult(intent, 3);
    }

    /**
     * Builds a new dialog only when none is showing. Dialog type 0 means device default and maps
     * to volume -1; type 1 carries an explicit level.
     */
    private void showVolumeDialog(){
        if (volumeDialog==null||!volumeDialog.isShowing()){
            volumeDialog = new BroadVolumeDialog(TaskInfoAddActivity.this);
            int volume = taskInfo.volume;
            int volType = volume==-1?0:1;
            volumeDialog.setVolume(volType,volume);
            volumeDialog.setVolumeListener(new BroadVolumeDialog.VolumeListener() {
                @Override
                public void setVolume(int type, int volume) {
                    if (type==0){
                        volume = -1;
                    }
                    taskInfo.volume = volume;
                    refreshVolume();
                }
            });
            volumeDialog.show();
        }
    }

    private void openOutputSetting() {
        Intent intent = new Intent();
        intent.setClass(this, TaskInfoSetingActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("pos", taskInfo.mOutputIdString);
        startActivityForResult(intent, 2);
    }

    /**
     * Receives "res_broadcast" intents sent when a resource is picked on the resource screens, and
     * applies them here without going through onActivityResult.
     */
    private void registerProcReceiver() {
        try {
            broadProc = new BroadProc();
            broadProc.setOnProc(new BroadInterFace() {
                @Override
                public void proc(String action, Intent intent) {
                    try {
                        // One fixed type code means a text resource, so its content fills the text
                        // box; any other type is treated as an audio resource.
                        if ("GB001".equals(intent
                                .getStringExtra("type"))) {
                            // 文本
                            switchToText();
                            contentEdit.setText(intent
                                    .getStringExtra("content"));
                        } else {
                            switchToAudio();
                            taskInfo.mContenTypInt = 1;
                            taskInfo.mTaskContentString = intent
                                    .getStringExtra("patch");
                            // timelen arrives as a String; a non-numeric value throws after the
                            // content path has already been stored, so the remaining fields for
                            // this pick are not updated.
                            taskInfo.mTaskLenInt = Integer.valueOf(intent
                                    .getStringExtra("timelen"));
                            taskInfo.mResid = intent.getStringExtra("id");
                            // An empty path from the flat list (from = 1) is turned into a fetch
                            // URL built from the stored device IP, a fixed port and the resource
                            // id.
                            if("".equals(taskInfo.mTaskContentString)&&intent.getIntExtra("from",0)==1){
                                taskInfo.mTaskContentString = PreferencesUtils.getSharePreHttpStr(TaskInfoAddActivity.this,"device_udp_ip")
                                        +":23021/getmusic?resid="+taskInfo.mResid;
                            }
                            taskInfo.mTaskNameString = intent.getStringExtra("title");
                            audioPlayerLayout.setBackgroundResource(R.drawable.sf_temp_content_box_audio);
                            tipText.setText(R.string.azcxly);
                            audioLenText.setText(taskInfo.mTaskLenInt+getString(R.string.second));
                            findViewById(R.id.audio_dong_bg).setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
                            recalcStartTime();
                            tipText.setText(intent.getStringExtra("title"));

                        }
                        title = intent.getStringExtra("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void proc() {

                }
            });
            IntentFilter intentFilter = new IntentFilter("res_broadcast");
            registerReceiver(broadProc, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result codes are checked on their own, apart from the request codes. Request code 0 is
     * shared by the title editor and the task-type picker, so any non-zero result from either one
     * is read as a new title from the "content" extra. A result without data throws, and the
     * exception is printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if ((requestCode == 0) && (resultCode == 0)) {
            } else if (requestCode == 0) {
                String strTaskInfo = data.getStringExtra("content");
                showTaskName(strTaskInfo);
                taskInfo.mTaskNameString = strTaskInfo;
                title = strTaskInfo;
            }
            if (resultCode == 4) {
                int volume = data.getIntExtra("data",0);
                taskInfo.volume = volume;
                refreshVolume();
            }
            if (resultCode == 3) {
                int repeatNum = data.getIntExtra("data",1);
                // The picker returns a zero-based index, so index 2 becomes a repeat count of "3",
                // and the start time is recalculated for the new count.
                taskInfo.mExcueCount = String.valueOf(repeatNum+1);
                showRepeatCount(taskInfo.mExcueCount);
                recalcStartTime();
            }
            if (resultCode == 2) {
                taskInfo.mOutputIdString = data.getStringExtra("data");
                String name = data.getStringExtra("name");
                showAreaName(name);
            }
            if (resultCode == 1) {
                taskInfo.mTaskStartTimeString = data.getStringExtra("data");
                refreshStartTime();
            }
            // add fm
            if (resultCode == FMTaskActivity.RESULT_OK && requestCode == 201) {
                switchToFm();
                Bundle bundle = data.getExtras();
                FMTaskItem item = (FMTaskItem) bundle.getSerializable("item");
                fmTurnName.setText("FM  " + item.getFmturnname());
                fmTime.setText(item.getTimelong() / 60 + "  分钟");
                fmTimeEdit.setText("" + (item.getTimelong() / 60));
                fmTurn.setText("FM  " + item.getFmturn());
                taskInfo.mResid = item.get_id();
                taskInfo.mTaskContentString = item.getFmturn();
                title = item.getFmturnname();
                recalcStartTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新区域选择信息
     * */
    private OKGoEvent areaCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object t) {
            // Clears every zone's check mark before any selection screen opens, so that no earlier
            // choice shows as preselected.
            for (ZoneGroup group : Constants.mTerminalDatas) {
                Iterator<ZoneItem> ite = group.zoneItemsList.iterator();
                while (ite.hasNext()) {
                    ite.next().is_check = false;
                }
            }
            // During the silent preload from onCreate, only the zone label is refreshed; for a
            // user request, the selector opens if zones are now available, or a toast says none
            // exist.
            if(loadingAreas){
                showAreaName("");
            }else{
                if (Constants.mListHanHuaDatas.size() > 0) {
                    openOutputSetting();
                } else {
                    Toast.makeText( TaskInfoAddActivity.this, "暂无分区可选", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(Object t) {
            if(!loadingAreas){
               Toast.makeText( TaskInfoAddActivity.this, "获取分区信息失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNetError(Object ex) {
            if(!loadingAreas){
                Toast.makeText( TaskInfoAddActivity.this, "获取分区信息失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart(Object o) {

        }
    };

    /**
     * Uses the cached zone list if it is already filled; otherwise it fetches first, and
     * areaCallback opens the selector when the data arrives.
     */
    public void onAreaSel(){
        if (Constants.mListHanHuaDatas.size() <= 0) {
            loadingAreas = false;
            new ChannelHelp(this).setLinkStatus(new BroadUtil(this).getLinkStatus(sourceType)).getOutputId(areaCallback);
        } else {
            openOutputSetting();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                this.finish();
                break;
            case R.id.tv_volume:
            case R.id.new_btn_tv:
                showVolumeDialog();
                break;
            case R.id.task_type_text:
            case R.id.new_btn_t:
                onTaskTitle();
                break;
            case R.id.task_start_time:
            case R.id.new_btn_t2:
                openDlg(1);
                break;
            case R.id.task_area:
            case R.id.new_btn_t3:
                onAreaSel();
                break;
            case R.id.task_bobao_nums:
            case R.id.new_btn_t4:
                openRepeatSetting();
                break;
            case R.id.iv_task_type:
            case R.id.tv_task_type:
                onTaskType();
                break;
            case R.id.img_btn_reset:
                resetAll();
                break;
            case R.id.img_btn_txt:
                switchToText();
                resMode = false;
                break;
            case R.id.img_btn_audio:
                // Shows the recorder panel below the content and marks the type as audio (1); the
                // scroll is posted so it runs after the layout pass that makes the panel visible.
                contentEdit.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                //一定要将它推到消息队列中去执行
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // scrollView滚动到底部
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                taskInfo.mContenTypInt = 1;
                findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
                findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
                resMode = false;
                break;
            case R.id.img_btn_res:
                // resMode is set right after the picker is launched and before anything is chosen;
                // the actual content arrives later through the receiver or onActivityResult.
                openResList();
                resMode = true;
                break;
            case R.id.img_btn_fm:
                resMode = true;
                openFmList();
                break;
            case R.id.layout_audio_player:
                playAudio();
                break;
            case R.id.stop_pre_now:
                // audioPlayer is created in initViews, so a null player means setup failed; in
                // that case the user gets a toast and nothing is sent.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                } else {
                    Toast.makeText(this, R.string.znckrw, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendTask();
                break;
            case R.id.tv_fm_turn:
            case R.id.iv_fm_turn_icon:
                openFmList();
                resMode = true;
                break;
            case R.id.iv_fm_time_icon:
                showFmTimeInput();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: readExtras must run before initViews and setupModeViews, which branch on
     * the extras, and the zone preload sets loadingAreas before its callback can fire. Any
     * exception skips the rest of the try block silently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.campus_add_taskinfo_activity_new);

            taskTypeNames = this.getResources().getStringArray(R.array.task_info_add);

            // The FM button starts hidden and stays hidden for an empty device type or either of
            // the two listed types.
            findViewById(R.id.img_btn_fm).setVisibility(View.GONE);
            deviceType = PreferencesUtils.getSharePreStr(TaskInfoAddActivity.this, "DEVICETYPE");
            if ("".equals(deviceType) || "8001".equals(deviceType) || "8300".equals(deviceType)) {
                findViewById(R.id.img_btn_fm).setVisibility(View.GONE);
            } else {
                findViewById(R.id.img_btn_fm).setVisibility(View.VISIBLE);
            }
            readExtras();

            if (Constants.mListHanHuaDatas.size() <= 0) {
                loadingAreas = true;
                new ChannelHelp(this).setLinkStatus(new BroadUtil(this).getLinkStatus(sourceType)).getOutputId(areaCallback);
            } else {
                new ChannelHelp(this).dealData();
                for (ZoneGroup group : Constants.mTerminalDatas) {
                    Iterator<ZoneItem> ite = group.zoneItemsList.iterator();
                    while (ite.hasNext()) {
                        ite.next().is_check = false;
                    }
                }

            }

            initViews();
            // The task name from the extras is discarded, so every session starts with the
            // placeholder title.
            taskInfo.mTaskNameString = "";

            showTaskName("");
            showRepeatCount(taskInfo.mExcueCount);

            refreshVolume();

            refreshStartTime();

            showAreaName("");
            loadTaskContent();

            adjustContentHeight();
            registerProcReceiver();
        } catch (Exception e) {

        }

        // Runs even if setup above failed. It forces the type to text (0) after setupModeViews has
        // already chosen the panel from the extras, and it creates bottomLayout and the recorder
        // helper that the mode-switch methods rely on.
        taskInfo.mContenTypInt = 0;
        RelativeLayout rl_control = (RelativeLayout) findViewById(R.id.rl_control);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        audioAddHelp = new TaskAudioAddHelp(this, bottomLayout, taskInfo, rl_control);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        try {
            if (broadProc != null) {
                unregisterReceiver(broadProc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            audioPlayer.stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // The network check runs on a one-off single-thread executor so that it stays off the main
        // thread; shutdown lets the queued check finish and then ends the thread.
        ScheduledExecutorService es = new ScheduledThreadPoolExecutor(1);
        es.execute(new Runnable() {
            @Override
            public void run() {
                netOk = BroadUtil.isNetOK();
            }
        });
        es.shutdown();
    }

    /**
     * 修改任务标题
     */
    public void onTaskTitle(){
        // Started with request code 0, so the edited title comes back through the requestCode == 0
        // branch of onActivityResult.
        Intent i = new Intent(this, ChangeTextViewContents.class);
        i.putExtra("type", 2);
        i.putExtra("contents", taskInfo.mTaskNameString);
        startActivityForResult(i, 0);
    }

    /**
     * 任务类型
     */
    public void onTaskType(){
        Intent intent = new Intent();
        intent.setClass(this, TaskInfoSetingActivity.class);
        intent.putExtra("type", 0);
        // Also uses request code 0, so its result is handled by the same title branch as the title
        // editor.
        intent.putExtra("pos", taskInfo.mTaskTypeInt - 1);
        startActivityForResult(intent, 0);
    }

    /**
     * 发送任务
     */
    public void sendTask(){
        try {
            if (taskInfo.mContenTypInt == -1) {
                Toast.makeText(TaskInfoAddActivity.this, R.string.qsrnr, Toast.LENGTH_SHORT).show();
                return;
            }

            String user_name = PreferencesUtils.getSharePreStr(this, "USERNAME");
            TextView txt = (TextView) findViewById(R.id.task_type_text);
            String gettitle = txt.getText().toString();
            if (gettitle.length() > 0 && !"点击填写标题".equals(gettitle) && !"通知公告".equals(gettitle)) {
                taskInfo.mTaskNameString = gettitle;
            }
            if (taskInfo.mContenTypInt == 0) {
                EditText edit = (EditText) findViewById(R.id.tast_content_info);
                taskInfo.mTaskContentString = edit.getEditableText().toString();
                if (taskInfo.mTaskNameString.length() == 0) {
                    taskInfo.mTaskNameString = user_name + " 添加的文本广播";
                }
            }
            if (taskInfo.mContenTypInt == 1) {
                if (taskInfo.mTaskNameString.length() == 0
                        || "通知公告".equals(taskInfo.mTaskNameString)) {
                    taskInfo.mTaskNameString = user_name + " 添加的语音广播";
                }
            }
            if (taskInfo.mContenTypInt == 2) {
                String lenText = fmTimeEdit.getText().toString().trim();
                if (lenText.length() == 0 || "0".equals(lenText)) {
                    Toast.makeText(TaskInfoAddActivity.this, "请输入FM时长", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The FM field holds minutes, and the server length is in seconds, so "5" is sent
                // as 300.
                taskInfo.mTaskLenInt = Integer.parseInt(lenText) * 60;
            }
            if (taskInfo.mTaskNameString.length() == 0 && title != null && title.length() > 0) {
                taskInfo.mTaskNameString = title;
            }
            if (taskInfo.mTaskContentString == null || taskInfo.mTaskContentString.length() <= 0) {
                Toast.makeText(TaskInfoAddActivity.this, R.string.nrbnwk, Toast.LENGTH_SHORT).show();
                return;
            }
            if (RegularTools.isEmoji(taskInfo.mTaskContentString)) {
                Toast.makeText(TaskInfoAddActivity.this, "播报内容不能包含表情！", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The screen only closes when the server returns 0; before closing, an update event is
        // posted on EventBus so task lists can refresh.
        UpdataTaskToServer up = new UpdataTaskToServer(TaskInfoAddActivity.this,
                new AddTaskInterface() {
                    @Override
                    public void sendRelut(int retInt) {
                        // 添加成功，关闭活动
                        if (retInt == 0) {
                            EventBus.getDefault().post(new IBroadTaskEvent(IBroadTaskEvent.Status.update, ""));
                            TaskInfoAddActivity.this.finish();
                        }
                    }
                });
        up.setInfoType(infoType);
        up.setType(sourceType);
        up.sendTaskToServer(taskId, taskInfo.mTaskNameString, taskInfo.mTaskContentString,
                taskInfo.mOutputIdString, String.valueOf(taskInfo.mTaskTypeInt),
                taskInfo.mTaskLenInt, taskInfo.mTaskStartTimeString,
                taskInfo.mContenTypInt, taskInfo.mResid, taskInfo.mExcueCount,taskInfo.volume,false,false);
    }
}
