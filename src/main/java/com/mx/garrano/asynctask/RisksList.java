/*
 * Loads one page of hazard records and reports the counts of records by state. aysExcue posts the
 * stored user code and token together with the query fields of a DangerItme. Both cached and
 * network responses are passed to handleResponse. handleResponse maps each entry of "risksList" to
 * a Danger through fillDanger and posts the three counts on the default EventBus. It then hands
 * the list to AsyEevent.onSuccess. Every failure path calls onFailure("", message), and the
 * request start is ignored.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.http.okgo.GenericsCallback;
import com.campus.http.okgo.JsonGenericsSerializator;
import com.campus.http.okgo.OKGoUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.Interceptor.AsyEevent;
import com.mx.garrano.Interceptor.IDangerNumEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.model.Danger;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RisksList {

	private Context context;
	/**
	 * The URL ends with "?", but the parameters travel as a POST body and not in the query string.
	 */
	private String riskListUrl = StudyApplication.HTTP_HOST_BS + "/get_risksList.action?";
	
	public RisksList(Context context) {
		this.context = context;
	}
	
	/**
	 * 异步请求网络
	 * @param dangerItme
	 */
	public void aysExcue(DangerItme dangerItme, final AsyEevent event) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", PreferencesUtils.getSharePreStr(context, "account_username").trim());
		// The token is read through the com.campus.conmon PreferencesUtils, while the username
		// uses the garrano one.
		params.addBodyParameter("token", com.campus.conmon.PreferencesUtils.getSharePreStr(this.context, "TOKEN"));
		params.addBodyParameter("basetoken", Tools.getBasetoken());

		// The DangerItme fields are sent as strings exactly as set. Their defaults are empty
		// strings.
		params.addBodyParameter("searchtype", dangerItme.searchtype);
		params.addBodyParameter("pageIndex", dangerItme.pageIndex);
		params.addBodyParameter("count", dangerItme.count);
		params.addBodyParameter("schoolcode", dangerItme.schoolcode);
		params.addBodyParameter("risksid", dangerItme.risksid);
		try {
			new OKGoUtil().getPostRequest(riskListUrl, params, context).execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
				@Override
				public void onCacheSuccess(Response response) {
					// The cast relies on the callback being typed for String bodies.
					String responseString = (String) response.body();
					handleResponse(responseString, event);
				}

				@Override
				public void onError(Response response) {
					if (event != null) {
						event.onFailure("", "error");
					}
				}

				@Override
				public void onStart(Request request) {

				}

				@Override
				public void onSuccess(Response response) {
					String responseString = (String) response.body();

					if (responseString == null || responseString.length() == 0) {
						if (event != null) {
							event.onFailure("", "error");
						}
						return;
					}
					handleResponse(responseString, event);
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
			if (event != null) {
				event.onFailure("", "error");
			}
		}

	}

	private void handleResponse(String responseString,AsyEevent event){

		if (responseString == null || responseString.length() == 0) {
			if (event != null) {
				event.onFailure("", "error");
			}
			return;
		}
		if (responseString == null || responseString.length() == 0) {
			if (event != null) {
				event.onFailure("", "error");
			}
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// ret is read as text, so success requires it to read exactly "true". Any other value
			// passes the server's "msg" to onFailure.
			if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("risksList");
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Danger dangerItme = new Danger();
					fillDanger(dangerItme, object);
					list.add(dangerItme);
				}
				int noDealCount = PreferencesUtils.isInt(jsonObject, "nodealcount");
				int dealingCount = PreferencesUtils.isInt(jsonObject, "dealingcount");
				int myNoDealCount = PreferencesUtils.isInt(jsonObject, "mynodealcount");
				// EventBus subscribers get the not-dealt, dealing and my-not-dealt counts before
				// the caller's onSuccess runs. A missing count field is read through isInt.
				EventBus.getDefault().post(new IDangerNumEvent(noDealCount, dealingCount, myNoDealCount));
				if (event != null) {
					event.onSuccess(list);
				}
			}else{
				if (event != null) {
					String retMsg = PreferencesUtils.isNull(jsonObject, "msg");
					event.onFailure("", retMsg);
				}
			}
		} catch (JSONException e) {
			if (event != null) {
				event.onFailure("","");
			}
			e.printStackTrace();
		}
	}
	
	private void fillDanger(Danger dangerItme,JSONObject object){
		dangerItme.address = PreferencesUtils.isNull(object, "address");
		dangerItme.code = PreferencesUtils.isNull(object, "code");
		dangerItme.createtime = PreferencesUtils.isNull(object, "createtime");
		dangerItme.fileurl = PreferencesUtils.isNull(object, "fileurl");
		dangerItme.name = PreferencesUtils.isNull(object, "name");
		dangerItme.remark = PreferencesUtils.isNull(object, "remark");
		dangerItme.status = PreferencesUtils.isNull(object, "status");
		dangerItme.usercode = PreferencesUtils.isNull(object, "usercode");
		dangerItme.username = PreferencesUtils.isNull(object, "username");
		dangerItme.contenturl = PreferencesUtils.isNull(object, "contenturl");
		// Several JSON keys map to differently named fields: picurl to imageUrl, headphoto to
		// headUrl, and orgname to from.
		dangerItme.imageUrl = PreferencesUtils.isNull(object, "picurl");
		dangerItme.datalength = PreferencesUtils.isNull(object, "datalength");
		dangerItme.headUrl = PreferencesUtils.isNull(object, "headphoto");
		dangerItme.from = PreferencesUtils.isNull(object, "orgname");
		dangerItme.videoUrl = PreferencesUtils.isNull(object, "videopath");
		dangerItme.videoLong = PreferencesUtils.isNull(object, "videolong");
		dangerItme.videoImgUrl = PreferencesUtils.isNull(object, "videoimgurl");
		dangerItme.addType = PreferencesUtils.isInt(object, "addtype");
		try{
			// A missing or non-numeric suretype, such as "" or "a", makes Integer.valueOf throw,
			// and the value falls back to 99.
			dangerItme.suretype = Integer.valueOf(PreferencesUtils.isNull(object, "suretype"));
		}catch (Exception e){
			dangerItme.suretype = 99;
		}
		try{
			// When counter is not numeric, the Danger keeps its own default value.
			dangerItme.counter = Integer.valueOf(PreferencesUtils.isNull(object, "counter"));
		}catch (Exception e){
		}
	}
	
	/**
	 * Query fields for one request. pageIndex and count are kept as strings because they are
	 * posted unchanged as form values.
	 */
	public static class DangerItme {
		public String searchtype = "";
		public String pageIndex = "";
		public String count = "";
		public String schoolcode = "";
		public String risksid = "";//安全隐患ID
	}

}
