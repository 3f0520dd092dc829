/*
 * Carries an upload status from the nested enum and, depending on the constructor, either a list
 * position, a patrol point, or neither. There are no setters.
 */
package com.mx.garrano.Interceptor;

import com.campus.patrol.model.PatrolPoint;

/**
 * 这里是上传安全巡逻任务/上报任务的回调接口
 **/
public class IUploadPatrolEvent {
    public enum mStatus {
        locationchange, setchanged, update, joinin, add, start, pause,delete, cancelall, refresh, fail,success,finishwithfail,finishallsuccess
    }

    private mStatus status;
    /**
     * -1 means no position was supplied, since only the int constructor changes it.
     */
    private int position = -1;
    private PatrolPoint task;
    public IUploadPatrolEvent(int position, mStatus status){
        this.status=status;
        this.position=position;
    }
    public IUploadPatrolEvent(PatrolPoint task, mStatus status){
        this.task=task;
        this.status=status;
    }
    public IUploadPatrolEvent(mStatus status){
        this.status=status;
    }

    public int getPosition() {
        return position;
    }

    public mStatus getStatus() {
        return status;
    }

    public PatrolPoint getTask() {
        return task;
    }
}
