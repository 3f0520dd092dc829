/*
 * Serializable record of one found Bluetooth device; fields start as empty strings, not null.
 */
package com.campus.teacherattendance.bean;

import java.io.Serializable;

public class BluetoothInfo implements Serializable{
	/**
	 * 设备名称
	 */
	public String name = "";
	/**
	 * 设备mac
	 */
	public String mac = "";
	/**
	 * 设备内容
	 */
	public String content="";
}
