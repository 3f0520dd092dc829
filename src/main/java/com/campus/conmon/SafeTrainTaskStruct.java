/*
 * Serializable bean describing one tracked task step, with plain getters and setters and no logic.
 * Two separate codes classify the step: yagcFlag is a string ("1"/"2") and type is an int (0/1/2).
 * Nothing here keeps them in agreement, so whoever fills the object must set both. The later field
 * groups only carry values for the record kinds their section comments name; otherwise the strings
 * stay null or "" and the numbers stay 0.
 */
package com.campus.conmon;

import java.io.Serializable;

 //安全游戏任务跟踪
public class SafeTrainTaskStruct implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable after compatible changes; changing it
	 * makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 2720860748991052789L;
	private String yagcCode;// 安全游戏跟踪主键
	private String yaCode;// 预案主键
	private String yagcFlag; // 1条目 2附件
	private String yagcTitle;// 标题
	private String yagcRmsType;// 附件的文件类型
	private String yagcType; // 附件的文件地址
	private String yagcDesc;// 如果是条目则会跟台账内容
	// -------------rec
	private int type = 0;// 0条目 1 图片 2视频
	/**
	 * An int with no initializer, so it reads 0 until set, the same as yagcNumber.
	 */
	private int yagcTime;// 条目执行完的时间 或者 视频长度
	private int yagcNumber;// 任务完成的次数
	private int yagcReceiptType = 0;// 录入时是否需要录入回单文档 0不需要 1需要
	/**
	 * Kept as a string defaulting to "", so callers must parse it before doing any arithmetic.
	 */
	private String yagcReceiptCount = "";// 录入文档回单提供条目个数
	private String yagcReceiptUrl = "";// 回单地址
	/**
	 * Uses the same 0/1 convention as yagcReceiptType, but tracks completion rather than whether a
	 * receipt is needed.
	 */
	private int yaGcReceiptStatus = 0;// 文档回单完成状态 0未完成 1完成
	
	private String yaExeCode;// 预案执行主键(科目一二三行操训练时是没在这个值的)
	
	// --------------如果是任务安全台账则以下数据有值-------------
	private String yazxmxCode;// 安全台账主键
	private String yazxmxUserCode;// 企业单位id
	private String yazxmxUserName;// 企业单位
	private String yazxmxEDate;// 填报时间

	// --------------如果是任务回单填报则以下数据有值-------------
	private String yaGcReceiptContent = "";// 反馈结果
	/**
	 * 0 means no feedback time has been recorded.
	 */
	private long yagcFeedBackTime = 0;// 填写反馈的时间
	
	public int getType() {
		return type;
	}
	public String getYaCode() {
		return yaCode;
	}
	public String getYaExeCode() {
		return yaExeCode;
	}
	public String getYaGcReceiptContent() {
		return yaGcReceiptContent;
	}
	public int getYaGcReceiptStatus() {
		return yaGcReceiptStatus;
	}
	public String getYagcCode() {
		return yagcCode;
	}
	public String getYagcDesc() {
		return yagcDesc;
	}
	public long getYagcFeedBackTime() {
		return yagcFeedBackTime;
	}
	public String getYagcFlag() {
		return yagcFlag;
	}
	public int getYagcNumber() {
		return yagcNumber;
	}
	public String getYagcReceiptCount() {
		return yagcReceiptCount;
	}
	public int getYagcReceiptType() {
		return yagcReceiptType;
	}
	public String getYagcReceiptUrl() {
		return yagcReceiptUrl;
	}
	public String getYagcRmsType() {
		return yagcRmsType;
	}
	public int getYagcTime() {
		return yagcTime;
	}
	public String getYagcTitle() {
		return yagcTitle;
	}
	public String getYagcType() {
		return yagcType;
	}
	public String getYazxmxCode() {
		return yazxmxCode;
	}
	public String getYazxmxEDate() {
		return yazxmxEDate;
	}
	public String getYazxmxUserCode() {
		return yazxmxUserCode;
	}
	public String getYazxmxUserName() {
		return yazxmxUserName;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}
	public void setYaExeCode(String yaExeCode) {
		this.yaExeCode = yaExeCode;
	}
	public void setYaGcReceiptContent(String yaGcReceiptContent) {
		this.yaGcReceiptContent = yaGcReceiptContent;
	}
	public void setYaGcReceiptStatus(int yaGcReceiptStatus) {
		this.yaGcReceiptStatus = yaGcReceiptStatus;
	}
	public void setYagcCode(String yagcCode) {
		this.yagcCode = yagcCode;
	}
	public void setYagcDesc(String yagcDesc) {
		this.yagcDesc = yagcDesc;
	}
	public void setYagcFeedBackTime(long yagcFeedBackTime) {
		this.yagcFeedBackTime = yagcFeedBackTime;
	}
	public void setYagcFlag(String yagcFlag) {
		this.yagcFlag = yagcFlag;
	}
	public void setYagcNumber(int yagcNumber) {
		this.yagcNumber = yagcNumber;
	}
	public void setYagcReceiptCount(String yagcReceiptCount) {
		this.yagcReceiptCount = yagcReceiptCount;
	}
	public void setYagcReceiptType(int yagcReceiptType) {
		this.yagcReceiptType = yagcReceiptType;
	}
	public void setYagcReceiptUrl(String yagcReceiptUrl) {
		this.yagcReceiptUrl = yagcReceiptUrl;
	}
	public void setYagcRmsType(String yagcRmsType) {
		this.yagcRmsType = yagcRmsType;
	}
	public void setYagcTime(int yagcTime) {
		this.yagcTime = yagcTime;
	}
	public void setYagcTitle(String yagcTitle) {
		this.yagcTitle = yagcTitle;
	}
	public void setYagcType(String yagcType) {
		this.yagcType = yagcType;
	}
	public void setYazxmxCode(String yazxmxCode) {
		this.yazxmxCode = yazxmxCode;
	}
	public void setYazxmxEDate(String yazxmxEDate) {
		this.yazxmxEDate = yazxmxEDate;
	}
	public void setYazxmxUserCode(String yazxmxUserCode) {
		this.yazxmxUserCode = yazxmxUserCode;
	}
	public void setYazxmxUserName(String yazxmxUserName) {
		this.yazxmxUserName = yazxmxUserName;
	}
	
	
}
