/*
 * Serializable holder for one patrol point: its identity and codes, owning organisation, patrol
 * and checking users, timestamps, statuses, coordinates and distance, plus lists of check contents
 * and records. UploadService receives lists of these through an Intent extra and hands each one to
 * an upload thread. PatrolDistanceAdapter reads the checker name and code, createtime and
 * fullname. Because PatrolContent and PatrolRecord are also Serializable, the nested lists are
 * serialized along with the point.
 */
package com.campus.patrol.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PatrolPoint implements Serializable {
	
	/**
	 * Strings default to "", so code such as the adapter can call length() on a freshly built
	 * point without a null check.
	 */
	private String uuid = "";
	private String orgid = "";
	private String orgname = "";
	private String name = "";
	private String typeid = "";
	private String tdcode = "";
	private String nfccode = "";
	private String remark = "";
	private String ver = "";
	private String patrolusercode = "";
	private String patrolusername = "";
	private String patrolphone = "";
	private String checkusercode = "";
	private String checkusername = "";
	private String imgurl = "";
	/**
	 * Both times are long values; the adapter passes createtime to new Date, which reads it as
	 * epoch milliseconds. lasttime, weekTime and monthTime are held separately as strings.
	 */
	private long createtime = 0;
	private long updatetime = 0;
	private String lasttime = "";
	private String weekTime = "";
	private String monthTime = "";
	private int status = 0;
	private int riskstatus = 0;
	/**
	 * The string status fields start at "0" to match the int fields, but each has its own setter,
	 * and nothing here keeps the int and string forms in step.
	 */
	private String statusString = "0";
	private String riskstatusString = "0";
	private String checktype = "";
	/**
	 * Content items are split into a general list and day, week and month lists, each filled
	 * independently by whoever builds the point.
	 */
	private ArrayList<PatrolContent> contentList = new ArrayList<PatrolContent>();
	private ArrayList<PatrolContent> dayContentList = new ArrayList<PatrolContent>();
	private ArrayList<PatrolContent> weekContentList = new ArrayList<PatrolContent>();
	private ArrayList<PatrolContent> monthContentList = new ArrayList<PatrolContent>();
	private ArrayList<PatrolRecord> recordList = new ArrayList<PatrolRecord>();
	private int uploadStatus = 0;
	private String fullname = "";
	/**
	 * Coordinates are kept as strings, and distance is a separate int; nothing in this class
	 * computes distance from them.
	 */
	private String longitude = "";
	private String latitude = "";
	private int distance = 0;
	public String getChecktype() {
		return checktype;
	}
	public String getCheckusercode() {
		return checkusercode;
	}
	public String getCheckusername() {
		return checkusername;
	}
	/**
	 * Every list getter returns the point's own list, so adding to the result changes the point
	 * itself.
	 */
	public ArrayList<PatrolContent> getContentList() {
		return contentList;
	}
	public long getCreatetime() {
		return createtime;
	}
	public ArrayList<PatrolContent> getDayContentList() {
		return dayContentList;
	}
	public int getDistance() {
		return distance;
	}
	public String getFullname() {
		return fullname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getLasttime() {
		return lasttime;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public ArrayList<PatrolContent> getMonthContentList() {
		return monthContentList;
	}
	public String getMonthTime() {
		return monthTime;
	}
	public String getName() {
		return name;
	}
	public String getNfccode() {
		return nfccode;
	}
	public String getOrgid() {
		return orgid;
	}
	public String getOrgname() {
		return orgname;
	}
	public String getPatrolphone() {
		return patrolphone;
	}
	public String getPatrolusercode() {
		return patrolusercode;
	}
	public String getPatrolusername() {
		return patrolusername;
	}
	public ArrayList<PatrolRecord> getRecordList() {
		return recordList;
	}
	public String getRemark() {
		return remark;
	}
	public int getRiskstatus() {
		return riskstatus;
	}
	public String getRiskstatusString() {
		return riskstatusString;
	}
	public int getStatus() {
		return status;
	}
	public String getStatusString() {
		return statusString;
	}
	public String getTdcode() {
		return tdcode;
	}
	public String getTypeid() {
		return typeid;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public String getUuid() {
		return uuid;
	}
	public String getVer() {
		return ver;
	}
	public ArrayList<PatrolContent> getWeekContentList() {
		return weekContentList;
	}
	public String getWeekTime() {
		return weekTime;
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
	/**
	 * Every list setter stores the given reference as is; passing null makes the matching getter
	 * return null instead of an empty list.
	 */
	public void setContentList(ArrayList<PatrolContent> contentList) {
		this.contentList = contentList;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public void setDayContentList(ArrayList<PatrolContent> dayContentList) {
		this.dayContentList = dayContentList;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setMonthContentList(ArrayList<PatrolContent> monthContentList) {
		this.monthContentList = monthContentList;
	}
	public void setMonthTime(String monthTime) {
		this.monthTime = monthTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNfccode(String nfccode) {
		this.nfccode = nfccode;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public void setPatrolphone(String patrolphone) {
		this.patrolphone = patrolphone;
	}
	public void setPatrolusercode(String patrolusercode) {
		this.patrolusercode = patrolusercode;
	}
	public void setPatrolusername(String patrolusername) {
		this.patrolusername = patrolusername;
	}
	public void setRecordList(ArrayList<PatrolRecord> recordList) {
		this.recordList = recordList;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRiskstatus(int riskstatus) {
		this.riskstatus = riskstatus;
	}
	public void setRiskstatusString(String riskstatusString) {
		this.riskstatusString = riskstatusString;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}
	public void setTdcode(String tdcode) {
		this.tdcode = tdcode;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public void setWeekContentList(ArrayList<PatrolContent> weekContentList) {
		this.weekContentList = weekContentList;
	}
	public void setWeekTime(String weekTime) {
		this.weekTime = weekTime;
	}
}
