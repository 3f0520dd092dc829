/*
 * Shows a pop-up dialog for the newest stored early-warning message, lets the user ignore it or
 * open the related page, and can play an attached video. onCreate runs initViews to size the
 * window and image area before loadWarnMessage reads the latest message from the database, parses
 * its text into warnInfo and fills those views, so the order matters. Both buttons report the
 * choice to MyIntentService with studyMessage and warnInfo; the view button then routes through
 * openTargetPage to a history page, a business page or a camera player. A video plays from the
 * disk cache when present; otherwise downVideoEvent downloads it and relays a path or URL through
 * handler to playVideo.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.aihuavideo.CameraUtil;
import com.campus.camera.VideoPlayActivity;
import com.campus.conmon.CamerExpandData;
import com.campus.conmon.CameraData;
import com.campus.safetrain.SafeAlertActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.control.NotificationControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.EarlyWarnInfo;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.service.MyIntentService;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.videoPlayer.MediaController;
import com.mx.garrano.view.videoPlayer.SuperVideoPlayer;
import com.mx.garrano.view.videoPlayer.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EarlyWarningPopActivity extends Activity implements View.OnClickListener {
    /**
     * 当前收到的预警消息
     */
    private StudyMessage studyMessage;
    private TextView warnContent, warnTime;
    /**
     * 忽略、查看
     */
    private TextView ignoreButton, viewButton;
    private ImageView warnImage, videoIcon, warnIcon;
    private RelativeLayout warnImageLayout;
    /**
     * 标识,是否从通知栏通知链接过来的
     */
    private boolean fromNotify = false;
    /**
     * 预警消息json对象
     */
    private EarlyWarnInfo warnInfo = new EarlyWarnInfo();
    /**
     * 图像区域长宽
     */
    private int layoutWidth, layoutHeight;
    /**
     * 屏幕长宽
     */
    private int screenWidth, screenHeight;
    private AnimationDrawable warnAnimation;
    private SuperVideoPlayer videoPlayer;
    private Loading loading;
    /**
     * 视频回调
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl videoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            videoPlayer.stopPlay();
            videoIcon.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
        }

        @Override
        public void onSwitchPageType() {
            // Landscape means the player is expanded, so this goes back to portrait with SHRINK;
            // any other orientation goes to landscape with EXPAND.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {
        }

        @Override
        public void onVideoPlayError() {
            videoIcon.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            Toast.makeText(EarlyWarningPopActivity.this, "视频加载中，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 视频下载
     */
    protected AsyEvent downVideoEvent = new AsyEvent() {
        @Override
        public void onFailure(Object result) {
            try {
                // A result of "-1" only closes the loading dialog with a network message and plays
                // nothing; any other failure result is passed on as the URL to play.
                if ("-1".equals(result.toString())) {
                    loading.close("网络不可用,请检查您的网络设置");
                } else {
                    loading.close(null);
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    Bundle data = new Bundle();
                    data.putString("url", result.toString());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.close("视频下载失败，请重试");
                    }
                }
            }
        }

        @Override
        public void onStart() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onSuccess(Object result) {
            try {
                loading.close(null);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("url", DiskCacheUtils.getDiskCacheFilePath(EarlyWarningPopActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, result.toString()));
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.close("视频下载失败，请重试");
                    }
                }
            }
        }
    };
    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The failure path (-1) and the success path (1) are handled alike: both play
                // whatever string arrived under "url".
                case -1:
                case 1:
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    playVideo(url);
                    break;
                case 0:
                    loading.showTitle("视频下载中……");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构造摄像机列表信息
     *
     * @param data
     * @return
     */
    private String buildCameraListJson(CamerExpandData data) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < data.getCameraList().size(); i++) {
                CameraData d = data.getCameraList().get(i);
                JSONObject json = new JSONObject();
                json.put("name", d.getName());
                json.put("id", d.getId());
                json.put("outputcode", d.getOutputcode());
                array.put(json);
            }
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        warnContent = (TextView) findViewById(R.id.tv_warn_content);
        warnTime = (TextView) findViewById(R.id.tv_warn_time);
        ignoreButton = (TextView) findViewById(R.id.tv_ignore);
        viewButton = (TextView) findViewById(R.id.tv_view);
        warnImageLayout = (RelativeLayout) findViewById(R.id.rl_warn_img);
        warnImage = (ImageView) findViewById(R.id.iv_warn_img);
        videoIcon = (ImageView) findViewById(R.id.iv_warn_video_icon);
        warnIcon = (ImageView) findViewById(R.id.iv_warn_icon);
        videoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setVideoPlayCallback(videoPlayCallback);
        // Loading the animation list makes getDrawable return an AnimationDrawable, which onResume
        // starts and onStop stops.
        warnIcon.setImageResource(R.drawable.warning_animation_list);
        warnAnimation = (AnimationDrawable) warnIcon.getDrawable();

        Window window = getWindow();
        // Zero decor padding with full width and wrap-content height stretches the dialog window
        // across the whole screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = WindowManager.LayoutParams.FILL_PARENT;
        lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lps);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The image area is the screen width less 20dp, with height three fifths of that; for a
        // 1080px screen where dip2px gives 60, width is 1020 and height 1020*3/5 = 612,
        // multiplying before dividing to keep integer precision.
        layoutHeight = (screenWidth - Utils.dip2px(this, 20.0F)) * 3 / 5;
        layoutWidth = screenWidth - Utils.dip2px(this, 20.0F);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) warnImageLayout.getLayoutParams();
        params.height = layoutHeight;
        params.width = layoutWidth;
        warnImageLayout.setLayoutParams(params);

        // The loading dialog is created here once and shared by downVideoEvent and the handler.
        loading = new Loading(this, R.style.alertdialog_theme);
    }

    /**
     * 启动预警处理服务
     *
     * @param type 处理类型
     */
    private void startHandleService(int type) {
        // onClick passes type 1 for ignore and 2 for view; the bundle reads warnInfo and
        // studyMessage, so this must only run after loadWarnMessage has found a message.
        Intent intent = new Intent(this, MyIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handletype", type);
        bundle.putString("alarminfoid", warnInfo.getAlarminfoid());
        bundle.putString("msgDate", studyMessage.getDate() + "");
        bundle.putSerializable("msg", studyMessage);
        intent.putExtra("bundle", bundle);
        intent.putExtra("flagTask", EarlyWarningPopActivity.class.toString());
        this.startService(intent);
    }
    /**
     * 播放视频
     *
     * @param url
     */
    private void playVideo(String url) {
        // The icon is hidden and the player shown before loading so the player is visible while
        // the video starts.
        videoIcon.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        Video video = new Video();
        video.setVideoUrl(url);
        videoPlayer.loadVideo(video);
    }

    /**
     * 加载预警信息
     */
    private void loadWarnMessage() {
        // Reads the latest stored message matching these query arguments; when there is none the
        // pop-up closes at once.
        studyMessage = DBManager.Instance(this).getNotifyMessageDb().queryLastestOneMsg(301, 0, 0);
        if (studyMessage == null) {
            finish();
            return;
        }
        warnInfo = EarlyWarnOperator.parserWarnData(studyMessage.getTextContent());
        warnContent.setText(studyMessage.getMessageTitle());
        if (!StringUtils.isNullOrEmpty(warnInfo.getAlarmtime())) {
            // A non-zero numeric alarm time is formatted as HH:mm:ss; otherwise the text form
            // drops its first eleven characters, so text of the form yyyy-MM-dd HH:mm:ss leaves
            // HH:mm:ss, and text shorter than that throws and is shown whole.
            if (warnInfo.getAlarmtimelong() != 0) {
                warnTime.setText(Utils.formatDate(warnInfo.getAlarmtimelong(), "HH:mm:ss"));
            } else {
                String time = "";
                try {
                    time = warnInfo.getAlarmtime().substring(11);
                } catch (Exception e) {
                    time = warnInfo.getAlarmtime();
                }
                warnTime.setText(time);
            }
        } else {
            // With no alarm time the time view is removed from the layout rather than shown empty.
            warnTime.setVisibility(View.GONE);
        }
        String imgUrl = studyMessage.getImgContent();
        if (!StringUtils.isNullOrEmpty(imgUrl)) {
            // The default warning drawable covers loading, failure and empty URLs; power-of-two
            // sampling, RGB_565 and no memory or disk caching keep the image cheap to hold.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.warn_default) // resource or
                    // drawable
                    .showImageOnFail(R.drawable.warn_default) // resource or
                    // drawable
                    .showImageForEmptyUri(R.drawable.warn_default) // resource
                    // or
                    // drawable
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
                    .cacheOnDisc(false).build();
            ImageLoader.getInstance().displayImage(imgUrl, warnImage, options);
        }
        // The audio content field holds the video URL that onClick plays; without it the icon is
        // hidden and gets no listener.
        if (!StringUtils.isNullOrEmpty(studyMessage.getAudioContent())) { // 有视频资料
            videoIcon.setOnClickListener(this);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        ignoreButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
    }

    /**
     * 打开对应的预警页面
     */
    private void openTargetPage() {
        // getCamerExpandData is read before isCameraEmpty is checked, so it must return an object
        // even when the message carries no camera.
        String ipStr = warnInfo.getCamerExpandData().getIp();
        int devicesType = warnInfo.getCamerExpandData().getDevicesType();
        if (warnInfo.isCameraEmpty()) {
            // With an alarm id the history page opens for it; without one, append data routes
            // through MenuHelp, and failing that the history page still opens with the empty id.
            if (!TextUtils.isEmpty(warnInfo.getAlarminfoid())) {
                Intent intent = new Intent(EarlyWarningPopActivity.this,
                        EarlyWarnHistoryInfoActivity.class);
                intent.putExtra("alarminfoid", warnInfo.getAlarminfoid());
                intent.putExtra("position", -1);
                intent.putExtra("status", "-100");
                startActivity(intent);
                finish();
            } else {
                if (studyMessage != null && !TextUtils.isEmpty(studyMessage.getMessage_append_data())) {
                    MenuHelp menuHelp = new MenuHelp(this);
                    menuHelp.parse2Business(studyMessage);
                    finish();
                } else {
                    Intent intent = new Intent(EarlyWarningPopActivity.this,
                            EarlyWarnHistoryInfoActivity.class);
                    intent.putExtra("alarminfoid", warnInfo.getAlarminfoid());
                    intent.putExtra("position", -1);
                    intent.putExtra("status", "-100");
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // The IP must split on dots into exactly four parts; split drops trailing empty
            // strings, so a value ending in a dot gives fewer than four and is rejected.
            if (StringUtils.isNullOrEmpty(ipStr)
                    || ipStr.split("\\.").length != 4) {
                Toast.makeText(EarlyWarningPopActivity.this,
                        DateUtil.getString(this,R.string.camre_ip_error), Toast.LENGTH_SHORT).show();
                viewButton.setClickable(true);
                return;
            }
            // get(0) throws on an empty camera list, which lands in the catch below and shows the
            // parse-error message.
            try {
                // 摄像机列表是不为空的
                CameraData d = warnInfo.getCamerExpandData()
                        .getCameraList().get(0);
                Intent intent = null;
                // Device type 400 opens VideoPlayActivity; every other type opens AiHuaPlayer with
                // the same extras.
                if (warnInfo.getCamerExpandData().getDevicesType() == 400) {
                    intent = new Intent(EarlyWarningPopActivity.this,
                            VideoPlayActivity.class);
                } else {
                    intent = new Intent(EarlyWarningPopActivity.this,
                            AiHuaPlayer.class);
                }
                intent.putExtra("taskFlag", EarlyWarningPopActivity.class.toString());
                intent.putExtra("cameraId", warnInfo.getCameraid());
                intent.putExtra("taskList", (Serializable) warnInfo.getTaskList());
                intent.putExtra("alarminfoid", warnInfo.getAlarminfoid());
                intent.putExtra("ip", warnInfo.getCamerExpandData().getIp());
                intent.putExtra("port", warnInfo.getCamerExpandData().getPort());
                intent.putExtra("user", warnInfo.getCamerExpandData()
                        .getUsername());
                intent.putExtra("password", warnInfo.getCamerExpandData()
                        .getPassword());
                // The channel extra is sent as a string or an integer depending on the device
                // type; Integer.valueOf throws on a non-numeric id, which the catch reports as a
                // parse error.
                if (CameraUtil.isChannelIdString(devicesType))
                    intent.putExtra("chanel", d.getId());
                else
                    intent.putExtra("chanel", Integer.valueOf(d.getId()));
                intent.putExtra("stream", warnInfo.getCamerExpandData()
                        .getStream());
                intent.putExtra("resolution", warnInfo.getCamerExpandData()
                        .getResolution());
                intent.putExtra("cameraname", d.getName());
                intent.putExtra("camerlist", buildCameraListJson(warnInfo.getCamerExpandData()));
                intent.putExtra("device", warnInfo.getCamerExpandData()
                        .getVideodevcicename());
                intent.putExtra("devicestype", warnInfo.getCamerExpandData()
                        .getDevicesType());
                // Selection index 0 matches camera d, the first entry of the list sent in
                // camerlist.
                intent.putExtra("selpos", 0);
                intent.putExtra("videodeviceid", warnInfo.getCamerExpandData()
                        .getVideodeviceid());
                intent.putExtra("sversion", warnInfo.getCamerExpandData()
                        .getSversion());
                intent.putExtra("mac", warnInfo.getCamerExpandData().getMac());
                intent.putExtra("outputcode", d.getOutputcode());
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EarlyWarningPopActivity.this,
                        DateUtil.getString(this,R.string.camre_ip_parser_error), Toast.LENGTH_SHORT).show();
                viewButton.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ignore:
                // 忽略
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.tv_ignore)) {
                    startHandleService(1);
                    finish();
                }
                break;
            case R.id.tv_view:
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.tv_view)) {
                    startHandleService(2);
                    openTargetPage();
                }
                break;
            case R.id.iv_warn_video_icon:
                // A non-null cached path plays immediately; otherwise the file is downloaded
                // asynchronously and downVideoEvent drives the loading dialog and playback.
                String videoUrl = studyMessage.getAudioContent();
                String filePath = DiskCacheUtils.getDiskCacheFilePath(this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl);
                if (filePath != null) { // 有缓存文件 直接播放
                    playVideo(filePath);
                } else {
                    DiskCacheUtils.asynCacheFile2Local(this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl, downVideoEvent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_early_warning_pop);
        // The layout is set first, then the pop-up closes without loading anything if
        // SafeAlertActivity is already in front.
        if (Utils.isTopActivity(this, SafeAlertActivity.class.getName())) {// SafeAlertActivity 在前台时直接关闭页面
            finish();
            return;
        }
        fromNotify = getIntent().getBooleanExtra("notifyIntent", false);
        initViews();
        loadWarnMessage();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the dialog can only be left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any new intent delivered to this instance closes it rather than refreshing its content.
        finish();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The warning animation runs only while the dialog is visible, and the notification with
        // id 2 is cleared each time it resumes.
        warnAnimation.start();
        NotificationControl.getInstance(this).clear(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        warnAnimation.stop();
    }
}
