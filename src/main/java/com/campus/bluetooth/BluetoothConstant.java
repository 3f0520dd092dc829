package com.campus.bluetooth;

/**
 * 蓝牙静态常量
 * 
 */
public class BluetoothConstant {

	/** 系统版本小于4.3,不支持BLE */
	public static final int BLUETOOTH_STATE_LOW = 0;

	/** 没有蓝牙设备 */
	public static final int BLUETOOTH_STATE_NO = 1;

	/** 蓝牙未打开 */
	public static final int BLUETOOTH_STATE_CLOSE = 2;

	/** 蓝牙未发现改设备 */
	public static final int BLUETOOTH_STATE_NOFIND = 3;

	/** 蓝牙正常 */
	public static final int BLUETOOTH_STATE_OK = 4;
}
