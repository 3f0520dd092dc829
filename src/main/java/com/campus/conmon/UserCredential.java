/*
 * Restores a login session when no usable token is stored. It posts the account and password saved
 * in the "study" preferences to the login action and hands a non-empty reply to
 * GetLoginClass.processLogin. Every error is swallowed, so a failed attempt leaves the stored
 * token as it was.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：凭证是否有效的判断处理类
 */
public class UserCredential {
	private Context context;
	
	public UserCredential(Context context){
		this.context = context;
	}
	
	private void autoLogin(){
		try{
			SharedPreferences sprf = context.getSharedPreferences(
					"study", Context.MODE_PRIVATE);
			String loginId = sprf.getString("account_username", "");
			String password = sprf.getString("account_password", "");
			String res = new OKGoUtil().getPostRequest(Constants.BUSINESS_URL + "admin/toAppLogin.action", getLoginParam(loginId, password),context).execute()
					.body().string();
			if(!TextUtils.isEmpty(res)){
				GetLoginClass login = new GetLoginClass(context, null);
				login.processLogin(res, true);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Form fields for the login request: the app version with an AV prefix, the account, the
	 * password and this device's id.
	 */
	public List<NameValuePair> getLoginParam(String loginId, String pass) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(1);
		param.add(new BasicNameValuePair("sversion", "AV"+AppUtils.getVersion(context)));
		param.add(new BasicNameValuePair("usercode", loginId));
		param.add(new BasicNameValuePair("password", pass));
		param.add(new BasicNameValuePair("deviceid", Tools
				.getPhoneId(context)));
		return param;
	}
	
	public void isNeedLogin(){
		try{
			String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
			// A missing token, or one of two characters or fewer, counts as logged out.
			if(token == null || token.length() <= 2){
				autoLogin();
			}
		}catch(Exception e){
			
		}
	}
}
