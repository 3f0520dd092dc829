package com.campus.http;

import com.campus.application.MyApplication;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 给请求加上公共参数(token和basetoken)
 */
public class NetParamHelp {

	/**
	 * Adds token and basetoken only when the list lacks them, so values already present are kept.
	 * A null list is ignored.
	 */
	public static void commonAdd(List<NameValuePair> list) {
		if (list == null) {
			return;
		}
		boolean hasToken = false;
		boolean hasBasetoken = false;
		for (NameValuePair pair : list) {
			if ("token".equals(pair.getName())) hasToken = true;
			if ("basetoken".equals(pair.getName())) hasBasetoken = true;
		}
		if (!hasToken) list.add(new BasicNameValuePair("token", getToken()));
		if (!hasBasetoken) list.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
	}

	public static void commonAdd(RequestParams params) {
		if (params == null) {
			return;
		}
		// Unlike the list version, this adds both every time without checking for existing names.
		// Null params are ignored.
		params.addBodyParameter("token", getToken());
		params.addBodyParameter("basetoken", Tools.getBasetoken());
	}

	public static String commonAdd(String url) {
		return Tools.addTokenAndBasetoken2Url(url, MyApplication.getInstance());
	}

	private static String getToken() {
		// The token saved in shared preferences under "TOKEN".
		return PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN");
	}
}
