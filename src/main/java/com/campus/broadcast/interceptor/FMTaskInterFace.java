/*
 * Fetches the list of FM tuning tasks over the network and turns the JSON reply into FMTaskItem
 * objects for an AsyEvent callback. GetInterFace performs the request, and its HttpInterface
 * callback does the parsing. onStart is forwarded unchanged. On success the listener gets the
 * parsed list, which may be empty. A null event is allowed, because every call on it is guarded.
 */
package com.campus.broadcast.interceptor;

import android.content.Context;

import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMTaskInterFace {
	/**
	 * 获取 FM 调频任务集合
	 * @param context
	 * @param event
	 */
	public static void getFMTaskInfo(Context context,final AsyEvent event){
		// The request goes through GetInterFace. The parsing below runs when the request reports
		// back through onResult.
		new GetInterFace(context).getFMTaskInfo(new GetInterFace.HttpInterface() {

			@Override
			public void onStart() {
				if (event != null) {
					event.onStart();
				}
			}
			
			@Override
			public void onResult(GetNetData.GETDATA_STATE state, String result, String errorMsg) {
				// A non-OK state, an empty body, a non-zero resultFlag and a JSONException each
				// end in onFailure(null), so the listener never receives an error message.
				if (state == GetNetData.GETDATA_STATE.OK) {
					if (!Utils.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							JSONObject jsonData = json.getJSONObject("data");
							Integer resultFlag = jsonData.getInt("resultFlag");
							// A resultFlag of 0 means success. A reply without "data" or
							// "resultFlag" throws JSONException and so goes to the failure path.
							if (resultFlag == 0) {
								JSONArray zyFMArray = jsonData.getJSONArray("fmTuneList");
								List<Object> fmTaskList = new ArrayList<Object>();
								// If "fmTuneList" is an empty array, the loop is skipped and
								// onSuccess still receives an empty list rather than a failure.
								if (zyFMArray.length() > 0) {
									for (int index = 0; index < zyFMArray.length(); index++) {
										FMTaskItem fmItem = new FMTaskItem();
										// Each array element supplies four fields: "fmid",
										// "fmtune", "fmtunename" and "timelong".
										fmItem.set_id(PreferencesUtils
												.isNull(zyFMArray.getJSONObject(index),
														"fmid"));// ID
										fmItem.setFmturn(PreferencesUtils
												.isNull(zyFMArray.getJSONObject(index),
														"fmtune"));//fm频率
										fmItem.setFmturnname(PreferencesUtils
												.isNull(zyFMArray.getJSONObject(index),
														"fmtunename"));// fm频率名称
										fmItem.setTimelong(PreferencesUtils.isLong(zyFMArray
												.getJSONObject(index), "timelong"));// 时长
										fmTaskList.add(fmItem);
									}
								} 
								if (event != null) {
									event.onSuccess(fmTaskList);
								}
							}else {
								if (event != null) {
									event.onFailure(null);
								}
							}
						}  catch (JSONException e) {
							e.printStackTrace();
							if (event != null) {
								event.onFailure(null);
							}
						}
					}else {
						if (event != null) {
							event.onFailure(null);
						}
					}
				} 
				else {
					if (event != null) {
						event.onFailure(null);
					}
				}
				
			}
		});
	}
}
