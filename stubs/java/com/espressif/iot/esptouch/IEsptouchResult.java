// Stand-in for Espressif ESPTouch (com.espressif.iot.esptouch.IEsptouchResult): the outcome for one device.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** Whether a device took the Wi-Fi settings. */
    boolean isSuc();

    /** The device's BSSID (12 hex digits), or null when none answered. */
    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
