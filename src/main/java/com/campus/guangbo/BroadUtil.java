/*
 * Sends JSON command requests to a broadcast service and turns its replies into the app's task,
 * resource and mode objects, passing the results to an optional AsyEvent callback. Each request
 * method calls onStart, builds a JSON envelope with a command name, an encodeStr token, a nested
 * data object, token and basetoken, then posts it as the "data" body field alongside plain token
 * and basetoken fields. The matching parse method reads a resultFlag, where "0" means success,
 * builds the result objects and calls onSuccess; anything else calls onFailure. The target URL and
 * encodeStr token depend on linkType, which setType reads from a preference in every constructor.
 */
package com.campus.guangbo;

import android.content.Context;

import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.ResDataStruction;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.guangbo.model.MarkedDate;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.TaskEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one context, one callback and one HttpUtils, so requests started from the
 * same instance all report to the same callback.
 */
public class BroadUtil {
	/**
	 * Used only to read shared preferences: tokens, device id, organisation id and link settings.
	 */
	private Context context;
	/**
	 * May be null; every callback call in the class is guarded, so without one a request still
	 * runs and its results are only written into any list passed in.
	 */
	AsyEvent callback;
	/**
	 * Shared by all requests from this instance; each send gets its own anonymous RequestCallBack.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	
	// 链路 0 有网 1 本地
    private int linkType = 0;
    private String serviceUrl = "http://192.168.1.129:23021/HttpIServiceMgr";
    
	/**
	 * With no callback, only the list-filling methods have a visible effect, because the other
	 * parse methods deliver their results through the callback alone.
	 */
	public BroadUtil(Context context) {
		super();
		this.context = context;
		setType();
	}	
	
	public BroadUtil(Context context, AsyEvent callback) {
		super();
		this.context = context;
		this.callback = callback;
		setType();
	}
	
	/**
	 * @param  type 链路 0 有网 1 本地
	 */
	public BroadUtil(Context context, AsyEvent callback, int type) {
		super();
		this.context = context;
		this.callback = callback;
		this.linkType = type;
		setType();
	}

	/**
     * 初始化 链路
     */
    public void setType(){
   		// A stored true selects the LAN link (1); false or an unset key selects 0. This runs in
   		// every constructor, so an instance keeps the link chosen when it was built until setType
   		// is called again.
   		boolean isLan = PreferencesUtils.getSharePreBoolean(context,  "device_udp_link_state");
   		if (isLan) {
			// 内外网切换
			linkType = 1;
		} else {
			linkType = 0;
		}
   }
    
    public  String getBroadToken(){
		// On the LAN link the device's own token is used. Otherwise the account's "TOKEN" is
		// used. The outer "token" body parameter always stays "TOKEN".
		return linkType != 0 ? PreferencesUtils.getSharePreStr(context, "device_udp_token") : PreferencesUtils.getSharePreStr(context, "TOKEN");
	}
	
	public String getBroadUrl(){
		// On the LAN link the host comes from the "device_udp_ip" preference, with the port and
		// service path appended; otherwise the shared SERVICE_URL is used.
		return linkType != 0 ? PreferencesUtils.getSharePreHttpStr(context,  "device_udp_ip")+":23021/HttpIServiceMgr" : Constants.SERVICE_URL;
	}
	
	/**
	 * Returns the server time that was stored as "curdatelong" inside the JSON preference
	 * "deviceUDPCurrTasks", falling back to the device clock.
	 */
	public long getCurrentLong(){
		long curTime;
		String curTiemLong = PreferencesUtils.getSharePreStr(context,"deviceUDPCurrTasks");
		// An empty preference, unparsable JSON or a missing key all fall back to new
		// Date().getTime(), so the caller always gets a usable millisecond value.
		if (curTiemLong.length() == 0) {
			curTime = new Date().getTime();
		}else {
			try {
				JSONObject jsonObject = new JSONObject(curTiemLong);
				curTime = jsonObject.getLong("curdatelong");
			} catch (Exception e) {
				curTime = new Date().getTime();
			}
		}
		return curTime;
	}
	
	/**
	 * Unlike the other requests, this one always uses Constants.SERVICE_URL and "TOKEN",
	 * whatever linkType is. The list passed in is refilled in place on success.
	 */
	public void getSoonTask(final ArrayList<TaskItem> mCTList) {
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "heart");  // 心跳获取 即将播报任务
			jsonObject.put("commDesc", "heart");
			jsonObject.put("sid", "");
			jsonObject.put("sim", "");
			jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
			// data数据
			JSONObject dataJsonObject = new JSONObject();
			String uint = PreferencesUtils.getSharePreStr(context,
					"ORGID");
			dataJsonObject.put("schoolid", uint);
			String device = PreferencesUtils.getSharePreStr(context,
					"DEVICE_ID");
			// The check comes after onStart, so a caller with no stored device id sees onStart
			// followed by onFailure with a message, and no request is sent.
			if (device.length() == 0) {
				if (null != callback) {
					callback.onFailure("未获取到所在机构的广播设备");
				}
				return;
			}
			dataJsonObject.put("deviceid", device);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			// The whole envelope travels as one form field named "data"; token and basetoken are
			// also repeated as their own fields beside it.
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SERVICE_URL,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Each response gets a fresh SafeTrainStruct, which parseSoonTask
							// fills and hands to onSuccess while mCTList is refilled in place.
							parseSoonTask(new SafeTrainStruct(), mCTList, responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (null != callback) {
								// Transport failures pass a null message, so a callback must
								// handle onFailure(null).
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			// Any exception while building the JSON ends here, and no request is sent.
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}
	}
	
	/**
     * 获取广播资源
     * @param resDatas  资源列表
     * @param page  页码
     * @param pageCount 每页数量
     */
	public void getDirectRes(final ArrayList<ResDataStruction> resDatas, final int page, final int pageCount) {
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getRes");
			jsonObject.put("commDesc", "getRes");
			jsonObject.put("sid", "");
			jsonObject.put("sim", "");
			jsonObject.put("encodeStr", getBroadToken());
			// data数据
			JSONObject dataJsonObject = new JSONObject();
			// The page value is echoed into parseDirectRes, where it decides whether the caller's
			// list is cleared or appended to.
			dataJsonObject.put("page", page);
			dataJsonObject.put("pagecount", pageCount);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(),
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// Passing the original page through lets parseDirectRes clear the list
							// only for page 0.
							parseDirectRes(resDatas, arg0, page);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}
	}
	
	/**
	 * 搜索广播资源
	 * @param resDatas 资源列表
	 * @param resName 搜索名称
	 */
	public void searchDirectRes(final ArrayList<ResDataStruction> resDatas, final String resName) {
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "searchRes");
			jsonObject.put("commDesc", "searchRes");
			jsonObject.put("sid", "");
			jsonObject.put("sim", "");
			jsonObject.put("encodeStr", getBroadToken());
			// data数据
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("resname", resName);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// A search always passes page 0, so its results replace whatever the
							// list held instead of being appended.
							parseDirectRes(resDatas, arg0, 0);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}
	}
	
	/**
	 * 
	 * @param resDatas  广播资源列表
	 * @param arg0 广播资源请求成功数据
	 * @param page  页码
	 */
	public void parseDirectRes(final ArrayList<ResDataStruction> resDatas, final ResponseInfo<String> arg0, final int page){
		// Serves both getDirectRes and searchDirectRes: on success it adds one ResDataStruction
		// per "reslist" entry to resDatas and passes the server's resultInfo to onSuccess.
		if (null==arg0) {
			if (null!=callback) {
				callback.onFailure(null);
			}
		}else {
			String string = arg0.result;
			if (null == string || string.length() == 0) {
				if (null!=callback) {
					callback.onFailure(null);
				}
				return;
			}
			try {
				JSONObject reporjson = new JSONObject(string);
				// The result flag and list are read from the nested "data" object, not from the
				// top level; a missing "data" throws and ends in "数据解析失败".
				JSONObject jsonObject = reporjson.getJSONObject("data");
				String reString = Utils.isNull(jsonObject,"resultFlag");
				String msgString = Utils.isNull(jsonObject,"resultInfo");
				if ("0".equals(reString)) {
					// 成功
					JSONArray jsonArray = jsonObject.getJSONArray("reslist");
					// Only page 0 clears; for example page 0 loads 10 items and page 1 appends the
					// next ones after them.
					if (page == 0) {
						// 第一页 清空数据
						resDatas.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tempJObject = jsonArray.getJSONObject(i);
						ResDataStruction temdataStruction = new ResDataStruction();
						temdataStruction.resType = Utils.isNull(tempJObject,"rmsTypeCode");
						temdataStruction.resname = Utils.isNull(tempJObject,"resname");
						temdataStruction.resid = Utils.isNull(tempJObject,"resid");
						temdataStruction.content = Utils.isNull(tempJObject,"resdesc");
						temdataStruction.timelength = Utils.isNull(tempJObject,"timelen");
						temdataStruction.respath = Utils.isNull(tempJObject,"rmsPath");
						resDatas.add(temdataStruction);
					}
					if (null!=callback) {
						callback.onSuccess(msgString);
					}
				}else {
					// 失败
					if (null != callback) {
						callback.onFailure(msgString);
					}
				}
			} catch (Exception e) {
				if (null!=callback) {
					callback.onFailure("数据解析失败");
				}
			}		
		}
	}
	
	/**
	 * Parses the heartbeat reply: on a "0" flag it fills softStruct and mCTList, sets the title
	 * text for each task, then passes softStruct to onSuccess.
	 */
	public void parseSoonTask(final SafeTrainStruct softStruct, final ArrayList<TaskItem> mCTList, final String json){
			// A null list or an empty body returns without calling the callback at all, so the
			// caller gets onStart but never a result.
			if (mCTList==null||null == json || json.length() == 0) {
				return;
			}
			try {
				JSONObject reporjson = new JSONObject(json);
				// 兼容小写的字段名
				String reString = Utils.isNull(reporjson,"resultFlag");
				String msgString = Utils.isNull(reporjson,"resultInfo");
				if (("".equals(reString))) {
					reString = Utils.isNull(reporjson,"resultflag");
					msgString = Utils.isNull(reporjson,"resultinfo");
				}
				if ("0".equals(reString)) {
						// 成功
						parseRealData(softStruct, mCTList, reporjson);
						dealData(mCTList);
						if (null != callback) {
							callback.onSuccess(softStruct);
						}
				}else {
					// 失败
					if (null != callback) {
						callback.onFailure(msgString);
					}
				}
			} catch (Exception e) {
				if (null != callback) {
					callback.onFailure(null);
				}
			}		
	}
	
	/**
	 * 处理即将播报
	 * 
	 * @param mCTList
	 */
	public void dealData(ArrayList<TaskItem> mCTList) {
		// Sets each task's titleDes label from its own mExecstatus and, for later items, the
		// status of the item before it, then shortens its start time.
		if (null==mCTList||mCTList.size()==0) {
			return;
		}
		 for( int i=0; i<mCTList.size();i++){
			TaskItem TaskItem = mCTList.get(i);
			String state = TaskItem.mExecstatus;
			// The first item gets "即将播报:" for "0", "正在播报:" for "20", "暂停播报:" for "21" and an empty
			// label otherwise.
			if (i==0) {
				if ("0".equals(state)) {
					TaskItem.titleDes = "即将播报:";
				}else if ("20".equals(state)) {
					TaskItem.titleDes = "正在播报:";
				}else if ("21".equals(state)) {
					TaskItem.titleDes = "暂停播报:";
				}else {
					TaskItem.titleDes = "";
				}
			} else {
				// For later items a "0" task after a paused ("21") one is labelled as coming up
				// next; for example statuses 20, 0, 0 give "正在播报:", "下一条任务:", "下一条任务:", while 21,
				// 0 gives "暂停播报:", "即将播报:".
				String stateTemp = mCTList.get(i-1).mExecstatus;
				if ("0".equals(state)) {
					if ("21".equals(stateTemp)) {
						TaskItem.titleDes = "即将播报:";
					}else {
						TaskItem.titleDes = "下一条任务:";
					}
				} else if ("20".equals(state)) {
					TaskItem.titleDes = "正在播报:";
				} else if ("21".equals(state)) {
					TaskItem.titleDes = "暂停播报:";
				} else {
					TaskItem.titleDes = "下一条任务:";
				}

			}
			// Done for every item, so calling dealData twice on the same list rewrites times that
			// are already in clock form.
			TaskItem.mPstarttime = toClockTime(TaskItem.mPstarttime);
		}
	}
	
	private String toClockTime(String time) {// 时间格式化：20140410121314
		// A time with no colon keeps its last six digits, so "20140410121314" becomes "12:13:14";
		// a time with colons that is longer than 8 characters keeps its last 8, so "2014-04-10
		// 12:13:14" also becomes "12:13:14".
		if (!time.contains(":")) {
			String tem = time.substring(time.length() - 6, time.length());
			time = tem.substring(0, 2) + ":" + tem.substring(2, 4) + ":"
					+ tem.substring(4, 6);
		} else if (time.length() > 8) {
			time = time.substring(time.length() - 8, time.length());
		}
		return time;
	}

	/**
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void parseRealData(SafeTrainStruct mSoftStruct,
			List<TaskItem> mCTList, JSONObject jsonObject) throws JSONException {
		// Copies top-level fields into mSoftStruct and the global device status, then replaces
		// mCTList with one TaskItem per "currenttasks" entry.
		long curTime = 0;
		// A missing or non-numeric "curdatelong" is ignored and leaves the struct's time as it
		// was.
		try {
			curTime = jsonObject.getLong("curdatelong");
			mSoftStruct.setCurdatelong(curTime);
		} catch (Exception e) {
		}

		
		String planId = Utils.isNull(jsonObject,"planid");
		if (null != mSoftStruct) {
			mSoftStruct.setYaCode(planId);
			String bdateString = Utils.isNull(jsonObject,"yaExeBdate");
			// An empty "yaExeBdate" leaves the execute-begin date unset; a non-numeric one throws
			// NumberFormatException up to parseSoonTask, which reports onFailure(null).
			if (bdateString.length() > 0) {
				mSoftStruct.setExecuteBGdate(Long.valueOf(bdateString));
			}
			// 设备状态
			mSoftStruct.setDevicestatus(Utils.isNull(jsonObject,"devicestatuslevel"));
			mSoftStruct.setDevicestatusdes(Utils.isNull(jsonObject,"devicestatusdesc"));
		}
		// These static fields are overwritten on every successful heartbeat, so other screens read
		// the latest device status from CampusApplication.
		CampusApplication.DEVICE_STATUS = Utils.isNull(jsonObject,"devicestatuslevel");
		CampusApplication.DEVICE_STATUS_DESC = Utils.isNull(jsonObject,"devicestatusdesc");
		
		// getJSONArray throws when "currenttasks" is missing, and this happens before the clear,
		// so a reply without the array leaves the caller's list untouched.
		JSONArray jsonArray = jsonObject.getJSONArray("currenttasks");
		mCTList.clear();
		if (null != jsonArray && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {
				TaskItem CTListStruct = new TaskItem();
				JSONObject tempJObject = jsonArray
						.getJSONObject(i);
				CTListStruct.mId = Utils.isNull(tempJObject,"id");
				CTListStruct.mTaskname = Utils.isNull(tempJObject,"taskname");
				CTListStruct.mPstarttime = Utils.isNull(tempJObject,"pstarttime");
				// Either the "execstatus" or the "exestatus" key is accepted; the second is read
				// only when the first is empty or missing.
				String execstatus = Utils.isNull(tempJObject,"execstatus");
				if ("".equals(execstatus)) {
					execstatus = Utils.isNull(tempJObject,"exestatus");
				}
				CTListStruct.mExecstatus = execstatus;
				CTListStruct.mPublicerid = Utils.isNull(tempJObject,"publicerid");
				CTListStruct.mPublicername = Utils.isNull(tempJObject,"publicername");
				// Every task takes the reply-level planid, not a value of its own.
				CTListStruct.planid = planId;
				String startTime = Utils.isNull(tempJObject,"starttime");
				if (startTime.length() > 0) {
					try {
						// A numeric "starttime" in milliseconds replaces pstarttime with a
						// yyyyMMddHHmmss string, so toClockTime later takes its last six digits;
						// if it is not a number, pstarttime from the reply is kept.
						CTListStruct.starttime = Long.valueOf(startTime);
						Date date = new Date(CTListStruct.starttime);
						CTListStruct.mPstarttime = (new SimpleDateFormat(
								"yyyyMMddHHmmss")).format(date);
					} catch (Exception e) {
					}
				}
				mCTList.add(CTListStruct);
			}
			
		}
	}
	
	/**
	 * 
	 * @param date 日期
	 * @param infoType 任务类型
	 */
	public void getTaskList(String date, int infoType) {
		// Requests the tasks for a date and infoType; the result arrives as a TaskEntity holding
		// the mode ids and names and the schedule list.
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getTasks");
			jsonObject.put("commDesc", "getTasks");
			// This envelope, like those of the mode requests below, also carries the device code
			// as sid and a timestamp.
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(context,
					"DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", getBroadToken());
			jsonObject.put("sim", "13800000000");

			// data数据
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("datetime", date);
			dataJsonObject.put("deviceid", PreferencesUtils.getSharePreStr(
					context, "DEVICE_ID"));
			dataJsonObject.put("infotype", infoType);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// All outcomes of a response, including a null one, are reported by
							// parseTaskEntity.
							parseTaskEntity(arg0);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}

	}

	/**
	 * 广播实体解析
	 */
	private void parseTaskEntity(final ResponseInfo<String> arg0) {
		if (null == arg0){
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		String string = arg0.result;
		if (null == string || string.length() == 0) {
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		try {
			JSONObject reporjson = new JSONObject(string);
			// The flag, the mode fields and "schedules" all sit under the nested "data" object.
			JSONObject jsonObject = reporjson.getJSONObject("data");
			String reString = Utils.isNull(jsonObject,"resultFlag");
			String msgString = Utils.isNull(jsonObject,"resultInfo");
			if ("0".equals(reString)) {
				TaskEntity taskinfo = new TaskEntity();
				taskinfo.setWeathermodelid(Utils.isNull(jsonObject,"weathermodelid"));
				taskinfo.setWeathermodelname(Utils.isNull(jsonObject,"weathermodelname"));
				taskinfo.setLessonmodelid(Utils.isNull(jsonObject,"lessonmodelid"));
				taskinfo.setLessonmodelname(Utils.isNull(jsonObject,"lessonmodelname"));
				
				// A missing "schedules" array, or a missing "tasklist" in any schedule, throws and
				// is reported as onFailure(null), so no partial TaskEntity is delivered.
				JSONArray scheduleJsonArray = jsonObject.getJSONArray("schedules");
				ArrayList<TaskData> scheduleList = new ArrayList<TaskData>();
				parseSchedule(scheduleJsonArray, scheduleList);
				taskinfo.setList(scheduleList);
				if (null != callback) {
					callback.onSuccess(taskinfo);
				}
			}else {
				if (null != callback) {
					callback.onFailure(msgString);
				}
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure(null);
			}
		}
	}
	
	/**
	 * 节次下的任务
	 * @param scheduleJsonArray
	 * @param scheduleList
	 * @throws JSONException
	 */
	public void parseSchedule(JSONArray scheduleJsonArray,ArrayList<TaskData> scheduleList) throws JSONException {
		// Adds one TaskData per schedule node, in array order, to scheduleList and fills that
		// node's task list through parseTaskItem.
		for (int i = 0; i < scheduleJsonArray.length(); i++) {
			TaskData item = new TaskData();
			JSONObject tempJObject = scheduleJsonArray.getJSONObject(i);
			item.schid = Utils.isNull(tempJObject,"scheduleid");
			item.mTnameString = Utils.isNull(tempJObject,"schedulenodename");
			item.mStartTimeString = Utils.isNull(tempJObject,"schedulenodestime");
			item.mEndTimeString = Utils.isNull(tempJObject,"schedulenodeetime");
			JSONArray taskJsonArray = tempJObject.getJSONArray("tasklist");
			// The list is cleared before filling so the node holds only the tasks from this reply.
			item.mCTList.clear();
			parseTaskItem(item, taskJsonArray);
			scheduleList.add(item);
		}
	}
	
	/**
	 * 任务解析
	 * @param schedule
	 * @param taskJsonArray
	 * @throws JSONException
	 */
	public void parseTaskItem(TaskData schedule, JSONArray taskJsonArray) throws JSONException{
		// Appends one TaskItem per array entry to schedule.mCTList, keeping the server's order;
		// sortnum is stored but not used to sort.
		for (int i = 0; i < taskJsonArray.length(); i++) {
			TaskItem taskitem = new TaskItem();
			JSONObject tJsonObject = taskJsonArray
					.getJSONObject(i);
			taskitem.mId = Utils.isNull(tJsonObject, "id");
			taskitem.mTaskname = Utils.isNull(tJsonObject, "taskname");
			taskitem.mTasklevel = Utils.isNull(tJsonObject, "tasklevel");
			taskitem.mOutputid = Utils.isNull(tJsonObject, "outputid");
			taskitem.mOutputname = Utils.isNull(tJsonObject, "outputname");
			taskitem.mRestype = Utils.isNull(tJsonObject, "restype");
			taskitem.mExectype = Utils.isNull(tJsonObject, "exectype");
			taskitem.mTasktype = Utils.isNull(tJsonObject, "tasktype");
			if ("".equals(taskitem.mTasktype)) {
				// 未返回类型时默认为 5
				taskitem.mTasktype = "5";
			}
			taskitem.mPstarttime = Utils.isNull(tJsonObject, "pstarttime");
			taskitem.createTime = Utils.isNull(tJsonObject,"createtime");
			taskitem.planid = Utils.isNull(tJsonObject, "planid");
			// sortnum is read as an int through Utils.getInt, while every other field stays a
			// string.
			taskitem.sortnum = Utils.getInt(tJsonObject, "sortnum");
			taskitem.mTaskcontent = Utils.isNull(tJsonObject, "taskcontent");
			taskitem.mResid = Utils.isNull(tJsonObject, "resid");
			taskitem.mExecstatus = Utils.isNull(tJsonObject, "execstatus");
			taskitem.mExeErrorMsgString = Utils.isNull(tJsonObject, "execResultdesc");
			taskitem.mTimelong = Utils.isNull(tJsonObject, "timelong");
			taskitem.mExectimes = Utils.isNull(tJsonObject, "exectimes");
			taskitem.mExecdelay = Utils.isNull(tJsonObject, "execdelay");
			taskitem.mInvalidtime = Utils.isNull(tJsonObject, "invalidtime");
			taskitem.mPublicerid = Utils.isNull(tJsonObject, "publicerid");
			taskitem.mPublicername = Utils.isNull(tJsonObject, "publicername");
			schedule.mCTList.add(taskitem);
		}
	}
	
	/**
	 * Fetches the organisation's lesson and weather modes; onSuccess receives a map with keys
	 * "lesson" and "weather".
	 */
	public void getModeList(){
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getmodellist");
			jsonObject.put("commDesc", "getmodellist");
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(context,
					"DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", getBroadToken());
			jsonObject.put("sim", "13800000000");

			// data数据
			JSONObject dataJsonObject = new JSONObject();
			// The organisation is identified by the stored "ORGID" preference, not by the device
			// id.
			dataJsonObject.put("schoolid", PreferencesUtils.getSharePreStr(
					context, "ORGID"));
			
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken",
					Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							parseModeLists(arg0);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}

	}

	/**
	 * 模式解析
	 */
	final void parseModeLists(final ResponseInfo<String> arg0) {
		if (null == arg0){
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		String string = arg0.result;
		if (null == string || string.length() == 0) {
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		try {
			JSONObject reporjson = new JSONObject(string);
			JSONObject jsonObject = reporjson.getJSONObject("data");
			// 兼容小写的字段名
			String reString = Utils.isNull(jsonObject,"resultFlag");
			String msgString = Utils.isNull(jsonObject,"resultInfo");
			// An empty or missing camel-case flag falls back to the lowercase keys, and the
			// message switches with it.
			if (("".equals(reString))) {
				reString = Utils.isNull(jsonObject,"resultflag");
				msgString = Utils.isNull(jsonObject,"resultinfo");
			}
			if ("0".equals(reString)) {
				// Both "lessonmodellist" and "weathermodellist" must be present; if either is
				// missing the whole reply is reported as onFailure(null).
				JSONArray lessonJsonArray = jsonObject.getJSONArray("lessonmodellist");
				ArrayList<Mode> lessonList = new ArrayList<Mode>();
				for (int i = 0; i < lessonJsonArray.length(); i++) {
					Mode modeEntity = new Mode();
					JSONObject tempJObject = lessonJsonArray.getJSONObject(i);
					modeEntity.setModeid(Utils.isNull(tempJObject,"lessonmodelid"));
					modeEntity.setModename(Utils.isNull(tempJObject,"lessonmodelname"));
					lessonList.add(modeEntity);
				}
				
				JSONArray weatherJsonArray = jsonObject.getJSONArray("weathermodellist");
				ArrayList<Mode> weatherList = new ArrayList<Mode>();
				for (int i = 0; i < weatherJsonArray.length(); i++) {
					Mode modeEntity = new Mode();
					JSONObject tempJObject = weatherJsonArray.getJSONObject(i);
					modeEntity.setModeid(Utils.isNull(tempJObject,"weathermodelid"));
					modeEntity.setModename(Utils.isNull(tempJObject,"weathermodelname"));
					weatherList.add(modeEntity);
				}
				// Both keys are always present on success, with an empty list when the server
				// returns none.
				Map<String, List<Mode>> map = new HashMap<String, List<Mode>>();
				map.put("lesson", lessonList);
				map.put("weather", weatherList);
				if (null != callback) {
					callback.onSuccess(map);
				}
			}else {
				// 失败
				if (null != callback) {
					callback.onFailure(msgString);
				}
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure(null);
			}
		}
	}
	
	/**
	 * 
	 * @param date 日期
	 */
	public void getDayMode(String date) {
		// Asks which weather and lesson modes are set for one date on this device;
		// parseModelEntity delivers them as a TaskEntity without a schedule list.
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getmodels");
			jsonObject.put("commDesc", "getmodels");
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(context,
					"DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", getBroadToken());
			jsonObject.put("sim", "13800000000");

			// data数据
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("deviceid", PreferencesUtils.getSharePreStr(
					context, "DEVICE_ID"));
			dataJsonObject.put("datetime", date);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken",
					Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// All outcomes, including a null response, are reported by
							// parseModelEntity.
							parseModelEntity(arg0);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}
	}

	/**
	 * 当日模式解析
	 */
	final void parseModelEntity(final ResponseInfo<String> arg0) {
		if (null == arg0){
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		String string = arg0.result;
		if (null == string || string.length() == 0) {
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		try {
			JSONObject reporjson = new JSONObject(string);
			JSONObject jsonObject = reporjson.getJSONObject("data");
			// 兼容小写的字段名
			String reString = Utils.isNull(jsonObject,"resultFlag");
			String msgString = Utils.isNull(jsonObject,"resultInfo");
			if (("".equals(reString))) {
				reString = Utils.isNull(jsonObject,"resultflag");
				msgString = Utils.isNull(jsonObject,"resultinfo");
			}
			if ("0".equals(reString)) {
				// Only the four mode fields are filled; missing keys leave empty strings from
				// Utils.isNull rather than failing.
				TaskEntity mode = new TaskEntity();
				mode.setWeathermodelid(Utils.isNull(jsonObject,"weathermodelid"));
				mode.setWeathermodelname(Utils.isNull(jsonObject,"weathermodelname"));
				mode.setLessonmodelid(Utils.isNull(jsonObject,"lessonmodelid"));
				mode.setLessonmodelname(Utils.isNull(jsonObject,"lessonmodelname"));
				if (null != callback) {
					callback.onSuccess(mode);
				}
			}else {
				// 失败
				if (null != callback) {
					callback.onFailure(msgString);
				}
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure(null);
			}
		}
	}
	
	/**
	 * Sets the weather and lesson modes for one date on this device; on success the server's
	 * resultInfo string, not an object, goes to onSuccess.
	 */
	public void setDayMode(String data, String weatherId, String lessonId) {
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "setmodels");
			jsonObject.put("commDesc", "setmodels");
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(context,
					"DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", getBroadToken());
			jsonObject.put("sim", "13800000000");

			// data数据
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("deviceid", PreferencesUtils.getSharePreStr(
					context, "DEVICE_ID"));
			dataJsonObject.put("datetime", data);
			dataJsonObject.put("weathermodelid", weatherId);
			dataJsonObject.put("lessonmodelid", lessonId);
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken",
					Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// The reply is parsed inline with the same null, empty and flag checks
							// as the other parsers.
							if (null==arg0) {
								if (null != callback) {
									callback.onFailure(null);
								}
								return;
							}
							String string = arg0.result;
							if (null == string || string.length() == 0) {
								if (null != callback) {
									callback.onFailure(null);
								}
								return;
							}
							try {
								JSONObject reporjson = new JSONObject(string);
								JSONObject jsonObject = reporjson.getJSONObject("data");
								// 兼容小写的字段名
								String reString = Utils.isNull(jsonObject,"resultFlag");
								String msgString = Utils.isNull(jsonObject,"resultInfo");
								if (("".equals(reString))) {
									reString = Utils.isNull(jsonObject,"resultflag");
									msgString = Utils.isNull(jsonObject,"resultinfo");
								}
								if ("0".equals(reString)) {
									if (null != callback) {
										callback.onSuccess(msgString);
									}
								}else {
									// 失败
									if (null != callback) {
										callback.onFailure(msgString);
									}
								}
							} catch (Exception e) {
								if (null != callback) {
									callback.onFailure(null);
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}
	}
	
	/**
	 * 获取广播所有模式列表
	 */
	public void queryOrgModelList() {
		// Requests the dates that have modes set for the organisation; parseMarkedDates turns them
		// into a MarkedDate list.
		if (null != callback) {
			callback.onStart();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "queryOrgModelList");
			jsonObject.put("commDesc", "queryOrgModelList");
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(context,
					"DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", getBroadToken());
			jsonObject.put("sim", "13800000000");
			// data数据
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("schoolid", PreferencesUtils.getSharePreStr(
					context, "ORGID"));
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			jsonObject.put("basetoken", Tools
					.getBasetoken());
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken",
					Tools.getBasetoken());
			
			httpUtils.send(HttpRequest.HttpMethod.POST, getBroadUrl(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final ResponseInfo<String> arg0) {
							// All outcomes, including a null response, are reported by
							// parseMarkedDates.
							parseMarkedDates(arg0);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (null != callback) {
								callback.onFailure(null);
							}
						}
					});
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure("数据封装失败");
			}
		}

	}
	
	/**
	 * 已设置模式的日期解析
	 */
	final void parseMarkedDates(final ResponseInfo<String> arg0) {
		// Merges lesson-mode and weather-mode dates into one list, with type 1 for a lesson mode
		// only, 2 for a weather mode only and 3 for both.
		if (null == arg0){
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		String string = arg0.result;
		if (null == string || string.length() == 0) {
			if (null != callback) {
				callback.onFailure(null);
			}
			return;
		}
		try {
			JSONObject reporjson = new JSONObject(string);
			JSONObject jsonObject = reporjson.getJSONObject("data");
			// 兼容小写的字段名
			String reString = Utils.isNull(jsonObject,"resultFlag");
			String msgString = Utils.isNull(jsonObject,"resultInfo");
			if (("".equals(reString))) {
				reString = Utils.isNull(jsonObject,"resultflag");
				msgString = Utils.isNull(jsonObject,"resultinfo");
			}
			if ("0".equals(reString)) {
				// Lesson dates are added first and are never merged, so every entry here starts as
				// type 1.
				JSONArray lessonJsonArray = jsonObject.getJSONArray("lessonList");
				ArrayList<MarkedDate> resultList = new ArrayList<MarkedDate>();
				for (int i = 0; i < lessonJsonArray.length(); i++) {
					JSONObject tempJObject = lessonJsonArray.getJSONObject(i);
					MarkedDate modeEntity = new MarkedDate();
					modeEntity.setDate(Utils.isNull(tempJObject,"date"));
					// 课程模式
					modeEntity.setType(1);
					resultList.add(modeEntity);
				}
				
				JSONArray weatherJsonArray = jsonObject.getJSONArray("weatherList");
				for (int i = 0; i < weatherJsonArray.length(); i++) {
					JSONObject tempJObject = weatherJsonArray.getJSONObject(i);
					MarkedDate modeEntity = new MarkedDate();
					String date = Utils.isNull(tempJObject,"date");
					// Each weather date is looked up among the entries collected so far; for
					// example lessonList [A, B] and weatherList [B, C] give A:1, B:3, C:2.
					int index = indexOfDate(resultList, date);
					if (index==-1) {
						modeEntity.setDate(date);
						modeEntity.setType(2);
						resultList.add(modeEntity);
					} else {
						// A date that is already present is upgraded in place to type 3 rather
						// than added a second time.
						MarkedDate tem = resultList.get(index);
						// 两个模式
						tem.setType(3);
					}
				}
				
				if (null != callback) {
					callback.onSuccess(resultList);
				}
			}else {
				// 失败
				if (null != callback) {
					callback.onFailure(msgString);
				}
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure(null);
			}
		}
	}
	
	/**
	 * Returns the index of the last entry whose date equals the given one, or -1.
	 */
	private int indexOfDate(ArrayList<MarkedDate> list, String date){
		int index = -1;
		// An empty date is never matched, so it is always treated as absent.
		if (date.length()==0 || list.size()==0) {
			return index;
		}
		for (int i = 0; i < list.size(); i++) {
			if (date.equals(list.get(i).getDate())) {
				index =i;
			}
		}
		return index;
	}
	
	/*判断网络*/
	public static boolean isNetOK() {
			// Uses the application instance rather than a caller's context, which is why this
			// method can be static.
			return NetworkControl.getNetworkState(MyApplication.getInstance());
	}
	
	/**
	 * Maps a command letter to the confirmation text shown before it is sent; isNowBroad matters
	 * only for "S".
	 */
	public static String getTipMsgByCommand(String command, int isNowBroad) {
		String tipMsg = "";
		if ("S".equals(command)) {
			// For "S", 0 gives the "立即播报" prompt and any other value gives the "重新播报" prompt.
			if (isNowBroad == 0) {
				tipMsg = "确定执行立即播报指令？";
			} else {
				tipMsg = "确定执行重新播报指令？";
			}
		} else if ("C".equals(command)) {
			tipMsg = "确定执行取消播报指令？";
		} else if ("R".equals(command) || "P".equals(command)) {
			tipMsg = "确定执行恢复播报指令？";
		} else if ("D".equals(command)) {
			tipMsg = "确定执行删除播报指令？";
		} else if ("H".equals(command)) {
			tipMsg = "确定执行暂停播报指令？";
		}

		// An unknown or null command returns an empty string, so callers should treat "" as no
		// prompt.
		return tipMsg;
	}
}
