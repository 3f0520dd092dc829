/*
 * Loads the statistics page and its detail list from two server actions and reports results
 * through an AsyEvent callback. Both requests post the stored token, a base token and the user
 * code, and hand the reply to a parse callback that turns it into beans or into onFailure.
 * getCountInfo also caches the raw data object in preferences under COUNTLIST. Credentials are
 * read once in the constructor, so a changed login needs a new instance.
 */
package com.campus.count;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountOperator {
    /**
     * Cache key of the form "<username>_countList_<ORGID>"; being static, it holds whatever the
     * most recently constructed instance set.
     */
    public static String COUNTLIST      = "";
    private        String username      = "";
    private        String token         = "";
    private        Context      context;
    private        AsyEvent     callback;


    public CountOperator(Context context, AsyEvent callback) {
        this.context = context;
        this.callback = callback;

        this.username = PreferencesUtils.getSharePreStr(this.context, "account_username");
        this.token = PreferencesUtils.getSharePreStr(this.context, "TOKEN");

        COUNTLIST = this.username + "_countList_" + PreferencesUtils.getSharePreStr(context, "ORGID");
    }

    public void getCountDetail() {
        // onStart is reported before the request is built; exceptions while building the request,
        // or while parsing the reply, end in onFailure with a fixed message.
        if (callback != null) {
            callback.onStart();
        }

        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("usercode", username);

            OKGoHelp okGo = new OKGoHelp();
            okGo.xutils2OKGoPost(Constants.BUSINESS_URL + "getPhoneStatisticIntegrationSubPageOne.action", params, context, callback, new IParse() {
                @Override
                public void parse(String ret) {
                    try {
                        JSONObject jobject = new JSONObject(ret);

                        // A false "ret" reports the server's "msg" text; a reply without "ret"
                        // throws and gets the fixed message instead.
                        if (!jobject.getBoolean("ret")) {
                            if (callback != null)
                                callback.onFailure(PreferencesUtils.isNull(jobject, "msg"));
                        } else {
                            ArrayList<CountDetailBean> detailItems = new ArrayList<CountDetailBean>();
                            JSONObject dataObject = jobject.getJSONObject("data");
                            JSONArray array = dataObject.getJSONArray("list");
                            // Produces a flat list with groups kept together, which is what
                            // CountDetailAdapter needs to draw one header per type.
                            parseCountDetail(detailItems, array);

                            if (callback != null) {
                                callback.onSuccess(detailItems);
                            }
                        }


                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure("统计详情获取失败");
                        }
                    }
                }
            });

        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("统计详情获取失败");
            }
        }
    }

    public void getCountInfo() {
        if (callback != null) {
            callback.onStart();
        }

        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("usercode", username);

            OKGoHelp okGo = new OKGoHelp();

            String url = Constants.BUSINESS_URL + "getPhoneStatisticIntegrationPage.action";
            okGo.xutils2OKGoPost(url, params, context, callback, new IParse() {
                @Override
                public void parse(String ret) {
                    try {
                        JSONObject jobject = new JSONObject(ret);

                        if (!jobject.getBoolean("ret")) {
                            if (callback != null)
                                callback.onFailure(PreferencesUtils.isNull(jobject, "msg"));
                        } else {
                            CountResultBean result = new CountResultBean();

                            JSONObject dataObject = jobject.getJSONObject("data");

                            // The data object is cached before parsing, so a reply that then fails
                            // in parseCountInfo stays cached while the caller receives onFailure.
                            PreferencesUtils.putSharePre(context, COUNTLIST, dataObject.toString());

                            parseCountInfo(result, dataObject);
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }


                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure("统计数据获取失败");
                        }
                    }
                }
            });

        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("统计数据获取失败");
            }
        }
    }

    public void parseCountDetail(ArrayList<CountDetailBean> detailItems, JSONArray dataArray) throws JSONException {
        // Flattens the two-level list: two groups with two and one "sublist" entries give three
        // items, the first two sharing one typeCode and typeName. Items are appended without
        // clearing detailItems, and a group without "sublist" throws JSONException.
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject obj = dataArray.getJSONObject(i);

            String typeName = PreferencesUtils.isNull(obj, "name");
            String typeCode = PreferencesUtils.isNull(obj, "code");

            JSONArray array = obj.getJSONArray("sublist");

            for (int j = 0; j < array.length(); j++) {
                CountDetailBean item = new CountDetailBean();

                JSONObject subObj = array.getJSONObject(j);
                item.setTypeCode(typeCode);
                item.setTypeName(typeName);
                item.setName(PreferencesUtils.isNull(subObj, "name"));
                item.setScore(PreferencesUtils.isInt(subObj, "starnum"));

                detailItems.add(item);
            }
        }
    }

    /**
     * Missing "midlist" or "bottomlist" throws. The lists in result are emptied first and then
     * refilled, so a reused result holds only the new entries.
     */
    public void parseCountInfo(CountResultBean result, JSONObject dataObject) throws JSONException {
        // 重新解析时先清空原有的统计项和设备项，避免新旧数据混在一起
        result.getTips().clear();
        result.getDevices().clear();
        result.setLevel(PreferencesUtils.isInt(dataObject, "level"));
        result.setDegree(PreferencesUtils.isNull(dataObject, "degree"));
        result.setUrl(PreferencesUtils.isNull(dataObject, "url"));

        // Tips read their color from "statuscolor" and also take a "status"; devices below use
        // "color" and set no status, so a device's status stays "".
        JSONArray tipsArray = dataObject.getJSONArray("midlist");
        for (int i = 0; i < tipsArray.length(); i++) {
            CountBean item = new CountBean();

            JSONObject obj = tipsArray.getJSONObject(i);

            item.setIcon(PreferencesUtils.isNull(obj, "icon"));
            item.setName(PreferencesUtils.isNull(obj, "name"));
            item.setColor(PreferencesUtils.isNull(obj, "statuscolor"));
            item.setStatus(PreferencesUtils.isNull(obj, "status"));
            item.setUrl(PreferencesUtils.isNull(obj, "url"));

            result.getTips().add(item);
        }

        JSONArray devicesArray = dataObject.getJSONArray("bottomlist");
        for (int i = 0; i < devicesArray.length(); i++) {
            CountBean item = new CountBean();

            JSONObject obj = devicesArray.getJSONObject(i);

            item.setIcon(PreferencesUtils.isNull(obj, "icon"));
            item.setName(PreferencesUtils.isNull(obj, "name"));
            item.setColor(PreferencesUtils.isNull(obj, "color"));
            item.setUrl(PreferencesUtils.isNull(obj, "url"));

            result.getDevices().add(item);
        }
    }


}
