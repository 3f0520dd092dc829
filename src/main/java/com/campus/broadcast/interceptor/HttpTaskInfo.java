/*
 * Settings for one HttpTask: context, dialog tip, POST parameters, dialog flag, result callback
 * and error callback.
 */
package com.campus.broadcast.interceptor;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskInfo {
	public Context context = null;
	public String strTip = "";
	public List<NameValuePair> nameValuePair = null;
	public HttpTask.HttpResult reult = null;
	public Boolean bShowBoolean = false; 
	public HttpTask.NetError event = null;
}
