package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 显示在目标控件角上的数字(未读数)
 * 可以放在布局中, 也可以用BadgeView(context, target)或setTargetView贴到目标控件上
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		this(context, (AttributeSet) null);
		// The badge stays hidden until show() is called.
		setVisibility(View.GONE);
		setTargetView(target);
	}

	private int dip2Px(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	private void init() {
		// Default params are wrap content, placed at the top right once the parent is a
		// FrameLayout.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		}
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
		// A 9dp radius on all eight corner values rounds the small badge into a pill or a circle.
		float r = dip2Px(9);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackground(background);
	}

	/**
	 * 把角标贴到目标控件上: 目标被放进一个FrameLayout, 角标显示在它的上层
	 */
	public void setTargetView(View target) {
		// Any earlier target is left first, so a badge sits on only one target. A null target just
		// detaches it.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		// A FrameLayout already stacks its children, so the badge is added above the target
		// directly.
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup parentContainer = (ViewGroup) parent;
			int index = parentContainer.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			// The target is wrapped. The wrapper takes the target's index, layout params and id,
			// so the parent's layout and lookups by id reach the wrapper. The target itself loses
			// its id.
			parentContainer.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			container.setId(target.getId());
			target.setId(View.NO_ID);
			parentContainer.addView(container, index, targetParams);
			// The target fills the wrapper. The badge is added last, so it draws on top.
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	/**
	 * 角标在目标上的位置, Gravity的组合
	 */
	public void setBadgeGravity(int gravity) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Only FrameLayout params have a gravity. Under any other parent this call does nothing.
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = gravity;
			setLayoutParams(lp);
		}
	}

	/**
	 * 角标位置: POSITION_TOP_LEFT等
	 */
	public void setBadgePosition(int position) {
		switch (position) {
		case POSITION_TOP_LEFT:
			setBadgeGravity(Gravity.LEFT | Gravity.TOP);
			break;
		case POSITION_BOTTOM_LEFT:
			setBadgeGravity(Gravity.LEFT | Gravity.BOTTOM);
			break;
		case POSITION_BOTTOM_RIGHT:
			setBadgeGravity(Gravity.RIGHT | Gravity.BOTTOM);
			break;
		case POSITION_CENTER:
			setBadgeGravity(Gravity.CENTER);
			break;
		// Unknown values, and POSITION_TOP_RIGHT, place the badge at the top right.
		default:
			setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			break;
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
