/*
 * Saves one inspection problem to the server, first uploading any local media it references.
 * asyExcue runs on a one-thread executor: it uploads pictures and audio synchronously, then either
 * starts an asynchronous video upload whose callback calls synExcue, or calls synExcue directly.
 * synExcue posts the form to the save endpoint and reports the outcome. Every stage reports
 * progress and results as ISaveQuestionEvent posts on the default EventBus. The failed flag and
 * errorMessage are shared by the worker task and the video callback, and problem fields are
 * overwritten with uploaded URLs as the steps proceed.
 */
package com.campus.specialexamination;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.OKGoUtil;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent.ISaveStatus;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveProblemOperator {
	
	private Context context;
	/**
	 * The trailing "?" is part of the URL handed to the POST request.
	 */
	private String saveUrl = Constants.BUSINESS_URL + "/saveSafetyProblem.action?";
	private ExamProblemBean problem;
	/**
	 * Set by any failing upload step; checked before later steps run so one failure stops the
	 * chain.
	 */
	private boolean failed = false;
	private 	String errorMessage = "";
	public SaveProblemOperator(Context context,ExamProblemBean problem){
		this.context = context;
		this.problem = problem;
	}
	
	/**
	 * Returns at once; the work runs on the executor thread, and results arrive only as EventBus
	 * events.
	 */
	public void asyExcue(){
		ScheduledExecutorService schedule  = new ScheduledThreadPoolExecutor(1);
		schedule.execute(new Runnable(){
			@Override
			public void run() {
				EventBus.getDefault().post(new ISaveQuestionEvent(context.getResources().getString(R.string.submitting),ISaveStatus.start));
				// Reset on every run so a retry after an earlier failure can go through.
				failed = false;
				String src = "";
				String des = "";
				// srcPicture and desPicture are parallel arrays indexed together, so desPicture
				// must be at least as long as srcPicture.
				for(int a = 0; a < problem.srcPicture.length ; a++){
					src = problem.srcPicture[a];
					des = problem.desPicture[a];
					// A source that is already an http or https URL is copied into desPicture and
					// needs no upload.
					if(src.startsWith("http://") || src.startsWith("https://")){
						problem.desPicture[a] = src;
						des = src;
					}
					// Only pictures that have a local source and no uploaded address yet are sent,
					// so a retry skips pictures already uploaded.
					if(des.length() == 0 && src.length() > 0 ){
						String messageInfo = String.format(context.getResources().getString(R.string.update_pic), String.valueOf(a + 1));
						EventBus.getDefault().post(new ISaveQuestionEvent(messageInfo,ISaveStatus.saving));
						//上传图片
						String imageUrl = uploadImage(src);
						// uploadImage returns "" on any failure; the loop stops at the first
						// failed picture.
						if(imageUrl.length() == 0){
							failed = true;
							errorMessage = "图片上传失败";
							break;
						}else{
							problem.desPicture[a] = imageUrl;
						}
					}
				}
				
				//上传音频
				if(!failed && (problem.fileurl.length() > 0)  && !"http".equals(problem.fileurl.substring(0, 4))){
					EventBus.getDefault().post(new ISaveQuestionEvent(context.getResources().getString(R.string.submit_audio),ISaveStatus.saving));
					problem.fileurl = uploadAudio(problem.fileurl,problem.datalength);
					if(problem.fileurl.length() == 0){
						errorMessage = "语音上传失败";
						failed = true;
					}
				}
				
				// Video upload is asynchronous, so synExcue runs later from
				// uploadCallback.onSuccess instead of from this thread.
				if(!failed && (problem.videoUrl.length() > 0) && !problem.videoUrl.startsWith("http")){
					UploadFile uploadFile = new UploadFile(context, uploadCallback);
					uploadFile.asyUploadVideo(problem.videoUrl,problem.videoLong,problem.videoImg);
				}else{
					if(failed)
						EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
					else
						synExcue();
				}
				
			}
		});
	
		// shutdown lets the task already submitted finish and then lets the thread end.
		schedule.shutdown();
	}
	
	/**
	 * 同步执行，不做图片、音频上传
	 */
	public void synExcue(){
	
		// Performs a blocking network call, so it must run off the UI thread, as it does when
		// reached from asyExcue.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("question.usercode", PreferencesUtils.getSharePreStr(context, "account_username").trim());
		requestParams.addBodyParameter("token", com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN"));
		requestParams.addBodyParameter("basetoken",Tools.getBasetoken());
		requestParams.addBodyParameter("question.pointid", problem.checkschoolid);
		requestParams.addBodyParameter("question.normid", problem.contentid);
		requestParams.addBodyParameter("question.risksstatus", problem.riskstatus+"");
		requestParams.addBodyParameter("question.status", problem.status+"");
		requestParams.addBodyParameter("question.title", "");
		requestParams.addBodyParameter("question.content",problem.remark);
		requestParams.addBodyParameter("question.filepath",problem.fileurl);
		requestParams.addBodyParameter("question.datalength",problem.datalength);
		requestParams.addBodyParameter("question.videopath",problem.videoUrl);
		requestParams.addBodyParameter("question.videolong",problem.videoLong);
		requestParams.addBodyParameter("question.videopicpath",problem.videoImg);
		requestParams.addBodyParameter("question.opinion",problem.opinion);
		requestParams.addBodyParameter("question.score", problem.score + "");
		
		requestParams.addBodyParameter("question.getscore", problem.getscore + "");
		
		// uuid is sent only for a problem that already has an id.
		if(!TextUtils.isEmpty(problem.id))
			requestParams.addBodyParameter("question.uuid",problem.id);
		
		if(!TextUtils.isEmpty(problem.problemTypeid)){
			requestParams.addBodyParameter("question.problemid",problem.problemTypeid);
		}
		
		// Turns the 年 and 月 characters into hyphens and drops 日, and writes the result back into
		// the problem, so a second call finds nothing left to replace.
		if(problem.setLimit){
			problem.limitdate = problem.limitdate.replace("年","-");
			problem.limitdate = problem.limitdate.replace("月","-");
			problem.limitdate = problem.limitdate.replace("日","");
			requestParams.addBodyParameter("question.limitdate",problem.limitdate);
		}

		// The top-level status parameter is added only for a non-zero type.
		if(problem.type != 0){
			requestParams.addBodyParameter("status",problem.type+"");
		}
		
		// Joins non-empty uploaded addresses with commas and skips blanks: ["a", "", "b"] gives
		// "a,b".
		StringBuilder picBuilder = new StringBuilder();
		for(int x = 0;x < problem.desPicture.length; x++){
			if(problem.desPicture[x].length() > 0){
				if(TextUtils.isEmpty(picBuilder.toString()))
					picBuilder.append(problem.desPicture[x]);
				else
					picBuilder.append(",").append(problem.desPicture[x]);
			}
		}
		requestParams.addBodyParameter("question.picpath", picBuilder.toString());

		try {
			Response response = new OKGoUtil().getPostRequest(saveUrl,requestParams,context).execute();
			String result = "";
			try {
				result = response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "保存失败";
				EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
				return ;
			}
			// A response whose body reads as empty is reported as a network error instead of being
			// parsed.
			if(result == null || result.length() == 0){
				errorMessage = "网络错误";
				EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
				return ;
			}
			try {
				JSONObject json = new JSONObject(result);
				String success = PreferencesUtils.isNull(json, "ret");
				// Any ret value other than the string "true", including a missing one, counts as
				// failure.
				if(success == null || !"true".equals(success)){
					// errtype 1 is passed to TaskFinishHelp on the UI thread and posts no fail
					// event; this requires the context to be an Activity.
					if(PreferencesUtils.isInt(json, "errtype") == 1){
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								TaskFinishHelp.getInstance().dealError(context);
							} 
						 });
						return ;
					}
					errorMessage = PreferencesUtils.isNull(json, "msg");
					EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
					return ;
				}
				// Any error from deleteDir is ignored so it cannot turn a successful save into a
				// failure.
				try {
					Utils.deleteDir(problem.fileurl);
				} catch (Exception e){}
				
				// Success is reported only when the server returns a non-empty uuid, which becomes
				// the event's message.
				String uuid = PreferencesUtils.isNull(json, "uuid");
				if(!"".equals(uuid)){
					EventBus.getDefault().post(new ISaveQuestionEvent(uuid,ISaveStatus.success));
					return ;
				}
				errorMessage = "返回数据有误,没有解析到问题id";
				EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
			} catch (Exception e) {
				try {
					errorMessage = "解析错误";
					EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = "保存失败";
					EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			errorMessage = "保存失败";
			EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
 		}
	}
	
	/**
	 * 上传图片，失败返回""，成功返回上传成功的云端地址
	 * @param localPath
	 * @return
	 */
	public String uploadImage(String localPath){
		// Returns "" for an empty path, a null response, a ret other than "true", or unparsable
		// JSON; callers treat "" as failure.
		String uploadImagePath = "";
		if(localPath.length() != 0){
			HttpBase base = new HttpBase(context);
			String response = base.uploadFile(localPath,StudyApplication.UPLOAD_FILE_STRING);
			if(response != null){
				try {
					JSONObject result = new JSONObject(response);
					String ret = PreferencesUtils.isNull(result, "ret");
					if(ret != null && "true".equals(ret)){
						uploadImagePath = PreferencesUtils.isNull(result, "url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return uploadImagePath;
	}
	
	/**
	 * 上传语音，失败返回""，成功返回上传成功的云端地址
	 * @param localPath
	 * @return
	 */
	public String uploadAudio(String localPath,String length){
		// Same contract as uploadImage: the uploaded URL on success, "" otherwise.
		String uploadAudioPath = "";
		if(localPath.length() != 0){
	        String afterUploadVoicePath = localPath;
	        Map<String, String> audioParams = new HashMap<String,String>();
			audioParams.put("format", "amr-mp3");
			audioParams.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
			audioParams.put("basetoken", Tools.getBasetoken());
			try {
				// The same path is passed as both the source and the after-upload path.
				String audioBack = new OKGoUtil().uploadFile(StudyApplication.UPLOAD_FILE_STRING,audioParams,context, localPath ,afterUploadVoicePath);
				if(!TextUtils.isEmpty(audioBack)){
					JSONObject result = new JSONObject(audioBack);
					String ret = PreferencesUtils.isNull(result, "ret");
					if(ret != null && "true".equals(ret)){
						uploadAudioPath = PreferencesUtils.isNull(result, "url");
						PreferencesUtils.isNull(result, "duration");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return uploadAudioPath;
	}
	
	/**
	 * Continues the save after the asynchronous video upload: failure posts a fail event, success
	 * stores the returned video and thumbnail addresses and then calls synExcue.
	 */
	private AsyEvent uploadCallback = new AsyEvent(){
		@Override
		public void onFailure(Object bundle) {
			try {
				// If the bundle is not a String, the cast fails and the earlier errorMessage is
				// posted instead.
				errorMessage = (String) bundle;
			} catch (Exception e) {}
			failed = true;
			EventBus.getDefault().post(new ISaveQuestionEvent(errorMessage,ISaveStatus.fail));
		}

		@Override
		public void onStart() {
			EventBus.getDefault().post(new ISaveQuestionEvent("上传视频中...",ISaveStatus.saving));
		}

		@Override
		public void onSuccess(Object bundle){
			// The bundle is expected to be a map holding "videoContent" and "videoImgUrl".
			HashMap<String, String> map = (HashMap<String, String>) bundle;
			String videoContent = map.get("videoContent");
			String videoImgUrl = map.get("videoImgUrl");
			problem.videoUrl = videoContent;
			problem.videoImg = videoImgUrl;
			synExcue();
		}
	};
	
}
