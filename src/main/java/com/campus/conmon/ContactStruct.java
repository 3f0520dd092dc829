/*
 * Groups ContacPserson entries under a group name and code; the list starts empty.
 */
package com.campus.conmon;

import java.util.ArrayList;

public class ContactStruct {
	private String groupName;
	private String groupCode;
	private ArrayList<ContacPserson> listPerson = new ArrayList<ContacPserson>();

	public void addChild(ContacPserson person) {
		listPerson.add(person);
	}

	/**
	 * The index is zero-based, and an index outside the list throws IndexOutOfBoundsException.
	 */
	public ContacPserson getChild(int child) {
		return listPerson.get(child);
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public ArrayList<ContacPserson> getListPerson() {
		return listPerson;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Stores the given list itself, so later addChild calls also change the caller's list.
	 */
	public void setListPerson(ArrayList<ContacPserson> listPerson) {
		this.listPerson = listPerson;
	}
}
