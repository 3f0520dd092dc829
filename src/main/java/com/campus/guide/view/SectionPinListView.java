package com.campus.guide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ListAdapter;

/**
 * ListView counterpart of SectionPinExpendView: draws the nearest header row (item view type 0 of a
 * MultiItemTypeAdapter, or isSection of a SectionPinAdapter) pinned at the top, pushing it up as the
 * next header arrives.
 */
public class SectionPinListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollListener scrollListener = null;
	private View sectionView = null;
	private boolean sectionPinEnabled = true;
	private float pinOffset = 0f;
	private int stickySection = -1;
	private int measureMode = MeasureSpec.EXACTLY;
	// The adapter as set, without the wrapper getAdapter returns once header views are added, so
	// its positions exclude the headers.
	private ListAdapter adapter = null;

	
	public SectionPinListView(Context context) {
		this(context, null);
	}

	public SectionPinListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionPinListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sectionPinEnabled = true;
		// The view keeps itself as the real scroll listener; the outside one set through
		// setOnScrollListener is forwarded to.
		super.setOnScrollListener(this);
	}

	private View getSectionView(int position) {
		if (adapter != null) {
			return adapter.getView(position, null, this);
		}
		return null;
	}

	

	/**
	 * Measures the pinned header to the list width and to its fixed height, or its natural height
	 * if none is set.
	 */
	private void measureAndLayout(View view) {
		if (!view.isLayoutRequested()) {
			return;
		}

		int measureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), measureMode);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int childHeightSpec;

		if (params != null && params.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		view.measure(measureSpec, childHeightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * Walks backward from from to the nearest header; -1 when none or the adapter is not a
	 * SectionPinAdapter.
	 */
	private int findSectionIndex(int from) {
		if (adapter == null) {
			return -1;
		}
		for (int i = from; i >= 0; i--) {
			if (isSection(i))
				return i;
		}
		return -1;
	}

	/**
	 * A SectionPinAdapter says itself which rows are headers; for other adapters the rows of view
	 * type 0 (the first delegate of a MultiItemTypeAdapter) are the headers.
	 */
	private boolean isSection(int position) {
		if (adapter instanceof SectionPinAdapter) {
			return ((SectionPinAdapter) adapter).isSection(position);
		}
		return adapter.getItemViewType(position) == 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the pinned header covers the rows; pinOffset is zero or
		// negative and slides it up.
		if (getAdapter() == null || sectionView == null || !sectionPinEnabled) {
			return;
		}
		int saved = canvas.save();
		canvas.translate(0f, pinOffset);
		canvas.clipRect(0, 0, getWidth(), sectionView.getMeasuredHeight());
		sectionView.draw(canvas);
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureMode = MeasureSpec.getMode(widthMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (scrollListener != null) {
			scrollListener.onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		int headerCount = this.getHeaderViewsCount();
		if (adapter != null && sectionPinEnabled && firstVisibleItem >= headerCount) {
			if (adapter.getCount() > 0) {
				// Adapter positions exclude list header views, so the first visible index is
				// shifted by their count.
				firstVisibleItem -= headerCount;
				int sectionIndex = findSectionIndex(firstVisibleItem);
				// The header view is rebuilt only when another header comes to the top.
				if ((sectionIndex != -1) && (stickySection != sectionIndex)) {
					stickySection = sectionIndex;
					sectionView = getSectionView(sectionIndex);
					measureAndLayout(sectionView);
				}
				if (sectionView != null) {
					pinOffset = 0f;
					for (int i = 0; i < visibleItemCount; i++) {
						if (i + firstVisibleItem >= adapter.getCount() || !isSection(i + firstVisibleItem))
							continue;
						View section = getChildAt(i);
						if (section == null)
							continue;
						int top = section.getTop();
						int height = sectionView.getHeight();
						section.setVisibility(View.VISIBLE);
						// A header row 0 < top < height pushes the pinned copy up by height - top;
						// e.g. height 40, top 10 gives offset -30.
						if ((top < height) && (top > 0)) {
							pinOffset = top - height;
						} else if (top <= 0) {
							// hide section view
							section.setVisibility(View.INVISIBLE);
						}
					}
					invalidate();
				}
			}
		} else {
			// hide section view.
			sectionView = null;
			pinOffset = 0f;
			stickySection = -1;
			for (int i = 0; i < visibleItemCount; i++) {
				View view = getChildAt(i);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setSectionPinEnable(boolean enable) {
		sectionPinEnabled = enable;
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);
	}

}
