/*
 * Fetches the school's device information for the logged-in user. The request sends the usercode
 * and token that login stored in preferences, plus a basetoken. On OK, the device fields are saved
 * to preferences, UDPBroadcastService is started, and the raw response goes to the optional
 * listener. Other states are only forwarded. GetLoginClass calls getDeviceInfo 100 ms after a
 * successful login, with a null listener.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.Intent;

import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetNetData.HttpReslut;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolDevClass {
	private Context context;
	private HttpInterface listener;

	public GetSchoolDevClass(Context context, HttpInterface listener) {
		this.context = context;
		this.listener = listener;
	}

	private List<NameValuePair> buildParams() {
		// Values are read when the request is built, so the call must come after login has stored
		// USER_CODE and TOKEN.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("usercode", PreferencesUtils.getSharePreStr(
				context, "USER_CODE")));
		p.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(
				context, "TOKEN")));
		p.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		return p;
	}

	private void saveDeviceInfo(String str, boolean isLogin) {

		try {
			// A JSONException stops at the failing field; fields written before it stay stored.
			JSONObject e2 = new JSONObject(str);
			JSONObject json = e2.getJSONObject("data");
			String deviceboundstate = Utils.isNull(json, "deviceboundstate");
			PreferencesUtils.putSharePre(context, "deviceboundstate",
					deviceboundstate);

			String ip = Utils.isNull(json, "deviceip");
			PreferencesUtils.putSharePre(context, "DEVICE_IP", ip);

			String simcard = Utils.isNull(json, "devicephone");
			PreferencesUtils.putSharePre(context, "Simcard", simcard);
			
			String devicecode = Utils.isNull(json, "devicecode");
			PreferencesUtils.putSharePre(context, "DEVICECODE", devicecode);
			
			String  devicetype= Utils.isNull(json, "devicetype");
			// This overwrites the DEVICETYPE value that login stored, because the device request
			// finishes later.
			PreferencesUtils.putSharePre(context, "DEVICETYPE", devicetype);
			
			String  deviceid= Utils.isNull(json, "deviceid");
			PreferencesUtils.putSharePre(context, "DEVICE_ID", deviceid);
			
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/** 发送定位广播服务 */
		Intent locationaction = new Intent(context, UDPBroadcastService.class);
		// The service starts after every OK response, even when parsing failed, because the start
		// is outside the try.
		context.startService(locationaction);
	}

	public void getDeviceInfo() {
		String url = Constants.BUSINESS_URL + "/admin/getSchoolDeviceInfo.action";
		// There is no start callback and no login check for this request.
		new GetNetData(null, new HttpReslut() {

			@Override
			public void onResult(GETDATA_STATE state, String data) {
				if (state == GETDATA_STATE.OK) {
					saveDeviceInfo(data, false);

					// Both branches forward state and data the same way; only the OK branch saves
					// the device info first.
					if (listener != null) {
						listener.onResult(state, data, null);
					}
				} else {
					if (listener != null) {
						listener.onResult(state, data, null);
					}
				}
			}
		}, buildParams(), context, false).execute(url);
	}
}
