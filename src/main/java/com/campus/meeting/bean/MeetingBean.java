/*
 * Serializable record of one meeting, used as the element of the lists in HomeMeetingData and
 * ScanBean, with plain getters and setters and no other logic. It repeats many DetailBean fields,
 * such as the meeting name, uuid, room, place, status strings and start and end values, and adds
 * userFormList, a list of UserBean. It has no sign_status or cancel_status field, so the
 * DetailBean predicates cannot be computed from it.
 */
package com.campus.meeting.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会议实体
 */
public class MeetingBean implements Serializable{
	private String advance_time;
	/**
	 * Longs and the int count default to 0 when never set.
	 */
	private long end_timelong;
	/**
	 * The string fields are stored as given, with no checks or defaults, so any of them may be
	 * null.
	 */
	private String haveme;
	private String sign_method;
	private long start_timelong;
	private int total_num;
	private String meeting_content;
	private String meeting_room_name;
	private String meeting_room_uuid;
	private String meeting_mac;
	private String meeting_secret;
	/**
	 * DetailBean's isNoSign treats the values "3" and "4" of a field with this name specially;
	 * nothing here checks it.
	 */
	private String meeting_status;
	private String meeting_name;
	private String meeting_uuid;
	private String meeting_place;
	private String meeting_qrcode;
	/**
	 * Null until setUserFormList runs.
	 */
	private List<UserBean> userFormList;

	public String getAdvance_time() {
		return advance_time;
	}
	public List<UserBean> getUserFormList() {
		return userFormList;
	}
	public long getEnd_timelong() {
		return end_timelong;
	}
	public String getHaveme() {
		return haveme;
	}
	public String getMeeting_content() {
		return meeting_content;
	}
	public String getMeeting_room_name() {
		return meeting_room_name;
	}
	public String getMeeting_room_uuid() {
		return meeting_room_uuid;
	}
	public String getMeeting_mac() {
		return meeting_mac;
	}
	public String getMeeting_secret() {
		return meeting_secret;
	}
	public String getMeeting_status() {
		return meeting_status;
	}
	public String getMeeting_name() {
		return meeting_name;
	}
	public String getMeeting_uuid() {
		return meeting_uuid;
	}
	public String getMeeting_place() {
		return meeting_place;
	}
	public String getSign_method() {
		return sign_method;
	}
	public long getStart_timelong() {
		return start_timelong;
	}
	public int getTotal_num() {
		return total_num;
	}
	public String getMeeting_qrcode() {
		return meeting_qrcode;
	}
	public void setAdvance_time(String advance_time) {
		this.advance_time = advance_time;
	}
	public void setEnd_timelong(long end_timelong) {
		this.end_timelong = end_timelong;
	}
	public void setHaveme(String haveme) {
		this.haveme = haveme;
	}
	public void setMeeting_content(String meeting_content) {
		this.meeting_content = meeting_content;
	}
	public void setMeeting_room_name(String meeting_room_name) {
		this.meeting_room_name = meeting_room_name;
	}
	public void setMeeting_room_uuid(String meeting_room_uuid) {
		this.meeting_room_uuid = meeting_room_uuid;
	}
	public void setMeeting_mac(String meeting_mac) {
		this.meeting_mac = meeting_mac;
	}
	public void setMeeting_secret(String meeting_secret) {
		this.meeting_secret = meeting_secret;
	}
	public void setMeeting_status(String meeting_status) {
		this.meeting_status = meeting_status;
	}
	public void setMeeting_name(String meeting_name) {
		this.meeting_name = meeting_name;
	}
	public void setMeeting_uuid(String meeting_uuid) {
		this.meeting_uuid = meeting_uuid;
	}
	public void setMeeting_place(String meeting_place) {
		this.meeting_place = meeting_place;
	}
	public void setSign_method(String sign_method) {
		this.sign_method = sign_method;
	}
	public void setStart_timelong(long start_timelong) {
		this.start_timelong = start_timelong;
	}
	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}
	public void setMeeting_qrcode(String meeting_qrcode) {
		this.meeting_qrcode = meeting_qrcode;
	}
	public void setUserFormList(List<UserBean> userFormList) {
		this.userFormList = userFormList;
	}
}
