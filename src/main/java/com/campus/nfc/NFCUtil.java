/*
 * Turns a tag string into navigation for the activity passed in as context. dealResult checks the
 * string against its source code, then returns it as an activity result or opens the offline
 * result or point detail page, finishing the host activity afterwards. intent2Inspection is a
 * shorter route taken without a source code, and isLogined and intent2Login gate both routes
 * behind a stored login.
 */
package com.campus.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.http.NetworkControl;
import com.campus.inspection.activity.OfflineResultActivity;
import com.campus.inspection.activity.PointDetailActivity;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.utils.PreferencesUtils;

public class NFCUtil {
	public static final int INTENT2LOGIN = 1;
	public static final String INTENT2LOGIN_FROM = "FROM";
	private Context context;

	public NFCUtil(Context context) {
		this.context = context;
	}

	private void finishHostActivity() {
		// The cast fails when context is not an Activity; the exception is printed and nothing is
		// finished.
		try {
			((Activity) context).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A source outside both groups, such as 0, never counts as invalid here; an invalid tag also
	 * shows a toast.
	 */
	private boolean isInvalidTag(int from, String result) {
		boolean isInvalid = false;
		if (NFCConstant.isFromGuide(from)) {
			if (!result.contains("GUIDE_")) {
				isInvalid = true;
			}
		} else if (NFCConstant.isFromInspection(from)) {
			if (result.length() != 32) {
				isInvalid = true;
			}
		}
		
		if (isInvalid) {
			Toast.makeText(context, "无效的NFC标签", Toast.LENGTH_SHORT).show();
		}
		
		return isInvalid;
	}

	private boolean isInvalidCode(String code) {
		if (code.length() != 32) {
			Toast.makeText(context, "无效的NFC标签", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private boolean setResultForSetPoint(int from, String code) {
		if (from == NFCConstant.FROM_INSPECTION_SET) {
			Intent data2 = new Intent();
			data2.putExtra("code", code);
			try {
				((Activity) context).setResult(2, data2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	private boolean setResultForStart(int from, String code) {
		if (from == NFCConstant.FROM_INSPECTION_START) {
			Intent data2 = new Intent();
			data2.putExtra("code", code);
			try {
				((Activity) context).setResult(2, data2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;

	}

	private boolean openOfflineResultIfOffline(int from, String code) {
		// Returns false only when online and the source is not offline inspection; being offline
		// or coming from that source opens the offline result page.
		if (NetworkControl.getNetworkState(context) && from != NFCConstant.FROM_INSPECTION_OFFLINE) {
			return false;
		}
		
		Intent intent = new Intent(context, OfflineResultActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("from", NFCConstant.FROM_INSPECTION_OFFLINE);
		context.startActivity(intent);
		return true;
	}
	
	public void back() {
		try {
			// MainTabActivity is opened in a new task only when the application reports its start
			// activity is not running.
			if (!MyApplication.getInstance().isStartActivityRun()) {
				Intent intent = new Intent();
				intent.setClass(context, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dealResult(int from, String result) {
		if (isInvalidTag(from, result)) {
			//无效标签
			return;
		}
		
		// A guide tag that passed the source check is left alone, and the host activity stays
		// open.
		if (result.contains("GUIDE_")) {
			//是导览标签
			return;
		}
		
		if (isInvalidCode(result)) {
			//结束当前Activity
			finishHostActivity();
			return;
		}
		
		// Order matters: the set-point source returns its code even offline, while the start
		// source is checked after the offline branch. For example, source 2 with a 32-character
		// code and no network ends on OfflineResultActivity.
		if (setResultForSetPoint(from, result)) {
			finishHostActivity();
			return;
		}
		
		if (openOfflineResultIfOffline(from, result)) {
			finishHostActivity();
			return;
		}
		
		if (setResultForStart(from, result)) {
			finishHostActivity();
			return;
		}

		PointDetailActivity.startActivity(context, "", result, 1, 2, 1);
		finishHostActivity();
	}
	
	public void intent2Inspection(String text) {
		// 如果没有网络，跳转到离线结果页
		if (!NetworkControl.getNetworkState(context)) {
			Intent intent = new Intent(context, OfflineResultActivity.class);
			intent.putExtra("code", text);
			context.startActivity(intent);
		} else {
			PointDetailActivity.startActivity(context, "", text, 2, 1, 1);
		}
		
		try {
			((Activity) context).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void intent2Login() {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(INTENT2LOGIN_FROM, INTENT2LOGIN);
		context.startActivity(intent);
	}

	public boolean isLogined() {
		// A login counts when the stored account_password preference is non-blank.
		String preUser = PreferencesUtils.getSharePreStr(context, "account_password");
		preUser = preUser.trim();
		if (preUser != null && preUser.length() > 0) {
			return true;
		}
		return false;
	}
}
