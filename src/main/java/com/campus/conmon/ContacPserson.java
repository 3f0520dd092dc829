/*
 * Holds one contact's code, name, image, phone and a checked flag; ContactStruct groups these.
 */
package com.campus.conmon;

public class ContacPserson {
	private String userCode;
	private String userName;
	private String userImg;
	private String userPhone;
	/**
	 * Defaults to false until setUserChecked is called.
	 */
	private boolean userChecked;

	/**
	 * Returns the same flag as isUserChecked, since both read userChecked.
	 */
	public boolean getUserChecked() {
		return userChecked;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public boolean isUserChecked() {
		return userChecked;
	}

	public void setUserChecked(boolean userChecked) {
		this.userChecked = userChecked;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

}
