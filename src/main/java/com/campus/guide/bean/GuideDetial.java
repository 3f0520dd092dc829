/*
 * Serializable detail record for one entry at one point: the codes and names of two people, the
 * entry and point ids and names, a start and end time, limit strings, and three lists of records,
 * reports and users. It has only getters and setters, with no defaults, so every reference field
 * is null until set.
 */
package com.campus.guide.bean;

import java.io.Serializable;
import java.util.List;

public class GuideDetial implements Serializable{
	
	/**
	 * Each person is stored as a code plus a display name, in separate fields.
	 */
	private String directusercode;
	
	private String directusername;
	
	private String leaderusercode;
	
	private String leaderusername;
	
	/**
	 * Start and end are longs, matching the time fields in GuideBean and ReportBean.
	 */
	private long pendtimelong;
	
	private String pointid;
	
	private String pointname;
	
	private String protectid;
	
	private String protectname;
	
	private long pstarttimelong;
	
	/**
	 * Both limit values are kept as strings, unparsed.
	 */
	private String recordlimit;
	
	/**
	 * Records and reports use the RecordBean and ReportBean types in this package.
	 */
	private List<RecordBean> recordlist;
	
	private String reportlimit;
	
	private List<ReportBean> reportlist;
	
	/**
	 * Same UserlistBean type that ProtectListBean scans in getSignStatus.
	 */
	private List<UserlistBean> userlist;
	
	public String getDirectusercode() {
		return directusercode;
	}

	public String getDirectusername() {
		return directusername;
	}

	public String getLeaderusercode() {
		return leaderusercode;
	}

	public String getLeaderusername() {
		return leaderusername;
	}

	public long getPendtimelong() {
		return pendtimelong;
	}

	public String getPointid() {
		return pointid;
	}

	public String getPointname() {
		return pointname;
	}

	public String getProtectid() {
		return protectid;
	}

	public String getProtectname() {
		return protectname;
	}

	public long getPstarttimelong() {
		return pstarttimelong;
	}

	public String getRecordlimit() {
		return recordlimit;
	}

	public List<RecordBean> getRecordlist() {
		return recordlist;
	}

	public String getReportlimit() {
		return reportlimit;
	}

	public List<ReportBean> getReportlist() {
		return reportlist;
	}

	public List<UserlistBean> getUserlist() {
		return userlist;
	}

	public void setDirectusercode(String directusercode) {
		this.directusercode = directusercode;
	}

	public void setDirectusername(String directusername) {
		this.directusername = directusername;
	}

	public void setLeaderusercode(String leaderusercode) {
		this.leaderusercode = leaderusercode;
	}

	public void setLeaderusername(String leaderusername) {
		this.leaderusername = leaderusername;
	}

	public void setPendtimelong(long pendtimelong) {
		this.pendtimelong = pendtimelong;
	}

	public void setPointid(String pointid) {
		this.pointid = pointid;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public void setProtectid(String protectid) {
		this.protectid = protectid;
	}

	public void setProtectname(String protectname) {
		this.protectname = protectname;
	}

	public void setPstarttimelong(long pstarttimelong) {
		this.pstarttimelong = pstarttimelong;
	}

	public void setRecordlimit(String recordlimit) {
		this.recordlimit = recordlimit;
	}

	public void setRecordlist(List<RecordBean> recordlist) {
		this.recordlist = recordlist;
	}

	public void setReportlimit(String reportlimit) {
		this.reportlimit = reportlimit;
	}

	public void setReportlist(List<ReportBean> reportlist) {
		this.reportlist = reportlist;
	}

	public void setUserlist(List<UserlistBean> userlist) {
		this.userlist = userlist;
	}

	
}
