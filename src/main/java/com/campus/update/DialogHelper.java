package com.campus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框(两个按钮,不能点外部取消)
 */
public class DialogHelper {

	public static void Confirm(Context ctx, CharSequence title, CharSequence message,
			CharSequence okText, DialogInterface.OnClickListener oklistener,
			CharSequence cancelText, DialogInterface.OnClickListener cancellistener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		// Back key and outside taps do nothing, so the dialog closes only through one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(okText, oklistener);
		builder.setNegativeButton(cancelText, cancellistener);
		builder.show();
	}

	/**
	 * Each resource id is resolved with getText, so an unknown id throws
	 * Resources.NotFoundException.
	 */
	public static void Confirm(Context ctx, int title, int message, int okText,
			DialogInterface.OnClickListener oklistener, int cancelText,
			DialogInterface.OnClickListener cancellistener) {
		Confirm(ctx, ctx.getText(title), ctx.getText(message), ctx.getText(okText), oklistener,
				ctx.getText(cancelText), cancellistener);
	}
}
