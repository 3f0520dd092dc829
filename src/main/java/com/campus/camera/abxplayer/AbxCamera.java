// Device stand-in: the ABX (TUTK IOTC) P2P camera; the camera's SDK is not here, so it answers
// as a camera that cannot be reached: connect() tells CONNECTING and then CONNECT_FAILED, no
// session opens, no frame arrives and Snapshot gives null.
package com.campus.camera.abxplayer;

import android.graphics.Bitmap;

import com.campus.camera.abxplayer.utils.PlayManager;

public class AbxCamera extends PlayManager {

	private final String user;
	private final String uid;
	private final String password;
	/**
	 * The field is volatile, so a read from another thread sees the latest value.
	 */
	private volatile boolean sessionConnected;

	/**
	 * @param user     camera account
	 * @param uid      P2P id of the camera (its MAC)
	 * @param password camera password
	 */
	public AbxCamera(String user, String uid, String password) {
		this.user = user;
		this.uid = uid;
		this.password = password;
	}

	public String getUID() {
		return uid;
	}

	public boolean isSessionConnected() {
		return sessionConnected;
	}

	public void connect(String uid) {
		// Listeners get CONNECTING first and then CONNECT_FAILED, in that order, and the session
		// stays closed.
		notifySessionInfo(CONNECTION_STATE_CONNECTING);
		sessionConnected = false;
		notifySessionInfo(CONNECTION_STATE_CONNECT_FAILED);
	}

	public void disconnect() {
		// Only a session that was open reports DISCONNECTED, so repeated calls do not repeat the
		// event.
		if (sessionConnected) {
			sessionConnected = false;
			notifySessionInfo(CONNECTION_STATE_DISCONNECTED);
		}
	}

	/** Opens AV channel avChannel for the camera channel; needs a session. */
	public void start(int avChannel, String user, String password, int channel) {
	}

	public void stop(int avChannel) {
	}

	/** Asks for the stream of the camera channel; frames would come through receiveFrameData. */
	public void startShow(int avChannel, boolean withAudio, int channel) {
		// preChannelId is updated on every request, so it always names the last channel asked for.
		preChannelId = channel;
	}

	public void stopShow(int avChannel) {
	}

	public void stopListening(int avChannel) {
	}

	public void stopSpeaking(int avChannel) {
	}

	/** The last frame of the AV channel, or null when none was received. */
	public Bitmap Snapshot(int avChannel) {
		// Callers must handle a null result.
		return null;
	}
}
