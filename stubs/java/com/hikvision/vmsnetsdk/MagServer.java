// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Stream gateway (MAG) address inside ServInfo.
package com.hikvision.vmsnetsdk;

public class MagServer {

    private String magStreamSerAddr;
    private int magStreamSerPort;

    public String getMagStreamSerAddr() {
        return magStreamSerAddr;
    }

    public int getMagStreamSerPort() {
        return magStreamSerPort;
    }
}
