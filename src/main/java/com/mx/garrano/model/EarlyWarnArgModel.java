/*
 * Bundles a long time value with three lists of FilterArgument entries, kept apart by area,
 * handling status and alarm type. The constructor zeroes the time and creates the three empty
 * lists. Each add method appends to its own list in call order, with no duplicate check. The
 * getters return the live lists, so changes made through a returned list show up in this model.
 * Both this class and its nested entry implement Serializable.
 */
package com.mx.garrano.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 *	Filename:    EarlyWarnArgModel.java
 */

public class EarlyWarnArgModel implements Serializable {
	/**
	 * Starts at 0; stored and returned unchanged, with no unit conversion.
	 */
	private long curDataTimeLong;

	private ArrayList<FilterArgument>
			areaList,
			handleStatusList,
			alarmTypeList;

	/**
	 * One selectable filter entry; its strings start null and selected starts false until the
	 * setters run.
	 */
	public static class FilterArgument implements Serializable {
		private String
				searchType,
				mName;

		private String code;

		private boolean selected;

		public String getCode() {
			return this.code;
		}

		public String getSearchType() {
			return this.searchType;
		}

		public boolean getSelected() {
			return this.selected;
		}

		public String getmName() {
			return this.mName;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setSearchType(String searchType) {
			this.searchType = searchType;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}
	}

	public EarlyWarnArgModel() {
		this.curDataTimeLong = 0;
		areaList = new ArrayList<FilterArgument>();
		handleStatusList = new ArrayList<FilterArgument>();
		alarmTypeList = new ArrayList<FilterArgument>();
	}

	/**
	 * Appends only to areaList; the same argument may also be added to another list, and entries
	 * are not copied.
	 */
	public void addArea2List(FilterArgument argument) {
		this.areaList.add(argument);
	}

	public void addStatus2List(FilterArgument argument) {
		this.handleStatusList.add(argument);
	}

	public void addType2List(FilterArgument argument) {
		this.alarmTypeList.add(argument);
	}

	public List<FilterArgument> getAlarmTypeList() {
		return this.alarmTypeList;
	}

	public List<FilterArgument> getAreaList() {
		return this.areaList;
	}

	public long getCurDataTimeLong() {
		return this.curDataTimeLong;
	}

	public List<FilterArgument> getHandleStatusList() {
		return this.handleStatusList;
	}

	public void setCurDataTimeLong(long curDataTimeLong) {
		this.curDataTimeLong = curDataTimeLong;
	}

}
