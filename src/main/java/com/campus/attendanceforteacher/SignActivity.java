/*
 * Runs a teacher's punch-in screen that checks Bluetooth and runs a short device scan before a
 * sign can go out. onCreate builds the views, registers the Bluetooth receiver, then asks for the
 * server time and a network id; the replies come back to listener objects built with this
 * activity. The sign button goes through checkBluetoothAndScan, which sets the SignHelp display
 * and starts DiscoveryThread. DiscoveryThread and PollTask report to uiHandler by message number:
 * 1 is a poll tick, 2 is scanning, 3 is device found, 4 is scan not allowed and 5 is nothing
 * found. punchCard sends the record through AttendanceOperator, after a confirmation dialog unless
 * the status is 1, and the date picker loads other days.
 */
package com.campus.attendanceforteacher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.attendanceforteacher.bean.SignDuration;
import com.campus.attendanceforteacher.bean.SignRecord;
import com.campus.attendanceforteacher.bean.SignStatus;
import com.campus.safetrain.SafeTrainOperator;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;
import java.util.Date;

public class SignActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * 标题
     */
    private String title = "";

    /**
     * 滚动View
     */
    ScrollView scrollView;

    /**
     * 请假记录
     */
    private TextView leaveRecordView;


    // ***********选择时间部分***********//
    /**
     * 选择时间
     */
    private LinearLayout selectTimeLayout;

    /**
     * 选择时间点击区域
     */
    private RelativeLayout selectTimeContainer;

    /**
     * 选择时间View
     */
    TextView selectTimeView;
    // ***********选择时间部分***********//

    // 签到记录列表及其适配器，记录行-----------------------------------begin
    private ListViewInScrollView recordListView;
    SignRecordAdapter recordAdapter;

    // 签到助手，给初始化的表项设置签到时的样式等
    SignHelp signHelper;
    /**
     * Read by punchCard and showPunchConfirm, so both must be set before punchCard gets past its
     * index check.
     */
    SignRecord signRecord;
    SignStatus signStatus;

    // 签到工具，提供签到时间段及签到状态的计算
    SignUtil signUtil;
    // 签到记录列表及其适配器，记录行-----------------------------------end

    private final int permissionRequestCode = 11;

    // 加载框
    Loading loadingDialog;

    // 蓝牙
    BluetoothAdapter bluetoothAdapter;
    ArrayList<String> names = new ArrayList<String>();

    // 当前日期
    String today = "";
    // 正在查看的日期，也可能是今天
    String selectedDate = "";
    // 选中日期
    private String pickedDate = "";
    /**
     * 选择日期标记
     */
    boolean pickingDate = false;

    /**
     * 每秒发送刷新消息的循环任务
     */
    PollTask pollTask;
    /**
     * 轮询标识，与任务的标识不一致时循环结束
     */
    int pollState = 0;


    // 考勤服务器当前系统时间
    long currentTime = 0;


    // 进入页面时的毫秒时间
    long startTime = 0;
    private boolean hasRequested = false;
    private boolean hasLoaded = false;
    /**
     * Set by the first onResume, which comes straight after onCreate, so only later resumes fetch
     * the server time again.
     */
    private boolean resumedOnce = false;
    // 是否允许扫描
    boolean canDiscover = false;

    // 考勤基本数据如考勤时间段及已考勤记录加载
    boolean dataLoaded = false;

    // 签到按钮点击标记
    boolean signClicked = false;

    /**
     * While true, punchCard shows a toast and refuses to submit again.
     */
    boolean signing = false;

    // 蓝牙扫描状态标识
    boolean discovering = false;
    /**
     * DiscoveryThread clears this before each scan and reads it after the five-second wait to
     * choose message 3 or 5.
     */
    boolean deviceFound = false;

    // 签到日期是否为今天，查看历史记录时为false，进入页面时为true
    boolean isToday = true;
    boolean refreshOnResume = true;
    // 蓝牙已扫描秒数
    int scanSeconds = 0;

    // 是否为首次扫描
    boolean firstScan = true;

    // 签到记录数据集和考勤时间段数据集
    ArrayList<SignRecord> signRecords = new ArrayList<SignRecord>();
    /**
     * loadSignList will not request records while this list is empty.
     */
    ArrayList<SignDuration> signDurations = new ArrayList<SignDuration>();

    // 当前签到记录的表索引
    int signIndex = -1;

    // 签到时间
    long signTime = 0;

    // 监听者对象
    /**
     * 获取网络id监听者
     */
    private AsyEvent netIdListener = new NetIdListener(this);

    /**
     * 获取系统时间监听者
     */
    private AsyEvent sysTimeListener = new SysTimeListener(this);

    /**
     * 获取打卡时间段监听者
     */
    AsyEvent durationsListener = new DurationsListener(this);

    /**
     * 获取打卡列表数据监听者
     */
    private AsyEvent signListListener = new SignListListener(this);

    /**
     * 签到结果监听者
     */
    AsyEvent signResultListener = new SignResultListener(this);

    // 蓝牙广播接收器
    private BroadcastReceiver bluetoothReceiver = new BluetoothScanReceiver(this);

    // 传递消息通道
    Handler uiHandler = new UiHandler(this);

    /*
     * 监听器设置结束
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign);

        // 获取个人考勤首界面传递的标题
        this.title = getIntent().getStringExtra("title");

        // The later steps depend on their order: signUtil has to exist before initViews hands it
        // to SignHelp, and the receiver is registered before any scan can start.
        loadingDialog = new Loading(this, R.style.alertdialog_theme);

        // 设置标题
        initTitle(title);

        // 初始化基本数据
        signUtil = new SignUtil();

        // 注册扫描广播
        registerScanReceiver();

        // 初始化显示列表
        initViews();

        // 获取当前日期字符串
        today = Utils.formatDate(new Date().getTime(), "yyyy.MM.dd");

        // 获取系统时间
        new SafeTrainOperator(this, sysTimeListener).getSysTme();

        // 获取网络id
        new AttendanceOperator(this, netIdListener).getNetId();

        // 记录进入时间
        this.startTime = new Date().getTime();
    }

    // 获取已签记录
    private void loadSignList(String date) {
        // 未获取到考勤时间段时给出提示
        if (signDurations == null || signDurations.size() == 0) {
            // With no durations nothing is requested, so the loading dialog is closed here so it
            // does not stay on screen, and a toast is shown.
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            Toast.makeText(this, "\u672a\u83b7\u53d6\u5230\u8003\u52e4\u65f6\u95f4\u6bb5", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The request is given signRecords, the list the adapter was built with, and the reply
            // goes to signListListener.
            new AttendanceOperator(this, signListListener).getSignList(
                    signRecords, date);
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    private void initTitle(String title) {
        //返回键
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        // 标题设置
        ((TextView) findViewById(R.id.content_info)).setText(title);
    }

    /**
     * 初始化View
     */
    private void initViews() {

        // 滑动View
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // 记录请假View
        leaveRecordView = (TextView) findViewById(R.id.tv_save_modify);
        // The title bar's action view is reused as the leave-record link, and onClick sends its id
        // to AttendanceHistoryActivity.
        leaveRecordView.setText("\u8bf7\u5047\u8bb0\u5f55");
        leaveRecordView.setOnClickListener(this);
        leaveRecordView.setVisibility(View.VISIBLE);
        // 日期选择区域
        selectTimeLayout = (LinearLayout) findViewById(R.id.layout_entry_select_time);
        selectTimeContainer = (RelativeLayout) findViewById(R.id.rl_entry_select_time);
        selectTimeView = (TextView) findViewById(R.id.tv_entry_selcet_time);

        // 打卡记录
        recordListView = (ListViewInScrollView) findViewById(R.id.lv_entry);
        recordAdapter = new SignRecordAdapter(this, signRecords);

        // 设置选中日期监听器
        selectTimeContainer.setOnClickListener(this);

        // 设置签到记录显示区的适配器
        recordListView.setAdapter(recordAdapter);
        // SignHelp is created after the adapter is attached because its constructor asks the
        // adapter for the holder of the current sign row through this list view.
        recordAdapter.setSignListener(new RecordSignListener(this));

        // 签到助手，给初始化的表项设置签到时的样式等
        signHelper = new SignHelp(recordListView, recordAdapter, signUtil);
    }

    /**
     * 点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

        // Three ids close the screen: the back area, the title text and the back button.
        switch (v.getId()) {
            // 返回
            case R.id.left_back_layout:
            case R.id.content_info:
            case R.id.back_btn:
                finish();
                break;

            // 选择日期
            case R.id.rl_entry_select_time:
                this.showDatePicker(selectTimeView);
                break;

            // 签到按钮
            case R.id.rl_sign:
                // startSign only checks Bluetooth and starts a scan; the punch itself goes through
                // punchCard.
                this.signClicked = true;
                startSign();
                break;

            // 请假记录
            case R.id.tv_save_modify:
                Intent nextIntent = new Intent(this, AttendanceHistoryActivity.class);
                nextIntent.putExtra("title", "\u8bf7\u5047\u8bb0\u5f55");
                nextIntent.putExtra("roletype", 0);
                startActivity(nextIntent);
                break;

            default:
                break;
        }

    }

    /**
     * 打卡
     */
    final void punchCard() {
        // The guards run in order (data loaded, not already signing, valid row), and each failure
        // shows a toast and returns.
        if (!dataLoaded) {// 未获取到数据
            Toast.makeText(SignActivity.this, "\u8bf7\u7a0d\u7b49\uff0c\u6570\u636e\u52a0\u8f7d\u4e2d...",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 点击打卡时，先判断目前打卡的状态
        if (signing) {
            Toast.makeText(SignActivity.this, "\u6b63\u5728\u6253\u5361", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 如果signIndex==-1|| signIndex>signRecords.size-1,
        // 表示没有可打卡的记录
        if (signIndex == -1 || signIndex > signRecords.size() - 1) {
            // -1 means there is no row to punch. With 4 records, indices 0 to 3 pass and 4 is
            // rejected.
            Toast.makeText(SignActivity.this, "\u4e0d\u80fd\u6253\u5361", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 如果正常打卡则直接提交数据
        if (signStatus.getStatus() == 1) {
            // 提交打卡数据
            new AttendanceOperator(this, signResultListener).sign(signRecord, signTime, signStatus.getStatus());
            // Status 1 is sent at once with signTime. Every other status falls through to the
            // confirmation dialog.
            return;
        }

        // 非正常打卡提示
        this.showPunchConfirm();
    }

    private void showPunchConfirm() {
        // Status 2 picks one confirmation message and every other status picks the second. The
        // negative button has a null listener, so it only closes the dialog.
        String msg = (signStatus.getStatus() == 2) ? "\u786e\u5b9a\u8981\u8fdf\u5230\u6253\u5361\u5417\uff1f"
                : "\u786e\u5b9a\u8981\u65e9\u9000\u6253\u5361\u5417\uff1f";
        // 确认框
        new AlertDialog.Builder(this)
                .setTitle("\u63d0\u793a")
                .setMessage(msg)
                .setPositiveButton("\u786e\u5b9a",
                        new PunchConfirmListener(this)).setNegativeButton("\u53d6\u6d88",
                null).create().show();
    }

    // 开始签到
    final void startSign() {

        // Signing starts with a Bluetooth check, not with a submission.
        checkBluetoothAndScan();
    }

    /**
     * Gets the default adapter on each call and sets SignHelp's hint, Bluetooth flag and button
     * image before any scan starts.
     */
    private void checkBluetoothAndScan() {
        // 获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {// 设备不支持蓝牙
            this.signHelper.setDes("\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259");
            // The flag is cleared before setSignImg(-1) so that it takes its Bluetooth-off branch:
            // gray button and the open-Bluetooth hint.
            this.signHelper.setBluetooth(false);
            this.signHelper.setSignImg(-1);
            return;
        }

        // 未开启蓝牙
        if (!bluetoothAdapter.isEnabled()) {
            this.signHelper.setDes("\u8bf7\u6253\u5f00\u84dd\u7259\u5e76\u9760\u8fd1\u8bbf\u5ba2\u673a");
            this.signHelper.setBluetooth(false);
            this.signHelper.setSignImg(-1);
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 9 is matched in onActivityResult, which starts the scan if the user
            // accepts.
            startActivityForResult(intent, 9);
            return;
        }

        // 蓝牙显示状态
        this.signHelper.setDes("");
        // The flag must be true before setSignImg(currentTime), which is the long overload;
        // otherwise the button stays gray.
        this.signHelper.setBluetooth(true);

        // 打卡按钮显示状态
        this.signHelper.setSignImg(currentTime);

        // Only one scan runs at a time; if the adapter is already discovering, only a toast is
        // shown.
        if (bluetoothAdapter.isDiscovering()) {
            Toast.makeText(SignActivity.this, "\u6b63\u5728\u53d1\u73b0\u8bbe\u5907,\u8bf7\u7a0d\u7b49",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {// 没有扫描，开启蓝牙扫描线程
            // The scan blocks for about five seconds, so it runs off the main thread and reports
            // back through uiHandler.
            new DiscoveryThread().start();
            return;
        }
    }

    /**
     * 注册蓝牙扫描广播接收器
     */
    private void registerScanReceiver() {
        // Registers for four Bluetooth broadcasts. A failure is swallowed, so the screen still
        // opens but gets no scan broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 请求开启蓝牙返回结果，如果按确定则开始扫描
        if (requestCode == 9 && resultCode == RESULT_OK) {
            // bluetoothAdapter was set by checkBluetoothAndScan before the enable request. Any
            // exception here puts the screen into the unsupported-device state.
            try {
                this.signHelper.setBluetooth(true);

                // 打卡按钮显示状态
                this.signHelper.setSignImg(currentTime);
                this.signHelper.setDes("");

                if (bluetoothAdapter.isDiscovering()) {
                    Toast.makeText(SignActivity.this, "\u6b63\u5728\u53d1\u73b0\u8bbe\u5907...",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {// 没有扫描，开启蓝牙扫描线程
                    new DiscoveryThread().start();
                    return;
                }
            } catch (Exception localE) {
                this.signHelper.setBluetooth(false);
                this.signHelper.setDes("\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259");
                this.signHelper.setSignImg(-1);
                return;
            }
        } else {// 若取消则给出提示
            // Every result other than code 9 with RESULT_OK takes this branch, including other
            // request codes.
            this.signHelper.setBluetooth(false);
            this.signHelper.setSignImg(-1);
            this.signHelper.setDes("\u8bf7\u7ed9\u4e88\u84dd\u7259\u6743\u9650");
        }
    }

    /**
     * 获取到手机位置权限结果
     *
     * @param requestCode  请求码
     * @param permissions  位置权限
     * @param grantResults 位置权限结果
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission name is compared by value with equals. The check also assumes that
        // permissions and grantResults
        // each hold at least one element.
        if (requestCode == permissionRequestCode
                && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission was granted, so the whole Bluetooth check runs again from the start.
            checkBluetoothAndScan();
        } else {
            this.signHelper.setBluetooth(false);
            this.signHelper.setSignImg(-1);
            this.signHelper.setDes("\u8bf7\u7ed9\u4e88\u84dd\u7259\u6743\u9650");
        }

    }

    /**
     * 恢复界面数据
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already asked for the server time, so it is
        // skipped.
        if (!this.resumedOnce) {
            this.resumedOnce = true;
            return;
        }
        // The server time is fetched again only while today is shown; past dates are left as they
        // were loaded.
        if (this.isToday) {
            this.refreshOnResume = false;
            new SafeTrainOperator(this, sysTimeListener).getSysTme();
        }
    }

    /**
     * 销毁监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All steps share one try, so if cancel or unregister throws, the steps after it are
        // skipped.
        try {
            if (this.pollTask != null) {
                // cancel(true) interrupts the sleeping loop; PollTask catches the interruption and
                // returns.
                this.pollTask.cancel(true);
            }
            if (this.bluetoothReceiver != null) {
                this.unregisterReceiver(this.bluetoothReceiver);
            }
            // 停止搜索设备
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception localE) {
        }
    }

    /**
     * 显示日历选择组件
     */
    @SuppressLint("NewApi")
    private void showDatePicker(final TextView dateView) {
        // selectedDate defaults to today and is read as yyyy.MM.dd, from characters 0-4, 5-7 and
        // 8-10. DatePicker months start at 0, so month text 03 becomes 2.
        if (selectedDate.equals("")) {
            selectedDate = this.today;
        }
        // 将选中的日期拆分成年月日
        int year = StringUtils.convert2Int(
                selectedDate.substring(0, 4), 2017);
        int monthOfYear = StringUtils.convert2Int(
                selectedDate.substring(5, 7), 2) - 1;
        int dayOfMonth = StringUtils.convert2Int(
                selectedDate.substring(8, 10), 1);
        // No date-set callback is passed; the picked date is handled by the positive button
        // listener instead.
        DatePickerDialog dialog = new DatePickerDialog(this, null, year,
                monthOfYear, dayOfMonth);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Both buttons get listeners built from this activity, the dialog and the view to update;
        // onDatePicked acts only while pickingDate is true.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "\u5b8c\u6210",
                new DatePickedOkListener(this, dialog, dateView));

        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "\u8fd4\u56de",
                new DatePickedCancelListener(this, dialog,
                        dateView));
        dialog.show();
    }

    /**
     * @param picker   日期选择器
     * @param dateView 日期显示View
     */
    final void onDatePicked(DatePicker picker, TextView dateView) {
        // 处于选择日期状态时才处理
        if (pickingDate) {
            // 获取日期
            int year = picker.getYear();
            // getMonth starts at 0, so it is incremented before padding: picker month 8 becomes 9
            // and is shown as 09.
            int month = picker.getMonth();
            String monthstr = "";
            if ((++month) < 10) {
                monthstr = "0" + month;
            } else {
                monthstr = month + "";
            }
            int day = picker.getDayOfMonth();
            String daystr = "";
            // Padding keeps pickedDate in the same yyyy.MM.dd form as today, so the string
            // comparisons below work. Day 5 becomes 05.
            if (day < 10) {
                daystr = "0" + day;
            } else {
                daystr = day + "";
            }

            // 设置显示日期
            pickedDate = year + "." + monthstr + "." + daystr;
            dateView.setText(pickedDate);

            // Cleared so that further calls do nothing until pickingDate is set true again.
            pickingDate = false;

            // 是否是当前日期
            if (pickedDate.equals(today)) {
                this.isToday = true;
            } else {
                this.isToday = false;
            }

            // 已经选中日期，切换请求签到记录
            if (!pickedDate.equals(selectedDate)) {
                // Picking the date already shown requests nothing. A new date first asks for that
                // day's durations, and durationsListener gets the reply.
                selectedDate = pickedDate;
                new AttendanceOperator(SignActivity.this, durationsListener).getDurations(selectedDate, 1);

            }

        }
    }

    /**
     * Sends message 1 to uiHandler once a second, after a first one-second wait, for as long as
     * its state equals pollState. Changing pollState ends an old task without cancel.
     */
    class PollTask extends AsyncTask<String, Integer, Boolean> {
        int state = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            return pollLoop(params);
        }

        public PollTask(int state) {
            this.state = state;
        }

        protected Boolean pollLoop(String... params) {
            try {
                Thread.sleep(1000);

                // pollState is read on every pass, so a new value ends the loop at the next check.
                while (this.state == SignActivity.this.pollState) {
                    SignActivity.this.uiHandler.sendEmptyMessage(1);
                    Thread.sleep(1000);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The task returns true whether it ends by a state change or by interruption.
            return true;
        }
    }

    // 蓝牙搜索线程
    private class DiscoveryThread extends Thread {
        @Override
        public void run() {
            // With no adapter the thread returns without sending any message.
            if (bluetoothAdapter == null) {
                return;
            }

            // 不允许扫描时通知界面
            if (!SignActivity.this.canDiscover) {
                // Message 4 reports that scanning is not allowed, and the adapter is not touched.
                uiHandler.sendEmptyMessage(4);
                return;
            }

            // 每次进入点击打卡，都要重新扫
            deviceFound = false;

            // 更新成扫描中标识
            uiHandler.sendEmptyMessage(2);

            // 启动扫描
            discovering = true;

            // startDiscovery returns at once; found devices arrive as broadcasts to
            // bluetoothReceiver while this thread waits.
            bluetoothAdapter.startDiscovery();

            // 记录扫描时间
            scanSeconds = 0;

            // Five one-second sleeps. An interrupted sleep is swallowed and not counted, so the
            // wait can run longer.
            while (scanSeconds < 5) {// 最多扫描5s
                try {
                    Thread.sleep(1000);
                    scanSeconds = scanSeconds + 1;
                } catch (Exception localE1) {
                }
            }

            // Discovery is cancelled after the full wait, even if a device was found earlier.
            try {
                // 停止搜索设备
                bluetoothAdapter.cancelDiscovery();
            } catch (Exception localE) {
            }

            discovering = false;

            // 如果未扫描到设备,则提示
            if (!deviceFound) {
                // Message 5 means no device was found and 3 means one was; in both cases firstScan
                // is cleared below.
                uiHandler.sendEmptyMessage(5);
            } else {// 已扫描到设备,准备打卡
                uiHandler.sendEmptyMessage(3);
            }

            // 点击扫描，不管扫描到没有，只要有扫描一次就没有第一次扫描了
            SignActivity.this.firstScan = false;
        }
    }
}
