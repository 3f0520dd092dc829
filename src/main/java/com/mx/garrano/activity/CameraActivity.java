/*
 * Obtains one photo for its caller by handing a file path to the system camera app and returning
 * that path under the IMAGE_PATH extra, or, when the "from" extra is nonzero, the path
 * ImageTools.addDate2Img returns. onCreate reads the folder id and source type, builds a
 * timestamped target under a per-folder directory and launches the capture. onActivityResult
 * relays the outcome through the static mContext and finishes. imagePath is saved in the instance
 * state so a recreated activity still knows where the camera wrote.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.campus.aihuavideo.networkutils.RequestUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.io.IOException;

/**
 * 调用相机拍照 通过Intent跳转到相机程序界面
 * 
 */
public class CameraActivity extends Activity {
	public static final String IMAGE_PATH = "path";
	public static final int GET_IMAGE_REQ = 5000;
	/**
	 * Set to the latest created instance in onCreate; onActivityResult sets the result and
	 * finishes through it.
	 */
	public static Activity mContext;
	private static Context appContext;
	public static final String IMAGEFILEPATH = "ImageFilePath";
	private String imagePath;
	private String folderId;
	
	/**
	 * Zero returns the camera file unchanged; any other value routes it through
	 * ImageTools.addDate2Img first.
	 */
	private int sourceType = 0 ;
	

	// 开启相机
	private void launchCamera(File file) {
		// EXTRA_OUTPUT makes the camera app write the full image to this file, so onActivityResult
		// reports imagePath rather than anything in the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, GET_IMAGE_REQ);
	}

	// 获得相机路径
	public String getCameraPath() {
		String cameraPath;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// With mounted external storage the folder sits under the app's external directory for
			// index 0; otherwise it goes under the internal cache in a "study" subfolder. Both end
			// with the folder id and a slash, so a file name can be appended directly.
			cameraPath = Tools.getExternDir(this,0) + "/"+folderId + "/";
		} else {
			cameraPath = appContext.getCacheDir() + "/study/"+folderId + "/";
		}
		File cameraFile = new File(cameraPath);
		if (!cameraFile.exists()) {
			cameraFile.mkdirs();
		}
		
		// An empty .nomedia file keeps media scanners from listing photos in this folder; failing
		// to create it is ignored.
		File nomedia = new File(cameraPath + "/.nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException ignored) {
			}
		}
		
		return cameraPath;
	}

	// 开始拍照
	public void initialUI() {
		String fileName;
		long currTimeMillis;

		currTimeMillis = System.currentTimeMillis();

		// Millisecond timestamp names give each capture its own file.
		fileName = currTimeMillis + ".jpg";
		imagePath = getCameraPath() + fileName;
		launchCamera(new File(imagePath));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (GET_IMAGE_REQ == requestCode && resultCode == Activity.RESULT_OK) {

			Intent in = new Intent();
			
			if(sourceType !=0){
				String scalePath = ImageTools.addDate2Img(getApplicationContext(), imagePath);
				
				in.putExtra(IMAGE_PATH, scalePath);
			}else{
				in.putExtra(IMAGE_PATH, imagePath);
			}
			
			mContext.setResult(Activity.RESULT_OK, in);

			mContext.finish();

		} else {
			mContext.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folderId = getIntent().getStringExtra("ID");
		sourceType = getIntent().getIntExtra("from", 0);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString(IMAGEFILEPATH);
			
			File imgFile = new  File(IMAGEFILEPATH);
			
			if(imgFile.exists()){
				Intent startIntent = new Intent();
				startIntent.putExtra(IMAGE_PATH, imagePath);
				setResult(Activity.RESULT_OK, startIntent);
				finish();
			}
		
			
		}

		mContext = this;
		appContext = getApplicationContext();

		// After a restore the camera is not launched again, because the earlier capture is still
		// pending.
		if (savedInstanceState == null) {
			initialUI();
		}
		
  		RequestUtils.reSetNet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets imagePath survive if the system destroys this activity while the camera app is in
		// front.
		outState.putString(IMAGEFILEPATH, imagePath);
	}
}
