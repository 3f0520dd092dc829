/*
 * Serializable group record: a named entry with start and end times, earliest and latest times, a
 * clock status string and its list of points as ProtectListBean. isSelect is not part of the
 * payload; the selection adapter sets it and reads it to draw the group's check icon.
 */
package com.campus.guide.bean;

import java.io.Serializable;
import java.util.List;

public class GuideBean implements Serializable,Cloneable {

	/**
	 * Kept as a raw string; nothing here interprets its values.
	 */
	private String clockstatus;
	
	private long earliesttimelong;
	
	private long latesttimelong;
	
	/**
	 * Read with pstarttimelong by the adapter, which formats both as HH:mm.
	 */
	private long pendtimelong;
	
	private String protectid;
	
	/**
	 * May be null when the source leaves it out; the adapter calls size() on it without a check.
	 */
	private List<ProtectListBean> protectlist;
	
	private String protectname;
	
	private long pstarttimelong;

	/**
	 * UI selection state; the adapter keeps it equal to "all children selected" after child taps.
	 */
	private boolean isSelect;
	
	public String getClockstatus() {
		return clockstatus;
	}

	public long getEarliesttimelong() {
		return earliesttimelong;
	}

	public long getLatesttimelong() {
		return latesttimelong;
	}

	public long getPendtimelong() {
		return pendtimelong;
	}

	public String getProtectid() {
		return protectid;
	}

	public List<ProtectListBean> getProtectlist() {
		return protectlist;
	}

	public String getProtectname() {
		return protectname;
	}

	public long getPstarttimelong() {
		return pstarttimelong;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setClockstatus(String clockstatus) {
		this.clockstatus = clockstatus;
	}

	public void setEarliesttimelong(long earliesttimelong) {
		this.earliesttimelong = earliesttimelong;
	}

	public void setLatesttimelong(long latesttimelong) {
		this.latesttimelong = latesttimelong;
	}

	public void setPendtimelong(long pendtimelong) {
		this.pendtimelong = pendtimelong;
	}

	public void setProtectid(String protectid) {
		this.protectid = protectid;
	}

	public void setProtectlist(List<ProtectListBean> protectlist) {
		this.protectlist = protectlist;
	}

	public void setProtectname(String protectname) {
		this.protectname = protectname;
	}

	public void setPstarttimelong(long pstarttimelong) {
		this.pstarttimelong = pstarttimelong;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
}
