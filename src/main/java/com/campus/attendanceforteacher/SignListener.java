/*
 * A callback with one method that receives a row position to sign.
 */
package com.campus.attendanceforteacher;

public interface SignListener {
    void sign(int position);
}
