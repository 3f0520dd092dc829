/*
 * Callback with one method, open(), taking no arguments and returning nothing.
 */
package com.campus.ble;

public interface OpenBluetoothListener {
    public void open();
}
