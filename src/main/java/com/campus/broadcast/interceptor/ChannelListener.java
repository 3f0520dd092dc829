/*
 * Callback that reports whether the "all" option is selected.
 */
package com.campus.broadcast.interceptor;

public interface ChannelListener {

	void isAll(boolean isAll);
	
}
