/*
 * Report payload extending BaseData: the report text, its creation time, the point and entry it
 * belongs to with their ids and names, their start and end time, a report id and the author's code
 * and name. Only getters and setters; unset strings stay null and unset times stay 0.
 */
package com.campus.guide.bean;

import com.campus.http.okgo.BaseData;

public class ReportBean extends BaseData{

	/**
	 * Stored as given; no length or null check.
	 */
	private String content;
	
	private long createtimelong;
	
	/**
	 * Same start/end pair as in GuideBean and GuideDetial, kept as longs.
	 */
	private long pendtimelong;
	
	/**
	 * The point and entry ids and names are copied in so a report carries them without the parent
	 * record.
	 */
	private String pointid;
	
	private String pointname;
	
	private String protectid;
	
	private String protectname;
	
	private long pstarttimelong;
	
	/**
	 * Kept as a string, not a number.
	 */
	private String reportid;
	
	private String usercode;
	
	private String username;

	public String getContent() {
		return content;
	}

	public long getCreatetimelong() {
		return createtimelong;
	}

	public long getPendtimelong() {
		return pendtimelong;
	}

	public String getPointid() {
		return pointid;
	}

	public String getPointname() {
		return pointname;
	}

	public String getProtectid() {
		return protectid;
	}

	public String getProtectname() {
		return protectname;
	}

	public long getPstarttimelong() {
		return pstarttimelong;
	}

	public String getReportid() {
		return reportid;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetimelong(long createtimelong) {
		this.createtimelong = createtimelong;
	}

	public void setPendtimelong(long pendtimelong) {
		this.pendtimelong = pendtimelong;
	}

	public void setPointid(String pointid) {
		this.pointid = pointid;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public void setProtectid(String protectid) {
		this.protectid = protectid;
	}

	public void setProtectname(String protectname) {
		this.protectname = protectname;
	}

	public void setPstarttimelong(long pstarttimelong) {
		this.pstarttimelong = pstarttimelong;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	
}
