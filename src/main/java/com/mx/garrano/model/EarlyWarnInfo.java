/*
 * Carries one alarm notice as a serializable bean. It stores string ids, a type name, the alarm
 * time both as text and as a long, the notified user, a camera id with a CamerExpandData object, a
 * cameraEmpty flag and a list of EarlyWarnTask. The constructor makes every string empty, creates
 * a new CamerExpandData and an empty task list, and sets cameraEmpty to true. The text and long
 * forms of the alarm time are set separately, and nothing here keeps them in step.
 */
package com.mx.garrano.model;

import com.campus.conmon.CamerExpandData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 *Filename:    EarlyWarnInfo.java
 */

public class EarlyWarnInfo implements Serializable {
	private String
			alarmid,
			alarmtypeid,
			alarmtypename,
			alarminfoid,
			alarmtime,
			notice_user,
			notice_user_name,
			cameraid;

	/**
	 * Starts at 0 and is independent of the alarmtime text.
	 */
	private long alarmtimelong;

	private CamerExpandData camerExpandData;

	/**
	 * Starts true and changes only through setCameraEmpty; nothing here derives it from cameraid
	 * or camerExpandData.
	 */
	private boolean cameraEmpty;

	private List<EarlyWarnTask>	taskList;

	public EarlyWarnInfo() {
		cameraEmpty = true;
		alarmid = "";
		alarmtypeid = "";
		alarmtypename = "";
		alarminfoid = "";
		alarmtime = "";
		notice_user = "";
		notice_user_name = "";
		cameraid = "";
		camerExpandData = new CamerExpandData();
		taskList = new ArrayList<EarlyWarnTask>();
	}

	public String getAlarmid() {
		return this.alarmid;
	}

	public String getAlarminfoid() {
		return this.alarminfoid;
	}

	public String getAlarmtime() {
		return this.alarmtime;
	}

	public long getAlarmtimelong() {
		return this.alarmtimelong;
	}

	public String getAlarmtypeid() {
		return this.alarmtypeid;
	}

	public String getAlarmtypename() {
		return this.alarmtypename;
	}

	public CamerExpandData getCamerExpandData() {
		return this.camerExpandData;
	}

	public String getCameraid() {
		return this.cameraid;
	}

	public String getNotice_user() {
		return this.notice_user;
	}

	public String getNotice_user_name() {
		return this.notice_user_name;
	}

	/**
	 * Returns the live list, so tasks added through it belong to this notice.
	 */
	public List<EarlyWarnTask> getTaskList() {
		return this.taskList;
	}

	public boolean isCameraEmpty() {
		return this.cameraEmpty;
	}


	public void setAlarmid(String alarmid) {
		this.alarmid = alarmid;
	}

	public void setAlarminfoid(String alarminfoid) {
		this.alarminfoid = alarminfoid;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public void setAlarmtimelong(long alarmtimelong) {
		this.alarmtimelong = alarmtimelong;
	}

	public void setAlarmtypeid(String alarmtypeid) {
		this.alarmtypeid = alarmtypeid;
	}

	public void setAlarmtypename(String alarmtypename) {
		this.alarmtypename = alarmtypename;
	}

	/**
	 * Replaces the object the constructor created; passing null stores null.
	 */
	public void setCamerExpandData(CamerExpandData camerExpandData) {
		this.camerExpandData = camerExpandData;
	}

	public void setCameraEmpty(boolean cameraEmpty) {
		this.cameraEmpty = cameraEmpty;
	}

	public void setCameraid(String cameraid) {
		this.cameraid = cameraid;
	}

	public void setNotice_user(String notice_user) {
		this.notice_user = notice_user;
	}

	public void setNotice_user_name(String notice_user_name) {
		this.notice_user_name = notice_user_name;
	}

	public void setTaskList(List<EarlyWarnTask> taskList) {
		this.taskList = taskList;
	}

}
