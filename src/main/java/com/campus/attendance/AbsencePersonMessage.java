package com.campus.attendance;

import java.io.Serializable;

/**
 * One person of an attendance or leave list (a "userlist" row): the person, the leave note with its
 * voice and text, the reviewer's answer, and the person's counts. Passed between screens as the
 * extra "personMessage".
 */
public class AbsencePersonMessage implements Serializable {
    /**
     * Sent between screens as a Serializable extra. Every field must stay Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Strings default to empty and ints to 0, so unset fields read as "" or 0. A setter given null
     * stores null.
     */
    private String id = "";//学生/教师编号 usercode
    private String name = "";//姓名
    private String absenceId = "";//请假单编号 askleaveid
    /**
     * Duration of the leave note's voice recording, in seconds.
     */
    private int audioLong = 0;//语音时长(秒)
    private String audioContent = "";//语音地址
    private String textContent = "";//请假原因
    private int feedbackAudioLong = 0;//反馈语音时长
    private String feedbackAudioContent = "";//反馈语音地址
    private String feedbackTextContent = "";//反馈内容
    private String imageUrl = "";//头像
    private String phone = "";
    private boolean canEdit = false;//是否可编辑
    private String auditorCode = "";//审核人编号
    private String auditorName = "";//审核人
    private String startTime = "";
    private String endTime = "";
    /**
     * Status code as sent in statuid. Its values are not interpreted in this class.
     */
    private int attendanceStatus = 0;//考勤状态 statuid
    private String sureTime = "";//审核时间
    private int sureType = 0;//审核结果
    /**
     * Defaults to 1 rather than 0, so an unset row reads as sign-in method 1.
     */
    private int type = 1;//签到方式
    private String attendancetime = "";//打卡时间
    /**
     * These three counts are totals for the person, not for this single note.
     */
    private int affairLeaveNum = 0;//事假次数
    private int sickLeaveNum = 0;//病假次数
    private int absenceNum = 0;//缺勤次数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbsenceId() {
        return absenceId;
    }

    public void setAbsenceId(String absenceId) {
        this.absenceId = absenceId;
    }

    public int getAudioLong() {
        return audioLong;
    }

    public void setAudioLong(int audioLong) {
        this.audioLong = audioLong;
    }

    public String getAudioContent() {
        return audioContent;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getFeedbackAudioLong() {
        return feedbackAudioLong;
    }

    public void setFeedbackAudioLong(int feedbackAudioLong) {
        this.feedbackAudioLong = feedbackAudioLong;
    }

    public String getFeedbackAudioContent() {
        return feedbackAudioContent;
    }

    public void setFeedbackAudioContent(String feedbackAudioContent) {
        this.feedbackAudioContent = feedbackAudioContent;
    }

    public String getFeedbackTextContent() {
        return feedbackTextContent;
    }

    public void setFeedbackTextContent(String feedbackTextContent) {
        this.feedbackTextContent = feedbackTextContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getAuditorCode() {
        return auditorCode;
    }

    public void setAuditorCode(String auditorCode) {
        this.auditorCode = auditorCode;
    }

    public String getAuditorName() {
        return auditorName;
    }

    public void setAuditorName(String auditorName) {
        this.auditorName = auditorName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getSureTime() {
        return sureTime;
    }

    public void setSureTime(String sureTime) {
        this.sureTime = sureTime;
    }

    public int getSureType() {
        return sureType;
    }

    public void setSureType(int sureType) {
        this.sureType = sureType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAttendancetime() {
        return attendancetime;
    }

    public void setAttendancetime(String attendancetime) {
        this.attendancetime = attendancetime;
    }

    public int getAffairLeaveNum() {
        return affairLeaveNum;
    }

    public void setAffairLeaveNum(int affairLeaveNum) {
        this.affairLeaveNum = affairLeaveNum;
    }

    public int getSickLeaveNum() {
        return sickLeaveNum;
    }

    public void setSickLeaveNum(int sickLeaveNum) {
        this.sickLeaveNum = sickLeaveNum;
    }

    public int getAbsenceNum() {
        return absenceNum;
    }

    public void setAbsenceNum(int absenceNum) {
        this.absenceNum = absenceNum;
    }
}
