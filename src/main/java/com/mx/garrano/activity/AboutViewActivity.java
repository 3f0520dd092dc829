/*
 * Shows the About screen: the app version (with a fixed build stamp in debug builds), the host
 * address, the logo, the client name and the platform signature. The check button reads the stored
 * account name and password and logs in through the application's network interface. Only a
 * successful login starts an update check. Any other result is shown to the user as a toast. A
 * progress dialog is created when the request starts and dismissed when its result arrives, and
 * the two share the progress field.
 */
package com.mx.garrano.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.progress.CashProgress;
import com.campus.update.AppUpDate;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;

public class AboutViewActivity extends BaseActivity implements
		OnClickListener {
	private TextView appNameText;

	private ImageView logoImage;

	private CashProgress progress;
	
	private TextView tipsText;

	/**
	 * Any failure while issuing the request is only printed, so the screen shows no error and no
	 * progress in that case.
	 */
	private void loginAndCheck(String account,String passwrod){
		try {
			((MyApplication)getApplication()).getNetInterFace().Login(account, passwrod, new HttpInterface(){
	
				@Override
				public void onResult(GETDATA_STATE resultCode, String result, String object) {
					try {
						if(resultCode == GETDATA_STATE.OK)
						{
							// The update check runs only after a successful login.
							new AppUpDate(AboutViewActivity.this, true).checkUpDate();
						}else{
							Toast.makeText(AboutViewActivity.this, result, Toast.LENGTH_SHORT).show();
						}
						// The null check and reset stop the dialog from being cancelled twice and
						// let the next check build a fresh one.
						if(progress != null)
						{
							progress.chanelProgress();
							progress = null;
						}
					} catch (Exception e) {
					}
				}
	
				@Override
				public void onStart() {
					progress = new CashProgress(AboutViewActivity.this);
					progress.showProgress(getResources().getString(R.string.cheching));
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		// Both stored values are read on every click, the back click included, though only the
		// check button uses them.
		String userName = PreferencesUtils.getSharePreStr(this,"account_username");
		String password = PreferencesUtils.getSharePreStr(this,"account_password");
		if (v.getId() == R.id.left_back_layout) {
			finish();
		}else if(v.getId() == R.id.check_btn){
			loginAndCheck(userName,password);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);

		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) this.findViewById(R.id.content_info)).setText("关于");

		View btn = findViewById(R.id.check_btn);
		btn.setOnClickListener(this);
		appNameText = (TextView) findViewById(R.id.tv_app_name);
		TextView softVersion = (TextView) findViewById(R.id.sofeversion);
		String curVersion = "";
		// In debug builds the version text becomes the fixed stamp, two spaces, then "V" and the
		// version; otherwise it is just "V" and the version.
		if (Constants.isDebug) {
			curVersion = "2018-11-12 13:41" + "  ";
		}
		curVersion += "V" + AppUtils.getVersion(this);
		softVersion.setText(curVersion);
		TextView webSite = (TextView) findViewById(R.id.web_site);
		webSite.setText(StudyApplication.HTTP_HOST_BS);
		logoImage = (ImageView) findViewById(R.id.logo);
		PlatFormUtils.setNetLogo(this, logoImage);
		PlatFormUtils.setPhoneClient(appNameText);
		tipsText = (TextView) findViewById(R.id.tv_tips_instruction);
		PlatFormUtils.setPlatformSignature(tipsText);
	}
}
