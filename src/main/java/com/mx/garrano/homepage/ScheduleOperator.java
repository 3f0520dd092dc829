/*
 * Requests the pending-work list from the business server, posting the parameter map inherited
 * from HttpOperator. The response body is decoded with the inherited Gson instance into a
 * ScheduleResult and passed to the event's onSuccess; a null event only skips that callback.
 */
package com.mx.garrano.homepage;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.HttpOperator;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.homepage.bean.ScheduleResult;

import java.lang.reflect.Type;

public class ScheduleOperator extends HttpOperator {

	public ScheduleOperator(Context context, OKGoEvent event) {
		super(context, event);
	}
	
	/**
	 * 获取消息代办数量
	 */
	public void getSchedule(){
		OKGoUtil okGoUtil = new OKGoUtil();
		okGoUtil.post(Constants.BUSINESS_URL + "getpendingworklist.action", map, context, new CommonParse(event) {
			@Override
			protected void parse(String body) {
				Type type = new TypeToken<ScheduleResult>() {}.getType();
				ScheduleResult result = gson.fromJson(body, type);
				if (event != null) {
					event.onSuccess(result);
				}
			}
		});
	};
}
