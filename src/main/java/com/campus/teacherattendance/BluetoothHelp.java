/*
 * Wraps Bluetooth Low Energy scanning and adapter on/off notifications, and forwards them to a
 * BluetoothListener on the thread that created this object. Every event is turned into a message
 * with a code from 0 to 6 on one shared Handler, whose handleMessage calls the matching listener
 * method. These events come from the scan callback, the state broadcast receiver,
 * openBluetoothAndDiscover and the background ScanThread. openBluetoothAndDiscover checks the
 * platform level, the hardware and whether Bluetooth is enabled before starting a ScanThread. The
 * ScanThread scans for five seconds unless setFound cuts it short, then reports whether a device
 * was found. The caller must pair registerStateReceiver with unRegisterStateReceiver.
 */
package com.campus.teacherattendance;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.campus.teacherattendance.bean.BluetoothInfo;
import com.campus.teacherattendance.interceptor.BluetoothListener;

public class BluetoothHelp {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving one uppercase hex digit.
     */
    final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    private Context context;
    private BluetoothListener listener;

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();
            String address = device.getAddress();
            String content = bytesToHex(scanRecord);
            try {
                BluetoothInfo bluetoothInfo = new BluetoothInfo();
                bluetoothInfo.name = deviceName;
                bluetoothInfo.mac = address;
                bluetoothInfo.content = content;
                Message message = handler.obtainMessage();
                // 发现设备
                message.what = 5;
                message.obj = bluetoothInfo;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BluetoothAdapter adapter;

    /**
     * scanning, found and scanCountdown are shared between ScanThread and the public methods
     * openBluetoothAndDiscover and setFound.
     */
    private boolean scanning = false;

    private boolean found = false;

    /**
     * Seconds elapsed in the current scan. The scan loop stops once this reaches 5, and setFound
     * jumps it to 15 so the loop ends at the next check.
     */
    private int scanCountdown = 0;
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Only the final OFF and ON states produce messages. Intermediate states, and
                    // a missing extra read as 0, are ignored.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            // 蓝牙已关闭
                            handler.sendEmptyMessage(1);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // 蓝牙已打开
                            handler.sendEmptyMessage(0);
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Central dispatch: code 0 calls open, 1 close, 2 call2Open, 3 state with an Integer, 4
     * startScan, 5 findDevice with a BluetoothInfo and 6 scanFinish with a Boolean. Each case
     * checks for a listener, so messages handled before setListener are dropped, and unknown codes
     * do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null)
                        listener.open();
                    break;
                case 1:
                    if (listener != null)
                        listener.close();
                    break;
                case 2:
                    if (listener != null)
                        listener.call2Open();
                    break;
                case 3:
                    if (listener != null) {
                        try {
                            // A payload of the wrong type throws ClassCastException here. That,
                            // and anything thrown by the listener, is printed rather than stopping
                            // the handler.
                            listener.state((Integer) msg.obj);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if (listener != null)
                        listener.startScan();
                    break;
                case 5:
                    if (listener != null) {
                        try {
                            BluetoothInfo info = (BluetoothInfo) msg.obj;
                            listener.findDevice(info.name, info.mac, info.content);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    if (listener != null) {
                        try {
                            listener.scanFinish((Boolean) msg.obj);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public BluetoothHelp(Context context) {
        this.context = context;
    }

    private IntentFilter buildStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Boxes a Constant.BLUETOOTH_STATE_* value into message 3, which handleMessage unboxes for
     * listener.state.
     */
    private void postState(int state) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = state;
        handler.sendMessage(message);
    }

    /**
     * Each byte becomes two hex digits, high nibble first. Masking with 0xFF turns byte -93 into
     * 163, which gives 'A' from 163 >>> 4 = 10 and '3' from 163 & 0x0F = 3, so the pair is "A3".
     * An empty array yields an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_CHARS[v >>> 4];
            chars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Checks run in order: below API 18 it reports LOW, and with no default adapter it reports NO.
     * With the adapter off it reports CLOSE and, if callAtOnce is set, sends message 2. With the
     * adapter on it reports OK and starts a scan. If a classic discovery or an earlier ScanThread
     * is still running, it only shows a toast instead.
     */
    public void openBluetoothAndDiscover(boolean callAtOnce) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //不支持蓝牙4.0
            postState(Constant.BLUETOOTH_STATE_LOW);
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                //没有蓝牙硬件
                postState(Constant.BLUETOOTH_STATE_NO);
                return;
            } else if (!adapter.isEnabled()) {
                //需要打开
                if (listener != null) {
                    postState(Constant.BLUETOOTH_STATE_CLOSE);
                }
                if (callAtOnce) {
                    handler.sendEmptyMessage(2);
                }
                return;

            } else {
                if (listener != null) {
                    postState(Constant.BLUETOOTH_STATE_OK);
                }
                // isDiscovering covers classic discovery on the adapter, while the scanning flag
                // covers this class's own LE scan thread.
                if (adapter.isDiscovering()) {
                    Toast.makeText(context, "正在发现设备,请稍等", Toast.LENGTH_SHORT).show();
                } else if (scanning) {
                    Toast.makeText(context, "正在发现智能考勤终端...", Toast.LENGTH_SHORT).show();
                } else {
                    startDiscover();
                }
            }
        }
    }

    public void registerStateReceiver() {
        context.registerReceiver(stateReceiver, buildStateFilter());
    }

    /**
     * Marks a device as found and clears scanning at once. Because 15 exceeds the limit of 5, the
     * scan loop ends at its next one-second check; ScanThread then stops the scan and reports true
     * in message 6.
     */
    public void setFound() {
        this.found = true;
        this.scanCountdown = 15;
        scanning = false;
    }

    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    public void startDiscover() {
        // Each call starts a new thread. The check for a scan already running lives in
        // openBluetoothAndDiscover, not here.
        new ScanThread().start();
    }

    @SuppressLint("NewApi")
    public void stopScan() {
        try {
            // If openBluetoothAndDiscover never set adapter, the resulting exception is caught and
            // printed.
            adapter.stopLeScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterStateReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here.
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private class ScanThread extends Thread {
        @Override
        public void run() {
            // Does nothing when adapter is unset, so neither message 4 nor message 6 is sent in
            // that case.
            if (adapter != null) {
                found = false;
                handler.sendEmptyMessage(4);
                scanning = true;
                try {
                    // Clears any scan already registered with this callback before starting a
                    // fresh one.
                    adapter.stopLeScan(scanCallback);
                } catch (Exception e) {
                    //ignore
                }
                adapter.startLeScan(scanCallback);
                scanCountdown = 0;
                // Polls once per second. The loop normally ends after 5 iterations, about five
                // seconds, or earlier after setFound.
                while (scanCountdown < 5) {
                    try {
                        Thread.sleep(1000);
                        scanCountdown ++;
                    } catch (Exception ex) {
                    }
                }
                try {
                    adapter.stopLeScan(scanCallback);
                } catch (Exception e) {
                }
                scanning = false;
                Message message = handler.obtainMessage();
                // 扫描结束
                message.what = 6;
                // found is true only if setFound ran during this scan, since it was reset to false
                // at the start.
                message.obj = found;
                handler.sendMessage(message);
            }
        }
    }
}
