/*
 * Port settings whose nested baud, data, stop and parity properties object is created with each
 * instance.
 */
package com.company.NetSDK;

public class SDK_485_CFG {
	public byte			    byMartixID;
	public byte			    bPTZType ; /// 0 -- CD取决于通道   other -- 代表协议数目
	public byte			    wDecoderAddress;
	public byte			    wProtocol; /// 协议类型
	public SDK_COMM_PROP struComm = new SDK_COMM_PROP();
}
