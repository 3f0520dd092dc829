/*
 * Shows the settings screen, where each row opens another screen through one shared click handler.
 * Back closes this screen, and the quit button calls Utils.quitApk before finishing it. The title
 * bar's right button is hidden and its title text is set to "设置".
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.LockSettingActivity;
import com.campus.download.DownloadListActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

/**
 * 设置界面
 */
public class FourthSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout passwordLayout;
	private RelativeLayout lockLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout aboutLayout;

	private RelativeLayout assistantLayout;

	private TextView aboutText;

	/**
	 * 打开校园锁设置页面
	 */
	private void openCampusLock() {
		// Any exception from starting the lock settings screen is caught and printed, so a failed
		// launch does not crash this screen.
		try {
			Intent lockIntent = new Intent(FourthSettingActivity.this, LockSettingActivity.class);
			startActivity(lockIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The back button in the title bar is bound to this handler in onCreate and finishes the
		// activity.
		case R.id.back:
			finish();
			break;
		case R.id.rl_my_pwd:
			Intent intent5 = new Intent();
			intent5.setClass(FourthSettingActivity.this, ChangePassword.class);
			startActivity(intent5);
			break;
		case R.id.rl_my_campus_lock_ico:
			openCampusLock();
			break;
		case R.id.rl_my_notice:
			Intent intent6 = new Intent();
			intent6.setClass(FourthSettingActivity.this, NoticeActivity.class);
			startActivity(intent6);
			break;
		case R.id.rl_download:
			DownloadListActivity.startActivity(this);
			break;
		case R.id.rl_my_assistant:
			Intent intent7 = new Intent();
			intent7.setClass(FourthSettingActivity.this, AssistantActivity.class);
			startActivity(intent7);
			break;
		case R.id.rl_my_about:
			Intent intent8 = new Intent();
			intent8.setClass(FourthSettingActivity.this, AboutViewActivity.class);
			startActivity(intent8);
			break;
		case R.id.btn_quit:
			// Calls Utils.quitApk first, then finishes this activity.
			Utils.quitApk(this);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fourth_setting_activity);
		// Hides the title bar's right button, because this screen binds no action to it.
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("设置");
		this.passwordLayout = (RelativeLayout) findViewById(R.id.rl_my_pwd);
		passwordLayout.setOnClickListener(this);
		this.lockLayout = (RelativeLayout) findViewById(R.id.rl_my_campus_lock_ico);
		lockLayout.setOnClickListener(this);
		this.noticeLayout = (RelativeLayout) findViewById(R.id.rl_my_notice);
		noticeLayout.setOnClickListener(this);
		this.aboutLayout = (RelativeLayout) findViewById(R.id.rl_my_about);
		aboutLayout.setOnClickListener(this);

		this.assistantLayout = (RelativeLayout) findViewById(R.id.rl_my_assistant);
		assistantLayout.setOnClickListener(this);
		// The download row has no field; it is looked up through findView and only gets a
		// listener, which opens the list through DownloadListActivity.startActivity.
		findView(R.id.rl_download).setOnClickListener(this);
		findView(R.id.btn_quit).setOnClickListener(this);
		aboutText = (TextView) findViewById(R.id.tv_my_about);
	}
}
