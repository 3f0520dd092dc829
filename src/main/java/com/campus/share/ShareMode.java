/*
 * One row in the share-mode list: a type code that the click handler switches on, a label, and an
 * icon resource id.
 */
package com.campus.share;

public class ShareMode {

	private int type = 0;//0：通知公告
	private String name = "";
	/**
	 * 0 or below makes the adapter show the default image instead.
	 */
	private int imgRes = 0;
	
	public ShareMode(int type, String name, int imgRes) {
		this.type = type;
		this.name = name;
		this.imgRes = imgRes;
	}

	public int getImgRes() {
		return imgRes;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
