/*
 * Wraps one private SharedPreferences file, named by FILE, for reading and writing typed settings.
 * Each getter returns a fixed default ("", 0 or false) for a missing key, and each writer commits
 * synchronously. The class also holds converters between dp, sp and pixels that scale by display
 * density and round to nearest, plus a centered toast helper. Its JSON readers return a default
 * instead of throwing when a key is absent, JSON null or of the wrong type.
 */
package com.mx.garrano.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences工具引用
 * 
 */
public class PreferencesUtils {
	/**
	 * Every method here uses this file name, and other classes read the same store through these
	 * helpers, so renaming it orphans all stored values.
	 */
	public static final String FILE = "study";
	/**
	 * 获取应用配置
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getSharePreStr(Context context,String name){
		SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE);
		// Returns "" for a missing key. getString throws ClassCastException if a value of another
		// type is stored under the name.
		return sp.getString(name, "");
	}
	public static long getSharePreLong(Context context,String name){
		SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE);
		return sp.getLong(name, 0);
	}
	public static boolean getSharePreBoolean(Context context,String name){
		SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(name, false);
	}
	public static int getSharePreInt(Context context,String name){
		SharedPreferences sp = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE);
		return sp.getInt(name, 0);
	}
	/**
	 * 获取HTTPhost路径
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getSharePreHttpStr(Context context,String name){
		String urlHost = PreferencesUtils.getSharePreStr(context, name);
		if(!"".equals(urlHost)){
			if(!urlHost.startsWith("http")){
				urlHost = "http://"+urlHost;
			}
		}
		return urlHost;
	}

	public static void putSharePre(Context context,String name, String value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE).edit();
		sharedata.putString(name, value);
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// discarded here.
		sharedata.commit();
	}
	public static void putSharePre(Context context,String name, long value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE).edit();
		sharedata.putLong(name, value);
		sharedata.commit();
	}
	public static void putSharePre(Context context,String name, Boolean value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE).edit();
		sharedata.putBoolean(name, value);
		sharedata.commit();
	}
	public static void putSharePre(Context context,String name, int value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(PreferencesUtils.FILE, Context.MODE_PRIVATE).edit();
		sharedata.putInt(name, value);
		sharedata.commit();
	}
	public static void showMsg(Context context, String msg) {
		Toast toast = null;
		new Toast(context);
		toast = Toast.makeText(context, msg, 300);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	/** 根据手机的分辨率从dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest. For example, 3dp at
		// density 1.5 is 4.5, plus 0.5 is 5.0, giving 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 5px at density 1.5 is about 3.33, plus 0.5 is
		// 3.83, giving 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float pxValue) {
		// scaledDensity also includes the user's font size setting, so sp results differ from dp
		// results when that setting changes.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue * fontScale + 0.5f);

	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
	/**
	 * 判断JSON对象是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static String isNull(JSONObject json,String k){
		String temp = "";
		try{
			// isNull is true for both a missing key and JSON null, so either case returns "".
			if(!json.isNull(k)){
				temp = json.getString(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}

	/**
	 * 判断JSON对象是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static int isInt(JSONObject json,String k){
		int temp = 0;
		try{
			if(!json.isNull(k)){
				// getInt coerces numbers and numeric strings and truncates fractions, so 12.7 or
				// "12" both give 12. A non-numeric value throws, and the default 0 is returned.
				temp = json.getInt(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}
	/**
	 * 判断JSON对象是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static long isLong(JSONObject json,String k){
		long temp = 0;
		try{
			if(!json.isNull(k)){
				temp = json.getLong(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}

	/**
	 * 判断JSON对象是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static double isDouble(JSONObject json,String k){
		double temp = 0;
		try{
			if(!json.isNull(k)){
				temp = json.getDouble(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}

	/**
	 * 判断JSON对象是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static String isTime(JSONObject json,String k){
		String temp = "";
		try{
			if(!json.isNull(k)){
				temp = json.getString(k);
				// The strings "0" and "null" are also treated as no time, so a time field sent as
				// 0 comes back as "".
				if("0".equals(temp)||"null".equals(temp)){
					temp = "";
				}
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}

	/**
	 * 判断JSON对象中数组是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static JSONArray isArray(JSONObject json,String k){
		// Unlike the scalar readers, the default here is null, so callers must null-check before
		// iterating.
		JSONArray temp = null;
		try{
			if(!json.isNull(k)){
				temp = json.getJSONArray(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}

	/**
	 * 判断JSON对象中布尔值是否为空或NULL
	 * @param json
	 * @param k
	 * @return
	 */
	public static boolean isTrue(JSONObject json,String k){
		boolean temp = false;
		try{
			if(!json.isNull(k)){
				// getBoolean also accepts the strings "true" and "false" in any case; any other
				// value throws, and false is returned.
				temp = json.getBoolean(k);
			}
			return temp;
		}catch(JSONException e){
			return temp;
		}
	}
}
