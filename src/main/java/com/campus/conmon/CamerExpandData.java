/*
 * Serializable holder for one video device's settings (identity, network address, login, version,
 * resolution, line type and stream) plus the CameraData entries attached to it. Every member is a
 * plain getter or setter with no checks, so callers get values exactly as they were set.
 */
package com.campus.conmon;

import java.io.Serializable;
import java.util.ArrayList;

public class CamerExpandData implements Serializable{
	/**
	 * Fixed so serialized instances stay readable across builds; changing it makes data serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 7807913367974298314L;
	/**
	 * The only numeric field; it defaults to 0 until set, while every String field defaults to
	 * null.
	 */
	private int devicesType;
	private String videodeviceid;
	private String videodevcicename;
	private String videodevicetype;
	private String mac;
	private String ip;
	private String port;
	private String username;
	private String password;
	private String sversion;
	private String resolution;
	private String linetype;
	private String stream;

	/**
	 * Starts as an empty list, so getCameraList never returns null unless setCameraList is given
	 * null; the getter hands out the live list, so a caller's additions change this object.
	 */
	private ArrayList<CameraData> cameraList=new ArrayList<CameraData>();
	
	
	
	public ArrayList<CameraData> getCameraList() {
		return cameraList;
	}
	public int getDevicesType() {
		return devicesType;
	}
	public String getIp() {
		return ip;
	}
	public String getLinetype() {
		return linetype;
	}
	public String getMac() {
		return mac;
	}
	public String getPassword() {
		return password;
	}
	public String getPort() {
		return port;
	}
	public String getResolution() {
		return resolution;
	}
	
	public String getStream() {
		return stream;
	}
	public String getSversion() {
		return sversion;
	}
	
	public String getUsername() {
		return username;
	}
	public String getVideodevcicename() {
		return videodevcicename;
	}
	public String getVideodeviceid() {
		return videodeviceid;
	}
	public String getVideodevicetype() {
		return videodevicetype;
	}
	public void setCameraList(ArrayList<CameraData> cameraList) {
		this.cameraList = cameraList;
	}
	public void setDevicesType(int devicesType) {
		this.devicesType = devicesType;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}
	public void setSversion(String sversion) {
		this.sversion = sversion;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setVideodevcicename(String videodevcicename) {
		this.videodevcicename = videodevcicename;
	}
	public void setVideodeviceid(String videodeviceid) {
		this.videodeviceid = videodeviceid;
	}	
	public void setVideodevicetype(String videodevicetype) {
		this.videodevicetype = videodevicetype;
	}
}
