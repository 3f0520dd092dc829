/*
 * SurfaceView that shows a given Camera's preview and registers itself as the callback of its own
 * SurfaceHolder. When the surface is created, it attaches the camera display. On each size or
 * format change, it stops the preview, then restarts it rotated 90 degrees with the stored preview
 * callback and starts one autofocus pass. The camera comes from the caller: nothing here opens or
 * releases it, and surfaceDestroyed does nothing.
 */
package com.campus.scan;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;
	
	public CameraPreview(Context context, Camera camera,Camera.PreviewCallback previewCallback,Camera.AutoFocusCallback autoFocusCallback) {
		super(context);			
		this.camera = camera; 
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		holder = getHolder();
		// Registering here means surfaceCreated and surfaceChanged are driven by the holder's
		// surface lifecycle rather than called directly.
		holder.addCallback(this);
		//已弃用.不再需要一个顶层的表面必须设置图表面类型.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);	
			
		} catch (Exception e) {
		}
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 // With no surface there is nothing to draw into, so the restart is skipped until a later
		 // change arrives.
		 if (this.holder.getSurface() == null){		     
		        return;
		      }
		 
		      try {
		    	  // Clearing the callback before stopping keeps frames from being delivered while
		    	  // the preview is reconfigured. Errors here, such as no preview running yet on
		    	  // the first change, are ignored.
		    	  camera.setPreviewCallback(null);
		    	  camera.stopPreview();
		      } catch (Exception e){
		      }
		     
		      try {
		    	  // 显示方向
		    	  camera.setDisplayOrientation(90);
		    	  camera.setPreviewDisplay(this.holder);
		    	  camera.setPreviewCallback(previewCallback);
		    	  camera.startPreview();
		    	  // Triggers a single focus attempt per surface change, and its result goes to the
		    	  // callback passed to the constructor.
		    	  camera.autoFocus(autoFocusCallback);
		        
		      } catch (Exception e){
		      }
		      
	}
	
}
