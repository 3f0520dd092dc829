/*
 * Callback receiving a newly chosen date and whether it matches the current date.
 */
package com.campus.ble;

public interface SelectDateListener {
    public void selectFinish(String date, boolean hasSign);
}
