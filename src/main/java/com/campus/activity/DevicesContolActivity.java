/*
 * Shows a broadcast device's status and sends control commands to it through the application's
 * network interface. onCreate starts two queries. The output query's finish callback lists the
 * open outputs. The device info query copies its data object into the string fields, which
 * updateStatusViews then renders. Control clicks go through sendControlCommand, which needs
 * deviceCode from the info response and targets selectedChannels. selectedChannels comes from the
 * result of TaskInfoSetingActivity. That picker and this class both read the shared
 * Constants.mListHanHuaDatas list and match outputs by outputcode.
 */
package com.campus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HanHuaData;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;

import org.json.JSONObject;

public class DevicesContolActivity extends BaseActivity implements View.OnClickListener {
    CashProgress cashProgress;
    CheckBox fmCheckBox = null;
    CheckBox micCheckBox = null;
    TextView channelText = null;
    /**
     * Filled from the names extra of a result with code 3; nothing shown here reads it afterwards.
     */
    String channelNames = "";
    /**
     * Device identifier taken from the info response and passed with every control command; it
     * stays empty until queryDevicesInfo succeeds, so commands sent earlier carry an empty code.
     */
    private String deviceCode = "";
    private String ip = "";
    private String status = "";
    private String gsmStatus = "";
    private String diskInfo = "";
    private String fmStatus = "";
    private String micStatus = "";
    private String soundStatus = "";
    private String netType = "";
    private String broadcastStatus = "";
    /**
     * Holds the command as the click handler chose it, before sendControlCommand rewrites the
     * combined forms, so it can be mic_on_fm_off while fm_off is what is sent.
     */
    String lastCommand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.campus_device_contol);
        initTitleBar(DateUtil.getString(DevicesContolActivity.this, R.string.devices_contrl));
        // Issued before the views below are looked up, but its result is only applied in the
        // finish callback, after onCreate has set channelText.
        queryOutputs();
        findViewById(R.id.output_contol).setOnClickListener(this);
        findViewById(R.id.channel_contol).setOnClickListener(this);
        findViewById(R.id.audio_mute).setOnClickListener(this);
        findViewById(R.id.audio_mute_btn).setOnClickListener(this);
        findViewById(R.id.fm_mute_btn).setOnClickListener(this);
        findViewById(R.id.devices_restart).setOnClickListener(this);
        // Kept as fields because the click handler reads both boxes together to choose a combined
        // command.
        micCheckBox = (CheckBox) findViewById(R.id.audio_mute_btn);
        fmCheckBox = (CheckBox) findViewById(R.id.fm_mute_btn);
        channelText = (TextView) findViewById(R.id.chnel_set_control);
        queryDevicesInfo();
        Utils.showDevceTip(this);

    }

    /**
     * type is still 0 here, because the field initializer runs before onCreate. The shared output
     * list is passed to the query, and setChannelText reads that same list once the handler
     * finishes.
     */
    final void queryOutputs() {
        try {
            ((MyApplication) getApplication()).getNetInterFace().equipmentOutPutQuery(type, Constants.mListHanHuaDatas,
                    new MyJsonHttpResponseHandler(false, DevicesContolActivity.this) {
                        public void onFinish() {
                            super.onFinish();
                            setChannelText();
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Writes the open outputs into channelText as comma-joined names, and also clears every
     * entry's mIsCheck flag. For example, outputs A (open), B (closed) and C (open) give ",A,C",
     * which the substring trims to "A,C".
     */
    protected void setChannelText() {
        String channeString = "";

        int count = 0;
        for (HanHuaData data : Constants.mListHanHuaDatas) {
            data.mIsCheck = false;
            // Only the exact string "1" counts as open; a null isOpen would throw here and abort
            // the loop.
            if (data.isOpen.equals("1")) {
                channeString += "," + data.outputname;
                count++;
            }

        }
        // When every output is open, the names are replaced with the all-channels text. An empty
        // list also takes this branch, because 0 equals 0.
        if (count == Constants.mListHanHuaDatas.size()) {
            channeString = "全部通道";
        } else if (channeString.length() > 0) {
            channeString = channeString.substring(1);
        }
        channelText.setText(channeString);

    }

    /**
     * 设置TextView 的值
     *
     * @param id
     * @param text
     */
    private void setTextById(int id, String text) {
        // Failures such as a missing view or a view that is not a TextView are swallowed, so one
        // bad id does not stop the remaining status updates.
        try {
            TextView textView = (TextView) findViewById(id);
            textView.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * 设置checkbox的值
     *
     * @param id
     * @param bl
     */
    private void setCheckedById(int id, boolean bl) {
        // Same swallow-and-continue rule as setTextById, for checkboxes.
        try {
            CheckBox checkBox = (CheckBox) findViewById(id);
            checkBox.setChecked(bl);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the raw status codes from the last info response to display strings. Any code other
     * than the ones tested falls through to the devices_unused text.
     */
    private void updateStatusViews() {
        try {
            setTextById(R.id.ip_status, ip);
            setTextById(R.id.space_status, diskInfo);

            // Three-way mapping: "0" shows offline, "1" shows online, and anything else, including
            // the empty initial value, shows unused.
            String status1 = (status.equals("0") ? DateUtil.getString(DevicesContolActivity.this, R.string.devices_offline)
                    : (status.equals("1") ? DateUtil.getString(DevicesContolActivity.this, R.string.devices_online) : DateUtil.getString(DevicesContolActivity.this,
                    R.string.devices_unused)));
            setTextById(R.id.online_status, status1);

            // The GSM field has only two outcomes: "0" is shown as OK and every other value as
            // unused.
            String gsmStatus1 = gsmStatus.equals("0") ? DateUtil.getString(DevicesContolActivity.this, R.string.devices_ok) : DateUtil.getString(DevicesContolActivity.this,
                    R.string.devices_unused);
            setTextById(R.id.gsm_status, gsmStatus1);

            String fmStatus1 = fmStatus.equals("0") ? DateUtil.getString(DevicesContolActivity.this, R.string.devices_close) : (fmStatus.equals("1") ? DateUtil
                    .getString(DevicesContolActivity.this, R.string.devices_open) : DateUtil.getString(DevicesContolActivity.this, R.string.devices_unused));
            setTextById(R.id.fm_w_status, fmStatus1);

            // Each box is checked only for "1", so "0", an empty value and unknown values all
            // leave it unchecked.
            setCheckedById(R.id.audio_mute_btn, micStatus.equals("1"));
            setCheckedById(R.id.fm_mute_btn, fmStatus.equals("1"));

            String mic = micStatus.equals("0") ? DateUtil.getString(DevicesContolActivity.this, R.string.devices_close) : (micStatus.equals("1") ? DateUtil.getString(
                    DevicesContolActivity.this, R.string.devices_open) : DateUtil.getString(DevicesContolActivity.this, R.string.devices_unused));
            setTextById(R.id.microphone_status, mic);


            // An empty network type shows "未知" instead of a blank label.
            if (netType.length() == 0) {
                setTextById(R.id.net_model, "未知");
            } else {
                setTextById(R.id.net_model, netType);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Copies the response fields into the activity's state through Utils.isNull and then redraws.
     * If a lookup throws, the fields already assigned keep their new values and the redraw is
     * skipped.
     */
    private void applyDeviceInfo(JSONObject resObj) {
        try {
            deviceCode = Utils.isNull(resObj, "devicecode");
            ip = Utils.isNull(resObj, "ip");
            status = Utils.isNull(resObj, "status");
            gsmStatus = Utils.isNull(resObj, "gsmstatus");
            diskInfo = Utils.isNull(resObj, "diskinfo");
            fmStatus = Utils.isNull(resObj, "fmstatus");
            micStatus = Utils.isNull(resObj, "micstatus");
            soundStatus = Utils.isNull(resObj, "soundstatus");
            netType = Utils.isNull(resObj, "nettype");
            broadcastStatus = Utils.isNull(resObj, "broadcaststatus");
            updateStatusViews();
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the device info and applies it. This runs from onCreate and again each time the
     * refresh button in the title bar is pressed.
     */
    final void queryDevicesInfo() {

        try {
            ((MyApplication) getApplication()).getNetInterFace().getDevicesInfo(
                    new MyJsonHttpResponseHandler(false, DevicesContolActivity.this) {
                        @Override
                        public void onBefore() {
                            super.onBefore();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // The response code is compared as a string, so both a numeric 1
                                // and a string "1" are accepted. Any other code leaves the current
                                // fields and views unchanged.
                                if (response.get("code").toString().equals("1")) {
                                    applyDeviceInfo(response.getJSONObject("data"));
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Shows the names of the outputs in selectedChannels, or the all-area text when nothing is
     * selected.
     */
    final void refreshChannelSet() {
        TextView textView = (TextView) findViewById(R.id.chnel_set);
        textView.setText(buildChannelNames(selectedChannels));
    }

    /**
     * Comma-separated outputcodes picked in TaskInfoSetingActivity. It is empty by default, which
     * the picker and buildChannelNames both treat as every output.
     */
    String selectedChannels = "";

    /**
     * Matches whole tokens only. For "1,12", the codes "1" and "12" are found but "2" is not. A
     * null channels string throws inside the try and yields false.
     */
    private boolean containsCode(String channels, String code) {
        try {
            String[] channelArr = channels.split(",");
            for (int i = 0; i < channelArr.length; i++) {
                if (channelArr[i].equals(code)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Turns a code list into display names in the order of the shared output list, not in the
     * order of the codes. Codes with no matching output are ignored.
     */
    private String buildChannelNames(String channels) {
        String mNames = "";
        if (channels == null || channels.length() <= 0) {
            mNames = DateUtil.getString(DevicesContolActivity.this, R.string.all_area);
        } else {
            // For codes "5,1" with outputs A(1), B(2) and C(5), the loop yields "A,C".
            for (int i = 0; i < Constants.mListHanHuaDatas.size(); i++) {
                HanHuaData data = Constants.mListHanHuaDatas.get(i);
                if (containsCode(channels, data.outputcode)) {
                    if (mNames.length() > 0) {
                        mNames = mNames + "," + data.outputname;
                    } else {
                        mNames = data.outputname;
                    }
                }

            }
        }
        return mNames;

    }

    /**
     * Wires the back area and a refresh button into the shared onClick. The refresh button reuses
     * the stop_pre_now view with its text cleared.
     */
    private void initTitleBar(String title) {
        // 左上角返回按钮
        this.findViewById(R.id.left_back_layout).setOnClickListener(this);
        // 标题
        TextView topNameTv = (TextView) this.findViewById(R.id.content_info);
        topNameTv.setText(title);

        Button topRightBtn = (Button) findViewById(R.id.stop_pre_now);
        topRightBtn.setBackgroundResource(R.drawable.campus_refresh);
        topRightBtn.setOnClickListener(this);
        topRightBtn.setVisibility(View.VISIBLE);
        // TextView.setHeight and setWidth take pixels, so the button is 41 by 41 pixels regardless
        // of screen density.
        topRightBtn.setHeight(41);
        topRightBtn.setWidth(41);
        topRightBtn.setText("");
    }

    /**
     * A CheckBox has already flipped its state when this listener runs, so isChecked() gives the
     * state the user just chose.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                break;
            // Turning the mic on while FM is on sends mic_on_fm_off, and turning it off always
            // sends mic_off. Both go to the currently selected outputs.
            case R.id.audio_mute_btn:// 静音
                if (micCheckBox.isChecked()) {
                    if (fmCheckBox.isChecked()) {
                        sendControlCommand("mic_on_fm_off", selectedChannels);
                    } else {
                        sendControlCommand("mic_on", selectedChannels);
                    }
                } else {
                    sendControlCommand("mic_off", selectedChannels);
                }
                break;
            // Mirror of the mic case: FM on while the mic is on sends fm_on_mic_off.
            case R.id.fm_mute_btn:
                if (fmCheckBox.isChecked()) {
                    if (micCheckBox.isChecked()) {
                        sendControlCommand("fm_on_mic_off", selectedChannels);
                    } else {
                        sendControlCommand("fm_on", selectedChannels);
                    }
                } else {
                    sendControlCommand("fm_off", selectedChannels);
                }
                break;
            // Opens the output picker, whose result returns with code 2.
            case R.id.output_contol: // 输出设置
                openOutputSetting();
                break;
            case R.id.channel_contol:
                openChannelControl();
                break;
            case R.id.audio_mute:
                // When DEVICE_STATUS is "2", the offline dialog from Tools is shown instead of the
                // confirmation. Only the dialog's positive button sends the stop command.
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    new AlertDialog.Builder(DevicesContolActivity.this).setTitle(DateUtil.getString(DevicesContolActivity.this, R.string.tip))
                            .setMessage("确定要执行紧急停止指令？")
                            .setPositiveButton(DateUtil.getString(DevicesContolActivity.this, R.string.enter), new EmergencyStopConfirmListener())
                            .setNegativeButton(DateUtil.getString(DevicesContolActivity.this, R.string.chanel), null).show();
                }
                break;
            case R.id.devices_restart:
                if ("2".equals(CampusApplication.DEVICE_STATUS)) {
                    Tools.showDeviceOfflineDialog(this);
                } else {
                    new AlertDialog.Builder(DevicesContolActivity.this).setTitle(DateUtil.getString(DevicesContolActivity.this, R.string.tip))
                            .setMessage(DateUtil.getString(DevicesContolActivity.this, R.string.enter_add_devices))
                            .setPositiveButton(DateUtil.getString(DevicesContolActivity.this, R.string.enter), new RestartConfirmListener())
                            .setNegativeButton(DateUtil.getString(DevicesContolActivity.this, R.string.chanel), null).show();
                }

                break;
            // The refresh button only re-reads the device info; the output list is not re-queried.
            case R.id.stop_pre_now:
                queryDevicesInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Sends one control command for deviceCode to the given comma-separated outputcodes; an empty
     * string is passed for emergency stop and restart. Failures while building the request are
     * swallowed.
     */
    final void sendControlCommand(String cmd, String channels) {

        try {
            lastCommand = cmd;
            // The two combined commands are rewritten before sending: mic_on_fm_off goes out as
            // fm_off, and fm_on_mic_off goes out as mic_off.
            if (cmd.equals("mic_on_fm_off")) {
                cmd = "fm_off";
            }
            if (cmd.equals("fm_on_mic_off")) {
                cmd = "mic_off";
            }
            ((MyApplication) getApplication()).getNetInterFace().controlDevcies(deviceCode, cmd, channels, new MyJsonHttpResponseHandler(true, DevicesContolActivity.this) {
                @Override
                public void onBefore() {
                    super.onBefore();
                    // The shared hasSendControl flag stays true from the start of the request
                    // until onFinish clears it.
                    CampusApplication.hasSendControl = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    CampusApplication.hasSendControl = false;
                }

                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                }

                // A successful reply changes nothing on screen; the status views only update on
                // the next info query.
                @Override
                public void onSuccess(JSONObject response) {
                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * Branches on the result code, not the request code. A picker closed with its cancel button
     * returns the default cancelled code, which matches neither branch and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Code 2 comes from TaskInfoSetingActivity opened with type 2, which uses its type as
            // the result code. The comma-joined outputcodes become the new selection.
            if (resultCode == 2) {
                selectedChannels = data.getStringExtra("data");
                refreshChannelSet();
            } else if (resultCode == 3) {
                String outCodes = data.getStringExtra("data");
                channelNames = data.getStringExtra("names");
                sendControlCommand("output_set", outCodes);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts ChannelControl with request code 3 and passes the current type in the Type extra.
     */
    private void openChannelControl() {
        try {
            Intent intent = new Intent();
            intent.setClass(DevicesContolActivity.this, ChannelControl.class);
            intent.putExtra("Type", type);
            startActivityForResult(intent, 3);
        } catch (Exception e) {

        }


    }

    /**
     * Stays 0 in all the code shown; it is passed to the output query and to ChannelControl.
     */
    int type = 0;

    /**
     * The picker's rows are built from the shared output list, so an empty list is stopped here
     * with a toast.
     */
    private void openOutputSetting() {
        try {
            if (Constants.mListHanHuaDatas.size() <= 0) {
                Toast.makeText(DevicesContolActivity.this, DateUtil.getString(DevicesContolActivity.this, R.string.no_output_area), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(DevicesContolActivity.this, TaskInfoSetingActivity.class);
            intent.putExtra("type", 2);
            // Passes the current selection so the picker can pre-check those rows; an empty value
            // makes it select every row.
            intent.putExtra("pos", selectedChannels);
            startActivityForResult(intent, 2);

        } catch (Exception e) {

        }


    }

    /**
     * Dialog positive-button handler that sends emergency_stop with no output list.
     */
    private class EmergencyStopConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            sendControlCommand("emergency_stop", "");
        }
    }

    /**
     * Dialog positive-button handler that sends equipment_restart with no output list.
     */
    private class RestartConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            sendControlCommand("equipment_restart", "");
        }
    }
}
