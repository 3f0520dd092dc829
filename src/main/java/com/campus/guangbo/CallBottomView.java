/*
 * Provides a two-page bottom panel for sending a spoken broadcast or placing a phone call to
 * selected output channels, with horizontal swipes switching the page. On the voice page, holding
 * the record button records to a timestamped file while a background thread ticks a handler that
 * shows the elapsed time. Releasing either rejects a clip under two seconds or offers playback,
 * channel selection and sending. submitTask posts the shared taskData with the checked channel
 * codes, while on the phone page tempOutPutSet posts the channel list and dials the stored number
 * on success. linkStatus decides which of these request routes run, and broadMode, kept in step
 * with it, picks the URL and token.
 */
package com.campus.guangbo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpTask;
import com.campus.conmon.HttpTaskInfo;
import com.campus.conmon.TaskSelData;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.http.HttpResponseResult;
import com.campus.safetrain.adapter.ChannelSelectAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state shared by the listeners, the timer thread and the network callbacks. taskData
 * carries the recording path and length into the send, channelList backs both the list adapter and
 * the area string, and pendingCount and requestCount gate repeated sends and calls.
 */
public class CallBottomView extends RelativeLayout {
    /**
     * Created in initView; the timer threads started on each recording post messages with what 9
     * to it to refresh the elapsed-time label.
     */
    TimerHandler timerHandler;

    /**
     * Built with the no-argument Handler constructor, so it attaches to the looper of the thread
     * that runs initView; messages other than what 9 only reach the base handler.
     */
    class TimerHandler extends Handler {
        private TimerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                if (msg.what != 2) {
                    if (msg.what == 9) {
                        // Elapsed seconds since recordStartTime, split into minutes and seconds
                        // and padded to two digits; for example 75,400 ms gives 75 s, m = 1 and s
                        // = 15, shown as 01 and 15 with the minute and second characters.
                        long now = (new Date()).getTime();
                        long elapsed = now - CallBottomView.this.recordStartTime;
                        // Integer division drops the fraction, so the label only advances on whole
                        // seconds even though ticks arrive every 500 ms.
                        int duration = (int) elapsed / 1000;
                        int m = duration / 60;
                        int s = duration % 60;
                        String min = "" + m;
                        String sec = "" + s;
                        if (m < 10) {
                            min = "0" + m;
                        }
                        if (s < 10) {
                            sec = "0" + s;
                        }
                        voiceTimeText.setText(min + "分" + sec + "秒");
                    }

                }
            }
            super.handleMessage(msg);
        }

    }

    private ImageView voiceCancelButton;
    /**
     * The recorder object; start and stop are called from the record button's touch listener or
     * from recoderAudio and stopRecoder.
     */
    RecordDialog recordDialog;
    private TextView voiceTimeText;
    /**
     * True from press to release; the timer thread loops while it stays true, and the stop paths
     * only act when it is set.
     */
    boolean isRecording;
    /**
     * Wall-clock milliseconds at the press; zeroed again by selectChannelListener and
     * resetRecordingView.
     */
    long recordStartTime;
    long recordEndTime;
    View rootView;
    private RelativeLayout recordingLayout;
    private ViewFlipper viewFlipper;
    private TextView voiceTimeLabel;
    private TextView voiceTab;
    private ImageView voiceIcon;
    private TextView phoneTab;
    private ImageView phoneIcon;
    ImageView recordButton;
    private TextView voiceDesText;
    private ImageView sendVoiceButton;
    private ImageView selectChannelButton;
    MaxListView channelListView;
    LinearLayout channelBottomLayout;
    private LinearLayout allChannelLayout;
    ImageView allSelectedIcon;
    ChannelSelectAdapter channelAdapter;
    HomeworkAudioPlayer audioPlayer;
    /**
     * 0 is the voice page and 1 the phone page; onTouchEvent wraps between the two.
     */
    int currentPage = 0;
    /**
     * Filled by getOutPutId and read by getArea, tempOutPutSet and the all-select logic; every
     * edit is followed by notifyDataSetChanged on the adapter.
     */
    ArrayList<TaskSelData> channelList = new ArrayList();
    /**
     * Raised to 1 when a send starts and set back to 0 on the send callback, cancel, channel
     * selection or reset; the send button does nothing while it is 1 or more.
     */
    int pendingCount = 0;
    /**
     * Set when a send starts and cleared in the submitTask callback.
     */
    boolean sendingFlag = false;
    private AddTaskDataStuct taskData;
    private ImageView phoneRecordButton;
    private ImageView phoneSelectChannelButton;
    private ImageView phoneVoiceCancelButton;
    /**
     * X position of the last ACTION_DOWN on the panel, compared on ACTION_UP to detect a swipe.
     */
    private float touchStartX = 0F;
    /**
     * When true, the send and call buttons run their checks and post requests; when false they
     * show the confirm-call dialog instead.
     */
    private boolean linkStatus = false;
    /**
     * 1 when linked and 0 otherwise once setLinkStatus runs; it selects the request URL in
     * TempOutPutSetTask and the token in getBroadToken. It starts at 1 while linkStatus starts
     * false.
     */
    int broadMode = 1;
    /**
     * Number of submitTask requests still waiting for their callback; any non-zero value blocks
     * new sends and linked calls with a toast.
     */
    int requestCount = 0;
    /**
     * Built lazily on first use and shown again on later calls.
     */
    private AlertDialog callDialog;
    private AlertDialog noSelectDialog;
    /**
     * Gates panel swipes and the record button; see setEnabled.
     */
    boolean enabled = true;

    /**
     * All constructors funnel into the three-argument one, which inflates and wires the panel.
     */
    public CallBottomView(Context context) {
        this(context, null);
    }


    @SuppressLint("NewApi")
    public CallBottomView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CallBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the flag only, without calling the base method, so the View's own enabled state is
     * left unchanged; the flag is read by onTouchEvent and the record touch listener.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void initView() {
        // Inflates into this view as parent, so the returned root is this RelativeLayout and later
        // lookups search its children.
        rootView = LinearLayout.inflate(getContext(), R.layout.broad_call_bottom_view, this);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        voiceTab = (TextView) rootView.findViewById(R.id.tv_voice);
        phoneTab = (TextView) rootView.findViewById(R.id.tv_phone);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        phoneIcon = (ImageView) rootView.findViewById(R.id.iv_phone);
        recordButton = (ImageView) rootView.findViewById(R.id.record);
        voiceDesText = (TextView) rootView.findViewById(R.id.tv_voice_des);
        voiceTimeText = (TextView) rootView.findViewById(R.id.tv_voice_time);
        recordingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_recording);
        voiceTimeLabel = (TextView) rootView.findViewById(R.id.voicetime);

        // Press-and-hold recording; the select and cancel listeners below are shared by both
        // pages.
        recordButton.setOnTouchListener(touchListener);
        sendVoiceButton = (ImageView) rootView.findViewById(R.id.iv_sendvoice);
        selectChannelButton = (ImageView) rootView.findViewById(R.id.iv_selectchannel);
        voiceCancelButton = (ImageView) rootView.findViewById(R.id.iv_voicecancel);
        selectChannelButton.setOnClickListener(selectChannelListener);
        voiceCancelButton.setOnClickListener(voiceCancelListener);
        // The send button on the voice page: recordTouchListener is a click handler that submits
        // the recorded task.
        sendVoiceButton.setOnClickListener(recordTouchListener);

        phoneRecordButton = (ImageView) rootView.findViewById(R.id.record_phone);
        phoneSelectChannelButton = (ImageView) rootView.findViewById(R.id.iv_selectchannel_phone);
        phoneSelectChannelButton.setOnClickListener(selectChannelListener);
        phoneVoiceCancelButton = (ImageView) rootView.findViewById(R.id.iv_voicecancel_phone);
        phoneVoiceCancelButton.setOnClickListener(voiceCancelListener);
        // On the phone page the main button starts the call flow rather than recording.
        phoneRecordButton.setOnClickListener(phoneCallListener);

        channelBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel_bottom);
        allChannelLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel_all);
        allSelectedIcon = (ImageView) rootView.findViewById(R.id.iv_allselected);
        allChannelLayout.setOnClickListener(allChannelListener);
        channelListView = (MaxListView) rootView.findViewById(R.id.content_listview);
        channelAdapter = new ChannelSelectAdapter(getContext(), channelList);
        channelListView.setAdapter(channelAdapter);

        // Sizes the channel list to the screen height left after the status bar, the flipper, the
        // bottom bar, the all-channels row, the tab row and a 66 dp margin.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int statusHeight = Utils.getStatusBarHeight(getContext());

        // measure(0, 0) passes an UNSPECIFIED spec, so each height is the view's natural content
        // height before any layout pass has run.
        viewFlipper.measure(0, 0);
        int addCallViewHeight = viewFlipper.getMeasuredHeight();
        channelBottomLayout.measure(0, 0);
        int bottomHeight = channelBottomLayout.getMeasuredHeight();
        allChannelLayout.measure(0, 0);
        int allBtnHeight = allChannelLayout.getMeasuredHeight();
        findViewById(R.id.rl_bottom).measure(0, 0);
        int tabsHeight = findViewById(R.id.rl_bottom).getMeasuredHeight();

        // Example: screen 1920, status 60, flipper 500, bottom 120, 66 dp as 198 px, all row 100
        // and tabs 150 give 1920 - 1128 = 792 px for the list.
        int channelListHeight = screenHeight - statusHeight - addCallViewHeight - bottomHeight
                - PreferencesUtils.dip2px(getContext(), 66) - allBtnHeight - tabsHeight;
        channelListView.setListViewHeight(channelListHeight);
        channelListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Toggles the tapped channel, then syncs the all-select icon, which shows
                        // selected only when every channel is checked.
                        TaskSelData cl = channelList.get(position);
                        cl.setCheck(!cl.getCheck());
                        channelAdapter.notifyDataSetChanged();
                        if (isAllChecked()) {
                            allSelectedIcon
                                    .setImageResource(R.drawable.icon_selected);
                        } else {
                            allSelectedIcon
                                    .setImageResource(R.drawable.icon_unselect);
                        }
                    }
                });

        // Must exist before the first press, since the timer thread posts to it.
        timerHandler = new TimerHandler();
        // Player for listening to the clip before sending; stopped whenever the page changes, a
        // channel panel opens or the recording view is reset.
        audioPlayer = new HomeworkAudioPlayer(getContext(), null, 0, false);
        initMedia();

        // The task data is built once per view. Its UUID and resource id are renewed for each
        // send, and the content path and length change per recording.
        taskData = getTaskDataStuct();
    }

    /**
     * 获取Add Task Data Struct
     */
    private AddTaskDataStuct getTaskDataStuct() {
        // The send time is formatted once here, when the view is built, and nothing below updates
        // it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AddTaskDataStuct mTaskData = new AddTaskDataStuct();
        mTaskData.mTsendTimeString = formatter.format(new Date());
        mTaskData.mTContentString = "";
        mTaskData.mTTypeInt = 1;
        mTaskData.mUpTaskTypeString = "1";
        // Two separate random ids; submitTask replaces both before each send.
        mTaskData.mTUuidString = getUUid();
        mTaskData.mResIdString = getUUid();
        mTaskData.mExcueCount = "1";
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        // The TRUENAME preference is used as the publisher and as the prefix of the task name.
        String creStr = PreferencesUtils.getSharePreStr(getContext(), "TRUENAME");
        mTaskData.mTNameString = creStr + "-" + DateUtil.getString(getContext(), R.string.phone_broad);
        mTaskData.mPubNameString = creStr;
        return mTaskData;
    }

    private String getUUid() {
        // Random UUID with its hyphens removed, so 36 characters become 32 hex digits.
        String uid = UUID.randomUUID().toString();
        return uid.replaceAll("-", "");
    }

    public void initMedia() {
        // The dialog layout is inflated through the Activity's inflater, so the view's context
        // must be an Activity or the cast throws.
        recordDialog = new RecordDialog(getContext(), R.style.dialog);
        View dialogView = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.record_dialog, null);
        ImageView amplitudeImage = (ImageView) dialogView
                .findViewById(R.id.record);
        // The dialog's record image is handed to init together with the inflated layout.
        recordDialog.init(dialogView, amplitudeImage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event while enabled so ACTION_UP is delivered here; when disabled
        // it returns false and the touch passes on.
        boolean result = false;
        if (enabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getX();

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // A rightward swipe of more than 60 px steps back, wrapping 0 to 1; e.g. down
                    // at 200 and up at 300 gives 200 - 300 = -100, so page 0 becomes 1.
                    if (touchStartX - event.getX() < -60) {
                        currentPage -= 1;
                        if (currentPage < 0) {
                            currentPage = 1;
                        }
                        updateDetail(currentPage);
                    }
                    // A leftward swipe of more than 60 px steps forward, wrapping 1 to 0; moves of
                    // 60 px or less change nothing.
                    if (touchStartX - event.getX() > 60) {
                        currentPage += 1;
                        if (currentPage > 1) {
                            currentPage = 0;
                        }
                        updateDetail(currentPage);
                    }
                    break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Queries the device outputs and appends each as an unchecked channel; sendType is 1 when
     * linked and 0 otherwise. Errors building the query are swallowed.
     */
    final void getOutPutId() {
        try {
            int sendType = 0;
            if (linkStatus) {
                sendType = 1;
            }

            ((MyApplication) ((Activity) getContext()).getApplication())
                    .getNetInterFace().equipmentOutPutQuery(sendType,
                    Constants.mListHanHuaDatas, new NetResultCallBack() {

                        @Override
                        public void netResultBack(int requestCode,
                                                  int resultCode, String netReturnStr) {
                            try {
                                // Expects an object under data whose opFlag is "0" before loading
                                // outputs; malformed JSON is only logged.
                                JSONObject data = new JSONObject(netReturnStr);
                                JSONObject dataInfo = data
                                        .getJSONObject("data");
                                String result = com.campus.conmon.Utils.isNull(dataInfo,
                                        "opFlag");
                                if (result.equals("0")) {
                                    JSONArray items = dataInfo
                                            .getJSONArray("outputid");
                                    // Each outputid entry gives position as the display name and
                                    // id as the code. Entries are appended without clearing
                                    // channelList, so each successful call adds to what is already
                                    // listed.
                                    for (int x = 0; x < items.length(); x++) {
                                        JSONObject odata = items
                                                .getJSONObject(x);
                                        addChannel(com.campus.conmon.Utils.isNull(odata,
                                                        "position"),
                                                com.campus.conmon.Utils.isNull(odata, "id"),
                                                false);
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failure callbacks do nothing, so the list keeps whatever it already
                        // held.
                        @Override
                        public void UnReadNetWork(int requestCode, int resultCode,
                                                  String netReturnStr) {
                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * Wraps one output as a TaskSelData and appends it; callers refresh the adapter themselves.
     */
    final void addChannel(String _text, String _code, boolean _check) {
        try {
            TaskSelData task = new TaskSelData();
            task.setName(_text);
            task.setCode(_code);
            task.setCheck(_check);
            channelList.add(task);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows flipper child _index, stops playback, and highlights the matching tab in orange with
     * its icon; any index other than 0 highlights the phone tab.
     */
    public void updateDetail(int _index) {
        viewFlipper.setDisplayedChild(_index);
        audioPlayer.stopPlayer();
        if (_index == 0) {
            voiceTab.setTextColor(Color.parseColor("#f98a14"));
            phoneTab.setTextColor(Color.parseColor("#000000"));
            voiceIcon.setVisibility(View.VISIBLE);
            phoneIcon.setVisibility(View.INVISIBLE);
        } else {
            phoneTab.setTextColor(Color.parseColor("#f98a14"));
            voiceTab.setTextColor(Color.parseColor("#000000"));
            phoneIcon.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.INVISIBLE);
        }
    }

    private android.view.View.OnClickListener selectChannelListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramAnonymousView) {
            // Leaves the clip preview for channel selection: shows the all-select row and the
            // list, hides playback and the post-recording buttons, and zeroes the times and
            // pendingCount; taskData keeps its content path and length.
            audioPlayer.stopPlayer();
            recordingLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_channel_all).setVisibility(
                    View.VISIBLE);
            channelListView.setVisibility(View.VISIBLE);
            channelBottomLayout.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.play_voice).setVisibility(View.GONE);
            voiceTimeText.setText("00分00秒");
            voiceDesText.setVisibility(View.VISIBLE);
            sendVoiceButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            selectChannelButton.setVisibility(View.GONE);
            voiceCancelButton.setVisibility(View.GONE);
            recordStartTime = 0L;
            recordEndTime = 0L;
            pendingCount = 0;
        }
    };

    private android.view.View.OnClickListener recordTouchListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramAnonymousView) {
            // Ignores clicks while a send is pending; linked mode then checks requestCount and the
            // BROAD_STATUS preference before submitting, and unlinked mode asks to place a phone
            // call instead.
            if (pendingCount < 1) {
                if (linkStatus) {
                    if (requestCount != 0) {
                        Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.send_tip2), Toast.LENGTH_SHORT).show();
                    } else if (PreferencesUtils.getSharePreBoolean(getContext(),
                            Constants.BROAD_STATUS)) {
                        Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.board_now),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Marks the send pending before submitTask, so a second click is ignored
                        // until the callback or a reset clears it.
                        pendingCount += 1;
                        sendingFlag = true;
                        submitTask();
                    }
                } else {
                    onCallDevice();
                }
            }
        }
    };

    private android.view.View.OnClickListener allChannelListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramAnonymousView) {
            // Clears every check when all are already checked; otherwise checks all, including
            // when only some are checked.
            if (isAllChecked()) {
                setAllSelectStatus(false);
            } else {
                setAllSelectStatus(true);
            }
        }
    };

    private android.view.View.OnClickListener voiceCancelListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramAnonymousView) {
            // Discards the clip preview and returns to the record button; unlike
            // selectChannelListener it leaves the channel list, the times and taskData as they
            // are.
            audioPlayer.stopPlayer();
            recordingLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.play_voice).setVisibility(View.GONE);
            voiceDesText.setVisibility(View.VISIBLE);
            voiceTimeText.setText("00分00秒");
            sendVoiceButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            selectChannelButton.setVisibility(View.GONE);
            voiceCancelButton.setVisibility(View.GONE);
            pendingCount = 0;
        }
    };

    private android.view.View.OnClickListener phoneCallListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramAnonymousView) {
            // Same guards as the send button except pendingCount; linked mode posts the temporary
            // output set and dials on success, unlinked mode shows the confirm-call dialog.
            if (linkStatus) {
                if (requestCount != 0) {
                    Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.send_tip2), Toast.LENGTH_SHORT)
                            .show();
                } else if (PreferencesUtils.getSharePreBoolean(getContext(),
                        Constants.BROAD_STATUS)) {
                    Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.board_now),
                            Toast.LENGTH_SHORT).show();
                } else {
                    tempOutPutSet();
                }
            } else {
                onCallDevice();
            }
        }
    };

    /**
     * Sets every channel to select, updates the all icon to match and refreshes the list; on an
     * empty list only the icon changes.
     */
    final void setAllSelectStatus(boolean select) {
        for (int i = 0; i < channelList.size(); i++) {
            channelList.get(i).setCheck(select);
        }
        if (select) {
            allSelectedIcon.setImageResource(R.drawable.icon_selected);
        } else {
            allSelectedIcon.setImageResource(R.drawable.icon_unselect);
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Joins checked codes, each followed by a comma, so codes 3 and 7 checked give "3,7,". An
     * empty list or nothing checked gives "all". The trailing comma is kept here, unlike in
     * tempOutPutSet.
     */
    private String getArea() {
        String area = "";
        for (int z = 0; z < channelList.size(); z++) {
            TaskSelData tmp = channelList.get(z);
            if (tmp.getCheck()) {
                area += tmp.getCode() + ",";
            }
        }
        if (channelList.size() <= 0 || area.length() <= 0) {
            area = "all";
        }
        return area;
    }

    /**
     * False for a null or empty list; otherwise true only when every channel is checked, returning
     * at the first unchecked one.
     */
    final boolean isAllChecked() {
        boolean result = false;
        if (channelList != null && channelList.size() != 0) {
            for (int i = 0; i < channelList.size(); i++) {
                if (!channelList.get(i).getCheck()) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    final void submitTask() {
        // The area is sent as getArea built it, with its trailing comma or as "all".
        String area = getArea();
        if (area.length() > 0 && !area.equals("")
                || channelList.size() <= 0) {
            // Counted before the request, so send and call clicks are blocked until the callback
            // decrements it.
            requestCount++;
            // Fresh ids for each send, so the same clip sent twice goes out under different ids.
            taskData.mTUuidString = getUUid();
            taskData.mResIdString = getUUid();
            UpdataTaskToServer myTask = new UpdataTaskToServer(getContext(),
                    new onTaskExecute() {

                        @Override
                        public void reload(int code,
                                           final ArrayList<String> sendPhone, final String sendResult) {
                            // Every callback code first releases the counters and resets the view,
                            // then shows a message: 501 a fixed message, 1 a failure, 2 that the
                            // previous send has not ended, and 0 with sendResult "1" a calling
                            // notice plus CALL_PHONE_DEVICE set to true.
                            requestCount--;
                            pendingCount = 0;
                            sendingFlag = false;
                            resetRecordingView();
                            if (code == 501) {
                                Toast.makeText(
                                        getContext(),
                                        "该资源已经存在，不能重复广播",
                                        Toast.LENGTH_SHORT).show();
                            } else if (code == 1) {
                                Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.send_failed),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (code == 0) {
                                if (sendResult.equals("1")) {
                                    Toast.makeText(
                                            getContext(),
                                            DateUtil.getString(
                                                    getContext(),
                                                    R.string.call_ing),
                                            Toast.LENGTH_SHORT).show();
                                    PreferencesUtils.putSharePre(getContext(),
                                                    Constants.CALL_PHONE_DEVICE, true);
                                }
                            } else if (code == 2) {
                                Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.last_no_end), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    });
            // broadMode follows linkStatus; the call flag, a name prefixed with TRUENAME, and the
            // recorded path and length from taskData go with the request.
            myTask.setType(broadMode);
            myTask.setIsCall(true);
            myTask.sendTaskToServer(taskData.mTUuidString,
                    PreferencesUtils.getSharePreStr(getContext(), "TRUENAME")
                            + "-"
                            + DateUtil.getString(getContext(),
                            R.string.net_call_new), taskData.mTContentString,
                    area, "1", taskData.mTlen, "", 1, taskData.mResIdString,
                    taskData.mExcueCount, true, false);
        } else {
            // Built once and shown again on later misses.
            if (noSelectDialog == null) {
                noSelectDialog = new AlertDialog.Builder(getContext())
                        .setTitle(DateUtil.getString(getContext(), R.string.call_phone_tip))
                        .setMessage(DateUtil.getString(getContext(), R.string.sel_output))
                        .setNegativeButton(DateUtil.getString(getContext(), R.string.enter), null).create();
            }
            noSelectDialog.show();
        }
    }

    public void onCallDevice() {
        // Its positive button calls callPhone and its negative button only dismisses.
        if (callDialog == null) {
            callDialog = new AlertDialog.Builder(getContext())
                    .setTitle(DateUtil.getString(getContext(), R.string.call_phone_tip))
                    .setMessage(DateUtil.getString(getContext(), R.string.call_or_not))
                    .setPositiveButton(DateUtil.getString(getContext(), R.string.enter), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callPhone();
                        }
                    })
                    .setNegativeButton(DateUtil.getString(getContext(), R.string.chanel), null).create();
        }
        callDialog.show();
    }

    /**
     * Builds the checked-code list the way getArea does, strips the trailing comma, wraps it with
     * the device code, a timestamp and tokens in a tempOutPutSet command, and posts it through
     * TempOutPutSetTask, whose success path dials.
     */
    public void tempOutPutSet() {
        String channelIds = "";

        for (int z = 0; z < channelList.size(); z++) {
            TaskSelData tmp = channelList.get(z);
            if (tmp.getCheck()) {
                channelIds += tmp.getCode() + ",";
            }
        }
        // Example: codes 3 and 7 checked give "3,7,", trimmed below to "3,7"; nothing checked
        // gives "all", which has no comma to strip.
        if (channelList.size() <= 0 || channelIds.length() <= 0) {
            channelIds = "all";
        }

        if (channelIds != null && channelIds.length() != 0
                || channelList.size() <= 0) {
            try {
                // Strips the trailing comma of the joined list, when there is one.
                // Any exception is ignored.
                if (channelIds.endsWith(",")) {
                    channelIds = channelIds.substring(0, channelIds.length() - 1);
                }
            } catch (Exception ex) {

            }

            // encodeStr depends on broadMode through getBroadToken, while token and basetoken come
            // from the account. A JSON error is only logged, and whatever fields were added before
            // it are still sent.
            JSONObject cardJson = new JSONObject();
            try {
                cardJson.put("command", "tempOutPutSet");
                cardJson.put("commDesc", "tempOutPutSet");
                cardJson.put("sid", PreferencesUtils.getSharePreStr(getContext(), "DEVICECODE"));
                cardJson.put("timeStamp", com.campus.conmon.Utils.GetTimeStamp());
                cardJson.put("encodeStr", getBroadToken());
                cardJson.put("token", PreferencesUtils.getSharePreStr(getContext(), "EncodeStr"));
                cardJson.put("basetoken", Tools.getBasetoken());
                // sim and mobilenum are fixed literal values, not read from preferences.
                cardJson.put("sim", "13000000000");
                JSONObject s = new JSONObject();
                s.put("mobilenum", "13000000000");
                s.put("outputid", channelIds.toString());
                cardJson.put("data", s);

            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Posts three form fields: the command JSON as data, plus token and basetoken repeated
            // outside it. The capacity of 1 only sizes the list at first.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
                    1);
            nameValuePair.add(new BasicNameValuePair("data", cardJson.toString()));
            nameValuePair.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(getContext(), "EncodeStr")));
            nameValuePair.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
            // The constructor starts the request itself; no reference to the task is kept.
            new TempOutPutSetTask(nameValuePair);


        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(DateUtil.getString(getContext(), R.string.call_dev_phone))
                    .setMessage(DateUtil.getString(getContext(), R.string.sel_output))
                    .setPositiveButton(DateUtil.getString(getContext(), R.string.enter), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    })
                    .setNegativeButton(DateUtil.getString(getContext(), R.string.chanel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    }).show();
        }
    }


    /**
     * broadMode 1 signs with the device_udp_token preference; any other mode uses the account's
     * EncodeStr.
     */
    private String getBroadToken() {
        if (broadMode == 1) {
            return PreferencesUtils.getSharePreStr(getContext(), "device_udp_token");
        }
        return PreferencesUtils.getSharePreStr(getContext(), "EncodeStr");
    }

    /**
     * Dials the Simcard preference with ACTION_CALL; null or fewer than 5 characters only shows a
     * toast. Any exception from starting the call, such as a SecurityException without call
     * permission, is swallowed.
     */
    final void callPhone() {
        try {
            String simCard = PreferencesUtils.getSharePreStr(getContext(), "Simcard");
            if (simCard == null) {
                Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.no_call_phone), Toast.LENGTH_SHORT).show();
            } else if (simCard.length() < 5) {
                Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.no_call_phone), Toast.LENGTH_SHORT).show();
            } else {
                Intent preIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + simCard));
                getContext().startActivity(preIntent);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Starts recording exactly as the record button's ACTION_DOWN does, for callers outside the
     * touch flow; stopRecoder is its counterpart.
     */
    public void recoderAudio() {
        try {
            isRecording = true;
            recordStartTime = new Date().getTime();
            stopPlayer();
            recordButton.setImageResource(R.drawable.btn_record_down);
            voiceTimeText.setText("00分00秒");
            voiceDesText.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
            // The file name is a yyyyMMddHHmmss stamp plus .mp3, so two starts within the same
            // second produce the same name.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = s.format(new Date());
            String tempFileName = date + ".mp3";
            String guanbopath = creatSoundPath();
            String savePath = guanbopath + "/" + tempFileName;
            // The full path is stored before recording starts, so playback and the send use this
            // file.
            taskData.mTContentString = savePath;
            recordDialog.start(guanbopath, tempFileName);
            // Ticks every 500 ms until isRecording turns false; the flag is checked before the
            // sleep, so one more tick can follow a stop.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            if (!isRecording) {
                                break;
                            }
                            Thread.sleep(500);
                            Message aciton = new Message();
                            aciton.what = 9;
                            timerHandler.sendMessage(aciton);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a per-account folder under Tools.getExternDir(context, 0), creating it and its
     * parents when missing; the account_username preference is trimmed before use.
     */
    public String creatSoundPath() {
        final String account = PreferencesUtils.getSharePreStr(getContext(), "account_username").trim();
        // 保存于手机指定帐号目录下
        final String sdRecordingPath = Tools.getExternDir(getContext(), 0) + "/" + account;
        File dir = new File(sdRecordingPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        }
        return sdRecordingPath;
    }

    /**
     * Null-checks the player before stopping it.
     */
    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Counterpart of recoderAudio, matching the record button's ACTION_UP: it acts only while
     * recording and when the dialog exists, and swallows any exception.
     */
    public void stopRecoder() {
        try {
            ImageView audio_bg_imge = (ImageView) rootView.findViewById(R.id.audio_bg_imge);
            if (isRecording) {
                isRecording = false;
                if (recordDialog != null) {
                    recordDialog.stop();
                    recordEndTime = new Date().getTime();

                    long m = recordEndTime - recordStartTime;
                    // Clips under 2,000 ms are rejected with a toast and the panel returns to the
                    // hint; the file path stays in taskData.
                    if (recordEndTime - recordStartTime < 2000) {
                        recordingLayout.setVisibility(View.GONE);
                        voiceDesText.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.time_samll, Toast.LENGTH_SHORT)
                                .show();
                    } else {

                        // Length in whole seconds, e.g. 5,700 ms gives 5; playback later passes
                        // mTlen * 1000, here 5,000 ms.
                        taskData.mTlen = (int) m / 1000;
                        if (rootView.findViewById(R.id.play_voice).getVisibility() == View.GONE) {
                            rootView.findViewById(R.id.play_voice).setVisibility(
                                    View.VISIBLE);
                        }
                        // Shows the formatted length followed by the listen prompt string.
                        voiceTimeLabel.setText(formatDuration(m) + " " + getResources().getString(R.string.listen_frist));
                        // Replaced with each accepted recording; it plays whatever path taskData
                        // holds when clicked.
                        rootView.findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                audioPlayer.play(taskData.mTContentString, (long) taskData.mTlen * 1000);
                                audioPlayer.setPlayingListener(new HomeworkAudioPlayer.OnPlayingListener() {

                                    @Override
                                    public void OnStartPlaying(String audiPath) {
                                    }

                                    @Override
                                    public void OnStopPlaying(String audiPath) {
                                    }
                                });
                            }
                        });
                        voiceDesText.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        sendVoiceButton.setVisibility(View.VISIBLE);
                        selectChannelButton.setVisibility(View.VISIBLE);
                        voiceCancelButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Restores the panel after a send: hides the channel list and all-select row, brings back the
     * record button and hint, and zeroes the times and pendingCount; every submitTask callback
     * calls it.
     */
    final void resetRecordingView() {
        audioPlayer.stopPlayer();
        recordingLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_channel_all).setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        channelBottomLayout.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.play_voice).setVisibility(View.GONE);
        voiceTimeText.setText("00分00秒");
        voiceDesText.setVisibility(View.VISIBLE);
        sendVoiceButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        selectChannelButton.setVisibility(View.GONE);
        voiceCancelButton.setVisibility(View.GONE);
        recordStartTime = 0L;
        recordEndTime = 0L;
        pendingCount = 0;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and appends only non-zero parts with
     * their unit strings; e.g. 3,725,000 ms is 3,725 s, giving 1 hour, 2 minutes and 5 seconds.
     * Under one second it returns an empty string.
     */
    private String formatDuration(long _recordTime) {

        int allSecond = (int) (_recordTime / 1000);
        int minute = allSecond / 60;
        int second = allSecond % 60;
        int hour = minute / 60;
        int tempMiu = minute % 60;

        String result = "";
        if (hour > 0) {
            result += hour + getResources().getString(R.string.hour);
        }
        if (tempMiu > 0) {
            result += tempMiu + getResources().getString(R.string.minute);
        }
        if (second > 0) {
            result += second + getResources().getString(R.string.second);
        }
        return result;
    }

    public boolean getLinkStatus() {
        return linkStatus;
    }

    /**
     * Keeps broadMode in step: 1 when linked, 0 otherwise.
     */
    public void setLinkStatus(boolean _status) {
        linkStatus = _status;
        if (linkStatus) {
            broadMode = 1;
        } else {
            broadMode = 0;
        }
    }

    /**
     * Press-and-hold recording: ACTION_DOWN starts recording and the timer thread, ACTION_UP stops
     * it and offers the clip, and other actions change nothing. When disabled it returns false, so
     * the press is not handled here.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (enabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isRecording = true;
                        recordStartTime = new Date().getTime();
                        stopPlayer();
                        recordButton
                                .setImageResource(R.drawable.btn_record_down);
                        voiceTimeText.setText("00分00秒");
                        voiceDesText.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.VISIBLE);
                        SimpleDateFormat s = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        String date = s.format(new Date());
                        String tempFileName = date + ".mp3";
                        String guanbopath = creatSoundPath();
                        String savePath = guanbopath + "/" + tempFileName;
                        // Same path handling as recoderAudio; playback and the send read this
                        // file.
                        taskData.mTContentString = savePath;

                        recordDialog.start(guanbopath, tempFileName);
                        // The thread exits on its own once ACTION_UP clears isRecording.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                while (true) {
                                    try {
                                        if (!isRecording) {
                                            break;
                                        }
                                        Thread.sleep(500);
                                        Message aciton = new Message();
                                        aciton.what = 9;
                                        timerHandler.sendMessage(aciton);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ImageView audio_bg_imge = (ImageView) rootView.findViewById(R.id.audio_bg_imge);
                        if (isRecording) {
                            isRecording = false;
                            if (recordDialog != null) {
                                recordDialog.stop();
                                recordEndTime = new Date().getTime();

                                long m = recordEndTime - recordStartTime;
                                // Same 2,000 ms threshold as stopRecoder; holding for 1.5 s shows
                                // the too-short toast and leaves taskData.mTlen unchanged.
                                if (recordEndTime - recordStartTime < 2000) {
                                    recordingLayout.setVisibility(View.GONE);
                                    voiceDesText.setVisibility(View.VISIBLE);
                                    Toast.makeText(getContext(), R.string.time_samll, Toast.LENGTH_SHORT)
                                            .show();
                                } else {

                                    // Whole seconds, e.g. 65,000 ms gives 65, and formatDuration
                                    // shows it as 1 minute 5 seconds.
                                    taskData.mTlen = (int) m / 1000;
                                    if (rootView.findViewById(R.id.play_voice).getVisibility() == View.GONE) {
                                        rootView.findViewById(R.id.play_voice).setVisibility(
                                                View.VISIBLE);
                                    }
                                    voiceTimeLabel.setText(formatDuration(m) + " " + getResources().getString(R.string.listen_frist));
                                    rootView.findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            audioPlayer.play(taskData.mTContentString, (long) taskData.mTlen * 1000);
                                            audioPlayer.setPlayingListener(new HomeworkAudioPlayer.OnPlayingListener() {

                                                @Override
                                                public void OnStartPlaying(String audiPath) {
                                                }

                                                @Override
                                                public void OnStopPlaying(String audiPath) {
                                                }
                                            });
                                        }
                                    });
                                    voiceDesText.setVisibility(View.GONE);
                                    recordingLayout.setVisibility(View.GONE);
                                    recordButton.setVisibility(View.GONE);
                                    sendVoiceButton.setVisibility(View.VISIBLE);
                                    selectChannelButton.setVisibility(View.VISIBLE);
                                    voiceCancelButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Sends the prepared form fields as soon as it is constructed and handles the reply in
     * onResult.
     */
    public class TempOutPutSetTask implements HttpTask.HttpResult {
        public TempOutPutSetTask(List<NameValuePair> nameValuePair) {
            HttpTaskInfo httpTaskInfo = new HttpTaskInfo();
            httpTaskInfo.context = getContext();
            httpTaskInfo.strTip =DateUtil.getString(getContext(), R.string.start_call);
            httpTaskInfo.nameValuePair = nameValuePair;
            httpTaskInfo.bShowBoolean = true;
            httpTaskInfo.reult = this;
            String url = "";
            // Linked mode posts to the stored device_udp_ip on port 23021; otherwise to
            // Constants.SERVICE_URL.
            if (broadMode == 1) {
                url = PreferencesUtils.getSharePreHttpStr(getContext(),
                        "device_udp_ip")
                        + ":23021/HttpIServiceMgr";
            } else {
                url = Constants.SERVICE_URL;
            }
            new HttpTask(httpTaskInfo).execute(url);
        }

        @Override
        public void onResult(HttpResponseResult httpresponse) {
            try {
                // Dials only when data.resultFlag is "0"; otherwise shows data.resultInfo in a
                // toast. Parse errors are swallowed with no message.
                JSONObject data = new JSONObject(httpresponse.getReturnStr());
                JSONObject dataInfo = data.getJSONObject("data");
                String result = com.campus.conmon.Utils.isNull(dataInfo, "resultFlag");
                if (result.equals("0")) {
                    callPhone();
                } else {
                    Toast.makeText(getContext(), com.campus.conmon.Utils.isNull(dataInfo, "resultInfo"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {

            }
        }
    }
}
