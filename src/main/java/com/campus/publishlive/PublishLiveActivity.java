/*
 * Runs a full-screen camera screen that pushes a live stream over RTMP to the channel's rtmp path.
 * onCreate reads the LiveChannel and a from flag from the intent, and initCamera wires a
 * CameraLivingView with a packer and an RtmpSender. The first successful camera open connects the
 * sender, and sender callbacks then start the view, adjust the video bitrate or tear the stream
 * down. A Handler runnable counts elapsed seconds into the time label. Each alert's confirm button
 * stops the camera and asks the server to stop the live, and EventBus events about stopped lives,
 * plans or publish errors raise such an alert.
 */
package com.campus.publishlive;

import android.app.Activity;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.http.okgo.OKGoEvent;
import com.campus.live.LiveOperator;
import com.campus.live.bean.LiveStatusEvent;
import com.campus.publishlive.ui.CameraLivingView;
import com.campus.publishlive.ui.QualityPopWindow;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.safetrain.model.LiveChannel;
import com.campus.view.dialog.AlertDialog;
import com.liveutil.camera.CameraListener;
import com.liveutil.configuration.CameraConfiguration;
import com.liveutil.configuration.VideoConfiguration;
import com.liveutil.entity.PublishErrorEvent;
import com.liveutil.stream.packer.rtmp.RtmpPacker;
import com.liveutil.stream.sender.rtmp.RtmpSender;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @直播的主页面
 */
public class PublishLiveActivity extends Activity implements OnClickListener {

    /**
     * 摄像头展示view
     */
    private CameraLivingView livingView;

    /**
     * @直播间配置信息
     */

    private LiveChannel channel;

    /**
     * videoconfiguration
     */
    private VideoConfiguration videoConfiguration;

    /**
     * 是否推流 ,true表示已开始连接并推流
     */
    private boolean publishing;

    /**
     * rtmpsender
     */
    private RtmpSender sender;

    /**
     * 网速差的时候动态调整码率,动态获取上次的码率
     */
    private int currentBps;

    /**
     * progressbar
     */
    private ProgressBar progressBar;

    /**
     * loadingDialog
     */
    private Loading loadingDialog;

    /**
     * 是否正在退出直播,true正在退出，并显示退出进度的dialog
     */
    private boolean closing = false;

    /**
     * 提示信息dialog
     */
    private AlertDialog alertDialog;

    /**
     * 来源：1来自直播，其他来自安全培训
     */
    private int from = 0;

    /**
     * 是否是第一次打开摄像头
     */
    private boolean firstOpen = true;

    /**
     * 清晰度
     */
    private int quality = 1;

    /**
     * 清晰度设置popwindow
     */
    private QualityPopWindow qualityPopWindow;


    /**
     * 切换清晰度
     */
    private void switchQuality(int mquality) {
        // Nothing happens when the quality is unchanged, or once a PublishErrorEvent has set
        // connectionLost, so no new sender is connected after the connection is reported lost.
        if (this.quality == mquality || connectionLost) {
            return;// 质量未改变或者与服务器连接断开后不做切换
        }
        this.quality = mquality;
        if (mquality == 0) {
            qualityView.setText("低清");
        } else if (mquality == 1) {
            qualityView.setText("标清");
        } else {
            qualityView.setText("高清");
        }
        // The order matters: the stop notice goes out first, then the old sender stops and the
        // view pauses before the new configuration and sender are attached. The new sender's
        // onConnected restarts the view and resets currentBps to the new maxBps.
        sendStopMessage();// 切换前发送停止消息
        // 停止旧的推流
        sender.stop();
        livingView.pause();
        // 更新音视频设置
        VideoConfiguration.Builder builder = new VideoConfiguration.Builder();
        builder.setQuality(mquality);
        videoConfiguration = builder.build();

        livingView.setVideoConfiguration(videoConfiguration);

        // A fresh packer and sender get the same 44100 Hz mono audio settings as initCamera, and
        // the shared senderListener is reattached so bitrate and failure callbacks keep reaching
        // this activity.
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(44100, AudioFormat.CHANNEL_IN_MONO, false);
        livingView.setPacker(packer);

        sender = new RtmpSender();
        sender.setVideoQuality(mquality);
        sender.setAudioParams(44100, AudioFormat.CHANNEL_IN_MONO, false);
        sender.setSenderListener(senderListener);
        livingView.setSender(sender);
        sender.setAddress(channel.getRtmppath());
        // 开始切换推流
        sender.connect();

    }

    /**
     * @param seconds
     * @return
     */
    private String formatTime(int seconds) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // With showHours, minutes wrap at 60, so 3725 seconds gives 01:02:05. Without it, minutes
        // are not wrapped and 3725 gives 62:05.
        second = seconds % 60;
        if (showHours) {
            minute = seconds / 60 % 60;
            hour = seconds / 3600;
            mFormatBuilder.setLength(0);
            timeStr = mFormatter.format("%02d:%02d:%02d", hour, minute, second).toString();
        } else {
            minute = seconds / 60;
            mFormatBuilder.setLength(0);
            timeStr = mFormatter.format("%02d:%02d", minute, second).toString();
        }
        return timeStr;
    }

    /**
     * Reused by every formatTime call; the Formatter appends into this builder, so formatTime
     * empties it with setLength(0) before each format.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publishlive);
        // Keeps the display awake for as long as this window shows the stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        channel = (LiveChannel) getIntent().getSerializableExtra("channel");
        // When there is no channel or RTMP path, only the alert is shown; the views, the camera
        // and the EventBus registration are all skipped.
        if (channel == null || TextUtils.isEmpty(channel.getRtmppath())) {
            showMessage("直播频道有误！", 0);
            return;
        }
        from = getIntent().getIntExtra("from", 0);
        // Registration lets the onEventMainThread methods below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        try {
            initViews();
            initCamera();
        } catch (Exception e) {
        }

    }

    /**
     * 推流时长view
     */
    private TextView timeView;

    /**
     * @param message
     * @param showCancel
     */
    private void showMessage(String message, int showCancel) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Every alert shares positiveClickListener, so confirming any message, error notices
        // included, stops the camera and ends the live. An alert still open is dismissed first, so
        // only one is on screen.
        alertDialog = new AlertDialog(this).builder().setTitle("提示").setMsg(message).setPositiveButton("确定", positiveClickListener);

        // Only a showCancel of 1 adds a cancel button; the close button and the back key use it
        // for the end-live question.
        if (showCancel == 1) {
            alertDialog.setNegativeButton("取消", null);
        }
        alertDialog.setCancelable(false).show();
    }

    private void initViews() {
        livingView = (CameraLivingView) findViewById(R.id.liveView);
        progressBar = (ProgressBar) findViewById(R.id.progressConnecting);
        findViewById(R.id.iv_close).setOnClickListener(this);
        lightView = (ImageView) findViewById(R.id.iv_light);// 闪光灯View
        lightView.setOnClickListener(this);
        qualityView = (TextView) findViewById(R.id.tv_quality);
        // Quality switching is offered only when from is 0; other sources hide the label.
        if (from == 0) {
            qualityView.setOnClickListener(this);
        } else {
            qualityView.setVisibility(View.GONE);
        }
        timeView = (TextView) findViewById(R.id.tv_time);
        // Shows 00:00 at start, since showHours begins false.
        timeView.setText(formatTime(0));
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        livingView.init();
        CameraLivingView.noVideo = false;
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();
        // Uses the back camera in landscape with the same quality as the video configuration built
        // below.
        builder.setOrientation(CameraConfiguration.Orientation.LANDSCAPE).setFacing(CameraConfiguration.Facing.BACK);
        builder.setQuality(quality);
        CameraConfiguration configuration = builder.build();
        livingView.setCameraConfiguration(configuration);

        VideoConfiguration.Builder builder2 = new VideoConfiguration.Builder();
        builder2.setQuality(quality);
        videoConfiguration = builder2.build();
        livingView.setVideoConfiguration(videoConfiguration);

        livingView.setCameraOpenListener(new CameraListener() {

            @Override
            public void onOpenSuccess() {
                try {
                    // firstOpen makes only the first successful open start publishing; later
                    // successful opens do not connect again.
                    if (firstOpen) {
                        firstOpen = false;
                        startPublish();// 开启成功后开始推流
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onOpenFail(int error) {
                try {
                    // When the camera fails to open, the time label resets to zero and the timer
                    // chain is cancelled.
                    showMessage("启用摄像头失败！", 0);
                    timeView.setText(formatTime(0));
                    removeRunnable();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCameraChange() {

            }
        });

        // The sender gets no address here; startPublish sets it just before connecting.
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(44100, AudioFormat.CHANNEL_IN_MONO, false);
        livingView.setPacker(packer);

        sender = new RtmpSender();
        sender.setVideoQuality(quality);
        sender.setAudioParams(44100, AudioFormat.CHANNEL_IN_MONO, false);
        sender.setSenderListener(senderListener);
        livingView.setSender(sender);

        livingView.setLivingStartListener(new CameraLivingView.LivingStartListener() {

            @Override
            public void startSuccess() {
                try {
                    // Only the first start posts timerTask. Because the task reposts itself, a
                    // second post after a reconnect such as switchQuality would run two chains and
                    // count two seconds per second.
                    if (firstStart) {
                        Toast.makeText(PublishLiveActivity.this, "开始推流", Toast.LENGTH_SHORT).show();
                        handler.post(timerTask);
                        firstStart = false;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void startError(int error) {
                try {
                    showMessage("直播失败！", 0);
                    // A failed start stops the view and cancels the timer, alongside the alert.
                    livingView.stop();
                    removeRunnable();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 是否是第一次启动
     */
    private boolean firstStart = true;

    /**
     * 推流状态监听
     */
    private RtmpSender.OnSenderListener senderListener = new RtmpSender.OnSenderListener() {

        @Override
        public void onPublishFail() {
            try {
                // Hides the connecting spinner and stops the view. Clearing publishing makes
                // timerTask stop counting, and removeRunnable ends its chain.
                progressBar.setVisibility(View.GONE);
                showMessage("网络不好，推流失败！", 0);
                livingView.stop();
                publishing = false;
                removeRunnable();
            } catch (Exception e) {
            }
        }

        @Override
        public void onNetGood() {
            // Raises the bitrate in steps of 50 up to maxBps. For example, at 900 with maxBps 1000
            // it goes to 950, then 1000, then stays. currentBps changes only when setVideoBps
            // reports success.
            if (currentBps + 50 <= videoConfiguration.maxBps) {
                int newBitrateForStream = currentBps + 50;
                if (livingView != null && livingView.setVideoBps(newBitrateForStream)) {
                    currentBps = newBitrateForStream;
                }
            }
        }

        @Override
        public void onNetBad() {
            // Lowers the bitrate in steps of 100, not below minBps, so it drops twice as fast as
            // it climbs. For example, at 250 with minBps 200 the step would give 150, so nothing
            // changes.
            if (currentBps - 100 >= videoConfiguration.minBps) {
                int newBitrateForStream = currentBps - 100;
                if (livingView != null && livingView.setVideoBps(newBitrateForStream)) {
                    currentBps = newBitrateForStream;
                }
            }
        }

        @Override
        public void onDisConnected() {
            try {
                // Same teardown as onPublishFail, with a disconnect message.
                progressBar.setVisibility(View.GONE);
                showMessage("连接已断，无法继续直播！", 0);
                livingView.stop();
                publishing = false;
                removeRunnable();
            } catch (Exception e) {
            }
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected() {
            try {
                progressBar.setVisibility(View.GONE);
                // The view starts only once the sender is connected. Bitrate adaptation then
                // begins from maxBps and steps down on bad network reports.
                livingView.start();
                currentBps = videoConfiguration.maxBps;
            } catch (Exception e) {
            }
        }
    };

    /**
     * @开始推流
     */
    private void startPublish() {
        // publishing turns true as soon as connect is requested, but the timer only runs after
        // startSuccess has posted it.
        if (TextUtils.isEmpty(channel.getRtmppath())) {
            showMessage("推流地址为空！", 0);
        } else {
            sender.setAddress(channel.getRtmppath());
            progressBar.setVisibility(View.VISIBLE);
            sender.connect();
            publishing = true;
        }
    }

    /**
     * 在消息中附加直播计划信息
     */
    private void attachPlan(StudyMessage message) {
        if (message == null || channel == null) {
            return;
        }
        // Any failure inside the put calls is swallowed, and the partly filled object is still
        // attached under "plan".
        JSONObject nitice = new JSONObject();
        try {
            nitice.put("usercode", PreferencesUtils.getSharePreStr(this, "USER_CODE"));
            nitice.put("yaCode", channel.getYaCode());
            nitice.put("yaExeCode", channel.getYaExeCode());
            nitice.put("channelid", channel.getChannelid());
            nitice.put("bitRateType", quality);// 清晰度:0低清，1标清，2高清
            nitice.put("messageIgnore", "ignore");// 告诉后台程序不记录消息
        } catch (Exception e) {
        }
        message.addData("plan", nitice);
    }

    /**
     * 发送推流变更消息
     */
    private void sendStopMessage() {
        // The message goes from the stored USER_CODE to the channel's yaCode. A sender picture and
        // name are added only when KernerHouse returns the user's info.
        StudyMessage message = new StudyMessage();
        message.setTextContent("");
        message.setFromJID(PreferencesUtils.getSharePreStr(this, "USER_CODE"));
        message.setToJid(channel.getYaCode());
        message.setToName("");
        message.setLevel(4);
        message.setMessageType(1);
        StudyRouster myInfo = KernerHouse.instance().getMyInfo(this);
        if (myInfo != null) {
            message.setFromImageURL(myInfo.getHeadUrl());
            message.setFromName(myInfo.getNickName());
        }
        attachPlan(message);
        int deleviry = 3;
        new EncodeSendMessageThread(this, message, deleviry).setIgnore().excueThread();
    }

    protected Handler handler = new Handler();
    Runnable timerTask = new Runnable() {

        public void run() {
            // The task reposts itself every second even when not publishing. elapsedSeconds grows
            // only while publishing is true, so after a failure the label freezes until
            // removeRunnable cancels the chain.
            if (publishing) {
                elapsedSeconds++;
                timeView.setText(formatTime(elapsedSeconds));
            }
            // Locks the same handler object as removeRunnable, so a repost and a removal do not
            // run at the same time.
            synchronized (handler) {
                handler.postDelayed(timerTask, 1000);
            }
        }
    };

    private int elapsedSeconds = 0;
    private boolean showHours = false;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_close:// 关闭
                showMessage("确定要结束直播？", 1);
                break;
            case R.id.tv_quality:
                // The popup is built once and reused. It opens only when not already showing, and
                // setQuality brings it in line with the current quality first.
                if (qualityPopWindow == null || !qualityPopWindow.isShowing()) {
                    if (qualityPopWindow == null) {
                        qualityPopWindow = new QualityPopWindow(this, quality);
                        qualityPopWindow.setQualityListener(new QualityPopWindow.SelectQualityListener() {
                            @Override
                            public void selectQuality(int colorQuality) {
                                switchQuality(colorQuality);
                            }
                        });
                    }
                    qualityView.measure(0, 0);
                    qualityPopWindow.setQuality(quality);
                    // measure(0, 0) runs first so getMeasuredWidth is filled in. The x offset is
                    // minus 50dp plus half the label width; for example, a label 40dp wide gives
                    // an offset of -30dp.
                    qualityPopWindow.showAsDropDown(qualityView, -PreferencesUtils.dip2px(this, 50.0F) + qualityView.getMeasuredWidth() / 2, 0);
                }
                break;
            case R.id.iv_light:// 开关灯
                try {
                    livingView.switchTorch();
                    // The count's parity picks the icon: the first click makes it 1 and shows the
                    // off icon, and the second shows the on icon. If switchTorch throws, neither
                    // the count nor the icon changes.
                    torchClicks++;
                    if (torchClicks % 2 == 0) {
                        lightView.setImageResource(R.drawable.ic_yuan_live_light_on);
                    } else {
                        lightView.setImageResource(R.drawable.ic_yuan_live_light_off);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * 闪光灯点击次数
     */
    private int torchClicks = 0;

    /**
     * 设置闪光灯
     */
    private ImageView lightView;
    /**
     * 清晰度text
     */
    private TextView qualityView;

    /**
     * 点击弹出的确认回调事件
     */
    private OnClickListener positiveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The camera stops before the server request is sent. With no channel there is nothing
            // to stop, so the screen just finishes.
            stopCamera();// 停止
            if (channel == null) {
                finish();
                return;
            }
            if (from == 1) {
                // The stop request goes through LiveOperator when from is 1 and through
                // SafeTrainOperator otherwise. Both callbacks show the exit loading on start, and
                // each outcome calls hideExitLoading, which finishes the activity.
                new LiveOperator(PublishLiveActivity.this, liveCallback).stopLive(channel.getChannelid());
            } else {
                new SafeTrainOperator(PublishLiveActivity.this, safeTrainCallback).stopLive(channel.getYaCode(), channel.getYaExeCode(),
                        channel.getChannelid());
            }
        }
    };

    /**
     * 用户是否已经点击了关闭按钮
     */
    private boolean stoppedByUser = false;

    /**
     * 安全培训停止直播回调
     */
    private AsyEvent safeTrainCallback = new AsyEvent() {

        @Override
        public void onSuccess(Object o) {
            hideExitLoading();
        }

        @Override
        public void onStart() {
            showExitLoading();
        }

        @Override
        public void onFailure(Object o) {
            hideExitLoading();
        }
    };

    /**
     * 直播停止回调
     */
    private OKGoEvent liveCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object o) {
            hideExitLoading();
            // Posts the stopped status "2" for this channel on EventBus;
            // onEventMainThread(LiveStatusEvent) matches this same status and channel id.
            EventBus.getDefault().post(new LiveStatusEvent(channel.getChannelid(), "2"));
        }

        @Override
        public void onStart(Object o) {
            showExitLoading();
        }

        @Override
        public void onFailure(Object o) {
            hideExitLoading();
        }

        @Override
        public void onNetError(Object o) {
            hideExitLoading();
        }

    };

    private void stopCamera() {
        try {
            // Runs both after a confirm and again in onDestroy; any exception, such as from a view
            // that was never set, is printed and the rest is skipped.
            livingView.stop();
            livingView.release();
            removeRunnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @显示退出提示框
     */
    private void showExitLoading() {
        // Setting stoppedByUser here tells onDestroy that a stop request has already been sent.
        closing = true;//正在退出直播
        stoppedByUser = true;//用户已经点击退出按钮
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showTitle("退出直播中...");
        }
    }

    /**
     * @隐藏退出提示框
     */
    private void hideExitLoading() {
        closing = false;
        if (loadingDialog != null) {
            loadingDialog.close(null);
        }
        // Finishes on success, failure and network error alike, so leaving does not depend on the
        // server's answer.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
        // If the user never started the stop flow, this sends the server stop request here, with
        // no callback, so nothing waits on its result.
        if (!stoppedByUser && channel != null) {
            if (from == 1) {
                new LiveOperator(this, null).stopLive(channel.getChannelid());
            } else {
                new SafeTrainOperator(this, null).stopLive(channel.getYaCode(), channel.getYaExeCode(), channel.getChannelid());
            }
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * 直播状态变化
     *
     * @param event
     */
    public void onEventMainThread(LiveStatusEvent event) {
        // Only live-source screens react. Status "2" for this channel id raises an alert, and
        // confirming it stops the camera and ends the live.
        if (from != 1) {
            return;// 不来自直播，忽略
        }
        if (event != null && "2".equals(event.getStatus())) {
            try {
                if (event.getId().equals(channel.getChannelid())) {
                    showMessage("直播已停止，退出当前直播！", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否已断开
     */
    private boolean connectionLost = false;

    /**
     * @param event
     */
    public void onEventMainThread(PublishErrorEvent event) {
        if (event != null) {
            // connectionLost makes the alert appear once per screen, however many errors arrive,
            // and it also blocks later quality switches.
            if (!connectionLost) {
                connectionLost = true;
                showMessage("连接已断，无法继续直播！", 0);
            }
        }
    }

    /**
     * @param event
     */
    public void onEventMainThread(ISafeTrainEvent event) {
        if (from == 1) {
            return;// 来自直播，忽略
        }
        // Reacts only to a trainstop event whose plan execution code matches this channel's
        // yaExeCode.
        if (event != null && event.getStatus() == ISafeTrainEvent.mStatus.trainstop) {
            try {
                if (event.getData().getYazxCode().equals(channel.getYaExeCode())) {
                    showMessage("预案已停止，退出当前直播！", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按键返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving, and the menu key is consumed and does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showMessage("确定要结束直播？", 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (livingView != null) {
            // livingView is null when onCreate returned early, so resuming is skipped then.
            livingView.resume();
        }
    }

    /**
     * 移除runnable
     */
    public void removeRunnable() {
        synchronized (handler) {
            // Cancels any pending tick; the chain stays stopped until timerTask is posted again.
            handler.removeCallbacks(timerTask);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pauses the camera view when the screen is hidden; onStart resumes it.
            livingView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
