/*
 * Eagerly created singleton, shared by the whole process, that carries the login ServInfo and a
 * selected camera's CameraInfo and CameraInfoEx between callers; getIns and getInstance return the
 * same object. The player stores its ServInfo here after a successful login and later reads the
 * session ID from it.
 */
package com.campus.hknet.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.CameraInfoEx;
import com.hikvision.vmsnetsdk.ServInfo;

public final class TempData {
	private static TempData instance = new TempData();
	
	private ServInfo loginData;
	
	private CameraInfoEx  cameraInfoEx;
	
	private CameraInfo  cameraInfo;
	
	public static TempData getIns() {
		return instance;
	}

	public static TempData getInstance() {
		return instance;
	}
	
	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}
	
	public CameraInfoEx getCameraInfoEx() {
		return cameraInfoEx;
	}

	public ServInfo getLoginData() {
		return loginData;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	public void setCameraInfoEx(CameraInfoEx cameraInfoEx) {
		this.cameraInfoEx = cameraInfoEx;
	}
	
	public void setLoginData(ServInfo loginData) {
		this.loginData = loginData;
	}
	
}
