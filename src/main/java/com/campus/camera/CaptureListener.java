/*
 * Callback passed to ICameraStrategy.getPic; finish receives a picture path.
 */
package com.campus.camera;

public interface CaptureListener {
	public void finish(String picPath);
}
