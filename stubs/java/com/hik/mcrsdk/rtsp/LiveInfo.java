// Stand-in for the Hikvision MCR RTSP client (com.hik.mcrsdk.rtsp): stream client, no platform here.
// Parameters from which RtspClient builds a live-view address.
package com.hik.mcrsdk.rtsp;

public class LiveInfo {

    String magIp;
    int magPort;
    String cameraIndexCode;
    String token;
    int streamType;
    int mcuNetID;
    int iPriority;
    int isInternet;
    boolean bTranscode;

    public void setMagIp(String magIp) {
        this.magIp = magIp;
    }

    public void setMagPort(int magPort) {
        this.magPort = magPort;
    }

    public void setCameraIndexCode(String cameraIndexCode) {
        this.cameraIndexCode = cameraIndexCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setMcuNetID(int mcuNetID) {
        this.mcuNetID = mcuNetID;
    }

    public void setiPriority(int iPriority) {
        this.iPriority = iPriority;
    }

    public void setIsInternet(int isInternet) {
        this.isInternet = isInternet;
    }

    public void setbTranscode(boolean bTranscode) {
        this.bTranscode = bTranscode;
    }
}
