/*
 * Pairs a share outcome from the nested enum with the ShareSDK platform object it concerns. Both
 * are fixed at construction, since there are no setters.
 */
package com.mx.garrano.Interceptor;

import cn.sharesdk.framework.Platform;

/**
 * 模块描述：分享的回调
 */
public class IShareEvent {
    public enum ShareStatus {
        error, sucess, cancel ,sharenotifysucess
    }

    private ShareStatus status;
    private Platform platform;

    public IShareEvent(Platform platform, ShareStatus status) {
        this.platform = platform;
        this.status = status;
    }

    public Platform getPlatform() {
        return platform;
    }

    public ShareStatus getStatus() {
        return status;
    }
}
