/*
 * Asks the business server whether a device channel is offline by posting to abxDeviceState.action
 * and passing the raw response string to the listener's onSuccess. The constructor stores the
 * usercode in a parameter map that every call reuses.
 */
package com.campus.camera;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayerOperator {
    
    private Context context;
    /**
     * Shared across calls; each getIsOffline call overwrites deviceid and channelid while usercode
     * stays from construction.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private OKGoEvent listener;
    
    public PlayerOperator(Context context, OKGoEvent listener){
        this.context = context;
        this.listener = listener;
        params.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
    }

    public void getIsOffline(String devId, int channelId){
        params.put("deviceid", devId);
        // The channel is sent as text, so 3 becomes "3".
        params.put("channelid", channelId+"");
        
        new OKGoUtil().post(Constants.BUSINESS_URL + "abxDeviceState.action", params, context, new CommonParse(listener) {

            @Override
            protected void parse(String result) {
                // With a null listener the response is dropped.
                if(listener!=null){
                    listener.onSuccess(result);
                }
            }
        });
    }
}
