/*
 * Settings screen with one checkbox for the gesture lock, whose state is the boolean preference
 * stored under LOCK_IS_OPEN. onResume reloads the checkbox from that preference every time, so the
 * box reflects the stored value after returning from any other screen. Checking the box opens
 * CreateGesturePasswordActivity without writing the preference here. Unchecking writes false
 * directly.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.campus.conmon.PreferencesUtils;
import com.campus.pattern.CreateGesturePasswordActivity;
import com.mx.garrano.R;

public class LockSettingActivity extends BaseActivity  implements View.OnClickListener{
	public static final String LOCK_SETING = "LOCK_IS_OPEN";
	private CheckBox lockSwitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The no-title feature must be requested before setContentView, which is why it comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.campus_lock_set_activity);
			showTitle(DateUtil.getString(LockSettingActivity.this,R.string.lock_name));
			initLockSwitch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initLockSwitch() {
		try {
			lockSwitch =(CheckBox)findViewById(R.id.lockstate_btn);
			lockSwitch.setOnClickListener(this);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		try {
			if (PreferencesUtils.getSharePreBoolean(LockSettingActivity.this, LOCK_SETING)) {
				lockSwitch.setChecked(true);
			} else {
				lockSwitch.setChecked(false);
			}
			super.onResume();
		} catch (Exception e1) {
		}
	}
	
	private void showTitle(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.content_info);
		tv.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void toggleLock() {
		// By the time onClick runs the checkbox has already toggled, so checked means the user
		// just switched the lock on.
		if (lockSwitch.isChecked()) {
			Intent tmp = new Intent(LockSettingActivity.this,CreateGesturePasswordActivity.class);
			startActivity(tmp);
		} else {
			PreferencesUtils.putSharePre(LockSettingActivity.this, LOCK_SETING, false);
		}
	}
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		// The back area, the back button and the title text all just close the screen.
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
		    finish();
		    break;
		case R.id.lockstate_btn:
			toggleLock();
			break;

		default:
			break;
		}
	}
}
