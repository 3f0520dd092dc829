/*
 * Shows the details of one alarm history record: its title, place, time, screenshots, an optional
 * video, the notified members, the handling timeline and any follow-up tasks. onCreate reads the
 * record id, list position and initial status from the intent and registers with EventBus. It then
 * calls initViews, which sizes the views from the screen and starts an EarlyWarnOperator fetch
 * whose loadEvent callback fills every section. The video is played from the disk cache or
 * downloaded first, with results routed through videoHandler; rotating to landscape switches the
 * player to fullscreen. Status changes are posted on EventBus so the list screen can update the
 * matching row, and handling results posted with position -1 are applied here.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.adapter.MyGridViewAdapter;
import com.campus.adapter.RousterGridViewAdapter;
import com.campus.aihuavideo.TaskAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IEarlyWarnEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.EarlyWarnHistoryInfo;
import com.mx.garrano.model.EarlyWarnTask;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.MyGridView;
import com.mx.garrano.view.videoPlayer.MediaController;
import com.mx.garrano.view.videoPlayer.SuperVideoPlayer;
import com.mx.garrano.view.videoPlayer.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EarlyWarnHistoryInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * headImageOptions draws round avatars with a default head image; warnImageOptions draws alarm
     * pictures with a warning placeholder. Both are built in onCreate before any image loads.
     */
    private DisplayImageOptions headImageOptions, warnImageOptions;
    /**
     * 10dp converted to pixels in onCreate; used only by the portrait branch of
     * onConfigurationChanged to inset the player and the cover.
     */
    private int videoMargin;
    /**
     * alarmInfoId is the record id sent to the fetch. currentUsername is stored untrimmed and is
     * compared as-is in isNoticeUser.
     */
    private String alarmInfoId = "", currentUsername;
    private Loading loadingDialog;
    private ScrollView scrollView;
    private EarlyWarnHistoryInfo info;
    /**
     * Screen size is captured once in initViews and never refreshed. The landscape layout
     * therefore swaps screenWidth and screenHeight instead of re-reading them.
     */
    private int screenWidth = 0, screenHeight, videoHeight, picItemWidth = 0, memberItemWidth = 0, taskItemHeight = 0, listHeight = 0;
    /**
     * Alarm, handle and result times are passed to new Date(...), so they are epoch milliseconds;
     * they are shown as, for example, 2020-01-02 08:30:00 in the device time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set true only in the landscape branch of onConfigurationChanged and read by
     * FullscreenTouchListener to block scrolling of the page.
     */
    private boolean fullscreen = false;
    /**
     * initialStatus is the status the caller sent in the intent; status is the value from the
     * freshly loaded record. loadEvent compares the two to decide whether to notify the list.
     */
    private String initialStatus = "", status = "";
    /**
     * Row index in the calling list, echoed back in IEarlyWarnEvent; -1 when the intent carries
     * none.
     */
    private int position = -1;

    /**
     * 顶部布局
     */
    private View titleView;
    private RelativeLayout alarmTitleLayout;//报警主题
    private TextView titleText;//主题
    private TextView placeText;//地点
    private TextView timeText;//时间
    private TextView picNumText;//截图
    private MyGridView picGrid;//截图图片表格

    /**
     * 视频布局
     */
    private RelativeLayout videoCoverLayout;
    private ImageView videoPlayImage;
    private ImageView videoCoverImage;
    private SuperVideoPlayer videoPlayer;

    /**
     * 报警任务详情
     */
    private TextView dealTitleText;//预警采集
    private TextView alarmTimeText;
    private TextView dealMemberText;//预警处理(未操作)
    private TextView dealNameText;
    private TextView dealTimeText;//时间
    private TextView dealStatusText;//已处理
    private ImageView dealImage, finalImage;//证明人头像
    private TextView finalNameText;//名字
    private TextView finalTimeText;//时间
    private TextView finalResultText;//操作结果
    private MyGridView memberGrid;
    private TextView dealDescButton;//处理说明添加按钮
    private RelativeLayout resultDescLayout, finalMemberLayout;
    private ListView taskList;//任务列表

    private LinearLayout firstEmptyLayout, picEmptyLayout, taskEmptyLayout, fourthEmptyLayout;
    /**
     * Callbacks for the history fetch started at the end of initViews. The loading dialog must
     * already exist, because onStart and both outcomes use it.
     */
    private AsyEvent loadEvent = new AsyEvent() {

        @Override
        public void onFailure(Object result) {
            loadingDialog.close(null);
            Toast.makeText(EarlyWarnHistoryInfoActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            loadingDialog.showTitle("数据加载中……");
        }

        @Override
        public void onSuccess(Object result) {
            // The operator's success result must be a HashMap holding the record under the key
            // "info"; any other shape fails at this cast.
            HashMap<String, Object> map = (HashMap<String, Object>) result;
            info = (EarlyWarnHistoryInfo) map.get("info");
            titleText.setText(info.getInfo_title());
            placeText.setText(info.getCamera_name());
            if (TextUtils.isEmpty(info.getCamera_name())) {
                placeText.setVisibility(View.GONE);
            } else {
                placeText.setVisibility(View.VISIBLE);
            }
            // The same alarm time is also shown later in the handling timeline.
            timeText.setText(dateFormat.format(new Date(info.getAlarm_time())));
            // The screenshot field is a comma-separated URL list, and its first entry doubles as
            // the video cover picture.
            String[] images = info.getAlarm_img().split(",");
            // With no video URL the whole cover block is hidden, so the play button never appears
            // and info.getAlarm_video() is only read when a video exists.
            if (info.getAlarm_video().length() == 0) {
                videoCoverLayout.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(images[0], videoCoverImage, warnImageOptions);
            }
            if (images.length > 0) {
                picNumText.setText("截图(" + images.length + ")");
                // Copied into an ArrayList because openImagePager passes the list as a
                // string-array-list extra.
                final ArrayList<String> imageList = new ArrayList<String>();
                for (int i = 0; i < images.length; i++) {
                    imageList.add(images[i]);
                }
                MyGridViewAdapter adapter = new MyGridViewAdapter(EarlyWarnHistoryInfoActivity.this, imageList, picItemWidth);
                adapter.setType(4);
                picGrid.setAdapter(adapter);
                // 设置表格监听
                picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        openImagePager(imageList, position);
                    }
                });
                picGrid.setVisibility(View.VISIBLE);
            } else {
                picNumText.setVisibility(View.GONE);
                picEmptyLayout.setVisibility(View.GONE);
            }

            dealTitleText.setText("预警采集【" + info.getAlarm_type_name() + "】");
            alarmTimeText.setText(dateFormat.format(new Date(info.getAlarm_time())));
            RousterGridViewAdapter adapter = new RousterGridViewAdapter(EarlyWarnHistoryInfoActivity.this, info.getNoticeList(),
                    memberItemWidth);
            memberGrid.setAdapter(adapter);
            memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes info.getNoticeList() directly, since the adapter
                    // was built from that same list.
                    StudyRouster rouster = info.getNoticeList().get(position);
                    String currentUserName = PreferencesUtils.getSharePreStr(EarlyWarnHistoryInfoActivity.this, "account_username").trim();
                    // Tapping your own entry does nothing. A null jid counts as someone else, so
                    // its card still opens.
                    if (rouster.getJid() == null || !rouster.getJid().equals(currentUserName)) {
                        Intent intent = null;
                        // Members missing from the local roster open the card in mode 2 with only
                        // the jid filled in; known members open in mode 0 with the full roster
                        // entry.
                        StudyRouster tempRouster = KernerHouse.instance().findRousterByJid(rouster.getJid(), EarlyWarnHistoryInfoActivity.this);
                        if (tempRouster == null) {// 如果花名册中不存在则显示陌生人界面
                            StudyRouster rouster2 = new StudyRouster();
                            rouster2.setJid(rouster.getJid());
                            intent = new Intent(EarlyWarnHistoryInfoActivity.this, RousterCardActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("rouster", rouster2);
                        } else {
                            intent = new Intent(EarlyWarnHistoryInfoActivity.this, RousterCardActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("rouster", tempRouster);
                        }
                        startActivity(intent);
                    }
                }
            });
            memberGrid.setVisibility(View.VISIBLE);

            // Kept in the field so the initialStatus comparison below and the handled checks use
            // the loaded value.
            status = info.getStatus();
            // Status "3" is the handled state: the add-description button is hidden and the final
            // handler's avatar, name, time and result text are shown.
            if ("3".equals(status)) {// 已处理
                dealDescButton.setVisibility(View.GONE);
                finalImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(info.getResult_user_headphoto(), finalImage, headImageOptions);
                // Falls back to the account when the result name is exactly the empty string; a
                // null name is still passed to setText.
                if (!"".equals(info.getResult_user_name())) {
                    finalNameText.setText(info.getResult_user_name());
                } else {
                    finalNameText.setText(info.getResult_user_account());
                }
                finalTimeText.setText(dateFormat.format(new Date(info.getResult_time())));
                finalResultText.setText(info.getResult_content());
                resultDescLayout.setVisibility(View.VISIBLE);
                finalMemberLayout.setVisibility(View.VISIBLE);
            } else {// 未处理
                // While the alarm is not handled, only users in the notice list may add a handling
                // description.
                if (isNoticeUser()) {// 当前用户在通知人员之中
                    dealDescButton.setVisibility(View.VISIBLE);
                } else {
                    dealDescButton.setVisibility(View.GONE);
                }
                resultDescLayout.setVisibility(View.GONE);
                finalMemberLayout.setVisibility(View.GONE);
            }
            // An empty handler account means nobody has acted yet: the label turns red, the
            // handler row is hidden, and a non-handled record gets the pending timeline icon.
            if (info.getHandle_user_account().length() <= 0) {// 处理人为空
                dealMemberText.setText("预警处理(未操作)");
                dealMemberText.setTextColor(Color.parseColor("#F3332C"));
                findViewById(R.id.layout_dealmember).setVisibility(View.GONE);
                if (!"3".equals(info.getStatus())) {// 不是已处理，说明属于待处理
                    findViewById(R.id.layout_dealmemberdes).setBackgroundResource(R.drawable.time_line_icon3);
                }
            } else {// 处理人不为空
                dealImage.setVisibility(View.VISIBLE);
                dealImage.setOnClickListener(EarlyWarnHistoryInfoActivity.this);
                ImageLoader.getInstance().displayImage(info.getHandle_user_headphoto(), dealImage, headImageOptions);
                // While the record is not handled, the final avatar slot shows the current
                // handler's photo instead of a result user's.
                if (!"3".equals(status)) {
                    finalImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(info.getHandle_user_headphoto(), finalImage, headImageOptions);
                }
                dealNameText.setText(info.getHandle_user_name());
                dealTimeText.setText(dateFormat.format(new Date(info.getHandle_time())));
                String statusStr = "";
                // Handle status "1" shows ignored, "2" viewed and "3" handled, each with its own
                // colour; any other value leaves the label empty.
                if ("1".equals(info.getHandle_status())) {
                    statusStr = "已忽略";
                    dealStatusText.setTextColor(Color.parseColor("#DBA961"));
                } else if ("2".equals(info.getHandle_status())) {
                    statusStr = "已查看";
                    dealStatusText.setTextColor(Color.parseColor("#666666"));
                } else if ("3".equals(info.getHandle_status())) {
                    statusStr = "已处理";
                    dealStatusText.setTextColor(Color.parseColor("#32AB1E"));
                }
                dealStatusText.setText(statusStr);

            }

            // A null or empty task list hides both the list and its spacer.
            if (info.getTaskList() == null || info.getTaskList().size() == 0) {
                taskEmptyLayout.setVisibility(View.GONE);
                taskList.setVisibility(View.GONE);
            } else {
                TaskAdapter taskAdapter = new TaskAdapter(EarlyWarnHistoryInfoActivity.this, info.getTaskList());
                taskList.setAdapter(taskAdapter);
                // The list's height is set explicitly so that every task row shows inside the
                // scrolling page instead of the list scrolling on its own.
                setListViewHeightBasedOnChildren(info.getTaskList(), taskAdapter);
            }
            // A caller status of "-100" suppresses the notification. Otherwise a change, for
            // example "1" in the intent and "3" loaded, posts the updated record with its list
            // position.
            if (!"-100".equals(initialStatus) && !initialStatus.equals(status)) {
                // 状态有变化时发送事件，通知列表更新对应预警信息的状态
                EventBus.getDefault().post(new IEarlyWarnEvent(position, info));
            }
            // The page stays hidden from initViews until data arrives, then is shown scrolled to
            // the top.
            scrollView.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
            loadingDialog.close(null);
        }

    };

    // 展开全屏的监听
    private SuperVideoPlayer.VideoPlayCallbackImpl videoCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {

        @Override
        public void onCloseVideo() {
            // Stops playback, restores the cover and, if landscape was requested, goes back to
            // portrait so the normal layout returns.
            videoPlayer.stopPlay();
            videoCoverImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            exitFullscreen();
        }

        @Override
        public void onSwitchPageType() {
            // Only the requested orientation and the controller mode change here; the size and
            // visibility changes follow in onConfigurationChanged once the rotation happens.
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
            videoCoverImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            Toast.makeText(EarlyWarnHistoryInfoActivity.this, "视频加载失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Callbacks for caching the alarm video to disk. Every path is forwarded to videoHandler as a
     * message rather than touching the player here.
     */
    protected AsyEvent downVideoEvent = new AsyEvent() {

        @Override
        public void onFailure(Object result) {
            try {
                // A result of "-1" closes the dialog with a network-unavailable message; any other
                // failure result is passed on as the URL to play (message what -1).
                if ("-1".equals(result.toString())) {
                    loadingDialog.close("网络不可用,请检查您的网络设置");
                } else {
                    loadingDialog.close(null);
                    Message msg = videoHandler.obtainMessage();
                    msg.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", result.toString());
                    msg.setData(bundle);
                    videoHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.close("视频下载失败，请重试");
            }
        }

        @Override
        public void onStart() {
            // Download start is signalled as message 0, which shows the loading title.
            videoHandler.sendEmptyMessage(0);
        }

        @Override
        public void onSuccess(Object healthy) {
            try {
                loadingDialog.close(null);
                Message msg = videoHandler.obtainMessage();
                msg.what = 1;
                Bundle bundle = new Bundle();
                // The callback result is used as the cache key to look up the local file path, and
                // that path is what gets played.
                bundle.putString("url", DiskCacheUtils.getDiskCacheFilePath(EarlyWarnHistoryInfoActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, healthy.toString()));
                msg.setData(bundle);
                videoHandler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.close("视频下载失败，请重试");
            }
        }
    };
    /**
     * Created on the activity's main thread, so messages are handled there. Messages -1 and 1 play
     * the URL in the "url" bundle entry; message 0 shows the download progress title.
     */
    private Handler videoHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                case 1:
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    playVideo(url);
                    break;
                case 0:
                    loadingDialog.showTitle("视频下载中……");
                    break;
            }
        }

        ;
    };

    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Example on a 1080px-wide screen at density 3: video height (1080-60)*3/5 = 612, picture
        // cell (1080-150)/4 = 232, member cell (1080-180)/5 = 180.
        videoHeight = (screenWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 20)) * 3 / 5;
        picItemWidth = (screenWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 50)) / 4;
        memberItemWidth = (screenWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 60)) / 5;

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.GONE);
        // Swallows touches while in fullscreen so the page cannot scroll under the video.
        scrollView.setOnTouchListener(new FullscreenTouchListener());

        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText("历史资料");
        videoPlayImage = (ImageView) findViewById(R.id.iv_videotop);
        videoCoverImage = (ImageView) findViewById(R.id.iv_videoimg);
        videoPlayImage.setOnClickListener(this);

        titleView = findViewById(R.id.include_title);
        alarmTitleLayout = (RelativeLayout) findViewById(R.id.rl_alarm_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        placeText = (TextView) findViewById(R.id.tv_place);
        timeText = (TextView) findViewById(R.id.tv_time);
        picNumText = (TextView) findViewById(R.id.tv_picnum);
        picGrid = (MyGridView) findViewById(R.id.gv_pic);

        // 视频设置
        videoCoverLayout = (RelativeLayout) findViewById(R.id.layout_videoimg);
        // The cover layout's parent must be a LinearLayout, or this cast fails; it is resized to
        // full width and the 3:5 video height.
        LinearLayout.LayoutParams vLayoutParams = (LinearLayout.LayoutParams) videoCoverLayout.getLayoutParams();
        vLayoutParams.width = screenWidth;
        vLayoutParams.height = videoHeight;
        videoCoverLayout.setLayoutParams(vLayoutParams);
        videoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setVideoPlayCallback(videoCallback);
        videoPlayer.setExpandShow(true);

        firstEmptyLayout = (LinearLayout) findViewById(R.id.empty1);
        picEmptyLayout = (LinearLayout) findViewById(R.id.empty2);
        taskEmptyLayout = (LinearLayout) findViewById(R.id.empty3);
        fourthEmptyLayout = (LinearLayout) findViewById(R.id.empty4);

        dealTitleText = (TextView) findViewById(R.id.tv_dealtitle);
        alarmTimeText = (TextView) findViewById(R.id.tv_alarmtime);
        memberGrid = (MyGridView) findViewById(R.id.gv_member);
        dealMemberText = (TextView) findViewById(R.id.tv_dealmember);
        dealImage = (ImageView) findViewById(R.id.iv_dealimage);
        // Handler and final avatars are squares 10dp smaller than a member grid cell, for example
        // 180-30 = 150px at density 3.
        RelativeLayout.LayoutParams dealImageLayoutParams = (RelativeLayout.LayoutParams) dealImage.getLayoutParams();
        dealImageLayoutParams.width = memberItemWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 10);
        dealImageLayoutParams.height = memberItemWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 10);
        dealImage.setLayoutParams(dealImageLayoutParams);
        dealNameText = (TextView) findViewById(R.id.tv_dealname);
        dealTimeText = (TextView) findViewById(R.id.tv_dealtime);
        dealStatusText = (TextView) findViewById(R.id.tv_dealstatus);
        finalImage = (ImageView) findViewById(R.id.iv_dealfinalimage);
        RelativeLayout.LayoutParams finalImageLayoutParams = (RelativeLayout.LayoutParams) finalImage.getLayoutParams();
        finalImageLayoutParams.width = memberItemWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 10);
        finalImageLayoutParams.height = memberItemWidth - PreferencesUtils.dip2px(EarlyWarnHistoryInfoActivity.this, 10);
        finalImage.setLayoutParams(finalImageLayoutParams);
        finalNameText = (TextView) findViewById(R.id.tv_dealfinalname);
        finalTimeText = (TextView) findViewById(R.id.tv_dealfinaltime);
        finalResultText = (TextView) findViewById(R.id.tv_dealfinalresult);
        dealDescButton = (TextView) findViewById(R.id.tv_dealdes);
        dealDescButton.setOnClickListener(this);
        resultDescLayout = (RelativeLayout) findViewById(R.id.layout_dealresultdes);
        finalMemberLayout = (RelativeLayout) findViewById(R.id.layout_dealfinalmember);
        taskList = (ListView) findViewById(R.id.lv_task);

        // One task row is inflated and measured unconstrained, since MeasureSpec 0 is UNSPECIFIED,
        // to get the fixed row height used by setListViewHeightBasedOnChildren.
        View tempView = getLayoutInflater().inflate(R.layout.list_warntask_item, null);
        tempView.measure(0, 0);
        taskItemHeight = tempView.getMeasuredHeight();

        // The dialog is created before the fetch, because loadEvent.onStart shows it as soon as
        // the operator starts.
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        EarlyWarnOperator warnOperator = new EarlyWarnOperator(this, loadEvent);
        warnOperator.getAlarmHistoryInfo(alarmInfoId);
    }

    /**
     * Swaps the cover image for the player and starts loading the given URL or local path.
     */
    private void playVideo(String url) {
        videoCoverImage.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        Video video = new Video();
        video.setVideoUrl(url);
        videoPlayer.loadVideo(video);
    }

    /**
     * Opens the full-size viewer at the tapped index, removing the trailing four-character "_120"
     * marker from each URL, so "x.jpg_120" becomes "x.jpg".
     */
    private void openImagePager(ArrayList<String> images, int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        ArrayList<String> imgs = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            String url = images.get(i);
            if (url.endsWith("_120"))
                url = url.substring(0, url.length() - 4);
            imgs.add(url);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("img_position", position);
        bundle.putStringArrayList("imgs", imgs);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Acts only when landscape was requested, so calling it in portrait does nothing.
     */
    private void exitFullscreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.iv_videotop:
                // A non-null cached path plays immediately; otherwise the file is downloaded and
                // downVideoEvent drives playback once it finishes.
                String url = info.getAlarm_video();
                String localUrl = DiskCacheUtils.getDiskCacheFilePath(EarlyWarnHistoryInfoActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, url);
                if (localUrl != null) {
                    playVideo(localUrl);
                } else {
                    DiskCacheUtils.asynCacheFile2Local(this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, url, downVideoEvent);
                }

                break;
            case R.id.tv_dealdes:
                // Opens the text editor in mode 2 for this record. Its saved result reaches this
                // screen as an IEarlyWarnEvent with position -1.
                Intent descIntent = new Intent(this, ChangeTextViewContents.class);
                descIntent.putExtra("type", 2);
                descIntent.putExtra("infoid", info.getInfo_id());
                startActivity(descIntent);
                break;
            case R.id.iv_dealimage:
                Intent intent = null;
                String currentUserName = PreferencesUtils.getSharePreStr(EarlyWarnHistoryInfoActivity.this, "account_username").trim();
                // Same rule as the member grid: your own avatar opens nothing, and an unknown
                // handler opens a jid-only card in mode 2.
                if (info.getHandle_user_account() == null || !info.getHandle_user_account().equals(currentUserName)) {
                    StudyRouster tempRouster = KernerHouse.instance().findRousterByJid(info.getHandle_user_account(), EarlyWarnHistoryInfoActivity.this);
                    if (tempRouster == null) {// 如果花名册中不存在则显示陌生人界面
                        StudyRouster rouster2 = new StudyRouster();
                        rouster2.setJid(info.getHandle_user_account());
                        intent = new Intent(EarlyWarnHistoryInfoActivity.this, RousterCardActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("rouster", rouster2);
                    } else {
                        intent = new Intent(EarlyWarnHistoryInfoActivity.this, RousterCardActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("rouster", tempRouster);
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayer != null) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                // Width and height are swapped because they were measured in portrait, so the
                // landscape cover fills the rotated screen with no margins.
                LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) videoCoverLayout.getLayoutParams();
                coverLayoutParams.height = screenWidth;
                coverLayoutParams.width = screenHeight;
                coverLayoutParams.setMargins(0, 0, 0, 0);
                videoCoverLayout.setLayoutParams(coverLayoutParams);
                RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                videoLayoutParams.height = screenWidth;
                videoLayoutParams.width = screenHeight;
                videoLayoutParams.setMargins(0, 0, 0, 0);
                videoPlayer.setLayoutParams(videoLayoutParams);
                int videoWidth = screenWidth;
                int videoHeight;
                // Fits a 5:3 area inside the rotated screen. For 1080x1920: 1080*5 = 5400 is not
                // greater than 1920*3 = 5760, so height = 1080 and width = 1080*5/3 = 1800.
                if (screenWidth * 5 > screenHeight * 3) {
                    videoWidth = screenHeight;
                    videoHeight = screenHeight * 3 / 5;
                } else {
                    videoHeight = screenWidth;
                    videoWidth = screenWidth * 5 / 3;
                }
                videoPlayer.setVideoViewSize(videoWidth, videoHeight);
                titleView.setVisibility(View.GONE);
                alarmTitleLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_msg_container).setVisibility(View.GONE);
                fullscreen = true;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Clears fullscreen and no-limits flags, then restores the 10dp side margins, the
                // top margin and the title views.
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) videoCoverLayout.getLayoutParams();
                // This is the field's portrait height; the landscape branch used a local of the
                // same name, so the field is unchanged.
                coverLayoutParams.height = videoHeight;
                coverLayoutParams.width = screenWidth;
                coverLayoutParams.setMargins(0, videoMargin, 0, 0);
                videoCoverLayout.setLayoutParams(coverLayoutParams);
                RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                videoLayoutParams.setMargins(videoMargin, 0, videoMargin, 0);
                videoLayoutParams.width = screenWidth - videoMargin * 2;
                videoLayoutParams.height = videoHeight;
                videoPlayer.setLayoutParams(videoLayoutParams);
                titleView.setVisibility(View.VISIBLE);
                alarmTitleLayout.setVisibility(View.VISIBLE);
                fullscreen = false;
                findViewById(R.id.ll_msg_container).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_warn_history_info);
        alarmInfoId = getIntent().getStringExtra("alarminfoid");
        position = getIntent().getIntExtra("position", -1);
        // String extras come back null when absent; the loaded-status check later calls equals on
        // this value.
        initialStatus = getIntent().getStringExtra("status");
        currentUsername = PreferencesUtils.getSharePreStr(EarlyWarnHistoryInfoActivity.this, "account_username");
        // Avatars are stretched to the target size and drawn with a 90px corner radius, giving the
        // round head look.
        headImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle).showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();// 构建完成
        // RGB_565 stores each pixel in two bytes instead of ARGB_8888's four, halving memory for
        // the alarm pictures.
        warnImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.warn_default).showImageOnFail(R.drawable.warn_default)
                .showImageOnLoading(R.drawable.warn_default).bitmapConfig(Bitmap.Config.RGB_565).build();
        videoMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Registered before the fetch starts and removed in onDestroy, so events are delivered
        // only while this screen exists.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so views can be updated
     * directly.
     */
    public void onEventMainThread(IEarlyWarnEvent event) {
        // Only events posted with position -1 are applied here; any other position is ignored.
        if (event.getPosition() == -1) {
            EarlyWarnHistoryInfo instance = event.getInfo();
            // Copies the result fields from the event's record into the loaded record, which must
            // already be set by loadEvent.
            info.setResult_user_account(instance.getResult_user_account());//通知我处理人
            info.setResult_user_name(instance.getResult_user_name());//通知我处理人姓名
            info.setResult_user_headphoto(instance.getResult_user_headphoto());//通知我处理人头像
            info.setResult_time(instance.getResult_time());//处理时间
            info.setResult_content(instance.getResult_content());//处理登陆人员添加任务描述
            info.setResult_status(instance.getResult_status());//结果说明
            // Forces the handled state and switches the screen to the same handled layout
            // loadEvent builds for status "3".
            info.setStatus("3");

            dealDescButton.setVisibility(View.GONE);
            finalImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info.getResult_user_headphoto(), finalImage, headImageOptions);
            if (!"".equals(info.getResult_user_name())) {
                finalNameText.setText(info.getResult_user_name());
            } else {
                finalNameText.setText(info.getResult_user_account());
            }
            finalTimeText.setText(dateFormat.format(new Date(info.getResult_time())));
            finalResultText.setText(info.getResult_content());
            findViewById(R.id.layout_dealmemberdes).setBackgroundResource(R.drawable.time_line_icon2);
            resultDescLayout.setVisibility(View.VISIBLE);
            finalMemberLayout.setVisibility(View.VISIBLE);
            // Passes the updated record on to the list with this screen's position unless the
            // caller's status was "-100".
            if (!"-100".equals(initialStatus)) {
                EventBus.getDefault().post(new IEarlyWarnEvent(position, info));
            }
        }
    }

    /**
     * 判断当前用户是否在抄送人列表中
     */
    private boolean isNoticeUser() {
        // Returns false for a null or empty notice list; otherwise it is true when any member's
        // jid equals the untrimmed current username.
        boolean bnotice = false;
        List<StudyRouster> memberList = info.getNoticeList();
        if (memberList == null || memberList.size() == 0)
            return bnotice;
        for (int i = 0; i < memberList.size(); i++) {
            if (currentUsername.equals(memberList.get(i).getJid())) {
                bnotice = true;
                break;
            }
        }
        return bnotice;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait and the small player instead of leaving the
        // screen; every other key uses the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Returning true consumes the touch, so the ScrollView does not scroll while the fullscreen
     * flag is set.
     */
    private class FullscreenTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return fullscreen;
        }

    }

    /**
     * Returns without change when the adapter is null. The height is computed from the measured
     * template row, not from each rendered row.
     */
    public void setListViewHeightBasedOnChildren(List<EarlyWarnTask> taks, TaskAdapter adapter) {
        if (adapter == null) {
            return;
        }
        listHeight = 0;
        listHeight += taks.size() * taskItemHeight;

        ViewGroup.LayoutParams params = taskList.getLayoutParams();
        // Rows plus the gaps between them: 3 tasks of 120px with a 2px divider give 3*120 + 2*2 =
        // 364px.
        params.height = listHeight + (taskList.getDividerHeight() * (taks.size() - 1));
        taskList.setLayoutParams(params);
    }

}
