/*
 * Serializable bean of status values with plain getters and setters and no logic. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and changing the
 * fields breaks reading of instances serialized earlier. The string fields other than role and
 * groupId start as null.
 */
package com.campus.conmon;

import java.io.Serializable;

public class SafeTarinSatus implements Serializable {
	/**
	 * Boxed Boolean, so it stays null until set, and callers that unbox getBol() must check for
	 * null first.
	 */
	private Boolean bol;	
	private String msg;
	private String userCode;
	private boolean userFlag;	
	private String yaCode;
	private String yaFlag;
	private String yaExeCode;
	private long yaExeBdate;
	
	private long yaSystemDate;	
	/**
	 * role and groupId start as empty strings rather than null, so callers can compare them
	 * without a null check.
	 */
	private String role = "";
	private String groupId = "";
	
	public Boolean getBol() {
		return bol;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getMsg() {
		return msg;
	}
	public String getRole() {
		return role;
	}
	public String getUserCode() {
		return userCode;
	}
	public boolean getUserFlag() {
		return userFlag;
	}
	public String getYaCode() {
		return yaCode;
	}
	public long getYaExeBdate() {
		return yaExeBdate;
	}
	public String getYaExeCode() {
		return yaExeCode;
	}
	public String getYaFlag() {
		return yaFlag;
	}
	public long getYaSystemDate() {
		return yaSystemDate;
	}
	public void setBol(Boolean bol) {
		this.bol = bol;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public void setUserFlag(boolean userFlag) {
		this.userFlag = userFlag;
	}
	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}
	public void setYaExeBdate(long yaExeBdate) {
		this.yaExeBdate = yaExeBdate;
	}
	public void setYaExeCode(String yaExeCode) {
		this.yaExeCode = yaExeCode;
	}
	public void setYaFlag(String yaFlag) {
		this.yaFlag = yaFlag;
	}
	public void setYaSystemDate(long yaSystemDate) {
		this.yaSystemDate = yaSystemDate;
	}

}
