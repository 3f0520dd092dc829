/*
 * Holds one alarm record as a mutable bean. It stores identifying and place strings, four long
 * time stamps, the handling and result users, media and camera references, and two child lists of
 * EarlyWarnTask and StudyRouster entries. Every getter and setter passes its value straight
 * through. The constructor sets fifteen strings to empty and creates both lists. The four
 * result_user and result_status strings, result_content and status are left null, so code reading
 * them must handle null on a fresh instance.
 */
package com.mx.garrano.model;

import java.util.ArrayList;
import java.util.List;

/*
 *	Filename:    EarlyWarnHistoryInfo.java
 */

public class EarlyWarnHistoryInfo {
	private String
			info_id,
			info_title,
			school_code,
			school_name,
			school_area;

	/**
	 * These times start at 0 and pass through unchanged; no unit or format is applied here, so 0
	 * is what a reader sees for a time never set.
	 */
	private long
			create_time,
			alarm_time,
			handle_time,
			result_time;

	private String
			handle_user_name,
			handle_user_account,
			handle_user_headphoto;

	/**
	 * The alarm, camera and handle_status strings start empty; the result_user strings and
	 * result_status in this group start null.
	 */
	private String
			alarm_img,
			alarm_video,
			camera_id,
			camera_name,
			alarm_type,
			alarm_type_name,
			handle_status,
			result_user_account,
			result_user_name,
			result_user_headphoto,
			result_status;

	/**
	 * Both start null because the constructor does not assign them.
	 */
	private String
			result_content,
			status;

	/**
	 * Created empty by the constructor; setTaskList swaps the reference itself, so a list passed
	 * in stays shared with the caller.
	 */
	private List<EarlyWarnTask>	taskList;

	/**
	 * Also created empty by the constructor and replaced wholesale by setNoticeList.
	 */
	private List<StudyRouster> noticeList;

	/**
	 * Empty strings here let display code read these fifteen fields without null checks, as long
	 * as no setter later stores null.
	 */
	public EarlyWarnHistoryInfo() {
		this.alarm_img = "";
		this.alarm_type = "";
		this.alarm_type_name = "";
		this.alarm_video = "";
		this.camera_id = "";
		this.camera_name = "";
		this.handle_status = "";
		this.handle_user_account = "";
		this.handle_user_headphoto = "";
		this.handle_user_name = "";
		this.info_id = "";
		this.info_title = "";
		this.school_area = "";
		this.school_code = "";
		this.school_name = "";
		taskList = new ArrayList<EarlyWarnTask>();
		noticeList = new ArrayList<StudyRouster>();
	}

	public String getAlarm_img() {
		return this.alarm_img;
	}

	public long getAlarm_time() {
		return this.alarm_time;
	}

	public String getAlarm_type() {
		return this.alarm_type;
	}

	public String getAlarm_type_name() {
		return this.alarm_type_name;
	}

	public String getAlarm_video() {
		return this.alarm_video;
	}

	public String getCamera_id() {
		return this.camera_id;
	}

	public String getCamera_name() {
		return this.camera_name;
	}

	public long getCreate_time() {
		return this.create_time;
	}

	public String getHandle_status() {
		return this.handle_status;
	}

	public long getHandle_time() {
		return this.handle_time;
	}

	public String getHandle_user_account() {
		return this.handle_user_account;
	}

	public String getHandle_user_headphoto() {
		return this.handle_user_headphoto;
	}

	public String getHandle_user_name() {
		return this.handle_user_name;
	}

	public String getInfo_id() {
		return this.info_id;
	}

	public String getInfo_title() {
		return this.info_title;
	}

	/**
	 * Returns the live list, so adding to it changes this record.
	 */
	public List<StudyRouster> getNoticeList() {
		return this.noticeList;
	}

	public String getResult_content() {
		return this.result_content;
	}

	public String getResult_status() {
		return this.result_status;
	}

	public long getResult_time() {
		return this.result_time;
	}

	public String getResult_user_account() {
		return this.result_user_account;
	}

	public String getResult_user_headphoto() {
		return this.result_user_headphoto;
	}

	public String getResult_user_name() {
		return this.result_user_name;
	}

	public String getSchool_area() {
		return this.school_area;
	}

	public String getSchool_code() {
		return this.school_code;
	}

	public String getSchool_name() {
		return this.school_name;
	}

	public String getStatus() {
		return this.status;
	}

	/**
	 * Returns the live list; appending tasks through it changes this record.
	 */
	public List<EarlyWarnTask> getTaskList() {
		return this.taskList;
	}

	public void setAlarm_img(String alarm_img) {
		this.alarm_img = alarm_img;
	}

	public void setAlarm_time(long alarm_time) {
		this.alarm_time = alarm_time;
	}

	public void setAlarm_type(String alarm_type) {
		this.alarm_type = alarm_type;
	}

	public void setAlarm_type_name(String alarm_type_name) {
		this.alarm_type_name = alarm_type_name;
	}

	public void setAlarm_video(String alarm_video) {
		this.alarm_video = alarm_video;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setHandle_status(String handle_status) {
		this.handle_status = handle_status;
	}

	public void setHandle_time(long handle_time) {
		this.handle_time = handle_time;
	}

	public void setHandle_user_account(String handle_user_account) {
		this.handle_user_account = handle_user_account;
	}

	public void setHandle_user_headphoto(String handle_user_headphoto) {
		this.handle_user_headphoto = handle_user_headphoto;
	}

	public void setHandle_user_name(String handle_user_name) {
		this.handle_user_name = handle_user_name;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public void setInfo_title(String info_title) {
		this.info_title = info_title;
	}

	/**
	 * Stores the reference as given; passing null makes getNoticeList return null instead of the
	 * constructor's empty list.
	 */
	public void setNoticeList(List<StudyRouster> noticeList) {
		this.noticeList = noticeList;
	}

	public void setResult_content(String result_content) {
		this.result_content = result_content;
	}

	public void setResult_status(String result_status) {
		this.result_status = result_status;
	}

	public void setResult_time(long result_time) {
		this.result_time = result_time;
	}

	public void setResult_user_account(String result_user_account) {
		this.result_user_account = result_user_account;
	}

	public void setResult_user_headphoto(String result_user_headphoto) {
		this.result_user_headphoto = result_user_headphoto;
	}

	public void setResult_user_name(String result_user_name) {
		this.result_user_name = result_user_name;
	}

	public void setSchool_area(String school_area) {
		this.school_area = school_area;
	}

	public void setSchool_code(String school_code) {
		this.school_code = school_code;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Stores the reference as given; passing null replaces the empty list the constructor made.
	 */
	public void setTaskList(List<EarlyWarnTask> taskList) {
		this.taskList = taskList;
	}
}
