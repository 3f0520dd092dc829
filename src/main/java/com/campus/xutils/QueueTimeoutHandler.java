package com.campus.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 请求超时处理:what为1时,obj为请求的uuid,仍在队列中的请求被取消并移除
 */
public class QueueTimeoutHandler extends Handler {
    private XutilsManager manager;

    public QueueTimeoutHandler(XutilsManager manager) {
        // Bound to the main looper, so the removal always runs on the UI thread. Other what values
        // and a null obj are ignored.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj != null) {
            manager.removeQueueWhenAbnormal((String) msg.obj);
        }
    }
}
