/*
 * Turns GetNetData callbacks into GetInterFace.HttpInterface callbacks. onStart is forwarded as it
 * is. A non-OK onResult is forwarded with its data unchanged. An OK onResult has its JSON body
 * parsed: a "data" object whose resultFlag is "0" leads to walking outputList and then reporting
 * OK with the localized success string. Flag "2" produces no callback, and any other flag reports
 * ERROR with resultInfo. The third callback argument is always null.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.garrano.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetMoudle  implements GetNetData.HttpReslut,GetNetData.HttpStart{

	private GetInterFace.HttpInterface mCallback;
	private Context mContext;
	
	public SetMoudle(Context context,GetInterFace.HttpInterface httpResult){
		mContext = context;
		mCallback = httpResult;
	}
	@Override
	public void onStart() {
		try{
			// A missing callback is allowed, and any exception it throws is swallowed.
			if (mCallback != null) {
				mCallback.onStart();
			}
		}catch(Exception e){
			
		}
	}

	private void parseResponse(String json){
		try{
		JSONObject jsonObject = new JSONObject(json);
		Utils.isNull(jsonObject, "timeStamp");
		// Replaces the outer object with the inner "data" object, so every later lookup reads from
		// "data"; a missing "data" key throws and lands in the catch below.
		jsonObject = jsonObject.getJSONObject("data"); 
		String resultFlag = Utils.isNull(jsonObject, "resultFlag");
		if ("0".equals(resultFlag)) {			
			parseOutputList(jsonObject);
			if (mCallback!=null) {
				mCallback.onResult(GetNetData.GETDATA_STATE.OK, mContext.getString(R.string.successful), null);			
			} 
		}else if ("2".equals(resultFlag)){
			
		}else{// 其他情况都是失败
			if (mCallback!=null) {
				mCallback.onResult(GetNetData.GETDATA_STATE.ERROR, Utils.isNull(jsonObject, "resultInfo"), null);	
			} 
		}
		}catch(Exception e){
			// Any parsing failure becomes ERROR carrying the exception message, which may be null.
			if (mCallback!=null) {
				mCallback.onResult(GetNetData.GETDATA_STATE.ERROR, e.getMessage(), null);
			}
		}
	}
	private void parseOutputList(JSONObject jsonObject){
		try{
			// Failures in this method are caught here, so a missing or malformed outputList still
			// leads to the OK result in parseResponse.
			JSONArray jsonArray = jsonObject.getJSONArray("outputList");
			for(int i=0; i < jsonArray.length(); i++){
				HanHuaData bean = new HanHuaData();
				bean.pid = Utils.isNull(jsonArray.getJSONObject(i), "pid");
				bean.outputid = Utils.isNull(jsonArray.getJSONObject(i), "outputid");
				bean.pid = Utils.isNull(jsonArray.getJSONObject(i), "pid");
				bean.outputcode = Utils.isNull(jsonArray.getJSONObject(i), "outputcode");
				bean.outputname = Utils.isNull(jsonArray.getJSONObject(i), "outputname");
				bean.level = Utils.isNull(jsonArray.getJSONObject(i), "level");
				
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE result, String data) {
		// Only an OK transport result is parsed; every other state passes the raw data through.
		if(result == GetNetData.GETDATA_STATE.OK){
			parseResponse(data);
		}else{	
			if (mCallback!=null) {
				mCallback.onResult(result, data, null);			
			}
		}
	}
}
