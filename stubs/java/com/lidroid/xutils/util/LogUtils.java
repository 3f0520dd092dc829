// Stand-in for xUtils 2 (com.lidroid.xutils): logging under the caller's class name.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void i(String content) {
        Log.i(callerTag(), String.valueOf(content));
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            String name = stack[2].getClassName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "LogUtils";
    }
}
