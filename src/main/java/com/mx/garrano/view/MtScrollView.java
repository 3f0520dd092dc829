/*
 * A ScrollView that permits vertical over-scroll only once the content has been scrolled past 200
 * pixels.
 */
package com.mx.garrano.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class MtScrollView extends ScrollView {
	private Context context;
	private int overScrollLimit;

	public MtScrollView(Context context) {
		super(context);
		this.context = context;
		initOverScrollLimit();
	}

	public MtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initOverScrollLimit();
	}

	public MtScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initOverScrollLimit();
	}

	private void initOverScrollLimit() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float density = metrics.density;

		// 200 density-independent pixels in physical pixels; at density 2.0 this is 400.
		overScrollLimit = (int) (200 * density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The vertical over-scroll limit becomes the current scroll position when it exceeds 200,
		// else 0: at scrollY 350 up to 350 pixels of over-scroll are allowed, at scrollY 150 none.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, scrollY > 200 ? scrollY : 0, isTouchEvent);
	}

}
