/*
 * Loads a list of outputs from a response into a HanHuaData list supplied by the caller, then
 * notifies the listener. GetNetData calls onResult: an OK body goes through handleResponse and
 * parseOutputList, and other states are forwarded unchanged. The list is shared with the caller
 * and refilled in place, so its new contents are ready when the listener hears OK.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetNetData.HttpReslut;
import com.campus.conmon.GetNetData.HttpStart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOutputClass implements HttpReslut, HttpStart {

	private Context context;
	private HttpInterface listener;
	private ArrayList<HanHuaData> outputs;

	public GetOutputClass(Context context, HttpInterface listener,
			ArrayList<HanHuaData> outputs) {
		this.context = context;
		this.listener = listener;
		this.outputs = outputs;
	}

	private void handleResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Utils.isNull(obj, "timeStamp");
			JSONObject data = obj.getJSONObject("data");
			String flag = Utils.isNull(data, "resultFlag");
			// resultFlag "0" means success. "2" is ignored without any listener call. Any other
			// flag reports ERROR with resultInfo. Parse exceptions are swallowed and produce no
			// callback.
			if ("0".equals(flag)) {
				parseOutputList(data);
				if (listener != null) {
					listener.onResult(GETDATA_STATE.OK, "成功", null);
				}
			} else if (!("2".equals(flag))) {
				if (listener != null) {
					listener.onResult(GETDATA_STATE.ERROR,
							Utils.isNull(data, "resultInfo"), null);
				}
			}
		} catch (Exception e) {
		}
	}

	private void parseOutputList(JSONObject data) {
		try {
			JSONArray list = data.getJSONArray("outputList");
			// The list is cleared only after "outputList" is found, so a response without it keeps
			// the old entries. A bad entry part-way through ends the loop and leaves a partial
			// list.
			outputs.clear();
			for (int i = 0; i < list.length(); i++) {
				HanHuaData hs = new HanHuaData();
				hs.pid = Utils.isNull(list.getJSONObject(i), "pid");
				hs.outputid = Utils.isNull(list.getJSONObject(i), "outputid");
				hs.pid = Utils.isNull(list.getJSONObject(i), "pid");
				hs.outputcode = Utils.isNull(list.getJSONObject(i), "outputcode");
				hs.outputname = Utils.isNull(list.getJSONObject(i), "outputname");
				hs.level = Utils.isNull(list.getJSONObject(i), "level");
				// The server's "status" field is stored as isOpen.
				hs.isOpen = Utils.isNull(list.getJSONObject(i), "status");
				hs.type = Utils.getInt(list.getJSONObject(i), "type");
				outputs.add(hs);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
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
