package com.campus.conmon;

import java.io.Serializable;

/**
 * 列表数据的公共部分:名称
 */
public class BaseData implements Serializable {
	/**
	 * Subclasses inherit Serializable, so any field they add must be serializable too.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
