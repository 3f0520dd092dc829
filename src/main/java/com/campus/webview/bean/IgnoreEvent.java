package com.campus.webview.bean;

/**
 * 通知网页界面是否忽略拍照、选图等回调事件：type 为 0 恢复接收，其他值（1）表示忽略，
 * 避免另一个界面（如轨迹页）触发的事件被网页界面处理。
 */
public class IgnoreEvent {
    private int type;

    /**
     * The type is stored as given; nothing here limits it to 0 or 1.
     */
    public IgnoreEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
