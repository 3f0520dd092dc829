/*
 * Talks to the alarm back end for one signed-in user and turns its JSON replies into alarm models.
 * If a listener is set, each request method calls its onStart and then posts the stored account
 * name, token and a base token, plus its own fields, to an action under Constants.BUSINESS_URL. It
 * then parses the reply, treats only a "ret" value of "true" as success, and reports the result or
 * message through onSuccess or onFailure. Shared parsers fill EarlyWarnHistoryInfo, EarlyWarnTask
 * and camera data, and the static parserWarnData builds an EarlyWarnInfo from a URL-encoded
 * payload without any request. handleAlarmInfo uses its own callback and, when the server accepts,
 * also updates the matching inbox notification in the local database.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.conmon.CamerExpandData;
import com.campus.conmon.CameraData;
import com.campus.conmon.Constants;
import com.campus.http.okgo.GenericsCallback;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.JsonGenericsSerializator;
import com.campus.http.okgo.OKGoHelp;
import com.campus.http.okgo.OKGoUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.EarlyWarnArgModel;
import com.mx.garrano.model.EarlyWarnHistoryInfo;
import com.mx.garrano.model.EarlyWarnInfo;
import com.mx.garrano.model.EarlyWarnTask;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarlyWarnOperator {
	/**
	 * Both credentials are filled from shared preferences only in the constructor and are sent as
	 * usercode and token with every request, so an instance keeps these values even if the stored
	 * ones change later.
	 */
	private String username = "";
	private String token = "";
	private Context context;
	/**
	 * Optional, and every callback site checks it for null: with no listener, requests still run
	 * but their results are dropped, except that handleAlarmInfo still updates the notification
	 * row.
	 */
	private AsyEvent eventListener;

	public EarlyWarnOperator(Context context2) {
		// Delegates with a null listener, so an instance built this way reports nothing back to
		// its caller.
		this(context2, null);
		this.context = context2;
	}

	public EarlyWarnOperator(Context context2, AsyEvent eventListener) {
		this.context = context2;
		this.eventListener = eventListener;
		// The credentials are read once here and never refreshed; whatever getSharePreStr returns
		// for a key is sent unchanged.
		username = PreferencesUtils.getSharePreStr(context, "account_username");
		this.token = PreferencesUtils.getSharePreStr(context, "TOKEN");
	}

	/**
	 * The listener is told the outcome before the notification row is updated. The row gets status
	 * 1 only when the server accepted the request, so a failed send leaves the notification
	 * unhandled.
	 */
	private void setNotifyStatus(int handleType, String notifyId, boolean isSendSuccess) {
		if (eventListener != null) {
			if (isSendSuccess) {
				eventListener.onSuccess(null);
			} else {
				eventListener.onFailure(null);
			}
		}
		if (!isSendSuccess) {
			return;
		}
		// Both branches pass status 1 and the same filter text; only the show-type argument
		// differs, 1 when handleType is 1 and 0 for any other value.
		if (handleType == 1) {//取消
			//更新为已处理并取消显示
			DBManager.Instance(context).getNotifyMessageDb().setStatusAndShowType(1, 1, notifyId, "300 or messageType=301");
		} else {
			DBManager.Instance(context).getNotifyMessageDb().setStatusAndShowType(1, 0, notifyId, "300 or messageType=301");
		}
	}

	/**
	 * Appends to the list already held by info, so parsing the same reply twice into one info
	 * leaves duplicate entries. A malformed element is logged and skipped, and the rest are still
	 * read.
	 */
	private void parseNoticeUsers(EarlyWarnHistoryInfo info, JSONArray noticeUseresArray) {
		List<StudyRouster> list = info.getNoticeList();

		for (int i = 0; i < noticeUseresArray.length(); i++) {
			try {
				JSONObject object = noticeUseresArray.getJSONObject(i);
				StudyRouster rouster = new StudyRouster();
				rouster.setJid(PreferencesUtils.isNull(object, "notice_user"));
				rouster.setNickName(PreferencesUtils.isNull(object, "notice_username"));
				rouster.setHeadUrl(PreferencesUtils.isNull(object, "notice_userheadphoto"));

				list.add(rouster);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the handling-result fields from data into info. Full alarm records and the short
	 * reply of setHandleResult both use it; result_time is read as a long, the rest as strings.
	 */
	private void parseHandleResult(EarlyWarnHistoryInfo info, JSONObject data) {
		info.setResult_user_account(PreferencesUtils.isNull(data, "result_user_account"));
		info.setResult_user_name(PreferencesUtils.isNull(data, "result_user_name"));
		info.setResult_user_headphoto(PreferencesUtils.isNull(data, "result_user_headphoto"));
		info.setResult_time(PreferencesUtils.isLong(data, "result_time"));
		info.setResult_content(PreferencesUtils.isNull(data, "result_content"));
		info.setResult_status(PreferencesUtils.isNull(data, "result_status"));
	}

	/**
	 * 解析告警的摄像头信息（取第一个）
	 * @param videoList
	 * @param warnInfo
	 */
	private static void parseCameraInfo(JSONArray videoList, EarlyWarnInfo warnInfo) {
		// A null or empty list leaves warnInfo's camera data and empty flag untouched. Only
		// element 0 is read, and any further cameras are ignored.
		if (videoList == null || videoList.length() == 0) return;
		try {
			JSONObject camera = videoList.getJSONObject(0);
			// Set before the fields are copied, so once element 0 is an object the alarm counts as
			// having a camera even if some of its fields are absent.
			warnInfo.setCameraEmpty(false);
			CamerExpandData data = warnInfo.getCamerExpandData();
			data.setIp(Utils.isNull(camera, "ip"));
			data.setPort(Utils.isNull(camera, "port"));
			data.setUsername(Utils.isNull(camera, "username"));
			data.setPassword(Utils.isNull(camera, "password"));
			data.setVideodevcicename(Utils.isNull(camera, "videodevcicename"));
			data.setVideodeviceid(Utils.isNull(camera, "videodeviceid"));
			data.setDevicesType(com.campus.conmon.Utils.getInt(camera, "devicestype"));
			data.setStream(Utils.isNull(camera, "stream"));
			data.setResolution(Utils.isNull(camera, "resolution"));
			data.setMac(Utils.isNull(camera, "mac"));

			parseVideoChannels(camera, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing videoChanels array adds nothing. Channels are appended to data's existing list in
	 * array order, and a failure part way keeps the channels read so far.
	 */
	private static void parseVideoChannels(JSONObject camera, CamerExpandData data) {
		try {
			JSONArray tmp = com.campus.conmon.Utils.getJsonArray(camera, "videoChanels");
			if (tmp != null) {
				for (int i = 0; i < tmp.length(); i++) {
					JSONObject t = tmp.getJSONObject(i);
					CameraData tempData = new CameraData();
					String id = Utils.isNull(t, "id");
					// Example: an element with an empty id and channelid "7" stores id "7"; the
					// name and outputcode are read the same way either way.
					if (id == null || id.length() <= 0 || "".equals(id)) {
						// 没有id时改用channelid
						id = Utils.isNull(t, "channelid");
					}
					tempData.setId(id);
					tempData.setName(Utils.isNull(t, "name"));
					tempData.setOutputcode(Utils.isNull(t, "outputcode"));
					data.getCameraList().add(tempData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills three filter lists in order: areas, handle statuses, then alarm types. getJSONArray
	 * throws when a key is absent, so a missing areaList also leaves the status and type lists
	 * empty, while a missing alarmTypeList keeps the first two.
	 */
	private void parseFilterArguments(JSONObject data, EarlyWarnArgModel infoModel) {
		try {

			JSONArray array = data.getJSONArray("areaList");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					EarlyWarnArgModel.FilterArgument temp = new EarlyWarnArgModel.FilterArgument();
					temp.setmName(PreferencesUtils.isNull(object, "name"));
					temp.setSearchType(PreferencesUtils.isNull(object, "searchType"));
					temp.setCode(PreferencesUtils.isNull(object, "code"));
					infoModel.addArea2List(temp);
				}
			}
			array = data.getJSONArray("handleStatusList");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					EarlyWarnArgModel.FilterArgument temp = new EarlyWarnArgModel.FilterArgument();
					temp.setmName(PreferencesUtils.isNull(object, "name"));
					temp.setSearchType(PreferencesUtils.isNull(object, "searchType"));
					temp.setCode(PreferencesUtils.isNull(object, "code"));
					infoModel.addStatus2List(temp);
				}
			}

			array = data.getJSONArray("alarmTypeList");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					EarlyWarnArgModel.FilterArgument temp = new EarlyWarnArgModel.FilterArgument();
					temp.setmName(PreferencesUtils.isNull(object, "name"));
					temp.setSearchType(PreferencesUtils.isNull(object, "searchType"));
					temp.setCode(PreferencesUtils.isNull(object, "code"));
					infoModel.addType2List(temp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills one task from one taskList element and is shared by parserWarnData and
	 * getAlarmHistoryInfo. create_time is read as a long; every other field is read as a string.
	 */
	public static void parseTask(EarlyWarnTask taskInfo, JSONObject object) {
		taskInfo.setAlarmId(PreferencesUtils.isNull(object, "alarm_id"));
		taskInfo.setCreateTime(PreferencesUtils.isLong(object, "create_time"));
		taskInfo.setTaskAuto(PreferencesUtils.isNull(object, "task_auto"));
		taskInfo.setTaskContent(PreferencesUtils.isNull(object, "task_content"));
		taskInfo.setTaskId(PreferencesUtils.isNull(object, "task_id"));
		taskInfo.setTaskTitle(PreferencesUtils.isNull(object, "task_title"));
		taskInfo.setTaskType(PreferencesUtils.isNull(object, "task_type"));
		taskInfo.setTaskUrl(PreferencesUtils.isNull(object, "task_url"));
	}

	/**
	 * Never returns null: a null or empty input, a bad encoding or bad JSON yields an empty
	 * EarlyWarnInfo. A failure part way returns the fields set up to that point.
	 */
	public static EarlyWarnInfo parserWarnData(String warnData) {
		EarlyWarnInfo warnInfo = new EarlyWarnInfo();
		try {
			if (!StringUtils.isNullOrEmpty(warnData)) {
				// The payload arrives URL-encoded, so it is decoded before JSON parsing; for
				// example "+" becomes a space and %XX sequences become their UTF-8 characters.
				String decode = URLDecoder.decode(warnData, "UTF-8");
				JSONObject jsonObject = new JSONObject(decode);
				if (jsonObject != null) {
					warnInfo.setAlarmid(PreferencesUtils.isNull(jsonObject, "alarmid"));
					warnInfo.setAlarmtypeid(PreferencesUtils.isNull(jsonObject, "alarmtypeid"));
					warnInfo.setAlarmtypename(PreferencesUtils.isNull(jsonObject, "alarmtypename"));
					warnInfo.setNotice_user(PreferencesUtils.isNull(jsonObject, "notice_user"));
					warnInfo.setNotice_user_name(PreferencesUtils.isNull(jsonObject, "notice_user_name"));
					warnInfo.setCameraid(PreferencesUtils.isNull(jsonObject, "cameraid"));
					warnInfo.setAlarminfoid(PreferencesUtils.isNull(jsonObject, "alarminfoid"));
					warnInfo.setAlarmtime(PreferencesUtils.isNull(jsonObject, "alarmtime"));
					warnInfo.setAlarmtimelong(PreferencesUtils.isLong(jsonObject, "alarmtimelong"));
					// If videoList is absent, getJSONArray throws here, so taskList is never read
					// and the alarm has no tasks even when the payload lists them.
					parseCameraInfo(jsonObject.getJSONArray("videoList"), warnInfo);

					JSONArray taskListArray = jsonObject.getJSONArray("taskList");
					List<EarlyWarnTask> list = warnInfo.getTaskList();
					for (int i = 0; i < taskListArray.length(); i++) {
						JSONObject object = taskListArray.getJSONObject(i);
						EarlyWarnTask taskInfo = new EarlyWarnTask();
						parseTask(taskInfo, object);
						list.add(taskInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return warnInfo;
	}

	/**
	 * 操作任务
	 * @param alarminfoid 告警详情主鍵
	 * @param taskid 任务主键
	 * @param tasktype 任务类型
	 */
	public void alarmTaskExec(String alarminfoid, String taskid, String tasktype) {
		// The listener is also handed to xutils2OKGoPost; parse below deals only with the reply
		// text.
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("alarminfoid", alarminfoid);
		params.addBodyParameter("taskid", taskid);
		params.addBodyParameter("tasktype", tasktype);
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "alarmTaskExec.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					// getString throws when ret is missing, which reaches the catch and reports
					// onFailure(null). Any ret other than the text "true" is a failure that
					// carries the server msg.
					String ret = object.getString("ret");
					String msg = PreferencesUtils.isNull(object, "msg");
					if (!"true".equals(ret)) {
						if (eventListener != null) eventListener.onFailure(msg);
					} else {
						if (eventListener != null) eventListener.onSuccess(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}
		});
	}

	/**
	 * 检索过滤参数
	 */
	public void getAlarmArgInfo() {
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "retrieveAlarmArgument.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					String ret = object.getString("ret");
					if (!"true".equals(ret)) {
						if (eventListener != null) {
							String msg = PreferencesUtils.isNull(object, "msg");
							eventListener.onFailure(msg);
						}
					} else {
						if (eventListener != null) {
							// getJSONObject throws if data is absent, which reports
							// onFailure(null). An empty data object still succeeds, with an empty
							// EarlyWarnArgModel whose time keeps its default.
							JSONObject data = object.getJSONObject("data");
							EarlyWarnArgModel infoModel = new EarlyWarnArgModel();
							if (data != null && data.length() > 0) {
								infoModel.setCurDataTimeLong(PreferencesUtils.isLong(data, "curDataTimeLong"));
								// parseFilterArguments catches its own errors, so a malformed
								// filter list never turns this success into a failure.
								parseFilterArguments(data, infoModel);
							}
							eventListener.onSuccess(infoModel);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}

		});
	}

	/**
	 * 获取告警信息详情
	 * @param infoId
	 */
	public void getAlarmHistoryInfo(final String infoId) {
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("alarminfoid", infoId);
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "retrieveAlarmInfo.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					String ret = object.getString("ret");
					if (!"true".equals(ret)) {
						if (eventListener != null) {
							String msg = PreferencesUtils.isNull(object, "msg");
							eventListener.onFailure(msg);
						}
					} else {
						if (eventListener != null) {
							JSONObject data = object.getJSONObject("data");
							EarlyWarnHistoryInfo infoModel = new EarlyWarnHistoryInfo();
							if (data != null && data.length() > 0) {
								// true makes the detail request also read noticeUserList, which
								// the paged list request skips.
								parseAlarmMainData(infoModel, data, true);
								// taskList is required here: if it is absent, getJSONArray throws
								// after the main fields are parsed, and the caller gets
								// onFailure(null) instead of the partial info.
								JSONArray taskListArray = data.getJSONArray("taskList");
								List<EarlyWarnTask> list = infoModel.getTaskList();
								for (int i = 0; i < taskListArray.length(); i++) {
									JSONObject object2 = taskListArray.getJSONObject(i);
									EarlyWarnTask taskInfo = new EarlyWarnTask();
									parseTask(taskInfo, object2);
									list.add(taskInfo);
								}
							}
							// The result is wrapped in a map under the key "info", the same shape
							// setHandleResult uses, so callers can read both replies the same way.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("info", infoModel);
							eventListener.onSuccess(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}

		});
	}

	/***
	 * 分页获取告警信息列表
	 * @param pageIndex 分页起始索引
	 * @param pageSize 分页大小
	 * @param camera_id 监控id
	 * @param alarm_type 告警类型
	 * @param status 告警分类
	 * @param alarm_time 告警时间
	 */
	public void getAlarmHistoryInfos(int pageIndex, int pageSize, String camera_id, String alarm_type, String status, String alarm_time) {
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		// Paging numbers go as decimal text; for example, pageIndex 0 and pageSize 20 send "0" and
		// "20".
		params.addBodyParameter("pageIndex", pageIndex + "");
		params.addBodyParameter("pageSize", pageSize + "");
		// Each filter is added only when it is non-empty, so a null or "" argument leaves that
		// field out of the request entirely.
		if (!StringUtils.isNullOrEmpty(camera_id)) {//监控id
			params.addBodyParameter("alarmInfo.camera_id", camera_id);
		}

		if (!StringUtils.isNullOrEmpty(alarm_type)) {//告警类型
			params.addBodyParameter("alarmInfo.alarm_type", alarm_type);
		}

		if (!StringUtils.isNullOrEmpty(status)) {//告警分类
			params.addBodyParameter("alarmInfo.status", status);
		}

		if (!StringUtils.isNullOrEmpty(alarm_time)) {//告警时间
			params.addBodyParameter("alarmInfo.alarm_time", alarm_time);
		}
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "retrieveAlarmInfoList.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					String ret = object.getString("ret");
					if (!"true".equals(ret)) {
						if (eventListener != null) {
							String msg = PreferencesUtils.isNull(object, "msg");
							eventListener.onFailure(msg);
						}
					} else {
						if (eventListener != null) {
							// totalNum is passed on as text, not parsed. getString throws if it is
							// missing, which turns the whole reply into onFailure(null).
							String totalNum = object.getString("totalNum");
							JSONArray dataArray = object.getJSONArray("data");
							ArrayList<EarlyWarnHistoryInfo> list = new ArrayList<EarlyWarnHistoryInfo>();
							if (dataArray != null && dataArray.length() > 0) {
								// false skips notice users for list rows; a malformed row is
								// dropped and the other rows are kept.
								parserAlarmHistoryData(dataArray, list, false);
							}
							// Callers read the keys totalNum and dataList. dataList is an empty
							// list, not null, when the page has no rows.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("totalNum", totalNum);
							map.put("dataList", list);
							eventListener.onSuccess(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}

		});
	}

	/**
	 * 处理收件箱中的告警
	 * @param handletype
	 * @param info_id
	 * @param notifyId
	 */
	public void handleAlarmInfo(final int handletype, String info_id, final String notifyId) {
		// Unlike the other requests, this one builds its own callback, so every outcome goes
		// through setNotifyStatus, which reports to the listener and touches the local
		// notification only when the server accepts.
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("handletype", handletype + "");
		params.addBodyParameter("alarminfoid", info_id);
		try {
			OKGoUtil okgoUtil = new OKGoUtil();
			okgoUtil.getPostRequest(Constants.BUSINESS_URL + "handleAlarmInfo.action", params, context).execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
				// Left empty because the listener's onStart was already called before the request
				// was built.
				@Override
				public void onStart(Request<String, ? extends Request> request) {

				}

				@Override
				public void onError(Response<String> response) {
					// Transport and HTTP errors take the same failure path as a ret other than
					// "true".
					setNotifyStatus(handletype, notifyId, false);
				}

				@Override
				public void onSuccess(Response<String> response) {//如果是200
					String body = response.body();
					// A null or empty body counts as a failure, and so does unparseable JSON or a
					// missing ret, through the catch below.
					if (body != null && body.length() != 0) {
						try {
							JSONObject object = new JSONObject(body);
							String ret = object.getString("ret");
							if (!"true".equals(ret)) {
								setNotifyStatus(handletype, notifyId, false);
							} else {//发送到服务器成功
								setNotifyStatus(handletype, notifyId, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							setNotifyStatus(handletype, notifyId, false);
						}
					} else {
						setNotifyStatus(handletype, notifyId, false);
					}
				}

				// A cached reply is handled exactly like a fresh one, so a cached ret of "true"
				// also marks the notification as handled.
				@Override
				public void onCacheSuccess(Response<String> response) {
					String body = response.body();
					if (body != null && body.length() != 0) {
						try {
							JSONObject object = new JSONObject(body);
							String ret = object.getString("ret");
							if (!"true".equals(ret)) {
								setNotifyStatus(handletype, notifyId, false);
							} else {//发送到服务器成功
								setNotifyStatus(handletype, notifyId, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							setNotifyStatus(handletype, notifyId, false);
						}
					} else {
						setNotifyStatus(handletype, notifyId, false);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Catches failures while building or starting the request, so the listener still
			// receives onFailure in that case.
			setNotifyStatus(handletype, notifyId, false);
		}

	}

	/**
	 * Timestamps are read as longs and all other fields as strings. A missing noticeUserList is
	 * caught here, so the main and result fields are kept.
	 */
	public void parseAlarmMainData(EarlyWarnHistoryInfo infoModel, JSONObject data, boolean isNeedParseUsers) {
		infoModel.setAlarm_img(PreferencesUtils.isNull(data, "alarm_img"));
		infoModel.setAlarm_time(PreferencesUtils.isLong(data, "alarm_time"));
		infoModel.setAlarm_type(PreferencesUtils.isNull(data, "alarm_type"));
		infoModel.setAlarm_type_name(PreferencesUtils.isNull(data, "alarm_type_name"));
		infoModel.setAlarm_video(PreferencesUtils.isNull(data, "alarm_video"));
		infoModel.setCamera_id(PreferencesUtils.isNull(data, "camera_id"));
		infoModel.setCamera_name(PreferencesUtils.isNull(data, "camera_name"));
		infoModel.setCreate_time(PreferencesUtils.isLong(data, "create_time"));
		infoModel.setHandle_status(PreferencesUtils.isNull(data, "handle_status"));
		infoModel.setHandle_time(PreferencesUtils.isLong(data, "handle_time"));
		infoModel.setHandle_user_account(PreferencesUtils.isNull(data, "handle_user_account"));
		infoModel.setHandle_user_headphoto(PreferencesUtils.isNull(data, "handle_user_headphoto"));
		infoModel.setHandle_user_name(PreferencesUtils.isNull(data, "handle_user_name"));
		infoModel.setInfo_id(PreferencesUtils.isNull(data, "info_id"));
		infoModel.setInfo_title(PreferencesUtils.isNull(data, "info_title"));
		infoModel.setSchool_area(PreferencesUtils.isNull(data, "school_area"));
		infoModel.setSchool_code(PreferencesUtils.isNull(data, "school_code"));
		infoModel.setSchool_name(PreferencesUtils.isNull(data, "school_name"));
		infoModel.setStatus(PreferencesUtils.isNull(data, "status"));
		parseHandleResult(infoModel, data);
		if (isNeedParseUsers) {
			try {
				parseNoticeUsers(infoModel, data.getJSONArray("noticeUserList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one EarlyWarnHistoryInfo per element in array order; an element that is not an
	 * object is logged and skipped.
	 */
	protected void parserAlarmHistoryData(JSONArray dataArray, List<EarlyWarnHistoryInfo> list, boolean isNeedParseUsers) {
		for (int i = 0; i < dataArray.length(); i++) {
			EarlyWarnHistoryInfo infoModel = new EarlyWarnHistoryInfo();
			try {
				JSONObject infoObject = dataArray.getJSONObject(i);
				parseAlarmMainData(infoModel, infoObject, isNeedParseUsers);
				list.add(infoModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传截屏
	 * @param alarminfoid 告警信息id
	 * @param data 截屏图片
	 */
	public void reportAlarmImg(String alarminfoid, String data) {
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("alarminfoid", alarminfoid);
		// The screenshot is sent as a text form field named alarm_img alongside the alarm id.
		params.addBodyParameter("alarm_img", data);
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "reportAlarmImgInfo.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					String ret = object.getString("ret");
					// msg is read before ret is checked and passed to either callback, so a
					// success also carries the server's text.
					String msg = PreferencesUtils.isNull(object, "msg");
					if (!"true".equals(ret)) {
						if (eventListener != null) eventListener.onFailure(msg);
					} else {
						if (eventListener != null) eventListener.onSuccess(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}
		});
	}

	/**
	 * 处理结果
	 * @param info_id
	 * @param content
	 */
	public void setHandleResult(String info_id, String content) {
		if (eventListener != null) eventListener.onStart();
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("alarminfoid", info_id);
		params.addBodyParameter("result_content", content);
		OKGoHelp help = new OKGoHelp();
		help.xutils2OKGoPost(Constants.BUSINESS_URL + "reportAlarmResultInfo.action", params, context, eventListener, new IParse() {
			@Override
			public void parse(String res) {
				try {
					JSONObject object = new JSONObject(res);
					String ret = object.getString("ret");
					if (!"true".equals(ret)) {
						if (eventListener != null) {
							String msg = PreferencesUtils.isNull(object, "msg");
							// Even on failure, the reply's data object is parsed and msg is stored
							// in info_title for the caller. If data is missing, getJSONObject
							// throws and the caller gets onFailure(null) with no map.
							JSONObject data = object.getJSONObject("data");
							EarlyWarnHistoryInfo infoModel = new EarlyWarnHistoryInfo();
							infoModel.setInfo_id(PreferencesUtils.isNull(data, "info_id"));
							infoModel.setInfo_title(msg);
							parseHandleResult(infoModel, data);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("info", infoModel);
							eventListener.onFailure(map);
						}
					} else {
						if (eventListener != null) {
							// On success only info_id and the result fields are filled, under the
							// key "info"; the other alarm fields keep their defaults.
							JSONObject data = object.getJSONObject("data");
							EarlyWarnHistoryInfo infoModel = new EarlyWarnHistoryInfo();
							infoModel.setInfo_id(PreferencesUtils.isNull(data, "info_id"));
							parseHandleResult(infoModel, data);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("info", infoModel);
							eventListener.onSuccess(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (eventListener != null) eventListener.onFailure(null);
				}
			}
		});
	}
}
