/*
 * Fetches a paged hazard list filtered by hazard type and, optionally, by school.
 * getDangerForLevel stores the event, builds the credentials plus filters, and posts through
 * OKGoHelp. parseResponse then decodes the reply's "data" into DangerBean items, following the
 * same rules as GetDangerList.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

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

public class GetDangerListForLev {

	/**
	 * Overwritten by each getDangerForLevel call, so parseResponse reports to the latest value.
	 */
	protected AsyEvent event;
	private Context context;
	private String riskTypeUrl=StudyApplication.HTTP_HOST_BS+ "/getRiskTypeList.action?";//按类型查询隐患
	public GetDangerListForLev(Context context) {
		this.context = context;
	}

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
			// Success requires ret to be exactly "true"; otherwise the reply's "msg" goes to
			// onFailure.
			boolean ret = "true".equals(PreferencesUtils.isNull(o, "ret"));
			if (!ret) {
				if(event!=null) event.onFailure(PreferencesUtils.isNull(o, "msg"));
				return;
			} else {
				String dataString=o.getString("data");
				// Gson needs the TypeToken to produce a List of DangerBean from the "data" string.
				List<DangerBean> data=JsonUtils.getGson().fromJson(dataString,new TypeToken<List<DangerBean>>() {
				}.getType());
				if(event!=null) event.onSuccess(data);
			}
		} catch (JSONException e) {
			event.onFailure("");
			e.printStackTrace();
		}
		
	}
	
	//根据学校code和隐患类型获取隐患列表
	public void getDangerForLevel(String schoolcode,String DangerType,int pageIndex, int pageSize,final AsyEvent event)  {
		this.event=event;
		RequestParams   params=buildParams();
		// schoolcode is left out when null or empty, so the query then covers all schools;
		// risktype is always sent.
		if(!TextUtils.isEmpty(schoolcode)) params.addBodyParameter("schoolcode", ""+schoolcode);
		params.addBodyParameter("risktype", DangerType);
		params.addBodyParameter("pageindex", ""+pageIndex);
		params.addBodyParameter("pagesize", ""+pageSize);
		new OKGoHelp().xutils2OKGoPost(riskTypeUrl, params, context, event, new IParse() {
			
			@Override
			public void parse(String response) {
				parseResponse(response);
			}
		});
	}
}
