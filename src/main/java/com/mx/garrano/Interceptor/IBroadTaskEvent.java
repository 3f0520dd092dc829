/*
 * Wraps a status from the nested enum together with either a task item or a date string, depending
 * on which constructor is used. Both payloads, and the status, can be replaced afterwards through
 * setters.
 */
package com.mx.garrano.Interceptor;

import com.campus.conmon.TaskItem;

/**
 * 模块描述：签到点/任务的回调接口
 */
public class IBroadTaskEvent {
    public enum Status{
        update,
        showcontrol,
        tasksetexetime,
        taskcontrol,
        indetail,addtask,
        setmode,
        updatesoontaskfrommsg
    }
    private TaskItem item;
    private Status status;
    private String date;
    /**
     * Item-carrying form; date stays null here.
     */
    public IBroadTaskEvent(TaskItem item, Status status){
        this.item=item;
        this.status=status;
    }
    /**
     * Date-carrying form; item stays null here.
     */
    public IBroadTaskEvent(Status status,String date){
        this.status = status;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public TaskItem getItem() {
        return item;
    }

    public Status getStatus() {
        return status;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public void setItem(TaskItem item) {
        this.item = item;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
}
