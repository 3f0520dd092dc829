/*
 * Models one sign-in time window with an id, a name, a start SignTime and an end SignTime. It also
 * keeps a cached midpoint of the two. getMiddleTime computes the midpoint lazily through
 * getCenterTime, so both SignTimes must be set before the first call.
 */
package com.campus.teacherattendance.bean;

public class SignDuration {
	/**
	 * 时间段Id
	 */
	private String id="";
	private String name="";
	/**
	 * 开始签到时间段
	 */
	private SignTime startTime;
	/**
	 * 结束签到时间段
	 */
	private SignTime endTime;
	/**
	 * 开始签到标识
	 */
	private int incheck;
	/**
	 * 结束签到标识
	 */
	private int outcheck;
	/**
	 * 时间段的中间值(start+end)/2
	 */
	private long middleTime=0;

	/**
	 * Integer average of the two standard times, truncating toward zero: start 1000 and end 3001
	 * give 2000. Throws NullPointerException if either SignTime is unset.
	 */
	public long getCenterTime(){
		return (startTime.getTime()+endTime.getTime())/2;
	}

	public SignTime getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public int getIncheck() {
		return incheck;
	}

	/**
	 * Uses 0 as "not yet computed", so a real midpoint of 0 is recomputed on every call. Once a
	 * non-zero value is cached, later setStartTime or setEndTime calls do not refresh it; only
	 * setMiddleTime replaces it.
	 */
	public long getMiddleTime() {
		if(middleTime==0){
			middleTime=getCenterTime();
		}
		return middleTime;
	}

	public String getName() {
		return name;
	}

	public int getOutcheck() {
		return outcheck;
	}

	public SignTime getStartTime() {
		return startTime;
	}

	public void setEndTime(SignTime endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIncheck(int incheck) {
		this.incheck = incheck;
	}

	public void setMiddleTime(long middleTime) {
		this.middleTime = middleTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutcheck(int outcheck) {
		this.outcheck = outcheck;
	}

	public void setStartTime(SignTime startTime) {
		this.startTime = startTime;
	}
}
