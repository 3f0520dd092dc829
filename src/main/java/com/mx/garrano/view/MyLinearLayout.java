/*
 * A LinearLayout that records the left, top and right system window insets and strips them before
 * normal handling, so children are fitted only to the bottom inset.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
	/**
	 * Indices 0, 1 and 2 hold left, top and right; index 3 is never written and stays 0.
	 */
	private int[] systemInsets = new int[4];

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Record the left, top and right insets and consume them, passing only the bottom inset on.

	@Override
    protected final boolean fitSystemWindows(Rect insets) {
    	// Below API 19 the insets reach the superclass untouched.
    	if (Build.VERSION.SDK_INT >= 19) {
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

	@Override
	public final WindowInsets onApplyWindowInsets(android.view.WindowInsets insets) {
		// On API 20 and later the WindowInsets route is taken; on older levels the insets come
		// back as received, without superclass handling.
		if (Build.VERSION.SDK_INT >= 20) {
			systemInsets[0] = insets.getSystemWindowInsetLeft();
			systemInsets[1] = insets.getSystemWindowInsetTop();
			systemInsets[2] = insets.getSystemWindowInsetRight();
			WindowInsets wi = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
			wi = super.onApplyWindowInsets(wi);
			return wi;
		}

		return insets;
	}
}
