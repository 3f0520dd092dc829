/*
 * Holds app-wide lists of in-flight request wrappers and their UUIDs behind a lazily created
 * singleton. add2Queue registers a wrapper and schedules a timeout message for its UUID.
 * removeQueue drops one entry by UUID, and removeQueueWhenAbnormal also cancels it. cancelRequest
 * cancels and drops every entry whose tag matches. Only getInstance is synchronized; the list
 * operations are not.
 */
package com.campus.xutils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

// 用于管理xutils相关的类，每次请求都会将其放入此对象中进行管理
public class XutilsManager {

    private static XutilsManager instance;
    ArrayList<XutilsHandler> handlers = new ArrayList<XutilsHandler>();

    ArrayList<String> uuids = new ArrayList<String>();

    public static synchronized XutilsManager getInstance() {
        if (instance == null) {
            instance = new XutilsManager();
        }
        return instance;
    }

    private Handler handler = new QueueTimeoutHandler(this);

    /**
     * 函数说明：添加到回调
     */
    public void add2Queue(XutilsHandler<?> httpHandler) {
        handlers.add(httpHandler);
        uuids.add(httpHandler.getUuid());

        // Posts what=1 carrying the UUID to QueueTimeoutHandler after 15 * 1000 ms = 15 s.
        // removeQueue does not withdraw this message.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = httpHandler.getUuid();
        handler.sendMessageDelayed(msg, 15 * 1000);

    }

    /**
     * 函数说明：请求完成，从对象中移除
     */
    public void removeQueue(String uuid) {
        try {
            // Scans from the end and stops at the first match, so at most one entry per UUID is
            // removed. A null uuid throws inside the try and is only logged.
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (uuid.equals(handlers.get(i).getUuid())) {
                    handlers.remove(i);
                    if (uuids.contains(uuid)) {
                        uuids.remove(uuid);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数说明：异常情况移除回调
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public void removeQueueWhenAbnormal(String uuid) {
        try {
            for (int i = 0; i < handlers.size(); i++) {
                if (uuid.equals(handlers.get(i).getUuid())) {
                    HttpHandler httpHandler = handlers.get(i)
                            .getHandler();
                    // Asks xUtils to interrupt the running request before its entry is dropped.
                    httpHandler.cancel(true);
                    handlers.remove(i);
                    if (uuids.contains(uuid)) {
                        uuids.remove(uuid);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数说明：取消与某个方法相关的所有回调
     */
    public void cancelRequest(String method) {
        // A null or empty tag returns at once and cancels nothing.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        ArrayList<XutilsHandler> handlers2 = new ArrayList<XutilsHandler>();
        ArrayList<String> uuids2 = new ArrayList<String>();
        try {
            // Matches are collected during the loop and removed after it, so indices stay valid
            // while iterating.
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (method.equals(handlers.get(i).getTag())) {
                    handlers.get(i).getHandler().cancel(true);
                    handlers2.add(handlers.get(i));
                    uuids2.add(handlers.get(i).getUuid());
                }
            }
            handlers.removeAll(handlers2);
            uuids.removeAll(uuids2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
