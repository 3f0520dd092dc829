/*
 * Serializable holder for a sign-in message: its content, push target type and message uuid, read
 * and written through plain accessors.
 */
package com.campus.notify.bean;

import java.io.Serializable;

public class SignData implements Serializable{

	private String content;// 签到内容
	private int totype;// 推送对象
	private String uuid;// 签到消息的id
	public String getContent() {
		return content;
	}
	public int getTotype() {
		return totype;
	}
	public String getUuid() {
		return uuid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTotype(int totype) {
		this.totype = totype;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
}
