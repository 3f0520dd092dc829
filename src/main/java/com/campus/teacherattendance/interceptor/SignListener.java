/*
 * Interface with one method, sign(int position), so it can be implemented with a lambda.
 */
package com.campus.teacherattendance.interceptor;

public interface SignListener {

    public void sign(int position);
}
