/*
 * Fetches the list of risk types for the current user and writes it into a list the caller owns.
 * The constructor reads the username and token from shared preferences. getRiskType calls onStart
 * and then posts to getRiskstypeList.action on the business URL. The parse callback turns each
 * element of "list" into a BaseBean, using "showtype" as the id and "name" as the name. The result
 * is delivered by changing the passed list in place, and onSuccess(null) only signals that it is
 * ready.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.specialexamination.bean.BaseBean;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskTypeList {

	/**--------------公共变量------------**/
	private String username = "";//帐号
	private String token = "";
	private Context context;
	private AsyEvent event;
	
	public RiskTypeList(Context context,AsyEvent event) {
		this.context = context;
		this.event = event;
		username = PreferencesUtils.getSharePreStr(this.context, "account_username");
		token = PreferencesUtils.getSharePreStr(this.context, "TOKEN");
	}
	
	/**
	 * 获取风险类型列表，结果填入types
	 */
	public void getRiskType(final ArrayList<BaseBean> types){
		if (event != null) {
			event.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", username);
			OKGoHelp okGoHelp = new OKGoHelp();
			okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "getRiskstypeList.action", params, context, event, new IParse() {
				@Override
				public void parse(String s) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						// getBoolean throws when "ret" is missing or not boolean-like, which leads
						// to onFailure(null) in the catch below.
						boolean ret = jsonObject.getBoolean("ret");
						if(ret){
							JSONArray typeArray = jsonObject.getJSONArray("list");
							// The list is cleared only after ret is true and "list" is found, so a
							// failed request leaves the old contents unchanged. An element that
							// throws mid-loop leaves the list partly filled, and then onFailure is
							// called.
							types.clear();
							for(int i = 0; i < typeArray.length(); i++){
								JSONObject object = typeArray.getJSONObject(i);
								BaseBean type = new BaseBean();
								type.setId(PreferencesUtils.isNull(object, "showtype"));
								type.setName(PreferencesUtils.isNull(object, "name"));
								types.add(type);
							}
							if (event != null) {
								event.onSuccess(null);
							}
						}else{
							if (event != null) {
								String msg = PreferencesUtils.isNull(jsonObject,"msg"); 
								event.onFailure(msg);
							}
						}
					} catch (Exception e) {
						if (event != null) {
							event.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) {
			// This catches failures while building or sending the request, as opposed to failures
			// while parsing the response.
			if (event != null) {
				event.onFailure(null);
			}
		}
	}

}
