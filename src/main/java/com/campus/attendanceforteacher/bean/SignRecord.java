/*
 * Holds one punch record: the period id it belongs to, the punch time (0 when not punched), how it
 * was made, a status code and an on-duty or off-duty type. It also keeps the bound period, punch
 * point and point index that SignUtil fills in.
 */
package com.campus.attendanceforteacher.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignRecord {
  private String durationId = "";
  private long attendanceTime = 0;
  /**
   * 1 is shown with the phone mark, and any other value with the finger mark.
   */
  private int signBy = 1;
  private int status = 1;
  private int type = 0;
  private SignDuration duration;
  private SignTime timePoint;
  /**
   * -1 until SignUtil binds the record to a period.
   */
  private int timePointIndex = -1;
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


  public String getDurationId() {
    return durationId;
  }

  public void setDurationId(String beltId) {
    this.durationId = beltId;
  }

  public long getAttendancetime() {
    return attendanceTime;
  }

  public void setAttendancetime(long attendancetime) {
    this.attendanceTime = attendancetime;
  }

  public int getSignBy() {
    return signBy;
  }

  public void setSignBy(int signBy) {
    this.signBy = signBy;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public SignDuration getDuration() {
    return duration;
  }

  public void setDuration(SignDuration duration) {
    this.duration = duration;
  }

  /**
   * With a period bound but no point set, the point is picked from the type: on-duty for 0,
   * off-duty for anything else.
   */
  public SignTime getTimePoint() {
    if (duration != null && timePoint == null) {
      timePoint = type == 0 ? duration.getStartTime() : duration.getEndTime();
    }
    return timePoint;
  }

  public void setTimePoint(SignTime timePoint) {
    this.timePoint = timePoint;
  }

  public int getTimePointIndex() {
    return timePointIndex;
  }

  public void setTimePointIndex(int timePointIndex) {
    this.timePointIndex = timePointIndex;
  }

  /**
   * Reads the timePoint field directly rather than through the getter, so the point must already
   * be set or resolved. The label is wrapped in parentheses once a punch time exists.
   */
  public String getTimePointDes() {
    String timeStr = "时间" + timeFormat.format(new Date(timePoint.getTime()));
    if (type == 0) {
      timeStr = "上班" + timeStr;
    } else {
      timeStr = "下班" + timeStr;
    }
    if (attendanceTime != 0) {
      timeStr = "(" + timeStr + ")";
    }
    return timeStr;
  }
}
