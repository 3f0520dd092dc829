package com.campus.attendanceforteacher;

import android.view.View;

/**
 * Click on the "请打开蓝牙" hint of the sign row: asks the screen to open Bluetooth.
 */
class HintClickListener implements View.OnClickListener {

    private SignHelp help;

    HintClickListener(SignHelp help) {
        this.help = help;
    }

    @Override
    public void onClick(View v) {
        // The listener is read on each click, so one set later still works. While it is null, the
        // click does nothing.
        if (help.bluetoothListener != null) {
            help.bluetoothListener.open();
        }
    }
}
