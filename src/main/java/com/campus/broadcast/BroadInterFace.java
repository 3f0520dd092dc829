package com.campus.broadcast;

import android.content.Intent;

/**
 * Activity广播
 * 
 */
public interface BroadInterFace {
	/**
	 * 广播过来结束一些动作
	 * 
	 */
	void proc();

	/**
	 * 广播过来开始一些动作
	 * 
	 */
	void proc(String action, Intent intent);
}
