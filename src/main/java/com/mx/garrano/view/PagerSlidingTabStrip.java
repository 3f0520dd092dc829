package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器: 一行标签, 当前标签下画一条指示线
 * 可以和ViewPager联动(setViewPager), 也可以单独使用(setTabs + onTabClickListener)
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 单独使用时标签的点击回调 */
	public interface onTabClickListener {
		void onTabClick(int position);
	}

	private final PageListener pageListener = new PageListener();
	private OnPageChangeListener delegatePageListener;
	private onTabClickListener tabClickListener;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private String[] titles;

	private int tabCount;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private Paint rectPaint;
	private int indicatorColor = 0xFF2E9AFE;
	private int underlineColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int indicatorWidth = 0;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF2E9AFE;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Lets the weighted tabs stretch over the full width when they fit on screen.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default. Without this the underline and indicator are never
		// drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(2);
		underlineHeight = dp(1);
		tabPadding = dp(12);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 和ViewPager联动, 标签文字取自适配器的getPageTitle
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Clears the titles so that notifyDataSetChanged takes tab count and titles from the pager
		// adapter.
		this.titles = null;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces any listener already on the pager. Other listeners must be set through this
		// strip's setOnPageChangeListener, which PageListener forwards to.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 不用ViewPager, 直接给出标签文字和选中的位置; 选中的标签随即按点击处理(调用方靠它加载首页数据)
	 */
	public void setTabs(String[] titles, int selected, onTabClickListener listener) {
		this.pager = null;
		this.titles = titles;
		this.tabClickListener = listener;
		this.selectedPosition = selected;
		this.currentPosition = selected;
		this.currentPositionOffset = 0f;
		notifyDataSetChanged();
		// The listener receives selected exactly as passed, after notifyDataSetChanged.
		if (listener != null) {
			listener.onTabClick(selected);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 指示线的宽度(像素), 0为标签的宽度
	 */
	public void setIndicatorWidth(int indicatorWidth) {
		this.indicatorWidth = indicatorWidth;
		invalidate();
	}

	/**
	 * 标签左右的内边距(像素)
	 */
	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPadding = paddingPx;
		updateTabStyles();
	}

	/**
	 * 重新生成标签
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		if (pager != null) {
			tabCount = pager.getAdapter().getCount();
		} else {
			tabCount = titles == null ? 0 : titles.length;
		}
		for (int i = 0; i < tabCount; i++) {
			CharSequence title;
			if (pager != null) {
				title = pager.getAdapter().getPageTitle(i);
			} else {
				title = titles[i];
			}
			addTextTab(i, title == null ? "" : title.toString());
		}
		if (pager != null) {
			currentPosition = pager.getCurrentItem();
			selectedPosition = currentPosition;
		}
		// Keeps the position on an existing tab. Example: 5 with 3 tabs becomes 2. With no tabs it
		// becomes 0.
		if (currentPosition >= tabCount) {
			currentPosition = Math.max(0, tabCount - 1);
			selectedPosition = currentPosition;
		}
		updateTabStyles();
		// Posted so the scroll runs after the new tabs are laid out. Before layout their getLeft
		// is 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a pager the click only moves the pager. Styles and the indicator follow
				// through onPageSelected.
				if (pager != null) {
					pager.setCurrentItem(position);
				} else {
					selectedPosition = position;
					currentPosition = position;
					currentPositionOffset = 0f;
					updateTabStyles();
					scrollToChild(position, 0);
					invalidate();
					if (tabClickListener != null) {
						tabClickListener.onTabClick(position);
					}
				}
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			v.setPadding(tabPadding, 0, tabPadding, 0);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				// Pixels, because tabTextSize is already converted from sp.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Leaves the target tab a third of the width in from the left edge. The first tab at rest
		// stays flush. Example: width 900, tab left 1200 gives scrollX 900. Negative results clamp
		// to 0.
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 3;
		}
		scrollTo(Math.max(0, newScrollX), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		final int height = getHeight();
		// 底线
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 当前标签的指示线, 滑动时在两个标签之间过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Moves linearly between the two tabs while paging. Example: offset 0.25, current left
			// 0, next left 200 gives a left of 50.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// A set width narrower than the tab is centred under it. A wider one falls back to the
		// tab's width.
		if (indicatorWidth > 0 && indicatorWidth < lineRight - lineLeft) {
			float center = (lineLeft + lineRight) / 2f;
			lineLeft = center - indicatorWidth / 2f;
			lineRight = center + indicatorWidth / 2f;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The pixel offset is the same fraction of the current tab's width, so the strip
				// scrolls along with the page.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Snaps to the settled tab once paging stops.
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
