/*
 * Callbacks for request start, success and failure, each with an untyped payload.
 */
package com.campus.xutils;

public interface XutilsEvent {
    void onSuccess(Object obj);

    void onFailure(Object obj);

    void onStart(Object obj);
}
