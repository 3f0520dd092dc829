/*
 * Event that carries one flag saying whether the broadcast screen should return home. The
 * constructor replaces the true default.
 */
package com.campus.broadcast.interceptor;

public class IBroadBack2HomeEvent {
	/**
	 * 广播返回首页
	 * true 返回;flase 不作处理
	 */
	 private  boolean broadBackHome = true; 
	 
	 public IBroadBack2HomeEvent(boolean homeEvent) {
		this.broadBackHome = homeEvent;
	}

	public boolean isBroadBackHome() {
		return broadBackHome;
	}

	public void setBroadBackHome(boolean broadBackHome) {
		this.broadBackHome = broadBackHome;
	}
}
