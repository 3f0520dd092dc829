/*
 * Serializable holder for one patrol record tied to a task, a point and a norm. It carries text
 * content, local and network paths to a picture and a voice clip with their lengths, status and
 * risk flags, checker details, check time, upload status and coordinates. It has only field
 * accessors and no logic. Being Serializable lets it travel inside a PatrolPoint's record list.
 */
package com.campus.patrol.model;

import java.io.Serializable;

public class PatrolRecord implements Serializable {
	private String uuid = "";
	private String taskid = "";
	private String pointid = "";
	private String normid = "";
	private String normname = "";
	private String title = "";
	private String content = "";
	/**
	 * Picture and voice each have a local and a network path; the local and net lengths are stored
	 * separately and are not derived from these paths.
	 */
	private String piclocal = "";
	private String picnet = "";
	private String voicelocal = "";
	private String voicenet = "";
	private long locallength = 0;
	private long netlength = 0;
	/**
	 * createtime is a long, while checktime is held as a string, so comparing the two needs a
	 * conversion.
	 */
	private long createtime = 0;
	private int status = 0;
	private int riskstatus = 0;
	private String typeid = "";
	/**
	 * checknum is a string here but an int in PatrolContent, so copying between the two needs a
	 * conversion.
	 */
	private String checknum = "";
	private String checktype = "";
	private String checkusername = "";
	private String checkusercode = "";
	private String checkuserphoto = "";
	private String checktime = "";
	/**
	 * The field name uses a lowercase "s", unlike uploadStatus in PatrolPoint. UploadService marks
	 * a failed upload by writing 3 to the database through the record uuid, not by setting this
	 * field.
	 */
	private int uploadstatus = 0;
	/**
	 * An int counter kept apart from the string checknum.
	 */
	private int daychecknum = 0;
	private String fullname = "";
	private String longitude = "";
	private String latitude = "";
	public String getChecknum() {
		return checknum;
	}
	public String getChecktime() {
		return checktime;
	}
	public String getChecktype() {
		return checktype;
	}
	public String getCheckusercode() {
		return checkusercode;
	}
	public String getCheckusername() {
		return checkusername;
	}
	public String getCheckuserphoto() {
		return checkuserphoto;
	}
	public String getContent() {
		return content;
	}
	public long getCreatetime() {
		return createtime;
	}
	public int getDaychecknum() {
		return daychecknum;
	}
	public String getFullname() {
		return fullname;
	}
	public String getLatitude() {
		return latitude;
	}
	public long getLocallength() {
		return locallength;
	}
	public String getLongitude() {
		return longitude;
	}
	public long getNetlength() {
		return netlength;
	}
	public String getNormid() {
		return normid;
	}
	public String getNormname() {
		return normname;
	}
	public String getPiclocal() {
		return piclocal;
	}
	public String getPicnet() {
		return picnet;
	}
	public String getPointid() {
		return pointid;
	}
	public int getRiskstatus() {
		return riskstatus;
	}
	public int getStatus() {
		return status;
	}
	public String getTaskid() {
		return taskid;
	}
	public String getTitle() {
		return title;
	}
	public String getTypeid() {
		return typeid;
	}
	public int getUploadstatus() {
		return uploadstatus;
	}
	public String getUuid() {
		return uuid;
	}
	public String getVoicelocal() {
		return voicelocal;
	}
	public String getVoicenet() {
		return voicenet;
	}
	public void setChecknum(String checknum) {
		this.checknum = checknum;
	}
	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}
	public void setCheckusercode(String checkusercode) {
		this.checkusercode = checkusercode;
	}
	public void setCheckusername(String checkusername) {
		this.checkusername = checkusername;
	}
	public void setCheckuserphoto(String checkuserphoto) {
		this.checkuserphoto = checkuserphoto;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public void setDaychecknum(int daychecknum) {
		this.daychecknum = daychecknum;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLocallength(long locallength) {
		this.locallength = locallength;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setNetlength(long netlength) {
		this.netlength = netlength;
	}
	public void setNormid(String normid) {
		this.normid = normid;
	}
	public void setNormname(String normname) {
		this.normname = normname;
	}
	public void setPiclocal(String piclocal) {
		this.piclocal = piclocal;
	}
	public void setPicnet(String picnet) {
		this.picnet = picnet;
	}
	public void setPointid(String pointid) {
		this.pointid = pointid;
	}
	public void setRiskstatus(int riskstatus) {
		this.riskstatus = riskstatus;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public void setUploadstatus(int uploadstatus) {
		this.uploadstatus = uploadstatus;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setVoicelocal(String voicelocal) {
		this.voicelocal = voicelocal;
	}
	public void setVoicenet(String voicenet) {
		this.voicenet = voicenet;
	}
	
	
}
