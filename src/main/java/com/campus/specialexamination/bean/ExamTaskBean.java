/*
 * Serializable description of one exam task for a school: ids and names, type codes, time,
 * assigned members, score limits, title, the group it belongs to and several display names.
 * Strings start empty, checkType starts at 10, and group stays null until setGroup runs.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;

public class ExamTaskBean implements Serializable 
{
	private String id = "";

	private int status = 0;

	private String schoolName = "";

	private String schoolCode = "";

	private String type = "", typeCode = "", time = "", memberName = "", memberCodes = "";
	/**
	 * score is a double while fullMarks and passScore are ints, so a score can carry a fraction
	 * the limits cannot.
	 */
	private double score = 0.0;
	private int fullMarks = 0, passScore = 0;
	
	//任务名称
	private String title = "";
	
	/**
	 * The only field with no initializer; getGroup returns null until setGroup is called.
	 */
	private ExamTaskGroupBean group;

	/**
	 * Starts at 10 rather than 0; setCheckType overwrites it.
	 */
	private int checkType = 10;
	/**
	 * All five display names start as empty strings, not null.
	 */
	private String checkpersonschoolname = "", checkpersoneduname = "", chargeusername = "", schooleduname= "",auditauthority="";
	
	
	public String getAuditauthority() {
		return auditauthority;
	}

	public String getChargeusername() {
		return chargeusername;
	}

	public int getCheckType() {
		return checkType;
	}

	public String getCheckpersoneduname() {
		return checkpersoneduname;
	}

	public String getCheckpersonschoolname() {
		return checkpersonschoolname;
	}

	public int getFullMarks() {
		return fullMarks;
	}

	public ExamTaskGroupBean getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public String getMemberCodes() {
		return memberCodes;
	}

	public String getMemberName() {
		return memberName;
	}

	public int getPassScore() {
		return passScore;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSchooleduname() {
		return schooleduname;
	}

	public double getScore() {
		return score;
	}

	public int getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setAuditauthority(String auditauthority) {
		this.auditauthority = auditauthority;
	}

	public void setChargeusername(String chargeusername) {
		this.chargeusername = chargeusername;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public void setCheckpersoneduname(String checkpersoneduname) {
		this.checkpersoneduname = checkpersoneduname;
	}

	public void setCheckpersonschoolname(String checkpersonschoolname) {
		this.checkpersonschoolname = checkpersonschoolname;
	}

	public void setFullMarks(int fullMarks) {
		this.fullMarks = fullMarks;
	}

	/**
	 * Returns this so the call can be chained, e.g. new ExamTaskBean().setGroup(g); every other
	 * setter here returns void.
	 */
	public ExamTaskBean setGroup(ExamTaskGroupBean group) {
		this.group = group;
		return this;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemberCodes(String memberCodes) {
		this.memberCodes = memberCodes;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setPassScore(int passScore) {
		this.passScore = passScore;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSchooleduname(String schooleduname) {
		this.schooleduname = schooleduname;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
