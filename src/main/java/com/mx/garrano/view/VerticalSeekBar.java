/*
 * Turns a SeekBar on its side so that progress runs from bottom (0) to top (max). onMeasure and
 * onSizeChanged hand the base class swapped width and height. onDraw rotates the canvas so the
 * base's horizontal drawing fills the vertical view. onTouchEvent maps touch y to progress itself.
 * Inside a scrolling container, it starts a drag only once movement passes the touch slop. Each
 * progress change is followed by a swapped onSizeChanged call.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	/**
	 * This is the distance in pixels a move must exceed before a drag starts inside a scrolling
	 * container.
	 */
	private int touchSlop;
	private boolean inScrollingContainer = false;
	private boolean dragging;
	/**
	 * Recorded at ACTION_DOWN inside a scrolling container and compared with later moves.
	 */
	private float touchDownY;

	public VerticalSeekBar(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Maps y so the top of the track is max and the bottom is 0. Example: height 300 with padding
	 * 10/10 gives availableHeight 280; y 150 gives (280 - 150 + 10) / 280 = 0.5, which is progress
	 * 50 for max 100, plus touchOffset.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		int h = getHeight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		float mScale = 0f;
		float offset = 0f;
		int availableHeight = h - paddingTop - paddingBottom;
		int y = (int) event.getY();
		if (y > h - paddingBottom) {
			mScale = 0f;
		} else if (y < paddingTop) {
			mScale = 1f;
		} else {
			mScale = (float) (availableHeight - y + paddingTop) / (float) availableHeight;
			// touchOffset is added only for touches inside the track; touches past either end
			// clamp to exactly 0 or max.
			offset = touchOffset;
		}
		int progress = (int) (offset + mScale * getMax());
		setProgress(progress);
	}

	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	void startDragging() {
		dragging = true;
	}

	void stopDragging() {
		dragging = false;
	}

	public boolean isInScrollingContainer() {
		return inScrollingContainer;
	}

	/**
	 * Added to computed progress for in-track touches; it defaults to 0.
	 */
	float touchOffset;

	// 该方法对内容画布的作用是逆时针旋转90度
	protected synchronized void onDraw(Canvas c) {
		// With these two steps, a drawing point (x, y) lands at screen (y, height - x), so the
		// base's x = 0 start appears at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base measures with the specs swapped, so its long side comes from the height spec;
		// the result is then swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 如果用户在滚动容器中
			if (isInScrollingContainer()) {
				touchDownY = event.getY();
				return true;
			}
			setPressed(true);
			invalidate();
			startDragging();
			updateProgressFromTouch(event);
			disallowParentIntercept();
			// Re-applies the swapped size after the progress change.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				updateProgressFromTouch(event);
			} else {
				float y = event.getY();
				// A drag starts only when vertical movement exceeds touchSlop.
				if (Math.abs(y - touchDownY) > touchSlop) {
					setPressed(true);
					invalidate();
					startDragging();
					updateProgressFromTouch(event);
					disallowParentIntercept();
				}
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		// A lift without a drag seeks to the lifted position as a tap.
		case MotionEvent.ACTION_UP:
			if (dragging) {
				updateProgressFromTouch(event);
				stopDragging();
				setPressed(false);
			} else {
				// Touch up when we never crossed the touch slop threshold
				// should be interpreted as a tap-seek to that location.
				startDragging();
				updateProgressFromTouch(event);
				stopDragging();
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
			break;

		}
		// Every event on an enabled bar is consumed.
		return true;
	}

	public void setInScrollingContainer(boolean inScrollingContainer) {
		this.inScrollingContainer = inScrollingContainer;
	}

	/**
	 * Overridden so that programmatic progress changes also re-apply the swapped size.
	 */
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
