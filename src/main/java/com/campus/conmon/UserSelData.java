/*
 * Plain data holder extending BaseData; its six fields are read and written only through getters
 * and setters, and check is the only boolean.
 */
package com.campus.conmon;

public class UserSelData extends BaseData {
	private String id;
	private String orgname;
	private String phone;
	/**
	 * check starts false until setCheck is called.
	 */
	private boolean check;
	private String headurl;
	private String roles;
	public String getHeadurl() {
		return headurl;
	}
	public String getId() {
		return id;
	}
	public String getOrgname() {
		return orgname;
	}
	public String getPhone() {
		return phone;
	}
	public String getRoles() {
		return roles;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRoles(String roles) {
		this.roles = roles;
	}

}
