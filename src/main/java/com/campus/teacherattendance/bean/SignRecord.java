/*
 * Holds one sign-in submission: which window it belongs to, whether it is the start or end of the
 * window (type), and when the sign-in happened. getTimePoint lazily picks the window's start or
 * end SignTime. getTimePointDes turns that into a display label.
 */
package com.campus.teacherattendance.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到提交类型
 */
public class SignRecord {
    /**
     * 时间段ID
     */
    private String durationId = "";
    /**
     * 签到时间点
     */
    private SignTime timePoint;
    /**
     * 时间段时间
     */
    private SignDuration duration;
    /**
     * 签到时间
     */
    private long attendancetime = 0;
    /**
     * 签到状态
     */
    private int status = 1;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * 上下班签到 0上班 1下班
     */
    private int type = 0;
    /**
     * 签到方式
     */
    private int signBy = 1;
    public int getSignBy() {
        return signBy;
    }
    public void setSignBy(int signBy) {
        this.signBy = signBy;
    }
    /**
     * 签到状态标识
     */
    private int check = 1;

    /**
     * 按时间点签到数组下标
     */
    private int timePointIndex = -1;

    public int getTimePointIndex() {
        return timePointIndex;
    }

    public void setTimePointIndex(int timePointIndex) {
        this.timePointIndex = timePointIndex;
    }

    /**
     * Kept per instance; SimpleDateFormat is not thread-safe, so one record should not be
     * formatted from several threads at once. It formats in the JVM default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    public SignRecord() {
        super();
    }

    public long getAttendancetime() {
        return attendancetime;
    }

    public int getCheck() {
        return check;
    }

    public SignDuration getDuration() {
        return duration;
    }

    public String getDurationId() {
        return durationId;
    }

    /**
     * If no time point was set and a duration exists, caches duration's start (type 0) or end (any
     * other type). Later setType or setDuration calls do not change an already cached point.
     * Returns null when both duration and timePoint are null.
     */
    public SignTime getTimePoint() {
        if (duration != null && timePoint == null) {
            timePoint = type == 0 ? duration.getStartTime() : duration.getEndTime();
        }
        return timePoint;
    }

    /**
     * Example: type 0, and a time that formats as 08:30 in the default zone, gives 上班时间08:30. Once
     * attendancetime is non-zero, the label becomes (上班时间08:30). Throws NullPointerException when
     * getTimePoint returns null.
     */
    public String getTimePointDes() {
        String time = "时间" + format.format(new Date(getTimePoint().getTime()));
        if (type == 0) {
            time = "上班" + time;
        } else {
            time = "下班" + time;
        }
        if (attendancetime != 0) {
            time = "(" + time + ")";
        }
        return time;
    }

    public int getType() {
        return type;
    }

    public void setAttendancetime(long attendancetime) {
        this.attendancetime = attendancetime;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setDuration(SignDuration duration) {
        this.duration = duration;
    }

    public void setDurationId(String durationId) {
        this.durationId = durationId;
    }

    public void setTimePoint(SignTime timePoint) {
        this.timePoint = timePoint;
    }

    public void setType(int type) {
        this.type = type;
    }

}
