/*
 * Runs the sign-in panel of a meeting detail screen. Given a DetailBean and a SignView, it picks a
 * check path from the sign method: QR scan with location, Bluetooth, or Bluetooth plus face. It
 * then sets the panel's text and button and records the outcome in state. Bluetooth events come
 * back through bluetoothListener, which calls setBluetooth, and meeting-time events from the panel
 * arrive through dateUpdateListener. The host screen is driven through DetailListener. Callers set
 * the bean and view before dealShow and call recycle to stop location, Bluetooth and the panel.
 */
package com.campus.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.campus.bluetooth.BluetoothConstant;
import com.campus.bluetooth.BluetoothHelp;
import com.campus.bluetooth.BluetoothListener;
import com.campus.face.FaceCollectActivity;
import com.campus.face.FaceInfoActivity;
import com.campus.inspection.DetailLocationHelp;
import com.campus.inspection.bean.LocationBean;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.view.SignView;
import com.campus.scan.ScanActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;

public class DetailHelp {

    private DetailBean detailBean;
    private SignView signView;
    private Context context;
    /**
     * Last sign-in outcome as a MeetingConstant STATE_ code. The button handler acts only on
     * STATE_OK and the two retryable Bluetooth codes.
     */
    private int state = MeetingConstant.STATE_OK;
    private DetailListener listener;

    /**
     * Passed to call2OpenBluetooth. restartDiscover sets it to 1 unless state is the
     * closed-Bluetooth code, where it sets 0. The open-Bluetooth prompt and scanFinish also reset
     * it to 0.
     */
    private int discoverType = 0;

    private BluetoothHelp bluetoothHelp;
    /**
     * Set only by setScaned. A scan-method tap signs in only when this is true and the QR codes
     * match.
     */
    private boolean scaned = false;
    private DetailLocationHelp locationHelp;

    public DetailHelp(Context context) {
        this.context = context;
    }

    /**
     * Does nothing until both bean and view are set. A no-sign meeting hides the panel and stops
     * here if finished or cancelled. Otherwise the view is still started, so end and start events
     * keep reaching dateUpdateListener while it is hidden.
     */
    public void dealShow(){
        if(detailBean != null && signView != null){
            if(detailBean.isNoSign()){
                signView.setVisibility(View.GONE);
                if(MeetingConstant.STATUS_MEET_FINISH.equals(detailBean.getMeeting_status()) || MeetingConstant.STATUS_MEET_CANCEL.equals(detailBean.getMeeting_status())){//结束和取消
                    return;
                }
            }
            signView.setBtnListener(btnClickListener);
            signView.setDateUpDateListener(dateUpdateListener);
            // The window opens EARLY_TIME before the start. A start of 10,000,000 ms minus 900,000
            // gives 9,100,000, and the checks compare getCurrentTime against this value.
            signView.setStartLong(detailBean.getStart_timelong() - MeetingConstant.EARLY_TIME);
            signView.setBeginLong(detailBean.getStart_timelong());
            signView.setEndLong(detailBean.getEnd_timelong());
            signView.start();
            if(!detailBean.isNoSign()){
                checkSignMethod(detailBean.getSign_method());
                signView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The request code equals fromType so the result can be told apart. A failed cast or launch is
     * caught, and then no scanner opens.
     */
    private void startScanActivity(int fromType) {
        try {
            Intent intent = new Intent(context, ScanActivity.class);
            intent.putExtra(MeetingConstant.FROM, fromType);
            ((Activity)context).startActivityForResult(intent, fromType);
        } catch (Exception e) {
        }
    }

    /**
     * Any code other than scan or Bluetooth, including an empty or unknown one, takes the face
     * path.
     */
    private void checkSignMethod(String type){
        if (MeetingConstant.TYPE_MEET_SCAN.equals(type)) {//扫码签到
            checkLocation();
        } else if (MeetingConstant.TYPE_MEET_BLUETOOTHH.equals(type)) {//蓝牙签到
            checkBluetooth();
        } else {//蓝牙+人脸签到
            checkFace();
        }
    }

    /**
     * Turns BluetoothHelp events into panel changes and host callbacks. Several of them end in
     * setBluetooth, which also updates state.
     */
    private BluetoothListener bluetoothListener = new BluetoothListener() {
        @Override
        public void call2Open() {
            if(listener != null){
                //打开蓝牙
                listener.call2OpenBluetooth(discoverType);
            }
        }

        @Override
        public void close() {
            setBluetooth(BluetoothConstant.BLUETOOTH_STATE_CLOSE);
        }

        @Override
        public void findDevice(String devicesName, String devicesMac, String devicesData) {
            // The MAC match ignores case and colons and uses contains. A bound "AA:BB:CC" becomes
            // "AABBCC", which accepts a found "aa:bb:cc".
            if(Tools.isOurBLEDevice(devicesName,devicesMac,devicesData)){
                if(detailBean.getMeeting_mac().toUpperCase().replace(":","").contains(devicesMac.toUpperCase().replace(":",""))){
                    bluetoothHelp.setFound();
                    signView.setDesVisible(false);
                    signView.setBtn(true);
                }
            }
        }

        @Override
        public void open() {
            try {
                bluetoothHelp.startDiscover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void scanFinish(boolean find) {
            if(listener != null){
                listener.closeLoading();
            }
            if(find){
                if(listener != null){
                    listener.found();
                }
                setBluetooth(BluetoothConstant.BLUETOOTH_STATE_OK);
            }else{
                setBluetooth(BluetoothConstant.BLUETOOTH_STATE_NOFIND);
            }
            discoverType = 0;
        }

        @Override
        public void startScan() {
            if(listener != null){
                listener.showLoading("发现设备中...");
            }
        }

        @Override
        public void state(int state) {
            setBluetooth(state);
        }
    };

    /**
     * Builds the helper, hooks bluetoothListener, starts opening and discovery, then registers the
     * state receiver that recycle unregisters.
     */
    private void startBluetooth(){
        bluetoothHelp = new BluetoothHelp(context);
        bluetoothHelp.setListener(bluetoothListener);
        bluetoothHelp.openBluetoothAndDiscover(false);
        bluetoothHelp.registerStateReceiver();
    }

    /**
     * A missing MAC is checked before time, so an unbound room never shows the too-early text.
     * Bluetooth starts only once the window is open.
     */
    private void checkBluetooth() {
        if (TextUtils.isEmpty(detailBean.getMeeting_mac())) {
            state = MeetingConstant.STATE_NO_MAC;
            signView.setDes("该会议室未绑定设备，请联系管理员去平台绑定","",null);
            signView.setBtn(false);
        }else{
            if(MeetingConstant.getCurrentTime() < signView.getStartLong()){
                showNotStarted();
            }else{
                state = MeetingConstant.STATE_OK;
                startBluetooth();
            }
        }
    }

    /**
     * Checks run in order: a face image must exist, checktype must be 1 (0 shows the under-review
     * text, any other value the failed text), a MAC must be bound, and the window must be open.
     * Each failure sets its own state and disables the button.
     */
    private void checkFace(){
        if(TextUtils.isEmpty(detailBean.getFace_data().getFaceimg())){
            state = MeetingConstant.STATE_FACEINFO_ERROR_NO;
            signView.setDes("没有你的人脸信息","去采集",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FaceCollectActivity.class);
                    context.startActivity(intent);
                }
            });
            signView.setBtn(false);
        }else if(detailBean.getFace_data().getChecktype() != 1){
            state = MeetingConstant.STATE_FACEINFO_ERROR_NOAUDITED;
            String status = "";
            if(detailBean.getFace_data().getChecktype() == 0){
                status = "人脸信息审核中...";
            }else{
                status = "人脸信息审核失败";
            }
            signView.setDes(status,"查看详细",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,FaceInfoActivity.class);
                    context.startActivity(intent);
                }
            });
            signView.setBtn(false);
        }else if(TextUtils.isEmpty(detailBean.getMeeting_mac())){//未绑定设备
            state = MeetingConstant.STATE_NO_MAC;
            signView.setDes("该会议室未绑定设备，请联系管理员去平台绑定","",null);
            signView.setBtn(false);
        }else{
            if(MeetingConstant.getCurrentTime() < signView.getStartLong()){
                showNotStarted();
            }else{
                state = MeetingConstant.STATE_OK;
                startBluetooth();
            }
        }
    }

    /**
     * Needs a QR code and an open window. It then starts location into the panel's text and
     * enables the button at once. Tapping the location text re-opens GPS settings and shows the
     * locating text again.
     */
    private void checkLocation() {
        if (TextUtils.isEmpty(detailBean.getMeeting_qrcode())) {
            state = MeetingConstant.STATE_NO_QRCODE;
            showNoQrcode();
        }else{
            if(MeetingConstant.getCurrentTime() < signView.getStartLong()){
                showNotStarted();
            }else{
                locationHelp = new DetailLocationHelp(context,signView.getLlDes());
                locationHelp.setTvLocationAndErrorText(signView.getTvLeft(),"定位失败");
                locationHelp.setSucessDestroy(true);
                locationHelp.openGPSSet();
                signView.setLocation("定位中...",new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        locationHelp.openGPSSet();
                        signView.setLocationDes("定位中...");
                    }
                });
                state = MeetingConstant.STATE_OK;
                signView.setBtn(true);
            }
        }
    }

    /**
     * STATE_TIME_EARLY is what dateUpdateListener's type 1 looks for to rerun checkSignMethod once
     * the window opens.
     */
    private void showNotStarted(){
        state = MeetingConstant.STATE_TIME_EARLY;
        if(signView != null){
            signView.setDes("开会前"+detailBean.getAdvance_time()+"分钟才可以签到哦","",null);
            signView.setLeftTextColor(R.color.color_orange);
            signView.setBtn(false);
        }
    }

    /**
     * Only private rooms (limit_status "1") get a bind action, which opens the scanner with
     * request code 8. Public rooms just show the contact-admin text.
     */
    private void showNoQrcode() {
        if(detailBean != null && signView != null){
            if(MeetingConstant.STATUS_MEET_PRIVATE.equals(detailBean.getLimit_status())){
                signView.setDes("该会议室未绑定二维码","去绑定",new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        startScanActivity(8);
                    }
                });
            }else{
                signView.setDes("该会议室未绑定二维码，请联系管理员","",null);
            }
            signView.setBtn(false);
        }
    }

    /**
     * In STATE_OK a scan meeting either signs in or opens the scanner, while other methods restart
     * discovery. Outside STATE_OK only the not-found and closed Bluetooth states retry, and all
     * other states ignore the tap.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(detailBean != null){
                if(state == MeetingConstant.STATE_OK){
                    if(MeetingConstant.TYPE_MEET_SCAN.equals(detailBean.getSign_method())){//扫码签到
                        // Compares this bean's QR code with the one held in the shared
                        // meetingBean.
                        boolean equals = detailBean != null && MeetingConstant.meetingBean != null && detailBean.getMeeting_qrcode().equals(MeetingConstant.meetingBean.getMeeting_qrcode());
                        if(scaned && equals){//扫码成功且二维码相同
                            if(listener != null){
                                listener.scanSign();
                            }
                        }else{
                            // The closed-Bluetooth code (7) serves here only as the scanner's
                            // request code and FROM value.
                            startScanActivity(MeetingConstant.STATE_BLUETOOTH_ERROR_CLOSE);
                        }
                    }else{
                        restartDiscover();
                    }
                }else {
                    if(state == MeetingConstant.STATE_BLUETOOTH_ERROR_NOFIND || state == MeetingConstant.STATE_BLUETOOTH_ERROR_CLOSE){
                        restartDiscover();
                    }
                }
            }
        }
    };

    /**
     * On the scan path bluetoothHelp is null, so only discoverType changes.
     */
    private void restartDiscover(){
        if(bluetoothHelp != null){
            bluetoothHelp.openBluetoothAndDiscover(true);
        }
        if(state == MeetingConstant.STATE_BLUETOOTH_ERROR_CLOSE){//手动开启
            discoverType = 0;
        }else{//1是签到
            discoverType = 1;
        }
    }

    /**
     * Work is posted to the UI thread, and events are dropped when context is not an Activity.
     */
    private SignView.DateUpDateListener dateUpdateListener = new SignView.DateUpDateListener() {
        @Override
        public void onUpDate(final int type) {
            if(context instanceof Activity){
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //type 1 开会，2 结束，3开始
                        if(type == 1){
                            // The type 1 branch acts only if the view is still in the early state.
                            // It then reruns the method checks and marks both beans as near.
                            if(state == MeetingConstant.STATE_TIME_EARLY){
                                signView.canSign();
                                signView.setDesVisible(false);
                                checkSignMethod(detailBean.getSign_method());
                                detailBean.setMeeting_status(MeetingConstant.STATUS_MEET_NEAR);
                                if(MeetingConstant.meetingBean != null){
                                    MeetingConstant.meetingBean.setMeeting_status(MeetingConstant.STATUS_MEET_NEAR);
                                }
                                if(listener != null){
                                    listener.update();
                                }
                            }
                        }else if(type == 2){
                            // On end the panel stops and hides, and both beans are marked
                            // finished.
                            signView.stop();
                            signView.setVisibility(View.GONE);
                            detailBean.setMeeting_status(MeetingConstant.STATUS_MEET_FINISH);
                            if(MeetingConstant.meetingBean != null){
                                MeetingConstant.meetingBean.setMeeting_status(MeetingConstant.STATUS_MEET_FINISH);
                            }
                            if(listener != null){
                                listener.update();
                            }
                        }else if(type == 3){
                            detailBean.setMeeting_status(MeetingConstant.STATUS_MEET_GOING);
                            if(MeetingConstant.meetingBean != null){
                                MeetingConstant.meetingBean.setMeeting_status(MeetingConstant.STATUS_MEET_GOING);
                            }
                            if(listener != null){
                                listener.meetingStarted();
                            }
                        }
                    }
                });
            }
        }
    };

    public void setScaned() {
        this.scaned = true;
    }

    /**
     * Returns null until checkLocation has created locationHelp.
     */
    public LocationBean getLocation() {
        if(locationHelp != null){
            return locationHelp.getLocation();
        }else{
            return null;
        }
    }

    public int getDiscoverType() {
        return discoverType;
    }

    public int getState(){
        return state;
    }

    /**
     * Maps BluetoothConstant codes to panel text and state. Too-low and no-Bluetooth both set the
     * no-Bluetooth state. Any other code, including OK, enables signing.
     */
    public void setBluetooth(int state){
        if(signView != null){
            if(state == BluetoothConstant.BLUETOOTH_STATE_LOW){
                signView.setDes("该设备系统版本太低，无法进行签到","",null);
                signView.setBtn(false);
                this.state = MeetingConstant.STATE_BLUETOOTH_ERROR_NO;
            }else if(state == BluetoothConstant.BLUETOOTH_STATE_NO){
                signView.setDes("该设备不支持蓝牙","",null);
                signView.setBtn(false);
                this.state = MeetingConstant.STATE_BLUETOOTH_ERROR_NO;
            }else if(state == BluetoothConstant.BLUETOOTH_STATE_CLOSE){
                signView.setBtn(false);
                // The open prompt retries discovery with discoverType 0, the same as the
                // closed-state branch of restartDiscover.
                signView.setDes("","请打开蓝牙",new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(bluetoothHelp != null){
                            bluetoothHelp.openBluetoothAndDiscover(true);
                        }
                        discoverType = 0;
                    }
                });
                this.state = MeetingConstant.STATE_BLUETOOTH_ERROR_CLOSE;
            }else if(state == BluetoothConstant.BLUETOOTH_STATE_NOFIND){
                // Not-found leaves the button's enabled state alone and only relabels it. State is
                // set so that a tap calls restartDiscover.
                signView.setDes("未搜索到设备","",null);
                signView.setBtnDes("重新搜索");
                this.state = MeetingConstant.STATE_BLUETOOTH_ERROR_NOFIND;
            }else{
                signView.canSign();
                this.state = MeetingConstant.STATE_OK;
            }
        }
    }

    public void setSignView(SignView signView) {
        this.signView = signView;
    }

    public void setDetailBean(DetailBean detailBean) {
        this.detailBean = detailBean;
    }

    /**
     * Each part is released only if it was created, so this works before or after any check path
     * has run.
     */
    public void recycle(){
        if(locationHelp != null){
            locationHelp.destroyLocation();
        }
        if(bluetoothHelp != null){
            bluetoothHelp.stopScan();
            bluetoothHelp.removeMsg();
            bluetoothHelp.unRegisterStateReceiver();
        }
        if(signView != null){
            signView.stop();
        }
    }

    public void setDetailListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks. call2OpenBluetooth receives discoverType, and update follows each status
     * change made in dateUpdateListener.
     */
    public interface DetailListener{
        void call2OpenBluetooth(int type);
        void showLoading(String msg);
        void closeLoading();
        void found();
        void scanSign();
        void meetingStarted();
        void update();
    }
}
