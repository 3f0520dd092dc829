package com.campus.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 *
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  private final CameraConfigurationManager configurationManager;
  private Camera camera;
  private boolean initialized;
 

  public CameraManager(Context context) {  
    configurationManager = new CameraConfigurationManager(context);
  }

  private void turnOnTorch(Camera.Parameters parameters) {    
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

  private void turnOffTorch(Camera.Parameters parameters) {			
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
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

  /**
   * 打开/关闭 闪光灯
   */
  public void flashHandler() {
		Camera.Parameters parameters = camera.getParameters();
		String flashMode = parameters.getFlashMode();
		if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			turnOnTorch(parameters);
		} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			turnOffTorch(parameters);
		}
	}
  
  public Camera getCamera() {
	  return camera;
  }
  
  public Point getCameraResolution() {
	  return configurationManager.getCameraResolution();
  }
  
  public synchronized boolean isOpen() {    
	    return camera != null;    
	  }
  
  /**
   * Opens the camera driver and initializes the hardware parameters.
   *
   * @throws IOException 指示是否发生了 I/O 异常。
   */
  public synchronized void openDriver() throws IOException {
    // Reuses an open camera; Camera.open returns null when no back-facing camera exists, which
    // becomes an IOException.
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException();
      }
    }
    
    // Reads camera parameters only on the first open; later opens keep the resolution found then.
    if (!initialized) {
      initialized = true;
      configurationManager.initFromCameraParameters(camera);
    }
    
    Camera.Parameters parameters = camera.getParameters();
    // Keeps the current parameters as text so they can be restored if applying the desired ones
    // fails.
    String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
    try {
      configurationManager.setDesiredCameraParameters(camera, false);
    } catch (RuntimeException re) {
      // Reset:
      if (parametersFlattened != null) {
        parameters = camera.getParameters();
        parameters.unflatten(parametersFlattened);
        try {
          camera.setParameters(parameters);
          configurationManager.setDesiredCameraParameters(camera, true);
        } catch (RuntimeException re2) {
          // Well, darn. Give up
        }
      }
    }
  }

}
