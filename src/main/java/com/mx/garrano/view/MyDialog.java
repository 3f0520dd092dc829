package com.mx.garrano.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 自定义对话框的基类: 无标题, 透明背景, 内容由子类setContentView
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		// The window feature must be requested before content is set, so it is done here, before
		// any subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if (window != null) {
			// Only the content layout's own background shows.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
