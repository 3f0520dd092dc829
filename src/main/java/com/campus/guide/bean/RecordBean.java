/*
 * Serializable record entry holding its text, a handled-content string, an image path, creation
 * time, id and the author's code and name. The image path defaults to "" and the setter turns null
 * into "", so reading it through the getter gives "" rather than null unless it is set by other
 * means.
 */
package com.campus.guide.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {

	private String content;
	
	private long createtimelong;
	
	private String dealcontent;
	
	/**
	 * Starts as "" so getImgpath has a value before any setter runs.
	 */
	private String imgpath="";
	
	private String recordid;
	
	private String usercode;
	
	private String username;

	public String getContent() {
		return content;
	}

	public long getCreatetimelong() {
		return createtimelong;
	}

	public String getDealcontent() {
		return dealcontent;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getRecordid() {
		return recordid;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetimelong(long createtimelong) {
		this.createtimelong = createtimelong;
	}

	public void setDealcontent(String dealcontent) {
		this.dealcontent = dealcontent;
	}

	public void setImgpath(String imgpath) {
		// Null becomes "", so code reading the path can call string methods without a null check.
		if(imgpath==null){
			imgpath="";
		}
		this.imgpath = imgpath;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
