/*
 * Groups a weather template id and name, a lesson-schedule template id and name, and a list of
 * TaskData. The strings and the list start empty, so the getters return non-null values unless a
 * setter was passed null.
 */
package com.campus.guangbo.model;

import com.campus.conmon.TaskData;

import java.util.ArrayList;

/**
 * Task实体类 包含模板信息
 */
public class TaskEntity {

	/**
	 * 天气模板id
	 */
	private String weatherModelId = "";

	/**
	 * 天气模板name
	 */
	private String weatherModelName = "";

	/**
	 * 课表显示模板id
	 */
	private String lessonModelId = "";

	/**
	 * 课表显示模板name
	 */
	private String lessonModelName = "";

	/**
	 * TaskData数组
	 */
	private ArrayList<TaskData> taskList = new ArrayList<TaskData>();

	/**
	 * 天气模板id
	 */
	public String getWeathermodelid() {
		return weatherModelId;
	}

	public void setWeathermodelid(String weatherModelId) {
		this.weatherModelId = weatherModelId;
	}

	/**
	 * 天气模板名字
	 */
	public String getWeathermodelname() {
		return weatherModelName;
	}

	public void setWeathermodelname(String weatherModelName) {
		this.weatherModelName = weatherModelName;
	}

	/**
	 * 课表显示模板id
	 */
	public String getLessonmodelid() {
		return lessonModelId;
	}

	public void setLessonmodelid(String lessonModelId) {
		this.lessonModelId = lessonModelId;
	}

	/**
	 * 课表显示模板名字
	 */
	public String getLessonmodelname() {
		return lessonModelName;
	}

	public void setLessonmodelname(String lessonModelName) {
		this.lessonModelName = lessonModelName;
	}

	/**
	 * task列表
	 */
	public ArrayList<TaskData> getList() {
		// Returns the held list itself, so a caller that adds to it changes this entity.
		return taskList;
	}

	public void setList(ArrayList<TaskData> taskList) {
		// Keeps the caller's list by reference rather than a copy.
		this.taskList = taskList;
	}

}
