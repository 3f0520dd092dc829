package com.campus.baseadapter;

import android.content.Context;

import com.campus.baseadapter.base.ItemViewDelegate;

import java.util.List;

/**
 * 只有一种列表项布局的通用适配器:子类只需实现convert
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // This single delegate claims every item, so there is one view type and every row uses
        // layoutId.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                // This forwards to the subclass. CommonAdapter.this is needed because the
                // anonymous delegate has a convert of its own.
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    @Override
    protected abstract void convert(ViewHolder viewHolder, T item, int position);
}
