package com.campus.broadcast.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可移动ImageView(布局中以此名使用,实现见 com.mx.garrano.view.MoveImageView)
 */
public class MoveImageView extends com.mx.garrano.view.MoveImageView {

	/**
	 * The two-argument constructor is the one layout inflation calls, so keep it when changing
	 * this class.
	 */
	public MoveImageView(Context context) {
		super(context);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
