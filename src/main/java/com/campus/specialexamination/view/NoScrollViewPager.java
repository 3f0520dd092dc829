/*
 * A ViewPager whose finger swiping can be turned off. When noScroll is true, both touch handlers
 * return false, so the pager neither intercepts nor consumes gestures and they stay with its
 * children. setCurrentItem still changes pages from code in either mode.
 */
package com.campus.specialexamination.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

	/**
	 * Defaults to false, so swiping works until setNoScroll(true) is called.
	 */
	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * 禁止左右滑动 setNoScroll(true)
	 * 
	 * @param noScroll
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here stops the pager from taking a drag away from its child views.
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);

	}

}
