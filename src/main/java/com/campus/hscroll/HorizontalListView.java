package com.campus.hscroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表:按适配器从左到右排列子项,可拖动、甩动,点击子项回调OnItemClickListener。
 * 设置了GestureFinishListener时,松手后把拖动距离交给它处理(由它决定滚到哪里)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * 拖动结束的回调,moveDistance>0表示向右拖
	 */
	public interface GestureFinishListener {
		void gestureFinish(float moveDistance);
	}

	protected ListAdapter mAdapter;
	/**
	 * mLeftViewIndex is the adapter position just left of the first child, and mRightViewIndex the
	 * one just past the last child. Children 3..5 on screen give 2 and 6.
	 */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * mCurrentX is the scroll offset the children are laid out for. mNextX is the offset the next
	 * layout moves them to.
	 */
	protected int mCurrentX;
	protected int mNextX;
	/**
	 * This stays at MAX_VALUE until fillListRight measures the last item, so scrolling right has
	 * no bound before then.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * This is the left of the first child relative to this view, so it is zero or negative.
	 */
	private int mDisplayOffset = 0;
	protected Scroller mScroller;
	private GestureDetector mGesture;
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private OnItemSelectedListener mOnItemSelected;
	private OnItemClickListener mOnItemClicked;
	private OnItemLongClickListener mOnItemLongClicked;
	private GestureFinishListener gestureFinishListener;
	private boolean mDataChanged = false;
	private float downX;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	/**
	 * A new Scroller and GestureDetector are made on each call, so a running fling is dropped.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	public void setGestureFinishListener(GestureFinishListener gestureFinishListener) {
		this.gestureFinishListener = gestureFinishListener;
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mOnItemSelected = listener;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClicked = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClicked = listener;
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only a flag is set here; onLayout rebuilds the children and keeps the scroll
			// position. onInvalidated instead goes back to offset 0.
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// The children are rebuilt from position 0 and then moved to the old offset through
		// mNextX, which also recomputes mMaxX.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is positive when the content moves right. mCurrentX 100 and mNextX 130 give -30, so
		// the children shift left by 30.
		int dx = mCurrentX - mNextX;
		// Removing comes first so the dropped views are queued for reuse by fillList. Positioning
		// comes last, once the child order is final.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// The request is posted, not made inside this layout pass. Each following pass advances
		// the scroller one step.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * The edges are the children's positions before the shift, which is why every check adds dx.
	 */
	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// This is the offset at which the last item's right edge meets this view's right
				// edge. With mCurrentX 0, rightEdge 1500 and width 1080 it is 420, and it is 0
				// when all items fit.
				mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			// Index 0 prepends the view. mDisplayOffset moves left by its width so positionItems
			// starts it at the right place.
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child ending exactly at the left edge is dropped too. Its width goes into
		// mDisplayOffset so the next child keeps its place.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			// Removed views come back as convertView in the next getView call.
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// From here mDisplayOffset is in the shifted coordinates.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/**
	 * 平滑滚动到横向位置x
	 */
	public synchronized void scrollTo(int x) {
		// The scroll starts from mNextX, so a drag not yet laid out is counted.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// downX is taken before dispatch, so the listener gets the whole drag, positive to the
		// right. A cancelled gesture never reaches the listener.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even one a child has already handled.
		handled |= mGesture.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && gestureFinishListener != null) {
			gestureFinishListener.gestureFinish(ev.getX() - downX);
		}
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a rightward fling lowers x. The fling stays within
			// 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// A touch stops any running fling or smooth scroll.
		mScroller.forceFinished(true);
		return true;
	}

	private OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (gestureFinishListener != null) {
				// 由GestureFinishListener决定滚动位置
				return true;
			}
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which raises the offset.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					// Child 0 is the item after mLeftViewIndex, so child i is at position
					// mLeftViewIndex + 1 + i.
					int position = mLeftViewIndex + 1 + i;
					if (mOnItemClicked != null) {
						mOnItemClicked.onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					if (mOnItemSelected != null) {
						mOnItemSelected.onItemSelected(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					int position = mLeftViewIndex + 1 + i;
					if (mOnItemLongClicked != null) {
						mOnItemLongClicked.onItemLongClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					break;
				}
			}
		}

		private boolean isEventWithinView(MotionEvent e, View child) {
			// Screen coordinates are compared with the event's raw coordinates, so where the
			// parents sit does not matter.
			Rect viewRect = new Rect();
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			viewRect.set(left, top, right, bottom);
			return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
		}
	};
}
