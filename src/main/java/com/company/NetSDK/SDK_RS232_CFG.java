package com.company.NetSDK;

public class SDK_RS232_CFG {
	public SDK_COMM_PROP struComm = new SDK_COMM_PROP();
	/**
	 * 0 selects the console; any other value is a custom function.
	 */
	public byte  byFunction;   /// 串口功能  0 --  控制台 other --- 自定义224个
}
