/*
 * Fetches FM tune tasks through GetInterFace and turns the JSON reply into a list of FMTaskItem
 * for an AsyEvent callback. The request reports onStart first, then onSuccess with the list or
 * onFailure(null) from onResult.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMTaskInterFace {

    /**
     * asyEvent may be null, and in that case each callback is skipped.
     */
    public static void getFMTaskInfo(Context context, final AsyEvent asyEvent) {
        new GetInterFace(context).getFMTaskInfo(new GetInterFace.HttpInterface() {
            @Override
            public void onResult(GetNetData.GETDATA_STATE http_state, String str_data,
                                 String errorInfo) {
                // A non-OK state, or a null or empty body, goes straight to failure.
                if (http_state == GetNetData.GETDATA_STATE.OK
                        && !StringUtils.isNullOrEmpty(str_data)) {
                    try {
                        JSONObject object = new JSONObject(str_data);
                        // Replaces the object with its nested data object; a missing data or
                        // resultFlag key throws JSONException, which ends in failure.
                        object = object.getJSONObject("data");

                        // Only a resultFlag of 0 counts as success; any other value reports
                        // failure.
                        if (Integer.valueOf(object.getInt("resultFlag"))==0) {
                            // A missing fmTuneList key also throws JSONException.
                            JSONArray fmTuneList = object.getJSONArray("fmTuneList");
                            FMTaskItem taskItem=null;
                            List<FMTaskItem> item=new ArrayList<>();
                            if (fmTuneList.length()>0){
                                for (int i=0;i<fmTuneList.length();i++){
                                    taskItem=new FMTaskItem();
                                    // The reply keys fmid, fmtune, fmtunename and timelong fill
                                    // id, fmturn, fmturnname and timelong through PreferencesUtils
                                    // helpers.
                                    taskItem.set_id(PreferencesUtils.isNull(fmTuneList.getJSONObject(i), "fmid"));
                                    taskItem.setFmturn(PreferencesUtils.isNull(fmTuneList.getJSONObject(i), "fmtune"));
                                    taskItem.setFmturnname(PreferencesUtils.isNull(fmTuneList.getJSONObject(i), "fmtunename"));
                                    taskItem.setTimelong(PreferencesUtils.isLong(fmTuneList.getJSONObject(i), "timelong"));
                                    item.add(taskItem);
                                }
                            }
                            // An empty fmTuneList still succeeds, with an empty list.
                            if (asyEvent!=null) asyEvent.onSuccess(item);
                        }else {
                            if (asyEvent!=null)asyEvent.onFailure(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (asyEvent!=null)asyEvent.onFailure(null);
                    }
                } else {
                    if (asyEvent!=null)asyEvent.onFailure(null);
                }
            }

            @Override
            public void onStart() {
                if (asyEvent!=null){
                    asyEvent.onStart();
                }
            }

        });


    }

}
