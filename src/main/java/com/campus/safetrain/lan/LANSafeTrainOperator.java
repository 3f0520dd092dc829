/*
 * Sends JSON commands to a plan service on the LAN device and reports each result through a single
 * AsyEvent callback. The constructors read the token, org id and device address from preferences.
 * sendCommand wraps the caller's data in an envelope, posts it, and its parser turns the reply's
 * resultFlag into onSuccess or onFailure. parseLANTask separately turns an eplantasklist reply
 * into TaskItems sorted by sortnum. The callback must be set, by a constructor or setEvent, before
 * sendCommand, because it is passed to the post and read again by the parser.
 */
package com.campus.safetrain.lan;

import android.content.Context;

import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.http.NetParamHelp;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LANSafeTrainOperator {
	private String serverUrl = "http://192.168.1.129:23021/HttpIServiceMgr";
	private String orgId = "";
	private String token="";
	private Context context;
	private AsyEvent callback;
	public LANSafeTrainOperator(Context context) {
		this.context = context;
		token=PreferencesUtils.getSharePreStr(this.context,
				"device_udp_token");
		orgId = PreferencesUtils.getSharePreStr(context,
				"ORGID");
		// The address stored under device_udp_ip plus a fixed port and path replaces the field's
		// initial value in both constructors.
		serverUrl = PreferencesUtils.getSharePreHttpStr(context,
				"device_udp_ip")
				+ ":23021/HttpIServiceMgr";
	}
	
	public LANSafeTrainOperator(Context context, AsyEvent callback) {
		this.context = context;
		this.callback = callback;
		token=PreferencesUtils.getSharePreStr(this.context,
				"device_udp_token");
		orgId = PreferencesUtils.getSharePreStr(context,
				"ORGID");
		serverUrl = PreferencesUtils.getSharePreHttpStr(context,
				"device_udp_ip")
				+ ":23021/HttpIServiceMgr";
	}
	
	/**
	 * Sorts the given list in place by ascending sortnum and returns that same list.
	 * Collections.sort is stable, so items with equal sortnum keep their reply order.
	 */
	private ArrayList<TaskItem> sortTasks(ArrayList<TaskItem> value) {

		// 排序
		Collections.sort(value, new Comparator<TaskItem>() {

			@Override
			public int compare(TaskItem p1, TaskItem p2) {
				// 按照sortnum从小到大排序
				return p1.sortnum - p2.sortnum;
			}

		});
		return value;
	}
	/**
	 * Clears and refills the caller's list from data.eplantasklist, then sorts it. Exceptions are
	 * swallowed: one before clear leaves the old items, and one mid-loop leaves the items parsed
	 * so far, unsorted.
	 */
	public void parseLANTask(final ArrayList<TaskItem> taskitemList,JSONObject data) {
		
			try {
				JSONArray arr=data.getJSONArray("eplantasklist");
				taskitemList.clear();
				for(int i=0;i<arr.length();i++){
					JSONObject json=arr.getJSONObject(i);
					TaskItem item=new TaskItem();
					item.type = Utils.getInt(json, "type");
					item.mId = Utils.isNull(json, "id");
					item.mTaskname = Utils.isNull(json, "taskname");
					item.mOutputid = Utils.isNull(json, "outputid");
					item.mRestype = Utils.isNull(json, "tasktype");
					item.mExectype = Utils.isNull(json, "exectype");
					item.mTasktype = Utils.isNull(json, "busicode");
					item.planid = Utils.isNull(json, "planid");
					item.sortnum = Utils.getInt(json, "sortnum");
					item.mTaskcontent = Utils.isNull(json, "taskcontent");
					item.mResid=Utils.isNull(json, "fileUrl");
					item.mExecstatus=Utils.isNull(json, "execstatus");
					item.mTimelong=Utils.isNull(json, "timelong");
					item.mExectimes=Utils.isNull(json, "exectimes");
					item.mInvalidtime=Utils.isNull(json, "invalidtime");
					taskitemList.add(item);
				}
				sortTasks(taskitemList);
			} catch (Exception e) {
			}
	}
	public void sendCommand(final String funName, final String funDec,
			final JSONObject requestObj, final int mode) {
		final String sid=PreferencesUtils.getSharePreStr(this.context,
				"DEVICECODE"); // sid
		final String TimeStamp = Utils.GetTimeStamp(); // 时间戳
        String sim="13000000000";
        // The stored token is sent as encodeStr unchanged. The whole envelope goes out as one form
        // field named data.
        final String encodeStr=token; // 加密字段
        JSONObject reqObj=new JSONObject();
		try {
			reqObj.put("command", funName);
			reqObj.put("commDesc", funDec);
			reqObj.put("sid", sid);
			reqObj.put("TimeStamp", TimeStamp);
			reqObj.put("encodeStr", encodeStr);
			reqObj.put("sim", sim);
			reqObj.put("data", requestObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", reqObj.toString());

		NetParamHelp.commonAdd(params);
		OKGoHelp okGoHelp=new OKGoHelp();
		okGoHelp.xutils2OKGoPost(serverUrl, params, context,callback, 
				new IParse() {
					
					@Override
					public void parse(String jsonString) {
						try {
							JSONObject json = new JSONObject(jsonString);
							JSONObject data = json.getJSONObject("data");
							String resp = Utils.isNull(data, "resultFlag");
							String info = Utils.isNull(data, "resultInfo");
							// Mode 0 accepts only resultFlag "0". Other modes accept "0" or "2"
							// and copy operator and taskid from the request into data before
							// onSuccess. A reply that is not JSON or lacks data calls
							// onFailure(null), which the activity's handlers replace with a
							// default text.
							if (mode==0) {
								if (!"0".equals(resp)) {
									// 请求失败
									if (callback != null) {
										callback.onFailure(info);
									}
								} else {
									if (callback != null) {
										callback.onSuccess(data);
									}
								}
							} else {
								if ("0".equals(resp) || "2".equals(resp)) {
									// 请求成功
									if (callback != null) {
										data.put("operator",
												Utils.isNull(requestObj, "operator"));
										data.put("taskid",
												Utils.isNull(requestObj, "taskid"));
										callback.onSuccess(data);
									}
								} else {
									// 请求失败
									if (callback != null) {
										callback.onFailure(info);
									}
								}
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onFailure(null);
							}
						}
					}
				});
	}
	/**
	 * Replaces the callback. The activity sets it before each sendCommand.
	 */
	public void setEvent(AsyEvent event) {
		this.callback=event;
	}
}
