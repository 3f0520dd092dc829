/*
 * Response payload extending BaseData that carries two GuideBean lists, one for all entries and
 * one for the user's own, plus a current time, earliest and latest times and two limit strings.
 * Only getters and setters; every value is stored as given, including null lists.
 */
package com.campus.guide.bean;

import com.campus.http.okgo.BaseData;

import java.util.List;

public class GuideData extends BaseData{

	/**
	 * Same GuideBean type as myprotectlist; the two lists are filled independently.
	 */
	private List<GuideBean> allprotectlist;
	/**
	 * A long value like the other time fields, so it can be compared with them directly.
	 */
	private long currenttimelong;
	private long earliesttimelong;
	private long latesttimelong;
	/**
	 * Strings are stored unparsed; any meaning of their values is decided by callers.
	 */
	private String limitstatus;
	private List<GuideBean> myprotectlist;
	private String reportlimit;

	public List<GuideBean> getAllprotectlist() {
		return allprotectlist;
	}

	public long getCurrenttimelong() {
		return currenttimelong;
	}

	public long getEarliesttimelong() {
		return earliesttimelong;
	}

	public long getLatesttimelong() {
		return latesttimelong;
	}

	public String getLimitstatus() {
		return limitstatus;
	}

	public List<GuideBean> getMyprotectlist() {
		return myprotectlist;
	}

	public String getReportlimit() {
		return reportlimit;
	}

	public void setAllprotectlist(List<GuideBean> allprotectlist) {
		this.allprotectlist = allprotectlist;
	}

	public void setCurrenttimelong(long currenttimelong) {
		this.currenttimelong = currenttimelong;
	}

	public void setEarliesttimelong(long earliesttimelong) {
		this.earliesttimelong = earliesttimelong;
	}

	public void setLatesttimelong(long latesttimelong) {
		this.latesttimelong = latesttimelong;
	}

	public void setLimitstatus(String limitstatus) {
		this.limitstatus = limitstatus;
	}

	public void setMyprotectlist(List<GuideBean> myprotectlist) {
		this.myprotectlist = myprotectlist;
	}

	public void setReportlimit(String reportlimit) {
		this.reportlimit = reportlimit;
	}
	
}
