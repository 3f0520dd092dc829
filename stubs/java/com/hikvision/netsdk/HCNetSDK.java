// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// The library loads and initialises; every call that needs a device answers as a device that
// cannot be reached (login -1, no stream, no configuration), with NET_DVR_GetLastError giving
// NET_DVR_NETWORK_FAIL_CONNECT.
package com.hikvision.netsdk;

public class HCNetSDK {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_USERNOTEXIST = 47;

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private volatile boolean initialised;
    private volatile int lastError = NET_DVR_NOERROR;

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        initialised = true;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public boolean NET_DVR_Cleanup() {
        initialised = false;
        return true;
    }

    /**
     * The arguments are ignored and no log file is written, unlike the real SDK, which logs to
     * logDir.
     */
    public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete) {
        return ready();
    }

    /**
     * The callback is not stored, so it is never called; the real SDK calls it when a device
     * connection raises an exception.
     */
    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        return ready();
    }

    /** No device answers: returns -1 and leaves deviceInfo untouched. */
    public int NET_DVR_Login_V30(String ip, int port, String user, String password,
            NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (ready()) {
            lastError = NET_DVR_NETWORK_FAIL_CONNECT;
        }
        return -1;
    }

    public boolean NET_DVR_Logout_V30(int userId) {
        return noSession();
    }

    public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG config) {
        return noSession();
    }

    public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG config) {
        return noSession();
    }

    public int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo, RealPlayCallBack callBack) {
        noSession();
        return -1;
    }

    public boolean NET_DVR_StopRealPlay(int realHandle) {
        return noSession();
    }

    public boolean NET_DVR_CaptureJPEGPicture(int userId, int channel, NET_DVR_JPEGPARA jpegPara,
            String fileName) {
        return noSession();
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    private boolean ready() {
        if (!initialised) {
            lastError = NET_DVR_NOINIT;
            return false;
        }
        return true;
    }

    private boolean noSession() {
        if (ready()) {
            lastError = NET_DVR_USERNOTEXIST;
        }
        return false;
    }
}
