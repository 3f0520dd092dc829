/*
 * Plays one camera feed through a back end chosen by the intent's "devicestype" value: a
 * live-stream helper for types 0, 50, 300 and 500, or a SurfaceView driven by the vendor SDK,
 * network or MediaPlayer players. It also lets the user switch cameras, take snapshots and act on
 * the selected ones. initIntentData fills the shared fields, initPlayer builds the views and
 * snapshot grid, and a delayed handler message then starts playback through resumePlayback.
 * Lifecycle, surface and camera-switch code all dispatch on the static playerType. Snapshot
 * selection lives in each ItemData's check flag, in selectedImagePaths and in selectedCount, which
 * the selection handlers update together.
 */
package com.campus.aihuavideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.adapter.VideoAdapter;
import com.campus.aihuavideo.networkutils.RequestUtils;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.bottom.BroadMainDialog;
import com.campus.conmon.CameraData;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.danger.DangerEditActivity;
import com.campus.dhnetplayer.DHNetPlayer;
import com.campus.hknet.live.HkNetContrlPlayer;
import com.campus.hscroll.ItemData;
import com.campus.safetrain.ConductorNoStartActivity;
import com.campus.safetrain.ExecutorNoStartActivity;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.safetrain.SafeTrainStartActivity;
import com.campus.safetrain.SafefyTrainActivity;
import com.campus.videoplayer.DaHuaPlayer;
import com.campus.videoplayer.HKPlayer;
import com.campus.videoplayer.PDeviceInfo;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.EarlyWarnHistoryInfoActivity;
import com.mx.garrano.activity.EarlyWarnHistoryListActivity;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.model.EarlyWarnTask;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifiPopUpWindow;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大华，海康，远程录播,rtmp等视频播放页面
 */
public class AiHuaPlayer extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Used as the IntentFilter action in registerBroadcast; any broadcast carrying this action
     * reaches BroadProc, whose callback finishes the page.
     */
    public static String VIDEO_SCREAN_BROAD = "video_screan_broad";// 自定义消息，收到后退出该页面
    /**
     * 切换摄像头弹窗
     */
    PopupWindow popupWindow;
    /**
     * Render target for every type that does not use the live helper (1, 2, 100, 200, 400);
     * initPlayer hides it for types 0, 50, 300 and 500 and shows the live layout instead.
     */
    SurfaceView surfaceView;
    /**
     * Receiver created afresh on each registerBroadcast call; unregisterBroadcast uses whichever
     * instance was registered last.
     */
    private BroadProc broadProc;
    /**
     * 大华播放器
     */
    private DaHuaPlayer dahuaPlayer;
    /**
     * Holder of surfaceView; initPlayer attaches the callback that forwards create, change and
     * destroy events to the onSurface methods.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * 海康播放器
     */
    private static HKPlayer hkPlayer;
    /**
     * 大华网络播放器
     */
    private DHNetPlayer dhNetPlayer;
    /**
     * 海康互联网播放器
     */
    private HkNetContrlPlayer hkNetPlayer;
    /**
     * 上报选项弹窗
     */
    private ActionSheetDialog actionSheetDialog;
    /**
     * 跳转按钮
     */
    private Button interInfoButton;
    /**
     * History button, shown only in early-warning mode; it opens the alarm history list for
     * alarmCameraId.
     */
    private Button searchButton;
    /**
     * 预警任务列表
     */
    private ArrayList<EarlyWarnTask> taskList;
    /**
     * 来源页面标记
     */
    private String taskFlag;
    /**
     * 直播播放器帮助类
     */
    private LivePlayerHelp livePlayerHelper;
    /**
     * Created only in initEarlyWarning for the early-warning mode; every callback that calls it is
     * reached only from actions that exist in that mode (task list, "上报资料库").
     */
    private Loading loadingDialog;
    /**
     * Video view taken from livePlayerHelper; stays null for surface-based types, so code that
     * touches it first checks for a live type.
     */
    private PLVideoTextureView videoView;
    /**
     * Tab labels and underline views for the screenshot and task tabs; assigned only when an
     * early-warning task list was passed in.
     */
    private TextView picTab, picLine, taskTab, taskLine;
    /**
     * List of alarm tasks shown by the task tab; assigned only when the intent carries a task
     * list.
     */
    private ListView taskListView;
    /**
     * 编辑状态下的操作按钮
     */
    private Button sendImgsButton, selectAllButton, deleteButton;
    /**
     * 预警编号
     */
    private String alarmInfoId;
    /**
     * Camera id from the early-warning intent, passed to the history list screen by the
     * camera_search button.
     */
    private String alarmCameraId;
    /**
     * 广播弹窗
     */
    private BroadMainDialog broadDialog;
    /**
     * 播放控件
     */
    private MediaPlayer mediaPlayer;
    /**
     * 从哪个页面跳入
     */
    private String fromFlag = "";
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 竖屏时的高度
     */
    private int portraitHeight;
    /**
     * Retry prompt kept as a field so showPlayFailDialog can skip creating a second one while it
     * is showing.
     */
    private AlertDialog alertDialog;
    /**
     * 当前播放地址
     */
    private String rtmpUrl = "";
    /**
     * 播放器类型 0/500 直播流 1 大华 2 海康 50 rtmp/http流 100 海康互联网 200 大华网络 300 转码rtmp 400 rtsp原生播放
     */
    static int playerType = 0;
    /**
     * 当前播放摄像头
     */
    private String cameraId = "";
    /**
     * 播放通道
     */
    private int channelId = 0;
    /**
     * 视频地址流
     */
    private String streamId;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * ip
     */
    private String serverIp = "192.168.1.99";
    /**
     * 端口
     */
    private String serverPort = "37777";
    /**
     * 用户名
     */
    private String username = "admin";
    /**
     * 密码
     */
    private String password = "admin";

    /**
     * 分辨率
     */
    private String resolution;
    /**
     * 服务版本
     */
    private String sversion;
    /**
     * Passed to the internet player through setDeviceId before it logs in.
     */
    private String videoDeviceId;
    /**
     * 视频应用编号
     */
    private String outputCode;
    /**
     * Cameras offered in the switch popup; filled by parseCameraList and cleared in onNewIntent
     * before the new intent is parsed.
     */
    private ArrayList<CameraData> cameraList = new ArrayList<>();
    /**
     * Raw JSON array text from the intent's "camerlist" extra.
     */
    private String cameraListJson;
    /**
     * Title shown in the header by initViews on start-up.
     */
    private String cameraName;
    /**
     * Index of the camera now playing; the popup adapter marks this row and scrolls near it, and
     * both switch methods update it.
     */
    private int selectedPos = 0;
    /**
     * 首次resume标记
     */
    private boolean isFirstResume = true;
    /**
     * 海康登录中
     */
    private boolean isLoading = false;
    /**
     * 视频设备类型
     */
    private String videoDeviceType;
    /**
     * 摄像头mac地址，用于转码推流
     */
    private String macAddress;
    /**
     * Number of checked snapshots; kept equal to the count of checked ItemData entries by the
     * grid, select-all, invert and delete handlers.
     */
    private int selectedCount = 0;
    /**
     * Paths of checked snapshots, passed to the hazard report and uploaded by reportMaterials.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * True while the grid is in multi-select mode; grid taps then toggle selection instead of
     * opening the image pager.
     */
    private boolean isEditMode = false;
    /**
     * Snapshots shown in the grid, newest first; loadImages fills it from disk and addItem
     * prepends new captures.
     */
    private ArrayList<ItemData> imageItems = new ArrayList<ItemData>();
    /**
     * Grid adapter helper; notifyChange must be called after any change to check flags or edit
     * state so the grid redraws.
     */
    private PicHelp picHelper;
    /**
     * Snapshot grid; its padding is 10dp when there are images and zero when the list is empty.
     */
    private GridView imageGrid;
    /**
     * 播放器消息处理
     */
    Handler playerHandler = new Handler() {
        // Runs on the main thread, so view updates from worker-thread outcomes happen here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (hkPlayer != null) {
                        isLoading = true;
                        // streamId must be a numeric string here; isLoading is true only while
                        // preview_hk runs.
                        hkPlayer.preview_hk(Integer.parseInt(streamId));
                        findViewById(R.id.refreash_progress).setVisibility(
                                View.GONE);
                        isLoading = false;
                    }
                    break;
                case 1:
                    if (livePlayerHelper != null) {
                        // With a live helper, failure stops the stream and offers a retry dialog;
                        // surface-based players only get a toast.
                        livePlayerHelper.stopPlay("连接失败");
                        showPlayFailDialog(0);
                    } else {
                        Toast.makeText(AiHuaPlayer.this, R.string.connect_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    findViewById(R.id.refreash_progress).setVisibility(View.GONE);

                    break;

                case 4:
                    // Sent one second after creation by delayResume; invalidate asks the surface
                    // view to redraw after playback restarts.
                    resumePlayback();
                    surfaceView.invalidate();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * UI更新
     */
    Handler uiHandler = new Handler() {
        // Progress messages from the upload callbacks: -1 closes the loader with a failure text, 0
        // shows the 1-based image index being uploaded (obj), and 1 shows the final report stage.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    loadingDialog.close("图片上传失败，请重试");
                    break;
                case 0:
                    // For example, obj 2 shows "第2上传中……" while the second image uploads.
                    loadingDialog.showTitle("第" + msg.obj.toString() + "上传中……");
                    break;
                case 1:
                    loadingDialog.showTitle("资料上报中……");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 安全预案
     */
    private SafeTrainStruct safeTrainStruct;
    /**
     * Handles the safe-train status lookup started by getSafeTrainStatus; it copies the role,
     * execution code, group id and run flag into safeTrainStruct before choosing the next screen.
     */
    private AsyEvent safeTrainStatusCallback = new AsyEvent() {

        @Override
        public void onFailure(Object data) {
            // A non-empty String payload is shown as is; any other payload, or a failed cast,
            // falls back to the generic text.
            try {
                loadingDialog.close(null);
                String det = (String) data;
                if (det != null && det.length() > 0) {
                    Toast.makeText(AiHuaPlayer.this, det,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AiHuaPlayer.this, "预案状态获取失败",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(AiHuaPlayer.this, "预案状态获取失败",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onStart() {
            loadingDialog.showTitle("正在加载...");
        }

        @Override
        public void onSuccess(Object data) {
            try {
                loadingDialog.close(null);
                // The payload is expected to be a SafeTarinSatus; a wrong type throws and ends in
                // the catch toast.
                SafeTarinSatus tarinSatus = (SafeTarinSatus) data;
                safeTrainStruct.setMyRole(tarinSatus.getRole());
                safeTrainStruct.setYazxCode(tarinSatus.getYaExeCode());
                safeTrainStruct.setClusterId(tarinSatus.getGroupId());
                safeTrainStruct.setYaRunType(tarinSatus.getYaFlag());
                Intent intent = new Intent();
                // Role "0" opens a web view of the plan and returns. If building the URL throws,
                // the empty catch lets control fall through to the routing below.
                if ("0".equals(tarinSatus.getRole())) {
                    try {
                        intent.setClass(AiHuaPlayer.this, WebviewActivity.class);
                        intent.putExtra("title",
                                safeTrainStruct.getYaTitle());
                        // The user name is URL-encoded twice with UTF-8 and inserted through the
                        // %s placeholder, while user code and org id go in raw.
                        String url = Constants.SAFE_TRAIN_WEB
                                + "/yaAllView.action?action=pcView&listvo.yaCode="
                                + safeTrainStruct.getYaCode();
                        intent.putExtra(
                                "url",
                                String.format(
                                        url
                                                + "&userCode="
                                                + PreferencesUtils
                                                .getSharePreStr(AiHuaPlayer.this,
                                                "USER_CODE")
                                                + "&userName=%s&yaOrgCode="
                                                + PreferencesUtils
                                                .getSharePreStr(AiHuaPlayer.this,
                                                "ORGID"),
                                        URLEncoder.encode(URLEncoder.encode(PreferencesUtils
                                                .getSharePreStr(AiHuaPlayer.this,
                                                "USERNAME"), "UTF-8"), "UTF-8")
                                )
                        );
                        startActivity(intent);
                        return;

                    } catch (Exception e) {
                    }
                }
                // Run flag "2" opens the started-plan screen with the status; otherwise role "1"
                // opens the conductor screen and every other role opens the executor screen.
                if ("2".equals(tarinSatus.getYaFlag())) {
                    intent.setClass(AiHuaPlayer.this, SafeTrainStartActivity.class);
                    intent.putExtra("status", tarinSatus);
                } else {
                    if ("1".equals(safeTrainStruct.getMyRole())) {
                        intent.setClass(AiHuaPlayer.this,
                                ConductorNoStartActivity.class);
                    } else {
                        intent.setClass(AiHuaPlayer.this,
                                ExecutorNoStartActivity.class);
                    }
                }
                // All three routes also receive the updated safeTrainStruct under "data".
                intent.putExtra("data", safeTrainStruct);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(AiHuaPlayer.this, "预案状态获取失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Result of alarmTaskExec for non-plan tasks; on failure the payload's text is shown when
     * present, and the loader is closed in every case.
     */
    private AsyEvent safeTrainStartCallback = new AsyEvent() {

        @Override
        public void onFailure(Object data) {
            if (data == null) {
                Toast.makeText(AiHuaPlayer.this, "启动失败，请重试！",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AiHuaPlayer.this, data.toString(),
                        Toast.LENGTH_SHORT).show();
            }
            loadingDialog.close(null);
        }

        @Override
        public void onStart() {
            loadingDialog.showTitle("启动中……");
        }

        @Override
        public void onSuccess(Object data) {
            Toast.makeText(AiHuaPlayer.this, "启动成功！",
                    Toast.LENGTH_SHORT).show();
            loadingDialog.close(null);
        }

    };
    /**
     * 横屏正常切换
     */
    private View.OnClickListener resizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only toggles the requested orientation and the bottom bar; resizing the video and
            // hiding the other panels happen in onConfigurationChanged.
            ImageView imageView = (ImageView) findViewById(R.id.iv_resize);
            // Any orientation other than forced landscape, including the unspecified start state,
            // switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.monitor_resize1);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.monitor_resize2);
            }
        }
    };
    /**
     * 点击播放框显示切换摄像头弹窗
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPopupWindow();
        }
    };
    /**
     * 上报资料
     */
    private AsyEvent reportCallback = new AsyEvent() {

        // Closes the loader; edit mode and the selection are kept so the user can retry.
        @Override
        public void onFailure(Object data) {
            loadingDialog.close(null);
            Toast.makeText(AiHuaPlayer.this, "资料上报失败，请重试",
                    Toast.LENGTH_SHORT).show();
        }

        // Routed through uiHandler so the loader title changes on the main thread.
        @Override
        public void onStart() {
            uiHandler.sendEmptyMessage(1);
        }

        // Leaves edit mode and clears the selection only after the server accepts the report.
        @Override
        public void onSuccess(Object data) {
            loadingDialog.close(null);
            toggleEditMode();
            clearSelection();
            Toast.makeText(AiHuaPlayer.this, "资料上报成功",
                    Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * 上传资料
     */
    private AsyEvent uploadCallback = new AsyEvent() {

        /**
         * 成功次数
         */
        private int successCount = 0;
        /**
         * 失败次数
         */
        private int failCount = 0;
        // Comma-joined upload results, built with a leading comma that is stripped before
        // reporting.
        private String uploadedImages = "";

        // Each upload result counts once; the progress message names the next image while one
        // remains, and once all results are in with any failure, the failure message is sent and
        // the counters reset for the next batch.
        @Override
        public void onFailure(Object data) {
            failCount++;
            // With 3 images and this as the first result, 0+1+1 = 2 ≤ 3, so "第2" is shown; on the
            // third result, 4 > 3 and no progress message is sent.
            if (failCount + successCount + 1 <= selectedImagePaths.size()) {
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = (failCount + successCount + 1);
                uiHandler.sendMessage(message);
            }
            // Counters are only reset when every selected image has reported, so one batch must
            // finish before another starts.
            if (successCount + failCount == selectedImagePaths.size()) {
                uiHandler.sendEmptyMessage(-1);
                successCount = 0;
                failCount = 0;
                uploadedImages = "";
            }
        }

        @Override
        public void onStart() {
        }

        // Collects each successful upload and, after the last result, reports the joined list only
        // if no upload failed.
        @Override
        public void onSuccess(Object data) {
            successCount++;
            String img = data.toString();
            if (failCount + successCount + 1 <= selectedImagePaths.size()) {
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = (failCount + successCount + 1);
                uiHandler.sendMessage(message);
            }
            // Only the part before the first ';' of each response is kept; for example "a;x" then
            // "b;y" build ",a,b".
            uploadedImages += "," + img.split(";")[0];
            if (successCount + failCount == selectedImagePaths.size()) {
                // For example ",a,b" becomes "a,b", which is then reported against alarmInfoId;
                // any failure in the batch skips the report entirely.
                if (failCount == 0) {
                    if (uploadedImages.length() > 0) {
                        uploadedImages = uploadedImages.substring(1);
                    }
                    new EarlyWarnOperator(AiHuaPlayer.this, reportCallback)
                            .reportAlarmImg(alarmInfoId, uploadedImages);
                } else {
                    uiHandler.sendEmptyMessage(-1);
                }
                successCount = 0;
                failCount = 0;
                uploadedImages = "";
            }
        }

    };

    /**
     * Rebuilds the layout for the new orientation: landscape goes fullscreen and hides the title,
     * list and bottom panels, and portrait restores them. The video is resized through the live
     * helper for live types, or through surfaceView's layout params for the others.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.statusbar_padding).setBackgroundColor(
                    Color.parseColor("#00000000"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().invalidate();
            // Types 0, 50, 300 and 500 render through livePlayerHelper, so they resize through it
            // instead of the surface.
            if (playerType == 0 || playerType == 50 || playerType == 300
                    || playerType == 500) {
                livePlayerHelper.setLandscape();
            } else {
                // The params are changed in place without setLayoutParams; the relayout triggered
                // by the configuration change applies them.
                FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) surfaceView
                        .getLayoutParams();
                layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            findViewById(R.id.ll_container).setVisibility(View.GONE);
            findViewById(R.id.tile_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.statusbar_padding).setBackgroundColor(
                    Color.parseColor("#303540"));
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the fullscreen bit from the current window flags, keeping any others.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (playerType == 0 || playerType == 50 || playerType == 300
                    || playerType == 500) {
                livePlayerHelper.setPortrait();
            } else {
                // Restores the size computed in initPlayer from the stream resolution.
                FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) surfaceView
                        .getLayoutParams();
                layout_params.height = portraitHeight;
                layout_params.width = screenWidth;
            }
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            findViewById(R.id.tile_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialization order matters. initIntentData sets playerType and connection fields that
     * everything else reads. initDhNetPlayer must create dhNetPlayer before initPlayer calls
     * setDhNetPlayerView. initEarlyWarning needs imageGrid from initPlayer for switchTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.campus_aihua_video);
        // Registration lets onEventMainThread receive RequestUtils.UpdateEvent; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        initIntentData();
        initDhNetPlayer();
        initPlayer();
        findViewById(R.id.statusbar_padding).setBackgroundColor(
                Color.parseColor("#303540"));
        initEarlyWarning();
        // Starts playback one second later through playerHandler message 4, rather than in
        // onResume on first launch.
        delayResume();
        registerBroadcast();

    }

    /**
     * Nulling playerHandler first makes the HK login thread and sendPlayerMessage drop late
     * results instead of posting to a finished page.
     */
    @Override
    protected void onDestroy() {
        playerHandler = null;
        unregisterBroadcast();
        try {
            // Errors while stopping the live view are ignored so the remaining teardown still
            // runs.
            if (playerType == 0 || playerType == 300 || playerType == 50) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {

        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * In landscape, Back returns to portrait instead of leaving the page; in portrait it behaves
     * normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first resume after creation or a new intent is skipped because delayResume starts
     * playback then. Later resumes restart playback directly, and type 200 logs in again first
     * because pausePlayback destroyed its player.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (!isFirstResume) {
                if (playerType == 200) {
                    initDhNetPlayer();
                    setDhNetPlayerView();
                }
                resumePlayback();
            } else {
                isFirstResume = false;
            }
            // Any snapshot selection is dropped whenever the page returns to the foreground.
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops or destroys the active player when the page leaves the screen; onResume rebuilds it.
     */
    @Override
    protected void onStop() {
        try {
            pausePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Reuses this instance for a new camera. It stops the current player and receiver, clears
     * camera and snapshot lists, then repeats the same setup sequence as onCreate with the new
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            pausePlayback();
            unregisterBroadcast();
            cameraList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must precede initIntentData and initEarlyWarning, which both read getIntent().
        setIntent(intent);
        if (imageItems != null && imageItems.size() > 0) {
            imageItems.clear();
        }
        initIntentData();
        initDhNetPlayer();
        initPlayer();
        initEarlyWarning();
        // Resets the flag so the onResume after this call does not start playback a second time
        // alongside delayResume.
        isFirstResume = true;
        delayResume();
        registerBroadcast();

    }

    /**
     * 延迟一秒后恢复播放
     */
    private void delayResume() {
        // A single-thread executor sleeps one second and then posts message 4. If playerHandler
        // was nulled in the meantime, the send throws and the exception is printed.
        ScheduledExecutorService ex = new ScheduledThreadPoolExecutor(1);
        ex.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    playerHandler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown lets the queued task finish and then releases the thread.
        ex.shutdown();
    }

    /**
     * 恢复播放流
     */
    private void resumePlayback() {
        // Live types resume the existing helper. Types 1, 2 and 100 rebuild their player from
        // scratch because pausePlayback destroyed it. Type 200 reloads registration and restarts
        // the camera, and type 400 creates a new MediaPlayer.
        switch (playerType) {
            case 0:
            case 50:
            case 300:
            case 500:
                livePlayerHelper.resume();
                break;
            case 1:
                initDahuaPlayer();
                break;
            case 2:
                loginHkPlayer();
                break;
            case 100:
                initHkNetPlayer();
                break;
            case 200:
                dhNetPlayer.loadAllreg();
                int flag = dhNetPlayer.startPlayer(cameraId);
                findViewById(R.id.refreash_progress).setVisibility(
                        View.GONE);
                if (flag == -1) {
                    Tools.toast(AiHuaPlayer.this, "播放失败！", "播放失败！",
                            Toast.LENGTH_SHORT);
                }
                break;
            case 400:
                playLocalMedia();
                break;
            default:
                break;
        }
    }

    /**
     * 暂停播放流
     */
    private void pausePlayback() {
        // Live types only pause. The SDK players are destroyed or stopped, and the MediaPlayer is
        // released, so resumePlayback must recreate them.
        try {
            switch (playerType) {
                case 0:
                case 300:
                case 50:
                case 500:
                    livePlayerHelper.pause();
                    break;
                case 1:
                    dahuaPlayer.destoryPlayer();
                    break;
                case 2:
                    destroyHkPlayer();
                    break;
                case 100:
                    if (hkNetPlayer != null) {
                        hkNetPlayer.stop();
                    }
                    break;
                case 200:
                    dhNetPlayer.destoryNetPlayer();
                    break;
                case 400:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建surface,获取surfaceview
     */
    private void onSurfaceCreated() {
        // Only type 1 and type 200 need the surface event; other types either bind the surface
        // themselves or do not use it.
        try {
            switch (playerType) {
                case 1:
                    // 初始化大华播放器surface
                    dahuaPlayer.InitSurface();
                    break;
                case 200:
                    dhNetPlayer.surfaceCreated();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * surface 变化时更新播放器
     */
    private void onSurfaceChanged() {
        try {
            switch (playerType) {
                case 1:// 大华播放器更新surface
                    dahuaPlayer.InitSurface();
                    break;
                case 200:
                    dhNetPlayer.surfaceChanged();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * surface 销毁时停止播放
     */
    private void onSurfaceDestroyed() {
        try {
            // Clears the cached bitmap that captureMediaPlayer reads from surfaceView.
            surfaceView.destroyDrawingCache();
            switch (playerType) {
                case 100:
                    if (hkNetPlayer != null) {
                        hkNetPlayer.stop();
                    }
                    break;
                case 200:
                    dhNetPlayer.surfaceDestroyed();
                    break;
                case 400:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据播放器类型播放当前摄像头
     */
    private void playCurrentCamera() {
        // Plays the camera now selected in cameraId or channelId without rebuilding the page; each
        // type needs its own way to switch sources.
        try {
            switch (playerType) {
                case 0:
                case 500:
                    findViewById(R.id.refreash_progress).setVisibility(
                            View.GONE);
                    // Types 0 and 500 rebuild the full URL from the new camera id; see
                    // buildPlayUrl.
                    livePlayerHelper.setPath(buildPlayUrl(cameraId));
                    break;
                case 1:
                    dahuaPlayer.changeChanelid(channelId);
                    break;
                case 2:
                    // streamId must parse as an int; a parse failure is caught by the outer catch.
                    changeHkChannel(channelId, Integer.parseInt(streamId));
                    findViewById(R.id.refreash_progress).setVisibility(
                            View.GONE);
                    break;
                case 100:
                    hkNetPlayer.startLive(cameraId);
                    break;
                case 200:
                    // The current stream is stopped before starting the new one; -1 from
                    // startPlayer is reported as a failure.
                    dhNetPlayer.StopRealPlay();
                    int flag = dhNetPlayer.startPlayer(cameraId);
                    findViewById(R.id.refreash_progress).setVisibility(
                            View.GONE);
                    if (flag == -1) {
                        Tools.toast(AiHuaPlayer.this, "播放失败！", "播放失败！",
                                Toast.LENGTH_SHORT);
                    }
                    break;
                case 300:
                    findViewById(R.id.refreash_progress).setVisibility(
                            View.GONE);
                    // Transcoded streams need a fresh RTMP address from the server for each
                    // camera.
                    loadRtmpUrl(cameraId);
                    break;
                case 50:
                    findViewById(R.id.refreash_progress).setVisibility(
                            View.GONE);
                    livePlayerHelper.setPath(cameraId);
                    break;
                case 400:
                    // A MediaPlayer cannot be restarted after release, so the old one is stopped
                    // and released and playLocalMedia creates a new one.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    playLocalMedia();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多通道切换
     *
     * @param chanelid
     * @param streamid
     */
    private void changeHkChannel(int chanelid, int streamid) {
        // Without a logged-in HK player there is nothing to switch, so the user is asked to
        // reconnect.
        try {
            if (hkPlayer != null) {
                hkPlayer.changeChanle(chanelid, streamid);
            } else {
                Toast.makeText(AiHuaPlayer.this, R.string.re_connect_devices,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击横竖屏播放框显示切换摄像头弹窗
     */
    public void showPopupWindow() {
        // Builds a new popup listing cameraList on every call and anchors it at the top-right of
        // the active video view. Its height covers the video area, and the rl_change control stays
        // hidden until the popup is dismissed.
        try {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = mLayoutInflater.inflate(
                    R.layout.campus_switch_video, null);
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((TextView) popupView.findViewById(R.id.data_txt_show))
                    .setText(deviceName);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.pop_bg);
            popupWindow.setBackgroundDrawable(drawable);
            // Width is half of MainTabActivity.gScreenWidth, e.g. 540 px for a 1080 px screen.
            popupWindow.setWidth((MainTabActivity.gScreenWidth) / 2);
            popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            popupWindow.update();
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the popup uses screenWidth as its height; screenWidth was read once
                // in initPlayer.
                popupWindow.setHeight(screenWidth);
                if (playerType == 0 || playerType == 300 || playerType == 50
                        || playerType == 500) {
                    popupWindow.showAtLocation(videoView, Gravity.TOP
                            | Gravity.RIGHT, 0, 0);
                } else {
                    popupWindow.showAtLocation(surfaceView, Gravity.TOP
                            | Gravity.RIGHT, 0, 0);
                }
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.setHeight(portraitHeight);
                int statusBarHeight = 0;
                // The status-bar height is measured only below API 19; from API 19 on it stays 0.
                if (Build.VERSION.SDK_INT < 19) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(
                            frame);
                    statusBarHeight = frame.top;
                }
                if (playerType == 0 || playerType == 300 || playerType == 50
                        || playerType == 500) {
                    // The y offset is the status bar plus the title layout height, so the popup
                    // starts just below the title bar over the video.
                    popupWindow.showAtLocation(videoView, Gravity.TOP
                            | Gravity.RIGHT, 0, statusBarHeight
                            + getTileLayoutHeight());
                } else {
                    popupWindow.showAtLocation(surfaceView, Gravity.TOP
                            | Gravity.RIGHT, 0, statusBarHeight
                            + getTileLayoutHeight());
                }
            }

            // Fills the popup's list; its item clicks switch the camera and dismiss the popup.
            initCameraList(popupView);
            popupView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Hidden while the popup shows; the dismiss listener below makes it visible again.
            findViewById(R.id.rl_change).setVisibility(View.GONE);
            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            findViewById(R.id.rl_change).setVisibility(
                                    View.VISIBLE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the view for the chosen type and sizes the surface. It also loads saved snapshots
     * into the grid, wires the header buttons and attaches surface callbacks; surface-based types
     * start playing later through resumePlayback.
     */
    @SuppressLint("InflateParams")
    private void initPlayer() {
        try {
            // Keeps the screen awake for as long as this window is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            surfaceView = (SurfaceView) findViewById(R.id.view_PlayWindow);
            RelativeLayout rtmpVideLayout = (RelativeLayout) findViewById(R.id.layout_rtmp_video);
            // Types 0 and 500 play a URL built from server, port and camera id; rtmpUrl keeps it
            // for retries.
            if (playerType == 0 || playerType == 500) {
                surfaceView.setVisibility(View.GONE);
                rtmpVideLayout.setVisibility(View.VISIBLE);
                livePlayerHelper = new LivePlayerHelp(AiHuaPlayer.this,
                        rtmpVideLayout);
                livePlayerHelper.initPlayerView(resolution);
                videoView = livePlayerHelper.getVideoView();
                rtmpUrl = buildPlayUrl(cameraId);
                livePlayerHelper.setPath(rtmpUrl);
            } else if (playerType == 300) {
                // Type 300 shows loading state 0 and asks the transcoding service for an RTMP
                // address; the retry listener requests a new address instead of replaying the old
                // one.
                surfaceView.setVisibility(View.GONE);
                rtmpVideLayout.setVisibility(View.VISIBLE);
                livePlayerHelper = new LivePlayerHelp(AiHuaPlayer.this,
                        rtmpVideLayout);
                livePlayerHelper.initPlayerView(resolution);
                videoView = livePlayerHelper.getVideoView();
                livePlayerHelper.Loading(0);
                loadRtmpUrl(cameraId);
                livePlayerHelper
                        .setRetryListener(new LivePlayerHelp.RetryListener() {

                            @Override
                            public void retry() {
                                if (playerType == 300) {
                                    loadRtmpUrl(cameraId);
                                } else {
                                    livePlayerHelper.setPath(rtmpUrl);
                                }
                            }
                        });
            } else if (playerType == 50) {
                // Type 50 plays the rtmp/http address carried in the "chanel" extra as is.
                surfaceView.setVisibility(View.GONE);
                rtmpVideLayout.setVisibility(View.VISIBLE);
                livePlayerHelper = new LivePlayerHelp(AiHuaPlayer.this,
                        rtmpVideLayout);
                livePlayerHelper.initPlayerView(resolution);
                videoView = livePlayerHelper.getVideoView();
                livePlayerHelper.setPath(cameraId);
            }
            initPlayerClick();
            initResizeButton();
            // Does something only for type 200, which needs dhNetPlayer from initDhNetPlayer to
            // exist already.
            setDhNetPlayerView();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // Video width is the screen width minus 20 px; the height keeps the stream's aspect
            // ratio.
            int w = screenWidth - 20;
            FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            // resolution was normalized to "W*H" in initIntentData, so for example "1280x720" has
            // been split into "1280" and "720".
            if (resolution.trim().length() > 0
                    && resolution.split("\\*").length > 1) {
                String str[] = resolution.split("\\*");
                try {
                    // For example, with a 1080 px screen w is 1060, and 720 * 1060 / 1280 = 596
                    // after integer division.
                    int height = Integer.valueOf(str[1]) * w
                            / Integer.valueOf(str[0]);
                    portraitHeight = layout_params.height = height;
                } catch (NumberFormatException e) {
                    // Fallback ratio 288/352: with w = 1060 this gives 305280 / 352 = 867. It is
                    // also used when the resolution is missing or has no '*'.
                    portraitHeight = layout_params.height = w * 288 / 352;
                }
            } else {
                portraitHeight = layout_params.height = w * 288 / 352;
            }
            imageGrid = (GridView) findViewById(R.id.gridview);
            picHelper = new PicHelp(AiHuaPlayer.this, imageGrid);
            // In edit mode a tap toggles the item's check flag and keeps selectedCount and
            // selectedImagePaths in step; otherwise it opens the image pager.
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                @SuppressLint("NewApi")
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (isEditMode) {
                        ItemData itemData = imageItems.get(position);
                        if (itemData.isCheck()) {
                            itemData.setCheck(false);
                            selectedCount--;
                            updateSelectionButtons();
                            selectedImagePaths.remove(itemData.getImgPath());
                            ImageView imageView = (ImageView) view
                                    .findViewById(R.id.delet);
                            imageView
                                    .setImageResource(R.drawable.main_blue_white_uncheck);
                        } else {
                            itemData.setCheck(true);
                            selectedImagePaths.add(itemData.getImgPath());
                            selectedCount++;
                            // More than four selected disables the send button look, matching the
                            // four-image limit enforced in onClick.
                            if (selectedCount > 4) {
                                sendImgsButton.setTextColor(Color
                                        .parseColor("#ACA9A3"));
                            }
                            updateSelectionButtons();
                            ImageView imageView = (ImageView) view
                                    .findViewById(R.id.delet);
                            imageView
                                    .setImageResource(R.drawable.main_blue_white_check);
                        }
                    } else {
                        // The pager receives every grid path in grid order plus the tapped
                        // position.
                        ArrayList<String> images = new ArrayList<>();
                        Intent intent = new Intent(AiHuaPlayer.this,
                                ImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("img_position", position);
                        for (int i = 0; i < imageItems.size(); i++) {
                            images.add(imageItems.get(i).getImgPath());
                        }
                        bundle.putStringArrayList("imgs", images);
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);

                    }
                }
            });
            // Scans the whole snapshot directory tree for non-empty .jpg files.
            loadImages(Utils.getVideoDir(this), "jpg", true);
            picHelper.setData(imageItems);
            initViews(cameraName);
            // Surface events arrive only after the view is attached, so this can be added after
            // the players are set up.
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    onSurfaceChanged();
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    onSurfaceCreated();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    onSurfaceDestroyed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取目录下的截图，scanAll 为 false 时只处理第一个文件
     */
    private void loadImages(String dir, String suffix, boolean scanAll) {
        // Recursively collects files ending in the suffix into imageItems, skipping empty files
        // and directories whose path contains "/.". The count label is updated after each
        // directory, and the list is sorted when non-empty.
        try {
            // listFiles returns null for a missing directory; the resulting exception leads to the
            // catch, which applies the empty-list layout.
            File[] files = new File(dir).listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    // The suffix test compares the last suffix.length() characters, so "a.jpg"
                    // matches "jpg" and "a.JPG" does not.
                    if (file.length() > 0
                            && file.getPath().substring(file.getPath().length() - suffix.length()).equals(suffix)) {
                        ItemData itemData = new ItemData();
                        itemData.setImgPath(file.getPath());
                        itemData.setCheck(false);
                        itemData.setDate(file.lastModified());
                        imageItems.add(itemData);
                    }
                    // With scanAll false the loop stops after the first regular file, whether or
                    // not it matched.
                    if (!scanAll) {
                        break;
                    }
                } else if (file.isDirectory() && file.getPath().indexOf("/.") == -1) {// 跳过隐藏目录
                    // Nested calls add to the same imageItems list.
                    loadImages(file.getPath(), suffix, scanAll);
                }
            }
            TextView picCount = (TextView) findViewById(R.id.pic_count);
            picCount.setText(getResources().getString(R.string.screenshot)
                    + "(" + imageItems.size() + ")");
            if (imageItems.size() > 0) {
                int p = Utils.dip2px(this, 10f);
                imageGrid.setPadding(p, p, p, p);
                findViewById(R.id.relativelayout).setVisibility(View.VISIBLE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                // Sorted by path descending; for timestamp-named captures in one directory this
                // puts the newest first.
                Collections.sort(imageItems, new TimeComparator());
                return;
            }
            imageGrid.setPadding(0, 0, 0, 0);
            // With no snapshots the whole section is hidden, except in early-warning mode where
            // only the edit menu is hidden so the task tab stays reachable.
            if (!EarlyWarningPopActivity.class.toString().equals(taskFlag)) {
                findViewById(R.id.relativelayout).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.menu).setVisibility(View.GONE);
        } catch (Exception e) {
            imageGrid.setPadding(0, 0, 0, 0);
            if (!EarlyWarningPopActivity.class.toString().equals(taskFlag)) {
                findViewById(R.id.relativelayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.menu).setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * 横竖屏切换
     */
    private void initResizeButton() {
        // Orientation toggling is handled by resizeClickListener.
        findViewById(R.id.iv_resize).setOnClickListener(resizeClickListener);
    }

    /**
     * 播放框添加点击事件
     */
    private void initPlayerClick() {
        // Live types take taps on their layout container; the others take them on the surface
        // view.
        if (playerType == 0 || playerType == 300 || playerType == 50
                || playerType == 500) {
            findViewById(R.id.layout_rtmp_video).setOnClickListener(
                    popupClickListener);
        } else {
            surfaceView.setOnClickListener(popupClickListener);
        }

    }

    /**
     * 退出编辑状态
     *
     * @param backButton edit
     */
    private void exitEditMode(TextView backButton) {
        // Restores the normal bottom bar and count label and hides the edit action bar; it does
        // not clear check flags.
        backButton.setText(R.string.edit);
        TextView picCount = (TextView) findViewById(R.id.pic_count);
        picCount.setText(getResources().getString(R.string.screenshot) + "("
                + imageItems.size() + ")");
        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.chenal_layout).setVisibility(View.GONE);
        isEditMode = false;
        picHelper.setISMENUSTATE(false);
        picHelper.notifyChange();
    }

    /**
     * Playback is paused before leaving for the hazard editor, which receives the selected paths
     * and "from" 4.
     */
    private void reportDanger() {
        pausePlayback();
        Intent intent = new Intent();
        intent.setClass(AiHuaPlayer.this, DangerEditActivity.class);
        intent.putStringArrayListExtra("imagPaths", selectedImagePaths);
        intent.putExtra("from", 4);
        startActivity(intent);
        // Edit mode is left and the selection cleared right after the editor starts, without
        // waiting for a result.
        toggleEditMode();
        clearSelection();
    }

    /**
     * Runs synchronously on the main thread: the selected images are compressed before edit mode
     * is left.
     */
    private void sendMultimedia() {
        sendImagesMultimedia();
        toggleEditMode();
        clearSelection();
    }

    /**
     * 上报资料
     */
    private void reportMaterials() {
        // Starts one upload per selected path at once; uploadCallback counts the results and sends
        // the final report after the last one.
        if (selectedImagePaths == null || selectedImagePaths.size() == 0) {
            Toast.makeText(AiHuaPlayer.this, "请先选择图片再上报资料库",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Shows the first progress title before any upload is started.
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            message.obj = 1;
            uiHandler.sendMessage(message);
            for (int i = 0; i < selectedImagePaths.size(); i++) {
                new UploadFile(AiHuaPlayer.this, uploadCallback)
                        .asyUploadImg(selectedImagePaths.get(i), true);
            }
        }
    }

    /**
     * 清除选中。回退
     */
    private void clearSelection() {
        // Resets all three selection states together; the edit-mode flag is left unchanged.
        selectedImagePaths.clear();
        selectedCount = 0;
        for (int i = 0; i < imageItems.size(); i++) {
            imageItems.get(i).setCheck(false);
        }
        picHelper.notifyChange();
    }

    /**
     * 切换编辑状态
     */
    private void toggleEditMode() {
        // The current edit state is read from the menu label text: the "edit" label means not
        // editing, so the next state is editing.
        TextView backButton = (TextView) findViewById(R.id.menu);
        if (backButton.getText().toString().trim()
                .equals(getResources().getString(R.string.edit))) {
            ((RelativeLayout) findViewById(R.id.bottom_relativelayout))
                    .setVisibility(View.GONE);
            backButton.setText(R.string.back_txt);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.chenal_layout).setVisibility(
                    View.VISIBLE);
            isEditMode = true;
            picHelper.setISMENUSTATE(true);
            picHelper.notifyChange();
        } else {
            exitEditMode(backButton);
        }
    }

    /**
     * 根据选中数量设置按钮状态
     */
    @SuppressLint("NewApi")
    private void updateSelectionButtons() {
        // Send is active for 1 to 4 selected images, delete for any selection, and the select-all
        // button reads "cancel" only when every image in a non-empty list is selected.
        if (selectedCount > 0 && selectedCount <= 4) {
            sendImgsButton.setTextColor(Color.parseColor("#3BA2FF"));
        } else {
            sendImgsButton.setTextColor(Color.parseColor("#ACA9A3"));
        }
        if (selectedCount > 0) {
            deleteButton.setTextColor(Color.parseColor("#3BA2FF"));
        } else {
            deleteButton.setTextColor(Color.parseColor("#ACA9A3"));
        }
        if (selectedCount == imageItems.size() && imageItems.size() != 0) {
            selectAllButton.setText(R.string.chanel);
        } else {
            selectAllButton.setText(R.string.sel_all_pic);
        }
    }

    /**
     * 发送多媒体 路径合并
     */
    private void sendImagesMultimedia() {
        // Each checked image is compressed to a new file and its path appended after ';'.
        String paths = "";
        for (int i = 0; i < imageItems.size(); i++) {
            ItemData item = imageItems.get(i);
            if (item.isCheck()) {
                paths += ";" + saveCompressBitmp(item.getImgPath());
            }
        }
        // For two images this turns ";p1;p2" into "p1;p2"; with nothing checked the string stays
        // empty and no popup is shown.
        if (paths.length() > 1) {
            paths = paths.substring(1, paths.length());
            ArrayList<StudyRouster> routerList = new ArrayList<>();
            // Starts a cluster update request, then opens the send popup with an empty recipient
            // list and the joined paths.
            new GetCluster(AiHuaPlayer.this,
                    IClusterEvent.eClusterStatus.update).asyExcue(false);
            NotifiPopUpWindow pop = new NotifiPopUpWindow(AiHuaPlayer.this,
                    routerList, 1, paths);
            // Shown over the title bar by shifting it up by the title height plus 30 px.
            pop.showAsDropDown(findViewById(R.id.tile_layout), 0,-(findViewById(R.id.tile_layout).getHeight()+30) );
        }
    }

    /**
     * 删除选中图片
     */
    private void deleteSelectedImages() {
        try {
            // Walks backwards so removing an entry does not shift the entries still to be visited.
            for (int i = imageItems.size() - 1; i >= 0; i--) {
                ItemData data = imageItems.get(i);
                if (data.isCheck()) {
                    imageItems.remove(i);
                    deleteImageFile(data.getImgPath());
                    selectedImagePaths.remove(data.getImgPath());
                }
            }
            selectedCount = 0;
            updateSelectionButtons();
            // After the last image is deleted, edit mode ends and the section collapses as in
            // loadImages. In early-warning mode only the menu is hidden so the task tab remains.
            if (imageItems.size() == 0) {
                imageGrid.setPadding(0, 0, 0, 0);
                TextView backButton = (TextView) findViewById(R.id.menu);
                if (EarlyWarningPopActivity.class.toString().equals(taskFlag))
                    backButton.setVisibility(View.GONE);
                else
                    findViewById(R.id.relativelayout).setVisibility(View.GONE);
                backButton.setText(R.string.edit);
                TextView picCount = (TextView) findViewById(R.id.pic_count);
                picCount.setText(getResources().getString(R.string.screenshot)
                        + "(" + imageItems.size() + ")");
                findViewById(R.id.bottom_layout).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.chenal_layout).setVisibility(
                        View.GONE);
                isEditMode = false;
                picHelper.setISMENUSTATE(false);
            } else {
                TextView picCount = (TextView) findViewById(R.id.pic_count);
                picCount.setText(getResources().getString(R.string.screenshot)
                        + "(" + imageItems.size() + ")");
            }
            picHelper.notifyChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播播放器截图
     */
    private void captureLivePlayer() {
        try {
            // Capture is refused while the stream is still preparing.
            if (livePlayerHelper.isPreparing()) {
                Toast.makeText(AiHuaPlayer.this, "加载中，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            } else {
                String f = Utils.getVideoDir(this);
                if (Utils.isFoldersExists(f)) {
                    // Snapshot files are named by the current time in milliseconds, which keeps
                    // the path ordering of TimeComparator chronological.
                    String path = System.currentTimeMillis() + ".jpg";
                    boolean code = livePlayerHelper.capture(f, path);
                    if (code) {
                        addItem(f + path);
                    } else {
                        Toast.makeText(AiHuaPlayer.this, "抓图失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        } catch (Exception e) {
            Toast.makeText(AiHuaPlayer.this, "抓图失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 大华播放器截图
     */
    private void captureDahuaPlayer() {
        try {
            String f = Utils.getVideoDir(this);
            if (Utils.isFoldersExists(f)) {
                String path = System.currentTimeMillis() + ".jpg";
                int code = dahuaPlayer.capture(f, path);
                // The Dahua player reports success as 1; other codes are silently ignored here.
                if (code == 1) {
                    addItem(f + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast dialog opens preset to the current camera's outputCode, which switching
     * cameras updates.
     */
    private void showBroadDialog() {
        broadDialog = new BroadMainDialog();
        broadDialog.setDefaultArea(outputCode);
        broadDialog.show(getSupportFragmentManager());
    }

    /**
     * 启动安全预案
     */
    private void startSafeTrain() {
        startActivity(new Intent(AiHuaPlayer.this, SafefyTrainActivity.class));
    }

    /**
     * 根据播放器类型分别执行截图操作
     */
    private void capture() {
        try {
            // Sends the capture request to the snapshot method of the active player type; unknown
            // types do nothing.
            switch (playerType) {
                case 0:
                case 300:
                case 500:
                    captureLivePlayer();
                    break;

                case 50:
                    captureLivePlayer();
                    break;
                case 1:
                    captureDahuaPlayer();
                    break;
                case 2:
                    captureHkPlayer();
                    break;
                case 100:
                    captureHkNetPlayer();
                    break;
                case 200:
                    captureDhNetPlayer();
                    break;
                case 400:
                    captureMediaPlayer();
                    captureLivePlayer();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图像并添加到集合中
     */
    public void addItem(String path) {
        // New captures go to index 0 so the grid stays newest first, and the section is made
        // visible in case it was collapsed.
        try {
            ItemData itemData = new ItemData();
            itemData.setCheck(false);
            itemData.setImgPath(path);
            itemData.setDate(System.currentTimeMillis());
            imageItems.add(0, itemData);
            picHelper.setData(imageItems);
            if (imageItems.size() > 0) {
                int p = Utils.dip2px(this, 10f);
                imageGrid.setPadding(p, p, p, p);
                findViewById(R.id.relativelayout).setVisibility(View.VISIBLE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
            }
            TextView picCount = (TextView) findViewById(R.id.pic_count);
            picCount.setText(getResources().getString(R.string.screenshot)
                    + "(" + imageItems.size() + ")");
            picHelper.addImage(itemData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Header, edit toolbar and early-warning buttons all route through this listener, wired in
        // initViews and initEarlyWarning.
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                pausePlayback();
                finish();
                break;
            case R.id.menu:// 编辑menu
                toggleEditMode();
                break;
            case R.id.selectall:// 全选图片或取消全选
                // The path list is rebuilt from the check flags after the flags are changed.
                selectedImagePaths.clear();
                // If not everything is selected, all items are checked; if everything is, all are
                // unchecked and the count returns to 0.
                if (selectedCount != imageItems.size()) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        if (!imageItems.get(i).isCheck()) {
                            imageItems.get(i).setCheck(true);
                            selectedCount++;
                        }
                    }
                } else {
                    for (int i = 0; i < imageItems.size(); i++) {
                        imageItems.get(i).setCheck(false);
                        selectedCount--;
                    }
                }
                for (int i = 0; i < imageItems.size(); i++) {
                    if (imageItems.get(i).isCheck()) {
                        selectedImagePaths.add(imageItems.get(i).getImgPath());
                    }
                }
                updateSelectionButtons();
                picHelper.notifyChange();
                break;
            case R.id.invert_select:// 反选图片
                // Each item's flag is flipped, and the count and path list follow each flip.
                selectedImagePaths.clear();
                for (int i = 0; i < imageItems.size(); i++) {
                    if (imageItems.get(i).isCheck()) {
                        imageItems.get(i).setCheck(false);
                        selectedCount--;
                    } else {
                        imageItems.get(i).setCheck(true);
                        selectedImagePaths.add(imageItems.get(i).getImgPath());
                        selectedCount++;
                    }
                }
                updateSelectionButtons();
                picHelper.notifyChange();
                break;
            case R.id.delect_image:// 删除已选图片
                if (selectedCount > 0) {
                    deleteSelectedImages();
                } else {
                    Toast.makeText(AiHuaPlayer.this, R.string.select_video_pic,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.send_imgs_btn:// 上报多媒体隐患弹窗
                // Sending requires 1 to 4 images. The action sheet is not rebuilt while it is
                // showing, and its third option exists only in early-warning mode.
                if (selectedCount == 0) {
                    Toast.makeText(AiHuaPlayer.this, R.string.select_video_pic,
                            Toast.LENGTH_SHORT).show();
                } else if (selectedCount > 4) {
                    Toast.makeText(AiHuaPlayer.this, R.string.most_four_pics,
                            Toast.LENGTH_SHORT).show();
                } else if (actionSheetDialog == null
                        || !actionSheetDialog.isShowing()) {
                    ArrayList<SheetItem> mList = new ArrayList<SheetItem>();
                    mList.add(new SheetItem("上报隐患",
                            SheetItem.SheetItemColor.Black));
                    mList.add(new SheetItem("发送多媒体",
                            SheetItem.SheetItemColor.Black));
                    if (EarlyWarningPopActivity.class.toString().equals(
                            taskFlag))
                        mList.add(new SheetItem("上报资料库",
                                SheetItem.SheetItemColor.Black));
                    actionSheetDialog = new ActionSheetDialog(this).builder()
                            .setCancelable(true).setCanceledOnTouchOutside(true)
                            .setCancelTextColor(1)
                            .setSheetItems(mList, new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    onSheetItemClick(position);
                                }
                            });
                    actionSheetDialog.show();
                }
                break;
            case R.id.btn_inter_info:// 预警跳转
                // Opens the alarm detail with position -1 and status "-100".
                Intent intent = new Intent(AiHuaPlayer.this,
                        EarlyWarnHistoryInfoActivity.class);
                intent.putExtra("alarminfoid", alarmInfoId);
                intent.putExtra("position", -1);
                intent.putExtra("status", "-100");
                startActivity(intent);
                break;
            case R.id.camera_search:
                intent = new Intent(this, EarlyWarnHistoryListActivity.class);
                intent.putExtra("cameraId", alarmCameraId);
                startActivity(intent);
                break;
            case R.id.send_pic:
                // In early-warning mode the screenshot tab is brought forward first, so the new
                // snapshot is visible.
                if (EarlyWarningPopActivity.class.toString().equals(taskFlag)
                        && taskList != null)
                    switchTab(0);
                capture();
                break;
            case R.id.stop_pre_now:
                showPopupWindow();
                break;
            case R.id.start_safe:
                startSafeTrain();
                break;
            case R.id.send_broad:// 云广播
                // Rapid repeat taps on the broadcast button are ignored.
                if (!NoDoubleClickUtil
                        .isFastDoubleClick(R.id.send_broad)) {
                    showBroadDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提示视频播放失败 failType 0 连接失败 1 播放失败
     */
    private void showPlayFailDialog(final int failType) {
        // The dialog appears only for live-helper types and only once at a time. Confirming a
        // connection failure on type 300 requests a fresh RTMP address; every other case replays
        // rtmpUrl.
        if (livePlayerHelper == null
                || (alertDialog != null && alertDialog.isShowing())) {
            return;
        }
        String error_msg;
        if (failType == 0) {
            error_msg = "连接失败，请重试";
        } else {
            error_msg = "播放失败，请重试";
        }
        alertDialog = new AlertDialog(this).builder().setTitle("提示")
                .setMsg(error_msg).setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (failType == 0) {
                            if (playerType == 300) {
                                loadRtmpUrl(cameraId);
                            } else {
                                livePlayerHelper.setPath(rtmpUrl);
                            }
                        } else {
                            livePlayerHelper.setPath(rtmpUrl);// 重播
                        }
                    }
                }).setCancelable(false);
        alertDialog.show();

    }

    /**
     * 海康播放器截图
     */
    private void captureHkPlayer() {
        try {
            String f = Utils.getVideoDir(this);
            if (Utils.isFoldersExists(f)) {
                String path = System.currentTimeMillis() + ".jpg";
                // The HK player writes to the full path and reports success as 1.
                int code = hkPlayer.capatue_hk(f + path);
                if (code == 1) {
                    addItem(f + path);
                } else {
                    Toast.makeText(AiHuaPlayer.this, R.string.screen_shot_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 海康互联网播放器截图
     */
    private void captureHkNetPlayer() {
        try {
            String f = Utils.getVideoDir(this);
            if (Utils.isFoldersExists(f)) {
                String path = System.currentTimeMillis() + ".jpg";
                // The internet player takes directory and file name separately and reports success
                // as true.
                boolean flag = hkNetPlayer.capture(f, path);
                if (flag) {
                    addItem(f + path);
                } else {
                    Toast.makeText(AiHuaPlayer.this, R.string.screen_shot_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 大华网络播放器截图
     */
    private void captureDhNetPlayer() {
        try {
            String f = Utils.getVideoDir(this);
            if (Utils.isFoldersExists(f)) {
                String path = System.currentTimeMillis() + ".jpg";
                // The network player reports success as 1.
                int code = dhNetPlayer.snapShot(f + path);
                if (code == 1) {
                    addItem(f + path);
                } else {
                    Toast.makeText(AiHuaPlayer.this, R.string.screen_shot_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 海康互联网播放器初始化
     */
    private void initHkNetPlayer() {
        try {
            // Connects over HTTP to the configured server with the login values, camera id, stream
            // and server version, then logs in; playback progress flags come back through the
            // callback.
            hkNetPlayer = new HkNetContrlPlayer(AiHuaPlayer.this, surfaceView,
                    "http://" + serverIp + ":" + serverPort, username,
                    password, cameraId, streamId, sversion);
            hkNetPlayer.setDeviceId(videoDeviceId);
            hkNetPlayer.setProcessCallBack(new HkNetContrlPlayer.ProcessCallBack() {
                @Override
                public void processMsg(int flag) {
                    // Flag 2 shows the spinner, flags 1, 5, 10001, 10002 and 10006 hide it, and
                    // any other flag leaves it unchanged.
                    switch (flag) {
                        case 1:
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            break;
                        case 2:
                            findViewById(R.id.refreash_progress)
                                    .setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            break;
                        case 10001:
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            break;
                        case 10002:
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            break;
                        case 10006:
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            break;
                    }
                }
            });
            hkNetPlayer.login();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化原生MediaPlayer
     */
    private void playLocalMedia() {
        // Plays cameraId (an rtsp address, see initIntentData) with Android's MediaPlayer. It
        // prepares asynchronously and attaches the surface only once prepared.
        findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(cameraId);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The display is set in onPrepared, after the surface exists, and playback
                    // starts immediately.
                    mp.setDisplay(surfaceView.getHolder());
                    mp.start();
                    findViewById(R.id.refreash_progress).setVisibility(View.GONE);
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e1) {
            e1.printStackTrace();
            // Only setDataSource and prepareAsync errors reach here; later playback errors are not
            // handled by this method.
            showPlayFailDialog(0);
            findViewById(R.id.refreash_progress).setVisibility(View.GONE);
            surfaceView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 原生MediaPlayer截图
     */
    private void captureMediaPlayer() {
        try {
            // Capture works only while the MediaPlayer is playing, using surfaceView's drawing
            // cache as the image source.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                String f = Utils.getVideoDir(this);
                if (Utils.isFoldersExists(f)) {
                    String path = System.currentTimeMillis() + ".jpg";
                    boolean status = livePlayerHelper.captureMedia(f, path,
                            surfaceView.getDrawingCache());
                    if (status) {
                        addItem(f + path);
                    } else {
                        Toast.makeText(AiHuaPlayer.this, "抓图失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(AiHuaPlayer.this, "加载中，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(AiHuaPlayer.this, "抓图失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 注册退出页面广播
     */
    private void registerBroadcast() {
        // A new receiver is created on each call, so onNewIntent unregisters the old one before
        // calling this again.
        try {
            broadProc = new BroadProc();
            broadProc.setOnProc(new BroadInterFace() {

                @Override
                public void proc(String content, Intent intent) {
                    finish();
                }

                @Override
                public void proc() {
                }
            });
            this.registerReceiver(broadProc, new IntentFilter(
                    VIDEO_SCREAN_BROAD));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销广播
     */
    private void unregisterBroadcast() {
        // Safe to call before registration only while broadProc is null; after one registration
        // the same instance is unregistered.
        if (broadProc != null) {
            unregisterReceiver(broadProc);
        }
    }

    /**
     * 获取参数
     */
    private void initIntentData() {
        // Reads every playback and connection parameter from the current intent and hides the
        // safe-train and broadcast buttons depending on user type and caller. It also derives the
        // final playerType.
        Intent intent = getIntent();
        if (intent != null) {
            String utype = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(
                    getApplicationContext(), "usertype");
            fromFlag = intent.getStringExtra("fromFlag");

            // User type "30" loses both buttons; other users lose only the safe-train button when
            // opened from safe-train.
            if ("30".equals(utype)) {
                findViewById(R.id.start_safe).setVisibility(View.GONE);
                findViewById(R.id.send_broad).setVisibility(View.GONE);
            } else {
                if ("safetrain".equals(fromFlag)) {
                    findViewById(R.id.start_safe).setVisibility(View.GONE);
                }
            }
            streamId = intent.getStringExtra("stream");
            resolution = StringUtils.isNullOrEmpty(intent
                    .getStringExtra("resolution")) ? "" : intent
                    .getStringExtra("resolution");
            // Both "x" and "X" become '*', matching the split in initPlayer.
            resolution = resolution.replace("x", "*");
            resolution = resolution.replace("X", "*");// 处理大小写
            serverIp = intent.getStringExtra("ip");
            serverPort = intent.getStringExtra("port");
            username = intent.getStringExtra("user");
            password = intent.getStringExtra("password");
            cameraName = intent.getStringExtra("cameraname");
            macAddress = intent.getStringExtra("mac");
            outputCode = intent.getStringExtra("outputcode");
            deviceName = intent.getStringExtra("device");
            videoDeviceId = intent.getStringExtra("videodeviceid");
            videoDeviceType = intent.getStringExtra("videodevicetype");
            cameraListJson = intent.getStringExtra("camerlist");
            playerType = intent.getIntExtra("devicestype", 0);
            selectedPos = intent.getIntExtra("selpos", 0);
            sversion = intent.getStringExtra("sversion");
            // These types identify the camera by a string id, while the others use an int channel
            // under the same "chanel" key.
            if (playerType == 0 || playerType == 100 || playerType == 200
                    || playerType == 300 || playerType == 500) {
                cameraId = intent.getStringExtra("chanel");
            } else {
                channelId = intent.getIntExtra("chanel", 0);
            }
            // A type-0 camera id beginning "rtsp" switches to MediaPlayer (400); one beginning
            // "rtmp" or "http" switches to direct URL play (50); other ids stay type 0.
            if (playerType == 0) {
                if (cameraId != null && cameraId.startsWith("rtsp")) {// 原生播放器处理
                    playerType = 400;
                } else if (cameraId != null
                        && (cameraId.startsWith("rtmp") || cameraId
                        .startsWith("http"))) {// rtmp/http直播
                    playerType = 50;
                }
            }
            parseCameraList();
        }
    }

    /**
     * 摄像头组装
     */
    private void parseCameraList() {
        // A missing or invalid JSON string throws here and leaves cameraList unchanged.
        try {
            JSONArray array = new JSONArray(cameraListJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CameraData camera = new CameraData();
                String id = Utils.isNull(json, "id");
                String outputCode = Utils.isNull(json, "outputcode");
                // When "id" is empty, "channelid" is used instead, so channel-based types can
                // parse it as an int in switchCameraById.
                if (id == null || id.length() <= 0 || "".equals(id)) {
                    id = Utils.isNull(json, "channelid");
                }
                camera.setId(id);
                camera.setName(Utils.isNull(json, "name"));
                camera.setOutputcode(outputCode);
                cameraList.add(camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求转码服务获取RTMP播放地址
     *
     * @param cameraKey 摄像头标识，未传mac时取其第一段作为mac
     */
    private void loadRtmpUrl(final String cameraKey) {
        // Asks the transcoding service at the configured server's "/api/do.php" for an RTMP
        // address for the camera, and plays it when one is returned. Nothing happens when no user
        // code is stored.
        final String url = "http://" + serverIp + ":" + serverPort
                + "/api/do.php";
        final String userId = com.mx.garrano.utils.PreferencesUtils
                .getSharePreStr(getApplicationContext(), "USER_CODE");
        if (!TextUtils.isEmpty(userId)) {
            // Without an explicit mac, the part of the key before the first '_' is used, e.g.
            // "AB12_3" gives "AB12".
            final String mac = TextUtils.isEmpty(macAddress) ? cameraKey
                    .split("_")[0] : macAddress;
            // Clears the helper's path before the request, so the old camera does not keep playing
            // while the new address loads.
            livePlayerHelper.setPath(null);
            // The request runs on a worker thread; results return to the UI thread or through
            // playerHandler.
            ScheduledExecutorService ex = new ScheduledThreadPoolExecutor(1);
            ex.execute(new Runnable() {

                @Override
                public void run() {
                    RequestUtils.getInstence(cameraKey, mac, userId,
                            serverIp, serverPort, url,
                            new RequestUtils.RtmpCallBackInterface() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onResult(boolean hasLink,
                                                     final String rtmpUrl) {
                                    // Stores the address for later retries and starts playback on
                                    // the main thread.
                                    if (rtmpUrl != null && hasLink) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                AiHuaPlayer.this.rtmpUrl = rtmpUrl;
                                                livePlayerHelper
                                                        .setPath(rtmpUrl);
                                            }
                                        });
                                    } else {
                                        // No link, or a null address, is treated as a connection
                                        // failure (message 1), which opens the retry dialog.
                                        sendPlayerMessage(1);
                                    }
                                }
                            }).getCheckUrlUdp();
                }
            });
            ex.shutdown();
        }
    }

    /**
     * 构建播放地址，500 为 rtmp 地址，其余为 http 地址
     */
    private String buildPlayUrl(String cameraId) {
        // An empty IP only shows a toast; the URL is still built and returned.
        if (TextUtils.isEmpty(serverIp)) {
            Tools.toast(this, "IP地址不能为空!", "", Toast.LENGTH_SHORT);
        }
        String url;
        // Type 500 uses the "/camera/" RTMP path; otherwise cameraId is appended directly after
        // the port, so it must begin with '/'.
        if (playerType == 500) {
            url = "rtmp://" + serverIp + ":" + serverPort + "/camera/"
                    + cameraId;
        } else {
            url = "http://" + serverIp + ":" + serverPort + cameraId;
        }
        return url;
    }

    /**
     * Destroys the HK player on a worker thread and clears the static field under the player's
     * lock, which the login thread also holds.
     */
    private static void destroyHkPlayer() {
        try {
            ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
            exec.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        synchronized (hkPlayer) {
                            if (hkPlayer != null) {

                                hkPlayer.destroyPlayer();
                                hkPlayer = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exec.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置大华网络播放器的显示view
     */
    private void setDhNetPlayerView() {
        // Only type 200 uses dhNetPlayer; for other types the method does nothing.
        switch (playerType) {
            case 200:
                dhNetPlayer.setPlayerView(surfaceView);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化大华网络播放器
     */
    private void initDhNetPlayer() {
        // Only type 200 logs in here; the other types connect later in resumePlayback.
        switch (playerType) {
            case 200:
                loginDhNetPlayer();
                break;
            default:
                break;
        }
    }

    /**
     * 用户登录大华平台
     */
    private void loginDhNetPlayer() {
        // Creates a new network player, passes server, port and login values, and logs in
        // synchronously on the calling thread. A non-zero result counts as failure.
        try {
            dhNetPlayer = new DHNetPlayer();
            DHNetPlayer.NetInfo info = new DHNetPlayer.NetInfo();
            info.serverIp = serverIp;
            info.port = serverPort;
            info.username = username;
            info.password = password;
            dhNetPlayer.setNetInfo(info);
            findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
            int flag = dhNetPlayer.login();
            if (flag != 0) {
                findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始播放器。调用大华api接口初始化播放器句柄
     */
    private void initDahuaPlayer() {
        // Builds the Dahua player with loading callbacks that drive the spinner. It then runs SDK
        // setup, camera info and device login in that order.
        try {
            dahuaPlayer = new DaHuaPlayer(this, surfaceView,
                    new DaHuaPlayer.LoadingCallBack() {
                        @Override
                        public void onLoadingStart() {
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.VISIBLE);
                        }

                        @Override
                        public void onLoadingSucc() {
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                        }

                        @Override
                        public void onLoadingFail() {
                            findViewById(R.id.refreash_progress).setVisibility(
                                    View.GONE);
                            Toast.makeText(AiHuaPlayer.this, R.string.connect_failed,
                                    Toast.LENGTH_SHORT).show();
                        }

                    });
            // setCameraInfo must run after the SDK is set up and before loginDevice, which uses
            // the device info.
            dahuaPlayer.iniSdk();
            setDahuaCameraInfo();
            dahuaPlayer.loginDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置大华播放器摄像头信息
     */
    private void setDahuaCameraInfo() {
        // Copies the current server, port, login and channel into the device info the Dahua player
        // connects with.
        try {
            PDeviceInfo devInfo = new PDeviceInfo();
            devInfo.setIp(serverIp);
            devInfo.setChanelid(channelId);
            devInfo.setPassword(password);
            devInfo.setPort(serverPort);
            devInfo.setUser(username);
            dahuaPlayer.setCameraInfo(devInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录海康平台
     */
    private void loginHkPlayer() {
        // Creates and configures the HK player and sets up its SDK under the player's lock. A
        // worker thread then waits one second and logs in, posting 1 on failure or 0 on success so
        // the main thread starts the preview.
        try {
            isLoading = true;
            findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
            hkPlayer = new HKPlayer(surfaceView, streamId);
            // The lock makes the worker's login wait until the SDK setup here is complete.
            synchronized (hkPlayer) {
                hkPlayer.hkParam(serverIp, serverPort, username, password,
                        channelId, videoDeviceType);
                hkPlayer.initeSdk();
                ScheduledExecutorService ex = new ScheduledThreadPoolExecutor(1);
                ex.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (hkPlayer) {
                                Thread.sleep(1000);
                                // A null handler means the page was destroyed during the wait, so
                                // login is skipped.
                                if (playerHandler == null) {
                                    isLoading = false;
                                    return;
                                }
                                // A login result of -1 means failure; the thread returns without
                                // posting message 0.
                                if (hkPlayer.login_hk() == -1) {
                                    sendPlayerMessage(1);
                                    isLoading = false;
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLoading = false;
                        sendPlayerMessage(0);
                    }
                });
                ex.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩并保存选中图片
     */
    public String saveCompressBitmp(String path) {
        // Compresses the image at path into a new JPEG in the "notify" folder of the app's
        // external directory. It returns the new absolute path, or "" if the file cannot be
        // created or written.
        String name = System.currentTimeMillis() + ".jpg";
        String dir = Tools.getExternDir(this, 1) + "/notify/";
        Utils.isFolderExists(dir);
        File saveFile = new File(dir, name);
        String newPath = "";
        try {
            saveFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
            // Passes 800 and 480 to Tools.getCompressBitmap and writes the result at JPEG quality
            // 40.
            Bitmap bm = Tools.getCompressBitmap(path, 800, 480);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            return newPath;
        } catch (IOException e) {
            return newPath;
        }
        newPath = saveFile.getAbsolutePath();
        return newPath;
    }

    /**
     * Orders items by image path in reverse string order; it does not read the stored date.
     */
    public class TimeComparator implements Comparator<ItemData> {
        @Override
        public int compare(ItemData file1, ItemData file2) {
            return file2.getImgPath().compareTo(file1.getImgPath());
        }
    }

    /**
     * Early-warning mode applies only when the "taskFlag" extra equals EarlyWarningPopActivity's
     * class toString(). It shows the detail and history buttons, creates the loading dialog and,
     * with a task list, sets up the screenshot and task tabs.
     */
    private void initEarlyWarning() {
        taskFlag = getIntent().getStringExtra("taskFlag");
        if (EarlyWarningPopActivity.class.toString().equals(taskFlag)) {
            alarmCameraId = getIntent().getStringExtra("cameraId");
            alarmInfoId = getIntent().getStringExtra("alarminfoid");
            interInfoButton = (Button) findViewById(R.id.btn_inter_info);
            interInfoButton.setVisibility(View.VISIBLE);
            interInfoButton.setBackgroundColor(Color.TRANSPARENT);
            interInfoButton.setOnClickListener(this);
            searchButton = (Button) findViewById(R.id.camera_search);
            searchButton.setBackgroundColor(Color.TRANSPARENT);
            searchButton.setText("历史");
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);

            // The only place loadingDialog is created, so the upload and safe-train callbacks
            // depend on this mode.
            loadingDialog = new Loading(AiHuaPlayer.this,R.style.alertdialog_theme);
            taskList = (ArrayList<EarlyWarnTask>) getIntent()
                    .getSerializableExtra("taskList");
            if (taskList != null) {
                picTab = (TextView) findViewById(R.id.pic_count);
                picLine = (TextView) findViewById(R.id.pic_line);
                taskTab = (TextView) findViewById(R.id.task_count);
                taskLine = (TextView) findViewById(R.id.task_line);
                taskListView = (ListView) findViewById(R.id.lv_task);
                // The task tab appears only for a non-empty list; switchTab uses its visibility to
                // colour the screenshot tab.
                if (taskList.size() > 0) {
                    taskTab.setVisibility(View.VISIBLE);
                }
                switchTab(0);
                TaskAdapter adapter = new TaskAdapter(AiHuaPlayer.this, taskList);
                taskListView.setAdapter(adapter);
                adapter.setShowExecTask(true);
                adapter.setOnClick2ExecTaskListener(new TaskAdapter.OnClick2ExecTaskListener() {

                    @Override
                    public void onclick2ExecTask(String taskContent,
                                                 String execPerson, String taskType, String ya_code) {
                        // Task type "3" is a safety plan whose status decides the next screen;
                        // other types are executed directly for the current alarm.
                        if ("3".equals(taskType)) {
                            safeTrainStruct = new SafeTrainStruct();
                            safeTrainStruct.setYaCode(ya_code);
                            safeTrainStruct.setYaTitle(taskContent);
                            getSafeTrainStatus(ya_code);
                        } else {
                            new EarlyWarnOperator(AiHuaPlayer.this,
                                    safeTrainStartCallback).alarmTaskExec(
                                    alarmInfoId, execPerson, taskType);
                        }
                    }
                });
                picTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switchTab(0);
                    }
                });
                taskTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switchTab(1);
                    }
                });

            }
        }
    }

    /**
     * Missing files are skipped; a failed delete is not reported.
     */
    private void deleteImageFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result arrives in safeTrainStatusCallback, which reads safeTrainStruct, so that struct
     * must be set first.
     */
    private void getSafeTrainStatus(String yaCode) {
        SafeTrainOperator operator = new SafeTrainOperator(AiHuaPlayer.this,
                safeTrainStatusCallback);
        operator.getSafeStauts(yaCode);
    }

    /**
     * 切换截图/任务标签
     *
     * @param tabType 0 截图 1 任务
     */
    private void switchTab(int tabType) {
        // The section is made visible first. The edit menu shows on the screenshot tab only when
        // there are images, and switching to tasks leaves edit mode.
        findViewById(R.id.relativelayout).setVisibility(View.VISIBLE);
        if (tabType == 0) {
            if (imageItems != null && imageItems.size() > 0) {
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
            }
            picLine.setVisibility(View.VISIBLE);
            // With a task tab the screenshot tab uses the active highlight colour; alone it stays
            // the plain colour.
            if (taskTab.getVisibility() == View.VISIBLE) {
                picTab.setTextColor(Color.parseColor("#3BA2FF"));
            } else {
                picTab.setTextColor(Color.parseColor("#000000"));
            }
            taskLine.setVisibility(View.INVISIBLE);
            taskTab.setTextColor(Color.parseColor("#000000"));
            imageGrid.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
        } else {
            TextView backButton = (TextView) findViewById(R.id.menu);
            // The menu label reading "back" means edit mode is on.
            if (getResources().getString(R.string.back_txt).equals(
                    backButton.getText().toString().trim())) {
                exitEditMode(backButton);
            }
            findViewById(R.id.menu).setVisibility(View.GONE);
            picLine.setVisibility(View.INVISIBLE);
            picTab.setTextColor(Color.parseColor("#000000"));
            taskLine.setVisibility(View.VISIBLE);
            taskTab.setTextColor(Color.parseColor("#3BA2FF"));
            imageGrid.setVisibility(View.GONE);
            taskListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取顶层大小
     */
    private int getTileLayoutHeight() {
        // Returns 0 until the title layout has been measured.
        return findViewById(R.id.tile_layout).getMeasuredHeight();

    }

    /**
     * EventBus delivers this on the main thread; any update event puts the live helper into
     * loading state 3. Errors, such as a missing helper for surface types, are ignored.
     */
    public void onEventMainThread(RequestUtils.UpdateEvent event) {
        if (event != null) {
            try {
                livePlayerHelper.Loading(3);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 切换摄像头
     *
     * @param position
     */
    private void switchCameraByPos(int position) {
        // Selecting the camera already playing only closes the popup; otherwise the id, position,
        // outputCode and title are updated before playCurrentCamera reads them.
        try {
            CameraData camera = cameraList.get(position);
            String id = camera.getId();
            // Throws if the camera id is null; the catch leaves the popup open.
            if (id.equals(cameraId)) {
                popupWindow.dismiss();
            } else {
                popupWindow.dismiss();
                findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
                cameraId = id;
                selectedPos = position;
                outputCode = camera.getOutputcode();
                setContentInfo(camera.getName());
                playCurrentCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多通道切换
     *
     * @param position
     */
    private void switchCameraById(int position) {
        // Used for channel-based types; the camera id must parse as an int channel, otherwise the
        // catch leaves the popup open and nothing changes.
        try {
            CameraData camera = cameraList.get(position);
            int chanelId = Integer.valueOf(camera.getId());
            if (chanelId == this.channelId) {
                popupWindow.dismiss();
            } else {
                popupWindow.dismiss();
                findViewById(R.id.refreash_progress).setVisibility(View.VISIBLE);
                channelId = chanelId;
                selectedPos = position;
                outputCode = camera.getOutputcode();
                setContentInfo(camera.getName());
                playCurrentCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null name leaves the current title in place.
     */
    private void setContentInfo(String txt) {
        if (txt != null) {
            ((TextView) findViewById(R.id.content_info)).setText(txt);
        }
    }

    /**
     * Positions follow the action sheet order built in onClick; position 2 exists only in
     * early-warning mode.
     */
    private void onSheetItemClick(int position) {
        if (position == 0) {
            reportDanger();
        } else if (position == 1) {
            sendMultimedia();
        } else if (position == 2) {
            reportMaterials();
        }
    }

    /**
     * Drops the message when the page has been destroyed.
     */
    private void sendPlayerMessage(int flag) {
        if (playerHandler != null) {
            playerHandler.sendEmptyMessage(flag);
        }
    }

    /**
     * The selected row is highlighted, and the list scrolls so it sits about fourth from the top,
     * e.g. position 5 scrolls to row 2.
     */
    private void initCameraList(View view) {
        try {
            ListView cameraListView = (ListView) view
                    .findViewById(R.id.camera_listview);
            VideoAdapter adapter = new VideoAdapter(AiHuaPlayer.this, cameraList);
            adapter.setSelPos(selectedPos);
            cameraListView.setAdapter(adapter);
            if (selectedPos - 3 >= 0) {
                cameraListView.setSelection(selectedPos - 3);
            }
            cameraListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            try {
                                // String-id types switch by camera id; the remaining types (1 and
                                // 2) switch by integer channel.
                                if (playerType == 0 || playerType == 100
                                        || playerType == 200
                                        || playerType == 300
                                        || playerType == 400
                                        || playerType == 50
                                        || playerType == 500) {
                                    switchCameraByPos(position);
                                } else {
                                    switchCameraById(position);
                                }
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
     * Wires the header and edit-toolbar buttons to this activity's onClick and keeps the action
     * buttons in fields for updateSelectionButtons.
     */
    private void initViews(String txt) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        setContentInfo(txt);
        findViewById(R.id.send_pic).setOnClickListener(this);
        findViewById(R.id.send_broad).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.start_safe).setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
        sendImgsButton = (Button) findViewById(R.id.send_imgs_btn);
        sendImgsButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.selectall);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.invert_select).setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delect_image);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.delet_voice).setOnClickListener(this);
        findViewById(R.id.send_voice).setOnClickListener(this);
    }
}
