package com.campus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 考勤上报确认对话框:标题,应到/实到/缺勤人数,通知名单,取消和确认按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String due;
		private String actual;
		private String absence;
		private String notification;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 应到人数
		 */
		public Builder setDue(String due) {
			this.due = due;
			return this;
		}

		/**
		 * 实到人数
		 */
		public Builder setActual(String actual) {
			this.actual = actual;
			return this;
		}

		/**
		 * 缺勤人数
		 */
		public Builder setAbsence(String absence) {
			this.absence = absence;
			return this;
		}

		/**
		 * 将收到通知的名单
		 */
		public Builder setNotification(String notification) {
			this.notification = notification;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
		}

		private TextView addLine(LinearLayout parent, String text) {
			TextView line = new TextView(context);
			line.setText(text);
			line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			line.setTextColor(Color.DKGRAY);
			line.setPadding(0, dp(4), 0, dp(4));
			parent.addView(line);
			return line;
		}

		public CustomDialog create() {
			// The button listeners receive this dialog as their DialogInterface.
			final CustomDialog dialog = new CustomDialog(context);
			// requestWindowFeature must come before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(dp(20), dp(16), dp(20), dp(8));

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, 0, 0, dp(10));
			root.addView(titleView);

			// A missing count shows as an empty number followed by 人.
			addLine(root, "应到：" + (due == null ? "" : due) + "人");
			addLine(root, "实到：" + (actual == null ? "" : actual) + "人");
			addLine(root, "缺勤：" + (absence == null ? "" : absence) + "人");
			// The notification line is left out when the text is null or empty.
			if (!TextUtils.isEmpty(notification)) {
				addLine(root, "通知：" + notification);
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setPadding(0, dp(10), 0, 0);
			// A button is created only when its text was set. The negative button sits on the
			// left, and both buttons take equal width.
			if (negativeButtonText != null) {
				Button negative = new Button(context);
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A given listener replaces the default dismiss, so it must close the
						// dialog itself if that is wanted.
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
				buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				Button positive = new Button(context);
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
				buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}
	}
}
