/*
 * Runs a five-second BLE scan on a background thread and relays adapter state, scan start, each
 * advertisement and scan end to one BluetoothListener through a Handler, using message codes 0 to
 * 6. openBluetoothAndDiscover checks the API level, whether an adapter exists and whether it is
 * enabled, then starts a scan unless one is already running. The scan thread, scan callback, state
 * receiver and setFound share the scanning, found and scanSeconds fields. registerStateReceiver is
 * meant to be paired with unRegisterStateReceiver.
 */
package com.campus.bluetooth;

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

/**
 * BLE操作帮助类, 必须系统版本4.3或以上
 * 
 */
public class BluetoothHelp {
	final static char[] hexChars = "0123456789ABCDEF".toCharArray();
	private BluetoothListener listener;
	private Context context;
	private BluetoothAdapter adapter;
	/**
	 * True only while ScanThread's scan window is open; onLeScan drops results when false, and
	 * openBluetoothAndDiscover checks it before starting another scan.
	 */
	private boolean scanning = false;
	private boolean found = false;
	/**
	 * Counts seconds of the current scan; setting it to 15 ends the wait loop at its next check,
	 * since 15 is not below 5.
	 */
	private int scanSeconds = 0;

	public BluetoothHelp(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 扫描线程
	 * 
	 */
	@SuppressLint("NewApi")
	private class ScanThread extends Thread {
		@Override
		public void run() {
			if (adapter == null)
				return;
			// found is cleared and code 4 (startScan) is posted before the scan itself begins.
			found = false;
			handler.sendEmptyMessage(4);
			scanning = true;
			try {
				// Clears any scan already registered with this callback before starting; failures
				// are ignored.
				adapter.stopLeScan(leScanCallback);// 停止扫描
			} catch (Exception e) {
			}
			adapter.startLeScan(leScanCallback);// 开始扫描
			scanSeconds = 0;
			// Waits about five seconds in one-second sleeps; if setFound sets scanSeconds to 15
			// mid-scan, the current sleep finishes, the count becomes 16 and the loop exits.
			while (scanSeconds < 5) {
				try {
					Thread.sleep(1000);
					scanSeconds++;
				} catch (Exception e) {
				}
			}
			try {
				adapter.stopLeScan(leScanCallback);// 停止扫描
			} catch (Exception e) {
			}
			scanning = false;
			Message msg = handler.obtainMessage();
			msg.what = 6;
			// found is boxed as a Boolean, which handler case 6 casts back.
			msg.obj = found;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (scanning) {
				String name = device.getName();
				String mac = device.getAddress();
				// Gives uppercase hex, two characters per byte; for example bytes 0x0A, 0xFF
				// become "0AFF".
				String content = bytesToHex(scanRecord);
				try {
					BluetoothInfo info = new BluetoothInfo();
					info.name = name;
					info.mac = mac;
					info.content = content;
					// Posting through the Handler makes findDevice run on the handler's thread
					// instead of the scan callback's.
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = info;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// A missing extra reads as 0; only STATE_OFF and STATE_ON are acted on.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_OFF:// 关闭
					// Turning Bluetooth off ends a running scan loop and stops accepting results
					// before close is reported.
					scanSeconds = 15;
					scanning = false;
					handler.sendEmptyMessage(1);
					break;
				case BluetoothAdapter.STATE_ON :// 打开
					handler.sendEmptyMessage(0);
					break;
				}
				break;
			}
		}
	};

	/**
	 * Built with no looper argument, so messages arrive on the thread that constructed this
	 * helper; the casts in cases 3, 5 and 6 rely on the obj types posted by sendState, onLeScan
	 * and ScanThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 打开
				if (listener != null)
					listener.open();
				break;
			case 1:// 系统蓝牙关闭
				if (listener != null)
					listener.close();
				break;
			case 2:// 应用蓝牙关闭
				if (listener != null)
					listener.call2Open();
				break;
			case 3:// 蓝牙状态
				if (listener != null) {
					try {
						listener.state((Integer) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:// 开始扫描
				if (listener != null)
					listener.startScan();
				break;
			case 5:// 发现设备
				if (listener != null) {
					try {
						BluetoothInfo info = (BluetoothInfo) msg.obj;
						listener.findDevice(info.name, info.mac, info.content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 6:// 停止扫描
				if (listener != null) {
					try {
						listener.scanFinish((Boolean) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * 构架状态广播过滤器
	 * 
	 * @return
	 */
	private IntentFilter createStateFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * 发状态消息
	 * 
	 * @param state
	 */
	private void sendState(int state) {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj = state;
		handler.sendMessage(msg);
	}

	/**
	 * 字节数组转16进制字符
	 * 
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking maps the signed byte to 0..255, so v >>> 4 and v & 0x0F are both valid
			// indexes into the 16-character table.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = BluetoothHelp.hexChars[v >>> 4];
			hexChars[j * 2 + 1] = BluetoothHelp.hexChars[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * 打开蓝牙系统，并发现设备
	 * 
	 */
	public void openBluetoothAndDiscover(boolean on) {
		if (Build.VERSION.SDK_INT < 18)// 系统版本小于4.3,不支持BLE
			sendState(BluetoothConstant.BLUETOOTH_STATE_LOW);
		else {
			// ScanThread and stopScan use this adapter; before this runs it is null, so ScanThread
			// returns at once.
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null)
				sendState(BluetoothConstant.BLUETOOTH_STATE_NO);// 没有蓝牙设备
			else {
				if (!adapter.isEnabled()) {// 蓝牙没有打开
					// State is reported only when a listener is set; on posts code 2 so the
					// listener can ask the user to enable Bluetooth.
					if (listener != null)
						sendState(BluetoothConstant.BLUETOOTH_STATE_CLOSE);
					if (on)
						handler.sendEmptyMessage(2);
				} else {
					if (listener != null)
						sendState(BluetoothConstant.BLUETOOTH_STATE_OK);
					// A running classic discovery or BLE scan blocks a new scan and only shows a
					// toast.
					if (adapter.isDiscovering())// 正在扫描经典蓝牙
						Toast.makeText(context, "正在发现设备,请稍等", Toast.LENGTH_SHORT).show();
					else {// 没有在扫描经典蓝牙
						if (scanning)// 已经在低功耗蓝牙扫描
							Toast.makeText(context, "正在发现智能考勤终端...", Toast.LENGTH_SHORT).show();
						else
							startDiscover();
					}
				}
			}
		}
	}

	/**
	 * 注册蓝牙状态广播
	 * 
	 */
	public void registerStateReceiver() {
		context.registerReceiver(stateReceiver, createStateFilter());
	}

	/**
	 * 移除消息
	 * 
	 */
	public void removeMsg() {
		// Drops pending messages of every code, 0 to 6, so no queued callbacks reach the listener
		// afterwards.
		try {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
			handler.removeMessages(6);
		} catch (Exception e) {
		}
	}

	/**
	 * 发现了对应的设备
	 * 
	 */
	public void setFound() {
		// Ends the current scan early: the wait loop exits and onLeScan ignores further results.
		found = true;
		scanSeconds = 15;
		scanning = false;
	}

	/**
	 * 设置LISTENER
	 * 
	 * @param listener
	 */
	public void setListener(BluetoothListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始扫描
	 * 
	 */
	public void startDiscover() {
		// Each call starts a new thread; the scanning check happens only in
		// openBluetoothAndDiscover.
		new ScanThread().start();
	}

	/**
	 * 停止扫描
	 * 
	 */
	@SuppressLint("NewApi")
	public void stopScan() {
		try {
			adapter.stopLeScan(leScanCallback);// 停止扫描
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 注销蓝牙状态广播
	 * 
	 */
	public void unRegisterStateReceiver() {
		try {
			context.unregisterReceiver(stateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
