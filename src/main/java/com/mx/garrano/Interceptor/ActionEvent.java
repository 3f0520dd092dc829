package com.mx.garrano.Interceptor;

/**
 * 异步操作的结果事件：成功时 obj 为返回的数据，失败时 errString 为错误说明
 */
public class ActionEvent {
    private boolean success;
    private Object obj;
    private String errString;

    /**
     * Nothing ties obj or errString to success; branch on isSuccess first.
     */
    public ActionEvent(boolean success, Object obj, String errString) {
        this.success = success;
        this.obj = obj;
        this.errString = errString;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getObj() {
        return obj;
    }

    public String getErrString() {
        return errString;
    }
}
