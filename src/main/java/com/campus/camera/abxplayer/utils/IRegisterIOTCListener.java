// Device stand-in: the ABX (TUTK IOTC) P2P camera's listener, as AbxPlayer and AbxMonitor
// implement it; the camera's SDK is not here.
package com.campus.camera.abxplayer.utils;

import android.graphics.Bitmap;

/**
 * Events of a P2P camera session. receiveSessionInfo gets the PlayManager.CONNECTION_STATE_*
 * codes (1-9) that AbxPlayer's handler switches on.
 */
public interface IRegisterIOTCListener {

	void receiveChannelInfo(PlayManager playManager, int channel, int resultCode);

	void receiveFrameData(PlayManager playManager, int channel, Bitmap bitmap);

	/**
	 * These are stream statistics for one channel, passed as plain numbers.
	 */
	void receiveFrameInfo(PlayManager playManager, int channel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount);

	/**
	 * data is the raw payload of the control message; avIOCtrlMsgType decides how to read it.
	 */
	void receiveIOCtrlData(PlayManager playManager, int channel, int avIOCtrlMsgType, byte[] data);

	/**
	 * resultCode is one of the PlayManager.CONNECTION_STATE_* values, sent in the order the
	 * session changes.
	 */
	void receiveSessionInfo(PlayManager playManager, int resultCode);
}
