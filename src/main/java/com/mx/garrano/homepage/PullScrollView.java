/*
 * A layout that lets the user pull its scroll view down to reveal a refresh header (bottomView)
 * and, optionally, a further panel (topView) stacked above it. It moves its children down by
 * scrolling itself to a negative scrollY, and it drives the settle animations through a Scroller
 * that computeScroll steps each frame. A drag is taken over only when the inner scroll view sits
 * at its top and the finger has moved more than the touch slop. On release the view snaps back,
 * holds or starts a refresh, depending on the pulled distance and the PullState. State changes go
 * to the optional listener, and tab visibility is posted on the EventBus as the view opens or
 * returns.
 */
package com.mx.garrano.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

public class PullScrollView extends RelativeLayout {
	private int lastY;
	private Scroller scroller;
	/** 判断是否会滑动的Y范围，超过此范围才会滑动 */
	private int touchSlop;
	/** 是否可以下拉 */
	private boolean canPullDown = true;
	private StateChangedListener stateListener;
	private OnRefreshListener refreshListener;
	/** 下拉状态 */
	private PullState state = PullState.REST;
	/**
	 * Children are taken from the inflated layout in order: with three children they are the top
	 * panel, the refresh header and the scroll view; with two, the header and the scroll view;
	 * with one, just the scroll view.
	 */
	private ViewGroup topView, bottomView;
	private ScrollView scrollView;
	/** 下拉头部回滚的刷新高度 */
	private int bottomHeight = 0, topHeight = 0;

	public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroll(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroll(context);
	}

	public PullScrollView(Context context) {
		super(context);
		initScroll(context);
	}

	/**
	 * 滑动到0，相对“下拉初始位置＋刷新高度”的偏移量需要乘以-1
	 */
	private void backToTop() {
		// Scrolling by the negative of the current offset always ends at scrollY 0.
		animateScrollBy(-getScrollY());
		// 设置滚动到顶部出现tab页
		EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.VISIBLE));
	}

	/**
	 * 开始带缓冲动画滑动
	 * 
	 * @param dy
	 *            y轴滑动偏移量
	 */
	private void animateScrollBy(int dy) {
		// The scroller runs for 340 ms from the current offset; postInvalidate leads to
		// computeScroll, which applies each step until the scroller finishes.
		scroller.startScroll(0, getScrollY(), 0, dy, 340);
		postInvalidate();
	}

	private void initScroll(Context context) {
		this.touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		this.scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * 修改并返回刷新状态
	 * 
	 * @param state
	 * @return 状态已改变 改变状态并回调
	 */
	private boolean setState(PullState state) {
		// Listeners are called only on an actual change, and the return value tells callers
		// whether one occurred.
		if (this.state != state) {
			this.state = state;
			if (stateListener != null)
				stateListener.changed(state);
			return true;
		}
		return false;
	}

	/**
	 * 滚屏动作
	 * 
	 * @param disY
	 *            移动距离
	 */
	private void dragScroll(int disY) {
		// Scrolls only while the resulting offset stays zero or negative; a move that would go
		// positive snaps to 0 instead, e.g. scrollY -30 with disY 50 would give 20, so it snaps to
		// 0.
		if (getScrollY() <= 0 && getScrollY() + disY <= 0)
			scrollBy(0, disY);
		else
			scrollTo(0, 0);
		setState(PullState.MOVE);
	}

	/**
	 * 刷新头高度
	 */
	private int getBottomViewHeight() {
		return bottomView.getMeasuredHeight();
	}

	/**
	 * ScrollView是否在顶部
	 */
	private boolean getTopPosition() {
		if (scrollView.getScrollY() <= 0)
			return true;
		return false;
	}

	/**
	 * TopView高度 不同于topView.getHeight()，获取未显示的view高度
	 */
	private int getTopViewHeight() {
		return topView.getMeasuredHeight();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		getTopPosition();
		return super.dispatchTouchEvent(ev);
	}

	public PullState getPullState() {
		return state;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		if (childCount > 3) {
			throw new RuntimeException("子孩子最多只能有三个");
		} else if (childCount == 3) {
			topView = (ViewGroup) getChildAt(0);
			bottomView = (ViewGroup) getChildAt(1);
			scrollView = (ScrollView) getChildAt(2);
		} else if (childCount == 2) {
			bottomView = (ViewGroup) getChildAt(0);
			scrollView = (ScrollView) getChildAt(1);
		} else
			scrollView = (ScrollView) getChildAt(0);
	}

	/**
	 * 是否拦截 拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Once the view is already pulled (negative scrollY), nothing is intercepted, and
		// onTouchEvent keeps handling the gesture.
		if (!canPullDown || getScrollY() < 0)
			return false;

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = (int) e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) e.getY() - lastY;
			// 如果ScrollView已到顶部，并下滑超过了一定数值则拦截
			if (getTopPosition() && dy > touchSlop) {
				// Returning true hands the rest of the gesture to onTouchEvent, which measures
				// from the lastY recorded on the down press.
				e.setAction(MotionEvent.ACTION_DOWN);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// bottomView在list上方，所以需要放到初始不可见的位置
		if (bottomView != null) {
			bottomHeight = getBottomViewHeight();
			bottomView.layout(l, -bottomHeight, r, t);
		} else
			bottomHeight = 0;
		// scrollView占满布局
		scrollView.layout(0, 0, r - l, b - t);
		// 都显示了，topView才放到初始不可见的位置
		if (topView != null) {
			topHeight = getTopViewHeight();
			topView.layout(l, -bottomHeight - topHeight, r, t);
		}
	}

	/**
	 * 是否下拉 操作，false 不下拉 true 下拉 手指移动事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// In COVER the view ignores touches, so the opened panel stays put until the state is
		// changed from code.
		if (state == PullState.COVER || !canPullDown)
			return false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = (int) e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (e.getY() - lastY);
			// 如果ScrollView已到顶部才拉动整个scrollView
			if (getTopPosition() && getScrollY() <= 0)
				dragScroll((int) (-dy * 0.8));
			lastY = (int) e.getY();
			break;
		case MotionEvent.ACTION_UP:
			int y = getScrollY();
			// 松手后，如果是下拉状态则设置下拉刷新状态，未达到刷新距离则返回
			if (state == PullState.ON_REFRESH && y < 0
					&& Math.abs(y) > bottomHeight) {
				// The target offset is minus (bottomHeight + topHeight + 65 dp), so with a 150 px
				// header, no top panel and density 3, the view settles at scrollY -345.
				animateScrollBy(-getScrollY() - bottomHeight - topHeight
						- PreferencesUtils.dip2px(getContext(), 65));
				// Only when a top panel exists does the view enter COVER and hide the tabs.
				if (topHeight != 0) {
					setState(PullState.COVER);

					// 设置滚动到顶部隐藏tab页
					EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.GONE));
				}

			} else if (state == PullState.ON_REFRESH && y < 0
					&& Math.abs(y) < bottomHeight) {
				// 正在刷新且未达到刷新距离时保持不动
			} else if (y <= 0 && Math.abs(y) < bottomHeight) {
				backToTop();
				// 回到顶部后设置为初始状态
				postDelayed(new Runnable() {

					@Override
					public void run() {
						setState(PullState.REST);
					}
				}, 320L);
			} else if (y < 0 && Math.abs(y) > bottomHeight
					&& state != PullState.ON_REFRESH) {
				// Without a listener the state stays unchanged, yet the view still animates open.
				if(refreshListener != null){
					setState(PullState.ON_REFRESH);
					refreshListener.refresh();
				}
				animateScrollBy(-getScrollY() - bottomHeight - topHeight
						- PreferencesUtils.dip2px(getContext(), 65));
				if (topHeight != 0) {
					setState(PullState.COVER);

					// 设置滚动到顶部隐藏tab页
					EventBus.getDefault().post(new ITabEvent(ITabEvent.TabStatus.GONE));
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 滚回顶部
	 */
	public void return2Top() {
		try {
			// Only the inner scroll view is moved; this layout's own offset is left as it is.
			scrollView.smoothScrollTo(0, 0);
			postInvalidate();
			setState(PullState.REST);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置是否可以下拉
	 * 
	 * @param canPullDown
	 */
	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setStateChangedListener(StateChangedListener listener) {
		this.stateListener = listener;
	}

	/**
	 * 调用刷新方法 手动刷新，不是下拉刷新
	 */
	public void stopRefresh() {
		// Closes any pulled-open content, resets to REST after 320 ms and calls the refresh
		// listener; nothing happens when pulling is disabled.
		if (canPullDown) {
			backToTop();
			// 回到顶部后设置为初始状态
			postDelayed(new Runnable() {

				@Override
				public void run() {
					setState(PullState.REST);
				}
			}, 320L);
			if (refreshListener != null)
				refreshListener.refresh();
		}
	}

	/** 下拉状态 */
	public enum PullState {
		/** 初始状态 */
		REST,
		/** 正在刷新 */
		ON_REFRESH,
		/** 顶部在父容器的上部 */
		COVER,
		/** MOVE状态 */
		MOVE;
	}

	/** 设置状态监听 */
	public interface StateChangedListener {
		public void changed(PullState state);
	}

	/** 刷新监听 */
	public interface OnRefreshListener {
		public void refresh();
	}
}
