package com.campus.broadcast.bottom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mx.garrano.R;

/**
 * 从底部弹出的对话框:子类给出布局(getLayoutRes)并绑定视图(bindView)
 */
public abstract class BaseBottomDialog extends DialogFragment {

	private static final float DEFAULT_DIM = 0.2f;
	private static final String TAG = "base_bottom_dialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme. STYLE_NO_TITLE drops the title bar so the layout
		// fills the sheet.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutRes(), container, false);
		bindView(v);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is non-null here because onStart runs after the dialog has been created.
		Window window = getDialog().getWindow();
		if (window != null) {
			// The transparent window background lets the layout's own shape and corners show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setWindowAnimations(R.style.Animation_InputMethod);
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = DEFAULT_DIM;
			// The sheet is full width and as tall as its content, pinned to the bottom edge, with
			// a light 0.2 dim behind it.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
		}
	}

	public abstract int getLayoutRes();

	public abstract void bindView(View v);

	public void show(FragmentManager fragmentManager) {
		// All subclasses share one fixed tag, so a lookup by tag cannot tell two open bottom
		// dialogs apart.
		show(fragmentManager, TAG);
	}
}
