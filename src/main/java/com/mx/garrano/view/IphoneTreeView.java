package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表: 展开的分组滚动到顶部时, 分组的标题固定显示在列表顶部(像iPhone的通讯录),
 * 下一组上来时把它推上去; 点击固定的标题收起该组
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 适配器提供固定标题的状态和内容
	 */
	public interface IphoneTreeHeaderAdapter {
		/** 不显示固定标题 */
		int PINNED_HEADER_GONE = 0;
		/** 显示固定标题 */
		int PINNED_HEADER_VISIBLE = 1;
		/** 固定标题被下一组推上去 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * 固定标题的状态(0隐藏, 1显示, 2被推上), childPosition为-1表示分组行
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * 把分组的内容填到固定标题上
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * 记录点击固定标题后的分组状态
		 */
		void onHeadViewClick(int groupPosition, int status);

		/**
		 * 取得点击固定标题后记录的分组状态
		 */
		int getHeadViewClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private IphoneTreeHeaderAdapter headerAdapter;
	private View headerView;
	private boolean headerVisible;
	private int headerViewWidth;
	private int headerViewHeight;
	private float downX;
	private float downY;
	private int listViewHeight = -1;
	private OnScrollListener outerScrollListener;

	public IphoneTreeView(Context context) {
		super(context);
		registerListener();
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListener();
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerListener();
	}

	private void registerListener() {
		// The override of setOnScrollListener only stores the caller's listener, so the list's own
		// listener is registered here through super. This view then always receives scroll events
		// and forwards them.
		super.setOnScrollListener(this);
	}

	/**
	 * 设置固定标题使用的View(一般与分组行使用同一个布局)
	 */
	public void setHeaderView(View view) {
		headerView = view;
		// measureChild reads these params. The header is never added as a child, so nothing else
		// would give it layout params.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * 列表的最大高度(像素), 小于0不限制
	 */
	public void setListViewHeight(int height) {
		listViewHeight = height;
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof IphoneTreeHeaderAdapter) {
			headerAdapter = (IphoneTreeHeaderAdapter) adapter;
		} else {
			headerAdapter = null;
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not replace this view as the list's scroll listener. onScroll and
		// onScrollStateChanged forward to it after the pinned header is updated.
		outerScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default -1 means no limit. Any value from 0 up caps the measured height with
		// AT_MOST.
		if (listViewHeight > -1) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// An UNSPECIFIED height lets the header take its natural height, whatever height the
			// list is limited to.
			measureChild(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerViewWidth = headerView.getMeasuredWidth();
			headerViewHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Maps the first visible row to its group and child. The child is -1 on a group row, and
		// both are -1 on a list header or footer.
		final long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
		final int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
		final int childPos = ExpandableListView.getPackedPositionChild(flatPostion);
		if (headerView != null && headerAdapter != null) {
			int state = headerAdapter.getTreeHeaderState(groupPos, childPos);
			if (state != IphoneTreeHeaderAdapter.PINNED_HEADER_GONE) {
				// Places the header at the top. configureHeaderView below may move it up again for
				// the push-up state.
				headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			}
		}
		configureHeaderView(groupPos, childPos);
	}

	/**
	 * 按第一行所在的分组和子项更新固定标题
	 */
	public void configureHeaderView(int groupPosition, int childPosition) {
		// groupPosition is -1 when the first visible row is a list header or footer, so nothing is
		// pinned there.
		if (headerView == null || headerAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0 || groupPosition < 0) {
			headerVisible = false;
			return;
		}
		int state = headerAdapter.getTreeHeaderState(groupPosition, childPosition);
		switch (state) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
			headerAdapter.configureTreeHeader(headerView, groupPosition, childPosition, MAX_ALPHA);
			// Lays the header out again only when its top moved, so a scroll at rest does not
			// relayout it.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			}
			headerVisible = true;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// Example: header height 60, first row bottom 45 gives y = -15 and alpha = 255 * 45 /
			// 60 = 191. The header slides up 15 px and fades. A bottom at or below 60 keeps it in
			// place and opaque.
			int bottom = firstView == null ? headerViewHeight : firstView.getBottom();
			int y;
			int alpha;
			if (bottom < headerViewHeight) {
				y = bottom - headerViewHeight;
				alpha = MAX_ALPHA * (headerViewHeight + y) / headerViewHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			headerAdapter.configureTreeHeader(headerView, groupPosition, childPosition, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
			}
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && headerView != null) {
			// The header is not a child, so it is drawn only here, after the rows, covering them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible && headerView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// A down inside the header is consumed so the row underneath does not start a
				// press or scroll.
				if (downX <= headerViewWidth && downY <= headerViewHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				// Movement up to a full header width or height still counts as a tap on the
				// header.
				float offsetX = Math.abs(x - downX);
				float offsetY = Math.abs(y - downY);
				// 点击固定标题: 收起它所在的分组
				if (x <= headerViewWidth && y <= headerViewHeight && offsetX <= headerViewWidth
						&& offsetY <= headerViewHeight) {
					headerViewClick();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		// Uses the group of the first visible row, the same group the pinned header shows.
		long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		if (headerAdapter == null || groupPosition < 0) {
			return;
		}
		// The status recorded in the adapter decides the action, not the list's own expanded
		// state. 1 collapses and records 0; anything else expands and records 1.
		if (headerAdapter.getHeadViewClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			headerAdapter.onHeadViewClick(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			headerAdapter.onHeadViewClick(groupPosition, 1);
		}
		// Scrolls the group's row to the top after the change.
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		configureHeaderView(groupPosition, childPosition);
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
