/*
 * Lifecycle callbacks for one request: start, success, failure, and an unreachable network.
 */
package com.campus.http.okgo;

public interface OKGoEvent {
    void onFailure(Object obj);

    void onNetError(Object obj);

    void onStart(Object obj);

    void onSuccess(Object obj);
}
