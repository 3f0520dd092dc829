/*
 * Holds a single status from the nested enum, set at construction and replaceable through
 * setStatus.
 */
package com.mx.garrano.Interceptor;

/**
 * 模块描述：这里是更改登录账号的回调接口
 */
public class IChangeAccountEvent {
    public enum mStatus {
        xmpp_login_out,xmppsuccess, success, smsverified, pwdok, fail
    }

    private mStatus status;

    public IChangeAccountEvent(mStatus status) {
        this.status = status;
    }

    public mStatus getStatus() {
        return status;
    }

    public void setStatus(mStatus status) {
        this.status = status;
    }
}
