// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// The library initialises; everything that needs a device answers as a device that cannot be
// reached: LoginEx returns 0 (no login handle), RealPlayEx returns 0, queries fail, and
// GetLastError gives NET_NETWORK_ERROR.
package com.company.NetSDK;

public class INetSDK {

    public static final int NET_NOERROR = 0;
    public static final int NET_NETWORK_ERROR = 2;
    public static final int NET_NO_INIT = 16;
    public static final int NET_INVALID_HANDLE = 4;

    private static volatile boolean initialised;
    private static volatile int lastError = NET_NOERROR;
    private static volatile CB_fDisConnect disConnectCallBack;
    private static volatile CB_fHaveReConnect reConnectCallBack;
    private static volatile CB_fSubDisConnect subDisConnectCallBack;
    private static volatile int waitTime = 5000;
    private static volatile int connectTryTimes = 1;

    public static boolean Init(CB_fDisConnect cbDisConnect) {
        disConnectCallBack = cbDisConnect;
        initialised = true;
        lastError = NET_NOERROR;
        return true;
    }

    public static void Cleanup() {
        initialised = false;
        disConnectCallBack = null;
        reConnectCallBack = null;
        subDisConnectCallBack = null;
    }

    public static void SetNetworkParam(NET_PARAM netParam) {
        if (netParam != null && netParam.nWaittime > 0) {
            waitTime = netParam.nWaittime;
        }
    }

    public static void SetConnectTime(int waitTimeMs, int tryTimes) {
        waitTime = waitTimeMs;
        connectTryTimes = tryTimes;
    }

    public static void SetAutoReconnect(CB_fHaveReConnect cbAutoConnect) {
        reConnectCallBack = cbAutoConnect;
    }

    public static void SetSubconnCallBack(CB_fSubDisConnect cbSubDisConnect) {
        subDisConnectCallBack = cbSubDisConnect;
    }

    /** No device answers: returns 0 (no login handle); the error is in GetLastError. */
    public static long LoginEx(String ip, int port, String user, String password, int specCap,
            Object capParam, NET_DEVICEINFO deviceInfo, Integer error) {
        lastError = initialised ? NET_NETWORK_ERROR : NET_NO_INIT;
        return 0;
    }

    public static boolean Logout(long loginId) {
        return invalidHandle();
    }

    public static boolean QuerySystemInfo(long loginId, int systemType, Object info, int waitTimeMs) {
        return invalidHandle();
    }

    public static long RealPlayEx(long loginId, int channel, int playType) {
        invalidHandle();
        return 0;
    }

    public static boolean StopRealPlayEx(long realHandle) {
        return invalidHandle();
    }

    public static boolean SetRealDataCallBackEx(long realHandle, CB_fRealDataCallBackEx callBack,
            int flag) {
        return invalidHandle();
    }

    public static int GetLastError() {
        return lastError;
    }

    private static boolean invalidHandle() {
        lastError = initialised ? NET_INVALID_HANDLE : NET_NO_INIT;
        return false;
    }
}
