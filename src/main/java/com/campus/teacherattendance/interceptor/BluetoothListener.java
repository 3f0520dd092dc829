/*
 * Callback contract for a Bluetooth session: opening, closing, scan start and finish, state
 * changes, and each found device.
 */
package com.campus.teacherattendance.interceptor;

public interface BluetoothListener {

    public void open();

    public void call2Open();

    public void close();

    public void startScan();

    public void scanFinish(boolean success);

    public void state(int state);

    public void findDevice(String name, String mac, String content);
}
