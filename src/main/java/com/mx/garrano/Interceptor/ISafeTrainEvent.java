/*
 * Pairs a status from the nested enum with a data struct. The single constructor takes both, and
 * either can be replaced later through setters.
 */
package com.mx.garrano.Interceptor;

import com.campus.conmon.SafeTrainStruct;

/**
 * 模块描述：这里是实时跟踪的回调接口
 */
public class ISafeTrainEvent {
    public enum mStatus {
        trainstart,trainstop,trainupdate,traincontrol,allstop,isrunning
    }

    private mStatus status;
    private SafeTrainStruct data;

    /**
     * Data comes first and status second, the reverse of the field order.
     */
    public ISafeTrainEvent(SafeTrainStruct data, mStatus status) {
        this.data = data;
        this.status = status;
    }

    public SafeTrainStruct getData() {
        return data;
    }

    public mStatus getStatus() {
        return status;
    }

    public void setData(SafeTrainStruct data) {
        this.data = data;
    }

    public void setStatus(mStatus status) {
        this.status = status;
    }
}
