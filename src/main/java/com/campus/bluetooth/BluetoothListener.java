package com.campus.bluetooth;

/**
 * 蓝牙操作接口
 * 
 */
public interface BluetoothListener {
	/**
	 * 手机本身蓝牙开启
	 * 
	 */
	void open();

	/**
	 * 手机本身蓝牙关闭
	 * 
	 */
	void close();

	/**
	 * 通过这里通知蓝牙开启对话框
	 * 
	 */
	void call2Open();

	/**
	 * 蓝牙状态
	 * 
	 * @param state
	 */
	void state(int state);

	/**
	 * 开始扫描
	 */
	void startScan();

	/**
	 * 发现设备
	 * 
	 * @param devName
	 * @param mac
	 * @param status
	 */
	void findDevice(String devName, String mac, String status);

	/**
	 * 扫描完成
	 * 
	 * @param found
	 *            是否找到设备
	 */
	void scanFinish(boolean found);
}
