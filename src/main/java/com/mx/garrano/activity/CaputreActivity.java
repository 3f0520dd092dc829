/*
 * Runs an in-app camera screen that takes one photo into the folder named by the "ID" extra and
 * returns its path. Surface callbacks drive the static camera: surfaceCreated opens it and wires
 * the zoom bar, surfaceChanged picks sizes near 800 pixels wide and starts the preview, and
 * surfaceDestroyed releases it. takePictureOnce fires the shutter. PictureTakenCallback writes
 * temp.jpg, re-encodes a downsampled, rotated copy under a timestamp name, deletes the temporary
 * file and finishes with that path. previewDegree, set when the preview orientation is computed,
 * also sets the saved copy's rotation.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.VerticalSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CaputreActivity extends Activity {
	/**
	 * Static, so a camera left open by an earlier instance can be released in onCreate before this
	 * one opens its own.
	 */
	public static Camera camera = null;
	private boolean isCapturing;
	private Camera.Parameters cameraParameters = null;
	Bundle pictureBundle = null;
	private View buttonLayout;
	private String folderId;
	private VerticalSeekBar zoomBar;
	/**
	 * Written by getPreviewDegree and read by getCompressBitmap, so the saved image is turned by
	 * the same angle as the preview.
	 */
	private int previewDegree;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The old camera has to be released before surfaceCreated calls Camera.open again, because
		// open fails while another holder keeps the device.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		setContentView(R.layout.activity_caputre);
		
		zoomBar = (VerticalSeekBar) findViewById(R.id.ZoomBar);
		
		folderId = getIntent().getStringExtra("ID");
		
		buttonLayout = findViewById(R.id.buttonLayout);
		
		SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		// Fixing the buffer to the display's width and height makes the preview surface match the
		// full screen.
		surfaceView.getHolder().setFixedSize(dw, dh);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());

	}

	public void btnOnclick(View view) {
		// Clicks that arrive before surfaceCreated has opened the camera, or after it was
		// released, are ignored.
		if (camera != null) {
			switch (view.getId()) {
				case R.id.takepicture:
					takePictureOnce();
					break;
			}
		}
	}

	/**
	 * isCapturing and the disabled button stop a second takePicture before the first callback
	 * runs. The flag is cleared when the camera is released or saving fails.
	 */
	private void takePictureOnce() {
		if (!isCapturing) {
			findViewById(R.id.takepicture).setClickable(false);
			isCapturing = true;
			camera.takePicture(null, null, new PictureTakenCallback());
		}
	}
	
	private class CaptureHandler extends Handler{
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Message 100 is posted one second after surfaceChanged on SDK levels above 10. It
			// sets the orientation and restarts the preview, and is skipped if the camera was
			// released in the meantime.
			case 100:
				if (camera == null) {
					break;
				}
				camera.setDisplayOrientation(getPreviewDegree(CaputreActivity.this));
				camera.startPreview();
				break;

			default:
				break;
			}
		}
	}
	
	private final Handler captureHandler = new CaptureHandler();
	
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqHeight, int reqWidth) {
		
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 1600x1200 capture with targets of 480 high and 800 wide gives heightRatio
		// round(2.5)=3 and widthRatio 2. inSampleSize becomes 2, which decodes to about 800x600.
		// Images already within both limits keep 1.
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public  void  cancleClick(View view){
		
			// The scalePic button returns RESULT_OK with an empty IMAGE_PATH rather than
			// RESULT_CANCELED.
			switch (view.getId()) {
			
			// 取消预览，关闭activity
			case R.id.scalePic:
				Intent startIntent = new Intent();
				startIntent.putExtra(CameraActivity.IMAGE_PATH, "");
				setResult(Activity.RESULT_OK, startIntent);
				finish();
				break;

			
			}
		
	
	}

	
	public void flashbtnOnclick(View view) {
		if (camera != null) {
			switch (view.getId()) {
			case R.id.flash:
				try {
					Parameters parameters = camera.getParameters();
					// Any mode other than on, such as auto, switches to on. A device with no flash
					// mode reports null, so the comparison throws and the catch leaves both the
					// settings and the button unchanged.
					if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_ON)) {
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						((ImageButton) view).setBackgroundResource(R.drawable.andr_caputre_flashoff);
					} else {
						parameters.setFlashMode(Parameters.FLASH_MODE_ON);
						camera.setParameters(parameters);
						((ImageButton) view).setBackgroundResource(R.drawable.andr_caputre_flashon);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	
	public Bitmap getCompressBitmap(String filePath){
		
		int degree = previewDegree;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the dimensions into options, so the sample size can be
		// chosen without loading the full bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		
		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		
	
		  // Only a positive previewDegree rotates the image. The rotated copy replaces the decoded
		  // bitmap, which is recycled; if createBitmap yields null, the unrotated bitmap is
		  // returned.
		  if(degree>0){
			  Matrix m = new Matrix();
			  m.setRotate(degree);
			  Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, m,
				         true);
				   
				   if(bitmap1!=null){
				           bitmap.recycle();
				           return bitmap1;
				   }
				   
		  }	
		return bitmap;
	}
	
	public int getPreviewDegree(Activity context) {    
	  	int rotation = context.getWindowManager().getDefaultDisplay().getRotation();    
		// Example: a display in its natural orientation reports ROTATION_0, which gives 90 degrees
		// for both the preview and the saved image; ROTATION_90 gives 0. Unknown values leave 0.
		previewDegree = 0;   
	  	switch (rotation) { 
	    case Surface.ROTATION_0: 
	    	previewDegree = 90;    
	    	break;  
	    case Surface.ROTATION_90:    
	    	previewDegree = 0;    
	    	break;   
	    case Surface.ROTATION_180:   
	    	previewDegree = 270;   
	    	break; 
	    case Surface.ROTATION_270:   
	       previewDegree = 180;  
	       break;   
	    default:   
	      	break; 
	    }   
	return previewDegree;
	}  

	// 拍摄完毕后保存图片
	private final class PictureTakenCallback implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Camera.Parameters cameraParameters = camera.getParameters();
				Size pictureSize = cameraParameters.getPictureSize();

				pictureBundle = new Bundle();
				pictureBundle.putByteArray("bytes", data);
				// The raw JPEG is written to a file first because getCompressBitmap decodes from a
				// file path.
				String savePath = saveToSDCard(data);
		
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
				String compressPath = saveCompressBitmp(savePath);
			
				// Deleting temp.jpg after the compressed copy is written leaves only the
				// timestamped file.
				Tools.deleteFile(savePath);
	
				Intent startIntent = new Intent();
				startIntent.putExtra(CameraActivity.IMAGE_PATH, compressPath);
				setResult(Activity.RESULT_OK, startIntent);
				finish();
			
				
			
			} catch (Exception e) {
				// Any failure while saving clears the capture guard, re-enables the shutter and
				// restarts the preview, which takePicture stops.
				e.printStackTrace();
				isCapturing = false;
				findViewById(R.id.takepicture).setClickable(true);
				camera.startPreview();
			}
		}
	}
	
	public String saveCompressBitmp(String filePath) {
		
		// 照片保存的名称
		String imageName = "";
		// The name is the current time to the second, so two saves within the same second into one
		// folder use the same file and the later one overwrites the earlier.
		imageName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
	
		String saveDirPath = Tools.getExternDir(this,1) + "/"+ folderId;
		String rst = "";
		File saveFile = new File(saveDirPath, imageName);
		
		try {
			saveFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(saveFile);
			Bitmap pickBackFile = getCompressBitmap(filePath);
			// Quality 80 matches the JPEG quality set on the camera in surfaceChanged.
			pickBackFile.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			// Either I/O failure returns an empty string instead of a path.
			return rst;
		} catch (IOException e) {
			return rst;
		}

		return saveFile.getAbsolutePath();
		
	}
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@SuppressLint("NewApi")
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (camera == null) {
				return;
			}
			try {

				cameraParameters = camera.getParameters();
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				cameraParameters.setPictureFormat(PixelFormat.JPEG);
				cameraParameters.setPreviewFrameRate(5);
				cameraParameters.setJpegQuality(80);
				cameraParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);

				// Newer SDK levels set the orientation and restart the preview through the delayed
				// handler message. Older ones set the orientation here, before the preview starts
				// below.
				if(Build.VERSION.SDK_INT>10){
					captureHandler.sendEmptyMessageDelayed(100, 1000);
				}else{
					camera.setDisplayOrientation(getPreviewDegree(CaputreActivity.this));
				}

				
				// Picks the supported width closest to 800. Because gap_width starts at 0, a size
				// must be strictly closer than 800 to qualify. Example: widths 640, 1024 and 2048
				// give distances 160, 224 and 1248, so 640 is chosen.
				int preferWidth_Pictrue = 800;
				Size tempPictureSize = null;
				int gap_width = 0;

				List<Size> allSupportedSizes = cameraParameters.getSupportedPictureSizes();
				for (Iterator<Size> iterator = allSupportedSizes.iterator(); iterator.hasNext();) {
					Size size = iterator.next();
					if (Math.abs(size.width - preferWidth_Pictrue) < Math.abs(gap_width - preferWidth_Pictrue)) {
						gap_width = size.width;
						tempPictureSize = size;
					}
				}
				cameraParameters.setPictureSize(tempPictureSize.width, tempPictureSize.height);

				// The same nearest-to-800 rule chooses the preview size.
				int preferWidth_Preview = 800;
				Size tempPreviewSize = null;
				int gap_width_preview = 0;

				List<Size> allSupportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
				for (Iterator<Size> iterator = allSupportedPreviewSizes.iterator(); iterator.hasNext();) {
					Size size = iterator.next();
					if (Math.abs(size.width - preferWidth_Preview) < Math.abs(gap_width_preview - preferWidth_Preview)) {
						gap_width_preview = size.width;
						tempPreviewSize = size;
					}
				}

				cameraParameters.setPreviewSize(tempPreviewSize.width, tempPreviewSize.height);
				camera.setParameters(cameraParameters);
				camera.startPreview();
			} catch (Exception e) {
				// Any failure above falls back to the camera's current parameters and starts the
				// preview anyway.
				Camera.Parameters cameraParameters = camera.getParameters();
				camera.setParameters(cameraParameters);
				camera.startPreview();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Failures here are only printed. If open itself failed, camera stays null and the
				// other handlers skip their work.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				
				// A zoom bar range of 0 to getMaxZoom matches the indices setZoom accepts.
				zoomBar.setMax(camera.getParameters().getMaxZoom());
				zoomBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						// Every progress change, whether from touch or code, applies the new zoom
						// index immediately.
						applyZoom(zoomBar.getProgress());
					}
				});
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing here also clears isCapturing, so a later surface can shoot again.
			if (camera != null) {
				camera.release();
				camera = null;
				isCapturing = false;
			}
		}
		
		private void applyZoom(int zoom){
			Parameters mParameters = camera.getParameters();
			mParameters.setZoom(zoom);
			camera.setParameters(mParameters);
		}
	}

	public String saveToSDCard(byte[] data) throws IOException {
		String saveDirPath = Tools.getExternDir(this,1) + "/"+folderId;
		File fileDir = new File(saveDirPath);
		if (!fileDir.exists()) {
			// mkdir creates only the last directory level, so the external directory from Tools
			// has to exist already.
			fileDir.mkdir();
		}

		
		// The fixed name means each capture overwrites the previous temporary file.
		File saveFile = new File(fileDir, "temp.jpg");

		
		FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
		fileOutputStream.write(data);
		fileOutputStream.close();

		return saveFile.getAbsolutePath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This also frees the camera if the activity is destroyed while it is still held.
		if (camera != null) {
			camera.release();
			camera = null;
			isCapturing = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any touch-down on the screen shows the button layout; returning true consumes
				// every touch event.
				buttonLayout.setVisibility(View.VISIBLE);
				break;

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
				if (camera != null && event.getRepeatCount() == 0) {
					// The hardware camera key shares the isCapturing guard; a repeat count of
					// zero limits it to one shot per press.
					takePictureOnce();
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
