/*
 * Carries a message event tagged send_message or load_message, built either from a StudyMessage
 * with a body or from a jid with a start and end time.
 */
package com.welvelix.mode;

import com.mx.garrano.model.StudyMessage;

public class MessageEvent {
	private String jid;
	private String body;
	private long startTime = 0;
	private long endTime = 0;
	private messageEnum mEnum;
	private StudyMessage studyMessage;

	public MessageEvent(StudyMessage studyMessage, String body, messageEnum mEnum) {
		// The jid gets a prefix from the level: level 2 keeps getToJid as is, level 3 prepends
		// '#', and any other level prepends '*'; for example level 1 with 'abc' gives '*abc'.
		if (studyMessage.getLevel() == 2) {
			this.jid = studyMessage.getToJid();
		} else if (studyMessage.getLevel() == 3) {
			this.jid = "#" + studyMessage.getToJid();
		} else {
			this.jid = "*" + studyMessage.getToJid();
		}
		this.body = body;
		this.mEnum = mEnum;
		this.studyMessage = studyMessage;

	}

	/**
	 * Body and studyMessage stay null on this path.
	 */
	public MessageEvent(String jid, long startTime,long endTime, messageEnum mEnum) {
		this.jid = jid;
		this.startTime = startTime;
		this.endTime=endTime;
		this.mEnum = mEnum;
	}

	public MessageEvent(String jid, long startTime, messageEnum mEnum) {
		// Passes 0 as the end time, the same as the field default.
		this(jid, startTime,0, mEnum);
	}

	public String getBody() {
		return body;
	}
    public long getEndTime(){
    	return endTime;
    }
	public messageEnum getEvent() {
		return mEnum;
	}

	public String getJid() {
		return jid;
	}

	public StudyMessage getStudyMessage() {
		return studyMessage;
	}

	/**
	 * 
	 * 消息时间戳
	 * 
	 * @return
	 */
	public long getTime() {
		return startTime;
	}

	public enum messageEnum {

		send_message, load_message

	}
}
