/*
 * Mutable record of an operation's outcome, identified by the nested OperateType. It has public
 * praise and discuss counters, a success flag with default success and failure messages, an id
 * string and an arbitrary payload object. Each constructor fills a different subset and leaves the
 * rest at their initializers, so mFlagSuccess starts true and _id starts as "0".
 */
package com.mx.garrano.Interceptor;

/**
 * Used to process logic of operate event:Praise,Discuss,Back,Del.
 */
public class OperateEventType {
    public  int mPraise = 0;
    public  int mDiscuss = 0;
    public boolean mFlagSuccess = true;
    public String mSuccessMsg = "执行成功！";
    public String mFailureMsg = "执行失败";
    public String _id="0";

    public OperateType mOperateType;
    public Object mObject;

    /**
     * Leaves mOperateType and mObject null and every other field at its initializer.
     */
    public OperateEventType() {
    }

    public OperateEventType(int mPraise, int mDiscuss) {
        this.mPraise = mPraise;
        this.mDiscuss = mDiscuss;
    }
    /**
     * Both counters get the same value here; e.g. passing 5 sets mPraise and mDiscuss to 5.
     */
    public OperateEventType(int mPraise,OperateType operateType) {
        this.mPraise = mPraise;
        this.mDiscuss = mPraise;
        mOperateType = operateType;
    }

    public OperateEventType(OperateType operateType) {
        mOperateType = operateType;
    }

    public OperateEventType(Object object, OperateType operateType) {
        this.mObject = object;
        mOperateType = operateType;
    }
    public OperateEventType(String id, OperateType operateType) {
        _id = id;
        mOperateType = operateType;
    }

    public enum OperateType {
        circle_list_del,
        circle_list_praise,
        circle_list_discuss,

        circle_info_del,
        circle_info_praise,
        circle_info_discuss,
        circle_info_back,

        activity_list_del,
        activity_list_praise,
        activity_list_discuss,

        activity_info_del,
        activity_info_praise,
        activity_info_discuss,
        activity_info_back,

        photograph_list_del,
        photograph_list_praise,
        photograph_list_discuss,

        photograph_info_del,
        photograph_info_praise,
        photograph_info_discuss,
        photograph_info_back
    }
}
