/*
 * Pairs the inherited result code and description with one PlugInfo.
 */
package com.hikvision.vmsnetsdk.netLayer.msp.checkupdate;

import com.hikvision.vmsnetsdk.PlugInfo;

/**
 * 最新APK信息结果类
 *
 */
public class LatestAppResult extends RequestResult {
    private PlugInfo appInfo = null;

    /**
     * @return 返回 appInfo
     */
    public PlugInfo getAppInfo() {
        // Stays null until setAppInfo runs.
        return appInfo;
    }

    /**
     * @param appInfo 设置 appInfo
     */
    public void setAppInfo(PlugInfo appInfo) {
        this.appInfo = appInfo;
    }

}
