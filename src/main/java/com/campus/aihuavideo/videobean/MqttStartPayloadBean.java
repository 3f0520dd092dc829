package com.campus.aihuavideo.videobean;

/**
 * 通过MQTT请求转码摄像头推流:control/cam/start 的消息体(字段名即协议字段)
 */
public class MqttStartPayloadBean {
	/**
	 * The names keep underscores because they are the message's field names. Renaming a field
	 * changes the payload.
	 */
	private String msg_id;
	private String type;
	private String id;
	private long timestamp;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
