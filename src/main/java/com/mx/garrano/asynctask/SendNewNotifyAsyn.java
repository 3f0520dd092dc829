/*
 * Sends a notification message in the background and reports each step over EventBus.
 * doInBackground rejects long text and gives a new message an id and timestamp. It then uploads
 * the images, the audio and an optional attachment in that order, and posts the message as JSON to
 * the notify URL. It returns either a short error token or the server's response body, and
 * onPostExecute maps that value to a toast, a message status and a NotifySendEvent. setData and
 * setFile must be called before the task runs, because extraData and file are only read during the
 * background work.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.AsyncTask;
import com.campus.http.okgo.OKGoUtil;
import com.campus.share.ShareFile;
import com.lidroid.xutils.exception.HttpException;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.Interceptor.NotifySendEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.news.NewsUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNewNotifyAsyn extends AsyncTask<String, Void, String>
{
	/**
	 * Extra fields as a JSON string, empty by default. NewsUtil.addData2JSONObject merges them
	 * into the content "data" object, and Tools.getMapForJson turns them into the base form map
	 * for the final post.
	 */
	private String						extraData;
	private Context					context;
	/**
	 * Optional attachment set through setFile. When it is null, no attachment is uploaded and
	 * "attachmentname" is sent as an empty string.
	 */
	private ShareFile					file;
	private StudyMessage		message;

	public SendNewNotifyAsyn(Context context, StudyMessage message) {
		super();
		this.extraData = "";
		this.context = context;
		this.message = message;
	}

	@Override
	protected String doInBackground(String... params) {
		
		String result;
		String audio = null;
		// Checked before any event or upload, so an over-long message fails at once. For example,
		// 501 characters returns "content_limit" and 500 passes.
		if (message.getTextContent().length() > 500) {
			result = "content_limit";
		} else {
			// An empty id marks a message that has not been sent before. It gets a 32-character id
			// (a UUID with its four dashes removed), role 0 and the current time, while a resent
			// message keeps its own id and date.
			if (message.getId().length()==0){
				message.setId(UUID.randomUUID().toString().replace("-", ""));
				message.setRole(0);
				message.setDate(System.currentTimeMillis());
				// File.length is 0 for an empty or missing file, so a new message whose recording
				// has no data returns "record_error" before on_send_start is posted.
				if (message.getAudioContent().length() > 0
						&& new File(message.getAudioContent()).length() == 0) {
					return "record_error";
				}
				message.setStatus(3);
			}
			message.setStatus(3);
			// Listeners see status 3 before any upload begins, and each later branch moves the
			// status on from there.
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_start));
			StringBuilder imgpaths = new StringBuilder();
			// 先上传图片
			if (message.getImgContent() != null && !"".equals(message.getImgContent())) {
				String imageurl = message.getImgContent();
				// Image paths are separated by ";" and uploaded in order, and the returned URLs
				// are joined the same way, so "a.jpg;b.jpg" becomes "url1;url2". A null from any
				// upload stops the send with "error_picture", and images already uploaded stay on
				// the server.
				String imgpath[] = imageurl.split(";");
				for (int i = 0; i < imgpath.length; i++) {
					// The progress text numbers images from 1, so the first image shows as "1".
					String pathstr = String.format(context.getResources().getString(R.string.update_pic), String.valueOf((i+1)));
					EventBus.getDefault().post(new ISubmitEvent(pathstr,1));
					
					String imageResult = uploadImage(imgpath[i]);
					if (null == imageResult) {
						return "error_picture";
					}
					if (imgpaths.toString().length() > 0) {
						imgpaths.append(";");
					}
					imgpaths.append(imageResult);
				}
			}
			String imgContent = imgpaths.toString();
			if (imgContent == null) {
				result = "error_picture";
			} else {
				String audioLong = String.valueOf(message.getAudioLong());

				if (message.getAudioContent() != null
						&& !"".equals(message.getAudioContent())) {
					try {
						EventBus.getDefault().post(new ISubmitEvent(context.getResources().
								getString(R.string.submit_audio),1));
						// An exception here leaves audio null, which becomes "error_audio", as does
						// a JSON parse error inside uploadAudio.
						audio = uploadAudio(message.getAudioContent(), audioLong);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// No audio path gives an empty string rather than null, so "error_audio" only
					// results from a failed audio upload.
					audio = "";
				}
				if (audio == null) {
					result = "error_audio";
				} else {
					String attachmentPath = "";
					// Only an attachment given through setFile is uploaded. A null result from
					// uploadFile stops the send with "error_file".
					if (file != null) {
						EventBus.getDefault().post(new ISubmitEvent("附件上传中...", 1));
						attachmentPath = uploadFile();
						if (attachmentPath == null)
							return "error_file";
					}

					// The notify status is set before the message is serialised, so the value 1
					// travels with the uploaded content.
					message.setNotifyStatus(1);
					// 上传到notifyUrl
					try {
						// A network or JSON exception turns the result into "", which
						// onPostExecute treats as a failure with status 2.
						result = uploadMessageToUrl(message, imgContent, audio,
								audioLong, attachmentPath);
					} catch (HttpException e) {
						e.printStackTrace();
						result = "";
					} catch (IOException e) {
						e.printStackTrace();
						result = "";
					} catch (JSONException e) {
						e.printStackTrace();
						result = "";
					}
				}
			}
		}
		// Holds either an error token from the branches above or the raw response from the notify
		// URL.
		return result;
	}
	/**
	 * 上传所要的参数为json
	 */
	public String getJsionContent(StudyMessage message,String imgContent,
			String audioContent,String audioLong,String attachmentPath){
		// Builds {"data":{...}} from the message fields, the uploaded URLs and the attachment
		// details, then merges extraData into "data". Any exception leaves content as "", and that
		// empty string is still sent as the "content" form field.
		String content = ""; 
		try {
			JSONObject js = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("messageType", message.getMessageType());
			data.put("groupJID", message.getToJid());
			data.put("toName", message.getToName());
			data.put("toImageURL", message.getToImageURL());
			data.put("senderJID", message.getFromJID());
			data.put("fromName", message.getFromName());
			data.put("fromImageURL", message.getFromImageURL());
			data.put("meaasgeTitle", message.getMessageTitle());
			
			data.put("textContent", message.getTextContent());
			data.put("imgContent", imgContent);
			data.put("audioContent",audioContent);
			data.put("audioLong",audioLong);
			data.put("notifyUrl", message.getNotifyUrl());
			data.put("messageid",message.getUrlMessageId());
			data.put("level", message.getLevel());
			data.put("notifyClassify", message.getNotifyClassify());
			data.put("signature", message.getSignature());
			data.put("totype", message.getAccountType());
			data.put("signatureid", message.getSignatureid());
			data.put("signaturetype", message.getSignaturetype());

			data.put("attachmentpath", attachmentPath);
			// The attachment name comes from the field, not from a parameter, so it matches
			// whatever setFile stored.
			if (file == null)
				data.put("attachmentname", "");
			else
				data.put("attachmentname", file.getName());

			NewsUtil.addData2JSONObject(data, extraData);
			js.put("data", data);
			content = js.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		
		//如果返回为空
		if (result == null || result.length() == 0) {
			// An empty result is a failure. Status 2 is set and the fail event is posted with its
			// default display.
			message.setStatus(2);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail));
			return;
		} else if ("content_limit".equals(result)) {
			// For "content_limit" and "record_error" the status is left unchanged. The user sees a
			// toast, and the fail event is marked not to be shown.
			Tools.toast(context,
					context.getString(R.string.content_beyond), "", 0);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail).setNeedShow(false));
		} else if ("record_error".equals(result)) {
			Tools.toast(context,
					context.getString(R.string.open_recoder), "", 0);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail).setNeedShow(false));
		} else if ("error_picture".equals(result)) {
			// An upload failure sets status 2, shows a toast and posts a fail event marked not to
			// be shown, so the user is told only once.
			Tools.toast(context, "图片上传失败", "", 0);
			message.setStatus(2);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail).setNeedShow(false));
		} else if ("error_audio".equals(result)) {
			Tools.toast(context, "语音上传失败", "", 0);
			message.setStatus(2);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail).setNeedShow(false));
		} else if ("error_file".equals(result)) {
			Tools.toast(context, "附件上传失败", "", 0);
			message.setStatus(2);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail).setNeedShow(false));
		} else if ("error_notify".equals(result)) {
			// 上传失败时更改状态
			message.setStatus(2);
			EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail));
			return;
		} else {
			// Any other value is treated as the server's JSON reply. Only a "ret" equal to "true"
			// counts as success.
			JSONObject jb = null;
			try {
				jb = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String resultReply = PreferencesUtils.isNull(jb, "ret");
			if (resultReply != null && "true".equals(resultReply)) {
				// On success the status becomes 1 and the local audio path is deleted, with any
				// error from the delete ignored, before the success event is posted.
				message.setStatus(1);
				// 上传成功则删除本地
				try{
					Utils.deleteDir(message.getAudioContent());
				}catch(Exception e){}

				EventBus.getDefault().post(
						new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_succeful));
			}else{
				message.setStatus(2);
				EventBus.getDefault().post(new NotifySendEvent(message,NotifySendEvent.eMsgType.on_send_fail));
			}
		}
	}

	/**
	 * Fluent setter, so it can be chained with setFile between construction and execute.
	 */
	public SendNewNotifyAsyn setData(String extraData) {
		this.extraData = extraData;
		return this;
	}

	public SendNewNotifyAsyn setFile(ShareFile file) {
		this.file = file;
		return this;
	}

	/**
	 * Returns "" for an empty path. Returns null for an empty response, a JSON parse error or a
	 * "ret" that is not "true". Otherwise returns the server "url". dataLenth is not sent.
	 */
	public String uploadAudio(String audioPath, String dataLenth)
			throws HttpException, IOException {
		String result = "";
		if (audioPath.length() == 0) {
			return result;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Form fields sent with the audio file, using the same token and basetoken as the final
		// post. The audio path is passed as both the file and its name.
		params.put("format", "amr-mp3");
		params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
		params.put("basetoken",Tools.getBasetoken());
		OKGoUtil net = new OKGoUtil();
		String str = null;

		try {
			// HttpException and IOException from the upload are not caught here. They reach
			// doInBackground, which leaves audio null.
			str = net.uploadFile(StudyApplication.UPLOAD_FILE_STRING,
					params, context, audioPath, audioPath);
			
			if (TextUtils.isEmpty(str))
				return null;
			JSONObject j = new JSONObject(str);
			String resultCode = PreferencesUtils.isNull(j, "ret");
			if (resultCode != null && "true".equals(resultCode)) {
				result = PreferencesUtils.isNull(j, "url");
			} else {
				result = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns "" when there is no file or path. Returns null when there is no response, a JSON
	 * error or "ret" is not "true", and otherwise the server "url".
	 */
	public String uploadFile() {
		String result = null;
		if (file == null || TextUtils.isEmpty(file.getPath())) {
			return "";
		}
		HttpBase net = new HttpBase(context);
		// Unlike uploadImage, the file's own name is sent along with its path.
		result = net.uploadFile(file.getPath(),
				StudyApplication.UPLOAD_FILE_STRING, file.getName());
		if (result != null) {
			try {
				JSONObject j = new JSONObject(result);
				String resultCode = PreferencesUtils.isNull(j, "ret");
				if (resultCode != null && "true".equals(resultCode)) {
					result = PreferencesUtils.isNull(j, "url");
				} else {
					result = null;
				}
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns "" for an empty path, and null when there is no response, the JSON cannot be parsed
	 * or "ret" is not "true"; otherwise it returns the server "url". An empty path still adds a
	 * slot, so "a;;b" gives "url1;;url3".
	 */
	public String uploadImage(String imagePath) {
		String result = null;
		if (imagePath.length() == 0) {
			result = "";
		}else{
		HttpBase net = new HttpBase(context);
		result = net.uploadFile(imagePath,
				StudyApplication.UPLOAD_FILE_STRING);
		if (result != null) {
			try {
				JSONObject j = new JSONObject(result);
				String resultCode = PreferencesUtils.isNull(j, "ret");
				if (resultCode != null && "true".equals(resultCode)) {
					result = PreferencesUtils.isNull(j, "url");
				} else {
					result = null;
				}
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		}
		return result;
	}
	
	/**
     * 上传所要的参数为map
	 */
	public String uploadMessageToUrl(StudyMessage message, String imgContent,
			String audio, String audioLong, String result)throws HttpException,
	IOException, JSONException {
		// The extraData fields form the base map, and the fixed keys put afterwards replace any of
		// the same name. A null parse result starts an empty map.
		Map<String, String> extradatamap = Tools.getMapForJson(extraData);
		if (extradatamap == null) {
			extradatamap = new HashMap<String, String>();
		}
		// The user code is read from the field, which in doInBackground is the same object passed
		// as the parameter.
		extradatamap.put("user.usercode", this.message.getFromJID());

		extradatamap.put("content", getJsionContent(message, imgContent, audio, audioLong, result));

		extradatamap.put("token",
				PreferencesUtils.getSharePreStr(context, "TOKEN"));
		extradatamap.put("basetoken",Tools.getBasetoken());
		OKGoUtil okutil = new OKGoUtil();
		String response = okutil.syncPost(StudyApplication.GET_NOTIFY_URL,extradatamap,context);
		// A null response becomes "", so onPostExecute reports a failure instead of parsing it.
		return response == null ? "" : response;
	}
}
