package com.campus.view.dialog;

/**
 * 提供给外部点击选项的监听接口
 */
public interface OnSheetItemClickListener {

    /**
     * 在某个选项被点击的时候调用
     */
	public void onClick(int which);
}
