/*
 * Serializable menu entry record with four int fields and six string fields, each behind a plain
 * getter and setter. The constructor sets every string to empty, and the ints keep their default
 * of 0. Codes such as pbusicode and busicode are only stored here; nothing in this class resolves
 * one entry against another.
 */
package com.mx.garrano.model;

import java.io.Serializable;

/*
 *Filename:    MenuItemPowerModel.java
 */

public class MenuItemPowerModel implements Serializable{
	/**
	 * All four start at 0 and accept any int; childCount is whatever a caller sets, not a count
	 * taken from other entries here.
	 */
	private int busilevel,
				busisort,
				shortcut,
				childCount;

	private String busicode,
						busidesc,
						area,
						businame,
						pbusicode,
						menuItemOwner;

	/**
	 * Empty strings here mean equals checks on these codes need no null guard, unless a setter
	 * later stores null.
	 */
	public MenuItemPowerModel() {
		this.busicode = "";
		this.busidesc = "";
		this.area = "";
		this.businame = "";
		this.pbusicode = "";
		this.menuItemOwner = "";
	}

	public String getArea() {
		return this.area;
	}

	public String getBusicode() {
		return this.busicode;
	}

	public String getBusidesc() {
		return this.busidesc;
	}

	public int getBusilevel() {
		return this.busilevel;
	}

	public String getBusiname() {
		return this.businame;
	}

	public int getBusisort() {
		return this.busisort;
	}

	public int getChildCount() {
		return this.childCount;
	}

	public String getMenuItemOwner() {
		return this.menuItemOwner;
	}

	public String getPbusicode() {
		return this.pbusicode;
	}

	public int getShortcut() {
		return this.shortcut;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBusicode(String busicode) {
		this.busicode = busicode;
	}

	public void setBusidesc(String busidesc) {
		this.busidesc = busidesc;
	}

	public void setBusilevel(int busilevel) {
		this.busilevel = busilevel;
	}

	public void setBusiname(String businame) {
		this.businame = businame;
	}

	public void setBusisort(int busisort) {
		this.busisort = busisort;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void setMenuItemOwner(String menuItemOwner) {
		this.menuItemOwner = menuItemOwner;
	}

	public void setPbusicode(String pbusicode) {
		this.pbusicode = pbusicode;
	}

	public void setShortcut(int shortcut) {
		this.shortcut = shortcut;
	}

}
