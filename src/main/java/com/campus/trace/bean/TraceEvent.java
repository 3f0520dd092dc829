/*
 * Pairs a TraceRecord with a cancel or finish status; both are set at construction and read back
 * through getters.
 */
package com.campus.trace.bean;

public class TraceEvent {

   private  Status status;
    private   TraceRecord   record;

    public TraceEvent(Status status, TraceRecord record) {
        this.status = status;
        this.record = record;
    }

    public TraceRecord getRecord() {
        return record;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        cancel,
        finish
    }


}
