/*
 * Holds the device-type codes, navigation codes, broadcast tab titles per device type and the
 * output-set command name. It also provides two checks that read the stored device type from
 * preferences.
 */
package com.campus.broadcast;

import android.content.Context;

import com.mx.garrano.utils.PreferencesUtils;

public class Constant {
    public static final String DEVICE_8001 = "8001";
    public static final String DEVICE_8200 = "8200";
    public static final String DEVICE_8300 = "8300";

    //跳转码
    public static final int HOME2TASK = 0;
    public static final int HOME2SETMODE = 1;
    public static final int HOME2DEVICE = 2;
    public static final int CALL2BROADMAIN = 1;
    public static final int RETURN_OK = 0;

    public static final String[] TITLES_8200 = {"语音广播", "网络广播", "电话广播"};
    public static final String[] TITLES_8001 = {"语音广播", "电话广播"};
    public static final String[] TITLES_8300 = {"语音广播"};

    /**
     * A null or unrecognised device type falls back to the 8001 titles.
     */
    public static String[] getTitles(String device) {
        if (Constant.DEVICE_8200.equals(device)) {
            return TITLES_8200;
        } else if (DEVICE_8300.equals(device)) {
            return TITLES_8300;
        } else {
            return TITLES_8001;
        }
    }

    public static final String CONTORL_CMD_OUPTID = "output_set";

    //是否直连
    public static boolean isDirectConnect(Context context) {
        String deviceId = PreferencesUtils.getSharePreStr(context, "DEVICETYPE");
        if (DEVICE_8300.equals(deviceId)) {
            return false;
        } else {
            return PreferencesUtils.getSharePreBoolean(context, "device_udp_link_state");
        }
    }

    //设备是否支持文字播放
    public static boolean isSupportText(Context context) {
        String deviceId = PreferencesUtils.getSharePreStr(context, "DEVICETYPE");
        if (DEVICE_8300.equals(deviceId)) {
            return false;
        } else {
            return true;
        }
    }
}
