/*
 * Event object that names which part of the screen should reload; it carries one RefreshType
 * value, fixed at construction.
 */
package com.campus.guide.bean;

public class RefreshEvent {

    private RefreshType type;

    public RefreshEvent(RefreshType type) {
        this.type = type;
    }

    public RefreshType getType() {
        return type;
    }

    /**
     * Plain constants with no data; the receiver chooses what to do for each.
     */
    public static enum RefreshType {
        explain,
        record,// 值守记录
        report,// 值守汇报
        set,
        sign,// 签到
        datechange,//日期变更
        delecttask,
    }
}
