/*
 * Adapter base that tells a pinning list which positions are section headers.
 */
package com.campus.guide.view;

import android.widget.BaseAdapter;

public abstract class SectionPinAdapter extends BaseAdapter {

	public SectionPinAdapter() {
	}

	/**
	 * 判断位置的列表项是否为标题项
	 */
	public abstract boolean isSection(int position);
	

}
