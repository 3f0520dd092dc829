// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Every request that needs the iVMS platform answers as a platform that cannot be reached:
// false / null, with getLastErrorCode() giving VMSNETSDK_NET_ERROR.
package com.hikvision.vmsnetsdk;

import java.util.List;

public class VMSNetSDK {

    public static final int VMSNETSDK_NO_ERROR = 0;
    public static final int VMSNETSDK_NET_ERROR = 1;

    private static final VMSNetSDK INSTANCE = new VMSNetSDK();

    private volatile int lastErrorCode = VMSNETSDK_NO_ERROR;

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    /** Login through a host (9600 platforms). */
    public boolean login(String serverAddress, String userName, String password, String mac,
            ServInfo servInfo, String host) {
        return unreachable();
    }

    /** Login over one of the platform's lines. */
    public boolean login(String serverAddress, String userName, String password, int lineID,
            String mac, int count, ServInfo servInfo) {
        return unreachable();
    }

    public boolean getLineList(String serverAddress, List<LineInfo> lineList) {
        return unreachable();
    }

    public String getPlayToken(String sessionID) {
        unreachable();
        return null;
    }

    public boolean getRealPlayURL(String serverAddress, String sessionID, String cameraIndexCode,
            int streamType, RealPlayURL realPlayURL) {
        return unreachable();
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDesc() {
        return lastErrorCode == VMSNETSDK_NO_ERROR ? "" : "network error: platform not reachable";
    }

    private boolean unreachable() {
        lastErrorCode = VMSNETSDK_NET_ERROR;
        return false;
    }
}
