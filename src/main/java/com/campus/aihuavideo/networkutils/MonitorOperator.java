/*
 * Asks the business server for the organisation's in-network monitoring device addresses and hands
 * them to the caller's OKGoEvent as one comma-separated string. The constructor puts the stored
 * user code into a request map that every call shares. getMonitorIp adds the stored ORGID and
 * posts, and the CommonParse subclass turns the JSON array reply into the string.
 */
package com.campus.aihuavideo.networkutils;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监控的IP获取
 */
public class MonitorOperator {
    /**
     * Reused across calls, so each getMonitorIp call overwrites orgid rather than adding a second
     * entry.
     */
    private Map<String, String> params = new HashMap<>();
    private Context context;
    private OKGoEvent listener;

    public MonitorOperator(Context context, OKGoEvent listener) {
        this.context = context;
        this.listener = listener;
        params.put("usercode",
                PreferencesUtils.getSharePreStr(context, "account_username"));
    }

    /**
     * 内网 获取监控视频 ip，多个以逗号分隔
     */
    public void getMonitorIp() {
        // 内网 获取监控视频 ip
        params.put("orgid",
                PreferencesUtils.getSharePreStr(context, "ORGID"));
        new OKGoUtil().post(
                Constants.BUSINESS_URL + "getdeviceip.action", params, context, new CommonParse(listener) {

                    @Override
                    protected void parse(String response) {
                        try {

                            // The reply must be a JSON array of objects whose ip values are
                            // joined, e.g. [{"ip":"a"},{"ip":"b"}] gives a,b, and an empty array
                            // passes an empty string to onSuccess.
                            JSONArray jArray = new JSONArray(response);
                            StringBuilder monitorIps = new StringBuilder();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                // The separator depends on whether the builder is still empty, so
                                // if the first ip is empty the next one is appended without a
                                // leading comma.
                                if (TextUtils.isEmpty(monitorIps.toString()))
                                    monitorIps.append(
                                            PreferencesUtils.isNull(object, "ip"));
                                else
                                    monitorIps.append(",").append(
                                            PreferencesUtils.isNull(object, "ip"));
                            }
                            if (MonitorOperator.this.listener != null)
                                MonitorOperator.this.listener.onSuccess(monitorIps.toString());
                        } catch (Exception e) {
                            // Any parse error reports onFailure with null instead of a partial
                            // list.
                            e.printStackTrace();
                            if (MonitorOperator.this.listener != null)
                                MonitorOperator.this.listener.onFailure(null);
                        }
                    }
                });
    }
}
