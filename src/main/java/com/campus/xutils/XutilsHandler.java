/*
 * Pairs an xUtils HttpHandler with a tag and a UUID. XutilsManager uses the UUID to remove or
 * cancel one request and the tag to cancel a group. The UUID stays null until setUuid is called.
 */
package com.campus.xutils;

import com.lidroid.xutils.http.HttpHandler;

public class XutilsHandler<T> {
    private HttpHandler<T> handler;
    private String tag;
    private String uuid;

    public XutilsHandler(String tag, HttpHandler<T> handler) {
        this.handler = handler;
        setTag(tag);
    }

    public HttpHandler<T> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<T> handler) {
        this.handler = handler;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
