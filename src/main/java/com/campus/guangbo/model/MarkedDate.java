package com.campus.guangbo.model;

import java.io.Serializable;

/**
 * 功能: 用于存储被标记的日历中的日子以及类型.
 */
public class MarkedDate implements Serializable{

	/**
	 * 日期
	 */
	private String date = "";
	/**
	 * 标记的类型
	 */
	private int type = 0;

	/**
	 * A no-argument constructor, kept alongside the full one.
	 */
	public MarkedDate() {
	}

	public MarkedDate(String date, int type) {
		this.date = date;
		this.type = type;
	}

	/**
	 * @return date 返回 date <br>
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            设置 date <br>
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return type 返回 type <br>
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            设置 type <br>
	 */
	public void setType(int type) {
		this.type = type;
	}

}
