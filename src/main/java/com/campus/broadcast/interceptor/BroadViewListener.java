package com.campus.broadcast.interceptor;

/**
 * Callbacks from the broadcast view to its host: pin to top, channel picking, scroll locking and
 * task list cancel.
 */
public interface BroadViewListener {

	/**
	 * 至顶
	 */
	void showTop(boolean top);
	/**
	 * 选择频道
	 */
	void selectChannel();
	/**
	 * 是否能滚动
	 * @param can
	 */
	void canScroll(boolean can);
	
	/**
	 * 任务列表取消
	 */
	void cancel();
	
}
