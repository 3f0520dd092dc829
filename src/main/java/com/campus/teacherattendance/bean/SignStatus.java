package com.campus.teacherattendance.bean;

/**
 * The state of one punch: type 0 is signing in, 1 signing out; status 1 is on time, 2 late,
 * 3 early leave and -1 not signed yet.
 */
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
     * Any status other than 1, including -1 (not signed yet), gives the late or early wording,
     * chosen by type.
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
