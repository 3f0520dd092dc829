package com.campus.broadcast.bean;

/**
 * 设备对网络广播消息的应答:status/audiolive/...
 */
public class RespPLBean {
	/**
	 * There are no setters, so outside code can only read these fields.
	 */
	private String live_id;
	private boolean ret;
	private String err_msg;

	public String getLive_id() {
		return live_id;
	}

	public boolean isRet() {
		return ret;
	}

	public String getErr_msg() {
		return err_msg;
	}
}
