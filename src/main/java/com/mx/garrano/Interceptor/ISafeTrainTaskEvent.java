/*
 * Carries a status from the nested enum and, depending on the constructor, one of three payloads:
 * a struct, one task item, or a list of task items. Setters exist for the struct and the single
 * item but not for the list, so the list can only arrive through its constructor.
 */
package com.mx.garrano.Interceptor;

import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.TaskItem;

import java.util.ArrayList;

/**
 * 模块描述：这里是实时跟踪的回调接口
 */
public class ISafeTrainTaskEvent {
    public enum Status {
        update, lanupdate, feedback, start, stop,traintaskcontrol,mytaskcontrol,norunning
    }

    private Status status;
    private SafeTrainTaskStruct data;
    private TaskItem item;
    private ArrayList<TaskItem> items;

    public ISafeTrainTaskEvent(SafeTrainTaskStruct data, Status status) {
        this.data = data;
        this.status = status;
    }

    public ISafeTrainTaskEvent(TaskItem item, Status status) {
        this.item = item;
        this.status = status;
    }

    /**
     * Status-only form; every payload getter returns null for events built this way.
     */
    public ISafeTrainTaskEvent(Status status) {
        this.status = status;
    }

    public ISafeTrainTaskEvent(ArrayList<TaskItem> items, Status status) {
        this.items = items;
        this.status = status;
    }

    public SafeTrainTaskStruct getData() {
        return data;
    }
    public TaskItem getItem() {
        return item;
    }
    public ArrayList<TaskItem> getItems() {
        return items;
    }

    public Status getStatus() {
        return status;
    }

    public void setData(SafeTrainTaskStruct data) {
        this.data = data;
    }
    public void setItem(TaskItem item) {
        this.item = item;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
