/*
 * Builds the form parameters for a taskStatus request: a JSON envelope with device code and token
 * values read from preferences, wrapping the device id and task id, serialized into one field
 * named data.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.NetParamHelp;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStateInfo {

	/**
	 * 组装查询任务执行状态的请求参数
	 */
	public List<NameValuePair> getValueP(Context context, String id) {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("command", "taskStatus");
			jsobj.put("commDesc", "taskStatus");
			jsobj.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
			jsobj.put("sim", "10000000000");
			jsobj.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsobj.put("basetoken", Tools.getBasetoken());

			JSONObject jo = new JSONObject();
			jo.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
			// A null id makes JSONObject.put remove the key, so taskid is then absent from the
			// data object.
			jo.put("taskid", id);
			jsobj.put("data", jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> formparams = new ArrayList<NameValuePair>(1);
		formparams.add(new BasicNameValuePair("data", jsobj.toString()));
		NetParamHelp.commonAdd(formparams);
		return formparams;
	}
}
