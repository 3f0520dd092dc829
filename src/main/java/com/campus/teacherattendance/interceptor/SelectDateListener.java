/*
 * Callback receiving a selected date string and whether the selection succeeded.
 */
package com.campus.teacherattendance.interceptor;

public interface SelectDateListener {

    public void selectFinish(String date, boolean success);
}
