/*
 * Receives integer message codes from LiveControl; the player forwards each one to its handler.
 */
package com.campus.hknet.live;

public interface LiveCallBack {
	void onMessageCallback(int msgCode);
}
