package com.campus.broadcast.bean;

/**
 * 网络广播MQTT消息的公共部分(字段名即协议字段)
 */
public class BroadPLBase {
	/**
	 * An object that was never filled has a timestamp of 0 and null ids.
	 */
	private long timestamp;
	private String msg_id;
	private String live_id;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getLive_id() {
		return live_id;
	}

	public void setLive_id(String live_id) {
		this.live_id = live_id;
	}
}
