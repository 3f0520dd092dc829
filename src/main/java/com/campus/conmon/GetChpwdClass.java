/*
 * Handles the reply to a password-change request and reports it to an optional HttpInterface
 * callback. It acts as both start and result listener for GetNetData. It forwards onStart, passes
 * failed transfers straight through, and for OK replies has handleResponse read resultFlag from
 * the data object.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.garrano.R;

import org.json.JSONObject;

public class GetChpwdClass implements GetNetData.HttpReslut,
        GetNetData.HttpStart {
    private Context context;
    private GetInterFace.HttpInterface callback;

    public GetChpwdClass(Context context,
                         GetInterFace.HttpInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * resultFlag "0" means success and reports a localized success message; any other flag reports
     * the server's resultInfo as an error; a reply that does not parse is reported as an error too.
     */
    private void handleResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.getJSONObject("data");
            if ("0".equals(Utils.isNull(data, "resultFlag"))) {
                if (callback != null) {
                    callback.onResult(GetNetData.GETDATA_STATE.OK,
                            context.getString(R.string.successful), null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(GetNetData.GETDATA_STATE.ERROR,
                            Utils.isNull(data, "resultInfo"), null);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(GetNetData.GETDATA_STATE.ERROR, null, null);
            }
        }
    }

    /**
     * Exceptions thrown by the callback's onStart are swallowed, so they never reach the network
     * task.
     */
    @Override
    public void onStart() {
        try {
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
        }

    }

    /**
     * States other than OK pass through with the raw result, and no JSON parsing is done.
     */
    @Override
    public void onResult(GetNetData.GETDATA_STATE taskState, String result) {
        if (taskState == GetNetData.GETDATA_STATE.OK) {
            handleResponse(result);
        } else {
            if (callback != null) {
                callback.onResult(taskState, result, null);
            }
        }

    }
}
