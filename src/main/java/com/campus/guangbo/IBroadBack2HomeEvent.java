/*
 * Event carrying one flag; CommonBroadcastActivity finishes itself when it receives one whose flag
 * is true.
 */
package com.campus.guangbo;

/**
 * 返回首页
 * 
 *
 */
public class IBroadBack2HomeEvent {
	
	/**是否需要返回首页**/
	private boolean broadBackHome = true;
	
	public IBroadBack2HomeEvent(boolean broadBackHome){
		this.broadBackHome = broadBackHome;
	}
	
	public boolean isBroadBackHome() {
		return broadBackHome;
	}

	public void setBroadBackHome(boolean broadBackHome) {
		this.broadBackHome = broadBackHome;
	}
}
