/*
 * Creates or edits a broadcast task. onCreate copies the task fields from the intent extras into
 * taskInfo. The user then picks a content mode (text, recording, resource library or FM), plus the
 * type, areas, repeat count and start time, using child screens whose results come back through
 * onActivityResult. sendTask checks the result and passes it to UpdataTaskToServer.
 * taskInfo.mContenTypInt (-1 none, 0 text, 1 recording, 2 FM) decides which panel is visible, how
 * the start time is shifted and what sendTask checks. Area names come from the shared static list
 * Constants.mListHanHuaDatas.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.ResListDataAdapter;
import com.campus.application.MyApplication;
import com.campus.audiorecoder.AudioBeat;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.AppData;
import com.campus.conmon.Constants;
import com.campus.conmon.FMTaskItem;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.TaskInfoString;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.player.AudioPlayer;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * 添加播报任务
 */
public class TaskInfoAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single holder of the task being edited. Every picker result and mode switch writes here, and
     * sendTask reads all of it for the upload.
     */
    TaskInfoString taskInfo = new TaskInfoString();
    private String taskId;
    /**
     * Comes from the TASK_EDIT_LOG extra. When false, the type, area, time and submit actions do
     * nothing or show a toast, while the count picker stays usable.
     */
    private boolean canEdit = false;
    /**
     * Not read by any code in this class.
     */
    private boolean pending = false;
    /**
     * Comes from the TASK_DESC extra, default 1. The value 0 hides the time rows and uses the save
     * title; it is also passed to the uploader.
     */
    private int infoType;

    EditText contentEdit; // 文字编辑内容

    private RelativeLayout fmContainer;
    private TextView fmTurnNameView;
    private TextView fmTimeView;
    private EditText fmTimeEdit;
    private TextView fmTurnView;

    RelativeLayout audioPlayerLayout;
    ImageView pressImage;
    TextView tipView;

    private AudioBeat audioBeat; // 录音
    private LinearLayout audioBgLayout;
    // 音频时间展示
    TextView audioLenView;

    boolean isRecording; // 处于录音中
    /**
     * Starts one second before the activity is built. startRecording resets it, and stopRecording
     * measures the recording length from it.
     */
    long lastRecordTime = new Date().getTime() - 1000; // timer 时间
    /**
     * Appended to each recording file name, so two recordings started in the same second still get
     * different names.
     */
    private int recordIndex = 0;

    private BroadProc broadProc;
    /**
     * Comes from the ISAUTO extra. Only when true does recomputeStartTime move the start time
     * earlier according to the content length.
     */
    private boolean isAuto = false;
    /**
     * The start time as first received. recomputeStartTime always counts back from this value
     * rather than the current one, so repeated edits do not add up. resetToEmpty restores it.
     */
    private String initialStartTime;
    private AudioPlayer audioPlayer;

    /**
     * True while the content comes from the resource library or FM. showTaskType then leaves the
     * task name alone, because the selected item supplies it.
     */
    private boolean isResMode = false;

    String[] taskTypeNames;
    private TextView bobaoNumsView;

    /**
     * Read from preferences and compared with an empty string and "8001" to decide whether the FM
     * button is shown.
     */
    private String deviceType = "";
    // 其他
    int sendType = 0;

    /**
     * Always true in this class, so openResList always opens the folder screen.
     */
    boolean useResDir = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // 保持屏幕长亮
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.campus_add_taskinfo_activity);

            // Task type names, indexed directly by taskInfo.mTaskTypeInt. The type values returned
            // by the picker therefore have to stay within this array.
            taskTypeNames = getResources().getStringArray(R.array.task_info_add);
            bobaoNumsView = ((TextView) TaskInfoAddActivity.this // 播报次数
                    .findViewById(R.id.task_bobao_nums));

            deviceType = PreferencesUtils.getSharePreStr(TaskInfoAddActivity.this, "DEVICETYPE");
            // 设备类型为空或为8001时不显示FM
            if ("".equals(deviceType) || "8001".equals(deviceType)) {
                findViewById(R.id.img_btn_fm).setVisibility(View.GONE);
            } else {
                findViewById(R.id.img_btn_fm).setVisibility(View.VISIBLE);
            }

            // Extras must be loaded first: canEdit, infoType and mContenTypInt decide how
            // initActionViews and loadContent set up the views.
            loadTaskExtras();

            // An empty shared area list is fetched from the server, and the callback fills it. A
            // list that already has entries gets every mIsCheck flag cleared, so ticks left from
            // an earlier use of the shared list do not appear as selected.
            if (Constants.mListHanHuaDatas.size() <= 0) {
                ((MyApplication) getApplication()).getNetInterFace().equipmentOutPutQuery(sendType,
                        Constants.mListHanHuaDatas, new EquipmentQueryCallback2(TaskInfoAddActivity.this));
            } else {
                Iterator<HanHuaData> iterator = Constants.mListHanHuaDatas.iterator();
                while (iterator.hasNext()) {
                    HanHuaData areaItem = iterator.next();
                    areaItem.mIsCheck = false;
                }
            }

            // initActionViews runs initAudioViews, which sets pressImage, tipView and
            // audioPlayerLayout. loadContent depends on those, so it must come later.
            initActionViews();

            showTaskType(taskTypeNames[taskInfo.mTaskTypeInt]);
            showExecCount(taskInfo.mExcueCount);
            refreshStartTime();
            refreshArea();
            loadContent();

            // Runs after the content is loaded so the measured text block reflects its final
            // contents.
            adjustContentHeight();
            registerBroadcast();
        } catch (Exception e) {
            // Any failure during setup only logs the message; the screen stays open in whatever
            // state it reached.
            Log.i("onCreate", e.getMessage());
        }

    }

    /**
     * Makes the content panel fill the space left over. Its height is screen height minus 110 dp
     * minus the measured height of the text line block. Example: at density 2 with a 1920 px
     * screen and a 200 px text block, 1920 − 220 − 200 = 1500 px.
     */
    private void adjustContentHeight() {
        try {
            LinearLayout txt = (LinearLayout) findViewById(R.id.txt_content_line_content);
            LinearLayout content = (LinearLayout) findViewById(R.id.relative_content);
            int txt_height = measureViewHeight(txt);

            int content_height = getScreenHeight() - dip2px(this, 110) - txt_height;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            params.height = content_height;
            content.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Measures a view before layout by calling its protected onMeasure through reflection. The
     * width is capped at the screen width and the height is unspecified. If the view's own class
     * does not declare onMeasure, or reflection fails, the exception is swallowed and whatever
     * measured height the view already has is returned, usually 0 before layout.
     */
    private int measureViewHeight(View view) {
        try {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);

            // The width is bounded by the screen width, which the full-width parent takes once laid
            // out (its measured width is still 0 here), so wrapped text gives a realistic height.
            w = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST);
            m.invoke(view, w, h);
        } catch (Exception e) {
        }
        return view.getMeasuredHeight();
    }

    /**
     * Sets the header text and makes the back area close the screen through onClick.
     */
    private void showTitle(String string) {
        View leftBack = findViewById(R.id.left_back_layout);
        leftBack.setOnClickListener(this);

        TextView conent = (TextView) findViewById(R.id.content_info);
        conent.setText(string);

    }

    // dp to px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // px to dp
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Copies every task field from the extras into taskInfo. When there are no extras, taskInfo
     * keeps its defaults.
     */
    private void loadTaskExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                taskInfo.mTaskNameString = bundle.getString(AppData.TASK_NAME);
                taskInfo.mOutputIdString = bundle.getString(AppData.TASK_AREA);
                taskInfo.mTaskContentString = bundle.getString(AppData.TASK_CONTENT);
                taskInfo.mTaskExetorString = bundle.getString(AppData.TASK_EXECUTOR);// 执行人
                taskInfo.mTaskLenInt = bundle.getInt(AppData.TASK_EXE_LEN);
                taskInfo.mTaskLevelInt = bundle.getInt(AppData.TASK_LEVEL);
                taskInfo.mTaskStartTimeString = bundle.getString(AppData.TASK_START_TIMER);
                // Kept as the fixed base for the start-time shifts in recomputeStartTime.
                initialStartTime = taskInfo.mTaskStartTimeString; // 保留一份原始值

                taskInfo.mTaskStatusInt = bundle.getInt(AppData.TASK_SATUS); // 状态
                taskInfo.mTaskTypeInt = bundle.getInt(AppData.TASK_TYPE); // 任务类型

                taskInfo.mContenTypInt = bundle.getInt(AppData.TASK_CONTENT_TYPE); // 内容类型

                taskInfo.mActivityString = bundle.getString(AppData.TASK_ACTIVITY_FROM);
                taskInfo.mDataString = bundle.getString(AppData.TASK_DATA);

                taskId = bundle.getString("TTT_ID");
                taskInfo.mTask_com_type = bundle.getInt(AppData.TASK_EXE_COMON_TYPE, 1);

                taskInfo.mExe_Error_MsgString = bundle.getString(AppData.TASK_EXE_ERROR_MSG);
                // The same TASK_EXE_TIMES key is read twice, once as an int into mExeTimes and
                // once as a string into mExcueCount. Only the string copy is used for the count
                // display and the time arithmetic.
                taskInfo.mExeTimes = bundle.getInt(AppData.TASK_EXE_TIMES);
                taskInfo.mExcueCount = bundle.getString(AppData.TASK_EXE_TIMES);
                taskInfo.mResid = bundle.getString(AppData.TASK_RES_ID);

                isAuto = bundle.getBoolean("ISAUTO", false);
                canEdit = bundle.getBoolean(AppData.TASK_EDIT_LOG);
                infoType = bundle.getInt(BroadcastTaskActivity.TASK_DESC, 1);
                sendType = bundle.getInt("Type", 0);

                // Content type 2 is loaded in resource mode, so showTaskType will not overwrite
                // the task name with the type name.
                if (2 == taskInfo.mContenTypInt) {
                    isResMode = true;
                }
            }

        } catch (Exception e) {
            Log.i("getData", e.getMessage());
        }
    }

    /**
     * Wires every clickable view to onClick. Then it builds the audio views, hides the edit-only
     * bottom buttons when editing is off, and picks the title and the label of the main button.
     */
    private void initActionViews() {
        try {
            setClickListenerById(R.id.tast_content_info); // 内容
            setClickListenerById(R.id.task_area); // 区域选择
            setClickListenerById(R.id.task_start_time); // 播报时间
            setClickListenerById(R.id.task_type_text); // 播报类型
            setClickListenerById(R.id.task_bobao_nums); // 播报次数
            // 播音方式
            setClickListenerById(R.id.img_btn_txt);
            setClickListenerById(R.id.img_btn_audio);
            setClickListenerById(R.id.img_btn_res);
            setClickListenerById(R.id.img_btn_fm); // fm

            // FM 编辑图标、清空按钮、试听
            setClickListenerById(R.id.iv_fm_time_icon);
            setClickListenerById(R.id.iv_fm_turn_icon);
            setClickListenerById(R.id.img_btn_reset);
            setClickListenerById(R.id.layout_audio_player);

            // 添加底部按钮
            setClickListenerById(R.id.new_btn_t);
            setClickListenerById(R.id.new_btn_t3);
            setClickListenerById(R.id.new_btn_t4);
            setClickListenerById(R.id.new_btn_t2);

            // 启用多行滚动
            ((TextView) findViewById(R.id.task_area)).setMovementMethod(ScrollingMovementMethod.getInstance());
            // Lets the scrollable area text take touches, so its multi-line list can scroll inside
            // the form.
            findViewById(R.id.task_area).setOnTouchListener(new TaskAreaTouchListener(this));

            initAudioViews();

            // The count button new_btn_t4 stays visible; onClick lets it through without checking
            // canEdit.
            if (!canEdit) {
                findViewById(R.id.new_btn_t).setVisibility(View.GONE);
                findViewById(R.id.new_btn_t2).setVisibility(View.GONE);
                findViewById(R.id.new_btn_t3).setVisibility(View.GONE);
            }
            // 播放指示界面 / 播放控制
            audioPlayer = new AudioPlayer(this, findViewById(R.id.audio_dong_bg));

            Button stopNow = (Button) findViewById(R.id.stop_pre_now);
            stopNow.setOnClickListener(this);
            stopNow.setVisibility(View.VISIBLE);
            stopNow.setBackgroundDrawable(null);
            // For infoType 0 the start-time rows are hidden. Otherwise content type -1 (nothing
            // chosen yet) gets the new-task title and commit label, and any other type gets the
            // modify title and the save label.
            if (infoType == 0) {
                findViewById(R.id.time_line).setVisibility(View.GONE);
                findViewById(R.id.time_layout).setVisibility(View.GONE);
                showTitle(getString(R.string.tjcygb));
                stopNow.setText(R.string.save);
            } else {
                if (taskInfo.mContenTypInt == -1) {
                    showTitle(getString(R.string.tjrwbb));
                    stopNow.setText(R.string.info_commit);
                } else {
                    showTitle("修改任务播报");
                    stopNow.setText(R.string.save);
                }

            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sets the fields that finishRecording, switchToAudio and initContentByMode use without
     * checking them. Recording starts and stops through the touch listener on pressImage.
     */
    private void initAudioViews() {
        try {
            audioPlayerLayout = (RelativeLayout) findViewById(R.id.layout_audio_player);
            tipView = (TextView) findViewById(R.id.contrl_txt_showtip);
            pressImage = (ImageView) findViewById(R.id.img_press);
            pressImage.setClickable(true); // 点击
            audioBeat = new AudioBeat(findViewById(R.id.audio_dong_bg));
            audioLenView = (TextView) findViewById(R.id.time_len_audio);
            pressImage.setOnTouchListener(new PressTouchListener(this)); // 按下事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取录音内容长度
     *
     * @return
     */
    final int getRecordFileLength() {
        int result = 0;
        try {
            File f = new File(taskInfo.mTaskContentString);
            result = (int) f.length();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Stops recording and returns the view to its idle state. It then shows the length, moves the
     * start time earlier by that length and enables playback only when at least one second was
     * recorded. Returns false if stopRecording rejected the recording or any step threw.
     */
    final boolean finishRecording() {
        boolean result = true;
        try {
            pressImage.setImageResource(R.drawable.campus_audio_noraml);
            tipView.setText(R.string.azcxly);
            result = stopRecording();
            audioLenView.setText(getString(R.string.audio_recoded) + taskInfo.mTaskLenInt + getString(R.string.second));
            findViewById(R.id.audio_dong_bg).setBackgroundResource(R.drawable.sf_task_audio_strength3);
            isRecording = false;
            // Runs after stopRecording has set mTaskLenInt, because the shift for recordings uses
            // that length.
            recomputeStartTime();
            if (taskInfo.mTaskLenInt >= 1) {
                audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_recoder);
                findViewById(R.id.layout_audio_player).setEnabled(true);
            } else {
                audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_normal);
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    // 开始录音
    final void startRecording() {
        try {
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + recordIndex + ".mp3";
            recordIndex++;

            audioBeat.startRecorder(fileName);

            taskInfo.mTaskContentString = Environment.getExternalStorageDirectory() + "/sec/" + fileName;
            lastRecordTime = new Date().getTime();

            new Thread(new RecordTimerRunnable(this)).start(); // 开始计时

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder and sets mTaskLenInt to whole seconds since lastRecordTime. The cast
     * applies to the millisecond difference and the division truncates, so 2900 ms gives 2. A
     * recorder that is missing, or a length under one second, shows a toast and returns false;
     * otherwise the method returns true.
     */
    private boolean stopRecording() {
        boolean result = false;
        try {
            if (audioBeat == null) { // 录音器未初始化
                Toast t = Toast.makeText(this, R.string.recoder_failded, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return result;
            }

            audioBeat.stopRecorder(); // 结束

            taskInfo.mTaskLenInt = (int) (new Date().getTime() - lastRecordTime) / 1000; // 时长计算
            if (taskInfo.mTaskLenInt < 1) {
                Toast t = Toast.makeText(this, R.string.time_samll, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return result;
            }
        } catch (Exception e) {
            Log.i("stopRecoder", e.getMessage());
        }
        return true;
    }

    /**
     * 检查Sd卡是否存在
     *
     * @return
     */
    final boolean isSdCardMounted() {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    // 快捷方式
    private void setClickListenerById(int id) {
        findViewById(id).setOnClickListener(this);
    }

    // 开始时间格式化
    private String parseStartTime(String mTaskStartTimeString) {
        StringBuilder result = new StringBuilder();
        String date = mTaskStartTimeString.substring(0, 4);

        taskInfo.mDataString = date + mTaskStartTimeString.substring(4, 6) + mTaskStartTimeString.substring(6, 8);

        result.append(mTaskStartTimeString.substring(8, 10)).append(":")
                .append(mTaskStartTimeString.substring(10, 12)).append(":")
                .append(mTaskStartTimeString.substring(12, 14));

        return result.toString();
    }

    /**
     * 分割查找
     *
     * @param target
     * @param item
     * @return
     */
    private boolean containsCode(String target, String item) {
        boolean result = false;
        try {
            String[] outputs = target.split(",");
            for (int i = 0; i < outputs.length; i++) {
                if (outputs[i].equals(item)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Joins the names of the shared areas whose codes appear in areaIds, in the order of the
     * shared list rather than the order of the ids. A null or empty id string shows the "all
     * areas" text; ids with no match give an empty string.
     */
    private String buildAreaNames(String areaIds) {
        String result = "";
        if (areaIds != null && areaIds.length() > 0) {
            for (int j = 0; j < Constants.mListHanHuaDatas.size(); j++) {
                HanHuaData areaItem = Constants.mListHanHuaDatas.get(j);
                if (containsCode(areaIds, areaItem.outputcode)) {
                    if (result.length() > 0) {
                        result += "," + areaItem.outputname;
                    } else {
                        result = areaItem.outputname;
                    }
                }
            }
        } else {
            result = getString(R.string.all_area);
        }
        return result;
    }

    // 设置为不可点击
    private void disableTypeButtons() {
        try {
            findViewById(R.id.img_btn_txt).setEnabled(false);
            findViewById(R.id.img_btn_audio).setEnabled(false);
            findViewById(R.id.img_btn_res).setEnabled(false);
            findViewById(R.id.img_btn_fm).setEnabled(false);
        } catch (Exception e) {
        }
    }

    // 监听编辑文字的变化
    private void watchContent(EditText contentEdit) {
        try {
            contentEdit.addTextChangedListener(new ContentTextWatcher(this));
        } catch (Exception e) {
        }
    }

    private void watchFmTime(EditText fmTimeEdit) {
        try {
            fmTimeEdit.addTextChangedListener(new FmTimeTextWatcher(this));
        } catch (Exception e) {
        }
    }

    // 根据编辑内容/ 录音长度重新计算播报时间
    final void recomputeStartTime() {
        try {
            if (isAuto) {
                if (taskInfo.mContenTypInt == 0) {
                    // 推算时间
                    long l = DateUtil.getTime(initialStartTime);
                    int len = contentEdit.getEditableText().length();
                    if (len > 0) {
                        // Text allows 0.3 s per character per repetition. Example: 20 characters
                        // and a count of 2 give 20 × 6 × 1000 / 10 = 12000 ms earlier.
                        l = l - len * (Integer.valueOf(taskInfo.mExcueCount) * 3) * 1000 / 10; // 修改时间推前微调
                        taskInfo.mTaskStartTimeString = DateUtil.getFormate(l);
                        refreshStartTime();
                    }

                }
                if (taskInfo.mContenTypInt == 1) {
                    // 推算时间
                    long l = DateUtil.getTime(initialStartTime);
                    int len = taskInfo.mTaskLenInt;
                    if (len > 0) {
                        // Recording: seconds times the count. Example: 15 s and a count of 2 give
                        // 30000 ms earlier.
                        l = l - len * Integer.valueOf(taskInfo.mExcueCount) * 1000;
                        taskInfo.mTaskStartTimeString = DateUtil.getFormate(l);
                        refreshStartTime();
                    }

                }
                if (taskInfo.mContenTypInt == 2) {
                    // 推算时间
                    long l = DateUtil.getTime(initialStartTime);
                    int len = StringUtils.convert2Int(fmTimeEdit.getText().toString().trim(), 0);
                    if (len > 0) {
                        // FM: minutes from the edit box converted to milliseconds and multiplied
                        // by the count. Example: 5 minutes and a count of 2 give 600000 ms, ten
                        // minutes earlier. An invalid count string throws, which is swallowed, so
                        // the time stays as it was.
                        l = l - len * 60 * Integer.valueOf(taskInfo.mExcueCount) * 1000;
                        taskInfo.mTaskStartTimeString = DateUtil.getFormate(l);
                        refreshStartTime();
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化编辑区域
     */
    private void initContentByMode() {
        try {
            audioBgLayout = (LinearLayout) findViewById(R.id.audio_bg); // 录音层
            contentEdit = (EditText) findViewById(R.id.tast_content_info); // 文字层
            fmContainer = (RelativeLayout) findViewById(R.id.fm_container); // fm 区域
            fmTurnNameView = (TextView) findViewById(R.id.tv_fm_turn_name);
            fmTimeView = (TextView) findViewById(R.id.tv_fm_time);
            fmTimeEdit = (EditText) findViewById(R.id.et_fm_time);
            fmTurnView = (TextView) findViewById(R.id.tv_fm_turn);

            if (taskInfo.mContenTypInt == -1) {
                // 还原到初始状态
                audioBgLayout.setVisibility(View.GONE);
                contentEdit.setVisibility(View.GONE);
                fmContainer.setVisibility(View.GONE);
            } else if (taskInfo.mContenTypInt == 0) { // 文本方式
                audioBgLayout.setVisibility(View.GONE);
                fmContainer.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                contentEdit.setEnabled(false);
                disableTypeButtons(); // 不可编辑状态下，屏蔽选项
            } else if (taskInfo.mContenTypInt == 2) { // FM方式
                audioBgLayout.setVisibility(View.GONE);
                contentEdit.setVisibility(View.GONE);
                fmContainer.setVisibility(View.VISIBLE);

                disableTypeButtons(); // 不可编辑状态下，屏蔽选项

                fmTurnNameView.setText("FM  " + taskInfo.mTaskNameString);
                // FM length is stored in seconds but shown in whole minutes, truncated: 150 s
                // shows as 2.
                fmTimeView.setText((taskInfo.mTaskLenInt / 60) + "");
                fmTimeEdit.setText((taskInfo.mTaskLenInt / 60) + "");
                fmTurnView.setText(taskInfo.mTaskContentString);
                findViewById(R.id.iv_fm_time_icon).setVisibility(View.GONE);
                findViewById(R.id.iv_fm_turn_icon).setVisibility(View.GONE);

            } else {
                audioBgLayout.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                fmContainer.setVisibility(View.GONE);
                TextView tv = (TextView) findViewById(R.id.time_len_audio);
                tv.setText(taskInfo.mTaskLenInt + getString(R.string.second) + "  点击试听");
                // 临时设置
                taskInfo.mTaskContentString = "http://";
                disableTypeButtons();
                audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_recoder);
                tipView.setVisibility(View.GONE);
                pressImage.setVisibility(View.GONE);
            }

            // 监听字变化
            watchContent(contentEdit);
            watchFmTime(fmTimeEdit);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置任务名称
     * @param typeName
     */
    private void showTaskType(String typeName) {
        ((TextView) TaskInfoAddActivity.this.findViewById(R.id.task_type_text)).setText(typeName);

        if (!isResMode) {
            setTaskName(typeName);
        }
    }

    final void setTaskName(String name) {
        try {
            // 任务名称
            taskInfo.mTaskNameString = name;
        } catch (Exception e) {
        }
    }

    // 更新播报时间
    private void refreshStartTime() {
        TextView v = (TextView) findViewById(R.id.task_start_time);
        String item = "";
        if (taskInfo.mTaskStartTimeString.length() <= 5) {
            item = getString(R.string.exe_now);
        } else if (taskInfo.mTaskStartTimeString.length() >= 12) {
            item = parseStartTime(taskInfo.mTaskStartTimeString);
        }
        v.setText(item);
    }

    /**
     * 显示播报区域
     */
    final void refreshArea() {
        TextView v = (TextView) findViewById(R.id.task_area);
        v.setText(buildAreaNames(taskInfo.mOutputIdString));
    }

    /**
     * Appends the localized "times" suffix to the count string.
     */
    private void showExecCount(String string) {
        bobaoNumsView.setText(string + getString(R.string.times));
    }

    /**
     * Fills the text box with the saved content before initContentByMode decides which panel to
     * show.
     */
    private void loadContent() {
        try {
            EditText contentEdit = (EditText) findViewById(R.id.tast_content_info);
            contentEdit.setText(taskInfo.mTaskContentString);
            initContentByMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns when there is nothing to play, including the literal string "null". Content created in
     * this screen ("ADD") plays from its local path; otherwise the server resource id is played.
     */
    private void playResource() {
        String wavurl = taskInfo.mTaskContentString;
        if (wavurl == null || wavurl.equals("null") || wavurl.length() <= 0) {
            AlertDialog.Builder msgDialog = new AlertDialog.Builder(this);
            msgDialog.setTitle(getString(R.string.connect_tip)).setMessage(
                    getString(R.string.res_no)).setPositiveButton(getString(R.string.enter), null).show();
            return;
        }
        if (taskInfo.mActivityString.equals("ADD")) {
            audioPlayer.startPlaytFile(taskInfo.mTaskContentString);
        } else {
            audioPlayer.startPlaytFile(taskInfo.mResid,
                    AudioPlayer.URL_TYPE.RES);
        }
    }

    /**
     * 判断各播报类型下状态，以提交
     */
    public void sendTask() {
        try {
            if (taskInfo.mContenTypInt == -1) {// 未指定播报内容
                Toast.makeText(TaskInfoAddActivity.this, R.string.qsrnr, Toast.LENGTH_SHORT).show();
                return;
            }

            if (taskInfo.mContenTypInt == 0) { // 文本
                taskInfo.mTaskContentString = contentEdit.getEditableText().toString(); // 获取文本内容
            }

            if (taskInfo.mContenTypInt == 2) { // FM
                String len = fmTimeEdit.getText().toString().trim();
                if (len.length() == 0 || "0".equals(len)) {
                    Toast.makeText(TaskInfoAddActivity.this, "请输入FM时长", Toast.LENGTH_SHORT).show();
                    return;
                }
                taskInfo.mTaskLenInt = StringUtils.convert2Int(len, 0) * 60; // 秒
            }

            if (taskInfo.mTaskContentString == null || taskInfo.mTaskContentString.length() <= 0) {
                Toast.makeText(TaskInfoAddActivity.this, R.string.nrbnwk, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
        }

        UpdataTaskToServer updatatask = new UpdataTaskToServer(
                this, new UploadTaskCallback(this));

        updatatask.setInfoType(infoType);
        updatatask.setType(sendType);
        updatatask.sendTaskToServer(taskId, taskInfo.mTaskNameString,
                taskInfo.mTaskContentString, taskInfo.mOutputIdString,
                String.valueOf(taskInfo.mTaskTypeInt), taskInfo.mTaskLenInt,
                taskInfo.mTaskStartTimeString, taskInfo.mContenTypInt, taskInfo.mResid, taskInfo.mExcueCount, false, false);

    }

    /**
     * Each bottom button and its matching form field share one action. Type, area and time require
     * canEdit, and the count picker does not.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.left_back_layout:
            case R.id.content_info:
                // 结束当前界面,需要终止播放
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                finish();
                break;
            case R.id.new_btn_t:
            case R.id.task_type_text:
                if (canEdit) {
                    onTaskType(); // 任务类型
                }
                break;
            case R.id.new_btn_t3:
            case R.id.task_area:
                if (canEdit) {
                    onAreaSel(); // 区域选择
                }
                break;
            case R.id.new_btn_t4:
            case R.id.task_bobao_nums:
                openExecCountSetting(); // 播报次数
                break;
            case R.id.new_btn_t2:
            case R.id.task_start_time:
                if (canEdit) {
                    openStartTimeDialog(1);
                }
                break;
            case R.id.img_btn_reset: // 清空
                resetContent();
                break;
            case R.id.img_btn_txt:// 文本播报方式
                // isResMode is set after the switch, so the name reset inside switchToText always
                // runs.
                switchToText();
                isResMode = false;
                break;
            case R.id.img_btn_audio:// 录音方式，按钮可处理录音效果
                switchToAudio(); // 切换到录音操作
                isResMode = false;
                break;
            case R.id.img_btn_res: // 资源库处理界面
                openResList(); // 打开资源库
                isResMode = true;
                break;
            case R.id.img_btn_fm:
                // Set before the picker opens, so the FM name kept by setTaskName is not replaced
                // when showTaskType runs later.
                isResMode = true;
                openFmTaskList();
                break;
            case R.id.layout_audio_player:// 播放试听
                playResource();
                break;
            case R.id.stop_pre_now:
                if (canEdit) {
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    sendTask();
                } else {
                    Toast.makeText(TaskInfoAddActivity.this, R.string.znckrw, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_fm_time_icon:
                editFmTime();
                break;
            case R.id.iv_fm_turn_icon:

                openFmTaskList();

                isResMode = true;
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the read-only minute label for the edit box, clears it and raises the keyboard. The FM
     * watcher then sees the new value.
     */
    private void editFmTime() {
        fmTimeView.setVisibility(View.GONE);
        fmTimeEdit.setVisibility(View.VISIBLE);
        fmTimeEdit.setText("");
        fmTimeEdit.requestFocus();
        AppUtils.showInputMethod(fmTimeEdit);
    }

    /**
     * The result comes back with requestCode 201 and resultCode 200, which onActivityResult checks
     * together.
     */
    private void openFmTaskList() {
        Intent in = new Intent(getApplicationContext(), FMTaskActivity.class);
        startActivityForResult(in, 201);
    }

    /**
     * 清空内容
     */
    final void resetContent() {

        try {
            resetToEmpty();
            isResMode = false;
        } catch (Exception e) {
        }

    }

    /**
     * 重置为空
     */
    private void resetToEmpty() {
        try {
            contentEdit.setVisibility(View.GONE);
            audioBgLayout.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.img_btn_reset).setVisibility(View.GONE);
            taskInfo.mTaskContentString = "";
            taskInfo.mTaskStartTimeString = initialStartTime;
            taskInfo.mContenTypInt = -1;
            refreshStartTime();

            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开文字编辑
     */
    final void switchToText() {
        try {
            contentEdit.setVisibility(View.VISIBLE);
            contentEdit.setText("");
            audioBgLayout.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 0;
            setTaskName(taskTypeNames[taskInfo.mTaskTypeInt]);
        } catch (Exception e) {
        }
    }

    /**
     * 切换到录音
     */
    final void switchToAudio() {
        try {
            contentEdit.setVisibility(View.GONE);
            fmContainer.setVisibility(View.GONE);
            audioBgLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 1;
            setTaskName(taskTypeNames[taskInfo.mTaskTypeInt]);

            audioPlayerLayout.setBackgroundResource(R.drawable.campus_audio_txt_normal);
            audioLenView.setText(R.string.recoder_first);
            tipView.setText(R.string.enter_start_recoder);
            pressImage.setEnabled(true);
            pressImage.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the FM panel with the read-only minute label rather than the edit box;
     * onActivityResult then fills it.
     */
    private void showFmLayout() {
        try {
            contentEdit.setVisibility(View.GONE);
            audioBgLayout.setVisibility(View.GONE);
            fmContainer.setVisibility(View.VISIBLE);
            fmTimeView.setVisibility(View.VISIBLE);
            fmTimeEdit.setVisibility(View.GONE);
            findViewById(R.id.btn_control_layout).setVisibility(View.GONE);
            findViewById(R.id.img_btn_reset).setVisibility(View.VISIBLE);
            taskInfo.mContenTypInt = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();

        // A new refresh thread is started on every resume, including the first one after onCreate.
        RefreshThread refresh = new RefreshThread(this);
        refresh.start();

    }

    /**
     * 打开资源库
     */
    private void openResList() {

        // 选择文件夹
        if (!useResDir) {
            Intent intent = new Intent(TaskInfoAddActivity.this, ResListActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(TaskInfoAddActivity.this, ResDirActivity.class);
                // The static flag is set before the activity starts so the folder screen opens in
                // list-choosing mode.
                ResDirActivity.showResList = true;
                startActivity(intent);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops playback before the default back handling finishes the screen.
            audioPlayer.stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 任务类型选择
     */
    public void onTaskType() {
        Intent taskType = new Intent();
        taskType.setClass(TaskInfoAddActivity.this, TaskInfoSetingActivity.class);
        taskType.putExtra("type", 0);
        // The picker uses 0-based positions, while the stored type is offset by one. Type 3 is
        // sent as position 2, and a returned 2 becomes type 3 again.
        taskType.putExtra("pos", taskInfo.mTaskTypeInt - 1);
        startActivityForResult(taskType, 0);
    }

    private void openExecCountSetting() {
        Intent setComunTime = new Intent();
        setComunTime.setClass(TaskInfoAddActivity.this, TaskInfoSetingActivity.class);
        setComunTime.putExtra("type", 3);
        // The count string is parsed into a 0-based position, so "2" is sent as 1. A non-numeric
        // count throws here.
        setComunTime.putExtra("pos", Integer.valueOf(taskInfo.mExcueCount) - 1);
        startActivityForResult(setComunTime, 3);
    }

    /**
     * 区域选择
     */
    public void onAreaSel() {
        // Area choice needs the shared list. If the server query has not filled it yet, only a
        // toast is shown.
        if (Constants.mListHanHuaDatas.size() <= 0) {
            Toast.makeText(TaskInfoAddActivity.this, R.string.myhqdtdxx, Toast.LENGTH_SHORT).show();
        } else {
            Intent areaIntent = new Intent();
            areaIntent.setClass(TaskInfoAddActivity.this, TaskInfoSetingActivity.class);
            areaIntent.putExtra("type", 2);
            areaIntent.putExtra("pos", taskInfo.mOutputIdString);
            startActivityForResult(areaIntent, 2);
        }
    }

    // 设置播报时间
    private void openStartTimeDialog(int code) {
        Intent dateTime = new Intent();
        dateTime.setClass(this, DlgActivity.class);
        dateTime.putExtra("type", code);
        dateTime.putExtra("start", taskInfo.mTaskStartTimeString);
        startActivityForResult(dateTime, code);
    }

    /**
     * Result handling is chosen by resultCode rather than requestCode, except for FM. The pickers
     * reply with 0 for type, 3 for count, 2 for area and 1 for time. Any exception, for example
     * from missing data, is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == 0) {
                // 设置任务类型
                taskInfo.mTaskTypeInt = data.getIntExtra("data", 1) + 1;
                String taskName = taskTypeNames[taskInfo.mTaskTypeInt];
                showTaskType(taskName);

            }
            if (resultCode == 3) {
                // The returned 0-based position becomes a 1-based count string. A count change
                // triggers recomputeStartTime because the time shift scales with the count.
                taskInfo.mExcueCount = String.valueOf(data.getIntExtra("data", 1) + 1);// 执行次数
                String exc = taskInfo.mExcueCount;
                showExecCount(exc);
                recomputeStartTime(); // 次数成倍变化后时间也要有所变化
            }
            if (resultCode == 2) {
                taskInfo.mOutputIdString = (String) data.getStringExtra("data");
                refreshArea();
            }
            if (resultCode == 1) {
                taskInfo.mTaskStartTimeString = (String) data.getStringExtra("data");
                refreshStartTime();
            }

            // FM 选择结果
            if (resultCode == 200 && requestCode == 201) {
                // 选择FM固定时长
                showFmLayout();
                Bundle bundle = data.getExtras();
                FMTaskItem item = (FMTaskItem) bundle.getSerializable("item");

                fmTurnNameView.setText("FM  " + item.getFmturnname());
                fmTimeView.setText((item.getTimelong() / 60) + "");
                fmTimeEdit.setText((item.getTimelong() / 60) + "");
                fmTurnView.setText(item.getFmturn());
                taskInfo.mResid = item.get_id();
                taskInfo.mTaskContentString = item.getFmturn(); // 播放路径

                setTaskName(item.getFmturnname());

                recomputeStartTime();
            }

        } catch (Exception e) {
        }

    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        try {

            // Unregisters the receiver from registerBroadcast. The null check covers the case
            // where setup failed before registration.
            if (broadProc != null) {
                unregisterReceiver(broadProc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /***
     * 注册广播
     */
    private void registerBroadcast() {
        try {
            broadProc = new BroadProc();
            broadProc.setOnProc(new BroadcastProcCallback(this));
            registerReceiver(broadProc, new IntentFilter(ResListDataAdapter.RES_BROADCAST));
        } catch (Exception e) {
        }
    }

    /**
     * Created together with the activity, so it is ready before onCreate. It is tied to the thread
     * that builds the activity.
     */
    Handler uiHandler = new TaskInfoHandler(this);
}
