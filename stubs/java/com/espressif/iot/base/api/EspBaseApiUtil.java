// Stand-in for Espressif ESP IOT app library (com.espressif.iot.base.api.EspBaseApiUtil): Wi-Fi state from
// Android's ConnectivityManager/WifiManager of the running application; the Espressif cloud (Get) is not
// reachable from here and answers null, as an unreachable server does.
package com.espressif.iot.base.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

public final class EspBaseApiUtil {
    private EspBaseApiUtil() {
    }

    /** The SSID of the connected Wi-Fi without quotes, or "" when not connected. */
    public static String getWifiConnectedSsid() {
        Context context = application();
        if (context == null || !isWifiConnected()) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWifiConnected() {
        Context context = application();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /** GET of an Espressif cloud address: unreachable here, so null. */
    public static JSONObject Get(String url) {
        return null;
    }

    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
