/*
 * Verifies the user's phone number with an SMS code. onCreate reads the "from" extra, builds a
 * LoginHelp and a Loading dialog from it, and wires up the send-code and confirm buttons. A
 * successful code request starts a two-minute countdown on the send button. Confirm checks the
 * input locally, then asks LoginHelp to verify it. The sendingCode and verifying flags are set in
 * each callback's onStart and cleared on success or failure, and onClick refuses repeat taps while
 * either is set. On a successful check the activity posts a login or account-switch event
 * according to from, stores "1" under SMSTYPE, and finishes.
 */
package com.mx.garrano.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.CampusApplication;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.utils.CountDownTimerUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 功能：验证手机号
 */
public class SMSVerifyActivity extends BaseActivity implements View.OnClickListener {
	private EditText codeInput;
	private TextView verifyDesc,codeSendButton;
	/**
	 * Stays null until the first code request succeeds, so the cancel in onDestroy runs inside a
	 * catch.
	 */
	private CountDownTimerUtils countDownTimer;
	private boolean verifying;

	// 启动来源，由 intent 的 "from" 传入：1 验证后通知登录，2 验证后通知切换账号
	private int from = 0;
	private LoginHelp loginHelp;
	private boolean sendingCode = false;
	private Loading loadingDialog;

	/**
	 * 获取验证码的结果回调
	 */
	private AsyEvent sendCodeCallback = new AsyEvent() {

		@Override
		public void onFailure(Object paramObject) {
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			sendingCode = false;
			showMessage(paramObject, "获取短信验证码失败");
		}

		@Override
		public void onStart() {
			sendingCode = true;
			if (loadingDialog != null) {
				loadingDialog.showTitle("获取验证码中...");
			}
		}

		@Override
		public void onSuccess(Object paramObject) {
			sendingCode = false;
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			// Runs for 2*60*1000 = 120000 ms in ticks of 1000 ms and drives codeSendButton. A new
			// timer is built on every successful request.
			countDownTimer =new CountDownTimerUtils(codeSendButton, 2*60*1000, 1*1000);
			countDownTimer.start();
			Toast.makeText(SMSVerifyActivity.this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * 验证码效验返回参数回调
	 */
	private AsyEvent verifyCallback = new AsyEvent() {

		@Override
		public void onFailure(Object paramObject) {
			verifying = false;
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			showMessage(paramObject, "短信验证码错误");
		}

		@Override
		public void onStart() {
			verifying = true;
			if (loadingDialog != null) {
				loadingDialog.showTitle("验证中...");
			}
		}

		@Override
		public void onSuccess(Object paramObject) {
			verifying = false;
			if (loadingDialog != null) {
				loadingDialog.close(null);

			}
			Toast.makeText(SMSVerifyActivity.this, "验证通过", Toast.LENGTH_SHORT).show();
			LoginHelp.closeSMSDialog();
			// A from of 0 (the default when the extra is missing) or any value other than 1 or 2
			// posts no event and stores nothing, but the activity still finishes below.
			if (from == 1) {	
				EventBus.getDefault().post(new LoginEvent( LoginEvent.eConnect.smsVerified));
				//记录当前是否需要短信验证
				PreferencesUtils.putSharePre(SMSVerifyActivity.this,
						CampusApplication.SMSTYPE,
						"1");
			}
			else if (from == 2) {
				EventBus.getDefault().post(new IChangeAccountEvent( IChangeAccountEvent.mStatus.smsverified));
				//记录当前是否需要短信验证
				PreferencesUtils.putSharePre(SMSVerifyActivity.this,
						CampusApplication.SMSTYPE,
						"1");
			}
			finish();
		}

	};
	/**
	 * 功能描述： 初始化视图控件
	 */
	private void initViews(){
		verifyDesc = (TextView) findViewById(R.id.tv_verifydes);
		String destFormat = getResources().getString(R.string.smsverifydes);
		String desc = String.format(destFormat, PreferencesUtils.getSharePreStr(SMSVerifyActivity.this, "MOBILE_NUM"));
		verifyDesc.setText(desc);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView contentinfo = (TextView) findViewById(R.id.content_info);
		contentinfo.setText("验证手机");
		codeSendButton = (TextView) findViewById(R.id.tv_code_send);
		codeSendButton.setClickable(true);
		codeSendButton.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.et_input_code);
	}
		
	/**
	 * 功能描述： 显示提示信息
	 * @param paramObject
	 * @param defaultMessage
	 */
	private void showMessage(Object paramObject, String defaultMessage) {
		String msg = null;
		// A non-String paramObject throws ClassCastException here, which is swallowed, so msg
		// stays null and the default text is shown. A null or empty string also falls back to the
		// default.
		try {
			msg = (String) paramObject;
		} catch (Exception localException){
		}
		if ((msg == null) || (msg.length() == 0)) {
			msg = defaultMessage;
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Blocks a second check while verifyCallback's onStart has set the flag and no result
			// has arrived yet.
			if (verifying) {
				Toast.makeText(this, "正在验证，请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			String input = codeInput.getText().toString().trim();
			if ("".equals(input)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only exactly five characters after trimming reach the server. For example, "1234" or
			// "123456" is rejected here without a request.
			if (input.length() != 5) {
				Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			loginHelp.checkVerifyCode(input, verifyCallback);
			break;
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.tv_code_send:
			if (sendingCode) {
				Toast.makeText(this, "正在获取验证码，请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			loginHelp.getVerifyCode(sendCodeCallback);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smsverify);
		from = getIntent().getIntExtra("from", 0);
		// Built from the extra read just above, so that read has to come first. It must exist
		// before initViews attaches the click listeners that call it.
		loginHelp=new LoginHelp(this, from);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			countDownTimer.cancel();
		} catch (Exception e) {
		}
	}
	
}
