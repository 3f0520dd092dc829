/*
 * Holds the signed-in user's profile as string fields: name, phone, menu list, role, unit, area
 * code, and the upgrade flag and URL. Each field has a getter and a setter with no checks, and
 * every field starts as null.
 */
package com.campus.conmon;

public class LoginInfo {
	private String username;
	private String truename;
	private String mobilenum;
	private String menulist;
	private String upgradeflag;// 升级标志位
	private String upgradeurl;// 升级的地址
	private String roleid;
	private String rolename;
	private String unittype;
	private String unitcode;
	private String areacode;

	/**
	 * Getters return the stored value as it is, including null when the field was never set.
	 */
	public String getAreacode() {
		return areacode;
	}

	public String getMenulist() {
		return menulist;
	}

	public String getMobilenum() {
		return mobilenum;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public String getTruename() {
		return truename;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public String getUnittype() {
		return unittype;
	}

	public String getUpgradeflag() {
		return upgradeflag;
	}

	public String getUpgradeurl() {
		return upgradeurl;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Setters accept any value, including null or empty strings, and overwrite the previous one.
	 */
	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public void setMenulist(String menulist) {
		this.menulist = menulist;
	}

	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public void setUnittype(String unittype) {
		this.unittype = unittype;
	}

	public void setUpgradeflag(String upgradeflag) {
		this.upgradeflag = upgradeflag;
	}

	public void setUpgradeurl(String upgradeurl) {
		this.upgradeurl = upgradeurl;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
