package com.mx.garrano.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger travel is divided by this before it resizes the header or adds to the pull-up
	 * distance, so a 90 px drag counts as 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * This is a pull-up distance in raw pixels, measured after the OFFSET_RADIO division. Beyond
	 * it the footer shows "ready". It is not converted from dp.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no gesture is in progress; onTouchEvent then takes the first event's y as the
	 * start.
	 */
	private float lastY = -1;
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	private LinearLayout headerView;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private int headerState = STATE_NORMAL;

	private LinearLayout footerView;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean isFooterReady = false;
	private int footerState = STATE_NORMAL;

	/**
	 * Cached from onScroll; the last-row checks in onTouchEvent compare against it.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initWithContext(Context context) {
		// Calls the superclass directly so this list gets the scroll events; the overridden
		// setOnScrollListener only stores the caller's listener, which onScroll and
		// onScrollStateChanged forward to.
		super.setOnScrollListener(this);
		// This is also the refresh threshold: a header taller than this on release starts a
		// refresh.
		headerHeight = dp(60);

		// 头部: 高度随下拉变化, 内容固定高度贴底显示
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerHint.setPadding(dp(8), 0, 0, 0);
		headerContent.addView(headerHint);
		// 上次刷新时间, 可由setShowHeadTime隐藏
		headerTime = new TextView(context);
		headerTime.setPadding(dp(8), 0, 0, 0);
		headerContent.addView(headerTime);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		// The header starts at height 0. The height in these layout params is the visible pull
		// amount that get/setHeaderVisibleHeight read and write.
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		// 底部: 点击加载更多
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, dp(12), 0, dp(12));
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		footerView.addView(footerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		footerHint = new TextView(context);
		footerHint.setText("查看更多");
		footerHint.setPadding(dp(8), 0, 0, 0);
		footerView.addView(footerHint);
		// Hidden until setPullLoadEnable(true) shows it.
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 并且要在setAdapter之前
		if (!isFooterReady) {
			isFooterReady = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	/**
	 * 是否在头部显示上次刷新时间
	 */
	public void setShowHeadTime(boolean show) {
		headerTime.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turning refresh off collapses the header at once, but pullRefreshing is left as it is.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多(显示底部)
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			footerView.setVisibility(View.GONE);
			footerView.setOnClickListener(null);
			pullLoading = false;
		} else {
			// Both branches clear pullLoading, so a load still marked as running cannot block the
			// next startLoadMore.
			pullLoading = false;
			footerView.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// Tapping the footer goes through the same guard as a release past the threshold.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新结束, 收起头部
	 */
	public void stopRefresh() {
		// Acts only after a refresh this list started; otherwise the hint and time text are left
		// untouched.
		if (pullRefreshing) {
			pullRefreshing = false;
			// The time is in 24-hour form, e.g. 14:05.
			headerTime.setText(new java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(new java.util.Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public View getFootView() {
		return footerView;
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	private void setHeaderState(int state) {
		// Repeat calls return early, so move events do not reset the hint text each time.
		if (state == headerState) {
			return;
		}
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			headerHint.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			headerHint.setText("正在加载...");
			break;
		default:
			headerHint.setText("下拉刷新");
			break;
		}
		headerState = state;
	}

	/**
	 * Unlike setHeaderState, this always reapplies the state, even when it is unchanged.
	 */
	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			footerHint.setText("松开载入更多");
			break;
		case STATE_LOADING:
			footerHint.setText("正在加载...");
			break;
		default:
			footerHint.setText("查看更多");
			break;
		}
		footerState = state;
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Upward drags can push the sum below zero; the height is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is truncated to int before it is added, so moves under 1 px after division are
		// lost.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to its first row while the header changes height.
		setSelection(0);
	}

	/**
	 * Runs on release. It collapses the header, or trims it to headerHeight while a refresh runs
	 * so the progress and hint stay visible.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// 正在刷新时只显示头部内容的高度
		if (pullRefreshing && height > headerHeight) {
			setHeaderVisibleHeight(headerHeight);
		} else if (!pullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	private void updateFooterHeight(float delta) {
		// Only the hint and progress change; the footer's height never does. While loading, the
		// loading state is kept.
		if (enablePullLoad && !pullLoading) {
			setFooterState(delta > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// A second start while loading, or with loading off, is ignored, so onLoadMore fires once
		// per load.
		if (pullLoading || !enablePullLoad) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	/**
	 * Upward movement since the last down or release, already divided by OFFSET_RADIO.
	 */
	private float pullUpDistance = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives without a down seen here, so its first delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, a downward move, or any move while the header is open, resizes it;
			// upward moves shrink it.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == totalItemCount - 1 && deltaY < 0) {
				pullUpDistance += -deltaY / OFFSET_RADIO;
				updateFooterHeight(pullUpDistance);
			}
			break;
		// Up, cancel and every other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only on release with the header taller than headerHeight and
				// none already running.
				if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// On release at the last row, a footer in the ready state starts loading.
			if (getLastVisiblePosition() == totalItemCount - 1 && footerState == STATE_READY) {
				startLoadMore();
			}
			pullUpDistance = 0;
			break;
		}
		// Always passes the event on, so ListView scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before forwarding. This count includes the header and footer, so position count-1
		// is the footer once it is added.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
