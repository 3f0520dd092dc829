/*
 * Stores the user's first terminal device from a device-list reply in shared preferences, then
 * notifies an optional callback. As GetNetData's start and result listener, it forwards onStart,
 * passes transfers that are not OK straight through, and runs saveDeviceInfo for OK replies. When
 * resultFlag is "0", the device fields are written, or cleared to empty strings if the list is
 * missing or empty. The callback then receives OK with the stored user code. Any other flag, or a
 * parse error, yields ERROR.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDevicesClass implements GetNetData.HttpReslut, GetNetData.HttpStart {

    private Context context;
    private GetInterFace.HttpInterface callback;

    public GetDevicesClass(Context context, GetInterFace.HttpInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every store happens before the callback fires, so a listener reading preferences in onResult
     * sees the new values.
     */
    private void saveDeviceInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.getJSONObject("data");
            if ("0".equals(Utils.isNull(data, "resultFlag"))) {
                //获取终端设备列表
                JSONArray equipmentList = Utils.getJsonArray(data,
                        "equipmentList");
                if (equipmentList != null && equipmentList.length() > 0) {
                    // The loop bound of 1 reads only index 0. With three devices in equipmentList,
                    // only the first one's fields reach preferences, and the rest are ignored.
                    for (int i = 0; i < 1; i++) {
                        JSONObject equipments = equipmentList.getJSONObject(i);
                        String deviceid = Utils.isNull(equipments, "deviceid");
                        // Each value is stored under its key exactly as Utils.isNull returns it,
                        // with no conversion.
                        PreferencesUtils.putSharePre(context, "DEVICE_ID",
                                deviceid);
                        String status = Utils.isNull(equipments, "status");
                        PreferencesUtils.putSharePre(context, "DEVICE_STATE",
                                status);
                        String schoolid = Utils.isNull(equipments, "schoolid");
                        PreferencesUtils.putSharePre(context, "SCHOOLID",
                                schoolid);
                        String devicecode = Utils.isNull(equipments,
                                "devicecode");
                        PreferencesUtils.putSharePre(context, "DEVICECODE",
                                devicecode);
                        String hversion = Utils.isNull(equipments, "hversion");
                        PreferencesUtils.putSharePre(context, "HVERSION",
                                hversion);
                        String sversion = Utils.isNull(equipments, "sversion");
                        PreferencesUtils.putSharePre(context, "SVERSION",
                                sversion);
                        String latitude = Utils.isNull(equipments, "latitude");
                        PreferencesUtils.putSharePre(context, "latitude",
                                latitude);
                        String longitude = Utils
                                .isNull(equipments, "longitude");
                        PreferencesUtils.putSharePre(context, "longitude",
                                longitude);
                        String mSignalStrength = Utils.isNull(equipments, "simsignal");
                        PreferencesUtils.putSharePre(context, "sim_gingnal_strength", mSignalStrength);

                        String Deivces_Runstatus = Utils.isNull(equipments, "runstatus");
                        PreferencesUtils.putSharePre(context, " Deivces_Runstatus", Deivces_Runstatus);
                        String Deivces_Devicename = Utils.isNull(equipments, "devicename");
                        PreferencesUtils.putSharePre(context, "DEVICENAME", Deivces_Devicename);
                        String Deivces_devicetype = Utils.isNull(equipments, "devicetype");
                        PreferencesUtils.putSharePre(context, "DEVICETYPE", Deivces_devicetype);
                        String Deivces_IP = Utils.isNull(equipments, "ip");
                        PreferencesUtils.putSharePre(context, "DEVICE_IP", Deivces_IP);
                    }
                } else {
                    // 重置终端信息
                    PreferencesUtils.putSharePre(context, "DEVICE_ID", "");
                    PreferencesUtils.putSharePre(context, "DEVICE_STATE", "");
                    PreferencesUtils.putSharePre(context, "SCHOOLID", "");
                    PreferencesUtils.putSharePre(context, "DEVICECODE", "");
                    PreferencesUtils.putSharePre(context, "HVERSION", "");
                    PreferencesUtils.putSharePre(context, "SVERSION", "");
                    PreferencesUtils.putSharePre(context, "latitude", "");
                    PreferencesUtils.putSharePre(context, "longitude", "");
                    PreferencesUtils.putSharePre(context, "Simcard", "");
                    PreferencesUtils.putSharePre(context, "sim_gingnal_strength", "");
                    PreferencesUtils.putSharePre(context, " Deivces_Runstatus", "");
                    PreferencesUtils.putSharePre(context, "DEVICENAME", "");
                    PreferencesUtils.putSharePre(context, "DEVICETYPE", "");
                    PreferencesUtils.putSharePre(context, "DEVICE_IP", "");
                }
                // The OK result carries the stored USER_CODE rather than device data, so callers
                // read device values from preferences.
                if (callback != null) {
                    callback.onResult(
                            GetNetData.GETDATA_STATE.OK,
                            PreferencesUtils.getSharePreStr(context, "USER_CODE"),
                            null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(GetNetData.GETDATA_STATE.ERROR,
                            Utils.isNull(data, "resultInfo"), null);
                }
            }
        } catch (Exception e) {
            // A resultFlag failure reports the server's resultInfo, but a parse failure reports
            // the exception message.
            if (callback != null) {
                callback.onResult(GetNetData.GETDATA_STATE.ERROR,
                        e.getMessage(), null);
            }
        }
    }

    @Override
    public void onStart() {
        // Exceptions from the callback's onStart are swallowed.
        try {
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResult(GetNetData.GETDATA_STATE taskState, String result) {
        // Only OK replies are parsed. Other states reach the callback with the raw result.
        if (taskState == GetNetData.GETDATA_STATE.OK) {
            saveDeviceInfo(result);
        } else {
            if (callback != null) {
                callback.onResult(taskState, result, null);
            }
        }
    }
}
