/*
 * Fetches paged hazard lists for three views: all hazards, those the user reported, and those the
 * user handles. Each public method builds the shared credential parameters, adds paging and any
 * filters, posts to its URL through OKGoHelp, and sends the reply to parseResponse. The event
 * passed in is stored in a field, so parseResponse reports to whichever event the most recent call
 * supplied.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.danger.bean.DangerBean;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoHelp;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDangerList {

	/**
	 * Set by each public method before posting and read later by parseResponse.
	 */
	protected AsyEvent event;

	private Context context;
	private String allRiskUrl=StudyApplication.HTTP_HOST_BS+ "/getAllRiskList.action?";//所有隐患
	private String reportRiskUrl=StudyApplication.HTTP_HOST_BS+ "/getMyReportRiskList.action?";//我发起的隐患
	private String dealRiskUrl=StudyApplication.HTTP_HOST_BS+ "/getMyDealRiskList.action?";//处理的隐患


	public GetDangerList(Context context) {
		this.context = context;
	}

	/**
	 * The stored account name is trimmed before sending, so it must not be null.
	 */
	private RequestParams buildParams() {
		RequestParams    params=new RequestParams();
		String username = PreferencesUtils.getSharePreStr(context, "account_username");
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN");
		params.addBodyParameter("usercode", username.trim());
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		return params;
	}
	
	private void parseResponse(String response) {
		try {
			JSONObject o = new JSONObject(response);
			// Only a literal "true" counts as success. Any other value, including a missing key,
			// is a failure carrying the reply's "msg".
			boolean ret = "true".equals(PreferencesUtils.isNull(o, "ret"));
			if (!ret) {
				if(event!=null) event.onFailure(PreferencesUtils.isNull(o, "msg"));
				return;
			} else {
				String dataString=o.getString("data");
				// The TypeToken carries the generic List<DangerBean> type, so Gson builds
				// DangerBean elements.
				List<DangerBean> data=JsonUtils.getGson().fromJson(dataString,new TypeToken<List<DangerBean>>() {
				}.getType());
				if(event!=null) event.onSuccess(data);
			}
		} catch (JSONException e) {
			event.onFailure("");
			e.printStackTrace();
		}
		
	}
	
	//所有记录
	public void getAllDanger(int pageIndex,int pageSize,int dealStatus,String schoolCode,final AsyEvent event)  {
		this.event=event;
		RequestParams   params=buildParams();
		// A dealStatus of 0 means no status filter, and a null or empty schoolCode means no school
		// filter. For example, (1, 20, 0, null) sends only pageindex 1 and pagesize 20 besides the
		// credentials.
		if(dealStatus!=0) params.addBodyParameter("dealstatus", ""+dealStatus);
		if(schoolCode!=null&&schoolCode.length()>0) params.addBodyParameter("schoolcode", schoolCode);
		params.addBodyParameter("pageindex", ""+pageIndex);
		params.addBodyParameter("pagesize", ""+pageSize);
		new OKGoHelp().xutils2OKGoPost(allRiskUrl, params, context, event, new IParse() {
			
			@Override
			public void parse(String response) {
				parseResponse(response);
			}
		});
	}

	//我处理的隐患
	public void getDealDanger(int pageIndex,int pageSize,final AsyEvent event) {
		// Uses the same paging as getAllDanger, without the status or school filters.
		this.event=event;
		RequestParams   params=buildParams();
		params.addBodyParameter("pageindex", ""+pageIndex);
		params.addBodyParameter("pagesize", ""+pageSize);
		new OKGoHelp().xutils2OKGoPost(dealRiskUrl, params, context, event, new IParse() {
			
			@Override
			public void parse(String response) {
				parseResponse(response);
			}
		});
	}

	//我发布的隐患
	public void getReportDanger(int pageIndex,int pageSize,final AsyEvent event) {
		// Same as getDealDanger except for the URL it posts to.
		this.event=event;
		RequestParams   params=buildParams();
		params.addBodyParameter("pageindex", ""+pageIndex);
		params.addBodyParameter("pagesize", ""+pageSize);
		new OKGoHelp().xutils2OKGoPost(reportRiskUrl, params, context, event, new IParse() {
			
			@Override
			public void parse(String response) {
				parseResponse(response);
			}
		});
	}
}
