/*
 * A VideoView that takes whatever size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView{

	public MyVideoView(Context context) {
		super(context);
	}
	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 0 as the default size, getDefaultSize returns the spec size for exact and at-most
		// specs and 0 for unspecified ones.
		setMeasuredDimension(getDefaultSize(0,widthMeasureSpec) , getDefaultSize(0,heightMeasureSpec));
	}
}
