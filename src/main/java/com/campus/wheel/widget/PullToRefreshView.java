package com.campus.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新容器:内容(列表或滚动视图)已在顶部时向下拉过一定距离,松开后回调OnHeaderRefreshListener;
 * 底部可显示一个“加载更多”条
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * 下拉刷新回调
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private TextView footerView;
	private int touchSlop;
	private float lastMotionY;
	private float downY;
	private boolean pulling = false;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added here so it follows the inflated children. A view built in code is
		// never inflated, so it has no footer and showFooter does nothing.
		footerView = new TextView(getContext());
		footerView.setGravity(Gravity.CENTER);
		footerView.setText("...");
		footerView.setVisibility(View.GONE);
		addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		onHeaderRefreshListener = headerRefreshListener;
	}

	/**
	 * 显示/隐藏底部的加载条(View.VISIBLE/View.GONE)
	 */
	public void showFooter(int visibility) {
		if (footerView != null) {
			footerView.setVisibility(visibility);
		}
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first visible child other than the footer is the one checked for top position.
			if (child != footerView && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	/**
	 * 内容是否已滚到顶部
	 */
	private boolean isContentAtTop() {
		View content = getContentView();
		if (content == null) {
			return true;
		}
		if (content instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) content;
			// An empty list counts as being at the top, so pulling is allowed.
			if (adapterView.getChildCount() == 0) {
				return true;
			}
			View first = adapterView.getChildAt(0);
			// Both conditions are needed: the first row is position 0 and it is not scrolled above
			// the top padding.
			return adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop();
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() == 0;
		}
		// Views that are neither lists nor ScrollViews always count as being at the top.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = e.getRawY();
			downY = lastMotionY;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastMotionY is not updated on moves, so this is the total drag since the down event.
			float deltaY = e.getRawY() - lastMotionY;
			if (deltaY > touchSlop && isContentAtTop()) {
				pulling = true;
				// Returning true takes over the gesture, and later moves go to onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// After an intercept, onTouchEvent gets no DOWN event, so downY comes from
			// onInterceptTouchEvent.
			float pullDistance = event.getRawY() - downY;
			if (pullDistance > 0) {
				pulling = true;
				// The content moves at half the finger's speed; for example, a 200 px pull gives
				// 100 px of top padding.
				setPadding(getPaddingLeft(), (int) (pullDistance / 2), getPaddingRight(), getPaddingBottom());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float distance = event.getRawY() - downY;
			// Padding snaps back to 0 on release or cancel, whether or not a refresh fires.
			setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
			// Half the distance must exceed four touch slops. For example, an 8 px slop needs a
			// pull of more than 64 px.
			if (pulling && distance / 2 > touchSlop * 4 && onHeaderRefreshListener != null) {
				onHeaderRefreshListener.onHeaderRefresh(this);
			}
			pulling = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
