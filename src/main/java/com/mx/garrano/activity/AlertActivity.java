/*
 * Shows a blocking two-button prompt in one of two modes, chosen by the "type" extra: a login
 * conflict (0, the default) or unsubmitted inspection records (1). In mode 1 the buttons either
 * close the prompt or open the offline upload screen. In mode 0 both buttons reset the cached
 * conflict state. One of them tears the session down and returns to login; the other posts a new
 * login with the stored account name and password over EventBus. The back key is swallowed, so a
 * button must be chosen.
 */
package com.mx.garrano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.inspection.activity.OfflineUploadActivity;
import com.mx.garrano.R;
import com.mx.garrano.service.StudyService;
import com.mx.garrano.utils.ACache;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 通过提示 <br/>
 */
public class AlertActivity extends Activity {
	private TextView moreText, quitText, retryText;

	private int alertType = 0;// 0为登录冲突提示，1为巡检记录未提交提示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert);
		alertType = getIntent().getIntExtra("type", 0);
		moreText = (TextView) findViewById(R.id.tv_more);
		quitText = (TextView) findViewById(R.id.tv_quit);
		retryText = (TextView) findViewById(R.id.tv_retry);
		// Mode 0 keeps the layout's default texts.
		if (alertType == 1) {
			moreText.setText("您有巡检记录没有提交，是否立即提交？");
			quitText.setText("否");
			retryText.setText("是");
		}
		this.findViewById(R.id.tv_quit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (alertType == 1) {
							finish();
						} else {
							// 重置冲突状态
							ACache.get(AlertActivity.this).put("conflict_state",
									"false");
							// 停止服务
							Intent startIntent = new Intent();
							// Stopping the service and clearing the lock flag, server URLs and
							// saved password end the session, so the login screen starts without
							// auto-login.
							startIntent.setClass(AlertActivity.this,
									StudyService.class);
							AlertActivity.this.stopService(startIntent);
							// 锁屏设为关闭
							PreferencesUtils.putSharePre(AlertActivity.this,
									"LOCK_IS_OPEN", false);
							// 清空服务地址
							com.mx.garrano.utils.PreferencesUtils.putSharePre(
									AlertActivity.this,
									"messageUrl", "");
							com.mx.garrano.utils.PreferencesUtils.putSharePre(
									AlertActivity.this, "userUrl", "");
							com.mx.garrano.utils.PreferencesUtils.putSharePre(
									AlertActivity.this, "rmsUrl", "");
							com.mx.garrano.utils.PreferencesUtils.putSharePre(
									AlertActivity.this, "questionUrl",
									"");
							// Server URLs are blanked both in preferences and in Constants.
							Constants.resetUrl("", "", "");
							// 清除自动登录密码
							com.mx.garrano.utils.PreferencesUtils.putSharePre(AlertActivity.this,
									"account_password", "");
							// 回到登录页面
							Intent intent = new Intent();
							intent.setClass(AlertActivity.this,
									LoginActivity.class);
							// NEW_TASK is set, so the login screen opens as the start of a task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_HOME);
							AlertActivity.this.startActivity(intent);
							finish();
						}
					}
				});
		this.findViewById(R.id.tv_retry).setOnClickListener(
				new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (alertType == 1) {
							Intent intent = new Intent(AlertActivity.this,
									OfflineUploadActivity.class);
							intent.putExtra("from", 1);
							startActivity(intent);
							finish();
						} else {
							ACache.get(AlertActivity.this).put("conflict_state",
									"false");
							String userName = com.mx.garrano.utils.PreferencesUtils
									.getSharePreStr(AlertActivity.this,
											"account_username");
							String password = com.mx.garrano.utils.PreferencesUtils
									.getSharePreStr(AlertActivity.this,
											"account_password");
							// Retries login with the stored credentials; whichever subscriber
							// handles LoginEvent does the connecting.
							EventBus.getDefault().post(
									new LoginEvent(LoginEvent.eConnect.start_login,
											userName, password));
							finish();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the prompt cannot be dismissed without a choice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

}
