/*
 * Runs an audio-only network broadcast panel. A tap on the record button asks for confirmation,
 * then connects an RtmpSender to a URL built by NetBroadHelper. Once the sender connects, the
 * helper and the CameraLivingView are started, but the broadcast is marked live only when the
 * helper reports success on a path ending in /status/audiolive/start. Failures from the sender,
 * the living view, the helper's results or its timeout all lead to BROAD_READY_TO_START and stop
 * the stream. The broadcasting and connecting flags are read by background threads that tick a
 * TimerHandler to redraw the elapsed time or the connecting dots, and stopMqtt clears them and
 * releases the living view.
 */
package com.campus.broadcast.bottom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.NetBroadHelper;
import com.campus.broadcast.interceptor.BroadViewListener;
import com.campus.publishlive.ui.CameraLivingView;
import com.campus.view.dialog.AlertDialog;
import com.liveutil.configuration.CameraConfiguration;
import com.liveutil.configuration.VideoConfiguration;
import com.liveutil.stream.packer.rtmp.RtmpPacker;
import com.liveutil.stream.sender.rtmp.RtmpSender;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Bottom panel that streams audio over RTMP as a network broadcast. The flags broadcasting and
 * connecting drive the state; setNetBroadState sets them, apart from stopMqtt clearing them at
 * teardown, and it must run on the UI thread, which is why callbacks go through postNetBroadState.
 */
public class BroadNetView extends LinearLayout implements NetBroadHelper.RtmpTimeOutInterface {

    //广播步骤
    private static final int BROAD_READY_TO_START = 0x0000;
    private static final int BROAD_CONNECTED = 0x0001;
    private static final int BROAD_CONNECTING = 0x0002;
    /**
     * BROAD_ERROR only shows a toast and changes no flag, so onTimeOut posts BROAD_READY_TO_START
     * right after it.
     */
    private static final int BROAD_ERROR = 0x0003;
    //连接状态  正常 正在改善
    private static final int STATE_NORMAL = 0x0000;
    private static final int STATE_IMPROVE = 0x0001;
    private View contentView;
    /**
     * Written only by setLinkStatus: STATE_IMPROVE when linked, STATE_NORMAL otherwise.
     */
    private int linkState = 0;//0正常  1正在改善网络

    //分区
    private String areaCode = "all";
    /**
     * areaCode starts as "all" and is what netBroadHelper.start receives when the sender connects;
     * an empty code makes onNetBroadCallDevice show a tip dialog instead of the start
     * confirmation.
     */
    private String areaName = "全部分区";
    //是否正分区在展开
    private boolean areaExpanded = false;

    private LinearLayout areaLayout;

    private TextView areaTextView;//分区TextView
    private ImageView areaArrow;//分区文字前的图标

    private ImageView recordButton;

    //开始录像显示文字
    private TextView netBroadDes;
    //录像计时或时间
    private long startTime;

    private BroadViewListener listener;

    private AlertDialog dialog;

    /**
     * Built in initViews with the no-argument Handler constructor, so it binds to the Looper of
     * the thread constructing the view, and ticks sent from executor threads are handled there.
     */
    private TimerHandler handler;
    /**
     * broadcasting is true in both the connecting and connected states, so a record tap in either
     * one stops the stream; connecting is true only while waiting for the server. Each flag also
     * keeps one timer thread looping until it turns false.
     */
    private boolean broadcasting;
    private boolean connecting;

    private NetBroadHelper netBroadHelper;
    private CameraLivingView livingView;
    private VideoConfiguration videoConfig;
    private RtmpSender rtmpSender;
    /**
     * Starts at videoConfig.maxBps when the sender connects and is then moved only by onNetGood
     * and onNetBad.
     */
    private int bitrate;
    private ImageView voiceIcon;

    public BroadNetView(Context context) {
        this(context, null);
    }

    public BroadNetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public BroadNetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.layout_broad_net, this);

        areaLayout = (LinearLayout) contentView.findViewById(R.id.ll_area);
        areaLayout.setOnClickListener(areaClickListener);
        areaTextView = (TextView) contentView.findViewById(R.id.area_click_textview);
        areaArrow = (ImageView) contentView.findViewById(R.id.iv_area);

        livingView = (CameraLivingView) contentView.findViewById(R.id.liveView);
        netBroadDes = (TextView) contentView.findViewById(R.id.tv_net_broad_des);
        recordButton = (ImageView) contentView.findViewById(R.id.record_net_broad);
        voiceIcon = (ImageView) contentView.findViewById(R.id.iv_voice_des);
        recordButton.setOnClickListener(recordClickListener);

        findViewById(R.id.cancle_textview).setOnClickListener(cancelClickListener);
        handler=new TimerHandler();
        initNetBroadHelper();
        initLiving();
    }

    /**
     * Runs setNetBroadState on the UI thread, at once when already on it and queued otherwise, so
     * posts from one thread keep their order. getContext() must be an Activity, or the cast throws
     * ClassCastException.
     */
    private void postNetBroadState(final int state){
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNetBroadState(state);
            }
        });
    }

    /**
     * Same Activity requirement as postNetBroadState; the toast itself uses the MyApplication
     * instance as its context.
     */
    private void showToast(final String msg){
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化广播帮助类
    private void initNetBroadHelper(){
        // Without a stored user code the helper is never created and netBroadHelper stays null.
        // Stopping a stream or a sender callback would then throw
        // NullPointerException; only startStreaming and stopMqtt check for null.
        String devicecode= PreferencesUtils.getSharePreStr(getContext(),"USER_CODE");
        if (TextUtils.isEmpty(devicecode)) return;
        netBroadHelper=NetBroadHelper.getInstence(devicecode, new NetBroadHelper.RtmpCallBackInterface() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean connect, String msg, String path) {
                // Only results whose path ends in /status/audiolive/start or
                // /status/audiolive/heart are acted on; a null msg or path, or any other path, is
                // ignored. Success counts only for the start path: it resets startTime so the
                // clock counts from the server's confirmation, starts the heart timer and posts
                // BROAD_CONNECTED.
                if(connect){
                    if (msg!=null&&path!=null&&path.trim().endsWith("/status/audiolive/start")) {
                        startTime = System.currentTimeMillis();
                        netBroadHelper.startHeartTimer();
                        postNetBroadState(BROAD_CONNECTED);
                    }
                }else{
                    // A failed start shows the server message, returns to ready and stops both the
                    // helper and the living view.
                    if (msg!=null&&path!=null&&path.trim().endsWith("/status/audiolive/start")) {
                        showToast(msg);
                        postNetBroadState(BROAD_READY_TO_START);
                        try {
                            netBroadHelper.stop();
                            livingView.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(msg!=null&&path!=null&&path.trim().endsWith("/status/audiolive/heart")){
                        if (broadcasting){
                            netBroadHelper.stop();
                            showToast(msg);
                        }
                        postNetBroadState(BROAD_READY_TO_START);
                        try {
                            livingView.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Both callbacks are attached before initMqttClient runs.
        netBroadHelper.setTimeOutCallBack(this);
        netBroadHelper.initMqttClient();
    }

    private void initLiving(){
        livingView.init();
        // noVideo is set through the class, not through livingView, so it holds for every
        // CameraLivingView.
        CameraLivingView.noVideo=true;
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();
        //只使用后摄像头
        builder.setOrientation(CameraConfiguration.Orientation.LANDSCAPE).setFacing(CameraConfiguration.Facing.BACK);
        CameraConfiguration cameraConfig = builder.build();
        livingView.setCameraConfiguration(cameraConfig);

        VideoConfiguration.Builder videoBuilder =new VideoConfiguration.Builder();
        // This 640x360 size is repeated in rtmpSender.setVideoParams below, and the packer's audio
        // parameters are repeated in rtmpSender.setAudioParams; change them together.
        videoBuilder.setSize(640, 360);
        videoConfig = videoBuilder.build();
        livingView.setVideoConfiguration(videoConfig);

        //RtmpPacker针对rtmp协议对音视频数据进行处理
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(44100, 16, false);
        livingView.setPacker(packer);

        rtmpSender = new RtmpSender();
        rtmpSender.setVideoParams(640, 360);
        rtmpSender.setAudioParams(44100, 16, false);
        // senderListener carries the start sequence on after startStreaming calls connect().
        rtmpSender.setSenderListener(senderListener);
        livingView.setSender(rtmpSender);

        livingView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void startError(int error) {
                // Whatever the error code, and even if stop() throws, the panel ends at
                // BROAD_READY_TO_START.
                try {
                    // 错误码 6 时不提示
                    if (error != 6) {
                        Toast.makeText(MyApplication.getInstance(),"广播失败",Toast.LENGTH_SHORT).show();
                    }
                    livingView.stop();
                } catch (Exception e) {
                }
                postNetBroadState(BROAD_READY_TO_START);
            }

            @Override
            public void startSuccess() {

            }
        });
    }

    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.selectChannel();
            }

        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets areaCode to the initial "all" and the arrow to up before handing off to
            // listener.cancel.
            areaCode = "all";
            areaArrow.setImageResource(R.drawable.arrow_up);
            if (listener != null) {
                listener.cancel();
            }
        }
    };

    private View.OnClickListener recordClickListener=new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Idle means neither flag is set. Otherwise (connecting or live) the tap stops the
            // stream; the state is set directly because clicks arrive on the UI thread, and it is
            // set first so the timer threads leave their loops on their next check.
            if(!broadcasting&&!connecting){
                onNetBroadCallDevice();
            }else{
                setNetBroadState(BROAD_READY_TO_START);
                try {
                    netBroadHelper.stop();
                    livingView.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //开始广播
    private void startStreaming(){
        // Does nothing when the helper is missing or creatRtmpUrl gives null or empty. With a URL
        // it enters BROAD_CONNECTING, which starts the dot animation, and hides the area bar; the
        // start continues in senderListener.onConnected.
        if (netBroadHelper == null) return;
        String url=netBroadHelper.creatRtmpUrl();
        if(!TextUtils.isEmpty(url)){
            setNetBroadState(BROAD_CONNECTING);
            netBroadHelper.startHeartTimer();
            rtmpSender.setAddress(netBroadHelper.creatRtmpUrl());
            rtmpSender.connect();
            setShowAreaText(false);
        }
    }

    //设置广播状态
    private void setNetBroadState(int state){
        switch (state) {
            case BROAD_READY_TO_START:
                recordButton.setImageDrawable(getResources().getDrawable(R.drawable.broad_incall_selector));
                netBroadDes.setText("通过网络进行实时广播");
                broadcasting=false;
                connecting=false;
                if (listener != null) {
                    listener.canScroll(true);
                }
                voiceIcon.setVisibility(View.GONE);
                setShowAreaText(true);
                break;
            case BROAD_CONNECTING:
                recordButton.setImageDrawable(getResources().getDrawable(R.drawable.broad_hangup_selector));
                // startTime is set here and set again when the server confirms the start, so the
                // clock shown after BROAD_CONNECTED counts from that confirmation.
                startTime = System.currentTimeMillis();
                netBroadDes.setText("正在连接...");
                voiceIcon.setVisibility(View.GONE);
                broadcasting=true;
                connecting=true;
                if (listener != null) {
                    listener.canScroll(false);
                }
                // Each call starts its own single-thread executor whose task sends message 11
                // every 800 ms while connecting stays true. shutdown() accepts no new tasks but
                // lets this loop run until the flag clears, after which the thread ends.
                ScheduledExecutorService scheduler1 = new ScheduledThreadPoolExecutor(1);
                scheduler1.execute(new Runnable() {
                    public void run() {
                        while (connecting) {
                            try {
                                Thread.sleep(800);
                                handler.sendEmptyMessage(11);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                scheduler1.shutdown();
                break;
            case BROAD_CONNECTED:
                recordButton.setImageDrawable(getResources().getDrawable(R.drawable.broad_hangup_selector));
                voiceIcon.setVisibility(View.VISIBLE);
                broadcasting=true;
                connecting=false;
                if (listener != null) {
                    listener.canScroll(false);
                }

                // Same pattern as the connecting ticker: message 10 every second while
                // broadcasting is true, until BROAD_READY_TO_START or stopMqtt clears the flag.
                ScheduledExecutorService scheduler2 = new ScheduledThreadPoolExecutor(1);
                scheduler2.execute(new Runnable() {
                    public void run() {
                        while (broadcasting) {
                            try {
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(10);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                scheduler2.shutdown();
                break;
            case BROAD_ERROR:
                Toast.makeText(MyApplication.getInstance(),"广播失败",Toast.LENGTH_SHORT).show();
                break;

        }

    }

    // 显示或隐藏分区栏
    private void setShowAreaText(boolean show) {
        // Showing always resets the arrow and collapsed mark and reports showTop(true); hiding
        // reports showTop(false).
        if (show) {
            areaLayout.setVisibility(View.VISIBLE);
            areaExpanded = false;
            areaArrow.setImageResource(R.drawable.arrow_up);
            if (listener != null) {
                listener.showTop(true);
            }
        } else {
            areaLayout.setVisibility(View.GONE);
            // If the area list is marked expanded, the mark is cleared and selectChannel is
            // called, the same call a tap on the area bar makes.
            if (areaExpanded) {
                areaExpanded = false;
                if (listener != null) {
                    listener.selectChannel();
                }
            }
            areaArrow.setImageResource(R.drawable.arrow_up);
            if (listener != null) {
                listener.showTop(false);
            }
        }

    }

    private boolean linked = false;

    public boolean getLinkStatus() {
        return linked;
    }

    public void onNetBroadCallDevice() {
        // areaCode must not be null, since setArea stores it unchecked. An empty code shows a tip
        // dialog with only a confirm button; otherwise the confirm button runs startClickListener
        // and so startStreaming. Each call builds a new dialog and replaces the field.
        if (areaCode.length() == 0) {
            dialog = new AlertDialog(getContext()).builder().setTitle(DateUtil.getString(getContext(), R.string
                    .call_phone_tip))
                    .setMsg(DateUtil.getString(getContext(), R.string.sel_output)).setNegativeButton(DateUtil
                            .getString(getContext(), R.string.enter), null);
            dialog.show();
        } else {
            dialog = new AlertDialog(getContext()).builder().setMsg(DateUtil.getString(getContext(), R.string
                    .netbroad_or_not_new))
                    .setPositiveButton(DateUtil.getString(getContext(), R.string.enter), startClickListener)
                    .setNegativeButton("取消", null);
            dialog.show();
        }

    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startStreaming();
        }
    };

    @Override
    public void onTimeOut() {
        // Both posts are queued in this order, so the error toast appears before the flags clear
        // and the timer threads stop.
        postNetBroadState(BROAD_ERROR);
        postNetBroadState(BROAD_READY_TO_START);
        try {
            livingView.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new code is used the next time the sender connects; the arrow and expanded mark return
     * to collapsed.
     */
    public void setArea(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
        areaTextView.setText(areaName);
        areaArrow.setImageResource(R.drawable.arrow_up);
        areaExpanded = false;
    }

    /**
     * Toggles between expanded (arrow down) and collapsed (arrow up); setArea and setShowAreaText
     * force it back to collapsed.
     */
    public void setAreaArrow() {
        if (!areaExpanded) {
            areaArrow.setImageResource(R.drawable.arrow_down);
            areaExpanded = true;
        } else {
            areaArrow.setImageResource(R.drawable.arrow_up);
            areaExpanded = false;
        }
    }

    public void setLinkStatus(boolean linked) {
        this.linked = linked;
        if (linked) {
            linkState = STATE_IMPROVE;
        } else {
            linkState = STATE_NORMAL;
        }
    }

    private class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                if (broadcasting) {
                    // The long difference is cast to int before dividing by 1000, then split into
                    // zero-padded minutes and seconds. For example, 125,000 ms gives 125 s, shown
                    // as 02:05; from 100 minutes on, the minutes take three digits.
                    int useTimeSec = (int) (System.currentTimeMillis() - startTime) / 1000;
                    int minutes = useTimeSec / 60;
                    int seconds = useTimeSec % 60;
                    String msString = "";
                    String ssString = "";
                    if (minutes < 10) {
                        msString = "0" + minutes;
                    } else {
                        msString = "" + minutes;
                    }
                    if (seconds < 10) {
                        ssString = "0" + seconds;
                    } else {
                        ssString = "" + seconds;
                    }
                    netBroadDes.setText(msString + ":" + ssString);
                }

            } else if (msg.what == 11) {
                // The connecting text set in BROAD_CONNECTING has 7 characters. Each tick adds a
                // dot until the text passes 9 characters, then it is cut back to its first 4, so
                // the length runs 7, 8, 9, 10, then 4, 5, … 10 and repeats.
                String text = netBroadDes.getText().toString();
                if (connecting) {
                    if (text.length() > 9) {
                        netBroadDes.setText(text.substring(0, 4));
                    } else {
                        netBroadDes.setText(text + ".");
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    //为接口设置监听事件
    public void setListener(BroadViewListener listener) {
        this.listener = listener;
    }

    private RtmpSender.OnSenderListener senderListener = new RtmpSender.OnSenderListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected() {
            try {
                netBroadHelper.start(areaCode);
                livingView.start();
                bitrate = videoConfig.maxBps;
            } catch (Exception e) {
            }
        }

        @Override
        public void onDisConnected() {
            // Any exception inside is dropped; the return to ready is posted regardless.
            try {
                netBroadHelper.stop();
                Toast.makeText(MyApplication.getInstance(),"广播失败",Toast.LENGTH_SHORT).show();
                livingView.stop();
            } catch (Exception e){}
            postNetBroadState(BROAD_READY_TO_START);
        }

        @Override
        public void onPublishFail() {
            try {
                Toast.makeText(MyApplication.getInstance(),"广播失败",Toast.LENGTH_SHORT).show();
                netBroadHelper.stop();
            } catch (Exception e){}
            postNetBroadState(BROAD_READY_TO_START);
        }

        @Override
        public void onNetGood() {
            // Raises the bitrate by 50 toward videoConfig.maxBps and keeps the new value only when
            // setVideoBps accepts it. For instance, with maxBps 800 and a bitrate of 700, two good
            // reports reach 800 and a third changes nothing.
            if ((bitrate + 50) <= videoConfig.maxBps) {
                int bps = bitrate + 50;
                if (livingView != null && livingView.setVideoBps(bps)) {
                    bitrate = bps;
                }
            }
        }

        @Override
        public void onNetBad() {
            // A 100 step that would go below minBps is skipped entirely, so at the low end the
            // bitrate can stay up to 99 above minBps.
            if ((bitrate - 100) >= videoConfig.minBps) {
                int bps = bitrate - 100;
                if (livingView != null && livingView.setVideoBps(bps)) {
                    bitrate = bps;
                }
            }
        }
    };

    public void stopMqtt() {
        // Flags are cleared first so both timer loops end at their next check; then the helper and
        // its MQTT client are stopped if present, and the living view is stopped and released.
        broadcasting = false;
        connecting = false;
        try {
            if(netBroadHelper!=null){
                netBroadHelper.stop();
                netBroadHelper.stopMqtt();
            }
            livingView.stop();
            livingView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
