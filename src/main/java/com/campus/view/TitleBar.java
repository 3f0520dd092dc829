package com.campus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏:左侧返回(图标/文字),中间标题和副标题,右侧可添加若干文字或图标按钮(Action)
 */
public class TitleBar extends FrameLayout {

	/**
	 * 右侧按钮
	 */
	public interface Action {
		String getText();

		int getDrawable();

		void performAction(View view);
	}

	/**
	 * 文字按钮
	 */
	public static abstract class TextAction implements Action {
		private final String text;

		public TextAction(String text) {
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public int getDrawable() {
			return 0;
		}
	}

	/**
	 * 图标按钮
	 */
	public static abstract class ImageAction implements Action {
		private final int drawable;

		public ImageAction(int drawable) {
			this.drawable = drawable;
		}

		@Override
		public String getText() {
			return null;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}
	}

	private LinearLayout leftLayout;
	private ImageView leftImage;
	private TextView leftText;
	private TextView centerText;
	private TextView subTitleText;
	private LinearLayout rightLayout;
	private int actionTextColor = Color.WHITE;
	private int actionPadding;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Shared by both constructors. Left, center and right are separate FrameLayout children, so
	 * the title is centered on the whole bar whatever the side widths are.
	 */
	private void init(Context context) {
		actionPadding = dp(10);
		setMinimumHeight(dp(48));

		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setPadding(actionPadding, 0, actionPadding, 0);
		leftImage = new ImageView(context);
		// The back icon and back text stay hidden until their setters are called.
		leftImage.setVisibility(View.GONE);
		leftText = new TextView(context);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		leftText.setTextColor(Color.WHITE);
		leftText.setVisibility(View.GONE);
		leftLayout.addView(leftImage);
		leftLayout.addView(leftText);
		addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.setGravity(Gravity.CENTER);
		centerText = new TextView(context);
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		centerText.setTextColor(Color.WHITE);
		centerText.setSingleLine(true);
		centerText.setEllipsize(TextUtils.TruncateAt.END);
		centerText.setGravity(Gravity.CENTER);
		subTitleText = new TextView(context);
		subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		subTitleText.setTextColor(Color.WHITE);
		subTitleText.setSingleLine(true);
		subTitleText.setEllipsize(TextUtils.TruncateAt.END);
		subTitleText.setGravity(Gravity.CENTER);
		// The subtitle stays hidden until setSubTitle gets non-empty text.
		subTitleText.setVisibility(View.GONE);
		centerLayout.addView(centerText);
		centerLayout.addView(subTitleText);
		LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(centerLayout, centerParams);

		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightLayout.setPadding(0, 0, actionPadding, 0);
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setTitle(CharSequence title) {
		centerText.setText(title);
	}

	public void setSubTitle(CharSequence subTitle) {
		subTitleText.setText(subTitle);
		subTitleText.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
	}

	public void setSubTitleColor(int color) {
		subTitleText.setTextColor(color);
	}

	/**
	 * size is in sp, the unit TextView.setTextSize(float) uses.
	 */
	public void setSubTitleSize(float size) {
		subTitleText.setTextSize(size);
	}

	public TextView getCenterText() {
		return centerText;
	}

	public void setLeftImageResource(int resId) {
		leftImage.setImageResource(resId);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setLeftText(CharSequence text) {
		leftText.setText(text);
		leftText.setVisibility(View.VISIBLE);
	}

	public void setLeftTextColor(int color) {
		leftText.setTextColor(color);
	}

	public void setLeftClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	/**
	 * 右侧文字按钮的颜色(之后添加的按钮)
	 */
	public void setActionTextColor(int color) {
		// Also recolors text buttons already added. Image buttons are skipped.
		actionTextColor = color;
		for (int i = 0; i < rightLayout.getChildCount(); i++) {
			View child = rightLayout.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(color);
			}
		}
	}

	/**
	 * 添加右侧按钮,返回按钮的视图(文字按钮为TextView,图标按钮为ImageView)
	 */
	public View addAction(final Action action) {
		View view;
		// An action with null or empty text becomes an image button, so a TextAction needs
		// non-empty text to show as text.
		if (TextUtils.isEmpty(action.getText())) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(action.getDrawable());
			view = img;
		} else {
			TextView text = new TextView(getContext());
			text.setGravity(Gravity.CENTER);
			text.setText(action.getText());
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextColor(actionTextColor);
			view = text;
		}
		// Uses the same horizontal padding as the left area.
		view.setPadding(actionPadding, 0, actionPadding, 0);
		// The tag holds the Action, so a caller can map a view back to it.
		view.setTag(action);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		rightLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void removeAllActions() {
		rightLayout.removeAllViews();
	}

	/**
	 * 去掉右侧按钮区的右边距
	 */
	public void resetRightPadding() {
		// Only the right padding was set in init, so this clears it.
		rightLayout.setPadding(0, 0, 0, 0);
	}
}
