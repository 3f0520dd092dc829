package com.campus.meeting.bean;

import java.io.Serializable;

/**
 * 签到信息实体
 */

public class UserSignBean implements Serializable {
	/**
	 * 会议ID
	 */
	private String meeting_uuid;
	
	/**
	 * 会议名称
	 */
	private String meeting_name;
	
	/**
	 * 会议签到类型
	 */
	private String sign_method;
	
	/**
	 * 是否加入了此会
	 */
	private String haveme;
	
	/**
	 * 创建人
	 */
	private String create_usercode;
	
	/**
	 * 创建人
	 */
	private String create_username;
	
	/**
	 * 会议状态
	 */
	private String meeting_status;
	
	/**
	 * 会议地点
	 */
	private String meeting_place;
	
	/**
	 * 会议二维码
	 */
	private String meeting_qrcode;
	
	/**
	 * 开始时间 时间戳
	 */
	private long start_timelong;
	
	/**
	 * 结束时间 时间戳
	 */
	private long end_timelong;
	
	/**
	 * MAC地址
	 */
	private String meeting_mac;
	
	/**
	 * 签到密钥
	 */
	private String meeting_secret;
	
	/**
	 * 参会人员数量
	 */
	private int total_num;
	
	/**
	 * 获取 
	 * @return meeting_uuid
	 */
	public String getMeeting_uuid() {
		// May be null if the object was never filled; callers that pass it on should allow for
		// that.
		return meeting_uuid;
	}

	/**
	 * 获取 
	 * @return meeting_name
	 */
	public String getMeeting_name() {
		return meeting_name;
	}

	/**
	 * 获取 
	 * @return sign_method
	 */
	public String getSign_method() {
		return sign_method;
	}

	/**
	 * 获取 
	 * @return haveme
	 */
	public String getHaveme() {
		// A String flag rather than a boolean. HomeFragment overwrites it with "0" for every
		// meeting when its "type" argument is "2".
		return haveme;
	}

	/**
	 * 获取 
	 * @return create_usercode
	 */
	public String getCreate_usercode() {
		return create_usercode;
	}

	/**
	 * 获取 
	 * @return create_username
	 */
	public String getCreate_username() {
		return create_username;
	}

	/**
	 * 获取 
	 * @return meeting_status
	 */
	public String getMeeting_status() {
		return meeting_status;
	}

	/**
	 * 获取 
	 * @return meeting_place
	 */
	public String getMeeting_place() {
		return meeting_place;
	}

	/**
	 * 获取 
	 * @return meeting_qrcode
	 */
	public String getMeeting_qrcode() {
		return meeting_qrcode;
	}

	/**
	 * 获取 
	 * @return start_timelong
	 */
	public long getStart_timelong() {
		// Returns 0 when never set; callers comparing start and end should treat 0 as unset.
		return start_timelong;
	}

	/**
	 * 获取 
	 * @return end_timelong
	 */
	public long getEnd_timelong() {
		// Returns 0 when never set; nothing here enforces that the end comes after the start.
		return end_timelong;
	}

	/**
	 * 获取 
	 * @return meeting_mac
	 */
	public String getMeeting_mac() {
		// Stored as plain text with no format check.
		return meeting_mac;
	}

	/**
	 * 获取 
	 * @return meeting_secret
	 */
	public String getMeeting_secret() {
		// Carried in this object exactly as received; this class neither checks nor changes it.
		return meeting_secret;
	}

	/**
	 * 获取 
	 * @return total_num
	 */
	public int getTotal_num() {
		// Defaults to 0; this class does not keep it in step with any list of attendees.
		return total_num;
	}

	/**
	 * 设置 
	 * @param meeting_uuid
	 */
	public void setMeeting_uuid(String meeting_uuid) {
		this.meeting_uuid = meeting_uuid;
	}

	/**
	 * 设置 
	 * @param meeting_name
	 */
	public void setMeeting_name(String meeting_name) {
		this.meeting_name = meeting_name;
	}

	/**
	 * 设置 
	 * @param sign_method
	 */
	public void setSign_method(String sign_method) {
		this.sign_method = sign_method;
	}

	/**
	 * 设置 
	 * @param haveme
	 */
	public void setHaveme(String haveme) {
		this.haveme = haveme;
	}

	/**
	 * 设置 
	 * @param create_usercode
	 */
	public void setCreate_usercode(String create_usercode) {
		this.create_usercode = create_usercode;
	}

	/**
	 * 设置 
	 * @param create_username
	 */
	public void setCreate_username(String create_username) {
		this.create_username = create_username;
	}

	/**
	 * 设置 
	 * @param meeting_status
	 */
	public void setMeeting_status(String meeting_status) {
		this.meeting_status = meeting_status;
	}

	/**
	 * 设置 
	 * @param meeting_place
	 */
	public void setMeeting_place(String meeting_place) {
		this.meeting_place = meeting_place;
	}

	/**
	 * 设置 
	 * @param meeting_qrcode
	 */
	public void setMeeting_qrcode(String meeting_qrcode) {
		this.meeting_qrcode = meeting_qrcode;
	}

	/**
	 * 设置 
	 * @param start_timelong
	 */
	public void setStart_timelong(long start_timelong) {
		this.start_timelong = start_timelong;
	}

	/**
	 * 设置 
	 * @param end_timelong
	 */
	public void setEnd_timelong(long end_timelong) {
		this.end_timelong = end_timelong;
	}

	/**
	 * 设置 
	 * @param meeting_mac
	 */
	public void setMeeting_mac(String meeting_mac) {
		this.meeting_mac = meeting_mac;
	}
	
	/**
	 * 设置 
	 * @param meeting_secret
	 */
	public void setMeeting_secret(String meeting_secret) {
		this.meeting_secret = meeting_secret;
	}

	/**
	 * 设置 
	 * @param total_num
	 */
	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

}
