/*
 * A ListView whose measured height is bounded by a caller-set value: -1 or less passes the
 * parent's height spec through unchanged, while 0 and above become an AT_MOST cap.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxListView extends ListView {



    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Starts at 0, which falls in the capped branch until another value is set.
     */
    private int listViewHeight;
    public int getListViewHeight() {
        return listViewHeight;
    }

    /// {@inheritDoc}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置自定义高度，让ListView在滑动的时候不会显示滚动条
        super.onMeasure(widthMeasureSpec, listViewHeight > -1 ? MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
    
    public void setListViewHeight(int n) {
        listViewHeight = n;
    }
}
