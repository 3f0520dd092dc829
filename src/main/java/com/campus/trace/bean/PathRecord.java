package com.campus.trace.bean;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.location.AMapLocation;

/**
 * 一次巡查的轨迹记录：起点、终点、途经的定位点和开始日期
 */
public class PathRecord {

	private AMapLocation startpoint;
	private AMapLocation endpoint;
	/**
	 * Starts as an empty list, so addpoint never meets null. getPathline hands out this same list.
	 */
	private List<AMapLocation> pathline = new ArrayList<AMapLocation>();
	private String date;

	public AMapLocation getStartpoint() {
		return startpoint;
	}

	public void setStartpoint(AMapLocation startpoint) {
		this.startpoint = startpoint;
	}

	public AMapLocation getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(AMapLocation endpoint) {
		this.endpoint = endpoint;
	}

	public List<AMapLocation> getPathline() {
		return pathline;
	}

	/**
	 * Points are kept in the order added, and duplicates are not filtered.
	 */
	public void addpoint(AMapLocation point) {
		pathline.add(point);
	}

	public void setDate(String date) {
		this.date = date;
	}
}
