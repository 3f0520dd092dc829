package com.campus.broadcast.bean;

/**
 * 网络广播心跳:status/audiolive/heart
 */
public class HeartPLBean extends BroadPLBase {
	/**
	 * ret defaults to false, so a heartbeat that never sets it reads as a failure.
	 */
	private boolean ret;
	private String live_url;
	private String zone;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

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
