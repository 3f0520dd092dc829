// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Session data filled in by a successful login (never filled here).
package com.hikvision.vmsnetsdk;

public class ServInfo {

    private String sessionID;
    private boolean tokenVerify;
    private boolean internet;
    private int appNetId;
    private int userAuthority;
    private MagServer magServer = new MagServer();

    public String getSessionID() {
        return sessionID;
    }

    public boolean isTokenVerify() {
        return tokenVerify;
    }

    public boolean isInternet() {
        return internet;
    }

    public int getAppNetId() {
        return appNetId;
    }

    public int getUserAuthority() {
        return userAuthority;
    }

    public MagServer getMagServer() {
        return magServer;
    }
}
