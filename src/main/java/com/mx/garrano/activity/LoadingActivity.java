/*
 * Full-screen loading indicator that shows the `title` intent extra and cannot be dismissed with
 * the back key. A static reference set in `onCreate` and cleared in `onDestroy` lets other code
 * reach the live instance through `getInstance`, which returns null when none is shown.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

/**
 * 加载状态显示
 */
public class LoadingActivity extends BaseActivity {
	/**
	 * Holds the live instance only between `onCreate` and `onDestroy`, so callers must handle a
	 * null result.
	 */
	public static LoadingActivity mActivity=null;
	public static LoadingActivity getInstance(){
		if(mActivity!=null){
			return mActivity;
		}
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		mActivity= this;
		TextView title=(TextView) findViewById(R.id.tv_loading_title);
		String tempTitle	= getIntent().getStringExtra("title");
		
		System.out.println("loading title=" + tempTitle);
		title.setText(tempTitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity= null;
	}

	/**
	 * Consumes the back key, so this screen closes only when code finishes it; all other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
	}
}
