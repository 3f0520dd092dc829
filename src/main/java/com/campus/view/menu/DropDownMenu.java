package com.campus.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉筛选菜单:上方一排标签,点标签在下方展开对应的筛选视图(半透明遮罩盖住内容),再点或点遮罩收起
 */
public class DropDownMenu extends LinearLayout {

	private LinearLayout tabMenuView;
	private FrameLayout containerView;
	private FrameLayout popupMenuViews;
	private View maskView;
	/**
	 * 当前展开的标签位置,-1为没有展开
	 */
	private int currentTabPosition = -1;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabMenuView = new LinearLayout(context);
		tabMenuView.setOrientation(HORIZONTAL);
		tabMenuView.setBackgroundColor(Color.WHITE);
		addView(tabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		containerView = new FrameLayout(context);
		addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置标签、每个标签展开的视图和内容视图(内容视图已在别处布局时保持原位)
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		// Tab i opens popup i, so the two lists must match one to one.
		if (tabTexts.size() != popupViews.size()) {
			throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
		}
		// Clearing the container also detaches a content view added by an earlier call. It then
		// passes the parent check below and is added again, so repeated calls replace the tabs,
		// mask and popups rather than stacking them.
		tabMenuView.removeAllViews();
		containerView.removeAllViews();
		for (int i = 0; i < tabTexts.size(); i++) {
			addTab(tabTexts.get(i), i);
		}
		// A content view that already has another parent stays where it is. Only the mask and
		// popups then go into the container.
		if (contentView != null && contentView.getParent() == null) {
			containerView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		maskView = new View(getContext());
		maskView.setBackgroundColor(0x88888888);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		maskView.setVisibility(GONE);
		// Child order sets the stacking: content, then the mask over it, then the popups on top.
		// The mask therefore takes taps outside the open popup.
		containerView.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popupMenuViews = new FrameLayout(getContext());
		popupMenuViews.setVisibility(GONE);
		containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (View popup : popupViews) {
			// A popup still attached elsewhere is detached first, because addView throws if the
			// view already has a parent.
			if (popup.getParent() instanceof ViewGroup) {
				((ViewGroup) popup.getParent()).removeView(popup);
			}
			popup.setVisibility(GONE);
			popupMenuViews.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void addTab(String text, final int position) {
		TextView tab = new TextView(getContext());
		tab.setSingleLine();
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setTextColor(Color.DKGRAY);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tab.setPadding(padding, padding, padding, padding);
		tab.setText(text);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMenu(position);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the row.
		tabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	private void switchMenu(int position) {
		if (currentTabPosition == position) {
			closeMenu();
			return;
		}
		for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
			// Popup indexes match tab positions because both lists are added in the same order.
			popupMenuViews.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		}
		popupMenuViews.setVisibility(VISIBLE);
		maskView.setVisibility(VISIBLE);
		currentTabPosition = position;
	}

	/**
	 * 改变当前(或第一个)标签的文字
	 */
	public void setTabText(String text) {
		// closeMenu resets the position to -1, so text set after closing always goes to the first
		// tab.
		int position = currentTabPosition == -1 ? 0 : currentTabPosition;
		if (position < tabMenuView.getChildCount()) {
			((TextView) tabMenuView.getChildAt(position)).setText(text);
		}
	}

	/**
	 * 收起菜单
	 */
	public void closeMenu() {
		// Does nothing before setDropDownMenu has run, or when no tab is open.
		if (currentTabPosition != -1 && popupMenuViews != null) {
			popupMenuViews.setVisibility(GONE);
			maskView.setVisibility(GONE);
			currentTabPosition = -1;
		}
	}
}
