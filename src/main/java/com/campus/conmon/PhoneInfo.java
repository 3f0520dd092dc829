/*
 * Holds device and app details as string fields, each with a plain getter and setter and no
 * checks. Every field starts as null until a setter fills it.
 */
package com.campus.conmon;

/**
 * 手机相关信息
 */
public class PhoneInfo {
	private String machinecode; //机器码
	private String network; //连接信息
	private String system; //系统信息
	private String systemVersion; //系统版本信息
	private String remark; //备注
	private String softVersion; //软件版本
	private String usercode; //用户账号
	private String resolution; //分辨率
	private String uuid; //唯一标识


	public String getMachinecode() {
		return machinecode;
	}

	public String getNetwork() {
		return network;
	}

	public String getRemark() {
		return remark;
	}

	public String getResolution() {
		return resolution;
	}

	/**
	 * The software version and system version accessors are spelled Softvesion and Systemversion,
	 * so callers must use these exact names rather than the field names.
	 */
	public String getSoftvesion() {
		return softVersion;
	}

	public String getSystem() {
		return system;
	}

	public String getSystemversion() {
		return systemVersion;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Setters store the value as given, with no trimming or validation.
	 */
	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSoftvesion(String softvesion) {
		this.softVersion = softvesion;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setSystemversion(String systemversion) {
		this.systemVersion = systemversion;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
