package com.campus.empty;

/**
 * 无数据时点击事件监听
 * 
 */
public interface EmptyClickListener {
	/**
	 * 刷新的方法
	 * @return void
	 */
	public void reload();
	
	/**
	 * empty界面上相关按钮的点击事件
	 * @return void
	 */
	public void toRelated();
}
