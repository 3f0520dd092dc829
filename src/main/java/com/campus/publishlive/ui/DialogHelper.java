package com.campus.publishlive.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框帮助类
 */
public class DialogHelper {

	/**
	 * 只有一个按钮的提示对话框,返回Builder由调用方创建显示
	 */
	public static AlertDialog.Builder getMessageDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener onOkClickListener) {
		// The listener may be null; the button then only dismisses the dialog. The caller can add
		// more to the Builder before showing it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, onOkClickListener);
		return builder;
	}
}
