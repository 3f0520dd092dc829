/*
 * Base for request helpers: holds a context, the shared Gson, and a parameter map seeded with
 * usercode from the account_username preference, plus the event for results.
 */
package com.campus.http.okgo;

import android.content.Context;

import com.google.gson.Gson;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpOperator {
    protected Context context;
    protected Gson gson = JsonUtils.getGson();
    protected Map<String, String> map = new HashMap<>();
    protected OKGoEvent event;

    public HttpOperator(Context context, OKGoEvent event) {
        this.context = context;
        String user = PreferencesUtils.getSharePreStr(context, "account_username");
        map.put("usercode", user);
        this.event = event;
    }
}
