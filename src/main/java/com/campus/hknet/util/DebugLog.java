/*
 * Wraps android.util.Log behind one static switch: each level method forwards its message only
 * after setLogOption(true), and the switch starts off for the whole process.
 */
package com.campus.hknet.util;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = false;

    private DebugLog() {
    }

    public static void debug(String tag, String message) {
        if (enabled)
            Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled)
            Log.e(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled)
            Log.i(tag, message);
    }

    /**
     * Affects all later calls from every class; passing false silences logging again.
     */
    public static void setLogOption(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void verbose(String tag, String message) {
        if (enabled)
            Log.v(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled)
            Log.w(tag, message);
    }
}
