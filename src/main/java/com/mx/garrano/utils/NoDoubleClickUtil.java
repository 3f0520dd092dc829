package com.mx.garrano.utils;

/**
 * 防止快速重复点击: 同一个控件id在时间间隔内的第二次点击被忽略
 */
public class NoDoubleClickUtil {
	private static final long DEFAULT_INTERVAL = 300L;
	/**
	 * These are static, so every caller in the process shares one last click.
	 */
	private static long lastClickTime = 0;
	private static int lastViewId = -1;

	/**
	 * 同一id在300毫秒内再次点击返回true
	 */
	public static boolean isFastDoubleClick(int viewId) {
		return isFastDoubleClick(viewId, DEFAULT_INTERVAL);
	}

	/**
	 * 同一id在interval毫秒内再次点击返回true
	 */
	public static synchronized boolean isFastDoubleClick(int viewId, long interval) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A negative gap, such as after the clock is set back, never counts as a double click.
		if (lastViewId == viewId && timeD >= 0 && timeD < interval) {
			return true;
		}
		// Only an accepted click moves the window, so later ignored taps are measured from it.
		lastClickTime = time;
		lastViewId = viewId;
		return false;
	}
}
