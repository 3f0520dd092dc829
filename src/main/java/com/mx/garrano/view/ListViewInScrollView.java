/*
 * A ListView meant to sit inside a scrolling parent: it replaces the height measure spec so the
 * list measures up to a caller-set height, or, when that is 1 or less, effectively all of its
 * rows, leaving scrolling to the parent.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {

    /**
     * Height cap in pixels from setListViewHeight; values of 1 or less pick the unbounded case,
     * where Integer.MAX_VALUE >> 2 keeps the size within the bits MeasureSpec reserves for it.
     */
    private int listViewHeight;

    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 获取列表的总高度（因为ListView的滑动已经借助于ScrollView，所以给ListView设置了一个总高度，那么ListView也就不存在滑动了）
     * @return
     */
    public int getListViewHeight() {
        return listViewHeight;
    }

    /// {@inheritDoc}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置自定义高度，让ListView在滑动的时候不会显示滚动条
        super.onMeasure(widthMeasureSpec,
                listViewHeight > 1 ? MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
    
    public void setListViewHeight(int n) {
        listViewHeight = n;
    }
}
