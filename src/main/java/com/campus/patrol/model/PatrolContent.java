/*
 * Serializable holder for one check item. It carries string ids and text, integer counts and
 * statuses, and the code of the checking user, with getters and setters for each field and no
 * other logic. Being Serializable lets it travel inside a serialized PatrolPoint.
 */
package com.campus.patrol.model;

import java.io.Serializable;

public class PatrolContent implements Serializable {
	/**
	 * String fields start as empty strings, so getters return "" rather than null until a setter
	 * stores something else.
	 */
	private String uuid = "";
	private String name = "";
	private String pointid = "";
	private String typeid = "";
	private int checknum = 0;
	private int checktype = 0;
	private String question = "";
	/**
	 * oldStatus starts at 10, while currentStatus and riskStatus start at 0.
	 */
	private int oldStatus = 10;
	private int currentStatus = 0;
	private int riskStatus = 0;
	private String checkusercode = "";
	public int getChecknum() {
		return checknum;
	}
	public int getChecktype() {
		return checktype;
	}
	public String getCheckusercode() {
		return checkusercode;
	}
	public int getCurrentStatus() {
		return currentStatus;
	}
	public String getName() {
		return name;
	}
	public int getOldStatus() {
		return oldStatus;
	}
	public String getPointid() {
		return pointid;
	}
	public String getQuestion() {
		return question;
	}
	public int getRiskStatus() {
		return riskStatus;
	}
	public String getTypeid() {
		return typeid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setChecknum(int checknum) {
		this.checknum = checknum;
	}
	public void setChecktype(int checktype) {
		this.checktype = checktype;
	}
	public void setCheckusercode(String checkusercode) {
		this.checkusercode = checkusercode;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOldStatus(int oldStatus) {
		this.oldStatus = oldStatus;
	}
	public void setPointid(String pointid) {
		this.pointid = pointid;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setRiskStatus(int riskStatus) {
		this.riskStatus = riskStatus;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
    
	
}
