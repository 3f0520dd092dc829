/*
 * Builds a three-page bottom panel for sending announcements: a recorded voice clip uploaded as a
 * call task, a phone call placed after telling the device which outputs to open, and, only when
 * hosted by MainActivity, a live RTMP audio broadcast. Pages change by horizontal swipes through
 * updateDetail. All three pages share channelList, the checked output lines, which getArea and
 * tempOutPutSet turn into a comma-joined code string. broadType, set by setLinkStatus, chooses
 * whether requests go to the gateway or the server and which token they carry. The live page moves
 * between idle, connecting and live through setNetBroadState, driven by the RtmpSender listener
 * and the NetBroadHelper callbacks and timeout, while worker loops post ticks to TimerHandler to
 * refresh clocks on the UI thread.
 */
package com.campus.broadcast.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.NetBroadHelper;
import com.campus.broadcast.activity.MainActivity;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.HttpTask;
import com.campus.conmon.HttpTaskInfo;
import com.campus.conmon.TaskSelData;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.http.NetParamHelp;
import com.campus.publishlive.ui.CameraLivingView;
import com.campus.safetrain.adapter.ChannelSelectAdapter;
import com.liveutil.configuration.CameraConfiguration;
import com.liveutil.configuration.VideoConfiguration;
import com.liveutil.stream.packer.rtmp.RtmpPacker;
import com.liveutil.stream.sender.rtmp.RtmpSender;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MaxListView;
import com.mx.garrano.view.RecordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RtmpTimeOutInterface so NetBroadHelper can report a timeout through onTimeOut; the
 * view registers itself with setTimeOutCallBack in initNetBroadHelper.
 */
public class CallBottomView extends RelativeLayout implements NetBroadHelper.RtmpTimeOutInterface {

    private View rootView;

    private ViewFlipper viewFlipper;
    private TextView voiceTab, phoneTab, netBroadTab;//语音喊话,电话喊话,网络广播喊话
    private ImageView voiceTabIcon, phoneTabIcon, netBroadTabIcon;

    private ImageView recordButton, sendVoiceButton, selectChannelButton,
            voiceCancelButton, phoneCallButton, phoneSelectChannelButton,
            phoneCancelButton, netBroadButton, netBroadSelectButton,
            netBroadCancelButton, netBroadDesIcon;
    private TextView voiceDesText, voiceTimerText, netBroadDesText;//语音喊话,网络广播喊话
    private RelativeLayout recordingLayout;

    private LinearLayout channelBottomLayout;//线路选择
    private LinearLayout channelAllLayout;//全选布局
    private MaxListView channelListView;//线路列表
    private ChannelSelectAdapter channelAdapter;//线路列表适配器
    private ImageView allSelectedIcon;//全选图标
    private LinearLayout netBroadLayout;//网络广播布局

    /**
     * Index of the visible ViewFlipper page: 0 voice, 1 phone, 2 network broadcast, matching the
     * tabs highlighted in updateDetail. Only swipes in onTouchEvent change it, and cancelListener
     * reads it to decide what to reset.
     */
    private int currentTab = 0;//当前显示的喊话界面

    /**
     * Backs channelAdapter, so each change to it is followed by notifyDataSetChanged; each item
     * holds a line's name, code and checked flag.
     */
    private ArrayList<TaskSelData> channelList = new ArrayList<TaskSelData>();//线路list

    private HomeworkAudioPlayer audioPlayer;

    /**
     * An odd count means the channel panel is open and an even count means it is hidden. The
     * cancel paths and resetRecordUi set it back to 0 after hiding the panel, so the next tap
     * opens it again.
     */
    private int channelPanelToggleCount = 0;//布局显示、隐藏计数
    /**
     * Set and cleared inside the same panel click, so a second click is refused only while the
     * first is still running.
     */
    private boolean recordingFlag = false;//防止重复点击
    /**
     * Wall-clock milliseconds stamped on touch down and touch up of recordButton; their difference
     * is the clip length that stopRecoder checks, and resetRecordUi zeroes both.
     */
    private long recordStartTime;//录音开始时间
    private long recordStopTime;//录音结束时间
    private float touchDownX = 0;

    private boolean linkStatus = false;//连接状态

    /**
     * Starts at 1. setLinkStatus overwrites it, and a failed gateway send in startCallTask
     * switches it to 0, where it stays until setLinkStatus runs again.
     */
    private int broadType = 1;//呼叫类型：0：服务器执行，1：网关执行

    private int callRetryCount = 0;//喊话重试次数，上限为3

    /**
     * Set only in initViews when the context is MainActivity; it also widens the swipe range in
     * onTouchEvent from two pages to three.
     */
    public boolean isNetBroadCast;//是否有网络广播功能；仅控制界面特殊处理使用

    /**
     * Written by setEnabled. When it is false, the button, record-touch and swipe handlers that
     * check it do nothing.
     */
    private boolean enabledFlag = true;

    private TimerHandler timerHandler;
    private AddTaskDataStuct taskData;

    private AlertDialog callDialog;//电话呼叫弹框
    private AlertDialog netBroadDialog;//是否网络广播弹框
    private AlertDialog selectOutputDialog;//电话呼叫未选择区域弹框

    /**
     * Also the loop condition of the 100 ms timer thread started in recoderAudio, so clearing it
     * in stopRecoder ends that thread.
     */
    private boolean recording;//正在语音录制
    private RecordDialog recordDialog;//录音

    //网络广播
    private CameraLivingView livingView;
    /**
     * Created only in initLiveView, so it is set only when the host is MainActivity.
     */
    private RtmpSender rtmpSender;
    /**
     * Bitrate last accepted by livingView.setVideoBps. It starts at videoConfig.maxBps on connect
     * and moves in steps of +50 and -100 within the configuration's bounds.
     */
    private int currentBps;
    private VideoConfiguration videoConfig;
    /**
     * Set true when the RTMP connect is issued, and false when the connection drops or publishing
     * fails.
     */
    private boolean publishing;//正在连接
    /**
     * True in both the connecting and the live state. It is the loop flag of the one-second clock
     * thread, and it makes onTouchEvent ignore swipes on page 2.
     */
    private boolean netBroadActive;//正在广播
    private boolean netBroadConnecting;//正在连接

    private NetBroadHelper netBroadHelper;

    /**
     * Set when connecting begins and set again when the live-start reply succeeds, so the mm:ss
     * clock counts from the confirmed start.
     */
    private long netBroadStartTime;

    public CallBottomView(Context context) {
        this(context, null);
    }

    public CallBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout inflation and all setup run from this constructor, so the view needs an Activity
     * context: initMedia, postNetBroadState, showToast and getOutPutId cast getContext() to
     * Activity.
     */
    @SuppressLint("NewApi")
    public CallBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and leaves out any zero unit. For
     * example, 3725000 ms gives d 3725, m 62, s 5, then h 1 and m 2, which is rendered as 1, 2 and
     * 5 followed by the hour, minute and second strings. Anything under one second gives an empty
     * string.
     */
    private String formatDuration(long duration) {
        int d = (int) (duration / 1000);
        int m = d / 60;
        int s = d % 60;
        int h = m / 60;
        m = m % 60;
        return  (h > 0 ? h + getResources().getString(R.string.hour) : "") +
                (m > 0 ? m + getResources().getString(R.string.minute) : "") +
                (s > 0 ? s + getResources().getString(R.string.second) : "");

    }

    /**
     * Inflates the layout into this view, caches the child views, wires the listeners and sizes
     * the channel list to the free screen height. Only for MainActivity does it also set up the
     * live broadcast helper and camera view. initMedia runs here before any recording can start,
     * because recoderAudio relies on recordDialog.
     */
    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.broad_call_bottom_view, this);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);

        voiceTab = (TextView) rootView.findViewById(R.id.tv_voice);
        phoneTab = (TextView) rootView.findViewById(R.id.tv_phone);
        netBroadTab = (TextView) rootView.findViewById(R.id.tv_net_broad);
        voiceTabIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        phoneTabIcon = (ImageView) rootView.findViewById(R.id.iv_phone);
        netBroadTabIcon = (ImageView) rootView.findViewById(R.id.iv_net_broad);

        recordButton = (ImageView) rootView.findViewById(R.id.record);
        voiceDesText = (TextView) rootView.findViewById(R.id.tv_voice_des);
        voiceTimerText = (TextView) rootView.findViewById(R.id.tv_voice_time);
        recordingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_recording);
        voiceLengthText = (TextView) rootView.findViewById(R.id.voicetime);
        recordButton.setOnTouchListener(recordTouchListener);

        sendVoiceButton = (ImageView) rootView.findViewById(R.id.iv_sendvoice);
        selectChannelButton = (ImageView) rootView.findViewById(R.id.iv_selectchannel);
        voiceCancelButton = (ImageView) rootView.findViewById(R.id.iv_voicecancel);

        selectChannelButton.setOnClickListener(channelPanelClickListener);
        voiceCancelButton.setOnClickListener(cancelListener);
        sendVoiceButton.setOnClickListener(sendVoiceListener);

        phoneCallButton = (ImageView) rootView.findViewById(R.id.record_phone);
        phoneSelectChannelButton = (ImageView) rootView.findViewById(R.id.iv_selectchannel_phone);
        phoneSelectChannelButton.setOnClickListener(channelPanelClickListener);
        phoneCancelButton = (ImageView) rootView.findViewById(R.id.iv_voicecancel_phone);
        phoneCancelButton.setOnClickListener(cancelListener);
        phoneCallButton.setOnClickListener(callDeviceListener);

        livingView = (CameraLivingView) rootView.findViewById(R.id.liveView);
        netBroadDesText = (TextView) rootView.findViewById(R.id.tv_net_broad_des);
        netBroadButton = (ImageView) rootView.findViewById(R.id.record_net_broad);
        netBroadDesIcon = (ImageView) rootView.findViewById(R.id.iv_voice_des);
        netBroadSelectButton = (ImageView) rootView.findViewById(R.id.iv_selectchannel_net_broad);
        netBroadSelectButton.setOnClickListener(channelPanelClickListener);
        netBroadCancelButton = (ImageView) rootView.findViewById(R.id.iv_voicecancel__net_broad);
        netBroadCancelButton.setOnClickListener(cancelListener);
        netBroadButton.setOnClickListener(netBroadListener);

        channelBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel_bottom);
        channelAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel_all);
        netBroadLayout = (LinearLayout) rootView.findViewById(R.id.ll_net_broad);
        allSelectedIcon = (ImageView) rootView.findViewById(R.id.iv_allselected);
        channelAllLayout.setOnClickListener(selectAllListener);
        channelListView = (MaxListView) rootView.findViewById(R.id.content_listview);
        channelAdapter = new ChannelSelectAdapter(getContext(), channelList);
        channelListView.setAdapter(channelAdapter);

        // getDefaultDisplay().getHeight() gives the full display height in pixels; the fixed bars
        // measured below are subtracted from it.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);//屏幕高度
        int height = wm.getDefaultDisplay().getHeight();
        int stutasBarHeight =  Utils.getStatusBarHeight(getContext());//状态栏高度
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so each getMeasuredHeight
        // below is the child's natural height before layout.
        viewFlipper.measure(0, 0);
        viewFlipper.setInAnimation(getContext(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(getContext(), android.R.anim.fade_out);
        int viewFlipperHeight = viewFlipper.getMeasuredHeight();
        channelBottomLayout.measure(0, 0);
        int channelBottomHeight = channelBottomLayout.getMeasuredHeight();
        channelAllLayout.measure(0, 0);
        int channelAllHeight = channelAllLayout.getMeasuredHeight();
        findViewById(R.id.rl_bottom).measure(0,0);
        int mainBottomBarHeight = findViewById(R.id.rl_bottom).getMeasuredHeight();
        // The height left after the status bar, the flipper, the channel bottom bar, a fixed 66
        // dp, the select-all row and rl_bottom is passed to the list. For example, at 3x density
        // 1920 - 60 - 400 - 150 - 198 - 120 - 150 leaves 842 px.
        int listViewHeight = height - stutasBarHeight - viewFlipperHeight - channelBottomHeight - PreferencesUtils.dip2px(getContext(), 66) - channelAllHeight - mainBottomBarHeight;
        channelListView.setListViewHeight(listViewHeight);

        // Flips the check of one line. The select-all icon turns on only when this tap checked a
        // line and every line is now checked; otherwise it shows unselected.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskSelData conTentKey = channelList.get(position);
                conTentKey.setCheck(!conTentKey.getCheck());
                channelAdapter.notifyDataSetChanged();
                if (conTentKey.getCheck() && isAllSelected()) {
                    allSelectedIcon.setImageResource(R.drawable.icon_selected);
                } else {
                    allSelectedIcon.setImageResource(R.drawable.icon_unselect);
                }
            }
        });

        // Created on the thread running the constructor, so the Handler binds to that thread's
        // Looper, the UI thread. The worker loops can then post UI updates through it.
        timerHandler = new TimerHandler();

        // Plays recorded clips on the music stream; playback is stopped when the page changes,
        // when the voice page is reset and when a new recording starts.
        audioPlayer = new HomeworkAudioPlayer(getContext(), null, AudioManager.STREAM_MUSIC, false);

        initMedia();

        // Only a MainActivity host gets the live broadcast page. The helper, the camera view and
        // the page layout are set up here, and isNetBroadCast lets swipes reach page 2.
        if (getContext() instanceof MainActivity) {
            isNetBroadCast = true;
            initNetBroadHelper();
            initLiveView();
            netBroadLayout.setVisibility(View.VISIBLE);
        }

        // One task record is built per view. Its UUIDs are renewed for each send, and the
        // content path and length change with each recording.
        taskData = getTaskDataStuct();

    }

    /**
     * Moves a state change onto the UI thread, because setNetBroadState touches views and is
     * called from the sender and helper callbacks.
     */
    private void postNetBroadState(final int state) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNetBroadState(state);
            }
        });
    }

    /**
     * Same thread hop for toasts. It uses the application instance as the toast context, so it
     * works from any thread that calls it.
     */
    private void showToast(final String value) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), value, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Opens the channel panel on odd taps and hides it on even taps, for any of the three select
     * buttons.
     */
    private View.OnClickListener channelPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enabledFlag && !recordingFlag) {
                recordingFlag = true;
                channelPanelToggleCount++;
                if (channelPanelToggleCount % 2 == 0) {
                    channelListView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.ll_channel_all).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
                    channelBottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Lines are fetched the first time the panel opens with an empty list.
                    // getOutPutId fills the list when its query reports OK.
                    if (channelList.size() == 0) {
                        getOutPutId();
                    }
                    rootView.findViewById(R.id.tv_line).setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_channel_all).setVisibility(View.VISIBLE);
                    channelBottomLayout.setVisibility(View.VISIBLE);
                }
                recordingFlag = false;
            }
        }
    };

    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Appends one selectable line. Duplicates are not filtered, which is why getOutPutId clears
     * the list before re-adding.
     */
    private void addChannel(String name, String code, boolean check) {
        try {
            TaskSelData conTent = new TaskSelData();
            conTent.setName(name);
            conTent.setCode(code);
            conTent.setCheck(check);
            channelList.add(conTent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads USER_CODE from preferences and, if it is present, obtains the NetBroadHelper with a
     * callback that reacts to replies by URL suffix. It then registers this view for timeouts and
     * starts the MQTT client.
     */
    private void initNetBroadHelper() {

        String userCode = PreferencesUtils.getSharePreStr(getContext(), "USER_CODE");

        if (!TextUtils.isEmpty(userCode)) {

            // The helper is built only when a USER_CODE is stored. Without one netBroadHelper
            // stays null, and paths that call it without a null check (the sender callbacks)
            // depend on it being set.
            netBroadHelper = NetBroadHelper.getInstence(userCode, new NetBroadHelper.RtmpCallBackInterface() {
                @Override
                public void onResult(boolean success, String value, String url) {
                    // Success is acted on only for the live-start reply: it restarts the clock
                    // from the confirmed start, starts the heartbeat timer and switches the page
                    // to live (state 1). Other successful replies are ignored.
                    if (success) {
                        if (value != null && url != null) {
                            if (url.trim().endsWith("/status/live/start")) {
                                netBroadStartTime = System.currentTimeMillis();
                                netBroadHelper.startHeartTimer();
                                postNetBroadState(1);
                            }
                        }
                    } else {
                        // After a failed start, the message is shown and both the helper and the
                        // camera stream are stopped. After a failed heartbeat, the helper is
                        // stopped and the message shown only if a broadcast was active. In both
                        // cases the page returns to idle.
                        if (value != null && url != null) {
                            if (url.trim().endsWith("/status/live/start")) {
                                showToast(value);
                                postNetBroadState(0);
                                try {
                                    netBroadHelper.stop();
                                    livingView.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (url.trim().endsWith("/status/live/heart")) {
                                if (netBroadActive) {
                                    netBroadHelper.stop();
                                    showToast(value);
                                }
                                postNetBroadState(0);
                                try {
                                    livingView.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                }

                @Override
                public void onStart() {

                }
            });

            // Timeouts reported by the helper come back through onTimeOut.
            netBroadHelper.setTimeOutCallBack(this);

            netBroadHelper.initMqttClient();
        }

    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enabledFlag) {
                // Voice page: discard the recorded clip and restore the record button.
                if (currentTab == 0) {
                    resetRecordUi();
                } else if (currentTab == 1) {
                    rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_channel_all).setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    channelBottomLayout.setVisibility(View.INVISIBLE);
                    channelPanelToggleCount = 0;
                } else if (currentTab == 2) {
                    rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ll_channel_all).setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    channelBottomLayout.setVisibility(View.INVISIBLE);
                    channelPanelToggleCount = 0;
                    setNetBroadState(0);
                    if (netBroadHelper != null) {
                        netBroadHelper.stop();
                    }
                    try {
                        livingView.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Returns the voice page to its starting state. It stops playback, hides the recording,
     * playback, send, channel and cancel controls, and restores the record button and prompt. It
     * also clears the clock text and timestamps and closes the channel panel.
     */
    private void resetRecordUi() {
        audioPlayer.stopPlayer();
        recordingLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_channel_all).setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        channelBottomLayout.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.play_voice).setVisibility(View.GONE);
        voiceTimerText.setText("00分00秒");
        voiceDesText.setVisibility(View.VISIBLE);
        sendVoiceButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        selectChannelButton.setVisibility(View.GONE);
        voiceCancelButton.setVisibility(View.GONE);
        recordStartTime = 0;
        recordStopTime = 0;
        channelPanelToggleCount = 0;
    }

    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles all lines together: if every line is checked they all become unchecked,
            // otherwise they all become checked. An empty list counts as not all selected, so a
            // tap there only sets the icon to selected.
            boolean select = !isAllSelected();
            setAllSelectStatus(select);
        }
    };

    /**
     * Returns true only for a non-empty list in which every item is checked, stopping at the first
     * unchecked item.
     */
    private boolean isAllSelected() {
        boolean allSelected = false;
        if (channelList != null && channelList.size() != 0) {
            allSelected = true;
            for (int i = 0; i < channelList.size(); i++) {
                if (!channelList.get(i).getCheck()) {
                    allSelected = false;
                    break;
                }
            }
        }
        return allSelected;
    }

    private View.OnClickListener sendVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enabledFlag) {
                // A DEVICE_STATUS of "2" shows the offline dialog instead of sending.
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(getContext());
                } else {
                    // New task and resource ids are drawn for every send, so each upload carries
                    // ids this view has not used before.
                    taskData.mTUuidString = getUUid();
                    taskData.mResIdString = getUUid();
                    startCallTask();
                }
            }
        }
    };

    /**
     * Uploads the recorded clip as a call task to the checked lines. When a send fails while
     * broadType is 1 (gateway), it falls back once by switching to 0 (server) and calling itself
     * again.
     */
    private void startCallTask() {
        String area = getArea();
        boolean selectOutPut = !(area.length() > 0 && !"".equals(area) || channelList.size() <= 0);
        if (selectOutPut) {
            if (selectOutputDialog == null) {
                selectOutputDialog = new AlertDialog.Builder(
                        getContext())
                        .setTitle(
                                DateUtil.getString(getContext(),
                                        R.string.call_phone_tip))
                        .setMessage(
                                DateUtil.getString(getContext(),
                                        R.string.sel_output))
                        .setNegativeButton(
                                DateUtil.getString(getContext(),
                                        R.string.enter), null).create();
            }
            selectOutputDialog.show();
        } else {
            // Counted before each attempt; the callback resets it on success or on final failure.
            // Example: with broadType 1, the first attempt fails at count 1, broadType becomes 0,
            // and a second attempt runs at count 2. If that also fails, broadType is already 0, so
            // the count is reset and the failure toast is shown.
            callRetryCount++;
            UpdataTaskToServer server = new UpdataTaskToServer(getContext(),
                    new AddTaskInterface() {
                        @Override
                        public void sendRelut(int ADState) {
                            // ADState 0 is success: the voice page is reset for the next clip.
                            if (ADState == 0) {
                                resetRecordUi();
                                callRetryCount = 0;
                            } else {
                                if (callRetryCount < 3) {
                                    if (broadType == 1) {
                                        broadType = 0;
                                        startCallTask();
                                    } else {
                                        callRetryCount = 0;
                                        Toast.makeText(getContext(), "喊话失败！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    callRetryCount = 0;
                                    Toast.makeText(getContext(), "喊话失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            // The type is taken from broadType at each attempt, so the retry after a fallback goes
            // out with 0.
            server.setType(broadType);
            server.setIsCall(true);
            // The task is named from the stored USERNAME plus a localized suffix. It carries the
            // clip path and length stored by recoderAudio and stopRecoder, the area string, and
            // the ids drawn in sendVoiceListener.
            server.sendTaskToServer(taskData.mTUuidString, PreferencesUtils.getSharePreStr(getContext(), "USERNAME") + "-" +
                    DateUtil.getString(getContext(), R.string.net_call_new), taskData.mTContentString, area,
                    "1", taskData.mTlen, "", 1, taskData.mResIdString, taskData.mExcueCount, true, false);
        }
    }

    private View.OnClickListener callDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enabledFlag) {
                onCallDevice();
            }
        }
    };

    private View.OnClickListener netBroadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enabledFlag) {
                // Starts only when idle. While connecting or live, the same button hangs up: it
                // resets to idle and stops the helper and the camera stream.
                if (!netBroadActive && !netBroadConnecting) {
                    onNetBroadCallDevice();
                } else {
                    setNetBroadState(0);
                    try {
                        netBroadHelper.stop();
                        livingView.stop();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Only records the flag that the handlers in this view check; this override does not pass the
     * value to the superclass.
     */
    @Override
    public void setEnabled(boolean enabled) {
        enabledFlag = enabled;
    }

    /**
     * Configures the CameraLivingView with noVideo set, a landscape back-camera configuration and
     * 640x360 video settings. It then links an RtmpPacker and an RtmpSender that both get 44100,
     * 16 and false as audio parameters, so the packer and sender audio settings match.
     */
    private void initLiveView() {
        livingView.init();
        livingView.noVideo = true;
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();
        builder.setOrientation(CameraConfiguration.Orientation.LANDSCAPE)
                .setFacing(CameraConfiguration.Facing.BACK);
        CameraConfiguration configuration = builder.build();
        livingView.setCameraConfiguration(configuration);
        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder();
        videoBuilder.setSize(640, 360);
        videoConfig = videoBuilder.build();
        livingView.setVideoConfiguration(videoConfig);
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(44100, 16, false);
        livingView.setPacker(packer);
        rtmpSender = new RtmpSender();
        rtmpSender.setVideoParams(640, 360);
        rtmpSender.setAudioParams(44100, 16, false);
        // senderListener drives the broadcast state from the RTMP connection events.
        rtmpSender.setSenderListener(senderListener);
        livingView.setSender(rtmpSender);
        livingView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void startSuccess() {
            }

            @Override
            public void startError(int error) {
                try {
                    // A start error shows a failure toast for any code except 6. In every case the
                    // stream is stopped and the page returns to idle.
                    if (error != 6) {
                        Toast.makeText(MyApplication.getInstance(), "广播失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    livingView.stop();
                    postNetBroadState(0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Does nothing without a helper or when creatRtmpUrl returns an empty string. Otherwise it
     * shows the connecting state, starts the heartbeat timer and opens the RTMP connection;
     * streaming itself starts only in senderListener.onConnected.
     */
    private void startNetBroadConnect() {
        if (netBroadHelper == null) return;
        if (!TextUtils.isEmpty(netBroadHelper.creatRtmpUrl())) {
            setNetBroadState(2);
            netBroadHelper.startHeartTimer();
            rtmpSender.setAddress(netBroadHelper.creatRtmpUrl());
            rtmpSender.connect();
            publishing = true;
        }
    }

    private RtmpSender.OnSenderListener senderListener = new RtmpSender.OnSenderListener() {
        @Override
        public void onConnecting() {
        }

        // Once the connection is up, the helper is started with the current area string, the
        // camera view starts sending, and bitrate adaptation restarts from maxBps.
        @Override
        public void onConnected() {
            try {
                netBroadHelper.start(getArea());
                livingView.start();
                currentBps = videoConfig.maxBps;
            } catch (Exception e) {
            }
        }

        // A dropped connection ends the broadcast: the page goes idle, the helper is stopped, a
        // failure toast is shown and the stream is stopped.
        @Override
        public void onDisConnected() {
            try {
                postNetBroadState(0);
                netBroadHelper.stop();
                Toast.makeText(MyApplication.getInstance(), "广播失败",
                        Toast.LENGTH_SHORT).show();
                livingView.stop();
                publishing = false;
            } catch (Exception e) {
            }
        }

        // When publishing fails, a failure toast is shown, the page goes idle and the helper is
        // stopped.
        @Override
        public void onPublishFail() {
            try {
                Toast.makeText(MyApplication.getInstance(), "广播失败",
                        Toast.LENGTH_SHORT).show();
                postNetBroadState(0);
                netBroadHelper.stop();
                publishing = false;
            } catch (Exception e) {
            }
        }

        // Raises the bitrate by 50 for each good-network report, up to maxBps, and keeps the new
        // value only when setVideoBps accepts it. For example, with maxBps 800 and currentBps 760
        // nothing changes, because 810 is over the cap.
        @Override
        public void onNetGood() {
            if (currentBps + 50 <= videoConfig.maxBps) {
                int bps = currentBps + 50;
                if (livingView != null) {
                    if (livingView.setVideoBps(bps)) {
                        currentBps = bps;
                    }
                }
            }
        }

        // Lowers the bitrate by 100 for each bad-network report, but never below minBps; if
        // setVideoBps rejects the value, currentBps is unchanged.
        @Override
        public void onNetBad() {
            if (currentBps - 100 >= videoConfig.minBps) {
                int bps = currentBps - 100;
                if (livingView != null) {
                    if (livingView.setVideoBps(bps)) {
                        currentBps = bps;
                    }
                }
            }
        }
    };

    /**
     * Applies one of four states to the live page: 0 idle, 1 live, 2 connecting, and 3, which only
     * shows a failure toast and leaves views and flags as they are.
     */
    private void setNetBroadState(int type) {

        int drawableId = 0;
        switch (type) {
            // Clearing both flags also ends the clock and dot threads at their next loop check.
            case 0:
                drawableId = R.drawable.broad_incall_selector;
                netBroadButton.setImageDrawable(getResources().getDrawable(
                        drawableId));
                netBroadSelectButton.setVisibility(View.VISIBLE);
                netBroadCancelButton.setVisibility(View.VISIBLE);
                netBroadDesText.setText("通过网络进入实时广播");
                netBroadActive = false;
                netBroadConnecting = false;
                netBroadDesIcon.setVisibility(View.GONE);
                break;
            // Live: the clock thread runs while netBroadActive stays true and posts message 10
            // each second.
            case 1:
                drawableId = R.drawable.broad_hangup_selector;
                netBroadButton.setImageDrawable(getResources().getDrawable(
                        drawableId));
                netBroadSelectButton.setVisibility(View.INVISIBLE);
                netBroadCancelButton.setVisibility(View.INVISIBLE);
                netBroadDesIcon.setVisibility(View.VISIBLE);
                netBroadActive = true;
                netBroadConnecting = false;
                ScheduledExecutorService executor2 = new ScheduledThreadPoolExecutor(
                        1);
                executor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (netBroadActive) {
                            try {
                                Thread.sleep(1000);
                                timerHandler.sendEmptyMessage(10);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                // shutdown only stops the executor from accepting new tasks. The loop already
                // submitted keeps running until its flag turns false, and then the pool thread
                // ends.
                executor2.shutdown();
                break;
            // Connecting: the start time is taken now, so the clock has a base before
            // confirmation. A dot thread posts message 11 every 800 ms while netBroadConnecting is
            // true. netBroadActive is also set, so swipes are blocked and the button works as
            // hang-up.
            case 2:
                drawableId = R.drawable.broad_hangup_selector;
                netBroadButton.setImageDrawable(getResources().getDrawable(
                        drawableId));
                netBroadStartTime = System.currentTimeMillis();
                netBroadDesText.setText("正在连接...");
                netBroadSelectButton.setVisibility(View.INVISIBLE);
                netBroadCancelButton.setVisibility(View.INVISIBLE);
                netBroadDesIcon.setVisibility(View.GONE);
                netBroadActive = true;
                netBroadConnecting = true;
                ScheduledExecutorService executor3 = new ScheduledThreadPoolExecutor(
                        1);
                executor3.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (netBroadConnecting) {
                            try {
                                Thread.sleep(800);
                                timerHandler.sendEmptyMessage(11);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                executor3.shutdown();
                break;
            // Shows the failure toast only; onTimeOut follows it with state 0.
            case 3:
                Toast.makeText(MyApplication.getInstance(), "广播失败",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the codes of the checked lines, each followed by a comma. For example, codes 01 and 03
     * checked give "01,03,". An empty list, or a list with no checked line, gives "all". The
     * trailing comma is kept here but stripped in tempOutPutSet.
     */
    private String getArea() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < channelList.size(); i++) {
            TaskSelData conTentKey = channelList.get(i);
            if (conTentKey.getCheck()) {
                builder.append(conTentKey.getCode()).append(",");
            }
        }

        String area = builder.toString();
        if (channelList.size() > 0 && area.length() > 0) {

        } else {
            area = "all";
        }
        return area;
    }

    /**
     * Sets every line's check to the given value, then updates the select-all icon and refreshes
     * the list.
     */
    private void setAllSelectStatus(boolean check) {
        for (int i = 0; i < channelList.size(); i++) {
            channelList.get(i).setCheck(check);
        }
        if (check) {
            allSelectedIcon.setImageResource(R.drawable.icon_selected);
        } else {
            allSelectedIcon.setImageResource(R.drawable.icon_unselect);
        }
        channelAdapter.notifyDataSetChanged();
    }

    private TextView voiceLengthText;

    /**
     * Press-and-hold recording: ACTION_DOWN starts it, and up, outside or cancel stops it, each
     * stamping its time. Returning true keeps the rest of the gesture coming to this listener.
     */
    private OnTouchListener recordTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When disabled, returning false leaves the touch unconsumed.
            if (!enabledFlag) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordStartTime = System.currentTimeMillis();
                recoderAudio();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                recordStopTime = System.currentTimeMillis();
                stopRecoder();
            }
            return true;
        }
    };

    /**
     * Starts a recording. It stops playback, resets the clock text, shows the recording layout,
     * and has recordDialog write a file named after the current time with the yyyyMMddHHmmss
     * pattern and an .mp3 suffix.
     */
    public void recoderAudio() {
        try {
            recording = true;
            stopPlayer();
            voiceTimerText.setText("00分00秒");
            voiceDesText.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
            String voicename = sim.format(new Date()) + ".mp3";
            String path = creatSoundPath();
            // The task's content path is set before recording starts, so a later send uploads this
            // file; the next press overwrites it.
            taskData.mTContentString = path + "/" + voicename;
            recordDialog.start(path, voicename);
            // A pool thread posts message 9 every 100 ms while recording is true, and TimerHandler
            // refreshes voiceTimerText from recordStartTime.
            ScheduledExecutorService executor3 = new ScheduledThreadPoolExecutor(
                    1);
            executor3.execute(new Runnable() {
                @Override
                public void run() {
                    while (recording) {
                        try {
                            Thread.sleep(100);
                            timerHandler.sendEmptyMessage(9);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            executor3.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the device outputs with type 1 when linked and 0 otherwise, passing
     * Constants.mListHanHuaDatas. On an OK reply, channelList is rebuilt from that list with every
     * line checked and the select-all icon turned on. Any other state leaves the list as it was.
     */
    private void getOutPutId() {
        try {
            Activity activity = (Activity) getContext();
            MyApplication app = (MyApplication) activity.getApplication();
            int type = linkStatus ? 1 : 0;
            app.getNetInterFace().equipmentOutPutQuery(
                    type,
                    Constants.mListHanHuaDatas,
                    new GetInterFace.HttpInterface() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(GetNetData.GETDATA_STATE state, String result,
                                             String value) {
                            if (state == GetNetData.GETDATA_STATE.OK) {
                                channelList.clear();
                                for (int i = 0; i < Constants.mListHanHuaDatas
                                        .size(); i++) {
                                    HanHuaData data = Constants.mListHanHuaDatas
                                            .get(i);
                                    addChannel(data.outputname,
                                            data.outputcode, true);
                                }
                                allSelectedIcon
                                        .setImageResource(R.drawable.icon_selected);
                                channelAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Fills the task record's fixed fields: the send time taken at construction, type 1, upload
     * type "1", execute count "1", and the publisher as the stored USERNAME. The task name is
     * USERNAME plus a localized suffix, and the content path starts empty.
     */
    private AddTaskDataStuct getTaskDataStuct() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sim = new SimpleDateFormat("HHmmss");
        String sendTime = format.format(new Date());
        AddTaskDataStuct stuct = new AddTaskDataStuct();
        stuct.mTsendTimeString = sendTime;
        stuct.mTContentString = "";
        stuct.mTTypeInt = 1;
        stuct.mUpTaskTypeString = "1";
        stuct.mTUuidString = getUUid();
        stuct.mResIdString = getUUid();
        stuct.mExcueCount = "1";
        String mTNameString = PreferencesUtils.getSharePreStr(getContext(), "USERNAME");
        stuct.mTNameString = mTNameString + "-" + DateUtil.getString(getContext(), R.string.phone_broad);
        stuct.mPubNameString = mTNameString;
        return stuct;
    }

    /**
     * Yields 32 hex characters: a random UUID with its four hyphens removed.
     */
    private String getUUid() {
        UUID uuid = UUID.randomUUID();// 产生UUID，长串字母
        String uuidStr = uuid.toString();// 转换为字符串
        uuidStr = uuidStr.replaceAll("-", "");// 去除连接符
        return uuidStr;
    }

    /**
     * Places a direct call to the stored Simcard number. A missing number, or one shorter than 5
     * characters, shows the no-number toast instead.
     */
    private void dialSimCard() {
        try {
            String simnumber = PreferencesUtils.getSharePreStr(
                    getContext(), "Simcard");
            if (simnumber == null) {
                Toast.makeText(
                        getContext(),
                        DateUtil.getString(getContext(),
                                R.string.no_call_phone),
                        Toast.LENGTH_SHORT).show();
            } else if (simnumber.length() < 5) {
                Toast.makeText(
                        getContext(),
                        DateUtil.getString(getContext(),
                                R.string.no_call_phone),
                        Toast.LENGTH_SHORT).show();
            } else {
                // ACTION_CALL dials without the dialer's confirmation step and needs the
                // CALL_PHONE permission.
                Intent callPhoneintent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:"
                        + simnumber));
                getContext().startActivity(callPhoneintent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation; the dialog is built on first use and reused. Its confirm button runs
     * tempOutPutSet, which opens the outputs before the number is dialed.
     */
    public void onCallDevice() {
        if (callDialog == null) {
            callDialog = new AlertDialog.
                    Builder(getContext())
                    .setTitle("")
                    .setMessage(
                            DateUtil.getString(getContext(),
                                    R.string.call_or_not_new))
                    .setPositiveButton(
                            DateUtil.getString(getContext(),
                                    R.string.enter),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    tempOutPutSet();
                                }
                            })
                    .setNegativeButton(
                            DateUtil.getString(getContext(),
                                    R.string.chanel), null)
                    .create();
        }
        callDialog.show();
    }

    /**
     * Confirms and then starts a live broadcast. The dialog is built once and reused, and its
     * confirm button calls startNetBroadConnect.
     */
    public void onNetBroadCallDevice() {

        String area = getArea();
        boolean selectOutPut = !(area.length() > 0 && !"".equals(area) || channelList.size() <= 0);
        if (selectOutPut) {
            if (selectOutputDialog == null) {
                selectOutputDialog = new AlertDialog.Builder(
                        getContext())
                        .setTitle(
                                DateUtil.getString(getContext(),
                                        R.string.call_phone_tip))
                        .setMessage(
                                DateUtil.getString(getContext(),
                                        R.string.sel_output))
                        .setNegativeButton(
                                DateUtil.getString(getContext(),
                                        R.string.enter), null).create();
            }
            selectOutputDialog.show();
        } else {
            if (netBroadDialog == null) {
                netBroadDialog = new AlertDialog.
                        Builder(getContext())
                        .setTitle("")
                        .setMessage(
                                DateUtil.getString(getContext(),
                                        R.string.netbroad_or_not_new))
                        .setPositiveButton(
                                DateUtil.getString(getContext(),
                                        R.string.enter),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        startNetBroadConnect();
                                    }
                                })
                        .setNegativeButton(
                                DateUtil.getString(getContext(),
                                        R.string.chanel), null)
                        .create();
            }
            netBroadDialog.show();
        }
    }

    /**
     * Tells the device which outputs to open for the phone call. The dialing happens later, in
     * TempOutPutSetTask.onResult, when resultFlag is "0".
     */
    public void tempOutPutSet() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < channelList.size(); i++) {
            TaskSelData conTentKey = channelList.get(i);
            if (conTentKey.getCheck()) {
                builder.append(conTentKey.getCode()).append(",");
            }
        }

        String strTip = builder.toString();
        // No checked line, or no lines at all, selects every output with "all".
        if (channelList.size() <= 0 || strTip.length() <= 0) {
            strTip = "all";
        }
        boolean mSel = strTip == null || strTip.length() == 0;
        if (mSel && channelList.size() > 0) {
            new AlertDialog.Builder(
                    getContext())
                    .setTitle(
                            DateUtil.getString(getContext(),
                                    R.string.call_dev_phone))
                    .setMessage(
                            DateUtil.getString(getContext(),
                                    R.string.sel_output))
                    .setPositiveButton(
                            DateUtil.getString(getContext(),
                                    R.string.enter),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialSimCard();
                                }
                            })
                    .setNegativeButton(
                            DateUtil.getString(getContext(),
                                    R.string.chanel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        } else {
            try {
                // Drops the comma left after the last code, so "01,03," becomes "01,03"; "all" is
                // left unchanged.
                if (strTip.endsWith(",")) {
                    strTip = strTip.substring(0, strTip.length() - 1);
                }
            } catch (Exception e) {
            }
            // The request is a tempOutPutSet command for the stored DEVICECODE. It carries a
            // timestamp, an encodeStr token chosen by broadType, the stored TOKEN and a base
            // token, with the output list in data.outputid.
            JSONObject jsonObject = new JSONObject();
            try {
                String deviceCode = PreferencesUtils.getSharePreStr(
                        getContext(), "DEVICECODE");
                jsonObject.put("command", "tempOutPutSet");
                jsonObject.put("commDesc", "tempOutPutSet");
                jsonObject.put("sid", deviceCode);
                jsonObject.put("timeStamp", com.campus.conmon.Utils.GetTimeStamp());
                jsonObject.put("encodeStr", getBroadToken());
                jsonObject.put("token",
                        PreferencesUtils.getSharePreStr(getContext(),
                                "TOKEN"));
                jsonObject.put("basetoken", Tools.getBasetoken());
                jsonObject.put("sim", "00000000000");
                JSONObject objectData = new JSONObject();
                objectData.put("mobilenum", "00000000000");
                objectData.put("outputid", strTip);
                jsonObject.put("data", objectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON travels as one form field named data, and NetParamHelp.commonAdd then adds
            // its common parameters to the same list.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
                    1);
            nameValuePair.add(new BasicNameValuePair("data", jsonObject
                    .toString()));
            NetParamHelp.commonAdd(nameValuePair);
            // Constructing the task starts the request; no reference to it is kept here.
            new TempOutPutSetTask(nameValuePair);
        }
    }

    /**
     * Gateway mode (broadType 1) uses the stored device_udp_token, and server mode uses the stored
     * TOKEN.
     */
    private String getBroadToken () {
        return broadType == 1 ? PreferencesUtils.getSharePreStr(
                getContext(), "device_udp_token") : PreferencesUtils.getSharePreStr(
                getContext(), "TOKEN");
    }

    /**
     * Sends the request as soon as it is constructed and handles the reply.
     */
    public class TempOutPutSetTask implements HttpTask.HttpResult {
        public TempOutPutSetTask(List<NameValuePair> nameValuePair) {
            HttpTaskInfo mHttpTaskInfo = new HttpTaskInfo();
            mHttpTaskInfo.context = getContext();
            mHttpTaskInfo.strTip = DateUtil.getString(getContext(),
                    R.string.start_call);
            mHttpTaskInfo.nameValuePair = nameValuePair;
            mHttpTaskInfo.bShowBoolean = true;
            mHttpTaskInfo.reult = TempOutPutSetTask.this;
            // Gateway mode posts to the stored device_udp_ip on port 23021 at /HttpIServiceMgr;
            // server mode posts to Constants.SERVICE_URL.
            String url = broadType == 1 ? PreferencesUtils.getSharePreHttpStr(
                    getContext(), "device_udp_ip") + ":23021/HttpIServiceMgr" : Constants.SERVICE_URL;
            new HttpTask(mHttpTaskInfo).execute(url);
        }

        @Override
        public void onResult(String result) {
            try {
                // The reply's data object decides the result: a resultFlag of "0" dials the SIM
                // number, and any other value shows resultInfo as a toast. A reply that cannot be
                // parsed shows nothing.
                JSONObject jsonObject = new JSONObject(result)
                        .getJSONObject("data");
                String netError = com.campus.conmon.Utils.isNull(jsonObject, "resultFlag");
                if ("0".equals(netError)) {
                    dialSimCard();
                } else {
                    Toast.makeText(
                            getContext(),
                            com.campus.conmon.Utils.isNull(jsonObject, "resultInfo"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the recording folder, which is Tools.getExternDir plus the trimmed account_username,
     * and creates it with mkdirs when it is absent.
     */
    public String creatSoundPath() {
        String username = PreferencesUtils.getSharePreStr(
                getContext(), "account_username");
        String dir = username.trim();
        String outputPath = Tools.getExternDir(getContext(), 0);
        outputPath = outputPath + "/" + dir;
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String sdState = android.os.Environment.getExternalStorageState();
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
        }
        return outputPath;
    }

    public boolean getLinkStatus() {
        return linkStatus;
    }

    /**
     * Creates the RecordDialog with the record_dialog layout and its record image. It must run
     * before recoderAudio, which calls recordDialog.start.
     */
    public void initMedia() {
        recordDialog = new RecordDialog(getContext(), R.style.dialog);
        LayoutInflater inflater = ((Activity) getContext())
                .getLayoutInflater();
        View v = inflater.inflate(R.layout.record_dialog, null);
        ImageView image = (ImageView) v.findViewById(R.id.record);
        recordDialog.init(v, image);
    }

    /**
     * Both posts run on the UI thread in order, so the failure toast appears first and the page
     * then returns to idle. The stream is stopped directly on the calling thread.
     */
    @Override
    public void onTimeOut() {
        postNetBroadState(3);
        postNetBroadState(0);
        try {
            livingView.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linked means gateway mode (broadType 1), and unlinked means server mode (0). getOutPutId
     * also reads linkStatus for its query type.
     */
    public void setLinkStatus(boolean linkStatus) {
        this.linkStatus = linkStatus;
        if (linkStatus) {
            broadType = 1;
        } else {
            broadType = 0;
        }
    }

    /**
     * Ends a recording started by recoderAudio. It does nothing unless recording is true, so an up
     * event without a matching start is ignored.
     */
    public void stopRecoder() {
        try {
            final ImageView audioBgImage = (ImageView) rootView
                    .findViewById(R.id.audio_bg_imge);
            long nTime = 0;
            if (recording) {
                recording = false;
                if (recordDialog != null) {
                    recordDialog.stop();
                    nTime = recordStopTime - recordStartTime;
                    // Clips shorter than 2 s are rejected: the prompt returns and a too-short
                    // toast is shown, while the record button stays in place.
                    if ((recordStopTime - recordStartTime) < 2 * 1000) {
                        recordingLayout.setVisibility(View.GONE);
                        voiceDesText.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(),
                                R.string.time_samll, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The length is stored in whole seconds, so 7600 ms gives 7. The label
                        // uses formatDuration, so the same clip reads as 7 followed by the seconds
                        // string.
                        taskData.mTlen = (int) nTime / 1000;
                        if (rootView.findViewById(R.id.play_voice)
                                .getVisibility() == View.GONE) {
                            rootView.findViewById(R.id.play_voice)
                                    .setVisibility(View.VISIBLE);
                        }
                        voiceLengthText
                                .setText(formatDuration(nTime) + " " + getResources().getString(R.string.listen_frist));
                        // Each accepted recording sets a new click handler that plays
                        // recordDialog.getPath() and passes audio_bg_imge to the player.
                        rootView.findViewById(R.id.play_voice)
                                .setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    View v) {
                                                audioPlayer
                                                        .startPlayTaskAduio(
                                                                recordDialog
                                                                        .getPath(),
                                                                audioBgImage,
                                                                recordDialog
                                                                        .getPath());
                                            }
                                        });
                        // Shows the send, channel and cancel buttons in place of the record
                        // button, so the clip can be replayed, aimed at lines and sent.
                        voiceDesText.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        sendVoiceButton.setVisibility(View.VISIBLE);
                        selectChannelButton.setVisibility(View.VISIBLE);
                        voiceCancelButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Full teardown for the host. When a helper exists it stops the broadcast and the MQTT client,
     * and in all cases it then stops and releases the camera view.
     */
    public void stopMqtt () {
        try {
            if (netBroadHelper != null) {
                netBroadHelper.stop();
                netBroadHelper.stopMqtt();
            }
            livingView.stop();
            livingView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the page at position, stops any playback, and highlights that page's tab in color_blue
     * with its icon visible. The other tabs turn black with their icons hidden. currentTab is not
     * changed here.
     */
    public void updateDetail(int position) {
        viewFlipper.setDisplayedChild(position);
        audioPlayer.stopPlayer();
        if (position == 0) {
            voiceTab.setTextColor(getResources().getColor(R.color.color_blue));
            phoneTab.setTextColor(Color.parseColor("#000000"));
            netBroadTab.setTextColor(Color.parseColor("#000000"));
            voiceTabIcon.setVisibility(View.VISIBLE);
            phoneTabIcon.setVisibility(View.INVISIBLE);
            netBroadTabIcon.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            phoneTab.setTextColor(getResources().getColor(R.color.color_blue));
            voiceTab.setTextColor(Color.parseColor("#000000"));
            netBroadTab.setTextColor(Color.parseColor("#000000"));
            phoneTabIcon.setVisibility(View.VISIBLE);
            voiceTabIcon.setVisibility(View.INVISIBLE);
            netBroadTabIcon.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            netBroadTab.setTextColor(getResources().getColor(R.color.color_blue));
            voiceTab.setTextColor(Color.parseColor("#000000"));
            phoneTab.setTextColor(Color.parseColor("#000000"));
            netBroadTabIcon.setVisibility(View.VISIBLE);
            phoneTabIcon.setVisibility(View.INVISIBLE);
            voiceTabIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swipe navigation over the panel. Pages wrap around, and the last index is 2 when the live
     * page exists, otherwise 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maxIndex;
        if (isNetBroadCast) {
            maxIndex = 2;
        } else {
            maxIndex = 1;
        }
        if (!enabledFlag) {
            return false;
        }
        // Swipes are refused on the live page while connecting or live, so that page cannot be
        // left during a broadcast.
        if (currentTab == 2 && netBroadActive) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A move to the right of more than 60 px goes to the previous page. For example,
                // on page 0 with isNetBroadCast false, currentTab becomes -1 and wraps to 1.
                if (touchDownX - event.getX() < -60) {
                    currentTab--;
                    if (currentTab < 0) {
                        currentTab = maxIndex;
                    }
                    updateDetail(currentTab);
                }
                // A move to the left of more than 60 px goes to the next page, wrapping back to 0
                // after maxIndex.
                if (touchDownX - event.getX() > 60) {
                    currentTab++;
                    if (currentTab > maxIndex) {
                        currentTab = 0;
                    }
                    updateDetail(currentTab);
                }
                break;

        }
        // Returning true for the events that reach here keeps the gesture coming, so ACTION_UP
        // arrives to finish the swipe.
        return true;
    }

    /**
     * Turns the worker threads' ticks into UI text: message 9 updates the recording clock, 10 the
     * broadcast clock, and 11 the connecting dots.
     */
    private class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2) {

            }
            // Shows elapsed recording time as zero-padded minutes and seconds, so 65 s shows
            // 01分05秒. Minutes are not capped at 60.
            if (msg.what == 9) {
                long nTime = System.currentTimeMillis();
                long nlen = nTime - recordStartTime;
                int nt = (int) nlen / 1000;
                String m = "";
                String s = "";
                int mm = nt / 60;
                int ss = nt % 60;
                if (mm < 10) {
                    m = "0" + mm;
                } else {
                    m = mm + "";
                }
                if (ss < 10) {
                    s = "0" + ss;
                } else {
                    s = ss + "";
                }
                voiceTimerText.setText(m + "分" + s + "秒");

            } else if (msg.what == 10) {
                // Updates only while a broadcast is active, showing mm:ss from netBroadStartTime;
                // 3700 s shows 61:40.
                if (netBroadActive) {
                    long nTime = System.currentTimeMillis();
                    long nlen = nTime - netBroadStartTime;
                    int nt = (int) nlen / 1000;
                    String m = "";
                    String s = "";
                    int mm = nt / 60;
                    int ss = nt % 60;
                    if (mm < 10) {
                        m = "0" + mm;
                    } else {
                        m = mm + "";
                    }
                    if (ss < 10) {
                        s = "0" + ss;
                    } else {
                        s = ss + "";
                    }
                    netBroadDesText.setText(m + ":" + s);
                }

            } else if (msg.what == 11) {
                // Animates the dots after the connecting text. Each tick adds one dot, and once
                // the text is longer than 9 characters it is cut back to its first 4. For example,
                // 正在连接... (7 characters) grows to 8, 9 and 10 characters, then restarts at 正在连接.
                String text = netBroadDesText.getText().toString();
                String result = "";
                if (netBroadConnecting) {
                    if (text.length() > 9) {
                        result = text.substring(0, 4);
                        netBroadDesText.setText(result);
                    } else {
                        result = text + ".";
                        netBroadDesText.setText(result);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

}
