package com.campus.notify.bean;

/**
 * 通知数据更新事件：type 0 为未读通知总数更新，value 为未读条数。
 * setValue 返回自身，便于构造后直接投递。
 */
public class UpdateEvent {
    private int type;
    private int value;

    /**
     * value stays 0 until setValue is called.
     */
    public UpdateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public UpdateEvent setValue(int value) {
        this.value = value;
        return this;
    }
}
