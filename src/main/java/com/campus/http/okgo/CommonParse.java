/*
 * Adapts raw response bodies to a wrapped OKGoEvent listener. Start, failure and network-error
 * calls pass straight through, while onSuccess checks the JSON ret flag and hands the payload to
 * parse. Subclasses override parse, and override onNext to receive the results that OKGoUtil's
 * upload methods pass to it.
 */
package com.campus.http.okgo;

import android.text.TextUtils;

import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONObject;

public abstract class CommonParse implements OKGoEvent {
    private String dataKey = "data";
    private OKGoEvent listener;

    public CommonParse(OKGoEvent listener) {
        this.listener = listener;
    }

    public CommonParse(OKGoEvent listener, String dataKey) {
        this.listener = listener;
        this.dataKey = dataKey;
    }

    @Override
    public void onFailure(Object obj) {
        if (listener != null) listener.onFailure(obj);
    }

    @Override
    public void onNetError(Object obj) {
        if (listener != null) listener.onNetError(obj);
    }

    protected void onNext(Object obj) {

    }

    @Override
    public void onStart(Object obj) {
        if (listener != null) listener.onStart(obj);
    }

    @Override
    public void onSuccess(Object obj) {
        try {
            if (listener != null) {
                // A null dataKey sends the raw body to parse unchecked; a null body instead
                // reaches the JSON branch, where the constructor throws and the catch reports
                // onFailure(null).
                if (dataKey == null && obj != null) parse((String) obj);
                else {
                    JSONObject json = new JSONObject((String) obj);
                    boolean ret = json.getBoolean("ret");
                    // When ret is false, msg is preferred and message is the fallback if msg is
                    // empty.
                    if (!ret) {
                        String msg = PreferencesUtils.isNull(json, "msg");
                        if (TextUtils.isEmpty(msg)) listener.onFailure(PreferencesUtils.isNull(json, "message"));
                        else listener.onFailure(msg);
                    } else {
                        // An empty dataKey parses the whole body; the default "data" parses only
                        // that field's value.
                        if ("".equals(dataKey)) parse((String) obj);
                        else parse(PreferencesUtils.isNull(json, dataKey));
                    }
                }
            }
        } catch (Exception e) {
            listener.onFailure(null);
        }
    }

    protected void parse(String str) {
    }
}
