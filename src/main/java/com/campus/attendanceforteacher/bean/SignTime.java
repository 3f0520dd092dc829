/*
 * One punch point: its scheduled time, a tolerance, and the window of times during which it counts
 * as the punch that is due.
 */
package com.campus.attendanceforteacher.bean;

public class SignTime {
  private long time = 0;
  private long start = 0;// 本签到所在有效时间段起始点
  /**
   * Exclusive end of the window; the last point built by SignUtil has 0 here.
   */
  private long end = 0;// 本签到所在有效时间段终点
  private int type = 0;
  /**
   * Tolerance in the same unit as time, added for on-duty points and subtracted for off-duty ones.
   */
  private long error = 0;

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getError() {
    return error;
  }

  public void setError(long error) {
    this.error = error;
  }

  /**
   * Example: an on-duty 9:00 point with a five-minute error allows punches up to 9:05, and an
   * off-duty 17:00 point allows punches from 16:55.
   */
  public long getAllowTime() {
    long allowTime = time;
    if (type == 0) {
      allowTime += error;
    } else {
      allowTime -= error;
    }
    return allowTime;
  }

  public long getStart() {
    return start;
  }

  public void setStart(long start) {
    this.start = start;
  }

  public long getEnd() {
    return end;
  }

  public void setEnd(long end) {
    this.end = end;
  }
}
