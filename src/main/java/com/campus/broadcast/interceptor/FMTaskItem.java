/*
 * Serializable value holder for one FM tuning task, filled by FMTaskInterFace from the "fmid",
 * "fmtune", "fmtunename" and "timelong" JSON fields.
 */
package com.campus.broadcast.interceptor;

import java.io.Serializable;

/**
 * 调频任务
 */
public class FMTaskItem implements Serializable {
	private String fmId;
	private String fmTune;
	private String fmTuneName;
	/**
	 * Holds the parsed "timelong" value. It stays 0 until setTimelong is called.
	 */
	private long timeLength;

	public FMTaskItem() {
		super();
	}

	public String getFmturn() {
		return fmTune;
	}

	public String getFmturnname() {
		return fmTuneName;
	}

	public long getTimelong() {
		return timeLength;
	}

	public String get_id() {
		return fmId;
	}

	public void setFmturn(String fmTurn) {
		this.fmTune = fmTurn;
	}

	public void setFmturnname(String fmTurnName) {
		this.fmTuneName = fmTurnName;
	}

	public void setTimelong(long timeLong) {
		this.timeLength = timeLong;
	}

	public void set_id(String id) {
		this.fmId = id;
	}
}
