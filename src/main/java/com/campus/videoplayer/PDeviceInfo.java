/*
 * Holds one device's connection settings: address, port as text, user name, password, channel
 * number and device type. HKPlayer reads them when it logs in and when it picks the preview
 * channel. The port starts as "8000" and is parsed only at login.
 */
package com.campus.videoplayer;

public class PDeviceInfo {
public String getVideodevicetype() {
        return videodevicetype;
    }

    public void setVideodevicetype(String videodevicetype) {
        this.videodevicetype = videodevicetype;
    }

    /**
     * 设备IP
     */
    private String ip;
    /**
     * 设备端口
     */
    private String port = "8000";
    /**
     * "DVR" selects the analog channel calculation in HKPlayer. Any other value, null included,
     * uses the IP channel config.
     */
    private String videodevicetype;

    public int getChanelid() {
        return chanelid;
    }

    public void setChanelid(int chanelid) {
        this.chanelid = chanelid;
    }

    /**
     * A relative channel number that starts at 1. It defaults to 0, which HKPlayer turns into
     * channel 1.
     */
    private int chanelid;
    /**
     * 用户名
     */
    private String user;
    /**
     * 登录密码
     */
    private String password;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
