/*
 * Runs a hold-to-record broadcast panel. Pressing the record image starts AudioBeat recording into
 * a timestamped .mp3 in a per-account folder, while a background loop posts a message each second
 * so the handler can show the elapsed time. Releasing stops the recording and throws away takes
 * shorter than 2000 ms. The record image's tag holds the state (1 record, 2 recorded and ready to
 * play, 3 playing): touch-up events dispatch on it, and AudioPlayer2's end callback sets it back
 * to 2. sendTask uploads the recording for the chosen area through UpdataTaskToServer, and
 * resetState returns every field and widget to state 1 with all areas selected.
 */
package com.campus.broadcast.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.broadcast.interceptor.BroadViewListener;
import com.campus.broadcast.view.AudioBeat;
import com.campus.broadcast.view.RoundProgress;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.UpdataTaskToServer;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.AudioPlayer2;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 录音广播view
 *
 */

public class BroadAudioView extends LinearLayout {

    // 开始录音时间
    private long startTime = 0;
    //结束录音时间
    private long endTime = 0;
    // 是否在录音
    private boolean recording = false;
    /**
     * Set to 1 by setLinkStatus(true) and to 0 otherwise; passed to UpdataTaskToServer.setType,
     * and set to 0 by a failed connected send before its retry.
     */
    private int deviceType = 0;
    /**
     * Starts as "all" and returns to "all" in resetState; sendTask refuses to send while it is
     * empty.
     */
    private String areaCode = "all";
    private String areaName = "";
    /**
     * Tracks which arrow drawable is shown: setArea forces it up, and setAreaArrow flips it.
     */
    private boolean arrowDown = false;

    // 连接状态 true连接中
    private boolean linkStatus = false;
    /**
     * Counts send attempts; it is raised on each sendTask and set back to zero on success or on
     * the final failure.
     */
    private int retryCount = 0;

    // 上传Server实体类
    private AddTaskDataStuct taskData;
    //安全计划
    private SafeTrainStruct planData;
    //录音播放类
    private AudioPlayer2 audioPlayer;
    /**
     * Drives the recorder and the two side images that are shown only while recording.
     */
    private AudioBeat audioBeat;

    private View rootView;
    private LinearLayout areaLayout;
    private TextView areaClickTextView;
    private ImageView areaArrowImage;
    private TextView cancelTextView;
    private RoundProgress roundProgress;
    private ImageView startRecordImage;
    private ImageView leftRecordImage;
    private ImageView rightRecordImage;
    private TextView recordDurationTextView;

    /**
     * May be null; every call through it is guarded.
     */
    private BroadViewListener listener;

    public BroadAudioView(Context context) {
        this(context, null);
    }

    public BroadAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @SuppressLint("NewApi")
    public BroadAudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The other two constructors chain here, so every instance is inflated and wired before
        // use.
        initView();
    }

    /**
     * Pads to two digits, for example 7 gives "07" and 12 gives "12"; zero or negative gives "00",
     * and values above 99 keep all their digits.
     */
    private String formatTwoDigits(int value) {
        return value > 9 ? "" + value : value > 0 ? "0" + value : "00";
    }

    /**
     * Splits milliseconds into h:m:s and drops a zero hour part. For example, 3,725,000 ms is 3725
     * s, which is 62 min and 5 s, or 1 h 2 min, giving "01:02:05"; 65,000 ms gives "01:05".
     */
    private String formatDuration(long milliseconds) {
        int totalSeconds = (int) (milliseconds / 1000);
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        int totalHours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        String secondsText = formatTwoDigits(seconds);
        String minutesText = formatTwoDigits(minutes) + ":";
        String hoursText = formatTwoDigits(totalHours);
        if ("00".equals(hoursText)) {
            hoursText = "";
        } else {
            hoursText = hoursText + ":";
        }
        return hoursText + minutesText + secondsText;
    }

    private void initView() {
        // With this view as the root, inflate attaches the layout and returns this view, so
        // rootView.findViewById and findViewById search the same tree.
        rootView = View.inflate(getContext(), R.layout.layout_broad_audio, this);
        try {
            bindViews();
            taskData = getTaskDataStuct();
            audioPlayer = new AudioPlayer2(getContext());
            // The player reports progress to the ring, and when playback ends it hides the ring
            // and sets tag 2, so the next tap plays the file again.
            audioPlayer.setOnPlaySeekTime(new AudioPlayer2.OnPlaySeekTime() {

                @Override
                public void changeTime(final int time) {
                    try {
                        roundProgress.setProgress(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void playEnd() {
                    try {
                        roundProgress.setProgress(0);
                        roundProgress.setVisibility(View.GONE);
                        startRecordImage.setTag(2);
                        startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting tag 1 here means the first press on the record image starts a recording; all widget
     * references and click listeners are set here.
     */
    private void bindViews() {
        try {
            areaLayout = rootView.findViewById(R.id.ll_area);
            areaLayout.setOnClickListener(areaClickListener);
            areaClickTextView = rootView.findViewById(R.id.area_click_textview);
            areaArrowImage = rootView.findViewById(R.id.iv_area);
            findViewById(R.id.add_task_textview).setOnClickListener(addTaskClickListener);
            cancelTextView = findViewById(R.id.cancle_textview);
            findViewById(R.id.cancle_textview).setOnClickListener(cancelClickListener);
            roundProgress = findViewById(R.id.round_press);
            startRecordImage = findViewById(R.id.start_record_img);
            leftRecordImage = findViewById(R.id.left_record_img);
            rightRecordImage = findViewById(R.id.right_record_img);
            recordDurationTextView = findViewById(R.id.record_longs_textview);
            startRecordImage.setOnTouchListener(recordTouchListener);
            startRecordImage.setTag(1);
            audioBeat = new AudioBeat(leftRecordImage, rightRecordImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转到频道选择页面
    private OnClickListener areaClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.selectChannel();
            }
            if (listener != null) {
                boolean flag = "取消".equals(cancelTextView.getText().toString());
                listener.showTop(flag);
            }
        }
    };
    // 取消或放弃 点击事件
    private OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean flag = "放弃".equals(cancelTextView.getText().toString());
            resetState();
            if (listener != null && !flag) {
                listener.cancel();
            }
        }
    };
    //上传广播任务
    private OnClickListener addTaskClickListener = new OnClickListener() {
        public void onClick(View v) {
            sendTask();
        }
    };
    //录音事件
    private OnTouchListener recordTouchListener = new OnTouchListener() {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A press acts only in state 1, while up,
        // cancel or outside acts on whatever state the tag holds.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == 0) { // down
                int nState = (Integer) startRecordImage.getTag();
                if (nState == 1) {
                    // start录音
                    startTime = System.currentTimeMillis();
                    taskData = getTaskDataStuct();
                    startRecording();
                }
                //up
            } else if (event.getAction() == 1 /* up */|| event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                int nState = (Integer) startRecordImage.getTag();
                if (nState == 1) {
                    // end 录音
                    endTime = System.currentTimeMillis();
                    stopRecording();
                } else if (nState == 2) {
                    // play
                    audioPlayer.startPlay(taskData.mTContentString, AudioPlayer2.URL_TYPE.LOCAL);
                    roundProgress.setVisibility(View.VISIBLE);
                    roundProgress.setMaxProgress(taskData.mTlen);
                    startRecordImage.setBackgroundResource(R.drawable.pause_audio_bg);
                    startRecordImage.setTag(3);
                } else if (nState == 3) {
                    audioPlayer.stopPlayer();
                    startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                    roundProgress.setVisibility(View.GONE);
                    startRecordImage.setTag(2);
                }

            }

            // Consuming the press is what keeps the up event coming to this listener.
            return true;
        }
    };
    /**
     * Built with the looper of the constructing thread, so message 1 from the background loop
     * updates the label there; when startTime is 0 (after a reset) the message is ignored.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (startTime != 0) {
                            int time = (int) (System.currentTimeMillis() - startTime);
                            recordDurationTextView.setText(formatDuration(time));
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Setting recording to false ends the timer loop. A take under 2000 ms shows a toast and
     * resets everything; a longer one stores its length, shows its duration, switches to play
     * state 2 and changes the label to "放弃".
     */
    private void stopRecording() {
        try {
            recording = false;
            audioBeat.stopRecorder();
            long timeLong = endTime - startTime;
            //时常小于2000 毫秒不让上传
            if (timeLong < 2000) {
                Toast.makeText(getContext(), R.string.time_samll, Toast.LENGTH_SHORT).show();
                resetState();
            } else {
                //点击修改区域
                findViewById(R.id.area_click_textview).setVisibility(VISIBLE);
                // The cast comes before the division, so the whole milliseconds are truncated to
                // seconds: 2,500 ms gives 2.
                taskData.mTlen = (int) timeLong / 1000;
                recordDurationTextView.setText(formatDuration(timeLong));
                startRecordImage.setTag(2);
                int nState = (Integer) startRecordImage.getTag();
                startRecordImage.setBackgroundResource(R.drawable.start_play_audio_bg);
                leftRecordImage.setVisibility(View.INVISIBLE);
                rightRecordImage.setVisibility(View.INVISIBLE);
                // The area and cancel click listeners read this label to tell whether a recording
                // is waiting.
                cancelTextView.setText("放弃");
                if (listener != null) {
                    listener.showTop(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * recording is set to true before the loop starts, because the loop stops as soon as it reads
     * false. The file is named from the current time to the second and saved in creatSoundPath's
     * folder.
     */
    private void startRecording() {
        try {
            recording = true;
            startRecordImage.setTag(1);
            //时间
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
            String soundDir = creatSoundPath();
            String savePath = soundDir + "/" + fileName;
            taskData.mTContentString = savePath;

            audioBeat.startRecorder(soundDir, fileName);
            leftRecordImage.setVisibility(View.VISIBLE);
            rightRecordImage.setVisibility(View.VISIBLE);
            // A one-thread executor runs a single loop that posts message 1 about once a second;
            // shutdown still lets that task run until recording turns false.
            ScheduledExecutorService scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
            scheduledThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (recording) {
                        try {
                            timerHandler.sendEmptyMessage(1);
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                    }
                }
            });
            scheduledThreadPool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that an area is selected and that a recording exists, then uploads. A result of 0
     * means success: it resets the panel and asks the host to close.
     */
    private void sendTask() {
        if (areaCode.length() <= 0 || "".equals(areaCode)) {
            PreferencesUtils.showMsg(getContext(), DateUtil.getString(getContext(), R.string.sel_output));
        } else if (startTime == 0 && endTime == 0) {
            PreferencesUtils.showMsg(getContext(), "请先录音再发送任务");
        } else {
            retryCount++;
            UpdataTaskToServer taskToServer = new UpdataTaskToServer(getContext(),
                    new AddTaskInterface() {

                        @Override
                        public void sendRelut(int nRelut) {
                            if (nRelut == 0) {
                                resetState();
                                retryCount = 0;
                                if (listener != null) {
                                    listener.cancel();
                                }
                            } else {
                                // Trace while connected: the first send fails, retryCount is 1,
                                // which is below 3, and deviceType 1 becomes 0; the resend raises
                                // the count to 2. If that also fails, deviceType is 0, so a toast
                                // appears and the count is cleared. deviceType stays 0 until
                                // setLinkStatus runs again.
                                if (retryCount < 3 && deviceType == 1) {
                                    deviceType = 0;
                                    sendTask();
                                } else {
                                    retryCount = 0;
                                    Toast.makeText(getContext(), "喊话失败！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    });
            taskToServer.setType(deviceType);
            taskToServer.setIsCall(true);
            // Without a plan the task name is the user name plus the net_call_new string; with a
            // plan the name ends in "-预案语音指令" and planData is passed too.
            if (planData == null) {
                taskToServer.sendTaskToServer(taskData.mTUuidString,
                        PreferencesUtils.getSharePreStr(getContext(), "USERNAME") + "-"
                                + DateUtil.getString(getContext(), R.string.net_call_new),
                        taskData.mTContentString, areaCode, "1", taskData.mTlen, "", 1,
                        taskData.mResIdString, taskData.mExcueCount, taskData.volume, true,
                        false);
            } else {
                taskToServer.sendTaskToServer(taskData.mTUuidString,
                        PreferencesUtils.getSharePreStr(getContext(), "USERNAME") + "-预案语音指令",
                        taskData.mTContentString, areaCode, "1", taskData.mTlen, "", 1,
                        taskData.mResIdString, taskData.mExcueCount, taskData.volume, true, false,
                        planData);
            }
        }
    }

    /**
     * Setting startTime and endTime to zero makes both the timer message and sendTask treat the
     * panel as holding no recording; it also stops any playback and sets tag 1 so the next press
     * records.
     */
    private void resetState() {
        try {
            // Back to every area, and the label says so, as the next recording goes there.
            setArea("all", "全部分区");
            areaArrowImage.setImageResource(R.drawable.arrow_up);
            audioPlayer.stopPlayer();
            recordDurationTextView.setText("按住开始进行语音广播");
            startTime = 0;
            endTime = 0;
            startRecordImage.setTag(1);
            startRecordImage.setBackgroundResource(R.drawable.record_audio_bg);
            // Clearing this flag also ends a timer loop that may still be running.
            recording = false;
            leftRecordImage.setVisibility(View.INVISIBLE);
            rightRecordImage.setVisibility(View.INVISIBLE);
            cancelTextView.setText("取消");
            if (listener != null) {
                listener.showTop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new upload record with the send time, two separately generated ids for the task and
     * the resource, type 1, run count "1" and a name made of the user name plus the phone_broad
     * string. The content path stays empty until startRecording sets it.
     */
    private AddTaskDataStuct getTaskDataStuct() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AddTaskDataStuct tmp = new AddTaskDataStuct();
        tmp.mTsendTimeString = s.format(new Date());
        tmp.mTContentString = "";
        tmp.mTTypeInt = 1;
        tmp.mUpTaskTypeString = "1";
        tmp.mTUuidString = getUUid();
        tmp.mResIdString = getUUid();
        tmp.mExcueCount = "1";
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        String userName = PreferencesUtils.getSharePreStr(getContext(), "USERNAME");
        tmp.mTNameString = userName + "-"
                + DateUtil.getString(getContext(), R.string.phone_broad);
        tmp.mPubNameString = userName;
        return tmp;
    }

    /**
     * A random UUID with its dashes removed, which is 32 hex characters.
     */
    private String getUUid() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        return str.replaceAll("-", "");
    }

    // 创建声音文件
    public String creatSoundPath() {
        String sourceName = PreferencesUtils.getSharePreStr(getContext(), "account_username").trim();
        String sPath = Tools.getExternDir(getContext(), 0) + "/" + sourceName;// 设置根路径

        File file = new File(sPath);
        if (!file.exists()) {// 判断文件夹是否存在
            file.mkdirs();// 创建文件夹
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        }// 判断SDcard是否存在
        return sPath;
    }

    public boolean getLinkStatus() {
        return linkStatus;
    }

    /**
     * 设置区域名称
     */
    public void setArea(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
        areaClickTextView.setText(areaName);
        areaArrowImage.setImageResource(R.drawable.arrow_up);
        arrowDown = false;
    }

    public void setAreaArrow() {
        if (!arrowDown) {
            areaArrowImage.setImageResource(R.drawable.arrow_down);
            arrowDown = true;
        } else {
            areaArrowImage.setImageResource(R.drawable.arrow_up);
            arrowDown = false;
        }
    }

    /**
     * The link state decides the device type used by the next sendTask: connected gives 1,
     * otherwise 0.
     */
    public void setLinkStatus(boolean status) {
        linkStatus = status;
        if (status) {
            deviceType = 1;
        } else {
            deviceType = 0;
        }
    }

    public void setListener(BroadViewListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null plan makes sendTask use the plan upload call; null switches it back.
     */
    public void setPlanData(SafeTrainStruct planData) {
        this.planData = planData;
    }
}
