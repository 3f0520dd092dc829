/*
 * Submits a hazard report. asyExcue runs on a single worker thread and uploads each local picture
 * and then the local audio, and hands any local video to UploadFile. synExcue then posts every
 * field to saveRisksInfo.action. Progress is posted as ISubmitEvent type 1, and a type 2 event
 * carrying "error" or "successful" ends the submission. Uploaded URLs overwrite the local paths in
 * the shared SubmitItem, so a second run skips the parts already sent. The failed flag is shared
 * between the worker thread and the video listener.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoUtil;
import com.lidroid.xutils.exception.HttpException;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDanger
{
	private SubmitItem item;
	private Context		 context;
	private String saveUrl = StudyApplication.HTTP_HOST_BS+"/saveRisksInfo.action?";

	private boolean failed = false;
	/**
	 * Report fields. srcPicture holds local paths and desPicture holds uploaded URLs, paired by
	 * index across four slots, and "" marks an empty slot.
	 */
	public static class SubmitItem
	{
		public String address = "", remark = "", fileurl = "", datalength = "";
		public String[] srcPicture = { "", "", "", "" }, desPicture = { "", "", "", "" };
		public String videoUrl = "", videoImg = "", videoLong = "";
		public String orgId = "";
		public String type = "";
		public String typeCode="";
		public int fromType = 1;
	}

	public SubmitDanger(Context context,SubmitItem item)
	{
		this.context = context;
		this.item = item;
	}

	public void asyExcue()
	{
		// The executor has one thread. Calling shutdown right after execute lets the queued task
		// finish and then lets the thread end.
		ScheduledExecutorService s = new ScheduledThreadPoolExecutor(1);
		s.execute(new Runnable()
		{
			@Override
			public void run()
			{
				EventBus.getDefault().post(new ISubmitEvent(context.getResources().getString(R.string.submitting), 0));
				failed = false;
				// 多图片上传
				for (int i = 0; i < item.srcPicture.length; i++)
				{
					String src = item.srcPicture[i];
					// A slot is uploaded only if it has a source but no URL yet. If slot 2 failed
					// last time, a retry starts again from slot 2, and the break stops at the
					// first failure.
					if (item.desPicture[i].length() == 0 && src.length() > 0)
					{
						String pathstr = String.format(context.getResources().getString(R.string.update_pic), String.valueOf((i + 1)));
						EventBus.getDefault().post(new ISubmitEvent(pathstr,1));
						String result = "";
						result = uploadImage(src);
						if (result.length() == 0)
						{
							failed = true;
							break;
						}
						item.desPicture[i] = result;
					}
				}
				
				// Audio is uploaded only when fileurl does not already start with "http". An
				// exception, a null result or an empty result all set failed.
				if (!failed && item.fileurl.length() > 0 && !"http".equals(item.fileurl.substring(0, 4)))
				{
					EventBus.getDefault().post(new ISubmitEvent(context.getResources().getString(R.string.submit_audio),1));
					try
					{
						item.fileurl = uploadAudio(item.fileurl, item.datalength);
					}
					catch (HttpException e)
					{
						failed = true;
						e.printStackTrace();
					}
					catch (IOException e)
					{
						failed = true;
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(item.fileurl))
					{
						failed = true;
					}
				}

				// A local video is uploaded asynchronously, and synExcue is then called from
				// uploadListener.onSuccess rather than from here.
				if (!failed && item.videoUrl.length() > 0 && !item.videoUrl.startsWith("http"))
				{
					new UploadFile(context, uploadListener).asyUploadVideo(item.videoUrl, item.videoLong, item.videoImg);
				}
				else
				{
					if (failed)
						EventBus.getDefault().post(new ISubmitEvent("error", 2));
					else
						synExcue();
				}
			}
		});
		s.shutdown();
	}
	
	/**
	 * onSuccess expects a HashMap with "videoContent" and "videoImgUrl" and stores them as the
	 * video URL and image before submitting. onFailure ends the submission with "error".
	 */
	private AsyEvent uploadListener = new AsyEvent() {
		
		@Override
		public void onSuccess(Object model) {
			HashMap<String, String> map = (HashMap<String, String>) model;
			String videoContent = map.get("videoContent");
			String videoImg = map.get("videoImgUrl");
			item.videoUrl = videoContent;
			item.videoImg = videoImg;
			synExcue();
		}
		
		@Override
		public void onStart() {
			EventBus.getDefault().post(new ISubmitEvent("上传视频中...",1));
		}
		
		@Override
		public void onFailure(Object str) {
			failed = true;
			EventBus.getDefault().post(new ISubmitEvent("error", 2));
		}
	};

	public void synExcue()
	{
		Map<String, String> extradata = new HashMap<String, String>();
		// The user code is read from "account_username" with surrounding spaces trimmed. The token
		// comes from the com.campus.conmon preferences.
		extradata.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username").trim());
		extradata.put("token", com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN"));
		extradata.put("basetoken",Tools.getBasetoken());
		extradata.put("address", item.address);
		extradata.put("remark", item.remark);
		extradata.put("fileurl", item.fileurl);
		extradata.put("type", item.typeCode);
		extradata.put("datalength", item.datalength);
		extradata.put("orgid", item.orgId);
		extradata.put("videopath", item.videoUrl);
		extradata.put("videolong", item.videoLong);
		extradata.put("videoimgurl", item.videoImg);
		extradata.put("comefrom", item.fromType+"");
		
		StringBuilder images = new StringBuilder();
		// Filled URLs are joined with a trailing comma. For example, {"u1","","u3",""} becomes
		// "u1,u3,".
		for (int i = 0; i < item.desPicture.length; i++)
		{
			if (item.desPicture[i].length() > 0)
				images.append(item.desPicture[i]).append(",");
		}
		extradata.put("picturepath", images.toString());
		
		try {
			String result = null;
			OKGoUtil net = new OKGoUtil();
			result = net.syncPost(saveUrl,extradata,context);
			// A missing reply, a parse error or a "ret" other than "true" all post "error". Only a
			// confirmed save deletes the local audio path and posts "successful".
			if (result==null || result.length()==0){
				EventBus.getDefault().post(new ISubmitEvent("error", 2));
				return;
			}
			JSONObject jb = null;
			try {
				jb = new JSONObject(result);
				String resultCode = PreferencesUtils.isNull(jb, "ret");
				if (resultCode != null && "true".equals(resultCode)) {
					
				}else{
					EventBus.getDefault().post(new ISubmitEvent("error", 2));
					return;
				}
				try {
					Utils.deleteDir(item.fileurl);
				} catch (Exception e) {
				}
				EventBus.getDefault().post(new ISubmitEvent("successful", 2));
			} catch (Exception e) {
				EventBus.getDefault().post(new ISubmitEvent("error", 2));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ISubmitEvent("error", 2));
		}
	}

	/**
	 * 上传音频
	 */
	public String uploadAudio(String url, String dataLenth) throws HttpException, IOException
	{
		// Returns "" for an empty path or a "ret" other than "true", null for an empty response,
		// and otherwise the server "url". A JSON error leaves the "" from the start.
		String result = "";
		if (url.length() == 0) return result;

		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "amr-mp3");
		params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
		params.put("basetoken",Tools.getBasetoken());

		OKGoUtil net = new OKGoUtil();

		try
		{
			String response = net.uploadFile(StudyApplication.UPLOAD_FILE_STRING, params, context, url,url);

			if (!TextUtils.isEmpty(response))
			{
				JSONObject j = new JSONObject(response);
				String resultCode = PreferencesUtils.isNull(j, "ret");
				if (resultCode != null && "true".equals(resultCode))
				{
					result = PreferencesUtils.isNull(j, "url");
					dataLenth = PreferencesUtils.isNull(j, "duration");
				}
				else
				{
					result = "";
				}
			}
			else
			{
				result = null;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String uploadImage(String imagePath)
	{
		// Every failure here returns "", whether from an empty path, no response, a parse error or
		// a rejected upload. asyExcue tests the length of the result, so any of these marks the
		// submission failed.
		String result = "";
		if (imagePath.length() == 0)
		{
			result = "";
		}
		else
		{
			HttpBase net = new HttpBase(context);
			String response = net.uploadFile(imagePath, StudyApplication.UPLOAD_FILE_STRING);
			if (response != null) {
				try {
					JSONObject j = new JSONObject(response);
					String resultCode = PreferencesUtils.isNull(j, "ret");
					if (resultCode != null && "true".equals(resultCode)) {
						result = PreferencesUtils.isNull(j, "url");
					} else {
						result = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
