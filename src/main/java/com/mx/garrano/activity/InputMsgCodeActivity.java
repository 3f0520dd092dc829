/*
 * Second step of phone verification: the user enters a 5-digit SMS code for the phone number
 * passed in the `number` extra. `onCreate` loads the account name, token and device id, then
 * `initViews` starts a two-minute resend countdown. Resending restarts the countdown and calls
 * `requestVerificationCode`. OK validates the input and calls `verifyMsgCode`, whose JSON reply
 * decides what happens next: `type` 0 opens `AddNewParentActivity` with the phone number, 1 opens
 * `ParentListActivity` with the parsed user list, and -1 shows a toast. Every network and parse
 * error is caught without any message.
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
import com.mx.garrano.R;
import com.mx.garrano.model.ParentData;
import com.mx.garrano.utils.CountDownTimerUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 类说明 输入验证码 
*/
public class InputMsgCodeActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backLayout;
	private TextView sendCodeText;
	private EditText codeInput;//验证码输入框
	private String phoneNumber;//手机号
	private Button okButton;//确定按钮
	private String username = "";
	private String token = "";
	private String phoneId;
	private TextView phoneText;
	private String score = "";
	private String sign = "";
	private String nickeName ="";
	private String imaggeStr = "";
	private String homeAddress = "";
	private ArrayList<ParentData> parentList = new ArrayList<ParentData>();
	private int userType;
	protected boolean msgIsTrue;
	private CountDownTimerUtils mCountDownTimerUtils;

	private void initViews() {

		backLayout = (RelativeLayout) findViewById(R.id.left_back_layout);
		TextView tvTitleName = (TextView) findViewById(R.id.content_info);
		tvTitleName.setText("输入验证码");

		sendCodeText = (TextView) findViewById(R.id.tv_code_send);
		phoneText = (TextView) findViewById(R.id.tv_msg_phone);
		phoneText.setText(phoneNumber);
		okButton = (Button) findViewById(R.id.ok);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		// 2*60*1000L = 120000 ms in total, ticking every 1000 ms. It starts as soon as the views
		// exist, so the countdown runs from the moment the screen opens.
		mCountDownTimerUtils = new CountDownTimerUtils(sendCodeText, 2*60*1000L, 1000L);
		mCountDownTimerUtils.start();
		backLayout.setOnClickListener(this);
		sendCodeText.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}
	/**
	 * Sends the account name, token, phone number, device id and code to `getUserByPhone`, then
	 * handles the reply in `onResult`. A reply that is not valid JSON, or that lacks an expected
	 * key, throws inside the `try` and is swallowed, so the user sees nothing.
	 */
	private void verifyMsgCode(String code) {
		try {
			((MyApplication)getApplication()).getNetInterFace().getUserByPhone(username, token, phoneNumber, phoneId, code, new HttpGetNetData.HttpGetInterFace() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResult(String result) {
					try {
						// An empty reply is treated as a network failure, and the network-error
						// string resource is shown.
						if (result.length() > 0) {		
							JSONObject jObject = new JSONObject(result);
							// `equals(false)` autoboxes to `Boolean.FALSE`, so only a JSON boolean
							// false takes the error branch. Any other `ret` value is handled as
							// success.
							if (jObject.get("ret").equals(false)){
								Toast.makeText(InputMsgCodeActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}else {
								msgIsTrue = true;
								userType = jObject.getInt("type");
								// Cleared before parsing so a repeated successful verification
								// does not append the same users twice.
								parentList.clear();
								JSONArray jsonArray = jObject.getJSONArray("userlist");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jObject2 = jsonArray.getJSONObject(i);
									ParentData parentData = new ParentData();
									parentData.imageString = jObject2.getString("himg");
									parentData.nickname = jObject2.getString("nickname");
									parentData.note = jObject2.getString("note");
									parentData.notename = jObject2.getString("notename");
									parentData.jid = jObject2.getString("jid");
									// `totype` goes through `PreferencesUtils.isInt` instead of
									// `getInt`, unlike the string fields above.
									parentData.totype = PreferencesUtils.isInt(jObject2, "totype");
                                    parentList.add(parentData);
								}
								// These three independent checks on one `userType` value can match
								// at most once. Any other type value parses the list and then does
								// nothing further.
								if (userType == 0){
									Intent intent = new Intent(InputMsgCodeActivity.this, AddNewParentActivity.class);
									intent.putExtra("phonenNumber", phoneNumber);
									startActivity(intent);
									InputMsgCodeActivity.this.finish();
								}
								if (userType == 1){
									Intent intent = new Intent();
									intent.setClass(InputMsgCodeActivity.this, ParentListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("data",parentList);
									intent.putExtras(bundle);
									startActivity(intent);
									InputMsgCodeActivity.this.finish();
								}
								if (userType == -1){
									Toast.makeText(InputMsgCodeActivity.this, "该手机号用户已经添加为家长", Toast.LENGTH_SHORT).show();
								}
							}
						}else {
							Toast.makeText(InputMsgCodeActivity.this, DateUtil.getString(InputMsgCodeActivity.this,R.string.net_work_erro),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {
		}
	}


	/**
	 * 获取验证码
	 */
	private void requestVerificationCode(String number,String phoneId) {
		// The reply is checked only for errors: a boolean false `ret` shows the server's `msg`,
		// and an empty reply shows the network-error text.
		try {
			((MyApplication)getApplication()).getNetInterFace().getVerificationCode(token, number, phoneId, new HttpGetNetData.HttpGetInterFace() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResult(String result) {
					try {
						if (result.length() > 0) {

							JSONObject jObject = new JSONObject(result);
							if (jObject.get("ret").equals(false)) {
								Toast.makeText(InputMsgCodeActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(InputMsgCodeActivity.this, DateUtil.getString(InputMsgCodeActivity.this,R.string.net_work_erro),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		// The countdown is restarted before the request goes out, whether or not the request later
		// succeeds.
		case  R.id.tv_code_send:
			mCountDownTimerUtils.start();
			requestVerificationCode(phoneNumber, phoneId);
			break;
		case R.id.ok:
			String strMsgCode = codeInput.getText().toString().trim();
			// The input is trimmed first, so a code made only of spaces is reported as empty.
			if("".equals(strMsgCode)){
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a length of exactly 5 reaches the server; any other length shows the format
			// toast.
			if (strMsgCode.length() == 5) {
				verifyMsgCode(strMsgCode);

			}
			else{
				Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}

		default:
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_code);
		// `phoneNumber` must be read before `initViews`, which displays it.
		phoneNumber = getIntent().getStringExtra("number");
		username = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		phoneId = Tools.getPhoneId(this);
		initViews();

	}
}
