/*
 * Asks for a phone number, checks it, and asks the server to send a verification code. When the
 * server accepts, it opens InputMsgCodeActivity with the number. The activity is registered on
 * EventBus from initViews until onDestroy, and an AddParentEvent of type 0, such as the one
 * AddNewParentActivity posts after a successful submit, closes it.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.AddParentEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AddParentActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the phone number the user types.
	 */
	private EditText oldPasswordEdit;
	private String phoneNumber;
	private Button okButton;
	private TextView titleText;
	private RelativeLayout backLayout;
	private String token = "";
	
	
	private void initViews() {
		oldPasswordEdit = (EditText)findViewById(R.id.old_password);
		titleText = (TextView)findViewById(R.id.content_info);
		backLayout = (RelativeLayout)findViewById(R.id.left_back_layout);
		backLayout.setOnClickListener(this);
		titleText.setText("添加家长");
		// Paired with the unregister in onDestroy; registering here depends on initViews running
		// exactly once, from onCreate.
		EventBus.getDefault().register(this);
		okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.ok:
			// Read and trimmed on each tap, so leading or trailing spaces never reach the checks.
			phoneNumber = oldPasswordEdit.getText().toString().trim();
			checkPhoneAndRequest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查手机号，请求验证码
	 */
	private void checkPhoneAndRequest(){
		// The empty check runs before the format check, so each case gets its own message. A
		// device id goes with the request only after both checks pass.
		if("".equals(phoneNumber)){
			Toast.makeText(AddParentActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(!RegularTools.isMobile(phoneNumber)){
				Toast.makeText(AddParentActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				String phoneId = Tools.getPhoneId(AddParentActivity.this);
				requestVerificationCode(phoneNumber, phoneId);
			}
		}
	}
	
	/**请求验证码
	 */
	private void requestVerificationCode(String phone,String phonemie){
		try {
			((MyApplication)getApplication()).getNetInterFace().getVerificationCode(token,phone, phonemie, new HttpGetNetData.HttpGetInterFace(){

				@Override
				public void onResult(String str) {
					try {
						if (str.length() <= 0) {
							Toast.makeText(AddParentActivity.this, DateUtil.getString(AddParentActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
							return;
						} else {
							JSONObject json = new JSONObject(str);
							if (json.get("ret").equals(false)) {
								Toast.makeText(AddParentActivity.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(AddParentActivity.this,InputMsgCodeActivity.class);
								intent.putExtra("number", phoneNumber);
								startActivity(intent);
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onStart() {
				}
			});
		} catch (Exception e) {
		
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_phone);
		token = PreferencesUtils.getSharePreStr(AddParentActivity.this, "TOKEN");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers this on the main thread because of the method name. Only type 0 closes the
	 * screen; other types and null are ignored.
	 */
	public void onEventMainThread(AddParentEvent ne) {
		if(ne != null){
			if(ne.getType() == 0){
				finish();
			}
		}
	}
}
