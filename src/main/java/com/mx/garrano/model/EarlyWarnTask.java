/*
 * Serializable record of one task, linked to an alarm through the alarmId string, with title,
 * type, content, url, taskAuto held as text, and a long creation time. The constructor sets every
 * string to empty and the time to 0, and each accessor passes its value straight through.
 */
package com.mx.garrano.model;

import java.io.Serializable;

/*
 *Filename:    EarlyWarnTask.java
 */

public class EarlyWarnTask implements Serializable {
	private String
			alarmId,
			taskAuto,
			taskId,
			taskTitle,
			taskType,
			taskContent,
			taskUrl;

	/**
	 * Stays 0 until setCreateTime runs; no unit is applied here.
	 */
	private long createTime;

	/**
	 * Empty strings rather than null let callers compare or show these fields without null checks,
	 * until a setter stores null.
	 */
	public EarlyWarnTask() {

		alarmId = "";
		createTime = 0;
		taskAuto = "";
		taskContent = "";
		taskId = "";
		taskTitle = "";
		taskType = "";
		taskUrl = "";
	}

	public String getAlarmId() {
		return this.alarmId;
	}


	public long getCreateTime() {
		return this.createTime;
	}


	public String getTaskAuto() {
		return this.taskAuto;
	}


	public String getTaskContent() {
		return this.taskContent;
	}


	public String getTaskId() {
		return this.taskId;
	}


	public String getTaskTitle() {
		return this.taskTitle;
	}


	public String getTaskType() {
		return this.taskType;
	}

	public String getTaskUrl() {
		return this.taskUrl;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}


	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	public void setTaskAuto(String taskAuto) {
		this.taskAuto = taskAuto;
	}


	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}

}
