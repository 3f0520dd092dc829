package com.campus.broadcast.bean;

/**
 * 分区(输出终端)
 */
public class ZoneItem {
	/**
	 * All fields have non-null defaults, so an unfilled item shows blank text.
	 */
	public String id = "";
	public String code = "";
	public String name = "";
	public boolean is_check = false;
	/** 在线状态:"1"、"2"为在线 */
	public String onlineStatus = "";
	/** 是否已收藏 */
	public boolean collect_status = false;
}
