/*
 * Event holding a RefreshType and an optional object; SummaryActivity posts it through EventBus
 * with type summary.
 */
package com.campus.meeting.bean;

public class RefreshEvent {
    private RefreshType type;
    private Object object;

    public RefreshEvent(RefreshType type) {
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public RefreshType getType() {
        return type;
    }

    public RefreshEvent setObject(Object object) {
        this.object = object;
        return this;
    }

    public enum RefreshType {creat, sign , summary ,set,cancel,end,getnums,copysucc}
}
