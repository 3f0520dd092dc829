package com.campus.wheel.widget;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {
	/**
	 * 条目数
	 */
	int getItemsCount();

	/**
	 * 第index个条目的文字
	 */
	String getItem(int index);

	/**
	 * 条目文字的最大长度,用于计算滚轮宽度
	 */
	int getMaximumLength();
}
