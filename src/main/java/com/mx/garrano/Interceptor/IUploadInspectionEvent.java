/*
 * Carries an upload status from the nested enum and, depending on the constructor, either a list
 * position, an inspection record, or neither. There are no setters.
 */
package com.mx.garrano.Interceptor;

import com.campus.inspection.bean.InspectionRecordBean;

/**
 * 这里是上传安全巡检任务/上报任务的回调接口
 **/
public class IUploadInspectionEvent {
    public enum mStatus {
        locationchange, setchanged, update, joinin, add, start, pause,delete, cancelall, refresh, fail,success,finishwithfail,finishallsuccess
    }

    private mStatus status;
    /**
     * -1 means no position was supplied, since only the int constructor changes it.
     */
    private int position = -1;
    private InspectionRecordBean task;
    public IUploadInspectionEvent(int position, mStatus status){
        this.status=status;
        this.position=position;
    }
    /**
     * Record-carrying form; position stays -1 here.
     */
    public IUploadInspectionEvent(InspectionRecordBean task, mStatus status){
        this.task=task;
        this.status=status;
    }
    public IUploadInspectionEvent(mStatus status){
        this.status=status;
    }

    public int getPosition() {
        return position;
    }

    public mStatus getStatus() {
        return status;
    }

    public InspectionRecordBean getTask() {
        return task;
    }
}
