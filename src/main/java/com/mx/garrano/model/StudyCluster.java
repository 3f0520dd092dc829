/*
 * Serializable group record whose strings default to empty, with toType starting at 0 and sel at
 * false. setGroupMemberCount is the one setter with logic: it keeps groupMemberCount from being
 * null or empty. Because the field also starts at "0", getGroupMemberCount always returns a
 * non-empty string.
 */
package com.mx.garrano.model;

import java.io.Serializable;

public class StudyCluster implements Serializable {
	/**
	 * groupMemberCount is text, not a number, and nothing here parses it.
	 */
	private String
			id = "",
			name = "",
			headPhoto = "",
			remark = "",
			manager = "",
			groupCode = "",
			groupMemberCount = "0";

	private int toType = 0;

	private boolean sel = false;

	public String getGroupCode() {
		return this.groupCode;
	}

	public String getGroupMemberCount() {
		return this.groupMemberCount;
	}

	public String getHeadPhoto() {
		return this.headPhoto;
	}

	public String getId() {
		return this.id;
	}

	public String getManager() {
		return this.manager;
	}

	public String getName() {
		return this.name;
	}

	public String getRemark() {
		return this.remark;
	}

	public boolean getSel() {
		return this.sel;
	}

	public int getToType() {
		return this.toType;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	/**
	 * Null or empty input becomes "0": setGroupMemberCount("") stores "0" and
	 * setGroupMemberCount("12") stores "12"; other text, even blank spaces, is stored unchanged.
	 */
	public void setGroupMemberCount(String groupMemberCount) {
		if (groupMemberCount == null || groupMemberCount.length() == 0)
			this.groupMemberCount = "0";
		else
			this.groupMemberCount = groupMemberCount;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

}
