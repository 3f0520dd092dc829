/*
 * Fetches detail records for map markers (camera, device output, hazard source, patrol point) and
 * a list of marker filters. Each is fetched by POST to an endpoint under
 * StudyApplication.HTTP_HOST_BS. The four detail methods share one pipeline. Each builds its
 * params, calls event.onStart, and passes executeRequest a ResultParser. The response body then
 * goes to parseResponse, which checks ret, has the parser create and fill the matching
 * MapMarkBaseModel subclass, and calls event.onSuccess with it. getMapFilter uses OKGoUtil.post
 * with its own callback and delivers a list instead. Account name, token and school id are cached
 * at construction.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.GenericsCallback;
import com.campus.http.okgo.JsonGenericsSerializator;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.safetrain.model.MapBDDevModel;
import com.campus.safetrain.model.MapCameraModel;
import com.campus.safetrain.model.MapHazardModel;
import com.campus.safetrain.model.MapMarkBaseModel;
import com.campus.safetrain.model.MapMarkerFilterModel;
import com.campus.safetrain.model.MapPatrolModel;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMarkerOperator {

	private Context context;
	private String userName;
	private String token;
	private String schoolId;

	/**
	 * Only the application context is kept, so the caller's context is not retained. Preference
	 * values are read once here, so later changes need a new instance; getHazardInfo is the one
	 * call that rereads TOKEN.
	 */
	public MapMarkerOperator( Context ctx) {
		context = ctx.getApplicationContext();
		userName = PreferencesUtils.getSharePreStr(context, "account_username");
		token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		schoolId = PreferencesUtils.getSharePreStr(context, "ORGID");
	}

	/**
	 * 发起请求
	 * 
	 * @param url
	 * @param params
	 */
	private void executeRequest(final AsyEvent event, String url,
			RequestParams params, final ResultParser parser) {
		// Any exception while building or starting the request is caught below and reported with
		// the fixed failure message instead of propagating to the caller.
		try {
			new OKGoUtil().getPostRequest(url, params,
					context).execute(new GenericsCallback<String>(
					new JsonGenericsSerializator()) {

				@Override
				public void onStart(Request request) {
				}

				@Override
				public void onSuccess(Response response) {
					// The body is cast to String. A null or empty body fails before any JSON
					// parsing, so parseResponse always receives text.
					String result = (String) response.body();
					if (result == null || result.length() == 0) {
						event.onFailure("信息获取失败");
						return;
					}
					parseResponse(result, event, parser);
				}

				@Override
				public void onCacheSuccess(Response response) {
					String result = (String) response.body();
					if (result == null || result.length() == 0) {
						event.onFailure("信息获取失败");
						return;
					}
					parseResponse(result, event, parser);
				}

				@Override
				public void onError(Response response) {
					event.onFailure("信息获取失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			event.onFailure("信息获取失败");
		}
	}

	/**
	 * The callback's data is used as the message only when it is a String. For example, an Integer
	 * passed by OKGoUtil turns into the default failure text.
	 */
	private void notifyFailure(Object data, AsyEvent event) {
		String msg = "信息获取失败";
		if (data != null && data instanceof String) {
			msg = (String) data;
		}
		event.onFailure(msg);
	}

	/**
	 * A ret other than the exact string "true" is a server failure, reported with msg or the
	 * default text when msg is empty. On success the parser creates the model and then fills it
	 * from the whole response object, so each parseResult4 method picks its own top-level key.
	 * Those methods cast the model, so createModel and parseInto in one ResultParser must agree on
	 * the subclass.
	 */
	private void parseResponse(String response, AsyEvent event,
			ResultParser parser) {
		try {
			JSONObject json = new JSONObject(response);
			String state = PreferencesUtils.isNull(json, "ret");
			if (!"true".equals(state)) {
				String msg = PreferencesUtils.isNull(json, "msg");
				if (TextUtils.isEmpty(msg)) {
					msg = "信息获取失败";
				}
				event.onFailure(msg);
			} else {
				MapMarkBaseModel model = parser.createModel();
				parser.parseInto(json, model);
				event.onSuccess(model);
			}
		} catch (JSONException e) {
			event.onFailure("信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个点击摄像头标注的详情
	 * 
	 * @param cameraId 摄像头ID
	 */
	public void getCameraInfo(final String cameraId, final AsyEvent event) {
		String url = StudyApplication.HTTP_HOST_BS
				+ "outinterface/getCameraInfo.action";

		RequestParams params = new RequestParams();
		params.addBodyParameter("camera_id", cameraId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());

		// onStart is raised here, before the request, because the callback's own onStart in
		// executeRequest is empty.
		event.onStart();
		executeRequest(event, url, params, new ResultParser() {

			@Override
			public MapMarkBaseModel createModel() {
				return new MapCameraModel();
			}

			@Override
			public void parseInto(JSONObject data, MapMarkBaseModel model)
					throws JSONException {
				parseResult4CameraInfo(data, model);
			}
		});
	}

	/**
	 * 跟据设备输出口ID，获取设备信息
	 * 
	 * @param deviceOutputId 设备输出口ID
	 */
	public void getBDDevInfo(String deviceOutputId, final AsyEvent event) {
		String url = StudyApplication.HTTP_HOST_BS
				+ "outinterface/getEquipmentOutputInfo.action";

		RequestParams params = new RequestParams();
		params.addBodyParameter("device_output_id", deviceOutputId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());

		event.onStart();
		executeRequest(event, url, params, new ResultParser() {

			@Override
			public MapMarkBaseModel createModel() {
				return new MapBDDevModel();
			}

			@Override
			public void parseInto(JSONObject data, MapMarkBaseModel model)
					throws JSONException {
				parseResult4DevInfo(data, model);
			}
		});
	}

	/**
	 * 跟据危险源ID，获取源头信息
	 * 
	 * @param hazardId 危险源ID
	 */
	public void getHazardInfo(String hazardId, final AsyEvent event) {
		String url = StudyApplication.HTTP_HOST_BS
				+ "company/chemicalsSource.action";

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", hazardId);
		// Unlike the other calls, the token is read from preferences again at call time instead of
		// taken from the cached field.
		params.addBodyParameter("token", PreferencesUtils.getSharePreStr(
				context, "TOKEN"));
		params.addBodyParameter("basetoken", Tools.getBasetoken());

		event.onStart();
		executeRequest(event, url, params, new ResultParser() {

			@Override
			public MapMarkBaseModel createModel() {
				return new MapHazardModel();
			}

			@Override
			public void parseInto(JSONObject data, MapMarkBaseModel model)
					throws JSONException {
				parseResult4HazardInfo(data, model);
			}
		});
	}

	/**
	 * 获取地图标注的过滤列表
	 * 
	 * @param type
	 * @param event
	 */
	public void getMapFilter(int type, final AsyEvent event) {
		String url = StudyApplication.HTTP_HOST_BS + "getRisksList.action";

		Map<String, String> params = new HashMap<String, String>();
		// type is sent as its decimal string, so 3 becomes "3". schoolid and usercode come from
		// the values cached in the constructor.
		params.put("type", "" + type);
		params.put("schoolid", schoolId);
		params.put("usercode", userName);
		params.put("token", token);
		params.put("basetoken", Tools.getBasetoken());

		event.onStart();
		OKGoUtil okGoUtil = new OKGoUtil();
		okGoUtil.post(url, params, context, new OKGoEvent() {

			@Override
			public void onSuccess(Object data) {
				// A non-true ret here always yields the fixed message and ignores any msg from the
				// server, unlike parseResponse. Success delivers a List of MapMarkerFilterModel,
				// not a MapMarkBaseModel.
				if (data == null) {
					event.onFailure("信息获取失败");
				} else {
					try {
						String response = (String) data;
						JSONObject json = new JSONObject(response);
						String state = PreferencesUtils.isNull(json, "ret");
						if (!"true".equals(state)) {
							event.onFailure("信息获取失败");
						} else {
							List<MapMarkerFilterModel> list = new ArrayList<MapMarkerFilterModel>();
							parseFilterList(json, list);
							event.onSuccess(list);
						}
					} catch (JSONException e) {
						event.onFailure("信息获取失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart(Object data) {

			}

			// Network errors and other failures are both reported through notifyFailure, which
			// keeps a String reason when one is given.
			@Override
			public void onNetError(Object data) {
				notifyFailure(data, event);
			}

			@Override
			public void onFailure(Object data) {
				notifyFailure(data, event);
			}
		});

	}

	/**
	 * 获取一个点击巡更点标注的详情
	 * 
	 * @param pointId 巡更点标注ID
	 */
	public void getPatrolInfo(final String pointId, final AsyEvent event) {
		String url = StudyApplication.HTTP_HOST_BS + "getPatrolQuestion.action";

		RequestParams params = new RequestParams();
		params.addBodyParameter("pointid", pointId);
		params.addBodyParameter("usercode", userName);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());

		event.onStart();
		executeRequest(event, url, params, new ResultParser() {

			@Override
			public MapMarkBaseModel createModel() {
				return new MapPatrolModel();
			}

			@Override
			public void parseInto(JSONObject data, MapMarkBaseModel model)
					throws JSONException {
				parseResult4PatrolInfo(data, model);
			}
		});
	}

	/**
	 * A null or empty array returns at once and leaves the model without videos. Each video is
	 * added to the model before its channels are parsed, and those channels are then appended to
	 * the same object. A JSONException on one entry stops the loop but keeps the earlier videos.
	 * The exception is swallowed, so the request still reports success.
	 */
	private static void parseVideoList(JSONArray jsonArray,
			MapCameraModel model) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject videoObject = jsonArray.getJSONObject(i);
				MapCameraModel.Video video = new MapCameraModel.Video();
				video.videodeviceid = PreferencesUtils.isNull(videoObject,
						"videodeviceid");
				video.videodevcicename = PreferencesUtils.isNull(videoObject,
						"videodevcicename");
				video.devicestype = PreferencesUtils.isNull(videoObject,
						"devicestype");
				video.ip = PreferencesUtils.isNull(videoObject, "ip");
				video.port = PreferencesUtils.isNull(videoObject, "port");
				video.username = PreferencesUtils.isNull(videoObject, "username");
				video.password = PreferencesUtils.isNull(videoObject, "password");
				video.stream = PreferencesUtils.isNull(videoObject, "stream");
				video.type = PreferencesUtils.isNull(videoObject, "type");
				video.untiyplatid = PreferencesUtils.isNull(videoObject,
						"untiyplatid");
				video.sort = PreferencesUtils.isNull(videoObject, "sort");
				video.mac = PreferencesUtils.isNull(videoObject, "mac");
				model.addVideo2List(video);

				parseChannels(videoObject, video);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing videoChanels array makes getJSONArray throw. The broad catch then keeps the video
	 * with whatever channels were added before the error, and parsing moves on to the next video.
	 */
	private static void parseChannels(JSONObject videoObject, MapCameraModel.Video video) {
		try {
			JSONArray chanels = videoObject.getJSONArray("videoChanels");
			if (chanels != null) {
				for (int i = 0; i < chanels.length(); i++) {
					JSONObject object = chanels.getJSONObject(i);
					MapCameraModel.Chanel chanel = new MapCameraModel.Chanel();
					chanel.channelid = PreferencesUtils.isNull(object,
							"channelid");
					chanel.name = PreferencesUtils.isNull(object, "name");
					chanel.resolution = PreferencesUtils.isNull(object,
							"resolution");
					chanel.sort = PreferencesUtils.isNull(object, "sort");
					chanel.outputcode = PreferencesUtils.isNull(object,
							"outputcode");
					video.chanelList.add(chanel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析过滤器信息
	 * 
	 * @param json
	 * @param listMapFilter
	 */
	private void parseFilterList(JSONObject json,
			List<MapMarkerFilterModel> listMapFilter) throws JSONException {

		// A missing grouplist throws JSONException, which getMapFilter reports as a failure. An
		// empty array yields an empty list that is still delivered through onSuccess.
		JSONArray mapArray = json.getJSONArray("grouplist");

		for (int i = 0; i < mapArray.length(); i++) {
			MapMarkerFilterModel mapMarkerFilterModel = new MapMarkerFilterModel();
			JSONObject object = mapArray.getJSONObject(i);

			mapMarkerFilterModel.setSource_id(PreferencesUtils.isNull(object,
					"source_id"));
			mapMarkerFilterModel.setHd_id(PreferencesUtils.isNull(object,
					"hd_id"));
			mapMarkerFilterModel.setCompid(PreferencesUtils.isNull(object,
					"compid"));
			mapMarkerFilterModel.setSource_title(PreferencesUtils.isNull(
					object, "source_title"));
			listMapFilter.add(mapMarkerFilterModel);

		}

	}

	/**
	 * Requires a schoolcamera object holding a videoList array. If either is missing, the
	 * JSONException reaches parseResponse and the whole request fails.
	 */
	protected void parseResult4CameraInfo(JSONObject data, MapMarkBaseModel model)
			throws JSONException {
		JSONObject jsonObj = data.getJSONObject("schoolcamera");

		MapCameraModel cameraInfoModel = (MapCameraModel) model;
		cameraInfoModel.setCameraid(PreferencesUtils.isNull(jsonObj,
				"cameraid"));
		cameraInfoModel.setCameraname(PreferencesUtils.isNull(jsonObj,
				"cameraname"));
		cameraInfoModel.setSchoolname(PreferencesUtils.isNull(jsonObj,
				"schoolname"));
		cameraInfoModel.setAddress(PreferencesUtils
				.isNull(jsonObj, "address"));
		JSONArray jsonArray = jsonObj.getJSONArray("videoList");

		parseVideoList(jsonArray, cameraInfoModel);
	}

	/**
	 * All fields come from the deviceoutput object. status is read as an integer with isInt and
	 * the rest as strings, and a missing deviceoutput fails the request.
	 */
	protected void parseResult4DevInfo(JSONObject data, MapMarkBaseModel model)
			throws JSONException {
		JSONObject jsonObj = data.getJSONObject("deviceoutput");
		MapBDDevModel bdDevModel = (MapBDDevModel) model;

		bdDevModel.set_id(PreferencesUtils.isNull(jsonObj, "id"));
		bdDevModel.setSchoolname(PreferencesUtils.isNull(jsonObj, "schoolname"));
		bdDevModel.setStatus(PreferencesUtils.isInt(jsonObj, "status"));
		bdDevModel.setOutputname(PreferencesUtils.isNull(jsonObj, "outputname"));
		bdDevModel.setDevicename(PreferencesUtils.isNull(jsonObj, "devicename"));
		bdDevModel.setDeviceid(PreferencesUtils.isNull(jsonObj, "deviceid"));
	}

	/**
	 * Every field is a string taken from the data object. Only a missing data object fails the
	 * request; absent keys inside it are left to PreferencesUtils.isNull.
	 */
	protected void parseResult4HazardInfo(JSONObject data, MapMarkBaseModel model)
			throws JSONException {
		JSONObject jsonObj = data.getJSONObject("data");

		MapHazardModel hazardModel = (MapHazardModel) model;

		hazardModel.set_id(PreferencesUtils.isNull(jsonObj, "id"));
		hazardModel.setRecord_code(PreferencesUtils.isNull(jsonObj,
				"record_code"));
		hazardModel.setType_id(PreferencesUtils.isNull(jsonObj, "type_id"));
		hazardModel.setType_name(PreferencesUtils.isNull(jsonObj, "type_name"));
		hazardModel.setMaterial_id(PreferencesUtils.isNull(jsonObj,
				"material_id"));
		hazardModel.setMaterial_name(PreferencesUtils.isNull(jsonObj,
				"material_name"));
		hazardModel.setCompany_id(PreferencesUtils.isNull(jsonObj, "company_id"));
		hazardModel.setCompany_name(PreferencesUtils.isNull(jsonObj,
				"company_name"));
		hazardModel.setChemicals_url(PreferencesUtils.isNull(jsonObj,
				"chemicals_url"));
	}

	/**
	 * pointlist and its list array are required, and a missing one fails the request. Each danger
	 * entry is parsed in its own try, so a malformed entry is skipped and the rest still load.
	 */
	protected void parseResult4PatrolInfo(JSONObject data, MapMarkBaseModel model)
			throws JSONException {
		JSONObject data1 = data.getJSONObject("pointlist");
		MapPatrolModel patrolInfoModel = (MapPatrolModel) model;
		patrolInfoModel.setPointid(PreferencesUtils.isNull(data1, "pointid"));
		patrolInfoModel.setPointname(PreferencesUtils.isNull(data1, "pointname"));
		patrolInfoModel.setPatrolusercode(PreferencesUtils.isNull(data1,
				"patrolusercode"));
		patrolInfoModel.setPatrolusername(PreferencesUtils.isNull(data1,
				"patrolusername"));
		patrolInfoModel.setPatrolphone(PreferencesUtils.isNull(data1,
				"patrolphone"));
		patrolInfoModel.setCheckusercode(PreferencesUtils.isNull(data1,
				"checkusercode"));
		patrolInfoModel.setCheckusername(PreferencesUtils.isNull(data1,
				"checkusername"));
		patrolInfoModel.setStatus(PreferencesUtils.isInt(data1, "status"));
		patrolInfoModel.setRisksstatus(PreferencesUtils.isInt(data1,
				"risksstatus"));
		patrolInfoModel.setRiskscomplete(PreferencesUtils.isInt(data1,
				"riskscomplete"));
		patrolInfoModel.setCheckcomplete(PreferencesUtils.isInt(data1,
				"checkcomplete"));
		JSONArray jsonArray = data1.getJSONArray("list");

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				// DangerInfo is an inner class, so it must be created through the model instance
				// that will hold it.
				MapPatrolModel.DangerInfo danger = patrolInfoModel.new DangerInfo();
				danger.usercode = PreferencesUtils
						.isNull(object, "usercode");
				danger.username = PreferencesUtils
						.isNull(object, "username");
				danger.headphoto = PreferencesUtils
						.isNull(object, "headphoto");
				danger.title = PreferencesUtils.isNull(object, "title");
				danger.content = PreferencesUtils.isNull(object, "content");
				danger.picpath = PreferencesUtils.isNull(object, "picpath");
				danger.filepath = PreferencesUtils.isNull(object, "filepath");
				danger.filename = PreferencesUtils.isNull(object, "filename");
				danger.datalength = PreferencesUtils.isNull(object,
						"datalength");
				danger.risksstatus = PreferencesUtils
						.isInt(object, "risksstatus");
				danger.recordquestionid = PreferencesUtils.isNull(object,
						"recordquestionid");
				danger.createtime = PreferencesUtils.isNull(object,
						"createtime");
				patrolInfoModel.addDanger2List(danger);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pairs a model factory with its filler so executeRequest and parseResponse stay the same for
	 * every detail type. On a true ret, createModel runs once and its result is passed straight
	 * into parseInto.
	 */
	private interface ResultParser {
		MapMarkBaseModel createModel();

		void parseInto(JSONObject data, MapMarkBaseModel model)
				throws JSONException;
	}

}
