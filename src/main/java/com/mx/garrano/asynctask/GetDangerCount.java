/*
 * Requests hazard statistics for one school and reports them through an AsyEvent. The account name
 * and token are read from preferences once, in the constructor, and reused by every getDangerCount
 * call. When ret is true, the "data" string is decoded with Gson into a DangerCountBean and passed
 * to onSuccess. When ret is false, the reply's "msg" is passed to onFailure.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.danger.bean.DangerCountBean;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import org.json.JSONObject;

public class GetDangerCount {

	private AsyEvent event;
	private Context context;
	private String username="";
	private String token="";
	/**
	 * Credentials captured here stay fixed for this instance, so a token stored later is only
	 * picked up by a new instance.
	 */
	public GetDangerCount(Context context,AsyEvent event) {
		this.context=context;
		this.event=event;
		username = PreferencesUtils.getSharePreStr(context, "account_username");
		token =PreferencesUtils.getSharePreStr(context, "TOKEN");
	}

	public void getDangerCount(String schoolcode) {
		// onStart fires before the request is built, so callers see it even if building then
		// throws.
		if(event!=null) event.onStart();
		try {
			RequestParams   params=new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", username);
			params.addBodyParameter("schoolcode", schoolcode);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL+"getRiskStatistics.action", params, context, event, new IParse() {
				
				@Override
				public void parse(String response) {
					try {
						JSONObject o=new JSONObject(response);
						// getBoolean throws when "ret" is missing or is not a boolean; the catch
						// then reports onFailure(null).
						if(!o.getBoolean("ret")) {
							String error=PreferencesUtils.isNull(o, "msg");
							if(event!=null) event.onFailure(error);
						}else {
							String data=o.getString("data");
							DangerCountBean itemBean=JsonUtils.getGson().fromJson(data, DangerCountBean.class);
							if(event!=null) event.onSuccess(itemBean);
						}
					}catch (Exception e) {
						e.printStackTrace();
						if(event!=null) event.onFailure(null);
					}
				}
			});
		}catch (Exception e) {
			// Errors while building or sending the request are reported as a failure with no
			// message.
			e.printStackTrace();
			if(event!=null) event.onFailure(null);
		}
	}
}
