/*
 * Shows the image file passed as "picpath", sized to the screen width, and returns result 101 to
 * delete it, 102 to replace it, or no result on back.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;

/**
 * 更换照片
 */
public class ExchangePicActivity extends Activity implements View.OnClickListener {
	private ImageView picView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delte_Image:
			// The caller reads 101 as delete and 102 as replace from the result code alone; no
			// data intent is attached.
			setResult(101);
			finish();
			break;
		case R.id.exchangepic:
			setResult(102);
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchangepic);
		picView = (ImageView) findViewById(R.id.img_content);
		findViewById(R.id.delte_Image).setOnClickListener(this);
		findViewById(R.id.exchangepic).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		String picpath=getIntent().getStringExtra("picpath");
		// The bitmap is decoded at full size for display; the bounds-only decode below reads just
		// the dimensions, without pixels, to size the view.
		picView.setImageBitmap(BitmapFactory.decodeFile(picpath));
		ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();  
		 BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(picpath,  
		            options);
		    options.inJustDecodeBounds = false;
		    int h = options.outHeight;
		    int w = options.outWidth;
		    int ww=DeviceUtils.getScreenWidth(this);
		    // A wider-than-tall image fills the screen width: for 1080px and a 4000x3000 image the
		    // height is 1080/4000*3000 = 810. Otherwise the width is 60%, so a 3000x4000 image
		    // gets 648 by 648/3000*4000 = 864.
		    if(w>h){
		    	layoutParams.width = ww;  
		    	layoutParams.height = (int) (ww * 1.0 / w*h);  
		    }else{
		    	layoutParams.width = (int) (ww * 0.6);  
		    	layoutParams.height = (int) (ww *0.6/ w*h);
		    }
		    
		picView.setLayoutParams(layoutParams);  
	}
}
