/*
 * Lets a teacher end a leave early: it shows the planned leave from the intent, takes the actual
 * days, hours and a note, and submits only after a Bluetooth scan finds one of the attendance
 * machines passed in. onCreate builds a BluetoothHelp whose listener drives the hint text, the
 * button look and the field visibility through updateStateUi. Pressing the button either validates
 * and sets pendingTerminate before rescanning, or only rescans. When scanFinish reports a match
 * while pendingTerminate is set, submitTerminate sends the request through
 * TeacherAttendanceOperator, and requestCallback toggles submitting, posts a refresh event and
 * closes the screen on success. The state receiver registered in initViews is unregistered in
 * onDestroy.
 */
package com.campus.teacherattendance.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.BluetoothHelp;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.bean.VisitorMachine;
import com.campus.teacherattendance.interceptor.BluetoothListener;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 销假
 */
public class TerminateLeaveActivity extends BaseActivity implements View.OnClickListener {

    // 蓝牙状态
    private static final int STATE_OLD_VERSION = 0;
    private static final int STATE_BLUETOOTH_UNSUPPORT = 1;
    private static final int STATE_BLUETOOTH_CLOSE = 2;
    private static final int STATE_NOT_FOUND = 3;
    private static final int STATE_FOUND = 4;

    private static final int CALL_OPEN_BLUETOOTH = 9;               //请求开启蓝牙的请求码
    /**
     * Shares the value 3 with STATE_NOT_FOUND but belongs to a different code space: it is only
     * posted in a RefreshEvent after a successful submit.
     */
    private static final int REFRESH_MY_TERMINATE_LEAVE_LIST = 3;   //刷新事件类型
    /**
     * Intent extra keys read in onCreate: the leave is cast to LeaveArticle and the machine list
     * to ArrayList<VisitorMachine>.
     */
    private static final String KEY_ASK_LEAVE = "ASK_LEAVE";
    private static final String KEY_MACHINE_LIST = "MACHINE_LIST";

    private EditText realLeaveDaysEdit;                 	//实际请假天数
    private EditText realLeaveHoursEdit;                 	//实际请假小时数
    private EditText terminateDesEdit;                      //销假描述
    private TextView terminateButton;                       //销假按钮
    private TextView desText;                               //销假提示
    private Drawable warningIcon;                           //蓝牙关闭时的提示图标
    private LeaveArticle leaveArticle;                      //请假信息实体类
    private boolean pendingTerminate = false;               //是否为了执行销假所进行的蓝牙请求
    private ArrayList<VisitorMachine> machines = new ArrayList<VisitorMachine>(); //考勤机列表
    private Loading loading;                                //进度条
    private BluetoothHelp bluetoothHelp;                    //蓝牙助手

    private boolean submitting = false;                      //是否正在提交申请
    /**
     * Callback for the terminate request: onStart shows the progress dialog and sets submitting,
     * and each end state clears submitting again, so submitTerminate can be retried after a
     * failure.
     */
    private OKGoEvent requestCallback = new OKGoEvent() {
        @Override
        public void onFailure(Object arg0) {
            submitting = false;
            dismissLoading();
            Tools.toast(TerminateLeaveActivity.this, arg0, "销假失败", 0);
        }

        @Override
        public void onNetError(Object arg0) {
            submitting = false;
            dismissLoading();
            Tools.toast(TerminateLeaveActivity.this, arg0, "请检查网络", 0);
        }

        @Override
        public void onStart(Object arg0) {
            if (loading != null && !loading.isShowing())
                loading.showTitle("销假中...");
            submitting = true;
        }

        @Override
        public void onSuccess(Object arg0) {
            submitting = false;
            dismissLoading();
            // Tells listeners, with type 3, that the leave list changed, before this screen
            // closes.
            EventBus.getDefault().post(new RefreshEvent(REFRESH_MY_TERMINATE_LEAVE_LIST));
            finish();
        }

    };

    /**
     * 蓝牙监听器
     */
    private BluetoothListener bluetoothListener = new BluetoothListener() {

        // Bluetooth has been turned on, so scanning starts; an exception from the scan is only
        // printed and the UI is left as it is.
        public void open() {
            try {
                bluetoothHelp.startDiscover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void close() {
            updateStateUi(STATE_BLUETOOTH_CLOSE);
        }

        public void state(int state) {
            updateStateUi(state);
        }

        public void startScan() {
            showScanning();
        }

        // A device counts only if Tools accepts it and its upper-cased nickname equals the code of
        // one of the machines from the intent; only then is BluetoothHelp told through setFound.
        public void findDevice(String name, String nickname, String machinecode) {
            if (Tools.isOurBLEDevice(name, nickname, machinecode)) {
                deviceIndex = findMachineIndex(nickname.toUpperCase());
                if (deviceIndex > -1)
                    bluetoothHelp.setFound();
            }
        }

        // Submitting only when pendingTerminate is set stops scans started by initViews or by
        // enabling Bluetooth from sending the request; the FOUND state then clears the hint, so
        // the next button press goes through validation.
        public void scanFinish(boolean hasFound) {
            dismissLoading();
            if (hasFound) {
                if (pendingTerminate == true) {
                    submitTerminate();
                }
                updateStateUi(STATE_FOUND);
            } else {
                updateStateUi(STATE_NOT_FOUND);
            }
        }

        public void call2Open() {
            requestEnableBluetooth();
        }
    };

    /**
     * Index in machines of the last matched device, or -1 while none has matched.
     */
    private int deviceIndex = -1;
    /**
     * Linear search that returns the first index whose code equals the argument exactly and
     * case-sensitively, or -1 for a null or empty list or no match; findDevice passes the
     * upper-cased nickname, so a code matches only if it is stored in upper case.
     */
    private int findMachineIndex(String machinecode) {
        if (machines == null || machines.size() == 0) return -1;
        for (int i = 0; i < machines.size(); i++) {
            VisitorMachine machine = machines.get(i);
            if (machinecode.equals(machine.getCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the planned-duration label; DecimalFormat "#.#" keeps at most one decimal and drops a
     * trailing zero. For example 2 days and 3.5 hours gives "2 天 3.5 小时", 0 days and 4.0 hours
     * gives "4 小时", and both zero give an empty string.
     */
    private String formatLeaveDuration(int dayLength, double hourLength) {
        DecimalFormat df = new DecimalFormat("#.#");
        String days = dayLength == 0 ? "" : dayLength + " 天 ";
        String hours = hourLength == 0 ? "" : df.format(hourLength) + " 小时";
        return dayLength == 0 && hourLength == 0 ? "" : days + hours;
    }

    /**
     * Needs leaveArticle and bluetoothHelp to be set first, since it reads the leave fields and
     * starts Bluetooth; the scan started here runs with pendingTerminate still false, so it only
     * updates the UI.
     */
    private void initViews() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        setTextViewText(R.id.content_info, "销假");
        setTextViewText(R.id.tv_leave_type, leaveArticle.getStatusname());
        String startTime = Utils.formatDate(leaveArticle.getStarttime(), "yyyy-MM-dd HH:mm");
        setTextViewText(R.id.tv_start_time, startTime);
        String endTime = Utils.formatDate(leaveArticle.getEndtime(), "yyyy-MM-dd HH:mm");
        setTextViewText(R.id.tv_end_time, endTime);
        String leaveDuration = formatLeaveDuration(leaveArticle.getDaylength(), leaveArticle.getHourlength());
        setTextViewText(R.id.tv_leave_days, leaveDuration);

        realLeaveDaysEdit = (EditText) findViewById(R.id.et_real_leave_days);
        realLeaveHoursEdit = (EditText) findViewById(R.id.et_real_leave_hours);
        setupFocusListeners();
        terminateDesEdit = (EditText) findViewById(R.id.et_terminate_des);
        terminateButton = (TextView) findViewById(R.id.tv_terminate);
        desText = (TextView) findViewById(R.id.tv_des);
        terminateButton.setOnClickListener(this);
        desText.setOnClickListener(this);

        bluetoothHelp.openBluetoothAndDiscover(true);
        bluetoothHelp.registerStateReceiver();
    }

    /**
     * Any failure, such as a missing view or a view that is not a TextView, is printed and that
     * text is skipped.
     */
    private void setTextViewText(int viewId, String text) {
        try {
            TextView textView = (TextView) findViewById(viewId);
            textView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the checks of validateInput when the days field loses focus, but each check stands
     * alone, so several toasts can show at once; the format message is held back while focus sits
     * in the hours field, where the user is still typing.
     */
    private void setupFocusListeners() {
        realLeaveDaysEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String sDay = realLeaveDaysEdit.getText().toString();
                    String sHour = realLeaveHoursEdit.getText().toString();
                    if (sDay.length() <= 0) {
                        Tools.toast(TerminateLeaveActivity.this, "请输入实请天数", "", 0);
                    }
                    if (StringUtils.convert2Double(sHour, 0) < 0 || StringUtils.convert2Double(sHour, 0) >= 24) {
                        Toast.makeText(TerminateLeaveActivity.this, "实请请假小时数应小于24！", Toast.LENGTH_SHORT).show();
                    }
                    if (!(sHour.matches("\\d+(\\.\\d{1,1})?$") || "0".equals(sHour))
                            && !realLeaveHoursEdit.isFocused()) {
                        Toast.makeText(TerminateLeaveActivity.this, "请假小时数为正整数或者一位小数！", Toast.LENGTH_SHORT).show();
                    }
                    if (StringUtils.convert2Int(sDay, 0) > leaveArticle.getDaylength()) {
                        Tools.toast(TerminateLeaveActivity.this, "实请时长不能大于请假时长！", "", 0);
                    } else if (StringUtils.convert2Int(sDay, 0) == leaveArticle.getDaylength() && StringUtils.convert2Double(sHour, 0) > leaveArticle.getHourlength()) {
                        Tools.toast(TerminateLeaveActivity.this, "实请时长不能大于请假时长！", "", 0);
                    }
                }
            }
        });
    }

    /**
     * Applies one state to hint text, button look and field visibility together; it must run only
     * after initViews has bound the views.
     */
    private void updateStateUi(int state) {
        updateHintText(state);
        updateButtonBackground(state);
        updateDetailVisibility(state);
    }

    /**
     * Only shows the fields, on FOUND; no state hides them again.
     */
    private void updateDetailVisibility(int state) {
        if (state == STATE_FOUND) {
            terminateDesEdit.setVisibility(View.VISIBLE);
            realLeaveDaysEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new scan and arms an automatic submit only if a day count has been typed;
     * submitTerminate still runs the full validation once the scan finds a machine.
     */
    private void prepareTerminate() {
        bluetoothHelp.openBluetoothAndDiscover(true);
        //是否输入了实际请假天数
        String days = realLeaveDaysEdit.getText().toString();
        if (TextUtils.isEmpty(days)) {
            pendingTerminate = false;
        } else {
            pendingTerminate = true;
        }
    }

    /**
     * Only the closed state shows the warning icon and makes the hint focusable, since tapping the
     * hint then asks to enable Bluetooth; FOUND and any unknown state leave the text empty, which
     * onClick reads as the device having been found.
     */
    private void updateHintText(int state) {
        if (state == STATE_BLUETOOTH_CLOSE) {
            desText.setCompoundDrawables(null, null, warningIcon, null);
            desText.setFocusable(true);
        } else {
            desText.setCompoundDrawables(null, null, null, null);
            desText.setFocusable(false);
        }

        String text = "";
        if (state == STATE_OLD_VERSION) {
            text = "该设备系统版本太低，无法进行销假";

        } else if (state == STATE_BLUETOOTH_UNSUPPORT) {
            text = "该设备不支持蓝牙";
        } else if (state == STATE_BLUETOOTH_CLOSE) {
            text = "请打开蓝牙";
        } else if (state == STATE_NOT_FOUND) {
            text = "请靠近考勤设备重新搜索";
        }
        desText.setText(text);
    }

    /**
     * Gray and not focusable for states that cannot be changed here, gray but focusable when
     * Bluetooth is only off, red when no machine is near, and the normal background for FOUND or
     * any other value.
     */
    private void updateButtonBackground(int state) {
        if (state == STATE_OLD_VERSION || state == STATE_BLUETOOTH_UNSUPPORT) {
            terminateButton.setBackgroundResource(R.drawable.bg_sign_gray);
            terminateButton.setFocusable(false);
        } else if (state == STATE_BLUETOOTH_CLOSE) {
            terminateButton.setBackgroundResource(R.drawable.bg_sign_gray);
            terminateButton.setFocusable(true);
        } else if (state == STATE_NOT_FOUND) {
            terminateButton.setBackgroundResource(R.drawable.bg_sign_red);
            terminateButton.setFocusable(true);
        } else {
            terminateButton.setBackgroundResource(R.drawable.bg_cancelvacation);
            terminateButton.setFocusable(true);
        }
    }


    /**
     * Only an accepted enable request starts a scan; a refusal, and any other request code, shows
     * the Bluetooth-closed state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALL_OPEN_BLUETOOTH && resultCode == RESULT_OK) {
            try {
                bluetoothHelp.startDiscover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateStateUi(STATE_BLUETOOTH_CLOSE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            // Tapping the hint asks to turn Bluetooth on; pendingTerminate is cleared so the scan
            // that follows does not submit by itself.
            case R.id.tv_des:
                pendingTerminate = false;
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        CALL_OPEN_BLUETOOTH);
                break;
            case R.id.tv_terminate:
                // A non-empty hint means the last state was not FOUND, so the button only rescans;
                // an empty hint, after FOUND or after showScanning cleared it, validates first and
                // submits when the next scan finds a machine.
                String hint = desText.getText().toString();
                if (hint.length() > 0) {
                    pendingTerminate = false;
                    prepareTerminate();
                } else {
                    if (validateInput()) {
                        pendingTerminate = true;
                        bluetoothHelp.openBluetoothAndDiscover(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terminate_leave);
        loading = new Loading(TerminateLeaveActivity.this,
                R.style.alertdialog_theme);

        bluetoothHelp = new BluetoothHelp(this);
        bluetoothHelp.setListener(bluetoothListener);

        // Both extras come from the opening intent; a missing list leaves machines null, which
        // findMachineIndex treats as no match.
        leaveArticle = (LeaveArticle) getIntent().getSerializableExtra(
                KEY_ASK_LEAVE);
        machines = (ArrayList<VisitorMachine>) getIntent().getSerializableExtra(KEY_MACHINE_LIST);

        initViews();

        // setBounds is needed because setCompoundDrawables draws the drawable within its own
        // bounds rather than its intrinsic size.
        warningIcon = getResources().getDrawable(R.drawable.ic_modnews_more);
        warningIcon.setBounds(0, 0, 24, 45);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan and releases the receiver registered in initViews.
        bluetoothHelp.stopScan();
        bluetoothHelp.unRegisterStateReceiver();
    }

    /**
     * Checks in order and stops at the first failure with its toast: days entered, hours in [0,
     * 24), hours as digits with at most one decimal or "0", days not above the planned days, and,
     * when days equal the plan, hours not above the planned hours. For a plan of 2 days 3.5 hours,
     * 2 days 4 hours fails, 1 day 20 hours passes and 3 days fails; an empty hours field does not
     * match the pattern.
     */
    private boolean validateInput() {
        boolean isValidate = false;
        // 实际请假天数和小时数
        String sDay = realLeaveDaysEdit.getText().toString();
        String sHour = realLeaveHoursEdit.getText().toString();

        if (sDay.length() <= 0) {
            Tools.toast(TerminateLeaveActivity.this, "请输入实请天数", "", 0);
        } else if (StringUtils.convert2Double(sHour, 0) < 0 || StringUtils.convert2Double(sHour, 0) >= 24) {
            Toast.makeText(TerminateLeaveActivity.this, "实请请假小时数应小于24！", Toast.LENGTH_SHORT).show();
        } else if (!(sHour.matches("\\d+(\\.\\d{1,1})?$") || "0".equals(sHour))) {
            Toast.makeText(TerminateLeaveActivity.this, "请假小时数为正整数或者一位小数！", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.convert2Int(sDay, 0) > leaveArticle.getDaylength()) {
            Tools.toast(TerminateLeaveActivity.this, "实请时长不能大于请假时长！", "", 0);
        } else if (StringUtils.convert2Int(sDay, 0) == leaveArticle.getDaylength() && StringUtils.convert2Double(sHour, 0) > leaveArticle.getHourlength()) {
            Tools.toast(TerminateLeaveActivity.this, "实请时长不能大于请假时长！", "", 0);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * Runs from scanFinish; the submitting flag blocks a second request while one is in flight,
     * and validation runs again because the fields may have changed during the scan.
     */
    private void submitTerminate() {
        if (submitting) {
            Tools.toast(TerminateLeaveActivity.this, "正在销假，请稍等...", "", 0);
            return;
        }

        if (!validateInput())
            return;

        String id = leaveArticle.getUuid();
        String realLeaveDays = realLeaveDaysEdit.getText().toString();
        String realLeaveHours = realLeaveHoursEdit.getText().toString();
        String desc = terminateDesEdit.getText().toString();
        TeacherAttendanceOperator operator = new TeacherAttendanceOperator(TerminateLeaveActivity.this,
                requestCallback);
        // Sends the raw field texts; the outcome comes back through requestCallback.
        operator.terminateLeave(id, realLeaveDays, realLeaveHours, desc);
    }

    private void requestEnableBluetooth() {
        // 未开启蓝牙，向用户申请，尝试开启蓝牙
        startActivityForResult(new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE), CALL_OPEN_BLUETOOTH);
    }

    /**
     * Runs when a scan starts; clearing the hint makes a button press during scanning take the
     * validate path in onClick.
     */
    private void showScanning() {
        if (loading != null && !loading.isShowing())
            loading.showTitle("发现设备中...");
        terminateButton.setBackgroundResource(R.drawable.bg_sign_gray);
        desText.setText("");
        desText.setCompoundDrawables(null, null, null, null);
        desText.setFocusable(false);
    }

    private void dismissLoading() {
        if (loading != null)
            loading.close(null);
    }
}
