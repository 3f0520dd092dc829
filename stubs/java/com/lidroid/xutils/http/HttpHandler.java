// Stand-in for xUtils 2 (com.lidroid.xutils): the handle of a running request; cancel stops it and its callbacks.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {

    private final Call call;
    private volatile boolean cancelled;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        call.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
