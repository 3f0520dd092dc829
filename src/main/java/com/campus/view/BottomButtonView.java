/*
 * A vertical LinearLayout that inflates layout_bottom_button and controls its left image button,
 * right text button and top divider through setters. Every setter that assigns an image,
 * background or text also makes its button VISIBLE, so configuring a button shows it. The boolean
 * overloads switch between VISIBLE and GONE, and GONE also frees the space in the layout.
 */
package com.campus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;

public class BottomButtonView extends LinearLayout {
	private Button rightButton;
	private ImageButton leftButton;
	private View contentView;
    private TextView topDivider;

    public BottomButtonView(Context context) {
        super(context);
        initView();
    }

    public BottomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout is inflated with no parent and then added as the only child. If an id is missing
     * from it, findViewById returns null and the matching setters will throw.
     */
    private void initView() {
        contentView = View.inflate(getContext(),
                R.layout.layout_bottom_button, null);
        topDivider = (TextView)contentView. findViewById(R.id.tv_top_divider);
        leftButton = (ImageButton) contentView.findViewById(R.id.btn_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_right);
        setOrientation(LinearLayout.VERTICAL);
        addView(contentView);
    }

    /**
     * Returned as a plain View, so callers can set visibility or listeners but not its text.
     */
    public View getRightBtn() {
        return rightButton;
    }

    /**
     * Sets the image, background and listener; the button ends up visible.
     */
    public void setLeftBtn(int res, int bg,
                           View.OnClickListener listener) {
        setLeftBtnRes(res);
        setLeftBtnBg(bg);
        leftButton.setOnClickListener(listener);
    }

    /**
     * Sets only the image and listener, leaving the current background as it is.
     */
    public void setLeftBtn(int res,
                           android.view.View.OnClickListener listener) {
        setLeftBtnRes(res);
        leftButton.setOnClickListener(listener);
    }

    public void setLeftBtn(boolean isShow) {
        if (isShow) {
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    public void setLeftBtnBg(int res) {
        leftButton.setBackgroundResource(res);
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftBtnRes(int res) {
        leftButton.setImageResource(res);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightBtn(int bg, String text,
                            View.OnClickListener listener) {
        setRightBtnBg(bg);
        setRightBtnText(text);
        rightButton.setOnClickListener(listener);
    }

    /**
     * Keeps the existing background and changes only the label and listener.
     */
    public void setRightBtn(String text,
                            View.OnClickListener listener) {
        setRightBtnText(text);
        rightButton.setOnClickListener(listener);
    }

    public void setRightBtn(boolean isShow) {
        if (isShow) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    public void setRightBtnBg(int res) {
        rightButton.setBackgroundResource(res);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * Replaces only the listener, leaving the text, background and visibility as they are.
     */
    public void setRightBtnListener(
            android.view.View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * GONE removes the divider's height from the layout; INVISIBLE would keep it.
     */
    public void setTopDivider(boolean isShow) {
        if (isShow) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }
    }
}
