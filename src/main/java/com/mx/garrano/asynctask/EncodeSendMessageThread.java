/*
 * Sends one chat message on a single background worker. For a message with an empty id it fills in
 * sender and recipient details, stores it with status 3 and posts a start event. It then uploads
 * any local image and audio paths and swaps them for server URLs. Plan mode (3), and message type
 * 8 first, register the message with the notify endpoint. Other messages are posted on the
 * EventBus as an encrypted JSON payload in a send_message MessageEvent. Failures set status 2 and
 * post on_send_fail, unless setIgnore was called, which also silences the start event, DB writes
 * and toasts.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.welvelix.mode.MessageEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build one instance per message. Call setIgnore, if needed, before excueThread, because the
 * worker reads ignored at each step.
 */
public class EncodeSendMessageThread {
	private Context context;
	private StudyMessage message;
	private StudyRouster myInfo;
	/**
	 * Read once in the constructor and used as fromJID for newly built messages.
	 */
	private String myJid;
	
	/**
	 * sendMode sets the account type of a new message (0 gives 2, 1 gives 4, 2 gives 6, 3 gives
	 * 11; other values leave it as it was). It also sets the toJID prefix in getJsionContent.
	 */
	private int sendMode =0;  //消息发送模式   0表示组内和班级间    1表示点对点  2 直播会模式（消息推送），3计划
	/**
	 * When true, there are no IChatEvents, no DB insert or update, no toasts and no send_message
	 * event, but uploads and notify requests still run.
	 */
	private boolean ignored = false;
	/**
	 * Profile and account are read here, at construction time; a null profile aborts the send
	 * later, inside the worker.
	 */
	public EncodeSendMessageThread(Context c,StudyMessage m,int sendmode){
		this.context = c;
		this.message = m;
		myJid = PreferencesUtils.getSharePreStr(context, "account_username");
		myInfo = KernerHouse.instance().getMyInfo(c);
		this.sendMode = sendmode;
	}

    /**
     * Sets status 2, tells chat listeners and persists the failed state; skipped entirely when
     * ignored.
     */
    private void notifySendFailed() {
        if (!ignored) {
            message.setStatus(2);
            EventBus.getDefault().post(new IChatEvent(message, IChatEvent.eMsgType.on_send_fail));
            DBManager.Instance(context).getNotifyMessageDb().updateOneNotifyMessage(message);
        }
    }
    
    /**
     * Creates a one-thread executor, queues the task and calls shutdown, which lets the queued
     * task finish; the call returns at once.
     */
    @SuppressWarnings("deprecation")
	public void excueThread(){
        // 拿到线程池
        ScheduledExecutorService  pool = new
                ScheduledThreadPoolExecutor(1);
        // 执行任务
        pool.execute(new Runnable() {
            @Override
            public void run() {
            	// Without a profile nothing is stored or sent; message 1 makes messageHandler show
            	// a toast on its own thread.
            	if (myInfo == null) {
            		messageHandler.sendEmptyMessage(1);
            		return;
            	}
            	// Text longer than 500 characters is rejected before anything is stored; message 2
            	// shows the "content beyond" toast.
            	if(message.getTextContent().length()>500){
            		messageHandler.sendEmptyMessage(2);
            		return;
            	}
            	
				// An empty id marks a new message; only then are fields filled and the row
				// inserted, so a resend with an existing id goes straight to the upload steps.
				if (message.getId().length() == 0) {
					// A random UUID with its hyphens removed, giving 32 hex characters.
					message.setId(UUID.randomUUID().toString().replace("-", ""));
					message.setRole(0);
					message.setDate(System.currentTimeMillis());
					message.setFromJID(myJid);
					message.setFromName(myInfo.getNickName());
					message.setFromImageURL(myInfo.getHeadUrl());

					// Recipient name and avatar come from the roster if the jid is known there.
					StudyRouster info = DBManager.Instance(context)
							.getRousterDb().queryByJid("", message.getToJid());
					if (info != null) {
						
						message.setToName(info.getNickName());
						message.setToImageURL(info.getHeadUrl());
					} else {
						// 1V1 和 群组的消息体信息需要处理下。
						if (!((message.getMessageType() == 200)
								|| (message.getMessageType() == 201) || (message
								.getMessageType() == 202))) {

							StudyMessage sMsg = DBManager.Instance(context)
									.getNotifyMessageDb()
									.getTopMessage(message.getToJid());
							if (sMsg != null) {
								message.setToName(sMsg.getToName());
								message.setToImageURL(sMsg
										.getToImageURL());
							}
						}
					}
					// A voice message with a local path and zero length (File.length also returns
					// 0 for a missing file) ends the task silently, before insert or any event.
					if (message.getMessageType() == 3) {
						if (!message.getAudioContent().startsWith("http://")
								&& !message.getAudioContent().startsWith("https://")) {
							File file_map = new File(message.getAudioContent());
							if (file_map.length() == 0) { // 语音文件无效
								return;
							}
						}
					}

					if (sendMode == 0) {
						message.setAccountType(2);
					} else if (sendMode == 1) {
						message.setAccountType(4);
					} else if (sendMode == 2) {
						message.setAccountType(6);
					} else if(sendMode ==3){
						message.setAccountType(11);
					}
					// In-progress status; it later becomes 2 on failure, or 1 on plan-mode
					// success.
					message.setStatus(3);
					
					// 插入消息（101、200、201、202 类型不插入）
					if (!ignored 
							&& message.getMessageType() != 101
		                    && message.getMessageType() != 200
		                    && message.getMessageType() != 201
		                    && message.getMessageType() != 202) {
						DBManager.Instance(context).getNotifyMessageDb()
								.insertOneNotifyMessage(message);

					}
					
					
				}
				// Set again so that resent messages, which skip the block above, also return to
				// status 3.
				message.setStatus(3);
				// 开始发送
				if (!ignored 
						&& message.getMessageType() != 200
	                    && message.getMessageType() != 201
	                    && message.getMessageType() != 202) {
					EventBus.getDefault().post(new IChatEvent(message, IChatEvent.eMsgType.on_send_start));
				}
				
				
				String img = message.getImgContent();
				String[] imgs = img.split(";");
				StringBuilder newImg = new StringBuilder();
				for (int c = 0; c < imgs.length; c++) {
					String img_ = "";

					if (imgs[c].startsWith("http://")
							|| imgs[c].startsWith("https://")) {
						img_ = imgs[c];
					} else {
						img_ = uploadImage(imgs[c]);
					}
					// uploadImage returns null when there is no response or ret isn't "true",
					// which fails the whole send; a JSON parse error gives "" and the send
					// continues.
					if (img_ == null) {
						notifySendFailed();
						return;
					}
					// The separator goes only between entries, so the rebuilt string keeps the
					// original order without a leading ';'.
					if (newImg.toString().length() > 0) {
						newImg.append(";").append(img_);
					} else {
						newImg.append(img_);
					}

				}
				img = newImg.toString();

				if (img == null) {
					notifySendFailed();
					return;
				} else {
					message.setImgContent(newImg.toString());
				}

				// The duration is sent as a string and also passed to uploadAudio.
				String audioLong = String.valueOf(message.getAudioLong());
				String audio = "";
				// Any exception while uploading leaves audio as "", so the message goes out
				// without audio instead of failing.
				try {
					audio = message.getAudioContent();
					
					if (audio.startsWith("http://")
							|| audio.startsWith("https://")) {
						audio = audio;
					} else {
						audio = uploadAudio(audio, audioLong);
					}
				} catch (Exception e) {
					e.printStackTrace();
					audio = "";
				}

				// uploadAudio returns null for an empty upload reply or a ret other than "true";
				// that fails the send.
				if (audio == null) {
					notifySendFailed();
					return;
				} else {
					message.setAudioContent(audio);
				}

				// Plan mode only registers with the notify endpoint and never posts the encrypted
				// send_message event; a false return from sendNotifyUrl means success and marks
				// status 1.
				if(sendMode == 3){
					if (!sendNotifyUrl(img, audioLong, audio)) {
						if (!ignored) {
							message.setStatus(1);
			                EventBus.getDefault().post(new IChatEvent(message, IChatEvent.eMsgType.on_send_succeful));
			                DBManager.Instance(context).getNotifyMessageDb().updateOneNotifyMessage(message);
						}
					}
					return ;
				}

				// Type 8 must register first: on failure it stops, and on success notifyUrl and
				// messageid are set on the message, so they appear in the JSON sent below.
				if (message.getMessageType() == 8) {
					if (sendNotifyUrl(img, audioLong, audio)) {
						return;
					}
				}

				// An ignored send stops here, before the DB update and the send_message event.
				if (ignored)
					return;

				DBManager.Instance(context).getNotifyMessageDb().updateOneNotifyMessage(message);
                // The JSON from getJsionContent is encrypted with Utils.encrypt and handed to
                // MessageEvent subscribers; no success event is posted from this class for this
                // path.
                EventBus.getDefault().post(new MessageEvent(message, Utils.encrypt(getJsionContent(message, img, audio, audioLong)), MessageEvent.messageEnum.send_message));
            
            }
        });
        
        // 关闭线程
        pool.shutdown();
    
    	
	}
	        

	// 语音
	public String uploadAudio(String audiopath, String size) {
		String url = null;
		JSONObject jsonObj;
		try {
			// An empty path means there is no audio, so it returns "" rather than the null that
			// callers treat as failure.
			if (audiopath.length() == 0) {
				return "";
			}
			String actionUrl = StudyApplication
					.UPLOAD_FILE_STRING;// 文件上传路径
			Map<String, String> map = new HashMap<String, String>();
			map.put("format", "amr-mp3");// 文件格式转换设置(amr-mp3)
			String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
			map.put("token", token);
			map.put("basetoken", Tools.getBasetoken());
			OKGoUtil oKGoUtil = new OKGoUtil();
			String result = oKGoUtil.uploadFile(actionUrl, map, context,
					audiopath, audiopath);
			// An empty reply returns null, which excueThread treats as a failed send.
			if(TextUtils.isEmpty(result))
			{

				return url;
			}
			jsonObj = new JSONObject(result);
			String ret = PreferencesUtils.isNull(jsonObj, "ret");
			if ((ret == null) || (!"true".equals(ret))) {
				// 当掉服判断
				return null;
			}

			// 声音
			url = PreferencesUtils.isNull(jsonObj, "url");
		} catch (Exception e) {
			// Any exception, including a JSON parse error, returns "", so the caller sends without
			// audio instead of failing.
			e.printStackTrace();
			return "";
		}
		try {
			PreferencesUtils.isNull(jsonObj, "duration");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	// 图片
	public String uploadImage(String imagepath) {
		// Returns "" for an empty path or a JSON parse error, null if the response is null or ret
		// isn't "true", and otherwise the server's url field.
		String url = null;
		if (imagepath.length() == 0) {
			url = "";
		} else {
			String actionUrl = StudyApplication.UPLOAD_FILE_STRING;// 文件上传路径
			HttpBase httpBase = new HttpBase(context);
			String response = httpBase.uploadFile(imagepath, actionUrl);
			if (response != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(response);
					String ret = PreferencesUtils.isNull(jsonObj, "ret");
					if ((ret == null) || (!"true".equals(ret))) {
						// 当掉服判断
						return null;
					}
					// 照片
					url = PreferencesUtils.isNull(jsonObj, "url");
				} catch (JSONException e) {
					url = "";
					e.printStackTrace();
				}

			}

		}
		return url;
	}
	


	// 将消息提交到通知接口，返回通知地址
	public String uploadMessageToUrl(StudyMessage m, String img,
			String audio, String audioLong) throws JSONException {
		// Returns "" when the reply is empty or ret isn't "true"; sendNotifyUrl treats "" as
		// failure. A JSONException propagates to sendNotifyUrl, which catches it.
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		// Plan mode identifies the sender as user.usercode and sends the plan-format JSON; other
		// modes send from/to and the regular JSON.
		if (sendMode == 3) {
			map.put("user.usercode", message.getFromJID());
		} else {
			map.put("from", message.getFromJID());
			map.put("to", message.getToJid());
		}
		if (sendMode == 3) {
			map.put("content", getJsonContent(m, img, audio, audioLong));
		} else {
			map.put("content", getJsionContent(m, img, audio, audioLong));
		}
		String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		map.put("token", token);
		map.put("basetoken", Tools.getBasetoken());
		OKGoUtil oKGoUtil = new OKGoUtil();
		String response = oKGoUtil.syncPost(StudyApplication.GET_NOTIFY_URL,
				map, context);
		if(TextUtils.isEmpty(response))
		{
			return url;
		}
		JSONObject jsonObj = new JSONObject(response);
		String ret = PreferencesUtils.isNull(jsonObj, "ret");
		if ((ret == null) || (!"true".equals(ret))) {
			return url;
		}
		url = PreferencesUtils.isNull(jsonObj, "url");
		// Stored on the message so that a later getJsionContent call includes it as messageid.
		message.setUrlMessageId(PreferencesUtils.isNull(jsonObj,
				"messageid"));

		return url;

	}
	
	/**
	 * Returns true on failure, not success; notifyStatus is set to 1 before the request whatever
	 * the outcome.
	 */
	private boolean sendNotifyUrl(String img, String audioLong, String audio) {
        boolean failed = false;
        message.setNotifyStatus(1);
        String nURL = "";
        try {
            nURL = uploadMessageToUrl(message, img, audio, audioLong);
            message.setNotifyUrl(nURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty reply, a rejected ret or an exception all leave nURL as "", which reports the
        // failure through notifySendFailed.
        if ("".equals(nURL)) {
            failed = true;
            notifySendFailed();
        } 
        return failed;
    }
  
  //将消息转成Json
    public String getJsionContent(StudyMessage m,String img,String audio,String audioLong){
        // Returns "" if building the JSON throws, e.g. when URLEncoder.encode gets a null name or
        // text.
        String result = "";
        try {
            JSONObject obj = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("messageType", m.getMessageType());
            // Prefix by mode, for jid "abc": sendMode 1 gives "#abc", 2 or 3 gives "*abc", and any
            // other mode leaves "abc".
            if(sendMode == 1){
            	dataObject.put("toJID",  "#" + m.getToJid());
            }else if(sendMode == 2 || sendMode == 3){
            	dataObject.put("toJID", "*"+ m.getToJid());
            }
             else{
            	dataObject.put("toJID", m.getToJid());
            }
            
            dataObject.put("totype", m.getAccountType());
            // Names, title and text are URL-encoded with the one-argument (default charset)
            // encoder; URLs, image and audio fields are sent as they are.
            dataObject.put("toName", URLEncoder.encode(m.getToName()));
            dataObject.put("toImageURL", m.getToImageURL());
            dataObject.put("fromJID", m.getFromJID());
            dataObject.put("fromName", URLEncoder.encode(m.getFromName()));
            dataObject.put("fromImageURL", m.getFromImageURL());
            dataObject.put("meaasgeTitle", URLEncoder.encode(m.getMessageTitle()));
            dataObject.put("textContent", URLEncoder.encode(m.getTextContent()));
            dataObject.put("imgContent", img);
            dataObject.put("audioContent", audio);
            dataObject.put("audioLong", audioLong);
            dataObject.put("notifyUrl", m.getNotifyUrl());
            dataObject.put("messageid", m.getUrlMessageId()); 
            dataObject.put("level", m.getLevel());
            dataObject.put("messageDate", m.getMessageDate());
            dataObject.put("appointJids", m.getAppointJids());
            dataObject.put("message_append_data", m.getOrgMessage_append_data());
            // server_type marks plan-mode payloads only.
            if(sendMode == 3){
            	dataObject.put("server_type", "plan");
            
            }

            obj.put("data", dataObject);
            result = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }  
  //计划模式的消息转成Json
    public String getJsonContent(StudyMessage m,String img,String audio,String audioLong){
        // The plan-format payload uses groupJID and senderJID keys and applies no URL encoding. It
        // adds the notify-classify and signature fields and omits messageDate and appointJids.
        String result = "";
        try {
            JSONObject obj = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("messageType", m.getMessageType());
            dataObject.put("groupJID", m.getToJid());
            dataObject.put("toName", m.getToName());
            dataObject.put("toImageURL", m.getToImageURL());
            dataObject.put("senderJID", m.getFromJID());
            dataObject.put("fromName", m.getFromName());
            dataObject.put("fromImageURL", m.getFromImageURL());
            dataObject.put("meaasgeTitle", m.getMessageTitle());
            dataObject.put("textContent", m.getTextContent());
            dataObject.put("imgContent", img);
            dataObject.put("audioContent", audio);
            dataObject.put("audioLong", audioLong);
            dataObject.put("notifyUrl", m.getNotifyUrl());
            dataObject.put("messageid", m.getUrlMessageId()); 
            dataObject.put("level", m.getLevel());
            dataObject.put("notifyClassify", m.getNotifyClassify());
            dataObject.put("signature", m.getSignature());
            dataObject.put("totype", m.getAccountType());
            dataObject.put("signatureid", m.getSignatureid());
            dataObject.put("signaturetype", m.getSignaturetype());
            dataObject.put("message_append_data", m.getOrgMessage_append_data());
            if(sendMode == 3){
            	dataObject.put("server_type", "plan");
            
            }

            obj.put("data", dataObject);
            result = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }  
    /**
     * Returns this so it can be chained, e.g. new EncodeSendMessageThread(c, m,
     * 0).setIgnore().excueThread().
     */
    public EncodeSendMessageThread setIgnore() {
        ignored = true;
        return this;
    }
    
  //提示个人信息加载失败或内容超长
    Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Ignored sends show no toast.
			if(ignored){
				return;
			}
			switch (msg.what) {
				case 1:
					PreferencesUtils.showMsg(context,
							context.getString(R.string.failed_to_load_my_info));
					break;
				case 2:
					PreferencesUtils.showMsg(context,context.getString(R.string.content_beyond));
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
    	
    };
}
