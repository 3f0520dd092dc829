/*
 * Pairs a SafeTrainLiveData payload with one of the three mStatus values. Both are given to the
 * constructor and can be replaced later through the setters.
 */
package com.campus.safetrain.model;

public class ISafeTrainLiveEvent {
    /**
     * These three constants are the only states an event can carry, though the constructor and
     * setStatus also accept null.
     */
    public enum mStatus {
        livestart,
        changequality,
        livestop
    }

    private SafeTrainLiveData data;
    private mStatus status;

    public ISafeTrainLiveEvent(SafeTrainLiveData data, mStatus status) {
        this.data = data;
        this.status = status;
    }

    public SafeTrainLiveData getData() {
        return data;
    }

    public mStatus getStatus() {
        return status;
    }

    public void setData(SafeTrainLiveData data) {
        this.data = data;
    }


    public void setStatus(mStatus status) {
        this.status = status;
    }


}
