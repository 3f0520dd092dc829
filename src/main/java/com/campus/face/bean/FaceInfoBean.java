/*
 * Serializable holder for one face record: image, check type and content, reason, creation and
 * check times, and a remark. It has only a no-argument constructor that fills defaults, plus a
 * getter and setter for each field.
 */
package com.campus.face.bean;

import java.io.Serializable;

public class FaceInfoBean implements Serializable{
	private String id;
	private String faceimg;
	private int checktype;
	private String checkcontent;
	private String reason;
	private String createtime;
	private String checktime;
	private String remark;
	
	/**
	 * Every String field starts as "" and checktype as 0, so getters return non-null values until
	 * a setter stores null.
	 */
	public FaceInfoBean(){
		id="";
		faceimg="";
		checktype=0;
		checkcontent="";
		reason="";
		createtime="";
		checktime="";
		remark="";
	}
	/**
	 * Getters and setters read and write the fields directly, with no checks or conversion.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getFaceimg() {
		return faceimg;
	}

	public void setFaceimg(String faceimg) {
		this.faceimg = faceimg;
	}
	public int getChecktype() {
		return checktype;
	}
	public void setChecktype(int checktype) {
		this.checktype = checktype;
	}
	public String getCheckcontent() {
		return checkcontent;
	}
	public void setCheckcontent(String checkcontent) {
		this.checkcontent = checkcontent;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getChecktime() {
		return checktime;
	}
	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
