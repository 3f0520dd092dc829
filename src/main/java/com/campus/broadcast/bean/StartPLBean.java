package com.campus.broadcast.bean;

/**
 * 开始网络广播:control/audiolive/start
 */
public class StartPLBean extends BroadPLBase {
	/**
	 * This carries the same live_url and zone as the heartbeat, but has no ret.
	 */
	private String live_url;
	private String zone;

	public String getLive_url() {
		return live_url;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}
}
