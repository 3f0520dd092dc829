/*
 * Name and code pair with a selection flag for choosable entries; all three start empty or
 * unchecked.
 */
package com.campus.conmon;

/*
 * 共通获取资源 小分类
 */
public class TaskSelData {
	// 名字
	private String name = "";
	// 值
	private String code = "";
	// 选中
	private boolean check = false;

	public boolean getCheck() {
		return check;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setCheck(boolean checkBol) {
		check = checkBol;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

}
