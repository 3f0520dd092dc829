package com.campus.hknet.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.VMSNetSDK;

/**
 * 界面提示工具:Toast、进度框和平台SDK的错误描述
 */
public class UIUtil {

	/**
	 * At most one dialog is held; showing a new one dismisses the old one first.
	 */
	private static ProgressDialog progressDialog;

	private UIUtil() {
	}

	public static void showToast(Context context, String text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String message) {
		cancelProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// Not cancelable by back or outside touch; only cancelProgressDialog closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			try {
				// dismiss can throw once the owning activity's window is gone; the reference is
				// dropped anyway.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	/**
	 * 平台SDK最后一次操作的错误描述
	 */
	public static String getErrorDesc() {
		// Gives e.g. "errorDesc:<desc>,errorCode:<code>" from the SDK's last call.
		return "errorDesc:" + VMSNetSDK.getInstance().getLastErrorDesc() + ",errorCode:"
				+ VMSNetSDK.getInstance().getLastErrorCode();
	}
}
