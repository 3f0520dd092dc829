// Stand-in for the Hikvision HCNetSDK JNA bridge (com.hcnetsdk.jna): device SDK, no device here.
// No real-play handle ever exists, so there is no player index: -1.
package com.hcnetsdk.jna;

public class HCNetSDKJNAInstance {

    private static final HCNetSDKJNAInstance INSTANCE = new HCNetSDKJNAInstance();

    public static HCNetSDKJNAInstance getInstance() {
        return INSTANCE;
    }

    public int NET_DVR_GetRealPlayerIndex(int realHandle) {
        return -1;
    }
}
