package com.campus.broadcast.bean;

import java.util.ArrayList;

/**
 * 分区组,包含其下的分区
 */
public class ZoneGroup {
	public String id = "";
	public String name = "";
	public boolean is_check = false;
	/**
	 * The list starts empty, so a group without zones can be iterated without a null check.
	 */
	public ArrayList<ZoneItem> zoneItemsList = new ArrayList<ZoneItem>();
}
