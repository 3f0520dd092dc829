/*
 * Each instance holds one reply as thirteen string fields, each starting empty, with getters and
 * setters that copy values straight through; it holds no collection.
 */
package com.mx.garrano.model;

public class NotifyReplyList {
	/**
	 * backtime and backgaptime are independent texts; neither is derived from the other here.
	 */
	private String
			id = "",
			content = "",
			path = "",
			filename = "",
			usercode = "",
			himg = "",
			username = "",
			messageid = "",
			sendId = "",
			backtime = "",
			backgaptime = "",
			phone = "",
			sex = "";


	public String getBackgaptime() {
		return this.backgaptime;
	}


	public String getBacktime() {
		return this.backtime;
	}


	public String getContent() {
		return this.content;
	}


	public String getFilename() {
		return this.filename;
	}


	public String getHimg() {
		return this.himg;
	}


	public String getId() {
		return this.id;
	}


	public String getMessageid() {
		return this.messageid;
	}


	public String getPath() {
		return this.path;
	}


	public String getPhone() {
		return this.phone;
	}


	public String getUsercode() {
		return this.usercode;
	}


	public String getUsername() {
		return this.username;
	}

	/**
	 * A lower-case s follows get, unlike the other accessors, so callers must use getsendId and
	 * setsendId exactly.
	 */
	public String getsendId() {
		return this.sendId;
	}

	/**
	 * Named in the same way as getsendId; the value is free text and is not checked.
	 */
	public String getsex() {
		return this.sex;
	}


	public void setBackgaptime(String backgaptime) {
		this.backgaptime = backgaptime;
	}


	public void setBacktime(String backtime) {
		this.backtime = backtime;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public void setFilename(String filename) {
		this.filename = filename;
	}


	public void setHimg(String himg) {
		this.himg = himg;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}


	public void setUsername(String username) {
		this.username = username;
	}

	public void setsendId(String sendId) {
		this.sendId = sendId;
	}

	public void setsex(String sex) {
		this.sex = sex;
	}
}
