package com.campus.baseadapter.base;

import com.campus.baseadapter.ViewHolder;

/**
 * 多类型列表中的一种列表项:布局、是否适用、如何填充
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    /**
     * Return true for every item this delegate should draw. When several delegates match, the one
     * added last wins.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
