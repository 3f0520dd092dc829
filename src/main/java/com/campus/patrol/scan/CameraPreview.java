/*
 * A SurfaceView that shows the preview of a camera supplied by the caller; it never opens or
 * releases that camera itself. When the surface is created it attaches the display. On every
 * surface change it stops the preview, then restarts it rotated 90 degrees, with the frame
 * callback and one autofocus request.
 */
package com.campus.patrol.scan;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		private SurfaceHolder surfaceHolder;
		private Camera camera;
		private Camera.PreviewCallback previewCallback;
		private Camera.AutoFocusCallback autoFocusCallback;

		public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
			super(context);
			this.camera = camera;
			this.previewCallback = previewCallback;
			this.autoFocusCallback = autoFocusCallback;

			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			// Needed for camera preview on old Android versions and ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				Log.d("DBG", "Error setting camera preview: " + e.getMessage());
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Nothing can be shown until the surface exists.
			if (surfaceHolder.getSurface() == null){
			  return;
			}

			try { // 重新设置前先停止当前预览
				// The callback is cleared before stopping so no frames arrive during
				// reconfiguration; errors are ignored because the preview may not have started
				// yet.
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
			}
			
			try {
				// Rotates the preview by 90 degrees.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallback(previewCallback);
				camera.startPreview();
				// Makes one focus request each time the preview restarts.
				camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				Log.d("DBG", "Error starting camera preview: " + e.getMessage());
			}
		}
	}
