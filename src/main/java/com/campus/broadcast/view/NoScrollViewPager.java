package com.campus.broadcast.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可禁止左右滑动的ViewPager(布局中以此名使用,实现见 specialexamination.view.NoScrollViewPager)
 */
public class NoScrollViewPager extends com.campus.specialexamination.view.NoScrollViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	/**
	 * This constructor is needed for inflation from layout XML; the one-argument form is for
	 * creating the view in code.
	 */
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
