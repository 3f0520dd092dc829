/*
 * Plain record of one contact's seven string fields, each with a getter and setter that copy
 * values straight through; no constructor or initializer assigns them, so each reads as null until
 * its setter runs.
 */
package com.mx.garrano.model;

public class StudyChild {
	private String
			jid,
			nickname, // 用户姓名
			himg, // 头像
			signature,// 签名
			phone,//手机号
			note,//备注
			notename;//备注别名


	public String getHimg() {
		return this.himg;
	}

	public String getJid() {
		return this.jid;
	}

	public String getNickname() {
		return this.nickname;
	}

	public String getNote() {
		return this.note;
	}

	public String getNotename() {
		return this.notename;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setHimg(String himg) {
		this.himg = himg;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setNotename(String notename) {
		this.notename = notename;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
