/*
 * Holds one work period: an id, a name, and its on-duty and off-duty punch points. It also gives
 * the middle time that buildTimePoints uses to split the two punch windows.
 */
package com.campus.attendanceforteacher.bean;

public class SignDuration {
  private String durationId = "";
  private String name = "";
  private SignTime startTime;
  public SignTime getStartTime() {
    return startTime;
  }

  public void setStartTime(SignTime startTime) {
    this.startTime = startTime;
  }

  public SignTime getEndTime() {
    return endTime;
  }

  public void setEndTime(SignTime endTime) {
    this.endTime = endTime;
  }

  private SignTime endTime;
  private long middleTime = 0;

  public String getId() {
    return durationId;
  }

  public void setId(String id) {
    this.durationId = id;
  }

  public long getCenterTime() {
    return (startTime.getTime() + endTime.getTime()) / 2;
  }

  /**
   * Zero means unset, so the midpoint of the two punch times is computed once and cached. For
   * example, 8:00 and 12:00 give 10:00; setting 0 again makes it recompute.
   */
  public long getMiddleTime() {
    if (middleTime == 0) {
      middleTime = getCenterTime();
    }
    return middleTime;
  }

  public void setMiddleTime(long middleTime) {
    this.middleTime = middleTime;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
