/*
 * Runs the campus broadcast home screen, which shows today's date, the lesson and weather mode,
 * the device status and a list of upcoming broadcast tasks, each with an action menu. Data comes
 * from the server through BroadUtil callbacks, or in direct-connect mode from UDP task data, read
 * from preferences at start and later pushed by a local broadcast. onCreate loads tasks and posts
 * handler message 0. Message 0 runs refreshData, which fetches the server time, then the day mode,
 * then the tasks; after each task load, message 10 polls again 5 seconds later. Task actions
 * arrive as IBroadTaskEvent on EventBus and become a one-letter command, which is confirmed in a
 * dialog and sent by sendTaskCommand. A successful command edits the shared currentTask and
 * reloads the list; the callbacks also share taskList, currentDate, dataSource and the
 * directConnect, finishing and resumed flags.
 */
package com.campus.broadcast.activity;

import static com.campus.conmon.CampusApplication.DEVICE_STATUS;
import static com.campus.conmon.CampusApplication.DEVICE_STATUS_DESC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.Constant;
import com.campus.broadcast.adapter.HomeTaskAdapter;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.TaskEntity;
import com.campus.broadcast.bottom.BroadMainDialog;
import com.campus.broadcast.interceptor.Handle2TaskAdd;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.interceptor.IBroadTaskEvent.Status;
import com.campus.broadcast.view.BroadPopupWindow;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetSchoolDevClass;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广播主页面
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    /**
     * 广播设备图片
     */
    private ImageView broadcastImg;
    /**
     * 状态文字
     */
    private TextView statusText;
    /**
     * 进度条
     */
    private Loading loading;

    /**
     * Command for the popup's second button. showTaskPopup sets it to "C", "H" or "R" from the
     * task's mExecstatus; if no branch assigns it, the value from the previous popup stays.
     */
    private String pendingCommand = "";

    /**
     * Date for requests. sysTimeCallback stores it as yyyy-MM-dd, while refreshData fills it as
     * yyyyMMdd only when it is still empty; getDateParam strips dashes, so both forms give the
     * same eight digits.
     */
    private String currentDate = "";

    private DeviceUdpReceiver udpReceiver;

    private CommonEmptyHelper emptyHelper;

    private ImageView statusImageView;

    private BroadMainDialog broadMainDialog;

    private ListView taskListView;

    private HomeTaskAdapter taskAdapter;

    /**
     * One list instance, shared with HomeTaskAdapter. BroadUtil's getSoonTask, parseSoonTask and
     * parseRealData fill it in place, so it is passed to them rather than returned.
     */
    private ArrayList<TaskItem> taskList = new ArrayList<TaskItem>();

    private int taskIndex = 0;

    private TextView dateInfoText;

    private TextView lessonInfoText;

    private TextView modelText;

    private String weekText = "";

    private boolean showAddTask = false;

    private boolean showAddTaskLayout = false;

    private boolean showBroadcastLayout = false;

    private boolean showCommonTaskLayout = false;

    /**
     * Cleared in onPause and set again in onResume after refreshData. Handler message 10 polls
     * only while it is true, so polling pauses in the background.
     */
    private boolean resumed = true;

    private String titleText = "";

    private LinearLayout noTaskLayout;

    private LinearLayout bottomLayout;

    /**
     * 广播排期模式
     */
    private TaskEntity modeEntity;

    /**
     * 直连模式
     */
    private boolean directConnect = false;

    private boolean pendingLoad = false;

    /**
     * Starts true so the handler ignores messages until onCreate finishes setup. onCreate clears
     * it just before posting message 0, and the back button sets it again so refresh and polling
     * messages do nothing.
     */
    private boolean finishing = true;

    /**
     * 排期任务
     */
    private SafeTrainStruct safeTrainStruct = new SafeTrainStruct();

    /**
     * Task action menu built by showTaskPopup; null until first shown. It is dismissed by
     * confirming a command, by a successful send, by cancel, by tapping its background, or by the
     * back key.
     */
    private PopupWindow actionPopup;

    /**
     * Task that the popup and the confirm dialog act on. It is taken from the event in
     * handleTaskEvent or onEventMainThread; sendTaskCommand changes its mExecstatus in place on
     * success, so the adapter's row shows the new status.
     */
    private TaskItem currentTask;

    //0:服务器数据,1:udp数据
    private int dataSource = 0;

    /**
     * "from" intent extra. When it is 1, updateDeviceStatus opens one dialog on its first run.
     */
    private int fromFlag = 0;

    /**
     * Filled by modeListCallback from the map's "lesson" and "weather" entries and handed to
     * BroadPopupWindow. A missing key makes the field null.
     */
    private ArrayList<Mode> lessonModes = new ArrayList<Mode>();

    private ArrayList<Mode> weatherModes = new ArrayList<Mode>();

    /**
     * 广播设备刷新按钮点击事件
     */
    private OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry action for the fail views shown by loadSoonTasks' failure branch.
            loadSoonTasks();
        }
    };

    /**
     * 广播设备发现按钮点击事件
     */
    private OnClickListener discoverClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks the server for device info again and ignores the result state. Afterwards
            // BroadUtil.isDeviceEmpty decides: with no devices the main views stay hidden;
            // otherwise they are shown and a full refresh starts.
            GetSchoolDevClass getSchoolDevClass = new GetSchoolDevClass(MainActivity.this,
                    new HttpInterface() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(GETDATA_STATE result, String msg, String extra) {
                            BroadUtil broadUtil = new BroadUtil(MainActivity.this);
                            if (broadUtil.isDeviceEmpty()) {
                                setMainViewsVisible(false);
                            } else {
                                setMainViewsVisible(true);
                                refreshData();
                            }
                        }
                    });
            getSchoolDevClass.getDeviceInfo();
        }
    };

    /**
     * True until updateDeviceStatus has shown the first dialog for fromFlag 1, so that dialog
     * appears at most once per activity instance.
     */
    private boolean firstDialogShown = true;

    /**
     * Message 0 runs a full refresh (server time, day mode, tasks) and message 10 is the 5-second
     * polling tick. Message 99 restores full window alpha after onClick dims the window for
     * BroadPopupWindow, which is handed this handler. Any other value does nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // In direct-connect mode data comes from DeviceUdpReceiver, so the server
                        // refresh is skipped.
                        if (!directConnect && !finishing)
                            refreshData();
                        break;
                    case 10:
                        // Polling stops while direct, after back is pressed, or while paused; the
                        // tick is not rescheduled here, only after the next task load.
                        if (!directConnect && !finishing && resumed)
                            loadSoonTasks();
                        break;
                    case 99:
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 时间回调
     */
    private AsyEvent sysTimeCallback = new AsyEvent() {
        @Override
        public void onStart() {

        }

        // Reads "systime" from the JSON reply, treats it as epoch milliseconds for both the
        // weekday text and currentDate, and then requests the day mode for that date with server
        // source 0.
        @Override
        public void onSuccess(Object result) {
            try {
                // Set before parsing, so the day mode request below still uses source 0 even if
                // parsing throws.
                dataSource = 0;
                JSONObject json = new JSONObject((String) result);
                String systime = Utils.isNull(json, "systime");
                long time = Long.valueOf(systime);
                weekText = DateUtil.getWeekDate(MainActivity.this, time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A zero systime gives a date from the device clock instead.
                if (time == 0) {
                    time = System.currentTimeMillis();
                }
                currentDate = sdf.format(time);
            } catch (Exception e) {
                // On a missing or non-numeric systime, only the weekday text comes from the device
                // clock; currentDate keeps its earlier value.
                weekText = DateUtil.getWeekDate(MainActivity.this, System.currentTimeMillis());
            }
            BroadUtil broadUtil = new BroadUtil(MainActivity.this, dayModeCallback, dataSource);
            broadUtil.getDayMode(getDateParam());
            showDateText();
        }

        @Override
        public void onFailure(Object result) {
            try {
                dataSource = 1;
                weekText = DateUtil.getWeekDate(MainActivity.this, System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = sdf.format(System.currentTimeMillis());
                BroadUtil broadUtil = new BroadUtil(MainActivity.this, dayModeCallback, dataSource);
                broadUtil.getDayMode(getDateParam());
                showDateText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 广播模式回调,请求日模式
     */
    private AsyEvent dayModeCallback = new AsyEvent() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object result) {
            // The result must be a TaskEntity. A failed cast is swallowed, which leaves modeEntity
            // and the mode texts unchanged.
            try {
                uiHandler.sendEmptyMessage(1);
                modeEntity = (TaskEntity) result;
                setModeView();
                updateEmptyState();
            } catch (Exception e) {
            }

        }

        @Override
        public void onFailure(Object result) {
            // Only reapplies the device-present or device-absent visibility; the mode texts keep
            // their old values.
            updateEmptyState();
        }
    };

    private AsyEvent modeListCallback = new AsyEvent() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object result) {
            try {
                // Expected map shape is "lesson" and "weather" keys, each with a list of Mode.
                Map<String, ArrayList<Mode>> map = (Map<String, ArrayList<Mode>>) result;
                lessonModes = map.get("lesson");
                weatherModes = map.get("weather");
            } catch (Exception e) {
            }

        }

        @Override
        public void onFailure(Object result) {
        }
    };

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            // Every view must be looked up here before any callback touches it. If a lookup
            // throws, the rest of the setup is skipped, but the direct-connect label is still
            // updated below.
            loading = new Loading(this, R.style.alertdialog_theme);
            broadcastImg = (ImageView) findViewById(R.id.broadcast_img);
            broadcastImg.setOnClickListener(this);
            statusImageView = (ImageView) findViewById(R.id.iv_status);
            statusText = (TextView) findViewById(R.id.tv_status);

            dateInfoText = (TextView) findViewById(R.id.date_info_textview);
            modelText = (TextView) findViewById(R.id.model_textview);
            lessonInfoText = (TextView) findViewById(R.id.lesson_info_textview);

            noTaskLayout = (LinearLayout) findViewById(R.id.no_task_layout);
            bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

            taskListView = (ListView) findViewById(R.id.listview);
            // The adapter holds the shared taskList, so later in-place fills only need setTaskList
            // or notifyDataSetChanged.
            taskAdapter = new HomeTaskAdapter(this, taskList);
            taskListView.setAdapter(taskAdapter);

            // Swaps the list area between content, the empty placeholder and the network-failure
            // view.
            emptyHelper = new CommonEmptyHelper(taskListView);

            findViewById(R.id.back_img).setOnClickListener(this);
            findViewById(R.id.broadcast_layout).setOnClickListener(this);
            findViewById(R.id.common_task_layout).setOnClickListener(this);
            findViewById(R.id.add_task_layout).setOnClickListener(this);
            findViewById(R.id.add_devices_img).setOnClickListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDirectConnectView();
    }

    /**
     * 处理广播事件
     */
    private void handleTaskEvent(final IBroadTaskEvent event) {
        // Device status "2" blocks every task action with the offline dialog. Otherwise play maps
        // by mExecstatus: "20" to H, "21" to P, anything else to S. Cancel maps to C, and any
        // other status (delete) keeps the default D. Example: play on a task with mExecstatus "21"
        // confirms and sends "P".
        if ("2".equals(DEVICE_STATUS)) {
            Tools.showDeviceOfflineDialog(MainActivity.this);
        } else {
            currentTask = event.getItem();
            String command = "D";
            if (event.getStatus() == Status.play) {
                if ("20".equals(currentTask.mExecstatus))
                    command = "H";
                else if ("21".equals(currentTask.mExecstatus))
                    command = "P";
                else
                    command = "S";
            } else if (event.getStatus() == Status.cancle) {
                command = "C";
            }
            showConfirmDialog(command);
        }
    }

    /**
     * 发送指令前弹出确认对话框
     *
     * @param command
     */
    private void showConfirmDialog(final String command) {
        // The dialog text comes from BroadUtil.getTipMsgByCommand. Confirming closes the action
        // menu and sends the command with extra "taskControl"; cancelling sends nothing.
        AlertDialog dialog = new AlertDialog(MainActivity.this);
        dialog.builder().setTitle(
                "提示").setMsg(
                BroadUtil.getTipMsgByCommand(command, 0)).setPositiveButton(
                DateUtil.getString(MainActivity.this, R.string.enter),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionPopup != null)
                            actionPopup.dismiss();
                        sendTaskCommand(command, "taskControl");
                    }
                }).setNegativeButton(
                "取消",
                null).show();
    }

    private void sendTaskCommand(final String command, String extra) {
        // Needs currentTask to be set, because its mId is read here. The request carries the
        // command, the extra tag and the dash-free date.
        GetInterFace getInterFace = new GetInterFace(this);
        getInterFace.controlTask(0, command, extra, currentTask.mId, getDateParam(),
                new HttpInterface() {

                    @Override
                    public void onStart() {
                        loading.showTitle("指令发送中...");
                    }

                    @Override
                    public void onResult(GETDATA_STATE result, String msg, String extra) {
                        try {
                            loading.close(null);
                            if (result == GETDATA_STATE.OK) {
                                if (actionPopup != null)
                                    actionPopup.dismiss();
                                Toast.makeText(MainActivity.this,
                                        DateUtil.getString(MainActivity.this, R.string.load_over_now),
                                        Toast.LENGTH_SHORT).show();
                                // On success the local status is updated without waiting for the
                                // server: C or H set "8", R or P set "21", D removes the task from
                                // the list, and S leaves the status as it is.
                                if ("C".equals(command) || "H".equals(command))
                                    currentTask.mExecstatus = "8";
                                if ("R".equals(command) || "P".equals(command)) {
                                    currentTask.mExecstatus = "21";
                                }
                                if ("S".equals(command)) {
                                }

                                if ("D".equals(command)) {
                                    // Removal uses the list's equals lookup for currentTask, which
                                    // is the object taken from the event.
                                    taskList.remove(currentTask);
                                    taskAdapter.setTaskList(taskList);
                                }
                                // This activity's own onEventMainThread handles the update by
                                // calling notifyDataSetChanged; other subscribers receive it too.
                                EventBus.getDefault().post(
                                        new IBroadTaskEvent(currentTask, Status.update));
                                // In direct mode the list is refreshed by UDP pushes instead of a
                                // server reload.
                                if (!directConnect)
                                    getUiData();
                            } else if ("2".equals(extra)) {
                                AlertDialog dialog = new AlertDialog(MainActivity.this);
                                dialog.builder()
                                        .setTitle(
                                                DateUtil.getString(MainActivity.this, R.string.c_tip))
                                        .setMsg(
                                                msg
                                                        + DateUtil.getString(
                                                        MainActivity.this,
                                                        R.string.click_force))
                                        .setPositiveButton("确定",
                                                new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        sendTaskCommand("S", "FORCE");
                                                    }
                                                }).setNegativeButton("取消", null)
                                        .show();
                            } else {
                                Toast.makeText(MainActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows or hides the device image, the top bar and the bottom bar together; the list area is
     * left to emptyHelper.
     */
    private void setMainViewsVisible(boolean visiable) {
        try {
            if (visiable) {
                broadcastImg.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_top).setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                broadcastImg.setVisibility(View.GONE);
                findViewById(R.id.ll_top).setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDirectConnectView() {
        // Reads the stored setting through Constant rather than the directConnect field, so the
        // label follows that setting.
        if (Constant.isDirectConnect(this))
            findViewById(R.id.tv_direct).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tv_direct).setVisibility(View.GONE);
    }

    /**
     * Applies the three entry flags. The bottom bar is hidden only when all three entries are
     * hidden; onCreate calls this once after setting every flag true.
     */
    private void updateLayoutVisibility() {
        if (showBroadcastLayout)
            findViewById(R.id.broadcast_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.broadcast_layout).setVisibility(View.GONE);
        if (showCommonTaskLayout)
            findViewById(R.id.common_task_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.common_task_layout).setVisibility(View.GONE);
        if (showAddTaskLayout)
            findViewById(R.id.add_task_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.add_task_layout).setVisibility(View.GONE);
        if (showBroadcastLayout || showCommonTaskLayout || showAddTaskLayout)
            bottomLayout.setVisibility(View.VISIBLE);
        else
            bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Redraws everything from taskList after a load. An empty list shows the "no recent tasks"
     * placeholder through emptyHelper; noTaskLayout is only hidden here, never shown. The device
     * status and the direct label are refreshed afterwards, because a load can change both.
     */
    private void refreshTaskViews() {
        if (showBroadcastLayout || showCommonTaskLayout || showAddTaskLayout)
            bottomLayout.setVisibility(View.VISIBLE);
        else
            bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        if (taskList.size() > 0) {
            taskListView.setVisibility(View.VISIBLE);
            taskAdapter.setTaskList(taskList);
            taskAdapter.notifyDataSetChanged();

            noTaskLayout.setVisibility(View.GONE);
            emptyHelper.showContentView();
        } else {
            emptyHelper.showEmptyView("暂无最近任务", R.drawable.img_nolist, "", null);
        }
        updateDeviceStatus();
        updateDirectConnectView();
    }

    private void loadSoonTasks() {
        // Skipped when the stored setting says direct connect; getSoonTask fills taskList in place
        // before the callbacks run.
        if (!Constant.isDirectConnect(this)) {
            BroadUtil broadUtil = new BroadUtil(this, new AsyEvent() {

                @Override
                public void onStart() {
                    // Resets the shared device status to "0" before each request, so the status
                    // views reflect only what this load reports.
                    DEVICE_STATUS = "0";
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        taskAdapter.setTaskList(taskList);
                        refreshTaskViews();
                        try {
                            // Clears any pending tick before scheduling the next one, so repeated
                            // loads keep a single polling chain.
                            uiHandler.removeMessages(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uiHandler.sendEmptyMessageDelayed(10, 5 * 1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Object result) {
                    try {
                        updateDeviceStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BroadUtil broadUtil = new BroadUtil(MainActivity.this);
                    // Failure view choice: no devices shows the empty view with a discover button
                    // and hides the main views. No network shows fail view 0, and any other
                    // failure shows fail view 1; both keep the main views visible with a refresh
                    // button.
                    if (broadUtil.isDeviceEmpty()) {
                        emptyHelper.showEmptyView("暂未发现广播设备，请联系管理员", -1, "刷新", discoverClickListener);
                        setMainViewsVisible(false);
                    } else if (!NetworkControl.getNetworkState(MainActivity.this)) {
                        emptyHelper.showFailView(0,
                                refreshClickListener);
                        setMainViewsVisible(true);
                    } else {
                        emptyHelper.showFailView(1,
                                refreshClickListener);
                        setMainViewsVisible(true);
                    }

                    // Polling continues after a failure, so the screen retries every 5 seconds
                    // while the guard in uiHandler allows it.
                    uiHandler.sendEmptyMessageDelayed(10, 5 * 1000);
                }
            });
            broadUtil.getSoonTask(taskList);
        }
    }

    /**
     * 得到模式后重设置view
     */
    public void setModeView() {
        // Builds "(<lesson name>课程)" and "<weather name>模式" from modeEntity. If modeEntity is
        // still null, the exception is swallowed and the texts stay as before.
        try {
            String lessonmodelname = modeEntity.getLessonmodelname();
            String weathermodelname = modeEntity.getWeathermodelname();
            lessonInfoText.setText("(" + lessonmodelname + "课程)");

            modelText.setText(weathermodelname + "模式");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 根据是否有广播设备显示主视图
     */
    private void updateEmptyState() {
        BroadUtil broadUtil = new BroadUtil(MainActivity.this);
        if (broadUtil.isDeviceEmpty()) {
            setMainViewsVisible(false);
        } else {
            setMainViewsVisible(true);
        }
    }

    /**
     * 更新设备状态
     */
    private void updateDeviceStatus() {
        // Status "1" or "2" shows the offline bar with DEVICE_STATUS_DESC; any other value hides
        // it. Only "2" also blocks the actions in onClick and in the event handler.
        try {
            if ("1".equals(DEVICE_STATUS)) {
                statusText.setText(DEVICE_STATUS_DESC);
                findViewById(R.id.device_offline_layout).setVisibility(View.VISIBLE);
            } else if ("2".equals(DEVICE_STATUS)) {
                broadcastImg.setImageResource(R.drawable.train_more);
                findViewById(R.id.device_offline_layout).setVisibility(View.VISIBLE);
                statusText.setText(DEVICE_STATUS_DESC);
            } else {
                broadcastImg.setImageResource(R.drawable.train_more);
                findViewById(R.id.device_offline_layout).setVisibility(View.GONE);
            }
            // For fromFlag 1, the first status update opens the main broadcast dialog, or the
            // offline dialog if the device status is "2".
            if (fromFlag == 1 && firstDialogShown) {
                firstDialogShown = false;
                if (!"2".equals(DEVICE_STATUS)) {  //设备在线时才显示弹框
                    broadMainDialog = new BroadMainDialog();
                    broadMainDialog.setLinkStatus(directConnect);
                    broadMainDialog.show(getSupportFragmentManager());
                } else {
                    Tools.showDeviceOfflineDialog(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        try {
            // Only an empty date is filled here; a date already set by sysTimeCallback is kept.
            if (currentDate.length() == 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                currentDate = format.format(System.currentTimeMillis());
            }

            loadSoonTasks();
            BroadUtil broadUtil = new BroadUtil(MainActivity.this, sysTimeCallback);
            // The server time reply continues the chain: sysTimeCallback sets the date and
            // requests the day mode.
            broadUtil.getSysTme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示操作菜单
     */
    private void showTaskPopup() {
        try {
            // Reads currentTask's fields, so the caller must set currentTask first; the menu fills
            // the screen and is anchored at the bottom.
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View curView = mLayoutInflater.inflate(R.layout.broad_bottom_popupwindow_new, null);
            actionPopup = new PopupWindow(curView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            actionPopup.setOutsideTouchable(true);
            actionPopup.showAtLocation((View) findViewById(R.id.broadcast_img), Gravity.BOTTOM, 0, 0);

            TextView taskName = (TextView) curView.findViewById(R.id.tv_taskdes);
            taskName.setText("任务:" + currentTask.mTaskname);
            //删除按钮
            Button deleteButton = (Button) curView.findViewById(R.id.reportResButton);
            deleteButton.setText("删除广播");
            deleteButton.setVisibility(View.GONE);
            // The delete button and its divider start hidden. No branch below makes the delete
            // button visible again.
            curView.findViewById(R.id.tv_divider2).setVisibility(View.GONE);
            //播报按钮
            Button reportButton = (Button) curView.findViewById(R.id.reportButton);
            reportButton.setText("立即播报");
            reportButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Decided at click time: a task with mExecstatus "21" sends P, and any other
                    // task sends S.
                    if ("21".equals(currentTask.mExecstatus)) {
                        showConfirmDialog("P");
                    } else
                        showConfirmDialog("S");
                }
            });
            //定时播报按钮
            Button sendButton = (Button) curView.findViewById(R.id.sendButton);
            sendButton.setText("定时播报");
            sendButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the pendingCommand value set by the mExecstatus branches below when the
                    // menu was built.
                    showConfirmDialog(pendingCommand);
                }
            });
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("D");
                }
            });

            curView.findViewById(R.id.cancleButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionPopup != null)
                        actionPopup.dismiss();
                }
            });
            // The inflated root covers the whole screen, so a tap on its empty area closes the
            // menu.
            curView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                }
            });
            String userName = PreferencesUtils.getSharePreStr(this, "USERNAME");
            // mExecstatus "0" and "21" both give the second button command C. Reading mExectype
            // with Integer.valueOf can throw NumberFormatException, which the catch at the end of
            // this method handles.
            if ("0".equals(currentTask.mExecstatus)) {
                reportButton.setText("立即播报");
                sendButton.setText("取消播报");
                if (!currentTask.mPublicerid.equals(userName)
                        || Integer.valueOf(currentTask.mExectype) == 3) { //非发布人或执行类型为3时隐藏删除按钮
                    deleteButton.setVisibility(View.GONE);
                }
                pendingCommand = "C";
            } else if ("21".equals(currentTask.mExecstatus)) {
                reportButton.setText("恢复播报");
                sendButton.setText("取消播报");
                pendingCommand = "C";
            } else {
                if (isPublishLater())
                    reportButton.setText("立即播报");
                else
                    reportButton.setText("重新播报");
                reportButton.setText("重新播报");
                if ("20".equals(currentTask.mExecstatus)) {
                    sendButton.setText("暂停播报");
                    pendingCommand = "H";
                    reportButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    reportButton.setVisibility(View.VISIBLE);
                }
                curView.findViewById(R.id.tv_divider1).setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                // Status "8" with a start time still ahead shows both buttons, and the second one
                // sends R.
                if ("8".equals(currentTask.mExecstatus) && isPublishLater()) {
                    reportButton.setVisibility(View.VISIBLE);
                    reportButton.setText("立即播报");
                    sendButton.setText("恢复播报");
                    sendButton.setVisibility(View.VISIBLE);
                    curView.findViewById(R.id.tv_divider1).setVisibility(View.VISIBLE);
                    pendingCommand = "R";
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private boolean isPublishLater() {
        // Removes the colons from mPstarttime and compares it numerically with Utils.getTimeNow().
        // For example, "14:05" becomes 1405, and the result is true only when that number is
        // greater. Any parse failure or null start time returns false.
        try {
            String time = Utils.getTimeNow();
            long timeNow = Long.valueOf(time);
            long startTime = Long.valueOf(currentTask.mPstarttime.replace(":", ""));
            if (startTime > timeNow)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    private String getDateParam() {
        // Strips dashes, so the yyyy-MM-dd and yyyyMMdd forms of currentDate give the same
        // parameter.
        return currentDate.replace("-", "");
    }

    private void showDateText() {
        try {
            dateInfoText.setText("今日  " + weekText);
        } catch (Exception e) {
        }
    }

    public void getUiData() {
        // Public entry to reload the task list; exceptions are logged and dropped.
        try {
            loadSoonTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();

            if (id == R.id.back_img) {
                // Setting finishing before finish() makes any handler message still queued do
                // nothing.
                finishing = true;
                finish();
            } else if (id == R.id.broadcast_img) {
                // The popup opens below the device image at the right edge, and the window is
                // dimmed to half alpha; handler message 99 restores full alpha.
                BroadPopupWindow broadPopupWindow = new BroadPopupWindow(this, uiHandler);
                int broadcastTop[] = new int[2];
                broadcastImg.getLocationOnScreen(broadcastTop);
                broadcastImg.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // Vertical offset is the image's top plus its height, minus dip2px(this, 15).
                // Example: top 200, height 120 and an offset of 30 give 290.
                int topSize = broadcastTop[1] + broadcastImg.getHeight() - PreferencesUtils.dip2px(this, 15);
                int leftSize = PreferencesUtils.dip2px(this, 6);
                broadPopupWindow.showAtLocation((View) findViewById(R.id.root),
                        Gravity.TOP | Gravity.RIGHT, leftSize, topSize);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                try {
                    // modeEntity is null until a day mode arrives. The catch then only skips
                    // setting the current mode, and the popup stays shown.
                    broadPopupWindow.setModeList(lessonModes, weatherModes);
                    broadPopupWindow.setDayMode(modeEntity.getLessonmodelid(),
                            modeEntity.getWeathermodelid(), currentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.broadcast_layout) {
                if ("2".equals(DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(MainActivity.this);
                } else {
                    broadMainDialog = new BroadMainDialog();
                    broadMainDialog.setLinkStatus(directConnect);
                    broadMainDialog.show(getSupportFragmentManager());
                }
            } else if (id == R.id.common_task_layout) {
                Intent intent = new Intent(MainActivity.this,
                        CommonBroadcastActivity.class);
                // Passes the current source (0 server, 1 UDP) as "Type".
                intent.putExtra("Type", dataSource);
                startActivity(intent);
            } else if (id == R.id.add_task_layout) {
                if ("2".equals(DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(MainActivity.this);
                } else {
                    Handle2TaskAdd handleAdd = new Handle2TaskAdd(MainActivity.this);
                    handleAdd.intent2Add();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and entry flags come first, then the views, then the
        // first task data; only after that is finishing cleared and the refresh posted. The
        // receivers are registered last.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_broadcast_main);
            com.mx.garrano.utils.Utils.initSystemBar(this, Color.parseColor("#3B80FF"));
            titleText = getIntent().getStringExtra("title");
            fromFlag = getIntent().getIntExtra("from", 0);
            ((TextView) findViewById(R.id.devices_status_textview)).setText(TextUtils.isEmpty(titleText) ? "校园广播" : titleText);
            showAddTask = true;
            showAddTaskLayout = true;
            showBroadcastLayout = true;
            showCommonTaskLayout = true;
            // Initial value from the stored setting; DeviceUdpReceiver updates it later.
            directConnect = Constant.isDirectConnect(this);
            initViews();
            updateLayoutVisibility();
            BroadUtil broadUtil = new BroadUtil(MainActivity.this);
            if (broadUtil.isDeviceEmpty()) {
                updateEmptyState();
                emptyHelper.showEmptyView("暂未发现广播设备，请联系管理员", -1, "刷新", discoverClickListener);
            }
            if (directConnect) {
                // Cached UDP task data under "deviceUDPCurrTasks" fills the list without a server
                // call.
                String deviceInfo = PreferencesUtils.getSharePreStr(MainActivity.this, "deviceUDPCurrTasks");
                BroadUtil audioHelper = new BroadUtil(MainActivity.this);
                audioHelper.parseSoonTask(safeTrainStruct, taskList, deviceInfo);
                refreshTaskViews();
            } else {
                loadSoonTasks();
            }
            GetSchoolDevClass getSchoolDevClass = new GetSchoolDevClass(MainActivity.this, null);
            getSchoolDevClass.getDeviceInfo();
            new ChannelHelp(MainActivity.this).refreshOutputId();
            // Must come before message 0, because uiHandler ignores refresh messages while
            // finishing is true.
            finishing = false;
            uiHandler.sendEmptyMessage(0);
            IntentFilter filter = new IntentFilter();
            filter.addAction("device.udp.info.action");
            udpReceiver = new DeviceUdpReceiver();
            // Unregistered in onDestroy, together with EventBus.
            registerReceiver(udpReceiver, filter);
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the mode lists are requested and the UDP service is started
        // even if the setup above threw.
        BroadUtil broadUtil = new BroadUtil(MainActivity.this, modeListCallback);
        broadUtil.getModeList();

        // Starts UDPBroadcastService only when no running service with that class name is found.
        if (!com.mx.garrano.utils.Utils.isServiceWork(this, "com.mx.garrano.service.UDPBroadcastService")) {
            Intent intent = new Intent(this, UDPBroadcastService.class);
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate.
        unregisterReceiver(udpReceiver);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Under this EventBus library's naming, events arrive on the main thread. The first chain
     * handles menu, action and detail events; only type 2 opens the menu or the detail screen. The
     * second chain independently handles mode changes, pushed task data and list updates.
     */
    public void onEventMainThread(IBroadTaskEvent event) {
        if (event.getStatus() == Status.showcontrol) {
            if (event.getType() == 2) {
                if ("2".equals(DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(MainActivity.this);
                } else {
                    currentTask = event.getItem();
                    showTaskPopup();
                }
            }

        } else if (event.getStatus() == Status.play
                || event.getStatus() == Status.cancle
                || event.getStatus() == Status.delete) {
            handleTaskEvent(event);
        } else if (event.getStatus() == Status.indetail && event.getType() == 2) {
            Intent intent = new Intent(MainActivity.this, TaskInfoActivity.class);
            intent.putExtra("FROM_FLAG", "FROM_HOME");
            intent.putExtra("taskid", event.getItem().mId);
            intent.putExtra("date", getDateParam());
            startActivity(intent);
        }
        if (event.getStatus() == Status.setmode) {
            String taskdate = event.getDate();
            // Exact string match against currentDate, so the event date must use the same format
            // to trigger a day mode reload.
            if (currentDate.equals(taskdate)) {
                BroadUtil broadUtil = new BroadUtil(MainActivity.this, dayModeCallback, dataSource);
                broadUtil.getDayMode(getDateParam());
            }
        } else if (event.getStatus() == Status.updatesoontaskfrommsg) {
            String taskdate = event.getDate();
            try {
                BroadUtil broadUtil = new BroadUtil(MainActivity.this);
                // Here getDate carries JSON task data, not a date; it is parsed into taskList and
                // post-processed before the redraw. Errors are dropped silently.
                broadUtil.parseRealData(safeTrainStruct, taskList, new JSONObject(taskdate));
                new BroadUtil(MainActivity.this).dealData(taskList);
                refreshTaskViews();
            } catch (Exception e) {
            }
        } else if (event.getStatus() == Status.update) {
            try {
                // Posted by sendTaskCommand after it changes currentTask or removes it from the
                // list.
                taskAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open action menu first and returns true to consume the key; otherwise
            // the default handling runs.
            if (actionPopup != null && actionPopup.isShowing()) {
                actionPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Stops handler polling until onResume.
            resumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Each resume starts a full refresh; resumed is set true after the refresh request has
            // been started.
            refreshData();
            resumed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles UDP link changes from the UDP service. Connected: source 1, tasks parsed from the
     * "deviceUDPCurrTasks" extra, list redrawn. Disconnected: source 0, a server refresh posted,
     * and the direct label updated.
     */
    class DeviceUdpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("device.udp.info.action".equals(intent.getAction())) {
                directConnect = intent.getBooleanExtra("device_udp_link_state", false);
                // Keeps an open main dialog's link indicator in step with the new state.
                if (broadMainDialog != null)
                    broadMainDialog.setLinkStatus(directConnect);
                if (directConnect) {
                    dataSource = 1;
                    String deviceInfo = intent.getStringExtra("deviceUDPCurrTasks");
                    BroadUtil audioHelper = new BroadUtil(MainActivity.this);
                    audioHelper.parseSoonTask(null, taskList, deviceInfo);
                    refreshTaskViews();
                } else {
                    dataSource = 0;
                    uiHandler.sendEmptyMessage(0);
                    updateDirectConnectView();
                }
            }
        }
    }

}
