package com.campus.danger.bean;

/**
 * 类描述：统计页的提示项（名称、序号、图标）
 */
public class DangerTipBean {

	private String name;
	private int index;
	/**
	 * A drawable resource id, not a URL like Toplist.icon.
	 */
	private int iconRes;

	public DangerTipBean(String name, int index, int iconRes) {
		this.name = name;
		this.index = index;
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public int getIconRes() {
		return iconRes;
	}
}
