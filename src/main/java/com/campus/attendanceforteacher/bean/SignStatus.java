/*
 * Result of grading a punch: the punch type and a status code, with a label for the kind of punch.
 */
package com.campus.attendanceforteacher.bean;

public class SignStatus {
  private int type = 0;
  private int status = 1;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Any status other than 1, including -1 for no punch, maps to the late or early-leave label by
   * type.
   */
  public String getSignTypeDes() {
    String des;
    if (status == 1) {
      des = type == 0 ? "上班打卡" : "下班打卡";
    } else {
      des = type == 0 ? "迟到打卡" : "早退打卡";
    }
    return des;
  }
}
