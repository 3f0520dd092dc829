package com.campus.broadcast.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向ListView(布局中以此名使用,实现见 com.campus.hscroll.HorizontalListView)
 */
public class HorizontalListView extends com.campus.hscroll.HorizontalListView {

	public HorizontalListView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor. Without it, using this class in XML fails.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
