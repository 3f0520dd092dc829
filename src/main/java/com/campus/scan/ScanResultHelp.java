/*
 * Routes scanned text the way ScanActivity.dealCode does, for any Context. The owner builds it
 * with a source code and a showResult flag, then calls dealResult. Finishing goes through
 * finishActivity and returning a result through setResultSafely, and both act only when the
 * context is an Activity. Meeting codes go through jumpToResultPage, nothing beeps or vibrates,
 * and only the web page launch adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context.
 */
package com.campus.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.guide.activity.SetGuidePointActivity;
import com.campus.guide.activity.SignResultActivity;
import com.campus.http.NetworkControl;
import com.campus.inspection.activity.OfflineResultActivity;
import com.campus.inspection.activity.PointDetailActivity;
import com.campus.meeting.activity.ScanResultActivity;
import com.campus.meeting.activity.SetMeetPointActivity;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.activity.LoginFromScanActivity;
import com.mx.garrano.asynctask.PCLoginOperator;
import com.mx.garrano.utils.Tool;

public class ScanResultHelp {

	private Context context;
	private int fromType = 0;
	/**
	 * Raw text as passed to dealResult; it is what showResultOrInvalid displays.
	 */
	private String resultCode = "";
	private AlertDialog dialog;
	/**
	 * Text after Tool.julongInspectionDecoding for non-URL input, and the value forwarded to other
	 * screens; the roles of code and resultCode are the reverse of ScanActivity's fields with
	 * these names.
	 */
	private String code = "";
	private boolean showResult = false;

	/**
	 * Shortcut source (0), with invalid codes shown as a toast.
	 */
	public ScanResultHelp(Context context) {
		this(context, ScanConstant.FROM_SHORTCUT);
	}

	public ScanResultHelp(Context context, int fromType) {
		this(context, fromType, false);
	}

	public ScanResultHelp(Context context, int fromType, boolean showResult) {
		this.context = context;
		this.fromType = fromType;
		this.showResult = showResult;
	}

	/**
	 * Uses the same decision order as ScanActivity.dealCode. The offline branch is empty because
	 * handleNoNetwork finishes by itself, now or from the dialog.
	 */
	public void dealResult(String result) {
		resultCode = result;
		code = result;
		try {
			if (!code.startsWith("http://") && !code.startsWith("https://")) {
				code = Tool.julongInspectionDecoding(code);
				if (isInvalidCode(code)) {
					finishActivity();
				} else if (code.contains("LOGIN_")) { // 与pc端登陆
					new PCLoginOperator(context, loginEvent).pcLogin(code, 1);
				} else if (code.contains("GUIDE_")) {// 路单签到
					handleGuideCode();
					finishActivity();
				} else if (code.contains("MEETING_")) {// 会议签到
					jumpToResultPage();
					finishActivity();
				} else if (checkInspectionCodeLength()) {// 巡检code
					finishActivity();
				} else if (finishWithCodeFrom4()) { // 用户中心页面巡检设备绑定
					finishActivity();
				} else if (handleNoNetwork()) {// 无网络，进入离线界面

				} else if (finishWithCodeFrom2()) {
					finishActivity();
				} else { // 有网
					PointDetailActivity.startActivity(context, "", code, 1, 1, 1);
					finishActivity();
				}
			} else { // 网址
				if (isInvalidCode(code)) {
					finishActivity();
				} else {
					Intent intent = new Intent(context, WebviewActivity.class);
					// A non-Activity context can only start an activity in a new task.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.putExtra("title", "");
					intent.putExtra("url", code);
					context.startActivity(intent);
					finishActivity();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showResultOrInvalid();
			finishActivity();
		}
	}

	/**
	 * Success opens LoginFromScanActivity with the decoded code. Failure toasts the String
	 * payload, or a generic message when the cast fails. Both then finish the owning activity when
	 * there is one.
	 */
	private AsyEvent loginEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			Intent intent = new Intent(context, LoginFromScanActivity.class);
			intent.putExtra("code", code);
			context.startActivity(intent);
			finishActivity();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object obj) {
			try {
				String result = (String) obj;
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(context, "扫码失败！", Toast.LENGTH_SHORT).show();
			}
			finishActivity();
		}
	};

	/**
	 * Sign and set sources return the code through setResultSafely with fromType as result code;
	 * other non-meeting sources see the invalid message.
	 */
	private void jumpToResultPage() {
		if (fromType == ScanConstant.FROM_SHORTCUT) {
			ScanResultActivity.startActivity(context, code);
		} else if (fromType == ScanConstant.FROM_MEETING_SIGN) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResultSafely(fromType, intent);
		} else if (fromType == ScanConstant.FROM_MEETING_SET) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResultSafely(fromType, intent);
		} else if (fromType == ScanConstant.FROM_MEETING_SET_NEEDSELECTROOM) {
			SetMeetPointActivity.startActivity(context, code);

		} else {
			showResultOrInvalid();
		}
	}

	/**
	 * Does nothing for a non-Activity context and logs instead of throwing.
	 */
	private void setResultSafely(int from, Intent intent) {
		try {
			if (context instanceof Activity) {
				((Activity) context).setResult(from, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog built on the helper's context and reused across calls.
	 */
	private void showConfirmDialog(String msg, final ScanActivity.ConfirmCallback callback) {

		if (dialog == null)
			dialog = new AlertDialog(context);

		dialog.builder().setTitle("提示").setMsg(msg).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		}).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfirm();
			}
		}).setCancelable(true);
		dialog.show();
	}

	/**
	 * Same source checks as in ScanActivity, applied to the decoded text for plain content and to
	 * the raw text for URLs.
	 */
	private boolean isInvalidCode(String code) {
		if (ScanConstant.isFromMeeting(fromType) && !code.contains("MEETING_") || ScanConstant.isFromGuide(fromType) && !code.contains("GUIDE_") || ScanConstant.isFromInspection(fromType) && code.length() != 32) {// 与扫码来源不符的code
			showResultOrInvalid();
			return true;
		}
		return false;
	}

	private void handleGuideCode() {
		if (fromType == ScanConstant.FROM_SHORTCUT) {
			com.campus.guide.activity.ScanResultActivity.startActivity(context, code);
		} else if (fromType == ScanConstant.FROM_GUIDE_SIGN) {
			SignResultActivity.startActivity(context, code);
		} else if (fromType == ScanConstant.FROM_GUIDE_SET) {
			SetGuidePointActivity.startActivity(context, code);
		} else {
			showResultOrInvalid();
		}
	}

	private boolean checkInspectionCodeLength() {
		if (code.length() != 32) {
			showResultOrInvalid();
			return true;
		}
		return false;
	}

	/**
	 * Displays resultCode, the raw text, rather than the decoded code.
	 */
	private void showResultOrInvalid() {
		if (showResult)
			ResultActivity.startActivity(context, resultCode);
		else
			Toast.makeText(context, "无效的二维码", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inspection-set sources get the code back with result code FROM_INSPECTION_START, the same as
	 * start sources.
	 */
	private boolean finishWithCodeFrom4() {
		if (fromType == ScanConstant.FROM_INSPECTION_SET) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResultSafely(ScanConstant.FROM_INSPECTION_START, intent);
			return true;
		}
		return false;
	}

	private boolean finishWithCodeFrom2() {
		if (fromType == ScanConstant.FROM_INSPECTION_START) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResultSafely(ScanConstant.FROM_INSPECTION_START, intent);
			return true;
		}
		return false;
	}

	/**
	 * Returns true when it handles finishing itself: with no network outside offline mode it asks
	 * through a dialog, and offline sources always go to OfflineResultActivity.
	 */
	private boolean handleNoNetwork() {
		if (!NetworkControl.getNetworkState(context) && fromType != ScanConstant.FROM_INSPECTION_OFFLINE) {
			showConfirmDialog("当前无网络，是否进入离线巡检模式？", new ScanActivity.ConfirmCallback() {

				@Override
				public void onConfirm() {
					Intent intent = new Intent(context, OfflineResultActivity.class);
					intent.putExtra("code", code);
					intent.putExtra("from", ScanConstant.FROM_INSPECTION_OFFLINE);
					context.startActivity(intent);
					finishActivity();
				}

				@Override
				public void onCancel() {
					finishActivity();
				}
			});
			return true;
		}
		if (fromType == ScanConstant.FROM_INSPECTION_OFFLINE) {
			Intent intent = new Intent(context, OfflineResultActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("from", ScanConstant.FROM_INSPECTION_OFFLINE);
			context.startActivity(intent);
			finishActivity();
			return true;
		}
		return false;
	}

	/**
	 * No-op for a non-Activity context, so such an owner stays open after every branch.
	 */
	private void finishActivity() {
		try {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
