/*
 * Interface with one method, open(), so it can be implemented with a lambda.
 */
package com.campus.teacherattendance.interceptor;

public interface OpenBluetoothListener {

    public void open();
}
