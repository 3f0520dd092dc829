/*
 * Lets the single content child of a ScrollView be dragged past its top or bottom edge at half the
 * finger distance, then slides it back when the finger lifts. onLayout records the child's normal
 * bounds, and dispatchTouchEvent moves the child with layout() relative to those bounds. Every
 * event still goes on to the ScrollView, so ordinary scrolling keeps working.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
	private View contentView;

	private float downY;
	private Rect originalRect = new Rect();

	private boolean atTopOnDown = false;
	private boolean atBottomOnDown = false;

	private boolean contentMoved = false;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isAtTop() {

		// Also true when the content ends above the visible bottom, so content shorter than the
		// view counts as both top and bottom and can be pulled either way.
		if (getScrollY() == 0
				|| contentView.getHeight() < getHeight() + getScrollY()) {
			return true;
		}

		return false;
	}

	private boolean isAtBottom() {
		if (contentView.getHeight() <= getHeight() + getScrollY()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			atTopOnDown = isAtTop();
			atBottomOnDown = isAtBottom();
			downY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// While a drag starts mid-content, the start point and edge flags are resampled on
			// each move, so once scrolling reaches an edge the overdrag is measured from there.
			if (!atTopOnDown && !atBottomOnDown) {
				downY = ev.getY();
				atTopOnDown = isAtTop();
				atBottomOnDown = isAtBottom();
			} else {
				int deltaY = (int) (ev.getY() - downY);
				boolean shouldMove = (atTopOnDown && deltaY > 0)
						|| (atBottomOnDown && deltaY < 0)
						|| (atBottomOnDown && atTopOnDown);
				if (shouldMove) {

					// Halved as an int; for example, an 81-pixel drag shifts the content 40
					// pixels.
					deltaY *= 0.5;

					contentView.layout(originalRect.left, originalRect.top
							+ deltaY, originalRect.right, originalRect.bottom
							+ deltaY);
					contentMoved = true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (contentMoved) {
				// Animates from the displaced top back to originalRect.top over 300 ms, while the
				// layout call below restores the real bounds at once.
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						contentView.getTop(), originalRect.top);
				animation.setDuration(300);
				contentView.startAnimation(animation);
				contentView.layout(originalRect.left, originalRect.top,
						originalRect.right, originalRect.bottom);
				atTopOnDown = false;
				atBottomOnDown = false;
				contentMoved = false;
			}
			break;
		}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			originalRect.set(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
		}
	}

	public ReboundScrollView(Context context) {
		super(context);
	}
}
