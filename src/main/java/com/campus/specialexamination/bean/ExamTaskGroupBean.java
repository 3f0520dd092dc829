/*
 * Serializable description of a task group: id, name, counts of schools in total and already
 * checked, the responsible user's code and name, and whether allocation may be shown.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;

public class ExamTaskGroupBean implements Serializable {

	private String groupid = "";

	private String groupname = "";

	/**
	 * Both counts start at 0 and are set separately; nothing here keeps the checked count at or
	 * below the total.
	 */
	private int groupschooltotalnum = 0;

	private int groupschoolchecknum = 0;

	public String getGroupchargeusercode() {
		return groupchargeusercode;
	}

	public String getGroupchargeusername() {
		return groupchargeusername;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public int getGroupschoolchecknum() {
		return groupschoolchecknum;
	}

	public int getGroupschooltotalnum() {
		return groupschooltotalnum;
	}

	public boolean isMayShowAllocate() {
		return mayShowAllocate;
	}

	public void setGroupchargeusercode(String groupchargeusercode) {
		this.groupchargeusercode = groupchargeusercode;
	}

	public void setGroupchargeusername(String groupchargeusername) {
		this.groupchargeusername = groupchargeusername;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setGroupschoolchecknum(int groupschoolchecknum) {
		this.groupschoolchecknum = groupschoolchecknum;
	}

	public void setGroupschooltotalnum(int groupschooltotalnum) {
		this.groupschooltotalnum = groupschooltotalnum;
	}

	public void setMayShowAllocate(boolean mayShowAllocate) {
		this.mayShowAllocate = mayShowAllocate;
	}

	/**
	 * Declared after the accessors but initialized like the fields above, so both user strings
	 * start empty.
	 */
	private String groupchargeusercode = "";

	private String groupchargeusername = "";
	
	/**
	 * Starts true, so isMayShowAllocate reports true until setMayShowAllocate(false) is called.
	 */
	private boolean mayShowAllocate = true;
}
