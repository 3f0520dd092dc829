package com.campus.teacherattendance.bean;

/**
 * Reply of getNeedApproveNum.action: the number of leave requests waiting for my approval.
 */
public class ApproveNum {
    /**
     * Starts at 0, meaning nothing waits for approval.
     */
    private int num = 0;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
