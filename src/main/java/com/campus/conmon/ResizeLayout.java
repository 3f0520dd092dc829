/*
 * A LinearLayout that reports each size change to at most one listener, after the superclass has
 * handled it. Calling setOnResizeListener again replaces the previous listener.
 */
package com.campus.conmon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸改变时通知监听器的layout
 *
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener resizeListener;  
    public interface OnResizeListener {  
       void OnResize(int w, int h, int oldw, int oldh);  
    }  
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
       // Without a listener the change is handled by LinearLayout alone; passing null to the
       // setter turns notification off.
       if(resizeListener!=null){  
           resizeListener.OnResize(w, h, oldw, oldh);  
       }  
    }  
    public void setOnResizeListener(OnResizeListener listener){  
        resizeListener=listener;  
    }  
}
