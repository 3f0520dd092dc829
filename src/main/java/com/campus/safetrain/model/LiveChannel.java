/*
 * Serializable holder of one channel's string settings plus a record flag, exposed only through
 * getters and setters with no logic between them. Every String field starts as an empty string
 * rather than null. A freshly built instance can therefore be read and concatenated without null
 * checks, until a setter stores null.
 */
package com.campus.safetrain.model;

import java.io.Serializable;

public class LiveChannel implements Serializable {
	/**
	 * All thirteen strings are declared in one statement and each defaults to empty. ip and port
	 * are kept as strings, so no number parsing or range check of them happens in this class.
	 */
	private String liveGroupId = "", liveGroupName = "", liveType = "", mac = "", channelid = "", haibao = "", name = "", resolution = "", rtmppath = "",
			yaCode = "", yaExeCode = "", ip = "", port = "";
	/**
	 * Defaults to false, so a new channel reports isRecord() false until setRecord(true) is
	 * called.
	 */
	private boolean record = false;
	/**
	 * Declared apart from the other strings but likewise starts empty; its underscore spelling is
	 * mirrored in getTrans_data and setTrans_data.
	 */
	private String trans_data="";

	public String getChannelid() {
		return channelid;
	}

	public String getHaibao() {
		return haibao;
	}

	public String getIp() {
		return ip;
	}

	public String getLiveGroupId() {
		return liveGroupId;
	}

	public String getLiveGroupName() {
		return liveGroupName;
	}

	public String getLiveType() {
		return liveType;
	}

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public String getPort() {
		return port;
	}

	public String getResolution() {
		return resolution;
	}

	public String getRtmppath() {
		return rtmppath;
	}

	public String getTrans_data() {
		return trans_data;
	}

	public String getYaCode() {
		return yaCode;
	}

	public String getYaExeCode() {
		return yaExeCode;
	}

	public boolean isRecord() {
		return record;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setHaibao(String haibao) {
		this.haibao = haibao;
	}

	/**
	 * Stores the value unchecked; no address format validation happens here.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLiveGroupId(String liveGroupId) {
		this.liveGroupId = liveGroupId;
	}

	public void setLiveGroupName(String liveGroupName) {
		this.liveGroupName = liveGroupName;
	}

	public void setLiveType(String liveType) {
		this.liveType = liveType;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setRecord(boolean record) {
		this.record = record;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setRtmppath(String rtmppath) {
		this.rtmppath = rtmppath;
	}

	public void setTrans_data(String trans_data) {
		this.trans_data = trans_data;
	}

	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}

	public void setYaExeCode(String yaExeCode) {
		this.yaExeCode = yaExeCode;
	}
}
