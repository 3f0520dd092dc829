/*
 * Sends a PC web quick-login request for a scanned QR code on behalf of the signed-in account. The
 * constructor reads the username, token and password from shared preferences once. pcLogin splits
 * the scan result on "##" into a code, a server address and a flag using the three private
 * helpers. It encrypts a JSON of user code, code and type into user.keywords and posts it to that
 * server. A server that differs from the configured business URL is refused with a dialog when the
 * flag is "1". The outcome goes to the AsyEvent as onStart, then onSuccess(null) or onFailure.
 */
package com.mx.garrano.asynctask;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.view.dialog.AlertDialog;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import org.json.JSONObject;

/**
 * PC登录
 */
public class PCLoginOperator {

	private Context context;
	private String username = "";
	private String token = "";
	private AsyEvent event;
	private String password = "";
	
	public PCLoginOperator(Context context,AsyEvent event) {
		this.context = context;
		this.event = event;
		username = PreferencesUtils.getSharePreStr(this.context, "account_username");
		token = PreferencesUtils.getSharePreStr(this.context, "TOKEN");
		password = PreferencesUtils.getSharePreStr(context, "account_password");
	}

	/**
	 * 取扫描结果中的服务地址，没有时用默认地址
	 * @param scanResult
	 * @return
	 */
	private String getBaseUrl(String scanResult){
		String baseUrl = Constants.BUSINESS_URL;
		if(scanResult.contains("##")){
			try {
				String [] results = scanResult.split("##");
				if(results[1].length() > 0){
					baseUrl = results[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseUrl;
	}

	/**
	 * 取扫描结果中服务地址前的二维码
	 * @param scanResult
	 * @return
	 */
	private String getScanCode(String scanResult){
		// Without "##" the whole scan result is treated as the code. Otherwise the text before the
		// first "##" is used.
		String baseUrl = scanResult;
		if(scanResult.contains("##")){
			try {
				String [] results = scanResult.split("##");
				baseUrl = results[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseUrl;
	}

	/**
	 * 取扫描结果中的userflag，默认是"1"
	 * @param scanResult
	 * @return
	 */
	private String getUserFlag(String scanResult){
		String userFlag = "1";
		if(scanResult.contains("##")){
			try {
				String [] results = scanResult.split("##");
				userFlag = results[2];
			} catch (Exception e) {
				e.printStackTrace();
				userFlag = "1";
			}
		}
		return userFlag;
	}

	/**
	 * PC Web快捷登录接口 admin/toclientscan.action
	 * @param scanResult 以"##"分隔：二维码 , 服务地址 , userflag(为1时校验平台是否一致)
	 * @param userType 提交给接口的user.type
	 */
	public void pcLogin(String scanResult, int userType){

		RequestParams params = new RequestParams();
		//---------------
		String keywords = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user.usercode", username);//用户名
			jsonObject.put("user.extendid", getScanCode(scanResult));//二维码
			jsonObject.put("user.type", userType + "");//用户类型
			String jsonObjStr = jsonObject.toString();
			// If building the JSON or encrypting it throws, keywords stays empty and the request
			// is still sent with an empty cipher text.
			keywords = Tool.julongScanLoginEncrypt(jsonObjStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//---------------
		params.addBodyParameter("user.keywords", keywords);//密文
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		String baseUrl = getBaseUrl(scanResult);
		if(!Constants.BUSINESS_URL.replace("/", "").equals(baseUrl.replace("/", "")) && "1".equals(getUserFlag(scanResult))){
			//不是当前帐号提示
			new AlertDialog(context).builder().setTitle("提示").setMsg("你扫描的平台有误，当前用户不存在，请检查。")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// If the context is not an Activity, the cast throws and is caught, so
							// nothing is finished.
							try {
								((Activity)context).finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setCancelable(false).show();
			// Returning here means the event gets no callback at all, not even onStart.
			return;
		}
		if(event != null)
			event.onStart();
		OKGoHelp okGoHelp = new OKGoHelp();
		// The path is joined by plain concatenation, so a scanned address must end with "/" to
		// form a valid URL.
		okGoHelp.xutils2OKGoPost(baseUrl + "admin/toclientscan.action", params, context, event, new IParse() {
			@Override
			public void parse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String ret = jsonObject.getString("ret");
					// Only the exact text "true" counts as success. onSuccess carries no data.
					if("true".equals(ret) ) {
						if (event != null){
							event.onSuccess(null);
						}
					}else {
						if (event != null) {
							// A failure passes the server's "msg" field, while a parse error below
							// passes null.
							String msg = PreferencesUtils.isNull(jsonObject,"msg");
							event.onFailure(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(event != null)
						event.onFailure(null);
				}
			}
		});
	}
}
