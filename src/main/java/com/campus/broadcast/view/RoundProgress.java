package com.campus.broadcast.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形进度条(布局中以此名使用,实现见 specialexamination.view.RoundProgress)
 */
public class RoundProgress extends com.campus.specialexamination.view.RoundProgress {

	/**
	 * This is the only constructor. Create the view from layout XML, or in code with null attrs.
	 */
	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
