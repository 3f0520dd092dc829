/*
 * Plain bean carrying one device's school, name, id, code, SIM details, run status, versions,
 * status and coordinates, all as strings with no checks.
 */
package com.campus.conmon;

public class DevicesInfo {
	private String schoolid;
	private String devicename;
	private String deviceid;
	private String devicecode;
	private String simcard;
	/**
	 * Kept as text like every field here, so any numeric comparison needs parsing by the caller.
	 */
	private String simsignal;
	private String runstatus;
	/**
	 * Software and hardware versions are held separately as unparsed strings.
	 */
	private String sversion;
	private String hversion;
	private String status;
	/**
	 * Coordinates are strings; nothing here parses them or checks their range, and unset values
	 * stay null.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Getters return exactly what the setters stored, null included.
	 */
	public String getDevicecode() {
		return devicecode;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public String getDevicename() {
		return devicename;
	}
	public String getHversion() {
		return hversion;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getRunstatus() {
		return runstatus;
	}
	public String getSchoolid() {
		return schoolid;
	}
	public String getSimcard() {
		return simcard;
	}
	public String getSimsignal() {
		return simsignal;
	}
	public String getStatus() {
		return status;
	}
	public String getSversion() {
		return sversion;
	}
	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public void setHversion(String hversion) {
		this.hversion = hversion;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setRunstatus(String runstatus) {
		this.runstatus = runstatus;
	}
	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
	public void setSimcard(String simcard) {
		this.simcard = simcard;
	}
	public void setSimsignal(String simsignal) {
		this.simsignal = simsignal;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSversion(String sversion) {
		this.sversion = sversion;
	}
	
	
	

}
