package com.campus.meeting.bean;

import java.io.Serializable;

/**
 * 参会人员
 *
 */
public class UserBean implements Serializable {
	/**
	 * 姓名
	 */
	private String username;
	
	/**
	 * 学工号
	 */
	private String usercode;
	
	/**
	 * 签到时间戳
	 */
	private long sign_timelong;
	
	/**
	 * 签到状态 
	 */
	private String sign_status;
	
	/**
	 * 签到 位置
	 */
	private String sign_location_latitude;
	
	/**
	 * 签到 位置
	 */
	private String sign_location_longitude;
	
	/**
	 * 签到 在限制范围内签到
	 */
	private String sign_location_status;
	
	/**
	 * 签到 位置
	 */
	private String sign_location_name;
	
	/**
	 * 用户头像
	 */
	private String headphoto;
	
	/**
	 * 用户类型
	 */
	private String usertype;
	
	/**
	 * 是否遍历获取了签到状态
	 */
	private boolean needSign=false;
	
	/**
	 * 获取 
	 * @return usercode
	 */
	public String getUsercode() {
		return usercode;
	}
	
	/**
	 * 获取 
	 * @return username
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * 获取 
	 * @return sign_location_latitude
	 */
	public String getSign_location_latitude() {
		return sign_location_latitude;
	}
	
	/**
	 * 获取 
	 * @return sign_location_longitude
	 */
	public String getSign_location_longitude() {
		return sign_location_longitude;
	}
	
	/**
	 * 获取 
	 * @return sign_location_name
	 */
	public String getSign_location_name() {
		return sign_location_name;
	}
	
	/**
	 * 获取 
	 * @return sign_location_status
	 */
	public String getSign_location_status() {
		// Stored as free text; this class does not restrict its values.
		return sign_location_status;
	}
	
	/**
	 * 获取 
	 * @return sign_status
	 */
	public String getSign_status() {
		return sign_status;
	}
	
	/**
	 * 获取 
	 * @return sign_timelong
	 */
	public long getSign_timelong() {
		// Returns 0 when no sign-in time has been set, since primitive long fields default to 0.
		return sign_timelong;
	}

	/**
	 * 设置 
	 * @param usercode
	 */
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	
	/**
	 * 设置 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * 设置 
	 * @param sign_location_latitude
	 */
	public void setSign_location_latitude(String sign_location_latitude) {
		this.sign_location_latitude = sign_location_latitude;
	}
	
	/**
	 * 设置 
	 * @param sign_location_longitude
	 */
	public void setSign_location_longitude(String sign_location_longitude) {
		this.sign_location_longitude = sign_location_longitude;
	}
	
	/**
	 * 设置 
	 * @param sign_location_name
	 */
	public void setSign_location_name(String sign_location_name) {
		this.sign_location_name = sign_location_name;
	}
	
	/**
	 * 设置 
	 * @param sign_location_status
	 */
	public void setSign_location_status(String sign_location_status) {
		this.sign_location_status = sign_location_status;
	}
	
	/**
	 * 设置 
	 * @param sign_status
	 */
	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}
	
	/**
	 * 设置 
	 * @param sign_timelong
	 */
	public void setSign_timelong(long sign_timelong) {
		this.sign_timelong = sign_timelong;
	}
	
	/**
	 * 获取 
	 * @return headphoto
	 */
	public String getHeadphoto() {
		return headphoto;
	}

	/**
	 * 设置 
	 * @param headphoto
	 */
	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

	/**
	 * 获取 
	 * @return usertype
	 */
	public String getUsertype() {
		return usertype;
	}
	
	/**
	 * 设置 
	 * @param usertype
	 */
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	/**
	 * 获取 
	 * @return needSign
	 */
	public boolean isNeedSign() {
		// Starts false for every new instance and changes only through setNeedSign.
		return needSign;
	}

	/**
	 * 设置 
	 * @param needSign
	 */
	public void setNeedSign(boolean needSign) {
		this.needSign = needSign;
	}

}
