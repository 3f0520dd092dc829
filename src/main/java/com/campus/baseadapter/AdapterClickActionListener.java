package com.campus.baseadapter;

/**
 * 列表项内的点击事件回调:位置和动作类型
 */
public interface AdapterClickActionListener {
    /**
     * position is the row in the list. actionType tells which control in that row was clicked.
     */
    void dealClick(int position, int actionType);
}
