/*
 * Wraps an Android Dialog built from one inflated layout and is used as a chain of calls:
 * builder() or builderGolable() must run first, because they inflate the views and create the
 * Dialog that every setter touches. The setters then record text and set flags, and show() passes
 * those flags to updateViews. updateViews decides which views become visible and which background
 * each button gets. The two button setters wrap the caller's listener so that a click can also
 * close the dialog, depending on dismissOnClick.
 */
package com.campus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.utils.PreferencesUtils;

public class AlertDialog {
	protected Context context;

	/**
	 * These flags are set by the setters and read only by updateViews at show time. Since all
	 * start false, a dialog with nothing set gets the default title and a single default button.
	 */
	private boolean showTitle = false;
	private boolean hasMsg = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;

	private LinearLayout layoutBg;
	private TextView titleView;
	private TextView msgView;
	private LinearLayout contentLayout;
	private Button posButton;
	private Button negButton;
	private ImageView lineView;
	private Dialog dialog;

	/**
	 * Width in pixels used to size the dialog at 85 percent. It is read from the stored
	 * "SCREEN_WIDTH" preference, and DeviceUtils is used when the stored value is below 1.
	 */
	private int screenWidth = 0;

	/**
	 * The button wrappers read this when the click happens, so changing it later also affects
	 * buttons that are already set.
	 */
	private boolean dismissOnClick = true; // 按钮是否让dialog消失

	public AlertDialog(Context context) {
		this.context = context;
		screenWidth = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		if (screenWidth < 1) {
			screenWidth = DeviceUtils.getScreenWidth(context);
		}
	}

	/**
	 * Runs at show time and makes visible only the views that builder hid and the setters asked
	 * for. The button branches cover every combination of the two button flags.
	 */
	private void updateViews() {
		// With neither title nor message, the title is shown with a default text so the dialog is
		// never empty.
		if (!showTitle && !hasMsg) {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		if (showTitle) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (hasMsg) {
			msgView.setVisibility(View.VISIBLE);
		}
		// With no buttons set, a default positive button is added whose listener always dismisses,
		// whatever dismissOnClick says.
		if (!hasPositive && !hasNegative) {
			// 默认没有按钮就显示确定按钮
			posButton.setText("确定");
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
			posButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// With two buttons, each gets a left or right background and the divider line becomes
		// visible between them.
		if (hasPositive && hasNegative) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
			lineView.setVisibility(View.VISIBLE);
		}
		if (hasPositive && !hasNegative) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		if (!hasPositive && hasNegative) {
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}

	/**
	 * Inflates the layout and hides every optional view so that updateViews can reveal only the
	 * used ones. It then creates the styled Dialog and makes the background 85 percent of
	 * screenWidth wide, for example 1080 px gives 918 px. Calling it again replaces all views and
	 * the dialog.
	 */
	public AlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		msgView = (TextView) view.findViewById(R.id.txt_msg);
		msgView.setVisibility(View.GONE);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);

		contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		contentLayout.setVisibility(View.GONE);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth * 0.85), LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Same as builder, except that the window type is set before the content, so the dialog can
	 * appear without an activity window. TYPE_APPLICATION_OVERLAY is used from Android O, and
	 * TYPE_TOAST below it. The overlay type needs the draw-over-other-apps permission.
	 */
	public AlertDialog builderGolable() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		msgView = (TextView) view.findViewById(R.id.txt_msg);
		msgView.setVisibility(View.GONE);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);

		contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		contentLayout.setVisibility(View.GONE);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		}

		dialog.setContentView(view);

		// 调整dialog背景大小
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth * 0.85), LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Does nothing before builder has run or when the dialog is already hidden.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns false before builder has created the dialog.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing() ? true : false;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * 设置自定义布局
	 */
	public void setContent(View view) {
		// A null view is ignored. Each call appends to the content area, so repeated calls stack
		// views.
		if (view != null) {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.addView(view);
		}
	}

	/**
	 * 点击按钮后是否自动关闭dialog
	 */
	public AlertDialog setDimissWhenClickBtn(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;

		return this;
	}

	/**
	 * An empty string is replaced by a placeholder text. Setting any message also stops
	 * updateViews from forcing the default title.
	 */
	public AlertDialog setMsg(String msg) {
		hasMsg = true;
		if ("".equals(msg)) {
			msgView.setText("内容");
		} else {
			msgView.setText(msg);
		}
		return this;
	}

	/**
	 * An empty label falls back to a default. The wrapper runs the caller's listener first, which
	 * may be null, and then dismisses if dismissOnClick is set.
	 */
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		hasNegative = true;
		if ("".equals(text)) {
			negButton.setText("取消");
		} else {
			negButton.setText(text);
		}
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				}
				if (dismissOnClick) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		hasPositive = true;
		if ("".equals(text)) {
			posButton.setText("确定");
		} else {
			posButton.setText(text);
		}
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				}
				if (dismissOnClick) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * Only toggles the flag. Passing false after setTitle hides the title, unless no message is
	 * set, in which case updateViews shows the default title.
	 */
	public void setShowTitle(boolean changed) {
		showTitle = changed;
	}

	public AlertDialog setTitle(String title) {
		showTitle = true;
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}
		return this;
	}

	/**
	 * updateViews must run before showing, because visibility is decided only here. Any exception,
	 * such as one caused by calling show before builder, is printed and not rethrown.
	 */
	public void show() {
		try {
			updateViews();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static interface AlertDialogListener {
		public void onConfirm();
	}

}
