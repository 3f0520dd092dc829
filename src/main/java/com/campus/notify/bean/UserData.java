/*
 * Serializable user record shown in the member list, holding the photo address, name, code and
 * type. It also has an online flag that starts false and is set separately.
 */
package com.campus.notify.bean;

import java.io.Serializable;

public class UserData implements Serializable{

	private String headphoto;// 用户头像地址
	private String name;// 用户姓名
	/**
	 * MemberFragment compares this with the stored USER_CODE and treats an empty code as a deleted
	 * user.
	 */
	private String code;// 用户编号
	private int type;
	private boolean isOnline = false;
	public String getCode() {
		return code;
	}
	public String getHeadphoto() {
		return headphoto;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public boolean isOnline(){
		return isOnline;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOnline(boolean isOnline){
		this.isOnline = isOnline;
	}
	public void setType(int type) {
		this.type = type;
	}
}
