/*
 * Lets the user name a new live channel and asks SafeTrainOperator.startLive to create it, then
 * opens PublishLiveActivity with the returned LiveChannel and closes itself. The plan codes yaCode
 * and yaExeCode come from the starting intent. The creating flag stays true from the request's
 * onStart until success or failure, and taps in that span are refused. The finished flag is set in
 * onDestroy; if the result arrives after that, the new channel is stopped again instead of
 * published.
 */
package com.campus.safetrain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.publishlive.PublishLiveActivity;
import com.campus.safetrain.model.LiveChannel;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import java.util.regex.Pattern;

public class CreateLiveActivity extends BaseActivity implements View.OnClickListener{

	private EditText nameEdit;
	/**
	 * Overwritten in onCreate with getStringExtra, which yields null when the extra is absent.
	 */
	private String yaCode = "";
	private String yaExeCode = "";
	private Loading loadingDialog;
	private boolean creating = false;
	/**
	 * Set only in onDestroy and read by the create callbacks to detect a result that arrives after
	 * the screen is gone.
	 */
	private boolean finished = false;

	private AsyEvent createEvent = new AsyEvent() {
		@Override
		public void onFailure(Object obj) {
			creating = false;
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			// No toast once the activity is destroyed, since its context would no longer be shown.
			if (!finished) {
				Tools.toast(CreateLiveActivity.this, obj, "创建频道失败", 0);
			}
		}

		@Override
		public void onStart() {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle("创建频道中");
			}
			creating = true;
		}

		@Override
		public void onSuccess(Object obj) {
			creating = false;
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			// The success payload is cast directly, so any object other than a LiveChannel throws
			// here.
			LiveChannel channel = (LiveChannel) obj;
			handleCreatedChannel(channel);
		}
	};

	private void initNameInput() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		findViewById(R.id.btn_live).setOnClickListener(this);
		
		String username = PreferencesUtils.getSharePreStr(this, "account_username");
		String nickname = "";
		try {
			// Any exception in the roster lookup, such as a missing record, leaves nickname empty,
			// so the default name has no suffix; with nickname "abc" the field reads "第一现场_abc".
			nickname = "_" + DBManager.Instance(this).getRousterDb().queryByPtotypeandJid(5, username).getNickName();
		} catch (Exception e) {
		}
		nameEdit.setText("第一现场" + nickname);
	}
	
	private void handleCreatedChannel(LiveChannel channel) {
		if (finished) {
			// The activity is already gone, so the channel just created is stopped again
			new SafeTrainOperator(this, null).stopLive(channel.getYaCode(), channel.getYaExeCode(), channel.getChannelid());
		} else {
			Intent i = new Intent(this, PublishLiveActivity.class);
			i.putExtra("channel", channel);
			startActivity(i);
			// Finishing means Back from the publish screen skips this form.
			finish();
		}
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(title == null ? "发布直播" : title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.btn_live:
			if (creating) {
				Toast.makeText(this, "正在创建频道，请稍等", 0).show();
				return;
			}
			String name = nameEdit.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, "请输入直播频道名称", 0).show();
				return;
			}
			if (!Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", name)) {
				Toast.makeText(this, "频道名称只允许由字母、数字、中文及下划线组成", 0).show();
				return;
			}
			new SafeTrainOperator(this, createEvent).startLive(yaCode, yaExeCode, name);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createlive);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		String title = getIntent().getStringExtra("title");
		yaCode = getIntent().getStringExtra("yaCode");
		yaExeCode = getIntent().getStringExtra("yaExeCode");
		initTitleBar(title);
		// Runs after setContentView because it looks up views by id.
		initNameInput();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
	}
}
