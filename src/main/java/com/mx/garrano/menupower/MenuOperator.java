/*
 * Sends the user's chosen common-module list to the server and reports the outcome through an
 * AsyEvent callback. setMyPowerList calls onStart, then builds the request from the user name, the
 * tokens and the joined module codes. It maps the response's ret flag to onSuccess(null) or
 * onFailure(null).
 */
package com.mx.garrano.menupower;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.List;

import org.json.JSONObject;

public class MenuOperator {
    private Context context;
    private AsyEvent callback;
    /**
     * Taken from the account_username preference at construction and sent as usercode.
     */
    private String userName = "";

    public MenuOperator(Context context, AsyEvent callback) {
        super();
        this.context = context;
        this.callback = callback;
        userName = PreferencesUtils.getSharePreStr(context, "account_username");
    }


    /**
     * 保存常用模块列表（提交的是各模块的code）
     *
     * @param sMyPowerList
     */
    public void setMyPowerList(List<BusinessItem> sMyPowerList) {
        // onStart fires before any checks, so a null list still gets onStart and then onFailure
        // from the outer catch.
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("usercode", userName);
            params.addBodyParameter("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            StringBuilder stringBuilder = new StringBuilder();
            // Joins the codes with commas in list order: codes a, b and c give a,b,c, and an empty
            // list sends an empty moduleid.
            for (int i = 0; i < sMyPowerList.size(); i++) {
                BusinessItem powerItem = sMyPowerList.get(i);
                if (i == 0) {
                    stringBuilder.append(powerItem.code);
                } else {
                    stringBuilder.append(",").append(powerItem.code);
                }
            }
            params.addBodyParameter("moduleid", stringBuilder.toString());
            OKGoHelp okGoHelp = new OKGoHelp();
            okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "saveMyModuleList.action", params, context, callback, new IParse() {
                @Override
                public void parse(String result) {
                    try {
                        // A missing or non-boolean ret, or a body that is not JSON, counts as
                        // failure.
                        JSONObject jsonObject = new JSONObject(result);
                        boolean ret = jsonObject.getBoolean("ret");
                        if (ret) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                }

            });
        } catch (Exception e) {
            // Catches errors while building or sending the request, such as a null list, and
            // reports them as failure.
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }
}
