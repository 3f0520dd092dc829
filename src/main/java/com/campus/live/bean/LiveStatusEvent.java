package com.campus.live.bean;

/**
 * 直播状态变化事件(EventBus):id为直播id,空id表示刷新全部;status "2"为已停止
 */
public class LiveStatusEvent {
	private String id;
	private String status;

	/**
	 * Both values are set only here, so the event cannot change after it is posted.
	 */
	public LiveStatusEvent(String id, String status) {
		this.id = id;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}
}
