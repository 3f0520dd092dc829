/*
 * Holds one focus entry read from the server's itemlist; text fields default to empty strings and
 * sort to zero, FocusAdapter displays them, and FocusOperator orders items by sort.
 */
package com.mx.garrano.focus;

import java.io.Serializable;

public class FocusItem implements Serializable {
	/**
	 * 条目类型
	 */
	public String type = "";
	/**
	 * 排序
	 */
	public int sort = 0;
	/**
	 * 图标
	 */
	public String icon = "";
	/**
	 * 名称
	 */
	public String name = "";
	/**
	 * 对应的路由
	 */
	public String forward = "";
	/**
	 * 标题
	 */
	public String title = "";
	/**
	 * 标题颜色
	 */
	public String titlecolor = "";
	/**
	 * 副标题
	 */
	public String subtitle = "";
	/**
	 * 副标题颜色
	 */
	public String subtitlecolor = "";
	/**
	 * 按钮名称
	 */
	public String button = "";
	/**
	 * 按钮链接
	 */
	public String buttonurl = "";
	/**
	 * 详情描述，以分号分隔
	 */
	public String desc = "";
}
