// Device stand-in: base of the ABX (TUTK IOTC) P2P camera; the camera's SDK is not here.
// It keeps the registered listeners and tells them the session state; no frame ever arrives.
package com.campus.camera.abxplayer.utils;

import java.util.ArrayList;
import java.util.List;

public class PlayManager {

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	/** The stream was started and the first frame is awaited. */
	public static final int CONNECTION_STATE_WAIT_FRAME = 9;

	/** Channel of the last startShow. */
	public static volatile int preChannelId = -1;

	/**
	 * Static and shared by every instance; volatile so isInitialised sees the latest init/uninit
	 * without taking the class lock.
	 */
	private static volatile boolean initialised;

	private final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();

	/** Initialises the P2P module (once for all cameras). */
	public static synchronized void init() {
		initialised = true;
	}

	public static synchronized void uninit() {
		initialised = false;
	}

	protected static boolean isInitialised() {
		return initialised;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			// Null and repeated registrations are ignored, so each listener is told a state at
			// most once per notification.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected void notifySessionInfo(int resultCode) {
		List<IRegisterIOTCListener> copy;
		synchronized (listeners) {
			// Listeners run on a snapshot taken under the lock. A listener can therefore
			// unregister itself from its callback without breaking the loop, and the lock is not
			// held while listeners run.
			copy = new ArrayList<IRegisterIOTCListener>(listeners);
		}
		for (IRegisterIOTCListener listener : copy) {
			listener.receiveSessionInfo(this, resultCode);
		}
	}
}
