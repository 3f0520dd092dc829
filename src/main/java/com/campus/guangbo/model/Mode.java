/*
 * Serializable pair of a mode id and a mode name, both starting as empty strings and read through
 * getModeid and getModename.
 */
package com.campus.guangbo.model;

import java.io.Serializable;

/**
 * 执行模式实体
 */
public class Mode  implements Serializable{

	private String modeId = "";
	private String modeName = "";

	public String getModeid() {
		return modeId;
	}

	public void setModeid(String modeId) {
		this.modeId = modeId;
	}

	public String getModename() {
		return modeName;
	}

	public void setModename(String modeName) {
		this.modeName = modeName;
	}

}
