/*
 * Runs face enrollment and face verification through the iFlytek IdentityVerifier in the "ifr"
 * scene, using the stored user name as auth_id. It also posts two HTTP requests, one to fetch and
 * one to save the user's face audit record. Each public operation first calls callback.onStart,
 * then reports exactly through onSuccess or onFailure on the AsyEvent given to the constructor. A
 * null callback silences every report. Enrollment is two-step: the existing model is deleted, and
 * startEnroll decides from the delete outcome whether to enroll the supplied bytes.
 */
package com.campus.face;

import android.content.Context;
import android.os.Bundle;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.face.bean.FaceInfoBean;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: FaceOperator 
 * @Description: 人脸基础操作类 
 */
public class FaceOperator {
	/**
	 * May be null; every reporting path checks it before use.
	 */
	private Context context;
	private AsyEvent callback;
	private String userName = "";
	private String token = "";
	public FaceOperator(Context context, AsyEvent callback){
		this.context = context;
		this.callback = callback;
		// The user name and token are read once here, so a later change to these preferences is
		// seen only by a new instance.
		this.userName = PreferencesUtils.getSharePreStr(this.context, "account_username");
		this.token = PreferencesUtils.getSharePreStr(this.context, "TOKEN");
	}
	
	/**
	 * 人脸信息注册结果监听
	 */
	private IdentityListener enrollListener = new IdentityListener() {
		public void onResult(IdentityResult result, boolean islast) {
			try {
				JSONObject resultJson = new JSONObject(result.getResultString());
				int ret = resultJson.getInt("ret");
				// 注册成功
				if(ret == 0) {
					notifySuccess(resultJson.getString("fid"));
				} else {
					FaceDataUtil.modifyFaceSize(MyApplication.getInstance());
					notifyFailure(new SpeechError(ret).getPlainDescription(true));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyFailure("注册失败");
			}
		}
		public void onError(SpeechError error) {
			FaceDataUtil.modifyFaceSize(MyApplication.getInstance());
			notifyFailure(error.getPlainDescription(true));
		}
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
		}
	};

	/**
	 * 开始人脸注册
	 */
	public void registerFace(final IdentityVerifier verifier, final byte[] audioData) {
		if(callback!=null){
			callback.onStart();
		}
		try {
			verifier.setParameter("params", null);
			verifier.setParameter("scenes", "ifr");
			verifier.setParameter("auth_id", userName);
			// 根据校验场景,清除已注册模型
			verifier.execute("ifr", "delete", new StringBuffer().toString(), new IdentityListener() {
				public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
				}
				public void onError(SpeechError error) {
					try {
						startEnroll(error.getErrorCode(), verifier, audioData);
					} catch (Exception e) {
						notifyFailure("注册失败");
					}
				}
				public void onResult(IdentityResult result, boolean islast) {
					int ret = 0;
					try {
						ret = new JSONObject(result.getResultString()).getInt("ret");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startEnroll(ret, verifier, audioData);
				}
			});
		} catch (Exception e) {
			if(callback!=null){
				callback.onFailure("注册失败");
			}
		}
	}
	
	
	/**
	 * Proceeds only for code 0 or 10116; any other code reports failure without touching the
	 * verifier.
	 */
	private void startEnroll(int errorCode, IdentityVerifier verifier, byte[] audioData) {
		// 清除无用模型或模型成功清除，正式开始注册
		if(errorCode == 0 || 10116 == errorCode) {
			// 设置会话参数
			verifier.setParameter("params", null);
			verifier.setParameter("scenes", "ifr");
			// The delete request set no "sst", so enrollment must set it before startWorking.
			verifier.setParameter("sst", "enroll");
			verifier.setParameter("auth_id", userName);
			// 开始处理
			verifier.startWorking(enrollListener);
			// startWorking must come before writeData. stopWrite ends the input, after which
			// enrollListener receives the outcome.
			verifier.writeData("ifr", new StringBuffer().toString(), audioData,0,audioData.length);
			// 数据写入完成,通知结束
			verifier.stopWrite("ifr");
		}else{
			notifyFailure("注册失败");
		}
	}

	/**
	 * 人脸信息验证结果监听
	 */
	private IdentityListener verifyListener = new IdentityListener() {
		public void onResult(IdentityResult result, boolean islast) {
			try {
				String decision = new JSONObject(result.getResultString()).getString("decision");
				// 验证通过
				if("accepted".equalsIgnoreCase(decision)) {
					notifySuccess("验证成功");
				}else{
					// 验证不通过
					notifyFailure("验证不通过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyFailure("验证不通过");
			}
		}
		public void onError(SpeechError error) {
			FaceDataUtil.modifyFaceSize(MyApplication.getInstance());
			notifyFailure(error.getPlainDescription(true));
		}
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
		}
	};
	
	/**
	 * 开始人脸认证
	 */
	public void verify(IdentityVerifier verifier, byte[] audioData){
		if(callback!=null){
			callback.onStart();
		}
		try {
			// 设置会话参数
			verifier.setParameter("params", null);
			verifier.setParameter("scenes", "ifr");
			// The same parameter sequence as enrollment, but with sst "verify" and a "vcm"
			// setting; results go to verifyListener.
			verifier.setParameter("sst", "verify");
			verifier.setParameter("vcm", "sin");
			verifier.setParameter("auth_id", userName);
			// 验证人脸
			verifier.startWorking(verifyListener);
			// 写入数据
			verifier.writeData("ifr", new StringBuffer().toString(), audioData, 0, audioData.length);
			verifier.stopWrite("ifr");
		} catch (Exception e) {
			if(callback!=null){
				callback.onFailure("验证不通过");
			}
		}
	}
	
	/**
	 * Decodes each buffer as UTF-8 JSON and dispatches on "sst": "reg" goes to the register
	 * handler, "verify" to the verify handler, and other values are ignored. JSON errors are
	 * swallowed without notifying the callback.
	 */
	private RequestListener requestListener = new RequestListener() {
		public void onBufferReceived(byte[] buffer) {
			try {
				String result = new String(buffer, "utf-8");
				JSONObject resultJson = new JSONObject(result);
				//返回事件类型
				String sst = resultJson.optString("sst");
				if("reg".equals(sst)) {
					handleRegisterResult(resultJson);
				}else if("verify".equals(sst)){
					handleVerifyResult(resultJson);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e1){
			}
		}

		public void onEvent(int eventType, Bundle params) {
		}

		// Only a non-null error is reported. Code 10121 gets a message saying the authid is
		// already registered; all other codes use the SDK description.
		public void onCompleted(SpeechError error) {
			if(error != null) {
				switch (error.getErrorCode()) {
				case 10121:
					notifyFailure("authid已经被注册，请更换后再试");
					break;
				
				default:
					notifyFailure(error.getPlainDescription(true));
					break;
				}
			}
		}
	};
	
	/**
	 * 注册结果返回后处理
	 */
	private void handleRegisterResult(JSONObject resultJson) throws JSONException {
		// Succeeds only when ret is 0 and rst equals "success"; the success message is whatever
		// PreferencesUtils.isNull returns for "gid".
		int ret = resultJson.getInt("ret");
		if(ret!=0){
			notifyFailure("注册失败");
		}else{
			if("success".equals(resultJson.get("rst"))) {
				notifySuccess(PreferencesUtils.isNull(resultJson, "gid"));
			}else{
				notifyFailure("注册失败");
			}
		}
	}

	/**
	 * 验证结果返回后处理
	 */
	private void handleVerifyResult(JSONObject resultJson) throws JSONException {
		// Requires ret 0, rst "success" and a true "verf"; failing any of these reports "验证不通过"
		// (verification failed).
		int ret = resultJson.getInt("ret");
		if(ret!=0){
			notifyFailure("验证不通过");
		}else{
			if("success".equals(resultJson.get("rst"))) {
				boolean verfSuccess = resultJson.getBoolean("verf");
				if(verfSuccess){
					notifySuccess("验证成功");
				}else{
					notifyFailure("验证不通过");
				}
			}else{
				notifyFailure("验证不通过");
			}
		}
	}
	
//  --------------------------------------人脸信息采集考勤------------------------------------------
	
	/**
	 * 获取人脸信息
	 */
	public void getFaceInfo(){
		if(callback!=null){
			callback.onStart();
		}
		try{
	        // Sends the user code, base token and session token to togetCheckContent.action; the
	        // reply is parsed below.
	        RequestParams params = new RequestParams();
	        params.addBodyParameter("extenduser.usercode", userName);
	        params.addBodyParameter("basetoken", Tools.getBasetoken());
	        params.addBodyParameter("token", token);

	        OKGoHelp okGoHelp = new OKGoHelp();
	        String url = Constants.BUSINESS_URL + "togetCheckContent.action";
	        okGoHelp.xutils2OKGoPost(url, params, context, callback,new IParse() {
				@Override
				public void parse(String result) {
		 			try {
		 				JSONObject jsonObject = new JSONObject(result);
						// Any "ret" other than Boolean false counts as success, so true or 0 pass.
						// A missing "ret" or a non-object "data" throws, which is reported as
						// onFailure(null).
						if (jsonObject.get("ret") != null && !jsonObject.get("ret").equals(false)) {
							FaceInfoBean mFaceInfo = new FaceInfoBean();
							JSONObject obj = jsonObject.getJSONObject("data");
							fillFaceInfo(mFaceInfo, obj);
							if(callback!=null){
								callback.onSuccess(mFaceInfo);
							}
						} else {
							if(callback!=null){
								// On a false ret, the server's "msg" field, read through
								// PreferencesUtils.isNull, becomes the failure message.
								callback.onFailure(PreferencesUtils.isNull(jsonObject, "msg"));
							}
						}
					} catch (Exception e) {
						if(callback!=null){
							callback.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) {
			if(callback!=null){
				callback.onFailure(null);
			}
		}
	}
	
	/**
	 * Posts the image path, the audit content and the user identity to toAddCheckContent.action.
	 * On success it returns the faceimg argument itself, not a value from the server.
	 */
	public void saveFaceInfo(final String faceimg, String auditContent){
		if(callback!=null){
			callback.onStart();
		}
        try{
        	RequestParams params = new RequestParams();
	        params.addBodyParameter("extenduser.faceimg", faceimg);
	        params.addBodyParameter("extenduser.checkcontent", auditContent);
	        params.addBodyParameter("extenduser.usercode", userName);
	        params.addBodyParameter("basetoken", Tools.getBasetoken());
	        params.addBodyParameter("token", token);

	        OKGoHelp okGoHelp = new OKGoHelp();
	        String url = Constants.BUSINESS_URL + "toAddCheckContent.action";
	        okGoHelp.xutils2OKGoPost(url, params, context, callback,new IParse() {
				@Override
				public void parse(String result) {
					try {
		 				JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("ret") != null && !jsonObject.get("ret").equals(false)) {
							if(callback!=null){
								callback.onSuccess(faceimg);
							}
						} else {
							if(callback!=null){
								callback.onFailure(PreferencesUtils.isNull(jsonObject, "msg"));
							}
						}
					} catch (Exception e) {
						// Parse and request exceptions both report "上传失败" (upload failed).
						if(callback!=null){
							callback.onFailure("上传失败");
						}
					}
				}
			});
        }catch (Exception e) {
			if(callback!=null){
				callback.onFailure("上传失败");
			}
		}
	}
	
	/**
	 * Copies eight fields from "data". checktype is read with isInt and the rest with isNull;
	 * checktype drives the pending, passed and rejected states shown by FaceInfoHelp.
	 */
	private void fillFaceInfo(FaceInfoBean mFaceInfo, JSONObject data) {
		mFaceInfo.setId(PreferencesUtils.isNull(data, "id"));
		mFaceInfo.setFaceimg(PreferencesUtils.isNull(data, "faceimg"));
		mFaceInfo.setCheckcontent(PreferencesUtils.isNull(data, "checkcontent"));
		mFaceInfo.setCreatetime(PreferencesUtils.isNull(data, "createtime"));
		mFaceInfo.setChecktime(PreferencesUtils.isNull(data, "checktime"));
		mFaceInfo.setChecktype(PreferencesUtils.isInt(data, "checktype"));
		mFaceInfo.setReason(PreferencesUtils.isNull(data, "reason"));
		mFaceInfo.setRemark(PreferencesUtils.isNull(data, "remark"));
	}
	
	/**
	 * Shared by the SDK listeners and result handlers so that each one skips reporting when the
	 * callback is null.
	 */
	private void notifySuccess(String message){
		if(callback!=null){
			callback.onSuccess(message);
		}
	}
	
	private void notifyFailure(String message){
		if(callback!=null){
			callback.onFailure(message);
		}
	}
}
