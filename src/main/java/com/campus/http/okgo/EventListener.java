/*
 * Callback pair for a result: success, or failure with a code.
 */
package com.campus.http.okgo;

public interface EventListener {
    void success(Object obj);
    void fail(int code, Object obj);
}
