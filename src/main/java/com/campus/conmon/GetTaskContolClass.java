/*
 * Interprets the reply to a task control request. resultFlag "0" reports OK with the localized
 * success string. Any other flag reports ERROR with resultInfo, passing the flag as the third
 * argument. Non-OK network states are forwarded with a null third argument, and parse exceptions
 * end without any callback.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetNetData.HttpReslut;
import com.campus.conmon.GetNetData.HttpStart;
import com.mx.garrano.R;

import org.json.JSONObject;

public class GetTaskContolClass implements HttpReslut, HttpStart {

    private Context context;
    private HttpInterface listener;

    public GetTaskContolClass(Context context, HttpInterface listener) {
        this.context = context;
        this.listener = listener;
    }

    private void handleResponse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.getJSONObject("data");
            String flag = Utils.isNull(data, "resultFlag");
            if ("0".equals(flag)) {
                if (listener != null) {
                    listener.onResult(GETDATA_STATE.OK,
                            context.getString(R.string.successful), null);
                }
            } else {
                // Unlike the output and schedule handlers, flag "2" counts as an error here, and
                // passing the flag lets the listener tell the codes apart.
                if (listener != null) {
                    listener.onResult(GETDATA_STATE.ERROR,
                            Utils.isNull(data, "resultInfo"), flag);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        // An exception from the listener's onStart is swallowed so the network task can go on.
        try {
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResult(GETDATA_STATE state, String data) {
        if (state == GETDATA_STATE.OK) {
            handleResponse(data);
        } else {
            if (listener != null) {
                listener.onResult(state, data, null);
            }
        }
    }

}
