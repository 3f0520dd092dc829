package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签(tag)为"sticky"的子控件滚动到顶部后固定显示在顶部
 * 改变控件的标签后要调用notifyStickyAttributeChanged
 */
public class StickyScrollView extends ScrollView {
	public static final String STICKY_TAG = "sticky";

	private final List<View> stickyViews = new ArrayList<View>();
	private View currentlyStickingView;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重新查找标签为sticky的控件
	 */
	public void notifyStickyAttributeChanged() {
		stickyViews.clear();
		if (getChildCount() > 0) {
			// Only the first child is searched, the single content child of a ScrollView.
			findStickyViews(getChildAt(0));
		}
		doTheStickyThing();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rescans after every layout, so tag changes also take effect on the next layout.
		notifyStickyAttributeChanged();
	}

	private void findStickyViews(View view) {
		if (STICKY_TAG.equals(view.getTag())) {
			stickyViews.add(view);
			// Does not descend into a sticky view, so sticky views nested inside it are never
			// found.
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findStickyViews(group.getChildAt(i));
			}
		}
	}

	/** 控件相对于滚动内容顶部的位置 */
	private int getTopInContent(View v) {
		int top = v.getTop();
		View parent = (View) v.getParent();
		// Adds the parents' tops up to this view. It stops at a parent that is not a View, when
		// the view is detached.
		while (parent != null && parent != this) {
			top += parent.getTop();
			if (!(parent.getParent() instanceof View)) {
				break;
			}
			parent = (View) parent.getParent();
		}
		return top;
	}

	private void doTheStickyThing() {
		View viewThatShouldStick = null;
		int best = Integer.MIN_VALUE;
		for (View v : stickyViews) {
			int top = getTopInContent(v) - getScrollY();
			// Picks the sticky view nearest above the top edge. Example: tops -300 and -40 make
			// the one at -40 stick.
			if (top <= 0 && top > best) {
				best = top;
				viewThatShouldStick = v;
			}
		}
		currentlyStickingView = viewThatShouldStick;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		doTheStickyThing();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View v = currentlyStickingView;
		if (v != null && v.getVisibility() == View.VISIBLE) {
			canvas.save();
			// The canvas is in content coordinates, so drawing at getScrollY keeps the copy at the
			// visible top. The view is still also drawn in its own place.
			canvas.translate(getPaddingLeft() + v.getLeft(), getScrollY());
			canvas.clipRect(0, 0, v.getWidth(), v.getHeight());
			v.draw(canvas);
			canvas.restore();
		}
	}
}
