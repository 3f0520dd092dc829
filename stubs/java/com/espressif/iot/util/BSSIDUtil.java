// Stand-in for Espressif ESP IOT app library (com.espressif.iot.util.BSSIDUtil): BSSID text forms.
package com.espressif.iot.util;

import java.util.Locale;

public final class BSSIDUtil {
    private BSSIDUtil() {
    }

    /** "18fe34a1b2c3" -> "18:fe:34:a1:b2:c3"; a BSSID already in colon form (or null) is returned as it is. */
    public static String restoreBSSID(String bssid) {
        if (bssid == null || bssid.indexOf(':') >= 0 || bssid.length() != 12) {
            return bssid;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(bssid, i, i + 2);
        }
        return out.toString().toLowerCase(Locale.US);
    }

    /** A device name from its BSSID: "ESP_" and the last six hex digits, upper case (e.g. "ESP_A1B2C3"). */
    public static String genDeviceNameByBSSID(String bssid) {
        if (bssid == null) {
            return "ESP_";
        }
        String hex = bssid.replace(":", "");
        String tail = hex.length() > 6 ? hex.substring(hex.length() - 6) : hex;
        return "ESP_" + tail.toUpperCase(Locale.US);
    }
}
