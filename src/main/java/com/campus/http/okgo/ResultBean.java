package com.campus.http.okgo;

/**
 * Generic response envelope whose ret, msg and data fields match the keys CommonParse reads, so
 * Gson can map a whole reply into one object.
 */
public class ResultBean<T> {
    private T data;
    private String msg;
    private boolean ret;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isRet() {
        return ret;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }
}
