/*
 * Serializable per-user status record: a code, a name, a remark, a sign time and three status
 * strings. ProtectListBean.getSignStatus matches users by usercode and reads clockstatus and
 * protectstatus, comparing them as exact strings.
 */
package com.campus.guide.bean;

import java.io.Serializable;

public class UserlistBean implements Serializable {

	/**
	 * Compared against "0" in getSignStatus; a null value simply fails that test.
	 */
	private String clockstatus;
	
	private String leaderstatus;
	
	/**
	 * getSignStatus checks this for "3" and "2"; any other value, null included, counts as 1.
	 */
	private String protectstatus;
	
	private String remark;
	
	private long signtimelong;
	
	/**
	 * Matched with equals against the code passed to getSignStatus.
	 */
	private String usercode;
	
	private String username;

	public String getClockstatus() {
		return clockstatus;
	}

	public String getLeaderstatus() {
		return leaderstatus;
	}

	public String getProtectstatus() {
		return protectstatus;
	}

	public String getRemark() {
		return remark;
	}

	public long getSigntimelong() {
		return signtimelong;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setClockstatus(String clockstatus) {
		this.clockstatus = clockstatus;
	}

	public void setLeaderstatus(String leaderstatus) {
		this.leaderstatus = leaderstatus;
	}

	public void setProtectstatus(String protectstatus) {
		this.protectstatus = protectstatus;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSigntimelong(long signtimelong) {
		this.signtimelong = signtimelong;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
