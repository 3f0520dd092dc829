/*
 * Event carrying one integer flag, fixed at construction, with no setter.
 */
package com.campus.teacherattendance.interceptor;

public class RefreshEvent {

    private int flag = 0;

    public RefreshEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {

        return flag;
    }
}
