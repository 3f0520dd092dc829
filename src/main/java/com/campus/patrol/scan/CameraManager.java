/*
 * Holds one Camera that openDriver opens lazily and configures through CameraConfigurationManager.
 * If the desired settings are rejected, it restores the saved settings and retries in safe mode.
 * closeDriver releases the camera so that it can be opened again. flashHandler and getCamera
 * depend on the camera being open. The open, close and isOpen checks are synchronized on this
 * object.
 */
package com.campus.patrol.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.campus.scan.CameraConfigurationManager;

import java.io.IOException;

/**
 * This object wraps the Camera service object.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Null while the driver is closed.
	 */
	private Camera camera;
	/**
	 * Never reset by closeDriver, so a reopened camera skips initFromCameraParameters.
	 */
	private boolean initialized;

	private final CameraConfigurationManager configManager;

	public CameraManager(Context context) {
		this.configManager = new CameraConfigurationManager(context);
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public synchronized void openDriver() throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			// Camera.open returns null when the device has no back-facing camera, which is
			// reported as an IOException.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException();
			}
			camera = theCamera;
		}

		if (!initialized) {
			initialized = true;
			configManager.initFromCameraParameters(theCamera);
		}

		Camera.Parameters parameters = theCamera.getParameters();
		// Snapshot taken before any change, so the original settings can be restored if
		// configuration fails.
		String parametersFlattened = parameters == null ? null : parameters
				.flatten();
		try {
			configManager.setDesiredCameraParameters(theCamera, false);
		} catch (RuntimeException re) {
			Log.w(TAG,
					"Camera rejected parameters. Setting only minimal safe-mode parameters");
			Log.i(TAG, "Resetting to saved camera params: " + parametersFlattened);
			// Reset:
			if (parametersFlattened != null) {
				parameters = theCamera.getParameters();
				parameters.unflatten(parametersFlattened);
				try {
					theCamera.setParameters(parameters);
					// The second attempt passes true to ask for the safe-mode settings.
					configManager.setDesiredCameraParameters(theCamera, true);
				} catch (RuntimeException re2) {
					// Well, darn. Give up
					Log.w(TAG,
							"Camera rejected even safe-mode parameters! No configuration");
				}
			}
		}

	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Not synchronized; returns null before openDriver or after closeDriver.
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public Point getCameraResolution() {
		return configManager.getCameraResolution();
	}

	/**
	 * Switches only between OFF and TORCH, so other flash modes stay unchanged. The camera must be
	 * open, or this throws a NullPointerException.
	 */
	public void flashHandler() {
		Camera.Parameters parameters = camera.getParameters();
		if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
			setTorchOn(parameters);
		} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters
				.getFlashMode())) {
			setTorchOff(parameters);
		}

	}

	private void setTorchOn(Camera.Parameters parameters) {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	private void setTorchOff(Camera.Parameters parameters) {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
