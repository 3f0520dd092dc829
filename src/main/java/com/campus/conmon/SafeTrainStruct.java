/*
 * Serializable bean describing one training item together with its latest execution details, with
 * plain getters and setters and no logic. Most string fields start as "" and numeric fields start
 * at 0, so an unfilled instance reads as empty rather than null. The exceptions are yaCode,
 * yaTitle, yaOrgCode, yaCreateTime, yaMuDi, yaTypeCodeName and yaLeverCodeName, which stay null
 * until set. The object is meant to travel intact, for example between screens, because every
 * field is either a String or a primitive.
 */
package com.campus.conmon;

import java.io.Serializable;

public class SafeTrainStruct implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable after changes that stay compatible;
	 * changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 3659751356370802965L;
	private String yaCode;	
	private String yaTitle;	
	private String yaOrgCode;
	private String yaCreateTime;
	private String yaMuDi;
	private String yaTypeCodeName;
	private String yaLeverCodeName; 
	/**
	 * Defaults to "1", so an instance whose run type is never set is treated as the first kind.
	 */
	private String yaRunType = "1";// 1预案 2计划 3方案
	private String typePicUrl = "";	
	private String myRole = "";	
	private String clusterId = "";
	/**
	 * executeBGdate and executeEDdate are longs defaulting to 0, so 0 means "not set" rather than
	 * a real instant.
	 */
	private long executeBGdate = 0;
	private long executeEDdate = 0;
	private String executor = "";// 执行人
	
	private String yazxCode = "";	
	private String yazxPingJiaDesc = "";
	private String yazxDesc = "";
	private String yazxPingJiaCode = "";	
	/**
	 * The year and month execution counts start at 0 and are only changed through their setters.
	 */
	private int yazxYearCount = 0;
	private int yazxMonthCount = 0;
	
	private String lastzxTime = "";
	private String lastPingJia = "";// 最后落评价
	private String yazxmxUrl = "";// 此url是为了得到预案基本信息
	/**
	 * A long that defaults to 0, set only through setCurdatelong.
	 */
	private long curdatelong = 0;
	
	private String leader = "";// 第一责任人（不包括最一个人）
	private String secondleader = "";// 第二责任人（只是包括最一个人） [只有技能操作训练任务]
	
	private String createrid = "";
	private String creatername = "";
	/**
	 * Defaults to "0", so an unset device status reads as the first state in the comment.
	 */
	private String devicestatus = "0";// 妥善保管 1 故障更换or维修
	private String devicestatusdes = "";// 设备状态备注
	
	/**
	 * A static accessor for the serialization constant, present only so the value can be read by
	 * name.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getClusterId() {
		return clusterId;
	}
	public String getCreaterid() {
		return createrid;
	}
	public String getCreatername() {
		return creatername;
	}
	public long getCurdatelong() {
		return curdatelong;
	}
	public String getDevicestatus() {
		return devicestatus;
	}
	public String getDevicestatusdes() {
		return devicestatusdes;
	}
	public long getExecuteBGdate() {
		return executeBGdate;
	}
	public long getExecuteEDdate() {
		return executeEDdate;
	}
	public String getExecutor() {
		return executor;
	}
	public String getLastPingJia() {
		return lastPingJia;
	}
	public String getLastzxTime() {
		return lastzxTime;
	}
	public String getLeader() {
		return leader;
	}
	public String getMyRole() {
		return myRole;
	}
	public String getSecondleader() {
		return secondleader;
	}
	public String getTypePicUrl() {
		return typePicUrl;
	}
	public String getYaCode() {
		return yaCode;
	}
	public String getYaCreateTime() {
		return yaCreateTime;
	}
	public String getYaLeverCodeName() {
		return yaLeverCodeName;
	}
	public String getYaMuDi() {
		return yaMuDi;
	}
	public String getYaOrgCode() {
		return yaOrgCode;
	}
	public String getYaRunType() {
		return yaRunType;
	}
	public String getYaTitle() {
		return yaTitle;
	}
	public String getYaTypeCodeName() {
		return yaTypeCodeName;
	}
	public String getYazxCode() {
		return yazxCode;
	}
	public String getYazxDesc() {
		return yazxDesc;
	}
	public int getYazxMonthCount() {
		return yazxMonthCount;
	}
	public String getYazxPingJiaCode() {
		return yazxPingJiaCode;
	}
	public String getYazxPingJiaDesc() {
		return yazxPingJiaDesc;
	}
	public int getYazxYearCount() {
		return yazxYearCount;
	}
	public String getYazxmxUrl() {
		return yazxmxUrl;
	}
	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}
	public void setCreaterid(String createrid) {
		this.createrid = createrid;
	}
	public void setCreatername(String creatername) {
		this.creatername = creatername;
	}
	public void setCurdatelong(long curdatelong) {
		this.curdatelong = curdatelong;
	}
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}
	public void setDevicestatusdes(String devicestatusdes) {
		this.devicestatusdes = devicestatusdes;
	}
	public void setExecuteBGdate(long executeBGdate) {
		this.executeBGdate = executeBGdate;
	}
	public void setExecuteEDdate(long executeEDdate) {
		this.executeEDdate = executeEDdate;
	}
	public void setExecutor(String executor) {
		this.executor = executor;
	}
	public void setLastPingJia(String lastPingJia) {
		this.lastPingJia = lastPingJia;
	}
	public void setLastzxTime(String lastzxTime) {
		this.lastzxTime = lastzxTime;
	}
	public void setLeader(String leader) {
		this.leader = leader;
	}
	public void setMyRole(String myRole) {
		this.myRole = myRole;
	}
	public void setSecondleader(String secondleader) {
		this.secondleader = secondleader;
	}
	public void setTypePicUrl(String typePicUrl) {
		this.typePicUrl = typePicUrl;
	}
	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}
	public void setYaCreateTime(String yaCreateTime) {
		this.yaCreateTime = yaCreateTime;
	}
	public void setYaLeverCodeName(String yaLeverCodeName) {
		this.yaLeverCodeName = yaLeverCodeName;
	}
	public void setYaMuDi(String yaMuDi) {
		this.yaMuDi = yaMuDi;
	}
	public void setYaOrgCode(String yaOrgCode) {
		this.yaOrgCode = yaOrgCode;
	}
	public void setYaRunType(String yaRunType) {
		this.yaRunType = yaRunType;
	}
	public void setYaTitle(String yaTitle) {
		this.yaTitle = yaTitle;
	}
	public void setYaTypeCodeName(String yaTypeCodeName) {
		this.yaTypeCodeName = yaTypeCodeName;
	}
	public void setYazxCode(String yazxCode) {
		this.yazxCode = yazxCode;
	}
	public void setYazxDesc(String yazxDesc) {
		this.yazxDesc = yazxDesc;
	}
	public void setYazxMonthCount(int yazxMonthCount) {
		this.yazxMonthCount = yazxMonthCount;
	}
	public void setYazxPingJiaCode(String yazxPingJiaCode) {
		this.yazxPingJiaCode = yazxPingJiaCode;
	}
	public void setYazxPingJiaDesc(String yazxPingJiaDesc) {
		this.yazxPingJiaDesc = yazxPingJiaDesc;
	}
	public void setYazxYearCount(int yazxYearCount) {
		this.yazxYearCount = yazxYearCount;
	}
	public void setYazxmxUrl(String yazxmxUrl) {
		this.yazxmxUrl = yazxmxUrl;
	}
	
}
