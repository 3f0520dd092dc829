package com.mx.garrano.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 转发确认对话框: 标题, 发送给谁, 消息摘要, 取消和发送按钮
 */
public class ForwardDialog extends Dialog {

	public ForwardDialog(Context context) {
		super(context);
		// Must run before content is set; create() sets the content only after this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Builds the layout in code. Title, sendee and summary each appear only when they are
	 * non-empty.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String sendee;
		private String messContext;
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

		/** 接收者的名字 */
		public Builder setSendee(String sendee) {
			this.sendee = sendee;
			return this;
		}

		/** 转发的消息摘要 */
		public Builder setMessContext(String messContext) {
			this.messContext = messContext;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}

		private TextView newText(String text, float sp, int color) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			tv.setTextColor(color);
			return tv;
		}

		private TextView newButton(final ForwardDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = newText(text, 16, 0xFF2E9AFE);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, dp(12), 0, dp(12));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener, a click dismisses the dialog. With a listener, that
					// listener must dismiss it itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}

		public ForwardDialog create() {
			final ForwardDialog dialog = new ForwardDialog(context);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(6));
			root.setBackground(bg);
			int pad = dp(16);

			if (!TextUtils.isEmpty(title)) {
				TextView titleView = newText(title, 17, Color.BLACK);
				titleView.setPadding(pad, pad, pad, dp(8));
				root.addView(titleView);
			}
			if (!TextUtils.isEmpty(sendee)) {
				TextView sendeeView = newText(sendee, 15, 0xFF333333);
				sendeeView.setPadding(pad, dp(4), pad, dp(4));
				sendeeView.setSingleLine();
				sendeeView.setEllipsize(TextUtils.TruncateAt.END);
				root.addView(sendeeView);
			}
			if (!TextUtils.isEmpty(messContext)) {
				TextView contentView = newText(messContext, 14, 0xFF888888);
				contentView.setPadding(pad, dp(4), pad, pad);
				contentView.setMaxLines(3);
				contentView.setEllipsize(TextUtils.TruncateAt.END);
				root.addView(contentView);
			}
			View line = new View(context);
			line.setBackgroundColor(0xFFDDDDDD);
			// The divider is 1 raw pixel high, not 1dp.
			root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// A button is added only when its text is non-null; an empty string still adds one.
			// Negative comes first, so it sits on the left.
			if (negativeButtonText != null) {
				// Width 0 with weight 1 splits the row evenly between the buttons.
				buttons.addView(newButton(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			if (positiveButtonText != null) {
				buttons.addView(newButton(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			root.addView(buttons);
			// The content is a fixed 280dp wide, whatever the screen width.
			dialog.setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
			if (dialog.getWindow() != null) {
				// A transparent window background lets the root's rounded white corners show
				// without the default dialog frame behind them.
				dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
			}
			return dialog;
		}
	}
}
