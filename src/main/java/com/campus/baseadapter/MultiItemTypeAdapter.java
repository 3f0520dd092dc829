package com.campus.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.campus.baseadapter.base.ItemViewDelegate;

import java.util.List;

/**
 * 支持多种列表项布局的通用适配器:每种布局由一个ItemViewDelegate描述
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<ItemViewDelegate<T>>();
    private Object tag;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        // Keys run 0, 1, 2 in the order added and double as view types, which the list needs to
        // stay below getViewTypeCount. Add all delegates before the adapter is set on a list.
        delegates.put(delegates.size(), itemViewDelegate);
        return this;
    }

    private boolean useItemViewDelegateManager() {
        return delegates.size() > 0;
    }

    @Override
    public int getViewTypeCount() {
        if (useItemViewDelegateManager()) {
            return delegates.size();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (useItemViewDelegateManager()) {
            T item = mDatas.get(position);
            // Delegates added later are tried first, so a later delegate overrides an earlier one
            // that also matches.
            for (int i = delegates.size() - 1; i >= 0; i--) {
                if (delegates.valueAt(i).isForViewType(item, position)) {
                    return delegates.keyAt(i);
                }
            }
            // Every item must match some delegate, or its row cannot be built.
            throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
        }
        return super.getItemViewType(position);
    }

    protected int getLayoutId(int position) {
        return delegates.get(getItemViewType(position)).getItemViewLayoutId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list only passes back a convertView of the same view type, so a recycled holder
        // already has this row's layout.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, getLayoutId(position), position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    protected void convert(ViewHolder viewHolder, T item, int position) {
        delegates.get(getItemViewType(position)).convert(viewHolder, item, position);
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getItemViewType are only called for positions
        // below this count.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<T> datas) {
        // This does not call notifyDataSetChanged; the caller must do that after swapping the
        // list.
        this.mDatas = datas;
    }

    /**
     * 调用方自己保存的标记(如当前选中的位置)
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
