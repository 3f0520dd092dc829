/*
 * Wraps an update status from the nested enum, which has only one value, cancel. The status can be
 * replaced through setUpdateStatus.
 */
package com.mx.garrano.Interceptor;

public class IUpdateEvent {
    public enum UpdateStatus{
        cancel
    }
    private UpdateStatus updateStatus;

    public IUpdateEvent(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }
}
