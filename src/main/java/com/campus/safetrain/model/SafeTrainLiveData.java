/*
 * Serializable description of a live stream request: six strings that all start empty, and an int
 * bitRateType that starts at 0. It is the payload that ISafeTrainLiveEvent pairs with a status.
 */
package com.campus.safetrain.model;

import java.io.Serializable;

public class SafeTrainLiveData implements Serializable {
    /**
     * Each string starts as an empty string rather than null, so getters on a new instance return
     * usable values.
     */
    private String yaCode = "", yaTitle = "", yaExeCode = "", yaLiveTime = "", yaLiveUrl = "", channelID = "";
    //观看请求  低清观看则传2
    //默认混合码率 高清观看则传1
    private int bitRateType = 0;

    /**
     * Returned as stored; setBitRateType does not check the value against the 0, 1 and 2 choices
     * noted on the field.
     */
    public int getBitRateType() {
        return bitRateType;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getYaCode() {
        return yaCode;
    }

    public String getYaExeCode() {
        return yaExeCode;
    }

    public String getYaLiveTime() {
        return yaLiveTime;
    }

    public String getYaLiveUrl() {
        return yaLiveUrl;
    }

    public String getYaTitle() {
        return yaTitle;
    }

    public void setBitRateType(int bitRateType) {
        this.bitRateType = bitRateType;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setYaCode(String yaCode) {
        this.yaCode = yaCode;
    }

    public void setYaExeCode(String yaExeCode) {
        this.yaExeCode = yaExeCode;
    }

    public void setYaLiveTime(String yaLiveTime) {
        this.yaLiveTime = yaLiveTime;
    }

    public void setYaLiveUrl(String yaLiveUrl) {
        this.yaLiveUrl = yaLiveUrl;
    }

    public void setYaTitle(String yaTitle) {
        this.yaTitle = yaTitle;
    }
}
