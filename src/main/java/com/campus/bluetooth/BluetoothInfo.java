package com.campus.bluetooth;

import java.io.Serializable;

/**
 * BLE 蓝牙信息
 * 
 */
public class BluetoothInfo implements Serializable {
	/**
	 * Fields default to empty strings rather than null.
	 */
	public String name = "";// 蓝牙名称
	public String mac = "";// 蓝牙MAC
	public String content = "";// 蓝牙内容
}
