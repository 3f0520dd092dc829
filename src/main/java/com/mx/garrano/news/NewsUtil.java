package com.mx.garrano.news;

import android.text.TextUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * 菜单项附带的参数（itemData，JSON对象）加入到请求中
 */
public class NewsUtil {

	/**
	 * 把json中的每个键值加入表单参数
	 */
	public static void addData2ValuePair(List<NameValuePair> list, String json) {
		// A null list or empty json makes this a no-op.
		if (list == null || TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns every value into a string, including nested objects and arrays.
				list.add(new BasicNameValuePair(key, object.optString(key)));
			}
		} catch (Exception e) {
			// Malformed JSON is only logged, and the list is left unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * 把json中的每个键值加入data对象
	 */
	public static void addData2JSONObject(JSONObject data, String json) {
		if (data == null || TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Keys already in data are overwritten, and values keep their JSON types.
				data.put(key, object.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
