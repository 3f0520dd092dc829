package com.campus.ble;

import java.io.Serializable;

/**
 * 访客机Bean
 * 
 */
public class VisitorMachine implements Serializable {
	/**
	 * Fields default to empty strings and 0. A facecheck of 1 means signing at this machine needs
	 * an audited face.
	 */
	private String name = "";
	private String code = "";
	private int facecheck = 0;

	/**
	 * 获取
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取
	 * 
	 * @return code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 设置
	 * 
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 获取
	 * 
	 * @return facecheck
	 */
	public int getFacecheck() {
		return facecheck;
	}

	/**
	 * 设置
	 * 
	 * @param facecheck
	 */
	public void setFacecheck(int facecheck) {
		this.facecheck = facecheck;
	}

}
