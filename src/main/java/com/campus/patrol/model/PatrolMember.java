/*
 * Plain holder for a member's avatar URL, name, jid, phone and task figures. Unlike the other
 * holders here, it does not implement Serializable.
 */
package com.campus.patrol.model;

/**
 * 巡检成员信息
 *
 */
public class PatrolMember {
    private String headurl = "";
    private String name = "";
    private String jid = "";
    private String phone = "";
	private int taskNum = 0;
	private int completeNum = 0;
	/**
	 * The completion rate is stored as given and is never computed from taskNum and completeNum.
	 * For example, setting taskNum to 4 and completeNum to 3 leaves this rate unchanged.
	 */
	private String completeRate = "";
	
	public int getCompleteNum() {
		return completeNum;
	}
	public String getCompleteRate() {
		return completeRate;
	}
	public String getHeadurl() {
		return headurl;
	}
	public String getJid() {
		return jid;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public int getTaskNum() {
		return taskNum;
	}
	public void setCompleteNum(int completeNum) {
		this.completeNum = completeNum;
	}
	public void setCompleteRate(String completeRate) {
		this.completeRate = completeRate;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}
    
}
